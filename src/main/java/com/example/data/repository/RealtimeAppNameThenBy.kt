/*
 * Orders realtime app entries by a given comparator, then by ascending app name.
 */
package com.example.data.repository

import com.example.data.model.RealtimeAppSpeedInfo

class RealtimeAppNameThenBy(private val previousComparator: Comparator<RealtimeAppSpeedInfo>) : Comparator<RealtimeAppSpeedInfo> {
    /**
     * Only a zero from the previous comparator reaches the name comparison.
     */
    override fun compare(a: RealtimeAppSpeedInfo, b: RealtimeAppSpeedInfo): Int =
        previousComparator.compare(a, b)
            .takeIf { it != 0 }
            ?: compareValues(a.appName, b.appName)
}
