/*
 * Turns form input into an active package, saves it through the repository, then refreshes usage
 * statistics.
 */
package com.example.ui.viewmodel

import com.example.data.model.InternetPackage

internal suspend fun UsageViewModel.createNewPackage(
    isMb: Boolean,
    volume: Double,
    startMillis: Long,
    existingId: Int,
    packageName: String,
    durationDays: Int,
    priceTomans: Double
) {
    // MB multiplies by 1024², GB by 1024³; 1.5 GB gives 1,610,612,736 bytes, with any fraction
    // truncated.
    val volumeBytes = if (isMb) {
        (volume * 1024.0 * 1024.0).toLong()
    } else {
        (volume * 1024.0 * 1024.0 * 1024.0).toLong()
    }
    // A zero or negative start means the current time.
    val activeStart = if (startMillis > 0L) startMillis else System.currentTimeMillis()
    val pkg = InternetPackage(
        id = existingId,
        title = packageName,
        totalBytes = volumeBytes,
        startDate = activeStart,
        durationDays = durationDays,
        isActive = true,
        priceTomans = priceTomans,
        isMbUnit = isMb
    )
    repository.savePackage(pkg)
    refreshUsageStats()
}
