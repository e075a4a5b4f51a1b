package com.garnotec.nexo.utils.extensions

// Prefixes the encoded string with its length as 4 big-endian bytes
fun String.toByteArrayRequest(): ByteArray {
    // The prefix counts encoded bytes, not characters, so "é" gives a length of 2.
    val data = this.encodeToByteArray()
    val length = data.size.toBytes()
    // The result is always 4 bytes longer than the encoded string, so "" gives 00 00 00 00.
    return byteArrayOf(*length, *data)
}
