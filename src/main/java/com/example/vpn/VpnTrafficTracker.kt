/*
 * Keeps per-package transmit and receive byte totals and a port-to-UID cache read from the
 * kernel's `/proc/net` socket tables. `updateSocketMappings` rereads four tables, adding or
 * overwriting entries; nothing is removed until `clear`. `recordTraffic` maps a UID to its
 * packages and adds the bytes to every one of them. All state lives in `ConcurrentHashMap`s, which
 * allow concurrent reads and writes without external locking.
 */
package com.example.vpn

import android.content.Context
import android.util.Log
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader
import java.util.concurrent.ConcurrentHashMap

/**
 * Traffic tracker and port-to-UID resolver using local Android procfs.
 */
object VpnTrafficTracker {
    private const val TAG = "VpnTrafficTracker"

    // Package-level byte counts: PackageName -> Bytes
    val rxBytesMap = ConcurrentHashMap<String, Long>()
    /**
     * Values are cumulative since the last `clear`.
     */
    val txBytesMap = ConcurrentHashMap<String, Long>()

    // Port mapping cache: Port -> UID
    private val portToUidMap = ConcurrentHashMap<Int, Int>()

    /**
     * Record incoming/outgoing traffic for a specific UID and its package names.
     */
    fun recordTraffic(uid: Int, isTx: Boolean, bytes: Int, context: Context) {
        val pm = context.packageManager
        // A UID with no packages records nothing.
        val packages = pm.getPackagesForUid(uid) ?: return

        for (pkg in packages) {
            if (isTx) {
                // `merge` stores the first count and adds later ones atomically; for example, 1500
                // then 40 gives 1540.
                txBytesMap.merge(pkg, bytes.toLong()) { oldVal, inc -> oldVal + inc }
            } else {
                rxBytesMap.merge(pkg, bytes.toLong()) { oldVal, inc -> oldVal + inc }
            }
        }
    }

    /**
     * Update port mappings by parsing /proc/net/tcp, /proc/net/tcp6, /proc/net/udp, /proc/net/udp6.
     */
    fun updateSocketMappings() {
        parseProcNetFile("/proc/net/tcp")
        parseProcNetFile("/proc/net/tcp6")
        parseProcNetFile("/proc/net/udp")
        parseProcNetFile("/proc/net/udp6")
    }

    private fun parseProcNetFile(filePath: String) {
        try {
            val file = File(filePath)
            if (!file.exists()) return

            BufferedReader(InputStreamReader(FileInputStream(file), Charsets.UTF_8), 8192).use { reader ->
                // Skip header line
                reader.readLine() ?: return
                var line: String? = reader.readLine()
                while (line != null) {
                    // In a line such as `0: 0100007F:1F90 ... 10123 ...`, `parts[1]` is the local
                    // address.
                    val parts = line.trim().split(Regex("\\s+"))
                    if (parts.size >= 8) {
                        // local_address is at column 1, uid is at column 7
                        val localAddrParts = parts[1].split(":")
                        val uidPart = parts[7]

                        // The port is the hex text after the last colon; for example, 1F90 gives
                        // 8080.
                        val port = localAddrParts.lastOrNull()?.toIntOrNull(16)
                        val uid = uidPart.toIntOrNull()

                        // UID 0 is skipped, and a port appearing again in a later table overwrites
                        // the earlier UID.
                        if (port != null && uid != null && uid > 0) {
                            portToUidMap[port] = uid
                        }
                    }
                    line = reader.readLine()
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error parsing $filePath: ${e.message}")
        }
    }

    /**
     * Resolve port to UID.
     */
    fun getUidForPort(port: Int): Int? {
        return portToUidMap[port]
    }

    fun clear() {
        rxBytesMap.clear()
        txBytesMap.clear()
        portToUidMap.clear()
    }
}
