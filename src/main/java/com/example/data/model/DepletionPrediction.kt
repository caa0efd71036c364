/*
 * Holds average daily byte usage, days remaining, and text for display.
 */
package com.example.data.model

data class DepletionPrediction(
    val averageDailyUsageBytes: Long,
    val daysRemaining: Int,
    val predictionText: String
)
