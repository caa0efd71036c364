/*
 * Calling an instance returns the repository's device total usage for TYPE_WIFI between todayStart
 * and now.
 */
package com.example.ui.viewmodel

import android.net.ConnectivityManager

internal class TodayWifiUsage(
    private val viewModel: UsageViewModel,
    private val todayStart: Long,
    private val now: Long
) {
    suspend operator fun invoke(): Long =
        viewModel.repository.queryDeviceTotalUsage(ConnectivityManager.TYPE_WIFI, todayStart, now)
}
