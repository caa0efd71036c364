/*
 * Breaks ties left by a given comparator using each package's received plus sent bytes, larger
 * first.
 */
package com.example.data.repository

import com.example.data.model.RealtimeAppSpeedInfo

/**
 * A package absent from a map adds zero there, e.g. rx 5 with no tx entry totals 5.
 */
class RealtimeTrafficThenByDescending(private val previousComparator: Comparator<RealtimeAppSpeedInfo>,
private val newRxMap: Map<String, Long>,
private val newTxMap: Map<String, Long>) : Comparator<RealtimeAppSpeedInfo> {
    // Ties are broken by received plus sent bytes, highest first
    override fun compare(a: RealtimeAppSpeedInfo, b: RealtimeAppSpeedInfo): Int =
        previousComparator.compare(a, b)
            .takeIf { it != 0 }
            ?: compareValues(b.run { (newRxMap[packageName] ?: 0L) + (newTxMap[packageName] ?: 0L) },
            a.run { (newRxMap[packageName] ?: 0L) + (newTxMap[packageName] ?: 0L) })
}
