/*
 * Builds an ad-testing panel inside a fragment. It inflates a layout and fills text views with the
 * SDK type, the controller's init state and up to two cached ad slots per placement. It also wires
 * buttons that ask the SDK to show or hide each ad format. Spinners are bound for interstitial,
 * banner, splash and native scenes, whose values sit in mutable fields that the show buttons read
 * only when clicked. Checkboxes mirror the SDK's per-type remove-ad flags, and level buttons send
 * a parsed level id as a user scene. A refresh loop given this fragment runs on the main
 * dispatcher; it is started in onViewCreated and onResume and cancelled in onPause and
 * onDestroyView.
 */
package com.evlaLin.mediation.test

import StrDecryptor.StringDecoder
import app.ads.AdCache
import app.ads.AdController
import app.ads.AdType
import app.ads.StringAppendHelper
import app.network.AdSdkState
import app.text.TextBuilder
import app.ui.AllToggleListener
import app.ui.BannerToggleListener
import app.ui.FragmentTwoBannerSelectionListener
import app.ui.FragmentTwoSplashSelectionListener
import app.ui.FragmentTwoRefreshLoop
import app.ui.FragmentTwoInterSelectionListener
import app.ui.FragmentTwoNativeSelectionListener
import app.ui.InsertToggleListener
import app.ui.NativeToggleListener
import app.ui.RewardToggleListener
import app.ui.SplashToggleListener
import app.util.Logger2 as DebugLog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.evlaLin.mediation.R
import com.evlaLin.mediation.sdk.EvlaLinSdk
import com.evlaLin.mediation.sdk.enums.AdBanType
import com.evlaLin.mediation.sdk.enums.BannerPosition
import com.evlaLin.mediation.sdk.enums.NativePosition
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Members that touch views assume onCreateView has already returned a layout; the refresh job is
 * the only state shared across lifecycle callbacks besides the scene fields and rootView.
 */
class FragmentTwo : Fragment() {

    /**
     * Assigned only in onCreateView, to the freshly inflated layout.
     */
    var rootView: View? = null

    /**
     * 重新显示页面调用
     */
    override fun onResume() {
        super.onResume()
        // Cancelling first keeps at most one refresh loop alive: onViewCreated has already
        // launched one before the first onResume, and without this line both loops would keep
        // updating the same views.
        refreshJob?.cancel()
        // The scope is not bound to the fragment lifecycle, so only the cancel calls in onPause
        // and onDestroyView stop this job; the loop body is FragmentTwoRefreshLoop, which receives
        // this fragment.
        refreshJob = CoroutineScope(Dispatchers.Main).launch(block = FragmentTwoRefreshLoop(this))
        // Writes a debug line under the shared Logger2 tag once the loop has been restarted.
        DebugLog.debug(DebugLog.TAG, StringDecoder.decode("", ""))
    }
    /**
     * Handle of the running refresh loop, or null when none runs; each start path cancels the
     * previous value before replacing it.
     */
    var refreshJob: Job?=null
    override fun onPause() {
        super.onPause()
        // Stops refreshing while the fragment is not in the foreground; resetting to null lets the
        // next onResume start a fresh loop.
        refreshJob?.cancel()
        refreshJob = null
        DebugLog.debug(DebugLog.TAG, StringDecoder.decode("", ""))
    }
    

