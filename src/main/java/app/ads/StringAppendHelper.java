/*
 * Appends a decoded string and then value, returning the builder itself rather than its text.
 */
package app.ads;

public abstract class StringAppendHelper {

    public static StringBuilder appendDecoded(String first, String second, StringBuilder builder, String value) {
        return builder.append(StrDecryptor.StringDecoder.decode(first, second)).append(value);
    }
}
