package com.example.data.repository

import com.example.data.model.AppUsageInfo

class SimulatedAppsByTotalBytesDescending<T>  : Comparator<T> {
    /**
     * Ordering matches AppUsageByTotalBytesDescending: b before a, so larger totalBytes comes
     * first.
     */
    override fun compare(a: T, b: T): Int =
        compareValues((b as AppUsageInfo).totalBytes, (a as AppUsageInfo).totalBytes)
}
