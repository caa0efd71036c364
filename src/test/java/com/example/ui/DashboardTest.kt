/*
 * Robolectric and Compose UI tests that launch MainActivity and drive the dashboard: the
 * notification prompt, the usage-access card, the package form, deactivation and deletion, PDF
 * sharing and widget settings. The tests use the real process-wide database through
 * AppDatabase.getDatabase. resetSingletons therefore drops it and the view model factory before
 * each test, and tearDown closes the activity and clears seeded network stats. Saves and queries
 * finish after the click returns, so checks go through until, which keeps idling Compose and the
 * main looper until the condition holds or 15 seconds pass.
 */
package com.example.ui

import android.Manifest.permission.POST_NOTIFICATIONS
import android.app.AppOpsManager
import android.app.Application
import android.app.usage.NetworkStats.Bucket
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager.TYPE_MOBILE
import android.net.Uri
import android.os.Looper
import android.os.Process
import android.provider.Settings
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.lifecycle.Lifecycle.State
import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.example.MainActivity
import com.example.data.installApp
import com.example.data.local.AppDatabase
import com.example.data.model.InternetPackage
import com.example.stubs.ShadowNetworkStatsManager
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * NEW is the text of the button shown while no package is active. CHANGE replaces it once one is
 * active, and ACCESS labels the usage-access card.
 */
private const val NEW = "ثبت اولین بسته اینترنت"
private const val CHANGE = "تغییر بسته"
private const val ACCESS = "فعال‌سازی دسترسی مانیتورینگ"

@RunWith(RobolectricTestRunner::class)
class DashboardTest {
    /**
     * The rule is empty because activities come from ActivityScenario in launch; the rule only
     * finds and drives their Compose content.
     */
    @get:Rule val compose = createEmptyComposeRule()
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * This is a getter, not a field, so each use asks AppDatabase for whatever instance is current
     * after resetSingletons has dropped the old one.
     */
    private val dao get() = AppDatabase.getDatabase(app).packageDao()
    private val now = System.currentTimeMillis()
    private var scenario: ActivityScenario<MainActivity>? = null

    // Two singletons outlive Robolectric's per-test app: the database, and the view model factory that
    // would hand the first test's app (so its database file) to every later UsageViewModel.
    @Before fun resetSingletons() {
        // The old instance is closed before the field is nulled, so its connection is not left
        // open when the next getDatabase call builds a new one.
        AppDatabase::class.java.getDeclaredField("INSTANCE").run { isAccessible = true; (get(null) as AppDatabase?)?.close(); set(null, null) }
        AndroidViewModelFactory::class.java.getDeclaredField("_instance").run { isAccessible = true; set(null, null) }
    }

    @After fun tearDown() { scenario?.close(); ShadowNetworkStatsManager.reset() }

    /**
     * The activity starts through the package's launcher intent, so MainActivity must be the
     * launcher entry; the scenario is kept so tearDown can close it.
     */
    private fun launch() = ActivityScenario.launch<MainActivity>(
        app.packageManager.getLaunchIntentForPackage(app.packageName)!!).also { scenario = it }

