// Stand-in for the host's TUN device behind VpnService.Builder.establish() under Robolectric, not the real thing:
// the tunnel is a temp file read through the returned descriptor; tests append raw IP packets via tunnelWriter().
package com.example.stubs

import android.net.VpnService
import android.os.ParcelFileDescriptor
import java.io.File
import java.io.FileDescriptor
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.io.RandomAccessFile
import java.net.InetAddress
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.annotation.Resetter

@Implements(VpnService.Builder::class)
class ShadowVpnServiceBuilder {
    companion object {
        private var tunnel: File? = null
        private var writer: OutputStream? = null

        /** Write end of the last established tunnel. Each write is one packet: it returns once the reader has read it (2 s at most). */
        @JvmStatic fun tunnelWriter(): OutputStream = writer ?: throw IllegalStateException("no tunnel established")

        @Resetter @JvmStatic fun reset() {
            writer?.close(); tunnel?.delete(); writer = null; tunnel = null
        }
    }

    @RealObject private lateinit var real: VpnService.Builder

    // The real String overloads call Android's InetAddress.parseNumericAddress, which the JVM lacks.
    @Implementation fun addAddress(address: String, prefixLength: Int): VpnService.Builder =
        real.addAddress(InetAddress.getByName(address), prefixLength)

    @Implementation fun addRoute(address: String, prefixLength: Int): VpnService.Builder =
        real.addRoute(InetAddress.getByName(address), prefixLength)

    /** The read end returns each packet whole, then -1 until the next one; once closed, reads throw. */
    @Implementation
    fun establish(): ParcelFileDescriptor {
        reset()
        val f = File.createTempFile("tun", null).apply { deleteOnExit() }
        val pfd = TunnelFd(RandomAccessFile(f, "r"))
        val out = FileOutputStream(f, true)
        writer = object : OutputStream() {
            override fun write(b: Int) = write(byteArrayOf(b.toByte()))
            override fun write(b: ByteArray, off: Int, len: Int) {
                out.write(b, off, len)
                val until = System.currentTimeMillis() + 2000
                try {
                    while (pfd.file.filePointer < f.length() && System.currentTimeMillis() < until) Thread.sleep(1)
                } catch (e: IOException) { } // the read end was closed
            }
            override fun close() = out.close()
        }
        tunnel = f
        return pfd
    }

    /** Robolectric's ParcelFileDescriptor.close needs --add-opens java.base/java.io on JDK 17; this one just closes the file. */
    private class TunnelFd(val file: RandomAccessFile) : ParcelFileDescriptor(file.fd) {
        override fun getFileDescriptor(): FileDescriptor = file.fd
        override fun close() = file.close()
        override fun finalize() {} // the file closes itself when unreachable
    }
}
