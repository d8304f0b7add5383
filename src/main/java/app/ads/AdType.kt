package app.ads

/** Ad kind of a config; placementId keys the configs and cached slots of that kind and labels its events. */
enum class AdType {
    SPLASH, INTERSTITIAL, REWARD, NATIVE, BANNER, BANNER_PRIMARY;

    val placementId: String get() = name.lowercase()
}
