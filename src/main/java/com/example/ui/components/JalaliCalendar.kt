package com.example.ui.components

import java.util.Calendar

/** A date of the Persian (Jalali) solar calendar. */
class JalaliCalendar(val year: Int, val month: Int, val day: Int) {

    /** Day, month name and year in Persian digits, e.g. "۲۶ آذر ۱۴۰۵". */
    fun toLongFormat(): String = "$day ${monthNames[month - 1]} $year".toPersianDigits()

    companion object {
        private val monthNames = arrayOf(
            "فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد", "شهریور",
            "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند"
        )
        private val daysBeforeMonth = intArrayOf(0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334)

        /** The Jalali date of millis in the device's time zone. */
        fun fromMillis(millis: Long): JalaliCalendar {
            val calendar = Calendar.getInstance().apply { timeInMillis = millis }
            val gy = calendar.get(Calendar.YEAR)
            val gm = calendar.get(Calendar.MONTH) + 1
            val gd = calendar.get(Calendar.DAY_OF_MONTH)
            // Days from a fixed epoch, then whole 33-year, 4-year and 1-year cycles of the Jalali
            // calendar.
            val leapBase = if (gm > 2) gy + 1 else gy
            var days = 355666 + 365 * gy + (leapBase + 3) / 4 - (leapBase + 99) / 100 +
                (leapBase + 399) / 400 + gd + daysBeforeMonth[gm - 1]
            var jy = -1595 + 33 * (days / 12053)
            days %= 12053
            jy += 4 * (days / 1461)
            days %= 1461
            if (days > 365) {
                jy += (days - 1) / 365
                days = (days - 1) % 365
            }
            return if (days < 186) {
                JalaliCalendar(jy, 1 + days / 31, 1 + days % 31)
            } else {
                JalaliCalendar(jy, 7 + (days - 186) / 30, 1 + (days - 186) % 30)
            }
        }
    }
}
