package app.ui;

import app.ads.AdSdkManager;

import android.app.Application;
import android.widget.CompoundButton;

public final class DebugToggleListener implements CompoundButton.OnCheckedChangeListener {

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean enable) {
        Application application = AdSdkManager.application;
        AdSdkManager.verboseLogging = enable;
    }
}
