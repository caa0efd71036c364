/*
 * Robolectric tests for UsageRepository that seed network statistics with
 * ShadowNetworkStatsManager.addRecord and install fake apps with installApp, which the dashboard
 * tests also use. The tests check window totals per network type and hotspot, the per-app split,
 * package rows, daily rows and speed readings. Each test instance builds its own in-memory Room
 * database and hands its DAOs to the repository together with the application. tearDown closes
 * that database and resets the static VPN counters and seeded stats. The speed tests read twice
 * around a ShadowSystemClock advance and compare the second reading against the first.
 */
package com.example.data

import android.app.Application
import android.app.usage.NetworkStats.Bucket
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.net.ConnectivityManager.TYPE_MOBILE
import android.net.ConnectivityManager.TYPE_WIFI
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.example.data.local.AppDatabase
import com.example.data.model.InternetPackage
import com.example.data.repository.UsageRepository
import com.example.data.repository.UsageRepository.Companion.DAY
import com.example.data.repository.UsageRepository.Companion.HOUR
import com.example.stubs.ShadowNetworkStatsManager
import com.example.stubs.ShadowNetworkStatsManager.Companion.addRecord
import com.example.vpn.VpnTrafficTracker
import java.time.Duration
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowTrafficStats

/** Installs an app with this uid and label; system apps get FLAG_SYSTEM. */
fun installApp(app: Application, packageName: String, uid: Int, label: String, system: Boolean = false) {
    // Both PackageInfo and its ApplicationInfo carry the package name. Records seeded for this uid
    // come back under this package, and nonLocalizedLabel supplies the label without any string
    // resource.
    shadowOf(app.packageManager).installPackage(PackageInfo().also {
        it.packageName = packageName
        it.applicationInfo = ApplicationInfo().apply {
            this.packageName = packageName
            this.uid = uid
            nonLocalizedLabel = label
            // The flag is assigned rather than OR-ed in, so a system app carries FLAG_SYSTEM alone
            // and a user app keeps flags at zero.
            if (system) flags = ApplicationInfo.FLAG_SYSTEM
        }
    })
}

