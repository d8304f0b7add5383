// Stand-in for LevelPlay (not rebuilt): only the members this project calls.
package com.unity3d.mediation.impression;

public class LevelPlayImpressionData {
    private final String auctionId;
    private final String adUnitId;
    private final String adFormat;
    private final String adNetwork;
    private final Double revenue;

    public LevelPlayImpressionData(String auctionId, String adUnitId, String adFormat, String adNetwork, Double revenue) {
        this.auctionId = auctionId;
        this.adUnitId = adUnitId;
        this.adFormat = adFormat;
        this.adNetwork = adNetwork;
        this.revenue = revenue;
    }

    public String getAuctionId() {
        return auctionId;
    }

    public String getMediationAdUnitId() {
        return adUnitId;
    }

    /**
     * The id here; LevelPlay gives the ad unit's name.
     */
    public String getMediationAdUnitName() {
        return adUnitId;
    }

    public String getAdFormat() {
        return adFormat;
    }

    public String getAdNetwork() {
        return adNetwork;
    }

    /**
     * The network name here; LevelPlay gives the instance name.
     */
    public String getInstanceName() {
        return adNetwork;
    }

    public Double getRevenue() {
        return revenue;
    }

    /** The placement given at show time; the project shows without one. */
    public String getPlacement() {
        return null;
    }
}
