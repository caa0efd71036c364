/*
 * Runs a foreground `VpnService` that opens a TUN interface, reads the packets routed into it on a
 * background thread and credits their byte counts to apps through `VpnTrafficTracker`. Intents
 * with `ACTION_START` or `ACTION_STOP` drive `startVpn` and `stopVpn`. `startVpn` sets the running
 * flag, goes foreground, establishes the interface and starts `vpnThread` on `runVpnLoop`. The
 * loop refreshes the tracker's port map, then parses each packet's IP and TCP/UDP headers to get a
 * port, resolves it to a UID and records the bytes. The volatile `isServiceRunning` flag and
 * `vpnInterface` are shared between the service thread and the loop thread, and `stopVpn` clears
 * the flag before it closes the interface.
 */
package com.example.vpn

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.net.VpnService
import android.os.Build
import android.os.ParcelFileDescriptor
import android.util.Log
import androidx.core.app.NotificationCompat
import com.example.MainActivity
import java.io.FileInputStream

class LocalTrafficVpnService : VpnService() {

    companion object {
        private const val TAG = "LocalTrafficVpn"
        const val ACTION_START = "com.example.vpn.START"
        const val ACTION_STOP = "com.example.vpn.STOP"
        private const val CHANNEL_ID = "vpn_channel"
        private const val NOTIFICATION_ID = 9981

        /**
         * This flag is read by the loop thread and written by `startVpn`/`stopVpn`, so it is
         * volatile; the loop keeps running only while it is true.
         */
        @Volatile var isServiceRunning = false
            private set
    }

    private var vpnInterface: ParcelFileDescriptor? = null
    private var vpnThread: Thread? = null

