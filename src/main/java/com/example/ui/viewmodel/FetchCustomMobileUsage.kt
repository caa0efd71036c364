/*
 * Queries the repository for device-total mobile usage over a custom range.
 */
package com.example.ui.viewmodel

import android.net.ConnectivityManager

internal suspend fun UsageViewModel.fetchCustomMobileUsage(start: Long, end: Long): Long =
    repository.queryDeviceTotalUsage(ConnectivityManager.TYPE_MOBILE, start, end)
