package ad.report;

/**
 * Rewarded video ad contract.
 */
public abstract class RewardAd extends AdLoader {
}
