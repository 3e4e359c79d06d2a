/*
 * Hashes a string's bytes with MD5 and returns the digest as 32 lowercase hex characters, two per
 * byte.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.utils

import java.security.MessageDigest

fun String.md5(): String {
    val bytes = MessageDigest.getInstance("MD5").digest(this.toByteArray())
    return toHex(bytes)
}

private fun toHex(bytes: ByteArray) = bytes.joinToString("") { "%02x".format(it) }
