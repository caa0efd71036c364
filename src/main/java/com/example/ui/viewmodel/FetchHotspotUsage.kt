/*
 * Returns the repository's hotspot usage for the tracking window bounds.
 */
package com.example.ui.viewmodel

internal suspend fun UsageViewModel.fetchHotspotUsage(trackStart: Long, trackEnd: Long): Long =
    repository.getHotspotUsage(trackStart, trackEnd)
