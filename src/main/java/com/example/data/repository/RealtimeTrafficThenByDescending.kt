package com.example.data.repository

import com.example.data.model.RealtimeAppSpeedInfo

/**
 * A package absent from either map counts as 0 there; for example, rx 500 with no tx entry totals
 * 500.
 */
class RealtimeTrafficThenByDescending<T>(private val previousComparator: Comparator<T>,
private val newRxMap: Map<String, Long>,
private val newTxMap: Map<String, Long>)  : Comparator<T> {
    // Ties are broken by received plus sent bytes, highest first
    override fun compare(a: T, b: T): Int =
        previousComparator.compare(a, b)
            .takeIf { it != 0 }
            ?: compareValues((b as RealtimeAppSpeedInfo).run { (newRxMap[packageName] ?: 0L) + (newTxMap[packageName] ?: 0L) },
            (a as RealtimeAppSpeedInfo).run { (newRxMap[packageName] ?: 0L) + (newTxMap[packageName] ?: 0L) })
}
