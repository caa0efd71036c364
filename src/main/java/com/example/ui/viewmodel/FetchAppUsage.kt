/*
 * Returns the repository's per-app usage list for the given tracking window.
 */
package com.example.ui.viewmodel

import com.example.data.model.AppUsageInfo

internal suspend fun UsageViewModel.fetchAppUsage(trackStart: Long, trackEnd: Long): List<AppUsageInfo> =
    repository.getAppUsageList(trackStart, trackEnd)
