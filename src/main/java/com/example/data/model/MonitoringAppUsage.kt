/*
 * Pairs an app's package and display name with its byte count.
 */
package com.example.data.model

data class MonitoringAppUsage(
    val packageName: String,
    val appName: String,
    val bytes: Long
)
