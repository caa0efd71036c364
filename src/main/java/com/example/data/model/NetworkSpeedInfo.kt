/*
 * Download and upload speeds, link bandwidth in kbps and a network-type label, all with defaults.
 */
package com.example.data.model

data class NetworkSpeedInfo(
    val downloadSpeedBps: Long = 0L,
    val uploadSpeedBps: Long = 0L,
    val linkDownstreamBandwidthKbps: Int = 0,
    val linkUpstreamBandwidthKbps: Int = 0,
    val networkType: String = "نامشخص"
)
