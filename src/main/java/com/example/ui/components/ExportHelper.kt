/*
 * Renders per-app traffic records, plus mobile and Wi-Fi totals, into either a one-page A4 PDF or
 * a UTF-8 CSV, and hands a finished file to the system share chooser. Both exports write fixed
 * file names in the cache directory, so each run replaces the previous report of that type. Each
 * export returns the File, or null when writing throws, so only a non-null result should be passed
 * to shareFile.
 */
package com.example.ui.components

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.pdf.PdfDocument
import androidx.core.content.FileProvider
import com.example.data.model.AppUsageInfo
import java.io.File
import java.io.FileOutputStream

object ExportHelper {
    /**
     * All drawing goes through one shared Paint whose color, size and typeface are reassigned
     * before each block, so the order of those assignments decides how every later draw looks.
     */
    fun exportToPdf(
        context: Context,
        apps: List<AppUsageInfo>,
        dateRangeStr: String,
        totalMobile: Long,
        totalWifi: Long
    ): File? {
        val document = PdfDocument()
        val pageWidth = 595 // A4 width in points
        val pageHeight = 842 // A4 height in points

        // Page number 1 is the only page started, so the whole report must fit on it.
        val pageInfo = PdfDocument.PageInfo.Builder(pageWidth, pageHeight, 1).create()
        val page = document.startPage(pageInfo)
        val canvas = page.canvas

        val paint = Paint().apply {
            isAntiAlias = true
        }

        // Header Title
        paint.color = Color.parseColor("#102A43") // Dark header background
        // The dark band is 130 points tall, and the white title lines at baselines 55 to 105 sit
        // inside it.
        canvas.drawRect(0f, 0f, pageWidth.toFloat(), 130f, paint)

        paint.color = Color.WHITE
        paint.textSize = 22f
        paint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
        canvas.drawText("گزارش رسمی مصرف ترافیک نت‌سنج", 30f, 55f, paint)

        paint.textSize = 12f
        paint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL)
        canvas.drawText("گزارش دوره‌ای مصرف اینترنت اپلیکیشن‌ها جهت ارائه به پشتیبانی اپراتورها", 30f, 85f, paint)
        canvas.drawText("بازه زمانی گزارش: $dateRangeStr", 30f, 105f, paint)

        // Summary blocks
        paint.color = Color.parseColor("#F0F4F8")
        // Insetting by 30 points on each side makes the box span x 30 to 565 on the 595-point
        // page.
        val infoBox = RectF(30f, 150f, pageWidth - 30f, 220f)
        canvas.drawRoundRect(infoBox, 12f, 12f, paint)

        paint.color = Color.parseColor("#334E68")
        paint.textSize = 11f
        paint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
        canvas.drawText("خلاصه گزارش ترافیک دستگاه:", 45f, 175f, paint)

