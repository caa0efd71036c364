/*
 * Calling an instance returns the repository's device total usage for TYPE_MOBILE between
 * weekStart and now.
 */
package com.example.ui.viewmodel

import android.net.ConnectivityManager

internal class WeekMobileUsage(
    private val viewModel: UsageViewModel,
    private val weekStart: Long,
    private val now: Long
) {
    suspend operator fun invoke(): Long =
        viewModel.repository.queryDeviceTotalUsage(ConnectivityManager.TYPE_MOBILE, weekStart, now)
}
