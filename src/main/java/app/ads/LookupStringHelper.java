/*
 * Decodes a key from two strings and returns MmkvStore.INSTANCE.getString for it, passing prefix
 * as the second argument.
 */
package app.ads;

import app.util.MmkvStore;

public abstract class LookupStringHelper {

    public static String decodeThenCombine(String first, String second, MmkvStore provider, String prefix) {
        String key = StrDecryptor.StringDecoder.decode(first, second);
        return MmkvStore.INSTANCE.getString(key, prefix);
    }
}
