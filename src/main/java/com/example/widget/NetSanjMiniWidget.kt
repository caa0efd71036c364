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
import android.widget.RemoteViews
import com.example.MainActivity
import com.example.R
import com.example.data.local.AppDatabase
import com.example.data.repository.UsageRepository
import com.example.ui.components.formatBytes
import com.example.ui.components.toPersianDigits
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch

/**
 * Widget provider that shows how many bytes remain in the active usage package, with colours,
 * sizes and visibility read from stored settings and applied on each update.
 */
class NetSanjMiniWidget : AppWidgetProvider() {

    companion object {
        /**
         * Custom broadcast action that onReceive matches in order to refresh every placed instance
         * of this provider.
         */
        const val ACTION_UPDATE_MINI_WIDGET = "com.example.widget.ACTION_UPDATE_MINI_WIDGET"
    }

    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        // A new repository is built on each update call, and its activePackage flow is read only
        // once per update.
        val db = AppDatabase.getDatabase(context)
        val repository = UsageRepository(db.packageDao(), db.usageDao(), context)

        // All settings come from the netsanj_prefs file under keys ending in _mini. The elvis
        // after each getString repeats the default only because the return type is nullable.
        val appSettingsPrefs = context.getSharedPreferences("netsanj_prefs", Context.MODE_PRIVATE)
        val bgColor = appSettingsPrefs.getString("widget_bg_color_mini", "#121824") ?: "#121824"
        val numColor = appSettingsPrefs.getString("widget_val_color_mini", "#FFFFFF") ?: "#FFFFFF"
        val unitColor = appSettingsPrefs.getString("widget_unit_color_mini", "#FF8F00") ?: "#FF8F00"
        val lblColor = appSettingsPrefs.getString("widget_lbl_color_mini", "#9E9E9E") ?: "#9E9E9E"
        val borderColor = appSettingsPrefs.getString("widget_border_color_mini", "#FF8F00") ?: "#FF8F00"
        val borderWidthDp = appSettingsPrefs.getFloat("widget_border_width_mini", 1.2f)
        // Width and height in dp size both the background bitmap and, on API 31 and later, the
        // container, so the drawn frame and the layout share one size.
        val widthDp = appSettingsPrefs.getInt("widget_width_mini", 64)
        val heightDp = appSettingsPrefs.getInt("widget_height_mini", 54)

        val valSizeSp = appSettingsPrefs.getFloat("widget_val_size_mini", 11f)
        val showVal = appSettingsPrefs.getBoolean("widget_show_val_mini", true)
        val showUnit = appSettingsPrefs.getBoolean("widget_show_unit_mini", true)
        val showLbl = appSettingsPrefs.getBoolean("widget_show_lbl_mini", true)
        val cornerRadius = appSettingsPrefs.getFloat("widget_corner_radius_mini", 12f)

