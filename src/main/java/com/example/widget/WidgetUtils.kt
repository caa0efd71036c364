package com.example.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF

object WidgetUtils {
    /**
     * Draws a widget's background at the display's density: a circle (forTiny) or a rectangle
     * rounded by cornerRadius dp, filled with bgColorHex and outlined by borderWidthDp of
     * borderColorHex. An alpha above 0 (up to 1) replaces the fill's own alpha; 0 keeps it.
     */
    fun drawWidgetBackground(
        context: Context,
        widthDp: Int,
        heightDp: Int,
        bgColorHex: String,
        borderColorHex: String,
        borderWidthDp: Float,
        cornerRadius: Float = 0f,
        forTiny: Boolean = false,
        alpha: Float = 0f
    ): Bitmap {
        val density = context.resources.displayMetrics.density
        val bitmap = Bitmap.createBitmap(
            maxOf(1, (widthDp * density).toInt()),
            maxOf(1, (heightDp * density).toInt()),
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        val border = borderWidthDp * density
        // The stroke is centred on the outline, so the shape is inset by half of it to stay whole.
        val rect = RectF(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat())
        rect.inset(border / 2, border / 2)
        val fill = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.parseColor(bgColorHex)
            if (alpha > 0f) this.alpha = (alpha.coerceAtMost(1f) * 255).toInt()
        }
        val stroke = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeWidth = border
            color = Color.parseColor(borderColorHex)
        }
        for (paint in listOfNotNull(fill, stroke.takeIf { border > 0f })) {
            if (forTiny) {
                canvas.drawOval(rect, paint)
            } else {
                val radius = cornerRadius * density
                canvas.drawRoundRect(rect, radius, radius, paint)
            }
        }
        return bitmap
    }
}
