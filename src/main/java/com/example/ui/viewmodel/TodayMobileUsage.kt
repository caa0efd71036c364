/*
 * Calling an instance returns the repository's device total usage for TYPE_MOBILE between
 * todayStart and now.
 */
package com.example.ui.viewmodel

import android.net.ConnectivityManager

internal class TodayMobileUsage(
    private val viewModel: UsageViewModel,
    private val todayStart: Long,
    private val now: Long
) {
    suspend operator fun invoke(): Long =
        viewModel.repository.queryDeviceTotalUsage(ConnectivityManager.TYPE_MOBILE, todayStart, now)
}
