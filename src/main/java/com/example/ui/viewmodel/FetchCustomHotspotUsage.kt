/*
 * Returns the repository's hotspot usage for a custom start–end range.
 */
package com.example.ui.viewmodel

internal suspend fun UsageViewModel.fetchCustomHotspotUsage(start: Long, end: Long): Long =
    repository.getHotspotUsage(start, end)
