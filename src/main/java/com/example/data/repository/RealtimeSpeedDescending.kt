package com.example.data.repository

import com.example.data.model.RealtimeAppSpeedInfo

class RealtimeSpeedDescending<T>  : Comparator<T> {
    /**
     * Ranks by download plus upload speed, fastest first; other element types fail the cast.
     */
    override fun compare(a: T, b: T): Int =
        compareValues((b as RealtimeAppSpeedInfo).run { downloadSpeedBps + uploadSpeedBps },
            (a as RealtimeAppSpeedInfo).run { downloadSpeedBps + uploadSpeedBps })
}
