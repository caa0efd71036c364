/*
 * Calling an instance returns the repository's night usage app list, which takes no time range.
 */
package com.example.ui.viewmodel

import com.example.data.model.NightUsageInfo

internal class NightUsageApps(
    private val viewModel: UsageViewModel
) {
    suspend operator fun invoke(): List<NightUsageInfo> =
        viewModel.repository.getNightUsageApps()
}
