// Stand-in for the host's TUN device behind VpnService.Builder.establish() under Robolectric, not the real thing:
// the tunnel is a pipe (a FIFO) read through the returned descriptor; tests write raw IP packets to tunnelWriter().
// Each write returns once the packet loop has read the pipe empty, so one read holds one packet, as from a TUN device.
package com.example.stubs

import android.net.VpnService
import android.os.ParcelFileDescriptor
import java.io.File
import java.io.FileDescriptor
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.io.RandomAccessFile
import java.net.InetAddress
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject

@Implements(VpnService.Builder::class)
class ShadowVpnServiceBuilder {
    companion object {
        private var tunnel: File? = null
        private var writer: OutputStream? = null

        /** Write end of the last established tunnel's pipe, for raw IP packets. */
        @JvmStatic fun tunnelWriter(): OutputStream = writer ?: throw IllegalStateException("no tunnel established")

        private fun reset() {
            writer?.close(); tunnel?.delete(); writer = null; tunnel = null
        }
    }

    @RealObject private lateinit var real: VpnService.Builder

    // The real String overloads call Android's InetAddress.parseNumericAddress, which the JVM lacks.
    @Implementation fun addAddress(address: String, prefixLength: Int): VpnService.Builder =
        real.addAddress(InetAddress.getByName(address), prefixLength)

    @Implementation fun addRoute(address: String, prefixLength: Int): VpnService.Builder =
        real.addRoute(InetAddress.getByName(address), prefixLength)

    /** The read end of a new pipe (a FIFO); what tunnelWriter() writes comes out of it. */
    @Implementation
    fun establish(): ParcelFileDescriptor {
        reset()
        val fifo = File(System.getProperty("java.io.tmpdir"), "tun-${System.nanoTime()}").apply { deleteOnExit() }
        ProcessBuilder("mkfifo", fifo.path).start().waitFor()
        // Opened for reading and writing, the read end does not wait for a writer; the write end then opens at once.
        val readEnd = RandomAccessFile(fifo, "rw")
        val out = FileOutputStream(fifo)
        tunnel = fifo
        writer = PacketWriter(out, readEnd.fd)
        return TunnelFd(readEnd, out)
    }

    /** Writes one packet at a time: waits until nothing is left in the pipe before the next write can queue behind it. */
    private class PacketWriter(private val out: FileOutputStream, readEnd: FileDescriptor) : OutputStream() {
        private val queued = FileInputStream(readEnd) // its available() asks the pipe how many bytes wait unread

        override fun write(b: Int) = write(byteArrayOf(b.toByte()), 0, 1)

        override fun write(b: ByteArray, off: Int, len: Int) {
            out.write(b, off, len)
            while (queued.available() > 0) Thread.sleep(1)
        }

        override fun close() = out.close()
    }

    /** Robolectric's ParcelFileDescriptor.close needs --add-opens java.base/java.io on JDK 17; this one just closes the file. */
    private class TunnelFd(val file: RandomAccessFile, val writeEnd: OutputStream) : ParcelFileDescriptor(file.fd) {
        override fun getFileDescriptor(): FileDescriptor = file.fd

        // Closing does not wake a read blocked on the pipe, so one byte, too short for a packet, goes first.
        override fun close() {
            try { writeEnd.write(0) } catch (e: IOException) { }
            file.close()
        }
        override fun finalize() {} // the file closes itself when unreachable
    }
}
