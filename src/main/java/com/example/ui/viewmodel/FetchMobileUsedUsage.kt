/*
 * Queries the repository for device-total mobile usage between the tracking start and end.
 */
package com.example.ui.viewmodel

import android.net.ConnectivityManager

internal suspend fun UsageViewModel.fetchMobileUsedUsage(trackStart: Long, trackEnd: Long): Long =
    repository.queryDeviceTotalUsage(ConnectivityManager.TYPE_MOBILE, trackStart, trackEnd)
