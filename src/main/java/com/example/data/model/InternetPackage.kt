/*
 * A data plan with a byte allowance, a start time in milliseconds and a length in days.
 */
package com.example.data.model

data class InternetPackage(
    val id: Int = 0,
    val title: String,
    val totalBytes: Long,
    val startDate: Long,
    val durationDays: Int,
    val isActive: Boolean = true,
    val priceTomans: Double = 0.0,
    val isMbUnit: Boolean = false
) {
    /**
     * Example: 30 days gives 2,592,000,000 ms; the trailing 1000L turns the product into a Long,
     * so Int overflow is avoided.
     */
    val endDate: Long
        get() = startDate + durationDays * 24 * 60 * 60 * 1000L

    /**
     * Expired only strictly after endDate.
     */
    fun isExpired(currentTime: Long = System.currentTimeMillis()): Boolean = currentTime > endDate
}
