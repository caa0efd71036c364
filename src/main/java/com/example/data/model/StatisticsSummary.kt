/*
 * Bundles usage for today, week, month and a custom span; customDays (default 60) is only a label,
 * and nothing here derives customDaysUsage from it.
 */
package com.example.data.model

data class StatisticsSummary(
    val today: PeriodUsageInfo = PeriodUsageInfo(),
    val thisWeek: PeriodUsageInfo = PeriodUsageInfo(),
    val thisMonth: PeriodUsageInfo = PeriodUsageInfo(),
    val customDays: Int = 60,
    val customDaysUsage: PeriodUsageInfo = PeriodUsageInfo()
)
