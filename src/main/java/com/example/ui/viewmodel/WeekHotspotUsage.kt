/*
 * Fetches hotspot usage from the view model's repository for the span between weekStart and now.
 */
package com.example.ui.viewmodel

internal class WeekHotspotUsage(
    private val viewModel: UsageViewModel,
    private val weekStart: Long,
    private val now: Long
) {
    suspend operator fun invoke(): Long =
        viewModel.repository.getHotspotUsage(weekStart, now)
}
