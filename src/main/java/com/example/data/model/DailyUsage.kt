/*
 * One day's traffic, split into mobile, Wi-Fi and hotspot bytes.
 */
package com.example.data.model

data class DailyUsage(
    val id: Int = 0,
    val dateMillis: Long,
    val mobileBytes: Long,
    val wifiBytes: Long,
    val hotspotBytes: Long = 0
)
