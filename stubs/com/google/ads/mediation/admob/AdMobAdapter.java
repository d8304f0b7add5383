// Stand-in for the AdMob mediation adapter (not rebuilt): the project only names its class for request extras.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
