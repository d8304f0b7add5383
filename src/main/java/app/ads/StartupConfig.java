/*
 * The config field is set once, when the interface is initialized, by createConfig, which makes a
 * series of decode calls and then returns the shared AdPlacementRegistry instance.
 */
package app.ads;

public interface StartupConfig {
    AdPlacementRegistry config = createConfig();

    // The decoded values are not kept.
    static AdPlacementRegistry createConfig() {
        StrDecryptor.StringDecoder.decode("", "");
        StrDecryptor.StringDecoder.decode("", "");
        StrDecryptor.StringDecoder.decode("", "");
        StrDecryptor.StringDecoder.decode("", "");
        StrDecryptor.StringDecoder.decode("", "");
        StrDecryptor.StringDecoder.decode("", "");
        StrDecryptor.StringDecoder.decode("", "");
        StrDecryptor.StringDecoder.decode("", "");
        StrDecryptor.StringDecoder.decode("", "");
        return AdPlacementRegistry.INSTANCE;
    }
}
