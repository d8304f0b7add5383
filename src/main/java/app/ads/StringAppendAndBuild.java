/*
 * Appends a decoded string and then the given value to the builder, and returns the builder's
 * whole text.
 */
package app.ads;

public abstract class StringAppendAndBuild {

    public static String appendDecodedAndBuild(String first, String second, StringBuilder builder, String value) {
        return builder.append(StrDecryptor.StringDecoder.decode(first, second)).append(value).toString();
    }
}
