/*
 * Maps a salt string to an index in a list of percentage weights, and the same salt always gives
 * the same index.
 */
package app.util

import StrDecryptor.StringDecoder
import java.security.MessageDigest

object WeightedRandom {

    fun pickWeightedIndex(salt: String, weights: List<Int>): Int {
        require(weights.sum() == 100) { StringDecoder.decode("", "") }
        require(weights.all { it >= 0 }) { StringDecoder.decode("", "") }
        val md = MessageDigest.getInstance(StringDecoder.decode("", ""))
        val digest = md.digest(salt.toByteArray(Charsets.UTF_8))
        var first30BitsAsInt = 0
        for (i in digest.indices) {
            first30BitsAsInt = first30BitsAsInt * 256 + (digest[i].toInt() and 0xFF)
        }
        // Int arithmetic wraps, so only the digest's last four bytes survive. With weights
        // [20,30,50], bucket 35 is not below 20 but is below 50, so index 1 is returned.
        val bucket = Math.abs(first30BitsAsInt) % 100
        var acc = 0
        for ((idx, w) in weights.withIndex()) {
            acc += w
            if (bucket < acc) return idx
        }
        return weights.size - 1
    }
}
