/*
 * Robolectric tests for ExportHelper's CSV and PDF exports, fed two apps whose rows check name
 * escaping, the default category and total formatting. Both exports return something that is read
 * back as text. The CSV begins with a byte-order mark, which is stripped before the text is split
 * into lines.
 */
package com.example.ui.components

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.example.data.model.AppUsageInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ExportHelperTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val apps = listOf(
        AppUsageInfo("com.video", "Video, HD", 3L shl 20, 1L shl 20, category = "سرگرمی"),
        AppUsageInfo("com.mail", "Mail", 1000, 24)
    )

    @Test
    fun csvHoldsHeaderRowsAndTotals() {
        val lines = ExportHelper.exportToCsv(app, apps, "۱ دی تا ۳ دی", 5L shl 30, 1536)!!
            .readText(Charsets.UTF_8).removePrefix("\uFEFF").lines()
        assertEquals("بازه زمانی,۱ دی تا ۳ دی", lines[1])
        assertEquals("کل مصرف موبایل,5 GB", lines[2])
        assertEquals("کل مصرف وای‌فای,1.5 KB", lines[3])
        assertEquals(6, lines[5].split(",").size)
        // The comma in the name becomes a space, leaving two spaces, and an app without a category
        // gets the default category text. The byte columns are raw, and the last column is
        // formatted.
        assertEquals("Video  HD,com.video,سرگرمی,3145728,1048576,4 MB", lines[6])
        assertEquals("Mail,com.mail,سیستمی,1000,24,1 KB", lines[7])
    }

    @Test
    fun pdfHoldsTitleDateRangeAndEveryAppRow() {
        val text = ExportHelper.exportToPdf(app, apps, "۱ دی تا ۳ دی", 5L shl 30, 0)!!.readText()
        val lines = text.lines()
        assertTrue(lines.first().startsWith("گزارش رسمی مصرف ترافیک"))
        assertTrue("بازه زمانی گزارش: ۱ دی تا ۳ دی" in lines)
        assertTrue("کل دیتای موبایل: 5 GB" in lines)
        val row = lines.indexOf("Video, HD")
        // In the PDF the name keeps its comma, and each row puts name, package, category and
        // formatted total on consecutive lines.
        assertEquals(listOf("Video, HD", "com.video", "سرگرمی", "4 MB"), lines.subList(row, row + 4))
        assertTrue(lines.containsAll(listOf("Mail", "com.mail", "1 KB")))
    }
}
