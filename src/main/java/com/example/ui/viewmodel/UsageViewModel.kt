package com.example.ui.viewmodel

import android.app.AppOpsManager
import android.app.Application
import android.os.Process
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.local.AppDatabase
import com.example.data.model.AppUsageInfo
import com.example.data.model.DepletionPrediction
import com.example.data.model.InternetPackage
import com.example.data.model.NetworkSpeedInfo
import com.example.data.model.NightUsageInfo
import com.example.data.model.PeriodUsageInfo
import com.example.data.model.RealtimeAppSpeedInfo
import com.example.data.model.StatisticsSummary
import com.example.data.model.UsageAnomaly
import com.example.data.repository.UsageRepository
import com.example.ui.components.formatBytes
import com.example.ui.components.toPersianDigits
import com.example.vpn.LocalTrafficVpnService
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * State of the dashboard: usage access, the active package and the figures of every period. Each
 * change of the active package refreshes the figures.
 */
class UsageViewModel(application: Application) : AndroidViewModel(application) {
    val repository: UsageRepository = AppDatabase.getDatabase(application).let {
        UsageRepository(it.packageDao(), it.usageDao(), application)
    }

    val hasUsagePermission = MutableStateFlow(false)
    val activePackage: StateFlow<InternetPackage?> =
        repository.activePackage.stateIn(viewModelScope, SharingStarted.Eagerly, null)
    val statistics = MutableStateFlow(StatisticsSummary())
    /** Use since the active package's start, or since the month's start without one. */
    val packageUsage = MutableStateFlow(PeriodUsageInfo())
    /** Start of the window of packageUsage and appUsageList. */
    val appUsageStart = MutableStateFlow(0L)
    val appUsageList = MutableStateFlow<List<AppUsageInfo>>(emptyList())
    val usageAnomalies = MutableStateFlow<List<UsageAnomaly>>(emptyList())
    val nightUsageApps = MutableStateFlow<List<NightUsageInfo>>(emptyList())
    val depletionPrediction = MutableStateFlow<DepletionPrediction?>(null)
    val realtimeSpeeds: StateFlow<List<RealtimeAppSpeedInfo>> = poll(emptyList()) { repository.getRealtimeAppSpeeds() }
    val networkSpeed: StateFlow<NetworkSpeedInfo> = poll(NetworkSpeedInfo()) { repository.getNetworkSpeedInfo() }
    val isVpnRunning: StateFlow<Boolean> = poll(false) { LocalTrafficVpnService.isServiceRunning }

    private var customDays = StatisticsSummary().customDays

    init {
        checkPermission()
        viewModelScope.launch { repository.activePackage.collect(UsageStatsCollector(this@UsageViewModel)) }
    }

