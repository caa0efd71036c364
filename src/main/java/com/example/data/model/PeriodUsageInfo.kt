/*
 * Holds mobile and Wi‑Fi byte counts; totalBytes defaults to their sum, which leaves hotspotBytes
 * out.
 */
package com.example.data.model

data class PeriodUsageInfo(
    val mobileBytes: Long = 0L,
    val wifiBytes: Long = 0L,
    val totalBytes: Long = mobileBytes + wifiBytes,
    val hotspotBytes: Long = 0L
)
