package com.example.ui.viewmodel

/**
 * Same repository call as fetchHotspotUsage; only the parameter names differ.
 */
private suspend fun UsageViewModel.fetchCustomHotspotUsage(start: Long, end: Long): Long =
    repository.getHotspotUsage(start, end)