    /**
     * On a sticky restart the intent is null, so nothing is started or stopped until a new action
     * arrives.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent != null) {
            when (intent.action) {
                ACTION_START -> startVpn()
                ACTION_STOP -> stopVpn()
            }
        }
        return START_STICKY
    }

    override fun onDestroy() {
        stopVpn()
        super.onDestroy()
    }

    private fun startVpn() {
        // Stops a second `ACTION_START` from building a second interface and thread.
        if (isServiceRunning) return
        isServiceRunning = true

        createNotificationChannel()
        val notification = createNotification()
        // The service is promoted to foreground before the tunnel exists, so the notification
        // shows even if `establish` fails afterwards.
        startForeground(NOTIFICATION_ID, notification)

        // Setup VPN builder
        try {
            // The MTU of 1500 keeps each packet well under the 32768-byte read buffer in
            // `runVpnLoop`.
            val builder = Builder()
                .setSession("NetWise VPN Monitor")
                .setMtu(1500)
                .addAddress("10.0.0.2", 32)
                // Only the local 10.0.0.0/24 subnet is routed through the tunnel
                .addRoute("10.0.0.0", 24)
                .allowBypass()

            // `establish` returns null when the app has not been prepared for VPN use or that
            // permission was revoked.
            vpnInterface = builder.establish()

            if (vpnInterface == null) {
                Log.e(TAG, "Failed to establish VPN interface.")
                stopSelf()
                return
            }

            Log.d(TAG, "VPN established successfully.")

            // Start background packet receive loop
            vpnThread = Thread(Runnable {
                runVpnLoop()
            }, "NetWiseVpnThread")
            vpnThread?.start()

        } catch (e: Exception) {
            Log.e(TAG, "Error starting VPN: ${e.message}")
            stopSelf()
        }
    }

    private fun stopVpn() {
        // Makes stopping idempotent, so `onDestroy` after `stopSelf` returns early here.
        if (!isServiceRunning) return
        isServiceRunning = false

        try {
            // The interrupt ends the loop only while it is sleeping; otherwise the loop sees
            // `isServiceRunning`, already cleared above, at its next check.
            vpnThread?.interrupt()
            vpnThread = null
            vpnInterface?.close()
            vpnInterface = null
        } catch (e: Exception) {
            Log.e(TAG, "Error stopping VPN: ${e.message}")
        }

        // Passing true also removes the ongoing notification.
        stopForeground(true)
        stopSelf()
    }

    private fun runVpnLoop() {
        // Snapshots the interface so that `stopVpn` nulling the field does not affect a read
        // already in progress.
        val pfd = vpnInterface ?: return
        val fd = pfd.fileDescriptor ?: return
        val inputStream = FileInputStream(fd)
        val packet = ByteArray(32768)
        // Starting at 0 makes the first iteration refresh the port map before any packet is
        // parsed.
        var lastSocketMappingRefresh = 0L

        while (isServiceRunning) {
            try {
                val now = System.currentTimeMillis()
                // Periodically refresh socket port-to-UID mappings from /proc (every 3 seconds)
                if (now - lastSocketMappingRefresh > 3000) {
                    VpnTrafficTracker.updateSocketMappings()
                    lastSocketMappingRefresh = now
                }

                // Read packets from TUN interface
                val length = inputStream.read(packet)
                // Sleeping 10 ms on an empty read keeps the loop from spinning at full CPU.
                if (length <= 0) {
                    Thread.sleep(10)
                    continue
                }

                // Parse IPv4 / IPv6 header
                parseAndRecordPacket(packet, length)

            } catch (e: InterruptedException) {
                // An interrupt raised during one of the sleeps ends the loop.
                break
            } catch (e: Exception) {
                // Any other failure is logged, and the loop retries after 50 ms instead of
                // exiting.
                Log.e(TAG, "Exception in VPN loop: ${e.message}")
                try {
                    Thread.sleep(50)
                } catch (e2: Exception) {
                }
            }
        }
    }

    private fun parseAndRecordPacket(packet: ByteArray, length: Int) {
        // This check runs before the version is read, so IPv6 packets shorter than 20 bytes are
        // also dropped here.
        if (length < 20) return // Too short for IPv4

        // The version is the high nibble and the IHL the low nibble of byte 0; for example, 0x45
        // gives version 4 and IHL 5, so `ipHeaderLen` is 20.
        val version = (packet[0].toInt() and 0xFF) shr 4
        val ihl = packet[0].toInt() and 0x0F
        val ipHeaderLen = ihl * 4

        when (version) {
            4 -> {
                // IPv4
                val protocol = packet[9].toInt() and 0xFF
                // Parse transport header (TCP = 6, UDP = 17)
                when (protocol) {
                    6, 17 -> {
                        // Requires the four port bytes after the IP header; with IHL 5 the packet
                        // must be at least 24 bytes.
                        if (length < ipHeaderLen + 4) return
                        // Ports are big-endian; for example, bytes 0x01 0xBB give 443.
                        val srcPort = ((packet[ipHeaderLen].toInt() and 0xFF) shl 8) or (packet[ipHeaderLen + 1].toInt() and 0xFF)
                        val dstPort = ((packet[ipHeaderLen + 2].toInt() and 0xFF) shl 8) or (packet[ipHeaderLen + 3].toInt() and 0xFF)

                        // Any nonzero source port below 65535 counts as outgoing
                        val isTx = srcPort in 1..65534
                        // `localPort` is `dstPort` only when `srcPort` is 0 or 65535; for a source
                        // of 443 and a destination of 51000, 443 is looked up.
                        val localPort = if (isTx) srcPort else dstPort

                        val uid = VpnTrafficTracker.getUidForPort(localPort)
                        // UID 0 and ports with no mapping are never recorded.
                        if (uid != null && uid > 0) {
                            VpnTrafficTracker.recordTraffic(uid, isTx, length, this)
                        }
                    }
                }
            }
            6 -> {
                // IPv6 (Header is always 40 bytes)
                if (length < 40) return
                // Only byte 6, the next-header field, is checked, so packets whose first header
                // after IPv6 is not TCP or UDP are ignored.
                val protocol = packet[6].toInt() and 0xFF
                val ipHeaderLenV6 = 40
                when (protocol) {
                    6, 17 -> {
                        if (length < ipHeaderLenV6 + 4) return
                        val srcPort = ((packet[ipHeaderLenV6].toInt() and 0xFF) shl 8) or (packet[ipHeaderLenV6 + 1].toInt() and 0xFF)
                        val dstPort = ((packet[ipHeaderLenV6 + 2].toInt() and 0xFF) shl 8) or (packet[ipHeaderLenV6 + 3].toInt() and 0xFF)

                        // Every IPv6 TCP/UDP packet is counted as transmit and keyed by its source
                        // port.
                        val isTx = true
                        val localPort = srcPort

                        val uid = VpnTrafficTracker.getUidForPort(localPort)
                        if (uid != null && uid > 0) {
                            VpnTrafficTracker.recordTraffic(uid, isTx, length, this)
                        }
                    }
                }
            }
        }
    }

    /**
     * Channels exist only from API 26; this runs on every start with the same `CHANNEL_ID`.
     */
    private fun createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val serviceChannel = NotificationChannel(
                CHANNEL_ID,
                "VPN Monitoring Service",
                NotificationManager.IMPORTANCE_LOW
            )
            val manager = getSystemService(NotificationManager::class.java)
            manager?.createNotificationChannel(serviceChannel)
        }
    }

    private fun createNotification(): Notification {
        val notificationIntent = Intent(this, MainActivity::class.java)
        // Tapping the notification opens `MainActivity` through an immutable `PendingIntent` with
        // request code 0.
        val pendingIntent = PendingIntent.getActivity(
            this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE
        )

        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle("NetWise VPN Active")
            .setContentText("درحال مانیتورینگ دقیق و لحظه‌ای ترافیک واقعی برنامه‌ها...")
            .setSmallIcon(android.R.drawable.ic_menu_compass)
            .setContentIntent(pendingIntent)
            .setOngoing(true)
            .build()
    }
}
