package com.example.data.repository

import com.example.data.model.AppUsageInfo

class AppUsageByTotalBytesDescending : Comparator<AppUsageInfo> {
    /**
     * Passing b before a puts larger totalBytes first.
     */
    override fun compare(a: AppUsageInfo, b: AppUsageInfo): Int =
        compareValues(b.totalBytes, a.totalBytes)
}