        paint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL)
        val mobileStr = "کل دیتای موبایل: ${formatBytes(totalMobile)}"
        val wifiStr = "کل دیتای وای‌فای: ${formatBytes(totalWifi)}"
        
        canvas.drawText(mobileStr, 45f, 195f, paint)
        canvas.drawText(wifiStr, 300f, 195f, paint)

        // Table Headers
        paint.color = Color.parseColor("#D9E2EC")
        // The column x positions 45, 180, 380 and 480 are reused by the row loop, so moving a
        // header means moving the matching row draw.
        canvas.drawRect(30f, 240f, pageWidth - 30f, 270f, paint)

        paint.color = Color.parseColor("#102A43")
        paint.textSize = 10f
        paint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
        canvas.drawText("نام اپلیکیشن", 45f, 258f, paint)
        canvas.drawText("شناسه بسته", 180f, 258f, paint)
        canvas.drawText("دسته‌بندی", 380f, 258f, paint)
        canvas.drawText("حجم مصرفی", 480f, 258f, paint)

        paint.color = Color.parseColor("#BCCCDC")
        // This stroke width stays set for the row separators drawn below.
        paint.strokeWidth = 1f
        canvas.drawLine(30f, 270f, pageWidth - 30f, 270f, paint)

        // Table Rows
        var currentY = 290f
        paint.color = Color.parseColor("#334E68")
        paint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL)
        
        // Rows are 30 points apart starting at 290, so 15 rows end at baseline 290 + 14 × 30 =
        // 710; the 780 check keeps rows clear of the footer at 810.
        val rows = apps.take(15)
        for (app in rows) {
            if (currentY > 780f) break
            
            // Truncate long text
            val nameText = if (app.appName.length > 22) app.appName.take(20) + "..." else app.appName
            canvas.drawText(nameText, 45f, currentY, paint)
            
            // The same rule applies to package names: anything over 32 characters becomes 30 plus
            // "...".
            val packageText = if (app.packageName.length > 32) app.packageName.take(30) + "..." else app.packageName
            canvas.drawText(packageText, 180f, currentY, paint)
            
            canvas.drawText(app.category, 380f, currentY, paint)
            canvas.drawText(formatBytes(app.totalBytes), 480f, currentY, paint)
            
            // The separator is drawn 10 points below the baseline in a light color, then the text
            // color is restored for the next row.
            paint.color = Color.parseColor("#F0F4F8")
            canvas.drawLine(30f, currentY + 10f, pageWidth - 30f, currentY + 10f, paint)
            paint.color = Color.parseColor("#334E68")
            
            currentY += 30f
        }

        // Add footer info
        paint.color = Color.parseColor("#829AB1")
        paint.textSize = 8f
        paint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.ITALIC)
        val dateText = JalaliCalendar.fromMillis(System.currentTimeMillis()).toLongFormat()
        // The baseline at pageHeight − 32 puts the footer at y 810.
        canvas.drawText("تولید شده توسط اپلیکیشن هوشمند نت‌سنج در تاریخ $dateText - امضای دیجیتال معتبر سیستمی", 30f, pageHeight - 32f, paint)

        // The page must be finished before writeTo; nothing can be drawn after this.
        document.finishPage(page)

        // Write file to cache directory
        val pdfFile = File(context.cacheDir, "NetSanj_Traffic_Report.pdf")
        try {
            // use closes the stream even if writeTo throws, and the document is closed on both
            // paths.
            FileOutputStream(pdfFile).use { document.writeTo(it) }
            document.close()
            return pdfFile
        } catch (e: Exception) {
            document.close()
            return null
        }
    }

    fun exportToCsv(
        context: Context,
        apps: List<AppUsageInfo>,
        dateRangeStr: String,
        totalMobile: Long,
        totalWifi: Long
    ): File? {
        val csvFile = File(context.cacheDir, "NetSanj_Traffic_Report.csv")
        var fos: FileOutputStream? = null
        try {
            fos = FileOutputStream(csvFile)
            // Write UTF-8 BOM
            fos.write(0xEF)
            fos.write(0xBB)
            fos.write(0xBF)
            
            val writer = fos.bufferedWriter(Charsets.UTF_8)
            writer.write("گزارش مصرف ترافیک شبکه نت‌سنج\n")
            writer.write("بازه زمانی,$dateRangeStr\n")
            // Commas are stripped from formatted sizes so that they are not read as column
            // separators.
            writer.write("کل مصرف موبایل,${formatBytes(totalMobile).replace(",", "")}\n")
            writer.write("کل مصرف وای‌فای,${formatBytes(totalWifi).replace(",", "")}\n\n")
            
            // Main table header
            writer.write("نام برنامه,شناسه بسته (Package),دسته‌بندی,مصرف فرگراند (بایت),مصرف بک‌گراند (بایت),مجموع کل مصرف\n")
            
            for (app in apps) {
                // Commas in app names become spaces for the same reason; the foreground and
                // background columns hold raw byte counts, while the last column holds the
                // formatted total.
                val row = "${app.appName.replace(",", " ")},${app.packageName},${app.category},${app.foregroundBytes},${app.backgroundBytes},${formatBytes(app.totalBytes).replace(",", "")}\n"
                writer.write(row)
            }
            // Flushing and closing before returning pushes the buffered rows into the file.
            writer.flush()
            writer.close()
            fos.close()
            return csvFile
        } catch (e: Exception) {
            fos?.close()
            return null
        }
    }

    fun shareFile(context: Context, file: File, mimeType: String) {
        val authority = "com.example.fileprovider"
        // getUriForFile throws IllegalArgumentException unless this authority and the file's cache
        // path match a configured FileProvider.
        val uri = FileProvider.getUriForFile(context, authority, file)
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = mimeType
            putExtra(Intent.EXTRA_STREAM, uri)
            // The read grant lets the receiving app open the content URI.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        context.startActivity(Intent.createChooser(intent, "اشتراک‌گذاری گزارش نت‌سنج"))
    }
}
