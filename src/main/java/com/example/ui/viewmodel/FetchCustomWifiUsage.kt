/*
 * Queries the repository for device-total Wi-Fi usage over a custom range.
 */
package com.example.ui.viewmodel

import android.net.ConnectivityManager

internal suspend fun UsageViewModel.fetchCustomWifiUsage(start: Long, end: Long): Long =
    repository.queryDeviceTotalUsage(ConnectivityManager.TYPE_WIFI, start, end)
