package com.melnofen.ai_service.util

import java.io.File
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.charset.StandardCharsets

object ByteUtil {

    /** Bytes of audio sent in one socket message. */
    private const val CHUNK_SIZE = 16 * 1024

    /**
     * The remaining bytes of the buffer as UTF-8 text; null for no buffer.
     */
    @JvmStatic
    fun byteBufferToString(buffer: ByteBuffer?): String? {
        if (buffer == null) {
            return null
        }
        val bytes = ByteArray(buffer.remaining())
        buffer.get(bytes)
        return String(bytes, StandardCharsets.UTF_8)
    }

    /**
     * The file in chunks of 16 KB (the last one shorter); empty when it cannot be read.
     */
    @JvmStatic
    fun readBytesFromFile(path: String): List<ByteArray> {
        val bytes = try {
            File(path).readBytes()
        } catch (e: IOException) {
            return emptyList()
        }
        return (bytes.indices step CHUNK_SIZE).map { bytes.copyOfRange(it, minOf(it + CHUNK_SIZE, bytes.size)) }
    }
}
