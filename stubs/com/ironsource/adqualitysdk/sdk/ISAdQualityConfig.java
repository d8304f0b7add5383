// Stand-in for the IronSource ad-quality SDK (not rebuilt): only the members this project calls.
package com.ironsource.adqualitysdk.sdk;

import java.util.ArrayList;
import java.util.List;

public class ISAdQualityConfig {
    final boolean testMode;
    final List<ISAdQualityInitListener> initListeners;

    private ISAdQualityConfig(boolean testMode, List<ISAdQualityInitListener> initListeners) {
        this.testMode = testMode;
        this.initListeners = initListeners;
    }

    public static class Builder {
        private boolean testMode;
        private final List<ISAdQualityInitListener> initListeners = new ArrayList<>();

        public Builder setTestMode(boolean testMode) {
            this.testMode = testMode;
            return this;
        }

        public Builder addAdQualityInitListener(ISAdQualityInitListener listener) {
            initListeners.add(listener);
            return this;
        }

        public ISAdQualityConfig build() {
            return new ISAdQualityConfig(testMode, new ArrayList<>(initListeners));
        }
    }
}
