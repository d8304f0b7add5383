// Stand-in for Adjust (attribution service, not rebuilt): only the members this project calls.
package com.adjust.sdk;

public class AdjustEvent {

    private final String eventToken;
    private Double revenue;
    private String currency;

    public AdjustEvent(String eventToken) {
        this.eventToken = eventToken;
    }

    public void setRevenue(Double revenue, String currency) {
        this.revenue = revenue;
        this.currency = currency;
    }

    @Override
    public String toString() {
        return "AdjustEvent{eventToken=" + eventToken + ", revenue=" + revenue + ", currency=" + currency + "}";
    }
}
