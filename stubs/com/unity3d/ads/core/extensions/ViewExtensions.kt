// Stand-in for the Unity Ads view helper (not rebuilt): only the member this project calls.
package com.unity3d.ads.core.extensions

import android.view.View
import android.view.ViewGroup

fun View.removeViewFromParent() {
    (parent as? ViewGroup)?.removeView(this)
}
