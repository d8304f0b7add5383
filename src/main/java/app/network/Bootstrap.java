/*
 * Singleton holder whose class initializer runs five StringDecoder.decode calls before it creates
 * INSTANCE, so loading the class triggers those calls.
 */
package app.network;

import StrDecryptor.StringDecoder;

public final class Bootstrap {
    public static final Bootstrap INSTANCE;

    static {
        // Decoded values are not kept.
        StringDecoder.decode("", "");
        StringDecoder.decode("", "");
        StringDecoder.decode("", "");
        StringDecoder.decode("", "");
        StringDecoder.decode("", "");
        INSTANCE = new Bootstrap();
    }
}