    // Read about once a second while the dashboard collects the flow.
    private fun <T> poll(initial: T, read: () -> T): StateFlow<T> = flow {
        while (true) {
            emit(read())
            delay(1000)
        }
    }.flowOn(Dispatchers.IO).stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), initial)

    /** Whether this app holds usage access; a new grant refreshes the figures. */
    fun checkPermission() {
        val app = getApplication<Application>()
        @Suppress("DEPRECATION")
        val granted = app.getSystemService(AppOpsManager::class.java).checkOpNoThrow(
            AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.packageName
        ) == AppOpsManager.MODE_ALLOWED
        if (granted && !hasUsagePermission.value) viewModelScope.launch { refreshUsageStats() }
        hasUsagePermission.value = granted
    }

    fun setCustomDays(days: Int) {
        customDays = days
        viewModelScope.launch { refreshUsageStats() }
    }

    fun savePackage(title: String, volume: Double, isMb: Boolean, durationDays: Int, priceTomans: Double, startMillis: Long, existingId: Int = 0) {
        viewModelScope.launch { createNewPackage(isMb, volume, startMillis, existingId, title, durationDays, priceTomans) }
    }

    fun deactivatePackage() {
        viewModelScope.launch { repository.deactivatePackages() }
    }

    fun deletePackage() {
        val pkg = activePackage.value ?: return
        viewModelScope.launch { repository.deletePackage(pkg) }
    }

    suspend fun refreshUsageStats() = withContext(Dispatchers.IO) {
        val now = System.currentTimeMillis()
        val todayStart = UsageRepository.startOfDay(now)
        val calendar = Calendar.getInstance().apply { timeInMillis = todayStart }
        // The Persian week starts on Saturday.
        calendar.add(Calendar.DAY_OF_YEAR, -((calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SATURDAY + 7) % 7))
        val weekStart = calendar.timeInMillis
        calendar.timeInMillis = todayStart
        calendar.set(Calendar.DAY_OF_MONTH, 1)
        val monthStart = calendar.timeInMillis
        val customStart = now - customDays * UsageRepository.DAY

        val today = PeriodUsageInfo(
            mobileBytes = TodayMobileUsage(this@UsageViewModel, todayStart, now)(),
            wifiBytes = TodayWifiUsage(this@UsageViewModel, todayStart, now)(),
            hotspotBytes = TodayHotspotUsage(this@UsageViewModel, todayStart, now)()
        )
        statistics.value = StatisticsSummary(
            today = today,
            thisWeek = PeriodUsageInfo(
                mobileBytes = WeekMobileUsage(this@UsageViewModel, weekStart, now)(),
                wifiBytes = queryWeekWifiUsage(weekStart, now),
                hotspotBytes = WeekHotspotUsage(this@UsageViewModel, weekStart, now)()
            ),
            thisMonth = PeriodUsageInfo(
                mobileBytes = MonthMobileUsage(this@UsageViewModel, monthStart, now)(),
                wifiBytes = MonthWifiUsage(this@UsageViewModel, monthStart, now)(),
                hotspotBytes = MonthHotspotUsage(this@UsageViewModel, monthStart, now)()
            ),
            customDays = customDays,
            customDaysUsage = PeriodUsageInfo(
                mobileBytes = fetchCustomMobileUsage(customStart, now),
                wifiBytes = fetchCustomWifiUsage(customStart, now),
                hotspotBytes = fetchCustomHotspotUsage(customStart, now)
            )
        )
        repository.recordDailyUsage(todayStart, today.mobileBytes, today.wifiBytes, today.hotspotBytes)

        val pkg = repository.activePackage.first()
        val trackStart = pkg?.startDate ?: monthStart
        val used = PeriodUsageInfo(
            mobileBytes = fetchMobileUsedUsage(trackStart, now),
            wifiBytes = queryWifiUsed(trackStart, now),
            hotspotBytes = fetchHotspotUsage(trackStart, now)
        )
        packageUsage.value = used
        appUsageStart.value = trackStart
        depletionPrediction.value = pkg?.let { predictDepletion(it, used.totalBytes, now) }
        appUsageList.value = fetchAppUsage(trackStart, now)
        usageAnomalies.value = fetchUsageAnomalies()
        nightUsageApps.value = NightUsageApps(this@UsageViewModel)()
    }

    private suspend fun predictDepletion(pkg: InternetPackage, usedBytes: Long, now: Long): DepletionPrediction {
        val average = repository.averageDailyUsage(pkg.startDate, now)
        val remaining = maxOf(0L, pkg.totalBytes - usedBytes)
        val daysToExpiry = (maxOf(0L, pkg.endDate - now) / UsageRepository.DAY).toInt()
        if (pkg.isExpired(now)) return DepletionPrediction(average, 0, "اعتبار بسته به پایان رسیده است.")
        if (remaining == 0L) return DepletionPrediction(average, 0, "حجم بسته تمام شده است.")
        if (average == 0L) return DepletionPrediction(0L, daysToExpiry, "هنوز مصرفی برای پیش‌بینی ثبت نشده است.")
        val days = (remaining / average).toInt()
        val text = if (days < daysToExpiry) {
            "با میانگین مصرف روزانه ${formatBytes(average)}، حجم بسته حدود $days روز دیگر تمام می‌شود."
        } else {
            "با میانگین مصرف روزانه ${formatBytes(average)}، حجم بسته تا پایان اعتبار کافی است."
        }
        return DepletionPrediction(average, days, text.toPersianDigits())
    }
}
