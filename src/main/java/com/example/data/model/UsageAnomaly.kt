/*
 * Pairs an app's byte total with a threshold whose default is 100 × 1024 × 1024 = 104,857,600
 * bytes.
 */
package com.example.data.model

data class UsageAnomaly(
    val packageName: String,
    val appName: String,
    val bytesConsumed: Long,
    val thresholdBytes: Long = 100 * 1024 * 1024L // 100 MB
)
