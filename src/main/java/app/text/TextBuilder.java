/*
 * appendWith adds s, then divide, to builder and returns builder's whole text.
 */
package app.text;

public abstract class TextBuilder {

    public static String appendWith(StringBuilder builder, String s, char divide) {
        return builder.append(s).append(divide).toString();
    }

}
