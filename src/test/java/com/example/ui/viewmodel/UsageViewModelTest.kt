/*
 * Robolectric tests for UsageViewModel on the process-wide database. They cover usage summaries,
 * package usage and the depletion forecast after refreshUsageStats, saving packages, and the
 * usage-access flag. resetDatabase, which the widget tests also use, drops the database singleton
 * before each test, and tearDown clears seeded network stats. refreshUsageStats results are read
 * right after the call. setCustomDays and savePackage land later, so waitUntil drains the main
 * looper every 50 ms for up to 15 seconds until they do.
 */
package com.example.ui.viewmodel

import android.app.AppOpsManager
import android.app.Application
import android.app.usage.NetworkStats.Bucket
import android.net.ConnectivityManager.TYPE_MOBILE
import android.net.ConnectivityManager.TYPE_WIFI
import android.os.Looper
import android.os.Process
import androidx.test.core.app.ApplicationProvider
import com.example.data.local.AppDatabase
import com.example.data.model.DailyUsage
import com.example.data.model.InternetPackage
import com.example.data.repository.UsageRepository
import com.example.data.repository.UsageRepository.Companion.DAY
import com.example.data.repository.UsageRepository.Companion.HOUR
import com.example.stubs.ShadowNetworkStatsManager
import com.example.stubs.ShadowNetworkStatsManager.Companion.addRecord
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Closes and forgets the process-wide database, so each test starts on an empty one. */
fun resetDatabase() {
    // Reflection on the INSTANCE field closes any open instance, then nulls the field so the next
    // getDatabase call builds a fresh database.
    AppDatabase::class.java.getDeclaredField("INSTANCE").apply {
        isAccessible = true
        (get(null) as AppDatabase?)?.close()
        set(null, null)
    }
}

@RunWith(RobolectricTestRunner::class)
class UsageViewModelTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val now = System.currentTimeMillis()
    private val todayStart = UsageRepository.startOfDay(now)
    private val gb = 1L shl 30

    @Before
    fun setUp() = resetDatabase()

    @After
    fun tearDown() = ShadowNetworkStatsManager.reset()

    private fun waitUntil(condition: () -> Boolean) {
        val until = System.currentTimeMillis() + 15000
        while (!condition()) {
            check(System.currentTimeMillis() < until) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
    }

    @Test
    fun refreshSummarisesPeriodsPackageUseAndPrediction() = runBlocking {
        val dao = AppDatabase.getDatabase(app).packageDao()
        dao.setActivePackage(InternetPackage(title = "Monthly", totalBytes = 10 * gb, startDate = now - 5 * DAY, durationDays = 30))
        // Today's buckets stay within today and never run past now.
        val inToday = todayStart + minOf(HOUR, now - todayStart)
        addRecord(10001, TYPE_MOBILE, Bucket.STATE_FOREGROUND, todayStart, inToday, gb, 0)
        addRecord(10001, TYPE_WIFI, Bucket.STATE_DEFAULT, todayStart, inToday, gb / 2, gb / 2)
        addRecord(Bucket.UID_TETHERING, TYPE_MOBILE, Bucket.STATE_DEFAULT, todayStart, inToday, 0, 100)
        addRecord(10001, TYPE_MOBILE, Bucket.STATE_DEFAULT, now - 3 * DAY - 2 * HOUR, now - 3 * DAY - HOUR, gb, 0)
        AppDatabase.getDatabase(app).usageDao().insertUsage(DailyUsage(dateMillis = todayStart - 3 * DAY, mobileBytes = gb, wifiBytes = 0))

        val vm = UsageViewModel(app)
        vm.refreshUsageStats()
        val stats = vm.statistics.value
        // For today, mobile is 1 GB plus the tethering bucket's 100 B. Wi-Fi is half a gigabyte
        // each way, 1 GB, and hotspot is the tethering 100 B.
        assertEquals(listOf(gb + 100, gb, 100L), stats.today.run { listOf(mobileBytes, wifiBytes, hotspotBytes) })
        assertTrue(stats.thisMonth.totalBytes >= stats.today.totalBytes)
        // The custom-days window and the package, started five days back, both take today's 2 GB +
        // 100 B plus the 1 GB record from three days ago, for 3 GB + 100 B.
        assertEquals(3 * gb + 100, stats.customDaysUsage.totalBytes)
        assertEquals(3 * gb + 100, vm.packageUsage.value.totalBytes)

        // Today's row (2 GB and 100 B) and the one three days ago (1 GB) average 1.5 GB and 50 B; 7 GB is left of 10.
        val prediction = vm.depletionPrediction.value!!
        // About 7 GB divided by 1.5 GB + 50 B a day is about 4.67, which the forecast reports as 4
        // whole days.
        assertEquals(listOf(3 * gb / 2 + 50, 4L), listOf(prediction.averageDailyUsageBytes, prediction.daysRemaining.toLong()))
        assertTrue(prediction.predictionText, prediction.predictionText.contains("۴ روز"))

        // Past its end date, with volume left, the package gets no forecast.
        dao.setActivePackage(InternetPackage(title = "Old", totalBytes = 100 * gb, startDate = now - 40 * DAY, durationDays = 30))
        vm.refreshUsageStats()
        assertEquals(0 to "اعتبار بسته به پایان رسیده است.", vm.depletionPrediction.value!!.run { daysRemaining to predictionText })

        // Narrowing to one day drops the record from three days ago, leaving today's 2 GB + 100 B.
        vm.setCustomDays(1)
        waitUntil { vm.statistics.value.customDays == 1 }
        assertEquals(2 * gb + 100, vm.statistics.value.customDaysUsage.totalBytes)
    }

    @Test
    fun savingLeavesTheNewPackageTheOnlyActiveOneAndRefreshes() = runBlocking {
        addRecord(10001, TYPE_WIFI, Bucket.STATE_DEFAULT, now - 2 * HOUR, now - HOUR, 500, 0)
        val vm = UsageViewModel(app)
        // The Boolean picks megabytes: 1.0 with false is 1 GB, and 512.0 with true is 512 × 2^20
        // bytes.
        vm.savePackage("First", 1.0, false, 30, 0.0, now - DAY)
        waitUntil { vm.activePackage.value?.title == "First" }
        vm.savePackage("Second", 512.0, true, 7, 25000.0, now - 3 * HOUR)
        // The 500-byte Wi-Fi record falls after Second's start three hours ago, so package usage
        // becomes 500 once the save has refreshed.
        waitUntil { vm.activePackage.value?.title == "Second" && vm.packageUsage.value.totalBytes == 500L }

        val packages = AppDatabase.getDatabase(app).packageDao().getAllPackages().first()
        assertEquals(listOf("Second" to true, "First" to false), packages.map { it.title to it.isActive })
        assertEquals(512L shl 20, packages[0].totalBytes)
    }

    @Test
    fun checkPermissionFollowsUsageAccess() {
        val appOps = shadowOf(app.getSystemService(AppOpsManager::class.java))
        val vm = UsageViewModel(app)
        // The flag follows the app-op mode for usage stats, and checkPermission reads that mode
        // again on each call.
        appOps.setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.packageName, AppOpsManager.MODE_IGNORED)
        vm.checkPermission()
        assertFalse(vm.hasUsagePermission.value)
        appOps.setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.packageName, AppOpsManager.MODE_ALLOWED)
        vm.checkPermission()
        assertTrue(vm.hasUsagePermission.value)
    }
}
