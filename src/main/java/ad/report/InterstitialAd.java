package ad.report;

/**
 * Interstitial ad contract.
 */
public abstract class InterstitialAd extends AdLoader {

}
