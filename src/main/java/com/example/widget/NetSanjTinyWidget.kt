/*
 * Renders a small home-screen widget showing how many bytes remain in the active usage package,
 * styled from colors, sizes and visibility flags stored in shared preferences. Settings are read
 * once per update, then an IO coroutine fetches the active package and, for each widget id, builds
 * RemoteViews, fills in the remaining amount and pushes it to the AppWidgetManager. The amount is
 * the package's total bytes minus combined mobile and Wi-Fi usage since the package start, floored
 * at zero. A custom broadcast action reruns the same update for every placed instance of this
 * provider.
 */
package com.example.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.ConnectivityManager
import android.os.Build
import android.util.TypedValue
import android.view.View
import android.widget.RemoteViews
import com.example.MainActivity
import com.example.R
import com.example.data.local.AppDatabase
import com.example.data.repository.UsageRepository
import com.example.ui.components.formatBytes
import com.example.ui.components.toPersianDigits
import kotlin.math.max
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch

class NetSanjTinyWidget : AppWidgetProvider() {

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        val database = AppDatabase.getDatabase(context)
        val repository = UsageRepository(database.packageDao(), database.usageDao(), context)
        val prefs = context.getSharedPreferences("netsanj_prefs", Context.MODE_PRIVATE)

        // Each setting falls back to the same default both when the key is missing and when a
        // stored string is null, so later parsing never sees null.
        val bgHex = prefs.getString("widget_bg_color_tiny", "#121824") ?: "#121824"
        val valHex = prefs.getString("widget_val_color_tiny", "#FFFFFF") ?: "#FFFFFF"
        val unitHex = prefs.getString("widget_unit_color_tiny", "#FF8F00") ?: "#FF8F00"
        val lblHex = prefs.getString("widget_lbl_color_tiny", "#9E9E9E") ?: "#9E9E9E"
        val borderHex = prefs.getString("widget_border_color_tiny", "#FF8F00") ?: "#FF8F00"
        val borderWidth = prefs.getFloat("widget_border_width_tiny", 1.2f)
        // This dp size sets the drawn background bitmap on all versions, but sets the container's
        // own layout size only on API 31 and above.
        val widgetSizeDp = prefs.getInt("widget_size_tiny", 56)
        val valSizeSp = prefs.getFloat("widget_val_size_tiny", 10f)
        val showVal = prefs.getBoolean("widget_show_val_tiny", true)
        val showUnit = prefs.getBoolean("widget_show_unit_tiny", true)
        val showLbl = prefs.getBoolean("widget_show_lbl_tiny", true)

