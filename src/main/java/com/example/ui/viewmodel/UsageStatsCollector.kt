/*
 * Collects package emissions, ignoring each value including null, and refreshes the view model's
 * usage statistics every time.
 */
package com.example.ui.viewmodel

import com.example.data.model.InternetPackage
import kotlinx.coroutines.flow.FlowCollector

internal class UsageStatsCollector(private val model: UsageViewModel) : FlowCollector<InternetPackage?> {
    override suspend fun emit(value: InternetPackage?) {
        model.refreshUsageStats()
    }
}
