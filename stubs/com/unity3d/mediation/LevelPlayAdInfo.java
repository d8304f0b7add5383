// Stand-in for LevelPlay (not rebuilt): only the members this project calls.
package com.unity3d.mediation;

import com.unity3d.mediation.impression.LevelPlayImpressionData;

import java.util.UUID;

/** One loaded ad: its ad unit, format and auction. */
public class LevelPlayAdInfo {
    private final String adUnitId;
    private final String adFormat;
    private final String auctionId = UUID.randomUUID().toString();

    public LevelPlayAdInfo(String adUnitId, String adFormat) {
        this.adUnitId = adUnitId;
        this.adFormat = adFormat;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getAuctionId() {
        return auctionId;
    }

    public String getAdNetwork() {
        return "stand-in";
    }

    public double getRevenue() {
        return 0.001;
    }

    /** The impression of this ad, as the impression listeners get it. */
    public LevelPlayImpressionData toImpressionData() {
        return new LevelPlayImpressionData(auctionId, adUnitId, adFormat, getAdNetwork(), getRevenue());
    }
}
