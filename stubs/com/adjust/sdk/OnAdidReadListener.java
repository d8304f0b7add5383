// Stand-in for Adjust (attribution service, not rebuilt): only the members this project calls.
package com.adjust.sdk;

public interface OnAdidReadListener {
    void onAdidRead(String adid);
}
