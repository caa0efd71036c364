package com.example.ui.components

import java.util.Locale

private val byteUnits = arrayOf("B", "KB", "MB", "GB", "TB")

/** "<number> <unit>" in binary multiples with up to two decimals, e.g. 1536 gives "1.5 KB". */
fun formatBytes(bytes: Long): String {
    var value = bytes.toDouble()
    var unit = 0
    while (value >= 1024 && unit < byteUnits.lastIndex) {
        value /= 1024
        unit++
    }
    val number = String.format(Locale.US, "%.2f", value).trimEnd('0').trimEnd('.')
    return "$number ${byteUnits[unit]}"
}

fun String.toPersianDigits(): String =
    map { if (it in '0'..'9') '۰' + (it - '0') else it }.joinToString("")
