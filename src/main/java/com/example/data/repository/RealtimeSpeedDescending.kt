package com.example.data.repository

import com.example.data.model.RealtimeAppSpeedInfo

class RealtimeSpeedDescending : Comparator<RealtimeAppSpeedInfo> {
    /**
     * Ranks by download plus upload speed, fastest first.
     */
    override fun compare(a: RealtimeAppSpeedInfo, b: RealtimeAppSpeedInfo): Int =
        compareValues(b.run { downloadSpeedBps + uploadSpeedBps },
            a.run { downloadSpeedBps + uploadSpeedBps })
}
