package com.example.data.repository

import com.example.data.model.RealtimeAppSpeedInfo

class RealtimeAppNameThenBy<T>(private val previousComparator: Comparator<T>)  : Comparator<T> {
    /**
     * Tied entries fall back to appName in case-sensitive natural String order.
     */
    override fun compare(a: T, b: T): Int =
        previousComparator.compare(a, b)
            .takeIf { it != 0 }
            ?: compareValues((a as RealtimeAppSpeedInfo).appName, (b as RealtimeAppSpeedInfo).appName)
}