    /**
     * Each round lets Compose finish pending work, drains the main looper and sleeps 200 ms so
     * background work can land. It fails with a message after 15 seconds.
     */
    private fun until(cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!cond()) {
            check(System.currentTimeMillis() < end) { "condition not met in 15 s" }
            compose.waitForIdle(); shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(200)
        }
    }

    /**
     * This counts matching nodes instead of asserting, so it can serve as a polling condition.
     */
    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    private fun active() = runBlocking { dao.getActivePackage().first() }
    private fun all() = runBlocking { dao.getAllPackages().first() }
    private fun addPackage() = runBlocking {
        // The package started a day back with 30 days to run, so it is current when the dashboard
        // loads.
        dao.setActivePackage(InternetPackage(title = "Net", totalBytes = 1L shl 30, startDate = now - 86_400_000, durationDays = 30))
    }

    @Test fun launcherOpensDashboardAndAsksForNotifications() {
        launch().onActivity {
            // Launching alone requests POST_NOTIFICATIONS, and with no package stored the
            // dashboard shows NEW.
            assertArrayEquals(arrayOf(POST_NOTIFICATIONS), shadowOf(it).lastRequestedPermission.requestedPermissions)
        }
        compose.onNodeWithText(NEW).assertIsDisplayed()
    }

    @Test fun usageAccessCardOpensSettingsAndHidesOnceGranted() {
        val ops = shadowOf(app.getSystemService(AppOpsManager::class.java))
        // MODE_IGNORED denies usage access, so the card is shown and its click opens the
        // usage-access settings screen.
        ops.setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.packageName, AppOpsManager.MODE_IGNORED)
        val s = launch()
        compose.onNodeWithText(ACCESS).performClick()
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(app).nextStartedActivity.action)
        ops.setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.packageName, AppOpsManager.MODE_ALLOWED)
        // After access is allowed, the activity passes through STARTED to RESUMED, and the test
        // expects the card to disappear.
        s.moveToState(State.STARTED); s.moveToState(State.RESUMED)
        until { !shown(ACCESS) }
    }

    @Test fun packageFormRejectsEmptyVolumeSavesAndEditsInPlace() {
        launch()
        compose.onNodeWithText(NEW).performClick()
        // Saving the empty form shows form_error and stores no package.
        compose.onNodeWithTag("button_save").performClick()
        compose.onNodeWithTag("form_error").performScrollTo().assertIsDisplayed()
        assertNull(active())
        compose.onNodeWithTag("field_title").performTextInput("Irancell")
        compose.onNodeWithTag("field_volume").performTextInput("2.5")
        // Choosing GB makes 2.5 mean 2.5 × 2^30 = 2684354560 bytes, and the cost is stored as the
        // Double 50000.0.
        compose.onNodeWithText("GB").performClick()
        compose.onNodeWithTag("field_duration").performTextReplacement("30")
        compose.onNodeWithTag("field_cost").performTextInput("50000")
        compose.onNodeWithTag("button_save").performClick()
        until { active() != null && shown(CHANGE) }
        active()!!.run { assertEquals(listOf<Any>("Irancell", 2684354560L, 30, 50000.0), listOf(title, totalBytes, durationDays, priceTomans)) }
        // Editing opens the form filled from the saved package. Changing the volume to 3 updates
        // that same row, so exactly one row remains, still active, at 3 × 2^30 bytes.
        compose.onNodeWithText(CHANGE).performClick()
        compose.onNodeWithTag("field_title").assertTextContains("Irancell")
        compose.onNodeWithTag("field_volume").performTextReplacement("3")
        compose.onNodeWithTag("button_save").performClick()
        until { all().singleOrNull()?.totalBytes == 3L shl 30 }
        assertTrue(all().single().isActive)
    }

    @Test fun deactivateAsksFirstAndCancelKeepsPackage() {
        addPackage(); launch(); until { shown("Net") }
        compose.onNodeWithTag("button_deactivate").performClick()
        compose.onNodeWithText("انصراف").performClick()
        // This gives the dialog time to close before checking that its confirm button is gone and
        // the package is still active.
        compose.waitForIdle(); Thread.sleep(300)
        compose.onNodeWithText("بله، غیرفعال شود").assertDoesNotExist()
        assertNotNull(active())
        compose.onNodeWithTag("button_deactivate").performClick()
        // Confirming deactivates the package, and the dashboard falls back to NEW.
        compose.onNodeWithText("بله، غیرفعال شود").performClick()
        until { active() == null && shown(NEW) }
    }

    @Test fun deleteRemovesPackageRow() {
        addPackage(); launch(); until { shown("Net") }
        // A single click on the delete text empties the package table, with no confirmation step
        // in between.
        compose.onNodeWithText("حذف").performClick()
        until { all().isEmpty() }
    }

    @Test fun pdfExportSharesReportThroughFileProvider() {
        addPackage()
        installApp(app, "com.browser", 10001, "Browser")
        // An hour of foreground mobile traffic for uid 10001 makes Browser appear in the app list
        // before exporting.
        ShadowNetworkStatsManager.addRecord(10001, TYPE_MOBILE, Bucket.STATE_FOREGROUND, now - 3_600_000, now - 60_000, 4096, 1024)
        launch(); until { shown("Browser") }
        compose.onNodeWithText("PDF").performScrollTo().performClick()
        // The PDF goes out through a chooser that wraps ACTION_SEND with a content URI from the
        // file provider authority. The stream read back contains the app label as text.
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        val uri = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals(listOf(Intent.ACTION_SEND, "application/pdf", "content", "com.example.fileprovider"),
            listOf(send.action, send.type, uri.scheme, uri.authority))
        assertTrue(app.contentResolver.openInputStream(uri)!!.reader().readText().contains("Browser"))
    }

    @Test fun widgetSettingsSaveMiniPresetOnlyAndRedrawBoth() {
        launch()
        compose.onNodeWithContentDescription("تنظیمات ویجت").performClick()
        compose.onNodeWithTag("tab_mini").performClick()
        compose.onNodeWithTag("preset_transparent").performClick()
        compose.onNodeWithTag("widget_save").performClick()
        val p = app.getSharedPreferences("netsanj_prefs", Context.MODE_PRIVATE)
        // Saving on the mini tab writes only the mini keys: a transparent background and a zero
        // border. The tiny keys still read back as the defaults passed in, and both widget update
        // actions are broadcast.
        assertEquals(listOf("#00000000", 0f, "#121824", 1.2f), listOf(p.getString("widget_bg_color_mini", null),
            p.getFloat("widget_border_width_mini", -1f), p.getString("widget_bg_color_tiny", "#121824"), p.getFloat("widget_border_width_tiny", 1.2f)))
        assertTrue(shadowOf(app).broadcastIntents.map { it.action }.containsAll(listOf(
            "com.example.widget.ACTION_UPDATE_TINY_WIDGET", "com.example.widget.ACTION_UPDATE_MINI_WIDGET")))
    }
}
