package com.example.data.repository

import com.example.data.model.AppUsageInfo

class AppUsageByTotalBytesDescending<T>  : Comparator<T> {
    /**
     * Passing b before a puts larger totalBytes first; other element types throw
     * ClassCastException.
     */
    override fun compare(a: T, b: T): Int =
        compareValues((b as AppUsageInfo).totalBytes, (a as AppUsageInfo).totalBytes)
}
