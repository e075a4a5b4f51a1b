package com.garnotec.nexo

import com.garnotec.nexo.utils.logError
import com.garnotec.nexo.utils.runOnBackground
import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.InputStream
import java.io.OutputStream

/**
 * Class that handle the connection the EPT through a socket
 */
internal class Socket {
    private lateinit var socket: java.net.Socket
    private lateinit var inputStream: InputStream
    private lateinit var outputStream: OutputStream

    /**
     * Open a socket on the EPT
     *
     * @param ip The EPT ip
     * @param port The EPT port
     * @param onComplete Complete callback called after the EPT's connection. Called with `true` if the operation succeed, otherwise called with `false`
     * @see request
     * @see disconnect
     */
    fun connect(ip: String, port: Int, onComplete: (Boolean) -> Unit) {
        runOnBackground {
            try {
                // Blocking connect, so it runs on a background thread; onComplete is called from
                // that thread, not the caller's.
                socket = java.net.Socket(ip, port)
                inputStream = socket.getInputStream()
                outputStream = socket.getOutputStream()
                onComplete(true)
            } catch (ex: Throwable) {
                logError(ex.stackTraceToString())
                onComplete(false)
            }
        }
    }

    /**
     * Disconnect the current socket's connection. Must be called after all requests
     */
    fun disconnect() {
        // Skips closing when connect never succeeded, since lateinit access would throw.
        if (this::socket.isInitialized && this::inputStream.isInitialized && this::outputStream.isInitialized) {
            socket.close()
            inputStream.close()
            outputStream.close()
        }
    }

    /**
     * Send a request
     *
     * @param buffer The ByteArray containing the string path to be write to the Terminal
     * @return The response body read after its length header, or null if it could not be sent or read
     */
    fun request(buffer: ByteArray): ByteArray? {
        var responseBody: ByteArray? = null
        try {
            // Without a successful connect first, the lateinit stream throws and null is returned.
            outputStream.write(buffer, 0, buffer.size)
            val fromServer = BufferedInputStream(inputStream)
            val fromServerDS = DataInputStream(fromServer)
            // The response starts with a four byte big endian length, for example 00 00 01 00
            // meaning a 256 byte body.
            val responseHeaderLength = fromServerDS.readInt()
            if (responseHeaderLength > 0) {
                val body = ByteArrayOutputStream()
                // Chunk is capped at 8192 bytes, so a 20000 byte body takes at least three reads.
                val chunk = ByteArray(minOf(responseHeaderLength, READ_CHUNK_SIZE))
                // The body may arrive in several chunks
                var bytesRead = 0
                while (bytesRead < responseHeaderLength) {
                    // Never asks for more than the remaining bytes, so bytes past the announced
                    // length stay unread.
                    val count = fromServerDS.read(chunk, 0, minOf(chunk.size, responseHeaderLength - bytesRead))
                    // End of stream stops the loop early and may return a shorter body than
                    // announced.
                    if (count <= 0) break
                    body.write(chunk, 0, count)
                    bytesRead += count
                }
                // Only a completely empty body is rejected; a partial body is still returned.
                if (bytesRead == 0) {
                    logError("Unable to read body response from input Stream")
                    return null
                }
                responseBody = body.toByteArray()
            } else {
                logError("Unable to read length header response from input Stream")
            }
        } catch (ex: Throwable) {
            // Write and read errors are logged and the method returns null instead of throwing.
            logError(ex.stackTraceToString())
        }
        return responseBody
    }

    private companion object {
        private const val READ_CHUNK_SIZE = 8192
    }
}
