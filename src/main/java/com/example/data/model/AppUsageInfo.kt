/*
 * Per-app traffic record; totalBytes defaults to foreground plus background bytes, computed once
 * at construction.
 */
package com.example.data.model

data class AppUsageInfo(
    val packageName: String,
    val appName: String,
    val foregroundBytes: Long,
    val backgroundBytes: Long,
    val totalBytes: Long = foregroundBytes + backgroundBytes,
    val category: String = "سیستمی",
    val isSystemApp: Boolean = false
)
