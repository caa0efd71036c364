/*
 * Fetches hotspot usage from the view model's repository for the span between monthStart and now.
 */
package com.example.ui.viewmodel

internal class MonthHotspotUsage(
    private val viewModel: UsageViewModel,
    private val monthStart: Long,
    private val now: Long
) {
    suspend operator fun invoke(): Long =
        viewModel.repository.getHotspotUsage(monthStart, now)
}
