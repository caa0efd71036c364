/*
 * Provides two `UsageViewModel` extensions that return the device's total Wi-Fi byte usage over a
 * start-to-now window from `repository`.
 */
package com.example.ui.viewmodel

import android.net.ConnectivityManager

internal suspend fun UsageViewModel.queryWeekWifiUsage(weekStart: Long, now: Long): Long =
    repository.queryDeviceTotalUsage(
        ConnectivityManager.TYPE_WIFI,
        weekStart,
        now
    )

internal suspend fun UsageViewModel.queryWifiUsed(start: Long, now: Long): Long =
    repository.queryDeviceTotalUsage(
        ConnectivityManager.TYPE_WIFI,
        start,
        now
    )
