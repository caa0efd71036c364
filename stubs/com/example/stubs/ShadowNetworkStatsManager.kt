// Stand-in for the host's NetworkStatsManager (usage accounting) under Robolectric, not the real thing:
// it sums the traffic records that tests add through addRecord.
package com.example.stubs

import android.app.SystemServiceRegistry
import android.app.usage.NetworkStats
import android.app.usage.NetworkStatsManager
import android.content.Context
import android.net.INetworkStatsService
import android.net.NetworkTemplate
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter.from
import org.robolectric.util.reflector.Direct
import org.robolectric.util.reflector.ForType
import org.robolectric.util.reflector.Reflector.reflector
import org.robolectric.util.reflector.Static

@Implements(NetworkStatsManager::class)
class ShadowNetworkStatsManager {
    private class Record(val uid: Int, val type: Int, val state: Int, val start: Long, val end: Long, val rx: Long, val tx: Long)

    companion object {
        private val records = mutableListOf<Record>()

        @JvmStatic fun addRecord(uid: Int, networkType: Int, state: Int, start: Long, end: Long, rxBytes: Long, txBytes: Long) {
            synchronized(records) { records += Record(uid, networkType, state, start, end, rxBytes, txBytes) }
        }

        /** Forgets every record; tests call it, since Robolectric resets only its own shadows. */
        @JvmStatic fun reset() = synchronized(records) { records.clear() }

        private fun match(type: Int, start: Long, end: Long) =
            synchronized(records) { records.filter { it.type == type && it.start >= start && it.end <= end } }

        /** A Bucket with these fields; tag is none, metered, roaming and default network are "all". */
        private fun bucket(uid: Int, state: Int, start: Long, end: Long, rx: Long, tx: Long) = NetworkStats.Bucket().also { b ->
            mapOf("mUid" to uid, "mState" to state, "mTag" to 0, "mMetered" to -1, "mRoaming" to -1, "mDefaultNetworkStatus" to -1,
                "mBeginTimeStamp" to start, "mEndTimeStamp" to end, "mRxBytes" to rx, "mTxBytes" to tx)
                .forEach { (f, v) -> ReflectionHelpers.setField(b, f, v) }
        }
    }

    /** Totals over all uids (UID_ALL, STATE_ALL). */
    @Implementation
    fun querySummaryForDevice(networkType: Int, subscriberId: String?, start: Long, end: Long): NetworkStats.Bucket {
        val m = match(networkType, start, end)
        return bucket(-1, -1, start, end, m.sumOf { it.rx }, m.sumOf { it.tx })
    }

    /** One bucket per (uid, state), in the order first recorded. */
    @Implementation
    fun querySummary(networkType: Int, subscriberId: String?, start: Long, end: Long): NetworkStats {
        val stats = ReflectionHelpers.callConstructor(NetworkStats::class.java,
            from(Context::class.java, null), from(NetworkTemplate::class.java, null), from(Int::class.java, 0),
            from(Long::class.java, start), from(Long::class.java, end), from(INetworkStatsService::class.java, null))
        match(networkType, start, end).groupBy { it.uid to it.state }.forEach { (k, rs) ->
            Shadow.extract<ShadowNetworkStats>(stats).buckets += bucket(k.first, k.second, start, end, rs.sumOf { it.rx }, rs.sumOf { it.tx })
        }
        return stats
    }
}

/**
 * Helper of the stand-in above. Robolectric has no "netstats" binder, so the platform's fetcher throws
 * ServiceNotFoundException and getSystemService returns null. After the real registrations, this
 * registers NETWORK_STATS_SERVICE again, without a binder.
 */
@Implements(className = "android.net.ConnectivityFrameworkInitializerTiramisu", isInAndroidSdk = false)
class ShadowConnectivityFrameworkInitializerTiramisu {
    @ForType(className = "android.net.ConnectivityFrameworkInitializerTiramisu")
    interface Real { @Static @Direct fun registerServiceWrappers() }

    companion object {
        @Implementation @JvmStatic fun registerServiceWrappers() {
            reflector(Real::class.java).registerServiceWrappers()
            SystemServiceRegistry.registerContextAwareService(Context.NETWORK_STATS_SERVICE, NetworkStatsManager::class.java,
                SystemServiceRegistry.ContextAwareServiceProducerWithoutBinder { NetworkStatsManager(it, null) })
        }
    }
}
