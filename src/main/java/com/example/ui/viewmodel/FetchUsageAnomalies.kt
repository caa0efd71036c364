/*
 * Returns the repository's usage anomaly list as is, with no filtering here.
 */
package com.example.ui.viewmodel

import com.example.data.model.UsageAnomaly

internal suspend fun UsageViewModel.fetchUsageAnomalies(): List<UsageAnomaly> =
    repository.getUsageAnomalies()
