package com.example.data.repository

import com.example.data.model.RealtimeAppSpeedInfo

/**
 * Consulted only when previousComparator returns zero; false orders before true, so isSystemApp
 * false leads.
 */
class RealtimeSystemAppThenBy<T>(private val previousComparator: Comparator<T>)  : Comparator<T> {
    // Ties from the previous comparator put user apps before system apps
    override fun compare(a: T, b: T): Int =
        previousComparator.compare(a, b)
            .takeIf { it != 0 }
            ?: compareValues((a as RealtimeAppSpeedInfo).isSystemApp, (b as RealtimeAppSpeedInfo).isSystemApp)
}
