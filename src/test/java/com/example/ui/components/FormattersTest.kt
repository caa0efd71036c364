/*
 * Plain JUnit tests for formatBytes, toPersianDigits and JalaliCalendar, using known values at
 * unit and year boundaries.
 */
package com.example.ui.components

import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Test

class FormattersTest {
    @Test
    fun formatBytesPicksTheUnitThatTheWidgetsSplitOn() {
        // 1023 stays in bytes, 1536 gives 1.5 KB and 5 × 2^28 gives 1.25 GB. 2^51 stays in TB as
        // 2048, so TB is the largest unit. toPersianDigits converts the digits and keeps the
        // point.
        assertEquals("0 B", formatBytes(0))
        assertEquals("1023 B", formatBytes(1023))
        assertEquals("1.5 KB", formatBytes(1536))
        assertEquals("5 MB", formatBytes(5L shl 20))
        assertEquals("1.25 GB", formatBytes(5L shl 28))
        assertEquals("2048 TB", formatBytes(1L shl 51))
        assertEquals("۱.۲۵ GB", formatBytes(5L shl 28).toPersianDigits())
    }

    @Test
    fun jalaliDatesOfKnownGregorianDays() {
        // Noon local time keeps the instant on the intended day, and Calendar months are
        // zero-based, hence month - 1.
        fun jalali(year: Int, month: Int, day: Int) = JalaliCalendar.fromMillis(
            Calendar.getInstance().apply { set(year, month - 1, day, 12, 0) }.timeInMillis
        ).toLongFormat()
        assertEquals("۱ فروردین ۱۴۰۳", jalali(2024, 3, 20))
        // 20 March 2025 is the 30th of Esfand because 1403 is a leap year, so the new year begins
        // the next day.
        assertEquals("۳۰ اسفند ۱۴۰۳", jalali(2025, 3, 20))
        assertEquals("۱ فروردین ۱۴۰۴", jalali(2025, 3, 21))
        assertEquals("۱ دی ۱۴۰۳", jalali(2024, 12, 21))
        assertEquals("۲۶ آذر ۱۴۰۵", jalali(2026, 12, 17))
    }
}
