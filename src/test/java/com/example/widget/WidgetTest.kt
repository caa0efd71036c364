/*
 * Robolectric tests for the tiny and mini home-screen widgets. They cover the remaining data
 * shown, colours and size read from the netsanj_prefs preferences, the click into MainActivity,
 * and redrawing on the mini widget's update action. resetDatabase gives each test an empty
 * database, and tearDown clears seeded network stats. NATIVE graphics mode makes the drawn
 * background bitmap real, so its pixels can be checked.
 */
package com.example.widget

import android.app.Application
import android.app.usage.NetworkStats.Bucket
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.ConnectivityManager.TYPE_MOBILE
import android.net.ConnectivityManager.TYPE_WIFI
import android.widget.ImageView
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.example.MainActivity
import com.example.R
import com.example.data.local.AppDatabase
import com.example.data.model.InternetPackage
import com.example.data.repository.UsageRepository.Companion.DAY
import com.example.data.repository.UsageRepository.Companion.HOUR
import com.example.stubs.ShadowNetworkStatsManager
import com.example.stubs.ShadowNetworkStatsManager.Companion.addRecord
import com.example.ui.viewmodel.resetDatabase
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WidgetTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val widgets = shadowOf(AppWidgetManager.getInstance(app))
    private val now = System.currentTimeMillis()

    @Before
    fun setUp() = resetDatabase()

    @After
    fun tearDown() = ShadowNetworkStatsManager.reset()

    private fun activePackageWithUse() = runBlocking {
        // A 2 GB package begun a day ago gets 256 MB of mobile download and 256 MB of Wi-Fi upload
        // in the last two hours. Both count, so 2048 - 512 = 1536 MB remain, shown as 1.5 GB.
        AppDatabase.getDatabase(app).packageDao().setActivePackage(
            InternetPackage(title = "Monthly", totalBytes = 2L shl 30, startDate = now - DAY, durationDays = 30)
        )
        addRecord(10001, TYPE_MOBILE, Bucket.STATE_DEFAULT, now - 2 * HOUR, now - HOUR, 256L shl 20, 0)
        addRecord(10001, TYPE_WIFI, Bucket.STATE_DEFAULT, now - 2 * HOUR, now - HOUR, 0, 256L shl 20)
    }

    /** Waits for the widget's background drawing to land, then returns the shown text of viewId. */
    private fun shownText(widgetId: Int, viewId: Int, expected: String): TextView {
        val until = System.currentTimeMillis() + 10000
        while (true) {
            val view = widgets.getViewFor(widgetId).findViewById<TextView>(viewId)!!
            // On timeout the view is still returned, so the caller's assertion reports the text
            // actually shown.
            if (view.text.toString() == expected || System.currentTimeMillis() > until) return view
            Thread.sleep(50)
        }
    }

    @Test
    fun tinyWidgetShowsRemainingDataOnItsCircleAndOpensTheApp() {
        activePackageWithUse()
        app.getSharedPreferences("netsanj_prefs", Context.MODE_PRIVATE).edit()
            .putString("widget_bg_color_tiny", "#0000FF").putInt("widget_size_tiny", 40).commit()
        val id = widgets.createWidget(NetSanjTinyWidget::class.java, R.layout.netsanj_tiny_widget_layout)
        assertEquals("۱.۵", shownText(id, R.id.widget_tiny_value, "۱.۵").text.toString())
        val root = widgets.getViewFor(id)
        assertEquals("گیگابایت", root.findViewById<TextView>(R.id.widget_tiny_unit).text.toString())

        val background = (root.findViewById<ImageView>(R.id.widget_tiny_background_img).drawable as BitmapDrawable).bitmap
        // The 40 dp size from preferences becomes pixels through the screen density, and the
        // bitmap is that square.
        val size = (40 * app.resources.displayMetrics.density).toInt()
        assertEquals(listOf(size, size), listOf(background.width, background.height))
        // The centre pixel is the saved blue and the corner is transparent, so the colour fills a
        // round shape rather than the whole square.
        assertEquals(Color.BLUE, background.getPixel(size / 2, size / 2))
        assertEquals(Color.TRANSPARENT, background.getPixel(1, 1))

        root.findViewById<android.view.View>(R.id.tiny_widget_root).performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
    }

    @Test
    fun miniWidgetShowsNoPackageThenRedrawsWithSavedColourOnItsAction() {
        val id = widgets.createWidget(NetSanjMiniWidget::class.java, R.layout.netsanj_mini_widget_layout)
        // With no active package, the mini label shows its no-package text.
        assertEquals("بسته‌ای فعال نیست", shownText(id, R.id.widget_mini_label, "بسته‌ای فعال نیست").text.toString())

        activePackageWithUse()
        app.getSharedPreferences("netsanj_prefs", Context.MODE_PRIVATE).edit()
            .putString("widget_val_color_mini", "#FF0000").commit()
        // The update action makes the widget redraw with the new package and the red value colour
        // saved just before, and the label switches to the remaining-data text.
        app.sendBroadcast(Intent(app, NetSanjMiniWidget::class.java).setAction(NetSanjMiniWidget.ACTION_UPDATE_MINI_WIDGET))
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val value = shownText(id, R.id.widget_mini_value, "۱.۵")
        assertEquals("۱.۵", value.text.toString())
        assertEquals(Color.RED, value.currentTextColor)
        assertEquals("باقیمانده", widgets.getViewFor(id).findViewById<TextView>(R.id.widget_mini_label).text.toString())
    }
}
