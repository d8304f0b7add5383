/*
 * Check box listener for the native ad removal setting. Any change, whether checked or unchecked,
 * writes the setting and then has the fragment bind its remove-ad check boxes on view again.
 */
package app.ui;

import android.view.View;
import android.widget.CompoundButton;

import com.evlaLin.mediation.sdk.EvlaLinSdk;
import com.evlaLin.mediation.sdk.enums.AdBanType;
import com.evlaLin.mediation.test.FragmentTwo;

public final class NativeToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final boolean removed;

    public final FragmentTwo fragment;
    public final View view;

    public NativeToggleListener(boolean removed, FragmentTwo fragment, View view) {
        this.removed = removed;
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public final void onCheckedChanged(CompoundButton checkbox, boolean isChecked) {
        // isChecked is ignored and the written value is the inverse of removed, so a listener
        // built with removed false writes true on every change.
        EvlaLinSdk.INSTANCE.setRemoveAd(AdBanType.NATIVE, !removed);
        fragment.bindRemoveAdCheckBoxes(view);
    }
}
