/*
 * Robolectric tests for LocalTrafficVpnService and the MainActivity calls that start and stop it,
 * covering consent, going foreground, per-app packet accounting and shutdown. start and stop drive
 * one ServiceController with an ACTION_START intent and then an ACTION_STOP intent. tearDown stops
 * a still-running service and clears VpnTrafficTracker so its static maps begin empty. Packets go
 * into the tunnel through ShadowVpnServiceBuilder.tunnelWriter, and waitFor polls the counters
 * that the service's thread fills.
 */
package com.example.vpn

import android.app.Activity
import android.content.Intent
import com.example.MainActivity
import com.example.stubs.ShadowVpnServiceBuilder
import java.net.InetAddress
import java.net.ServerSocket
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowVpnService

@RunWith(RobolectricTestRunner::class)
class LocalTrafficVpnServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    private var controller: ServiceController<LocalTrafficVpnService>? = null

    /**
     * The controller runs create and then one start command with startId 1, and it is kept so stop
     * can send the next command.
     */
    private fun start() = Robolectric.buildService(LocalTrafficVpnService::class.java, Intent(LocalTrafficVpnService.ACTION_START))
        .create().startCommand(0, 1).also { controller = it }

    private fun stop() = controller!!.withIntent(Intent(LocalTrafficVpnService.ACTION_STOP)).startCommand(0, 2)

    /**
     * waitFor polls every 20 ms until the condition holds or ms elapse, then returns the
     * condition's final value.
     */
    private fun waitFor(ms: Long, cond: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + ms
        while (!cond() && System.currentTimeMillis() < end) Thread.sleep(20)
        return cond()
    }

    private fun vpnThreadAlive() = Thread.getAllStackTraces().keys.any { it.name == "NetWiseVpnThread" }

    /**
     * The first byte 0x45 is IPv4 with a 20-byte header, and 0x60 is IPv6 with its fixed 40-byte
     * header. The protocol field (IPv4 offset 9) or next header (IPv6 offset 6) is set to 6, TCP.
     * The TCP source and destination ports follow big-endian, the rest is zeros, and the array
     * size is the packet length.
     */
    private fun packet(v6: Boolean, size: Int, srcPort: Int, dstPort: Int = 443) = ByteArray(size).apply {
        val h = if (v6) 40 else 20
        this[0] = if (v6) 0x60 else 0x45
        this[if (v6) 6 else 9] = 6
        this[h] = (srcPort shr 8).toByte(); this[h + 1] = srcPort.toByte()
        this[h + 2] = (dstPort shr 8).toByte(); this[h + 3] = dstPort.toByte()
    }

    @After fun tearDown() {
        if (LocalTrafficVpnService.isServiceRunning) stop()
        VpnTrafficTracker.clear()
    }

    @Test fun consentDecidesWhetherServiceStarts() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val shadowApp = shadowOf(app)
        // This feeds a result code back for the last activity started for a result, the VPN
        // consent screen.
        fun answer(code: Int) = shadowOf(activity).run { receiveResult(nextStartedActivityForResult.intent, code, null) }
        fun assertStarted() = shadowApp.nextStartedService.let {
            assertEquals(LocalTrafficVpnService::class.java.name, it.component?.className)
            assertEquals(LocalTrafficVpnService.ACTION_START, it.action)
        }
        // A cancelled consent starts nothing, and an accepted one starts the service with
        // ACTION_START.
        activity.requestVpnPermission(); answer(Activity.RESULT_CANCELED)
        assertNull(shadowApp.nextStartedService)
        activity.requestVpnPermission(); answer(Activity.RESULT_OK)
        assertStarted()
        // With prepare returning null, consent is already in place, so requestVpnPermission starts
        // the service without a consent round-trip.
        ShadowVpnService.setPrepareResult(null)
        activity.requestVpnPermission()
        assertStarted()
    }

    @Test fun startGoesForegroundAndEstablishesTunnel() {
        val service = start().get()
        assertTrue(LocalTrafficVpnService.isServiceRunning)
        assertNotNull(shadowOf(service).lastForegroundNotification)
        ShadowVpnServiceBuilder.tunnelWriter()
    }

    @Test fun attributesIpv4AndIpv6PacketsToPortOwner() {
        // The test process's uid comes from id -u. As root, the listening socket is opened instead
        // by a python3 process run as nobody, uid 65534, whose first output line is its port.
        val myUid = ProcessBuilder("id", "-u").start().inputStream.bufferedReader().readText().trim().toInt()
        var proc: Process? = null
        var sock: ServerSocket? = null
        try {
            val (port, uid) = if (myUid == 0) {
                val py = "import socket,time;s=socket.socket();s.bind(('127.0.0.1',0));s.listen();print(s.getsockname()[1],flush=True);time.sleep(60)"
                proc = ProcessBuilder("runuser", "-u", "nobody", "--", "python3", "-c", py).start()
                proc!!.inputStream.bufferedReader().readLine().trim().toInt() to 65534
            } else ServerSocket(0, 1, InetAddress.getLoopbackAddress()).also { sock = it }.localPort to myUid
            // Mapping the owning uid to com.other.app makes attributed bytes appear under that
            // package name.
            shadowOf(app.packageManager).setPackagesForUid(uid, "com.other.app")
            start()
            // Back to back, as a TUN device hands them over: each read is one packet, attributed by its own header.
            ShadowVpnServiceBuilder.tunnelWriter().run { write(packet(false, 60, port)); write(packet(false, 100, 0, port)); write(packet(true, 80, port)) }
            val totals = { VpnTrafficTracker.txBytesMap["com.other.app"] to VpnTrafficTracker.rxBytesMap["com.other.app"] }
            // A packet with the owned port as source counts as upload, and one with it as
            // destination counts as download, by whole packet length: tx is 60 + 80 = 140 and rx
            // is 100.
            waitFor(5000) { totals() == 140L to 100L }
            assertEquals(140L to 100L, totals())
        } finally {
            proc?.destroy(); sock?.close()
        }
    }

    @Test fun stopEndsThreadAndService() {
        val service = start().get()
        // ACTION_STOP clears isServiceRunning at once. The thread ends within three seconds, and
        // the service stops itself.
        stop()
        assertFalse(LocalTrafficVpnService.isServiceRunning)
        assertTrue(waitFor(3000) { !vpnThreadAlive() })
        assertTrue(shadowOf(service).isStoppedBySelf)

        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        VpnTrafficTracker.rxBytesMap["x"] = 1L
        // stopVpnService from the activity empties both tracker maps.
        activity.stopVpnService()
        assertTrue(VpnTrafficTracker.rxBytesMap.isEmpty() && VpnTrafficTracker.txBytesMap.isEmpty())
    }
}
