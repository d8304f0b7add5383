/*
 * Appends a decoded string, then an int, and returns the same builder for chaining.
 */
package app.ads;

public abstract class IntAppendHelper {

    public static StringBuilder appendDecoded(String first, String second, StringBuilder builder, int value) {
        return builder.append(StrDecryptor.StringDecoder.decode(first, second)).append(value);
    }
}