@RunWith(RobolectricTestRunner::class)
class UsageRepositoryTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * The database is in memory, so nothing survives db.close() in tearDown.
     */
    private val db = Room.inMemoryDatabaseBuilder(app, AppDatabase::class.java).build()
    private val repository = UsageRepository(db.packageDao(), db.usageDao(), app)
    /**
     * The time is read once per test instance, so every window in a test is measured from the same
     * instant.
     */
    private val now = System.currentTimeMillis()
    private val todayStart = UsageRepository.startOfDay(now)

    @After
    fun tearDown() {
        db.close()
        // VpnTrafficTracker and ShadowNetworkStatsManager keep static state. Without clearing it,
        // a counter or record from one test would show up in the next.
        VpnTrafficTracker.clear()
        ShadowNetworkStatsManager.reset()
    }

    @Test
    fun windowTotalsPerNetworkTypeAndHotspot() {
        addRecord(10001, TYPE_MOBILE, Bucket.STATE_FOREGROUND, now - 2 * HOUR, now - HOUR, 100, 50)
        addRecord(Bucket.UID_TETHERING, TYPE_MOBILE, Bucket.STATE_DEFAULT, now - 2 * HOUR, now - HOUR, 300, 200)
        addRecord(10001, TYPE_WIFI, Bucket.STATE_DEFAULT, now - 2 * HOUR, now - HOUR, 1000, 24)
        addRecord(10001, TYPE_MOBILE, Bucket.STATE_DEFAULT, now - 10 * DAY, now - 9 * DAY, 7, 7)

        // For the 3-hour window, mobile is uid 10001's 100+50 plus the tethering bucket's 300+200,
        // giving 650, so device totals include hotspot traffic. Wi-Fi is 1000+24 = 1024, and
        // hotspot is the tethering bucket alone, 500. Widening to 30 days adds the 7+7 record from
        // ten days back, giving 664.
        assertEquals(650L, repository.queryDeviceTotalUsage(TYPE_MOBILE, now - 3 * HOUR, now))
        assertEquals(1024L, repository.queryDeviceTotalUsage(TYPE_WIFI, now - 3 * HOUR, now))
        assertEquals(500L, repository.getHotspotUsage(now - 3 * HOUR, now))
        assertEquals(664L, repository.queryDeviceTotalUsage(TYPE_MOBILE, now - 30 * DAY, now))
    }

    @Test
    fun perAppSplitBiggestFirstWithNightAndAnomalies() {
        installApp(app, "com.browser", 10001, "Browser")
        installApp(app, "com.system.sync", 10002, "Sync", system = true)
        // The seeded buckets end at most an hour after midnight and never after now, so they stay
        // inside today even when the test runs just past midnight.
        val inToday = todayStart + minOf(HOUR, now - todayStart)
        addRecord(10001, TYPE_MOBILE, Bucket.STATE_FOREGROUND, todayStart, inToday, 100, 20)
        addRecord(10001, TYPE_WIFI, Bucket.STATE_FOREGROUND, todayStart, inToday, 5, 0)
        addRecord(10001, TYPE_MOBILE, Bucket.STATE_DEFAULT, todayStart, inToday, 50, 0)
        // The system app's 200 MiB on Wi-Fi puts it first in the list, and it is the only app
        // getUsageAnomalies returns here.
        addRecord(10002, TYPE_WIFI, Bucket.STATE_DEFAULT, todayStart, inToday, 200L shl 20, 0)
        // Uid 10099 has no installed package and the tethering uid belongs to no app, so neither
        // appears in the per-app list.
        addRecord(10099, TYPE_MOBILE, Bucket.STATE_DEFAULT, todayStart, inToday, 9, 9)
        addRecord(Bucket.UID_TETHERING, TYPE_MOBILE, Bucket.STATE_DEFAULT, todayStart, inToday, 9, 9)

        val apps = repository.getAppUsageList(todayStart, now)
        assertEquals(listOf("com.system.sync", "com.browser"), apps.map { it.packageName })
        val browser = apps[1]
        // For the browser, foreground is mobile 100+20 plus Wi-Fi 5, giving 125. Background is the
        // 50-byte default-state bucket, and the total is 175. The split therefore follows bucket
        // state across both network types.
        assertEquals(listOf(125L, 50L, 175L), listOf(browser.foregroundBytes, browser.backgroundBytes, browser.totalBytes))
        assertEquals(listOf("Sync" to true, "Browser" to false), apps.map { it.appName to it.isSystemApp })

        assertEquals(listOf("com.system.sync"), repository.getUsageAnomalies().map { it.packageName })
        // Night usage lists both apps with their full totals, in the same biggest-first order.
        assertEquals(listOf(200L shl 20, 175L), repository.getNightUsageApps().map { it.bytesConsumed })
    }

    @Test
    fun packageSaveDeactivateAndDelete() = runBlocking {
        val dao = db.packageDao()
        // Saving the newer package leaves it the only active one, and getAllPackages returns New
        // ahead of Old.
        repository.savePackage(InternetPackage(title = "Old", totalBytes = 1L shl 30, startDate = now - DAY, durationDays = 30))
        repository.savePackage(InternetPackage(title = "New", totalBytes = 2L shl 30, startDate = now, durationDays = 30))
        assertEquals(listOf("New" to true, "Old" to false), dao.getAllPackages().first().map { it.title to it.isActive })
        assertEquals("New", repository.activePackage.first()?.title)

        // Deactivating clears the active flag without deleting rows, which the deletion of Old
        // below relies on.
        repository.deactivatePackages()
        assertNull(repository.activePackage.first())
        repository.deletePackage(dao.getAllPackages().first().first { it.title == "Old" })
        assertEquals(listOf("New"), dao.getAllPackages().first().map { it.title })
    }

    @Test
    fun oneDailyRowADayAndTheirAverage() = runBlocking {
        repository.recordDailyUsage(todayStart - DAY, 300, 100, 0)
        // Two writes for today leave a single row holding the later values, 150+50, and rows come
        // back with the newest date first.
        repository.recordDailyUsage(todayStart, 10, 10, 0)
        repository.recordDailyUsage(todayStart, 150, 50, 7)
        assertEquals(listOf(todayStart, todayStart - DAY), db.usageDao().getAllUsage().first().map { it.dateMillis })
        // Starting one hour into yesterday, the window still takes yesterday's whole row: (300+100
        // + 150+50) / 2 = 300. Starting one hour into today, only today's 200 counts. The third
        // argument, 7, is not part of either total.
        assertEquals(300L, repository.averageDailyUsage(todayStart - DAY + HOUR, now))
        assertEquals(200L, repository.averageDailyUsage(todayStart + HOUR, now))
    }

    @Test
    fun realtimeSpeedsFromVpnCountersInComparatorOrder() {
        installApp(app, "com.a", 10001, "A")
        installApp(app, "com.b", 10002, "B")
        installApp(app, "com.sys", 10003, "Sys", system = true)
        installApp(app, "com.sys2", 10004, "Sys2", system = true)
        val rx = VpnTrafficTracker.rxBytesMap
        rx["com.a"] = 1000; rx["com.b"] = 5000; rx["com.sys"] = 5000; rx["com.sys2"] = 5000
        // The first call only records a baseline, so every speed is 0.
        assertEquals(listOf(0L, 0L, 0L, 0L), repository.getRealtimeAppSpeeds().map { it.totalSpeedBps })

        ShadowSystemClock.advanceBy(Duration.ofSeconds(2))
        // After two seconds, com.a and com.sys each gained 2000 bytes (1000 B/s), and com.b and
        // com.sys2 each gained 1000 (500 B/s). com.sys leads com.a on traffic, 7000 against 3000.
        // com.b leads com.sys2 at an equal 6000 because it is a user app.
        rx["com.a"] = 3000; rx["com.b"] = 6000; rx["com.sys"] = 7000; rx["com.sys2"] = 6000
        // Packages present only in the upload map are still listed at zero speed, and they fall
        // back to name order, com.y before com.z.
        VpnTrafficTracker.txBytesMap["com.z"] = 0
        VpnTrafficTracker.txBytesMap["com.y"] = 0
        val speeds = repository.getRealtimeAppSpeeds()
        // Fastest first; equal speeds by more traffic, then user before system apps, then by name.
        assertEquals(listOf("com.sys", "com.a", "com.b", "com.sys2", "com.y", "com.z"), speeds.map { it.packageName })
        assertEquals(listOf(1000L, 1000L, 500L, 500L, 0L, 0L), speeds.map { it.downloadSpeedBps })
        assertEquals("Sys", speeds[0].appName)
    }

    @Test
    fun networkSpeedFromTrafficStatsAndLink() {
        val cm = app.getSystemService(ConnectivityManager::class.java)
        // The active network's capabilities supply both link bandwidths and the Wi-Fi transport
        // behind the network-type label.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            shadowOf(it).setLinkDownstreamBandwidthKbps(20000)
            shadowOf(it).setLinkUpstreamBandwidthKbps(5000)
        })
        // Rx goes from 1000 to 5000 and tx from 100 to 300 over two seconds: 4000 / 2 = 2000 and
        // 200 / 2 = 100 bytes per second. The first getNetworkSpeedInfo call provides the earlier
        // reading.
        ShadowTrafficStats.setTotalRxBytes(1000)
        ShadowTrafficStats.setTotalTxBytes(100)
        repository.getNetworkSpeedInfo()
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2))
        ShadowTrafficStats.setTotalRxBytes(5000)
        ShadowTrafficStats.setTotalTxBytes(300)
        val info = repository.getNetworkSpeedInfo()
        assertEquals(listOf(2000L, 100L), listOf(info.downloadSpeedBps, info.uploadSpeedBps))
        assertEquals(listOf(20000, 5000), listOf(info.linkDownstreamBandwidthKbps, info.linkUpstreamBandwidthKbps))
        assertEquals("وای‌فای", info.networkType)
    }
}
