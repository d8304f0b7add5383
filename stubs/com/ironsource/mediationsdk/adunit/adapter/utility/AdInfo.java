// Stand-in for IronSource (not rebuilt): only the members this project calls.
package com.ironsource.mediationsdk.adunit.adapter.utility;

import java.util.UUID;

/** One loaded ad: its ad unit and auction. */
public class AdInfo {
    private final String adUnit;
    private final String auctionId = UUID.randomUUID().toString();

    public AdInfo(String adUnit) {
        this.adUnit = adUnit;
    }

    public String getAdUnit() {
        return adUnit;
    }

    public String getAuctionId() {
        return auctionId;
    }

    public String getAdNetwork() {
        return "stand-in";
    }

    public String getInstanceName() {
        return getAdNetwork();
    }

    public Double getRevenue() {
        return 0.001;
    }
}
