/*
 * Builds a test screen for in-app purchases, vibration, the review prompt and a verbose-logging
 * switch. setupViews fills three spinners from PurchaseTracker.productInfos, split by
 * SkuProductType, and wires each button to an EvlaLinSdk call. The consumable purchase reads the
 * public productId field, which this class never writes; the consumable spinner's listener is
 * handed this fragment. The non-consumable and subscription purchases read their spinner's current
 * selection at click time instead. Every purchase path needs AdSdkManager.currentActivityRef to
 * yield an activity, otherwise the click does nothing.
 */
package com.evlaLin.mediation.test

import StrDecryptor.StringDecoder

import app.ads.AdSdkManager

import app.ui.DebugToggleListener
import app.ui.FragmentThreeNoopSelectionListener
import app.ui.FragmentThreeSubscriptionSelectionListener
import app.ui.FragmentThreeSelectionListener

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment

import billing.PurchaseTracker

import com.evlaLin.mediation.R
import com.evlaLin.mediation.sdk.EvlaLinSdk
import com.evlaLin.mediation.sdk.enums.SkuProductType

class FragmentThree : Fragment() {

    companion object {
        const val ZERO_VALUE = 0
    }

    // 当前选中的商品
    @JvmField
    var productId: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.wsdk_fragment_three, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs here rather than in onCreateView so every findViewById call sees the fully inflated
        // layout.
        setupViews(view)
    }

    fun setupViews(view: View) {
        // Returns before touching any view when the fragment has no context. The same context
        // builds the spinner adapters and the toasts.
        val context = context ?: return
        // 设置内购配置提示信息
        view.findViewById<TextView>(R.id.tv_billing_need).apply {
            text = if (PurchaseTracker.enabled) StringDecoder.decode("", "") else StringDecoder.decode("", "")
        }

        // 内购服务状态显示
        view.findViewById<TextView>(R.id.tv_billing_service_status).apply {
            // The && short-circuits, so billingManager is only dereferenced once PurchaseTracker
            // reports it is initialized.
            text = if (PurchaseTracker.initialized && PurchaseTracker.billingManager!!.isServiceConnecting()) {
                StringDecoder.decode("", "")
            } else {
                StringDecoder.decode("", "")
            }
        }

        val productInfos = PurchaseTracker.productInfos

        // 消耗型商品列表
        view.findViewById<Spinner>(R.id.sp_consume_product).apply {
            // Keeps only consumable entries, in list order, and shows their product strings. With
            // no matches the spinner is empty and its selectedItem is null.
            val data = productInfos.filter { it.skuProductType == SkuProductType.CONSUMABLE }.map { it.product }
            adapter = ArrayAdapter(context, android.R.layout.simple_spinner_item, data).apply {
                setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            }
            onItemSelectedListener = FragmentThreeSelectionListener(this@FragmentThree)
        }

        // 非消耗型商品列表
        view.findViewById<Spinner>(R.id.sp_non_consume_product).apply {
            val data = productInfos.filter { it.skuProductType == SkuProductType.NON_CONSUMABLE }.map { it.product }
            adapter = ArrayAdapter(context, android.R.layout.simple_spinner_item, data).apply {
                setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            }
            // The non-consumable purchase button reads the selection through selectedProduct, so
            // this listener does not supply that product.
            onItemSelectedListener = FragmentThreeNoopSelectionListener(this@FragmentThree)
        }

        // 订阅型商品列表
        view.findViewById<Spinner>(R.id.sp_sub_product).apply {
            val data = productInfos.filter { it.skuProductType == SkuProductType.SUBSCRIPTION }.map { it.product }
            adapter = ArrayAdapter(context, android.R.layout.simple_spinner_item, data).apply {
                setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            }
            onItemSelectedListener = FragmentThreeSubscriptionSelectionListener(this@FragmentThree)
        }

        // 设置点击事件
        view.findViewById<TextView>(R.id.tv_consume_purchase).setOnClickListener { purchaseConsumable(it) }
        view.findViewById<TextView>(R.id.tv_non_consume_purchase).setOnClickListener { purchaseNonConsumable(it) }
        view.findViewById<TextView>(R.id.tv_sub_purchase).setOnClickListener { subscribe(it) }
        view.findViewById<View>(R.id.bt_vibrate_short).setOnClickListener {
            val text = view.findViewById<EditText>(R.id.et_vibrate).text.toString()
            if (!TextUtils.isEmpty(text)) {
                // Splits the input, drops trailing empty tokens, parses the first token with
                // toLong and passes it on. Non-numeric input such as "abc" throws
                // NumberFormatException.
                text.split(Regex(StringDecoder.decode("", ""))).dropLastWhile { it.isEmpty() }.toTypedArray().apply {
                    EvlaLinSdk.vibrate(this[0].toLong())
                }
            } else {
                Toast.makeText(context, StringDecoder.decode("", ""), Toast.LENGTH_SHORT).show()
            }
        }
        view.findViewById<View>(R.id.bt_vibrate_long).setOnClickListener {
            val text = view.findViewById<EditText>(R.id.et_vibrate).text.toString()
            if (!TextUtils.isEmpty(text)) {
                text.split(Regex(StringDecoder.decode("", ""))).dropLastWhile { it.isEmpty() }.toTypedArray().apply {
                    // Builds the pattern as [second token, or 0 if absent; first token]. For
                    // example, tokens "200" and "50" give [50, 200], and a single "200" gives [0,
                    // 200].
                    EvlaLinSdk.vibrate(longArrayOf(getOrElse(1) { "0" }.toLong(), this[0].toLong()), ZERO_VALUE)
                }
            } else {
                Toast.makeText(context, StringDecoder.decode("", ""), Toast.LENGTH_SHORT).show()
            }
        }
        view.findViewById<View>(R.id.bt_cancel_vibrate).setOnClickListener { EvlaLinSdk.vibrateCancel() }
        view.findViewById<View>(R.id.bt_review).setOnClickListener { requestReview(it) }
        view.findViewById<CheckBox>(R.id.cb_log).apply {
            // Sets the initial state before attaching the listener, so mirroring
            // AdSdkManager.verboseLogging does not trigger a toggle.
            isChecked = AdSdkManager.verboseLogging
            setOnCheckedChangeListener(DebugToggleListener())
        }
    }

    /**
     * 购买商品
     */
    private fun purchaseConsumable(view: View) {
        // If the referenced activity is gone, get() returns null and no purchase starts.
        AdSdkManager.currentActivityRef.get()?.let { activity ->
            productId?.let { product -> EvlaLinSdk.purchase(activity, product) }
        }
    }

    private fun purchaseNonConsumable(view: View) {
        // Reads the spinner's selection at click time. An empty spinner yields null, and then
        // nothing is bought.
        AdSdkManager.currentActivityRef.get()?.let { activity ->
            selectedProduct(R.id.sp_non_consume_product)?.let { product -> EvlaLinSdk.purchase(activity, product) }
        }
    }

    private fun subscribe(view: View) {
        AdSdkManager.currentActivityRef.get()?.let { activity ->
            selectedProduct(R.id.sp_sub_product)?.let { product -> EvlaLinSdk.subscribe(activity, product) }
        }
    }

    // The product chosen in the given spinner (the non-consumable and subscription spinners keep no field).
    private fun selectedProduct(spinnerId: Int): String? =
        view?.findViewById<Spinner>(spinnerId)?.selectedItem?.toString()

    /**
     * 应用评分
     */
    private fun requestReview(view: View) {
        // Uses the fragment's own host activity rather than currentActivityRef. A detached
        // fragment makes no call.
        activity?.let { EvlaLinSdk.requestReview(it) }
    }
}
