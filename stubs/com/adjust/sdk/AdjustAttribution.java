// Stand-in for Adjust (attribution service, not rebuilt): only the members this project calls.
package com.adjust.sdk;

public class AdjustAttribution {

    public String network;
    public String campaign;
    public String adgroup;
    public String creative;

    @Override
    public String toString() {
        return "AdjustAttribution{network=" + network + ", campaign=" + campaign
                + ", adgroup=" + adgroup + ", creative=" + creative + "}";
    }
}