        // Database and usage queries run on the IO dispatcher, so onUpdate returns before any
        // widget is updated; goAsync keeps the broadcast pending until they finish. Preferences
        // are read once beforehand, on the calling thread.
        val pendingResult = goAsync()
        // This scope is tied to no lifecycle. invokeOnCompletion calls finish whether the job
        // completes or fails, so the pending broadcast is always released.
        CoroutineScope(Dispatchers.IO).launch {
            // This takes only the first emission. If the flow is empty or emits null, the else
            // branch below shows the no-package text.
            val activePackage = repository.activePackage.firstOrNull()

            for (appWidgetId in appWidgetIds) {
                // Each widget id gets a fresh RemoteViews, but every id receives identical
                // content.
                val views = RemoteViews(context.packageName, R.layout.netsanj_mini_widget_layout)

                views.setTextViewTextSize(R.id.widget_mini_value, android.util.TypedValue.COMPLEX_UNIT_SP, valSizeSp)

                // Dynamically draw adaptive borders/background rounded corners bitmap
                try {
                    // The bitmap is drawn from the dp values and stored settings. If drawing
                    // throws, the background image is left unset while the rest of the update
                    // continues.
                    val background = WidgetUtils.drawWidgetBackground(
                        context,
                        widthDp,
                        heightDp,
                        bgColor,
                        borderColor,
                        borderWidthDp,
                        cornerRadius,
                        false
                    )
                    views.setImageViewBitmap(R.id.widget_mini_background_img, background)
                } catch (e: Exception) {}

                // Apply custom colors
                try {
                    // Color.parseColor throws on a malformed stored string. Because the three
                    // calls share one try block, a bad numColor also skips the unit and label
                    // colours.
                    views.setInt(R.id.widget_mini_value, "setTextColor", Color.parseColor(numColor))
                    views.setInt(R.id.widget_mini_unit, "setTextColor", Color.parseColor(unitColor))
                    views.setInt(R.id.widget_mini_label, "setTextColor", Color.parseColor(lblColor))
                } catch (e: Exception) {}

                // Apply visibility properties
                views.setViewVisibility(R.id.widget_mini_value, if (showVal) android.view.View.VISIBLE else android.view.View.GONE)
                views.setViewVisibility(R.id.widget_mini_unit, if (showUnit) android.view.View.VISIBLE else android.view.View.GONE)
                views.setViewVisibility(R.id.widget_mini_label, if (showLbl) android.view.View.VISIBLE else android.view.View.GONE)

                // Apply layout dimensions constraints
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    // setViewLayoutWidth and setViewLayoutHeight exist only from API 31. Older
                    // devices keep the sizes from the layout XML.
                    views.setViewLayoutWidth(
                        R.id.mini_widget_container,
                        widthDp.toFloat(),
                        android.util.TypedValue.COMPLEX_UNIT_DIP
                    )
                    views.setViewLayoutHeight(
                        R.id.mini_widget_container,
                        heightDp.toFloat(),
                        android.util.TypedValue.COMPLEX_UNIT_DIP
                    )
                }

                if (activePackage != null) {
                    val now = System.currentTimeMillis()
                    // Sums mobile and Wi-Fi usage from the package start date up to now.
                    val mobileUsed = repository.queryDeviceTotalUsage(ConnectivityManager.TYPE_MOBILE, activePackage.startDate, now)
                    val wifiUsed = repository.queryDeviceTotalUsage(ConnectivityManager.TYPE_WIFI, activePackage.startDate, now)
                    val totalUsed = mobileUsed + wifiUsed
                    // The result is clamped so overuse never shows a negative number. For example,
                    // totalBytes 5000 and totalUsed 6000 give 0, not -1000.
                    val remaining = maxOf(0L, activePackage.totalBytes - totalUsed)

                    val formatted = formatBytes(remaining)
                    // This expects formatBytes to return a number and a unit separated by a space.
                    // For example, "1.5 GB" gives the value "1.5", which toPersianDigits converts,
                    // and the unit "GB".
                    val parts = formatted.split(" ")
                    val valueStr = if (parts.isNotEmpty()) parts[0].toPersianDigits() else "۰"
                    
                    // The unit is matched case-insensitively after uppercase. Any unlisted unit is
                    // shown as returned, and a missing unit falls back to the byte word.
                    val unitStr = if (parts.size >= 2) {
                        when (parts[1].uppercase()) {
                            "GB" -> "گیگابایت"
                            "MB" -> "مگابایت"
                            "KB" -> "کیلوبایت"
                            "B" -> "بایت"
                            "TB" -> "ترابایت"
                            else -> parts[1]
                        }
                    } else "بایت"

                    views.setTextViewText(R.id.widget_mini_value, valueStr)
                    views.setTextViewText(R.id.widget_mini_unit, unitStr)
                    views.setTextViewText(R.id.widget_mini_label, "باقیمانده")
                } else {
                    // With no active package, the widget shows zero bytes and a different label
                    // instead of the remaining amount.
                    views.setTextViewText(R.id.widget_mini_value, "۰")
                    views.setTextViewText(R.id.widget_mini_unit, "بایت")
                    views.setTextViewText(R.id.widget_mini_label, "بسته‌ای فعال نیست")
                }

                // Set PendingIntent to open app activity
                val intent = Intent(context, MainActivity::class.java)
                // Request code 0 with FLAG_UPDATE_CURRENT means every widget instance shares one
                // PendingIntent. FLAG_IMMUTABLE is required for apps targeting API 31 and later.
                val pendingIntent = PendingIntent.getActivity(
                    context,
                    0,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
                views.setOnClickPendingIntent(R.id.mini_widget_root, pendingIntent)

                // Each id is pushed separately, inside the loop and still on the IO dispatcher.
                appWidgetManager.updateAppWidget(appWidgetId, views)
            }
        }.invokeOnCompletion { pendingResult?.finish() }
    }

    override fun onReceive(context: Context, intent: Intent) {
        // super.onReceive handles the standard widget broadcasts, including calling onUpdate for
        // the system's update broadcast. The custom action is checked separately afterwards.
        super.onReceive(context, intent)
        if (intent.action == ACTION_UPDATE_MINI_WIDGET) {
            val appWidgetManager = AppWidgetManager.getInstance(context)
            val componentName = ComponentName(context.packageName, NetSanjMiniWidget::class.java.name)
            // This lists every placed instance of this provider. When none are placed, the array
            // is empty and onUpdate still reads the package but updates nothing.
            val appWidgetIds = appWidgetManager.getAppWidgetIds(componentName)
            // Calling onUpdate here means goAsync is invoked while this broadcast is still being
            // handled, which it requires.
            onUpdate(context, appWidgetManager, appWidgetIds)
        }
    }
}
