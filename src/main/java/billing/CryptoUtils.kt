/*
 * Encrypts text to Base64 and hashes text to a lowercase hex string. The key, IV, cipher
 * transformation and algorithm name are produced by StringDecoder once, when the object
 * initializes, and both methods otherwise keep no state.
 */
package billing

import android.util.Base64
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import StrDecryptor.StringDecoder
object CryptoUtils {
    val key: String = StringDecoder.decode("", "")
    val iv: String = StringDecoder.decode("", "")
    val transformation: String = StringDecoder.decode("", "")
    val algorithm: String = StringDecoder.decode("", "")

    @Throws(
        InvalidAlgorithmParameterException::class,
        InvalidKeyException::class,
        NoSuchAlgorithmException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class,
        NoSuchPaddingException::class
    )
    /**
     * A new Cipher is built on each call, so calls share no cipher state. The key and IV are the
     * UTF-8 bytes of the decoded strings, so their byte lengths must suit the algorithm and mode;
     * otherwise init throws InvalidKeyException or InvalidAlgorithmParameterException. NO_WRAP
     * keeps the Base64 result on one line.
     */
    fun encrypt(data: String): String {
        val cipher: Cipher = Cipher.getInstance(transformation)
        cipher.init(
            Cipher.ENCRYPT_MODE, SecretKeySpec(key.toByteArray(Charsets.UTF_8), algorithm), IvParameterSpec(
                iv.toByteArray(
                    Charsets.UTF_8
                )
            )
        )
        return Base64.encodeToString(cipher.doFinal(data.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
    }

    fun md5(string: String): String {
        val digest = MessageDigest.getInstance(StringDecoder.decode("", ""))
        digest.update(string.toByteArray(Charsets.UTF_8))
        val hash: ByteArray = digest.digest()
        val stringBuffer = StringBuffer()
        // Two lowercase hex digits per byte
        for (b: Byte in hash) {
            // Masking with 0xff maps a negative byte into 0..255, so -1 becomes "ff" rather than
            // "ffffffff". A one-digit result such as "a" for 10 is padded to "0a", which makes the
            // output exactly twice the digest length.
            val hex: String = Integer.toHexString(b.toInt() and 0xff)
            if (hex.length == 1) stringBuffer.append('0')
            stringBuffer.append(hex)
        }
        return stringBuffer.toString()
    }
}
