/*
 * Fetches hotspot usage from the view model's repository for the span between todayStart and now.
 */
package com.example.ui.viewmodel

internal class TodayHotspotUsage(
    private val viewModel: UsageViewModel,
    private val todayStart: Long,
    private val now: Long
) {
    suspend operator fun invoke(): Long =
        viewModel.repository.getHotspotUsage(todayStart, now)
}
