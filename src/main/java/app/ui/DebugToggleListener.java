/*
 * Switch listener that copies its checked state into the static AdSdkManager.verboseLogging flag
 * and has no other effect.
 */
package app.ui;

import app.ads.AdSdkManager;

import android.widget.CompoundButton;

public final class DebugToggleListener implements CompoundButton.OnCheckedChangeListener {

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean enable) {
        AdSdkManager.verboseLogging = enable;
    }
}