    override fun onDestroyView() {
        // Cancelled before super.onDestroyView so no refresh step runs against a view hierarchy
        // that is being torn down.
        refreshJob?.cancel()
        refreshJob = null
        super.onDestroyView()
    }
    
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // 加载布局文件
        val view = inflater.inflate(R.layout.wsdk_fragment_two, container, false)
        // attachToRoot is false above, so the fragment manager attaches the layout; rootView keeps
        // a reference to it as well.
        rootView = view
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Order: the status texts and checkbox bindings need only the view, the spinner block
        // below needs a context, and the level buttons and refresh loop are bound afterwards
        // regardless.
        showAdDebugInfo(view)
        bindRemoveAdCheckBoxes(view)
        // createFromResource needs a Context; when context is null the four spinners get no
        // adapter and no selection listener.
        context?.let { ctx ->
            // 初始化插屏Spinner
            val interSpinner: Spinner = view.findViewById(R.id.sp_inter_scene)
            // Each spinner follows one pattern: an adapter over a string-array resource, the
            // platform dropdown layout, and a selection listener that receives this fragment.
            val interAdapter = ArrayAdapter.createFromResource(
                ctx, R.array.spinner_inter_scene, android.R.layout.simple_spinner_item
            )
            interAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            interSpinner.adapter = interAdapter
            // The listener gets the fragment itself, so it can reach public members such as
            // interScene; Android spinners usually report their initial selection after layout, so
            // it can fire without user input.
            interSpinner.onItemSelectedListener = FragmentTwoInterSelectionListener(this)

            // 初始化Banner Spinner
            val bannerSpinner: Spinner = view.findViewById(R.id.sp_banner_scene)
            val bannerAdapter = ArrayAdapter.createFromResource(
                ctx, R.array.spinner_banner_scene, android.R.layout.simple_spinner_item
            )
            bannerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            bannerSpinner.adapter = bannerAdapter
            // Same wiring as the interstitial spinner; the banner show and remove buttons read
            // bannerScene at click time.
            bannerSpinner.onItemSelectedListener = FragmentTwoBannerSelectionListener(this)

            // 初始化开屏 Spinner
            val splashSpinner: Spinner = view.findViewById(R.id.sp_splash_scene)
            val splashAdapter = ArrayAdapter.createFromResource(
                ctx, R.array.spinner_splash_scene, android.R.layout.simple_spinner_item
            )
            splashAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            splashSpinner.adapter = splashAdapter
            // Same wiring for splash; the splash show button reads splashScene at click time.
            splashSpinner.onItemSelectedListener = FragmentTwoSplashSelectionListener(this)

            // 初始化原生 Spinner
            val nativeSpinner: Spinner = view.findViewById(R.id.sp_native_scene)
            val nativeAdapter = ArrayAdapter.createFromResource(
                ctx, R.array.spinner_native_scene, android.R.layout.simple_spinner_item
            )
            nativeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            nativeSpinner.adapter = nativeAdapter
            // Same wiring for native; the native show and remove buttons read nativeScene at click
            // time.
            nativeSpinner.onItemSelectedListener = FragmentTwoNativeSelectionListener(this)
        }
        bindLevelButtons(view)
        // The loop is also started here, after cancelling any earlier job, so a recreated view
        // gets a running loop even before onResume replaces it.
        refreshJob?.cancel()
        refreshJob = CoroutineScope(Dispatchers.Main).launch(block = FragmentTwoRefreshLoop(this))
    }

    // 广告场景
    var interScene = StringDecoder.decode("", "")
    /**
     * The scene strings start from decoded constants. The click lambdas read them when invoked,
     * not when bound, so any later assignment changes the scene used by the next click.
     */
    var splashScene = StringDecoder.decode("", "")
    var bannerScene = StringDecoder.decode("", "")
    var nativeScene = StringDecoder.decode("", "")


    /**
     * Fills the status section and binds all ad show and hide buttons; it does nothing when the
     * fragment has no context. Calling it again rewrites the texts and replaces the click
     * listeners rather than stacking them, since each view keeps only one.
     */
    fun showAdDebugInfo(view: View?) {
        context?.let {
            // The resolved SDK type is both shown and used below to choose which mediation
            // debugger the debug button opens.
            val sdkName = AdSdkState.resolveSdkType()
            with(view) {
                // Inside with(view), the unqualified findViewById calls that follow resolve on the
                // passed view.
                this!!.findViewById<TextView>(R.id.tv_ad_sdk).text = sdkName
                this.findViewById<TextView>(R.id.tv_ad_sdk_statu).text = AdController.initState.name
                // The same decoded comparison sets the button label here and selects the debugger
                // in the click handler, so label and action stay in step.
                if (StringDecoder.decode("", "") == sdkName) {
                    this.findViewById<TextView>(R.id.tv_ad_debug).text = StringDecoder.decode("", "")
                } else {
                    this.findViewById<TextView>(R.id.tv_ad_debug).text = StringDecoder.decode("", "")
                }
                // The handler captures sdkName from this call, so it keeps that choice until this
                // method runs again.
                findViewById<Button>(R.id.tv_ad_debug).setOnClickListener {
                            if (StringDecoder.decode("", "") == sdkName) {
                                EvlaLinSdk.showMaxMediationDebugger()
                            } else {
                                EvlaLinSdk.showISMediationDebugger()
                            }
                        }
                // Each cache entry is matched against the placement ids of five ad types, and keys
                // matching none are skipped. For a match, only slot indices 0 and 1 are drawn and
                // later slots are ignored; with fewer than two slots, the unused row keeps
                // whatever text it already had.
                AdCache.pendingAds.forEach { entry ->
                    val entryKey = entry.key
                    val entryValue = entry.value
                    if (AdType.REWARD.placementId
                            .equals(entryKey)
                    ) {
                        for ((index, adSlot) in entryValue.withIndex()) {
                            val config = adSlot.config
                            val ad = adSlot.ad
                            // price is null whenever the slot has no ad object.
                            val price = ad?.ecpm
                            when (index) {
                                0 -> {
                                    findViewById<TextView>(R.id.tv_ad_rv_pos1).text =
                                        config.adPosition
                                    // A ready slot shows its requestId, the decoded separator, the
                                    // price and a closing ')'. A slot that is not ready shows a
                                    // decoded prefix and its adKey closed by ')'. Example: a ready
                                    // first reward slot writes its position to tv_ad_rv_pos1 and
                                    // the request id plus ecpm to tv_ad_rv_pos1_desc.
                                    findViewById<TextView>(R.id.tv_ad_rv_pos1_desc).text =
                                        if (adSlot.isReady()) StringAppendHelper
                                            .appendDecoded("", "", StringBuilder(), adSlot.requestId)
                                            .append(StringDecoder.decode("", "")).append(price).append(')')
                                            .toString()
                                        else TextBuilder.appendWith(
                                            StringBuilder().append(StringDecoder.decode("", "")),
                                            adSlot.adKey, ')'
                                        )
                                }

                                1 -> {
                                    findViewById<TextView>(R.id.tv_ad_rv_pos2).text =
                                        config.adPosition
                                    // Second reward slot, rendered by the same ready/not-ready
                                    // rule into the pos2 views.
                                    findViewById<TextView>(R.id.tv_ad_rv_pos2_desc).text =
                                        if (adSlot.isReady()) StringAppendHelper
                                            .appendDecoded("", "", StringBuilder(), adSlot.requestId)
                                            .append(StringDecoder.decode("", "")).append(price).append(')')
                                            .toString()
                                        else TextBuilder.appendWith(
                                            StringBuilder().append(StringDecoder.decode("", "")),
                                            adSlot.adKey, ')'
                                        )
                                }
                            }
                        }
                    } else if (AdType.INTERSTITIAL.placementId
                            .equals(entryKey)
                    ) {
                        // Interstitial slots use the reward branch's two-row rendering, written
                        // into the interstitial views.
                        for ((index, adSlot) in entryValue.withIndex()) {
                            val config = adSlot.config
                            val ad = adSlot.ad
                            val price = ad?.ecpm
                            when (index) {
                                0 -> {
                                    findViewById<TextView>(R.id.tv_ad_inter_pos1).text =
                                        config.adPosition
                                    findViewById<TextView>(R.id.tv_ad_inter_pos1_desc).text =
                                        if (adSlot.isReady()) StringAppendHelper
                                            .appendDecoded("", "", StringBuilder(), adSlot.requestId)
                                            .append(StringDecoder.decode("", "")).append(price).append(')')
                                            .toString()
                                        else TextBuilder.appendWith(
                                            StringBuilder().append(StringDecoder.decode("", "")),
                                            adSlot.adKey, ')'
                                        )
                                }

                                1 -> {
                                    findViewById<TextView>(R.id.tv_ad_inter_pos2).text =
                                        config.adPosition
                                    findViewById<TextView>(R.id.tv_ad_inter_pos2_desc).text =
                                        if (adSlot.isReady()) StringAppendHelper
                                            .appendDecoded("", "", StringBuilder(), adSlot.requestId)
                                            .append(StringDecoder.decode("", "")).append(price).append(')')
                                            .toString()
                                        else TextBuilder.appendWith(
                                            StringBuilder().append(StringDecoder.decode("", "")),
                                            adSlot.adKey, ')'
                                        )
                                }
                            }
                        }
                    } else if (AdType.SPLASH.placementId
                            .equals(entryKey)
                    ) {
                        // Splash slots use the same two-row rendering, written into the splash
                        // views.
                        for ((index, adSlot) in entryValue.withIndex()) {
                            val config = adSlot.config
                            val ad = adSlot.ad
                            val price = ad?.ecpm
                            when (index) {
                                0 -> {
                                    findViewById<TextView>(R.id.tv_ad_splash_pos1).text =
                                        config.adPosition
                                    findViewById<TextView>(R.id.tv_ad_splash_pos1_desc).text =
                                        if (adSlot.isReady()) StringAppendHelper
                                            .appendDecoded("", "", StringBuilder(), adSlot.requestId)
                                            .append(StringDecoder.decode("", "")).append(price).append(')')
                                            .toString()
                                        else TextBuilder.appendWith(
                                            StringBuilder().append(StringDecoder.decode("", "")),
                                            adSlot.adKey, ')'
                                        )
                                }

                                1 -> {
                                    findViewById<TextView>(R.id.tv_ad_splash_pos2).text =
                                        config.adPosition
                                    findViewById<TextView>(R.id.tv_ad_splash_pos2_desc).text =
                                        if (adSlot.isReady()) StringAppendHelper
                                            .appendDecoded("", "", StringBuilder(), adSlot.requestId)
                                            .append(StringDecoder.decode("", "")).append(price).append(')')
                                            .toString()
                                        else TextBuilder.appendWith(
                                            StringBuilder().append(StringDecoder.decode("", "")),
                                            adSlot.adKey, ')'
                                        )
                                }
                            }
                        }
                    } else if (AdType.NATIVE.placementId
                            .equals(entryKey)
                    ) {
                        // Native slots use the same two-row rendering, written into the native
                        // views.
                        for ((index, adSlot) in entryValue.withIndex()) {
                            val config = adSlot.config
                            val ad = adSlot.ad
                            val price = ad?.ecpm
                            when (index) {
                                0 -> {
                                    findViewById<TextView>(R.id.tv_ad_native_pos1).text =
                                        config.adPosition
                                    findViewById<TextView>(R.id.tv_ad_native_pos1_desc).text =
                                        if (adSlot.isReady()) StringAppendHelper
                                            .appendDecoded("", "", StringBuilder(), adSlot.requestId)
                                            .append(StringDecoder.decode("", "")).append(price).append(')')
                                            .toString()
                                        else TextBuilder.appendWith(
                                            StringBuilder().append(StringDecoder.decode("", "")),
                                            adSlot.adKey, ')'
                                        )
                                }

                                1 -> {
                                    findViewById<TextView>(R.id.tv_ad_native_pos2).text =
                                        config.adPosition
                                    findViewById<TextView>(R.id.tv_ad_native_pos2_desc).text =
                                        if (adSlot.isReady()) StringAppendHelper
                                            .appendDecoded("", "", StringBuilder(), adSlot.requestId)
                                            .append(StringDecoder.decode("", "")).append(price).append(')')
                                            .toString()
                                        else TextBuilder.appendWith(
                                            StringBuilder().append(StringDecoder.decode("", "")),
                                            adSlot.adKey, ')'
                                        )
                                }
                            }
                        }
                    } else if (AdType.BANNER.placementId
                            .equals(entryKey)
                    ) {
                        // Banner slots use the same two-row rendering, written into the banner
                        // views.
                        for ((index, adSlot) in entryValue.withIndex()) {
                            val config = adSlot.config
                            val ad = adSlot.ad
                            val price = ad?.ecpm
                            when (index) {
                                0 -> {
                                    findViewById<TextView>(R.id.tv_ad_banner_pos1).text =
                                        config.adPosition
                                    findViewById<TextView>(R.id.tv_ad_banner_pos1_desc).text =
                                        if (adSlot.isReady()) StringAppendHelper
                                            .appendDecoded("", "", StringBuilder(), adSlot.requestId)
                                            .append(StringDecoder.decode("", "")).append(price).append(')')
                                            .toString()
                                        else TextBuilder.appendWith(
                                            StringBuilder().append(StringDecoder.decode("", "")),
                                            adSlot.adKey, ')'
                                        )
                                }

                                1 -> {
                                    findViewById<TextView>(R.id.tv_ad_banner_pos2).text =
                                        config.adPosition
                                    findViewById<TextView>(R.id.tv_ad_banner_pos2_desc).text =
                                        if (adSlot.isReady()) StringAppendHelper
                                            .appendDecoded("", "", StringBuilder(), adSlot.requestId)
                                            .append(StringDecoder.decode("", "")).append(price).append(')')
                                            .toString()
                                        else TextBuilder.appendWith(
                                            StringBuilder().append(StringDecoder.decode("", "")),
                                            adSlot.adKey, ')'
                                        )
                                }
                            }
                        }

                    }
                }
                // The reward scene comes from the text field at click time and is trimmed, so "  a
                // " is sent as "a"; an empty field sends an empty string.
                findViewById<Button>(R.id.tv_rv_show).setOnClickListener {
                            val etScene = findViewById<EditText>(R.id.et_rv_scene)
                            EvlaLinSdk.showRewardAd(etScene.text.trim().toString())
                        }
                // Uses whatever interScene holds at the moment of the click.
                findViewById<Button>(R.id.tv_inter_show).setOnClickListener {
                            EvlaLinSdk.showInterAd(interScene)
                        }
                // Splash goes through AdController instead of EvlaLinSdk, with false as the second
                // argument.
                findViewById<Button>(R.id.tv_ad_splash_show).setOnClickListener {
                            AdController.showSplash(splashScene, false)
                        }
                findViewById<Button>(R.id.tv_ad_banner_show).setOnClickListener {
                            // The banner is requested at the bottom position with false as the
                            // third argument; the remove button below hides by the same
                            // bannerScene value current at its click.
                            EvlaLinSdk.showBannerAd(bannerScene, BannerPosition.Bottom, false)
                        }
                findViewById<Button>(R.id.tv_ad_banner_remove).setOnClickListener { EvlaLinSdk.hideBannerAd(bannerScene) }
                // The native ad is requested at the bottom position; the remove button below hides
                // by nativeScene as it stands when clicked.
                findViewById<Button>(R.id.tv_ad_native_show).setOnClickListener {
                            EvlaLinSdk.showNative(nativeScene, NativePosition.Bottom)
                        }
                findViewById<Button>(R.id.tv_ad_native_remove).setOnClickListener { EvlaLinSdk.hideNative(nativeScene) }

            }
        }
    }

    /**
     * Reads the five remove-ad flags from the SDK and reflects them in the checkboxes. It then
     * attaches one listener per box, built from that box's starting flag, this fragment and the
     * root view.
     */
    fun bindRemoveAdCheckBoxes(view: View) {
        val removeReward = EvlaLinSdk.isRemoveAd(AdBanType.REWARD)
        val removeInsert = EvlaLinSdk.isRemoveAd(AdBanType.INSERT)
        val removeBanner = EvlaLinSdk.isRemoveAd(AdBanType.BANNER)
        val removeSplash = EvlaLinSdk.isRemoveAd(AdBanType.SPLASH)
        val removeNative = EvlaLinSdk.isRemoveAd(AdBanType.NATIVE)
        val cbAll = view.findViewById<CheckBox>(R.id.cb_all)
        val cbReward = view.findViewById<CheckBox>(R.id.cb_reward)
        val cbInter = view.findViewById<CheckBox>(R.id.cb_inter)
        val cbBanner = view.findViewById<CheckBox>(R.id.cb_banner)
        val cbSplash = view.findViewById<CheckBox>(R.id.cb_splash)
        val cbNative = view.findViewById<CheckBox>(R.id.cb_native)
        // 全部类型都已去除时才勾选“全部”
        val removeAll = removeReward && removeInsert && removeBanner && removeSplash && removeNative
        // States are set before any listener is attached, so these assignments do not trigger the
        // toggle listeners; reversing the order would fire them during setup.
        cbAll.isChecked = removeAll
        cbReward.isChecked = removeReward
        cbInter.isChecked = removeInsert
        cbBanner.isChecked = removeBanner
        cbSplash.isChecked = removeSplash
        cbNative.isChecked = removeNative
        // Each listener receives its flag as read at bind time, not a live view of the SDK state.
        cbAll.setOnCheckedChangeListener(AllToggleListener(removeAll, this, view))
        cbReward.setOnCheckedChangeListener(RewardToggleListener(removeReward, this, view))
        cbInter.setOnCheckedChangeListener(InsertToggleListener(removeInsert, this, view))
        cbBanner.setOnCheckedChangeListener(BannerToggleListener(removeBanner, this, view))
        cbSplash.setOnCheckedChangeListener(SplashToggleListener(removeSplash, this, view))
        cbNative.setOnCheckedChangeListener(NativeToggleListener(removeNative, this, view))
    }

    /**
     * Binds eight level-event buttons; each handler reads the same level id field and passes a
     * decoded scene key to setUserScene.
     */
    private fun bindLevelButtons(view: View) {
        view.findViewById<Button>(R.id.tv_lv_start).setOnClickListener { setLevelStartScene(view, it) }
        view.findViewById<Button>(R.id.tv_lv_tips).setOnClickListener { setLevelTipsScene(view, it) }
        view.findViewById<Button>(R.id.tv_lv_win).setOnClickListener { setLevelWinScene(view, it) }
        view.findViewById<Button>(R.id.tv_lv_lose).setOnClickListener { setLevelLoseScene(view, it) }
        view.findViewById<Button>(R.id.tv_lv_skip).setOnClickListener { setLevelSkipScene(view, it) }
        view.findViewById<Button>(R.id.tv_lv_retry).setOnClickListener { setLevelRetryScene(view, it) }
        view.findViewById<Button>(R.id.tv_lv_exit).setOnClickListener { setLevelExitScene(view, it) }
        view.findViewById<Button>(R.id.tv_lv_touch).setOnClickListener { setLevelTouchScene(view, it) }
    }

    private fun setLevelStartScene(rootView: View, v: View?) {
        val etLevelId = rootView.findViewById<EditText>(R.id.et_level_id)
        // The trimmed text must parse as an Int: "  12 " becomes 12, while blank text, "abc" or a
        // value beyond Int range returns without calling the SDK.
        val id = etLevelId.text.toString().trim().toIntOrNull() ?: return
        // The third argument to setUserScene is null in this and every other level handler.
        EvlaLinSdk.setUserScene(StringDecoder.decode("", ""), id, null)
    }

    private fun setLevelTipsScene(rootView: View, v: View?) {
        // Same parse-and-return rule as setLevelStartScene, written as a single expression.
        val id = rootView.findViewById<EditText>(R.id.et_level_id).text.toString().trim().toIntOrNull() ?: return
        EvlaLinSdk.setUserScene(StringDecoder.decode("", ""), id, null)
    }

    private fun setLevelWinScene(rootView: View, v: View?) {
        // Same parse rule; an unparsable id means no scene is sent.
        val id = rootView.findViewById<EditText>(R.id.et_level_id).text.toString().trim().toIntOrNull() ?: return
        EvlaLinSdk.setUserScene(StringDecoder.decode("", ""), id, null)
    }

    private fun setLevelLoseScene(rootView: View, v: View?) {
        // Same parse rule; an unparsable id means no scene is sent.
        val id = rootView.findViewById<EditText>(R.id.et_level_id).text.toString().trim().toIntOrNull() ?: return
        EvlaLinSdk.setUserScene(StringDecoder.decode("", ""), id, null)
    }

    private fun setLevelSkipScene(rootView: View, v: View?) {
        // Same parse rule; an unparsable id means no scene is sent.
        val id = rootView.findViewById<EditText>(R.id.et_level_id).text.toString().trim().toIntOrNull() ?: return
        EvlaLinSdk.setUserScene(StringDecoder.decode("", ""), id, null)
    }

    private fun setLevelRetryScene(rootView: View, v: View?) {
        // Same parse rule; an unparsable id means no scene is sent.
        val id = rootView.findViewById<EditText>(R.id.et_level_id).text.toString().trim().toIntOrNull() ?: return
        EvlaLinSdk.setUserScene(StringDecoder.decode("", ""), id, null)
    }

    private fun setLevelExitScene(rootView: View, v: View?) {
        // Same parse rule; an unparsable id means no scene is sent.
        val id = rootView.findViewById<EditText>(R.id.et_level_id).text.toString().trim().toIntOrNull() ?: return
        EvlaLinSdk.setUserScene(StringDecoder.decode("", ""), id, null)
    }

    private fun setLevelTouchScene(rootView: View, v: View?) {
        // Same parse rule; an unparsable id means no scene is sent.
        val id = rootView.findViewById<EditText>(R.id.et_level_id).text.toString().trim().toIntOrNull() ?: return
        EvlaLinSdk.setUserScene(StringDecoder.decode("", ""), id, null)
    }

    companion object {
        const val INITIAL_INDEX = 0
    }
}
