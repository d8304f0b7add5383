package StrDecryptor

/**
 * The one string decoder that the code calls under many names. Its encoded literals are not part of the source, and
 * by the owner's rule nothing is decoded: it returns its first argument (always "" here).
 */
object StringDecoder {
    @JvmStatic
    fun decode(value: String, key: String): String = value
}