        // The database and usage queries run on the IO dispatcher, and onUpdate returns before any
        // widget is redrawn; goAsync keeps the broadcast pending until they finish.
        val pendingResult = goAsync()
        CoroutineScope(Dispatchers.IO).launch {
            // Only the first emission is taken; if the flow completes without emitting, pkg is
            // null and every widget shows the placeholder zero and byte unit.
            val pkg = repository.activePackage.firstOrNull()
            for (appWidgetId in appWidgetIds) {
                val views = RemoteViews(context.packageName, R.layout.netsanj_tiny_widget_layout)

                // Apply value text size
                views.setTextViewTextSize(R.id.widget_tiny_value, TypedValue.COMPLEX_UNIT_SP, valSizeSp)

                // Draw background and border image
                try {
                    // The same square size is passed for width and height, so the background is
                    // always drawn square.
                    val bgMap = WidgetUtils.drawWidgetBackground(
                        context = context,
                        widthDp = widgetSizeDp,
                        heightDp = widgetSizeDp,
                        bgColorHex = bgHex,
                        borderColorHex = borderHex,
                        borderWidthDp = borderWidth,
                        alpha = 0f,
                        forTiny = true
                    )
                    // If drawing throws, no bitmap is set and the update still goes ahead with the
                    // remaining views.
                    views.setImageViewBitmap(R.id.widget_tiny_background_img, bgMap)
                } catch (e: Exception) {
                    // keep the layout's default background
                }

                // Apply colors to text views safely
                try {
                    // Color.parseColor throws on a malformed hex, so one bad color skips the
                    // setInt calls after it in this block while earlier ones stay applied.
                    views.setInt(R.id.widget_tiny_value, "setTextColor", Color.parseColor(valHex))
                    views.setInt(R.id.widget_tiny_unit, "setTextColor", Color.parseColor(unitHex))
                    views.setInt(R.id.widget_tiny_label, "setTextColor", Color.parseColor(lblHex))
                } catch (e: Exception) {
                    // keep the layout's default colors
                }

                // Apply visibility
                views.setViewVisibility(R.id.widget_tiny_value, if (showVal) View.VISIBLE else View.GONE)
                views.setViewVisibility(R.id.widget_tiny_unit, if (showUnit) View.VISIBLE else View.GONE)
                views.setViewVisibility(R.id.widget_tiny_label, if (showLbl) View.VISIBLE else View.GONE)

                // Resize the container to the user-defined size on Android 12+ (API 31)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    views.setViewLayoutWidth(R.id.tiny_widget_container, widgetSizeDp.toFloat(), TypedValue.COMPLEX_UNIT_DIP)
                    views.setViewLayoutHeight(R.id.tiny_widget_container, widgetSizeDp.toFloat(), TypedValue.COMPLEX_UNIT_DIP)
                }

                // Placeholders used when there is no active package, written in localized digits
                // and unit words.
                var valueText = "۰"
                var unitText = "بایت"

                if (pkg != null) {
                    val currentTime = System.currentTimeMillis()
                    // Usage is summed per network type over the span from the package start to
                    // now, so these queries repeat for each widget id.
                    val mobileUsed = repository.queryDeviceTotalUsage(ConnectivityManager.TYPE_MOBILE, pkg.startDate, currentTime)
                    val wifiUsed = repository.queryDeviceTotalUsage(ConnectivityManager.TYPE_WIFI, pkg.startDate, currentTime)
                    val totalUsed = mobileUsed + wifiUsed
                    // Clamped so overuse never shows a negative amount; for example a 5 GB package
                    // with 6 GB used shows zero.
                    val leftBytes = max(0L, pkg.totalBytes - totalUsed)

                    val formattedString = formatBytes(leftBytes)
                    // Value and unit come from the first two space-separated tokens; a string such
                    // as "1.5 GB" gives "1.5" in localized digits and the GB case's unit word.
                    val split = formattedString.split(" ")
                    if (split.isNotEmpty()) {
                        valueText = split[0].toPersianDigits()
                    }
                    if (split.size >= 2) {
                        // Matching is case-insensitive, and an unlisted unit token is shown
                        // unchanged.
                        unitText = when (split[1].uppercase()) {
                            "B" -> "بایت"
                            "KB" -> "کیلوبایت"
                            "MB" -> "مگابایت"
                            "GB" -> "گیگابایت"
                            "TB" -> "ترابایت"
                            else -> split[1]
                        }
                    }
                }

                views.setTextViewText(R.id.widget_tiny_value, valueText)
                views.setTextViewText(R.id.widget_tiny_unit, unitText)

                // Click launching MainActivity
                val launchIntent = Intent(context, MainActivity::class.java)
                // Request code 0 with an identical intent makes all instances share one
                // PendingIntent, which FLAG_UPDATE_CURRENT reuses instead of duplicating.
                val pendingIntent = PendingIntent.getActivity(
                    context,
                    0,
                    launchIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
                views.setOnClickPendingIntent(R.id.tiny_widget_root, pendingIntent)

                // Each widget id gets its own freshly built RemoteViews, so settings changed
                // between runs apply in full.
                appWidgetManager.updateAppWidget(appWidgetId, views)
            }
        }.invokeOnCompletion { pendingResult?.finish() }
    }

    override fun onReceive(context: Context, intent: Intent) {
        // The base class still routes the standard widget broadcasts to onUpdate; the custom
        // action below is handled here because the base class does not route it.
        super.onReceive(context, intent)
        if (intent.action == ACTION_UPDATE_TINY_WIDGET) {
            val appWidgetManager = AppWidgetManager.getInstance(context)
            val componentName = ComponentName(context.packageName, NetSanjTinyWidget::class.java.name)
            // Gathers the ids of every placed instance of this provider, so one broadcast
            // refreshes all of them.
            val appWidgetIds = appWidgetManager.getAppWidgetIds(componentName)
            onUpdate(context, appWidgetManager, appWidgetIds)
        }
    }

    companion object {
        /**
         * Sending an intent with this action to the receiver triggers a full refresh without
         * waiting for the system's update schedule.
         */
        const val ACTION_UPDATE_TINY_WIDGET = "com.example.widget.ACTION_UPDATE_TINY_WIDGET"
    }
}
