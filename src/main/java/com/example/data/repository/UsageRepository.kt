package com.example.data.repository

import android.app.usage.NetworkStats
import android.app.usage.NetworkStatsManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.TrafficStats
import android.os.SystemClock
import com.example.data.local.DailyUsageDao
import com.example.data.local.InternetPackageDao
import com.example.data.model.AppUsageInfo
import com.example.data.model.DailyUsage
import com.example.data.model.InternetPackage
import com.example.data.model.NetworkSpeedInfo
import com.example.data.model.NightUsageInfo
import com.example.data.model.RealtimeAppSpeedInfo
import com.example.data.model.UsageAnomaly
import com.example.vpn.VpnTrafficTracker
import java.util.Calendar
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Joins the package database, the host's per-network usage accounting (NetworkStatsManager), the
 * VPN counters and TrafficStats.
 */
class UsageRepository(
    private val packageDao: InternetPackageDao,
    private val usageDao: DailyUsageDao,
    private val context: Context
) {
    val activePackage: Flow<InternetPackage?> = packageDao.getActivePackage()

    // Installed apps by package name, filled from PackageManager on a miss.
    private val appCache = ConcurrentHashMap<String, CachedAppInfo>()

    // Refreshes may overlap; one at a time reads and writes the day's row.
    private val dailyUsageLock = Mutex()
    private var lastRxMap: Map<String, Long> = emptyMap()
    private var lastTxMap: Map<String, Long> = emptyMap()
    private var lastRealtimeAt = 0L
    private var lastTotalRx = -1L
    private var lastTotalTx = -1L
    private var lastSpeedAt = 0L

    /** Stores pkg as the only active package. */
    suspend fun savePackage(pkg: InternetPackage) = packageDao.setActivePackage(pkg)

    suspend fun deactivatePackages() = packageDao.deactivateAllPackages()

    suspend fun deletePackage(pkg: InternetPackage) = packageDao.deletePackage(pkg)

    private val statsManager: NetworkStatsManager?
        get() = context.getSystemService(Context.NETWORK_STATS_SERVICE) as NetworkStatsManager?

    /**
     * Received plus sent bytes of the whole device on networkType (0 mobile, 1 Wi-Fi) from start to
     * end; 0 while usage access is missing.
     */
    fun queryDeviceTotalUsage(networkType: Int, start: Long, end: Long): Long = try {
        statsManager?.querySummaryForDevice(networkType, null, start, end)
            ?.let { it.rxBytes + it.txBytes } ?: 0L
    } catch (e: Exception) {
        0L
    }

    /** Tethered (hotspot) traffic from start to end, over mobile and Wi-Fi. */
    fun getHotspotUsage(start: Long, end: Long): Long {
        var total = 0L
        forEachBucket(start, end) { bucket ->
            if (bucket.uid == NetworkStats.Bucket.UID_TETHERING) total += bucket.rxBytes + bucket.txBytes
        }
        return total
    }

    private fun forEachBucket(start: Long, end: Long, action: (NetworkStats.Bucket) -> Unit) {
        val manager = statsManager ?: return
        for (type in intArrayOf(ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI)) {
            try {
                val stats = manager.querySummary(type, null, start, end)
                val bucket = NetworkStats.Bucket()
                while (stats.hasNextBucket()) {
                    stats.getNextBucket(bucket)
                    action(bucket)
                }
                stats.close()
            } catch (e: Exception) {
                // No usage access: nothing to count.
            }
        }
    }

    /** Per-app foreground and background bytes over mobile and Wi-Fi, biggest first. */
    fun getAppUsageList(start: Long, end: Long): List<AppUsageInfo> {
        val foreground = HashMap<Int, Long>()
        val background = HashMap<Int, Long>()
        forEachBucket(start, end) { bucket ->
            val target = if (bucket.state == NetworkStats.Bucket.STATE_FOREGROUND) foreground else background
            target.merge(bucket.uid, bucket.rxBytes + bucket.txBytes, Long::plus)
        }
        return (foreground.keys + background.keys).mapNotNull { uid ->
            appForUid(uid)?.let { app ->
                AppUsageInfo(
                    packageName = app.packageName,
                    appName = app.appName,
                    foregroundBytes = foreground[uid] ?: 0L,
                    backgroundBytes = background[uid] ?: 0L,
                    category = categoryOf(app),
                    isSystemApp = app.isSystem
                )
            }
        }.sortedWith(AppUsageByTotalBytesDescending())
    }

    /** Apps that used data last night: from 00:00 to 06:00 of today (to now while still night). */
    fun getNightUsageApps(): List<NightUsageInfo> {
        val now = System.currentTimeMillis()
        val nightStart = startOfDay(now)
        return getAppUsageList(nightStart, minOf(now, nightStart + 6 * HOUR))
            .filter { it.totalBytes > 0 }
            .map { NightUsageInfo(it.packageName, it.appName, it.totalBytes, it.category) }
    }

    /** Apps that used more than the anomaly threshold (100 MB) today, from 00:00 to now. */
    fun getUsageAnomalies(): List<UsageAnomaly> {
        val now = System.currentTimeMillis()
        return getAppUsageList(startOfDay(now), now)
            .map { UsageAnomaly(it.packageName, it.appName, it.totalBytes) }
            .filter { it.bytesConsumed > it.thresholdBytes }
    }

    /** Keeps one daily_usage row for the day that starts at dayStart. */
    suspend fun recordDailyUsage(dayStart: Long, mobileBytes: Long, wifiBytes: Long, hotspotBytes: Long) = dailyUsageLock.withLock {
        val existing = usageDao.getUsageRange(dayStart, dayStart + DAY - 1).first().firstOrNull()
        usageDao.insertUsage(DailyUsage(existing?.id ?: 0, dayStart, mobileBytes, wifiBytes, hotspotBytes))
    }

    /** Mean mobile plus Wi-Fi bytes of the daily rows from the day of start to end; 0 with none. */
    suspend fun averageDailyUsage(start: Long, end: Long): Long {
        val rows = usageDao.getUsageRange(startOfDay(start), end).first()
        return if (rows.isEmpty()) 0L else rows.sumOf { it.mobileBytes + it.wifiBytes } / rows.size
    }

    /** Per-app speeds since the previous call, from the VPN counters. */
    fun getRealtimeAppSpeeds(): List<RealtimeAppSpeedInfo> {
        val now = SystemClock.elapsedRealtime()
        val newRxMap = HashMap(VpnTrafficTracker.rxBytesMap)
        val newTxMap = HashMap(VpnTrafficTracker.txBytesMap)
        // The first sample has nothing to compare with, so every speed starts at 0.
        val first = lastRealtimeAt == 0L
        val oldRxMap = if (first) newRxMap else lastRxMap
        val oldTxMap = if (first) newTxMap else lastTxMap
        val millis = maxOf(1L, now - lastRealtimeAt)
        val speeds = (newRxMap.keys + newTxMap.keys).map { pkg ->
            val app = appForPackage(pkg)
            RealtimeAppSpeedInfo(
                packageName = pkg,
                appName = app?.appName ?: pkg,
                downloadSpeedBps = maxOf(0L, (newRxMap[pkg] ?: 0L) - (oldRxMap[pkg] ?: 0L)) * 1000 / millis,
                uploadSpeedBps = maxOf(0L, (newTxMap[pkg] ?: 0L) - (oldTxMap[pkg] ?: 0L)) * 1000 / millis,
                isSystemApp = app?.isSystem ?: false
            )
        }
        lastRxMap = newRxMap
        lastTxMap = newTxMap
        lastRealtimeAt = now
        return speeds.sortedWith(
            RealtimeAppNameThenBy(RealtimeSystemAppThenBy(
                RealtimeTrafficThenByDescending(RealtimeSpeedDescending(), newRxMap, newTxMap)))
        )
    }

    /** Device speeds since the previous call from TrafficStats, with the active link's figures. */
    fun getNetworkSpeedInfo(): NetworkSpeedInfo {
        val now = SystemClock.elapsedRealtime()
        val rx = TrafficStats.getTotalRxBytes()
        val tx = TrafficStats.getTotalTxBytes()
        val millis = maxOf(1L, now - lastSpeedAt)
        val down = if (lastTotalRx < 0) 0L else maxOf(0L, rx - lastTotalRx) * 1000 / millis
        val up = if (lastTotalTx < 0) 0L else maxOf(0L, tx - lastTotalTx) * 1000 / millis
        lastTotalRx = rx
        lastTotalTx = tx
        lastSpeedAt = now
        val cm = context.getSystemService(ConnectivityManager::class.java)
        val caps = cm?.getNetworkCapabilities(cm.activeNetwork) ?: return NetworkSpeedInfo(down, up)
        val type = when {
            caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "وای‌فای"
            caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "موبایل"
            caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "اترنت"
            caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN) -> "VPN"
            else -> "نامشخص"
        }
        return NetworkSpeedInfo(down, up, caps.linkDownstreamBandwidthKbps, caps.linkUpstreamBandwidthKbps, type)
    }

    private fun loadApps() {
        val pm = context.packageManager
        for (info in pm.getInstalledApplications(0)) {
            appCache[info.packageName] = CachedAppInfo(
                info.packageName,
                info.uid,
                pm.getApplicationLabel(info).toString(),
                info.flags and ApplicationInfo.FLAG_SYSTEM != 0
            )
        }
    }

    private fun appForPackage(pkg: String): CachedAppInfo? =
        appCache[pkg] ?: run { loadApps(); appCache[pkg] }

    private fun appForUid(uid: Int): CachedAppInfo? {
        if (uid < 0) return null
        return appCache.values.firstOrNull { it.uid == uid }
            ?: run { loadApps(); appCache.values.firstOrNull { it.uid == uid } }
    }

    private fun categoryOf(app: CachedAppInfo): String {
        val category = try {
            context.packageManager.getApplicationInfo(app.packageName, 0).category
        } catch (e: Exception) {
            ApplicationInfo.CATEGORY_UNDEFINED
        }
        return ApplicationInfo.getCategoryTitle(context, category)?.toString()
            ?: if (app.isSystem) "سیستمی" else "سایر"
    }

    companion object {
        const val HOUR = 60 * 60 * 1000L
        const val DAY = 24 * HOUR

        fun startOfDay(millis: Long): Long = Calendar.getInstance().apply {
            timeInMillis = millis
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }.timeInMillis
    }
}
