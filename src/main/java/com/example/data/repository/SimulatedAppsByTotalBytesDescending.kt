/*
 * Sorts app usage entries with the largest total bytes first.
 */
package com.example.data.repository

import com.example.data.model.AppUsageInfo

class SimulatedAppsByTotalBytesDescending : Comparator<AppUsageInfo> {
    /**
     * Swapped arguments reverse the ascending order.
     */
    override fun compare(a: AppUsageInfo, b: AppUsageInfo): Int =
        compareValues(b.totalBytes, a.totalBytes)
}
