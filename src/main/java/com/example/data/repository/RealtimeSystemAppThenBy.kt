package com.example.data.repository

import com.example.data.model.RealtimeAppSpeedInfo

/**
 * Consulted only when previousComparator returns zero; false orders before true, so isSystemApp
 * false leads.
 */
class RealtimeSystemAppThenBy(private val previousComparator: Comparator<RealtimeAppSpeedInfo>) : Comparator<RealtimeAppSpeedInfo> {
    // Ties from the previous comparator put user apps before system apps
    override fun compare(a: RealtimeAppSpeedInfo, b: RealtimeAppSpeedInfo): Int =
        previousComparator.compare(a, b)
            .takeIf { it != 0 }
            ?: compareValues(a.isSystemApp, b.isSystemApp)
}
