/*
 * Appends the decoded form of two strings to the builder and returns its whole text.
 */
package app.ads;

public abstract class BuildStringHelper {

    public static String appendDecodedAndBuild(String first, String second, StringBuilder builder) {
        return builder.append(StrDecryptor.StringDecoder.decode(first, second)).toString();
    }
}
