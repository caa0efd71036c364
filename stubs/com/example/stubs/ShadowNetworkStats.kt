// Stand-in for the host's android.app.usage.NetworkStats under Robolectric, not the real thing:
// it hands out the buckets that ShadowNetworkStatsManager summed, with no stats service behind it.
package com.example.stubs

import android.app.usage.NetworkStats
import android.content.Context
import android.net.INetworkStatsService
import android.net.NetworkTemplate
import java.lang.reflect.Modifier
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.util.ReflectionHelpers

@Implements(NetworkStats::class)
class ShadowNetworkStats {
    internal val buckets = ArrayDeque<NetworkStats.Bucket>()

    // The real constructor opens a session with the stats service.
    @Implementation fun __constructor__(c: Context?, t: NetworkTemplate?, flags: Int, start: Long, end: Long, s: INetworkStatsService?) {}

    @Implementation fun hasNextBucket() = buckets.isNotEmpty()

    @Implementation fun getNextBucket(out: NetworkStats.Bucket?): Boolean {
        if (out == null || buckets.isEmpty()) return false
        val b = buckets.removeFirst()
        NetworkStats.Bucket::class.java.declaredFields.filter { !Modifier.isStatic(it.modifiers) }
            .forEach { ReflectionHelpers.setField(out, it.name, ReflectionHelpers.getField<Any>(b, it.name)) }
        return true
    }

    @Implementation fun close() = buckets.clear()
}
