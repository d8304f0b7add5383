package ad.report;

/**
 * Splash ad contract.
 */
public abstract class SplashAd extends AdLoader {
}
