/*
 * Holds per-app download and upload rates; totalSpeedBps defaults to their sum, e.g. 300 + 200 =
 * 500.
 */
package com.example.data.model

data class RealtimeAppSpeedInfo(
    val packageName: String,
    val appName: String,
    val downloadSpeedBps: Long,
    val uploadSpeedBps: Long,
    val totalSpeedBps: Long = downloadSpeedBps + uploadSpeedBps,
    val isSystemApp: Boolean = false
)
