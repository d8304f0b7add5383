// Stand-in for Adjust (attribution service, not rebuilt): only the members this project calls.
package com.adjust.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Only holds the fields for the log line that this stub's Adjust.trackAdRevenue writes, whereas
 * the real Adjust SDK sends ad revenue to its servers.
 */
public class AdjustAdRevenue {

    private final String source;
    private Double revenue;
    private String currency;
    private String adRevenueNetwork;
    private String adRevenueUnit;
    private String adRevenuePlacement;
    private final Map<String, String> partnerParameters = new LinkedHashMap<>();

    public AdjustAdRevenue(String source) {
        this.source = source;
    }

    public void setRevenue(Double revenue, String currency) {
        this.revenue = revenue;
        this.currency = currency;
    }

    public void setAdRevenueNetwork(String adRevenueNetwork) {
        this.adRevenueNetwork = adRevenueNetwork;
    }

    public void setAdRevenueUnit(String adRevenueUnit) {
        this.adRevenueUnit = adRevenueUnit;
    }

    public void setAdRevenuePlacement(String adRevenuePlacement) {
        this.adRevenuePlacement = adRevenuePlacement;
    }

    public void addPartnerParameter(String key, String value) {
        partnerParameters.put(key, value);
    }

    @Override
    public String toString() {
        return "AdjustAdRevenue{source=" + source + ", revenue=" + revenue + ", currency=" + currency
                + ", network=" + adRevenueNetwork + ", unit=" + adRevenueUnit
                + ", placement=" + adRevenuePlacement + ", partnerParameters=" + partnerParameters + "}";
    }
}
