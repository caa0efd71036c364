/*
 * Pairs an app's package and display name with a byte total and a category label that has a fixed
 * default.
 */
package com.example.data.model

data class NightUsageInfo(
    val packageName: String,
    val appName: String,
    val bytesConsumed: Long,
    val category: String = "سایر"
)
