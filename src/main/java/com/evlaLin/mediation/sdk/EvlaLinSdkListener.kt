package com.evlaLin.mediation.sdk

import com.evlaLin.mediation.sdk.bean.GameStrategy
import com.evlaLin.mediation.sdk.bean.LoginResponse
import com.evlaLin.mediation.sdk.bean.UnAckOrderBean
import com.evlaLin.mediation.sdk.enums.AdErrorCode
import com.evlaLin.mediation.sdk.enums.ProductType
import com.evlaLin.mediation.sdk.models.ProductInfo
import com.evlaLin.mediation.sdk.models.PurchaseInfo

interface EvlaLinSdkListener {
    /**
     * 服务器登录回调
     *
     * @param isSuccess 是否登录成功
     * @param response  登录结果
     * @param errorMsg  错误信息
     */
    fun onSdkLogin(isSuccess: Boolean, response: LoginResponse?, errorMsg: String)

    /**
     * 服务器的游戏策略数据回调
     *
     * @param isSuccess   是否成功
     * @param strategyMap 游戏策略
     */
    fun onGameStrategyUpdate(isSuccess: Boolean, strategyMap: Map<String, GameStrategy>?)
    fun onReviewTriggerFail(errorMsg: String?)

    //================================内购回调===================================================
    /**
     * 所有商品获取回调
     *
     * @param productList 商品列表
     */
    fun onProductsFetched(productList: List<ProductInfo>)

    /**
     * 查询用户订阅状态回调
     *
     */
    fun onPurchasedProductsFetched(
        productType: ProductType,
        purchases: List<PurchaseInfo?>?
    )

    /**
     * 商品交易成功回调
     *
     * @param purchases 商品交易结果信息
     */
    fun onPurchaseSuccess(purchases: PurchaseInfo)

    /**
     * 商品交易失败回调
     *
     * @param errorMsg 交易失败原因
     */
    fun onPurchaseFail(productId: String, errorCode: Int, errorTypeName: String, errorMsg: String)

    /**
     * 未完成交易结果列表回调
     *
     * @param unAckPurchaseList 未完成交易结果列表
     */
    fun onUnAckPurchaseListFetched(unAckPurchaseList: List<UnAckOrderBean>)

    /**
     * 交易结果上报回调
     *
     * @param isSuccess 是否上报成功
     * @param errorMsg  错误信息
     */
    fun onAckPurchaseCallBack(isSuccess: Boolean, errorMsg: String)


    //================================广告回调===================================================
    /**
     * 横幅广告展示成功回调
     *
     * @param adScene 横幅广告标识
     */
    fun onBannerShow(adScene: String)

    /**
     * 横幅广告展示失败回调
     *
     * @param adScene     横幅广告标识
     * @param adErrorCode 横幅广告展示失败错误码
     */
    fun onBannerShowFail(adScene: String, adErrorCode: AdErrorCode)

    /**
     * 横幅广告移除回调
     *
     * @param adScene 横幅广告标识
     */
    fun onBannerRemoved(adScene: String)

    /**
     * 插屏广告展示成功回调
     *
     * @param adScene 插屏广告标识
     */
    fun onInterstitialShow(adScene: String)

    /**
     * 插屏广告展示失败回调
     *
     * @param adScene     插屏广告标识
     * @param adErrorCode 插屏广告展示失败错误码
     */
    fun onInterstitialShowFail(adScene: String, adErrorCode: AdErrorCode)

    /**
     * 插屏广告关闭回调
     *
     * @param adScene 插屏广告标识
     */
    fun onInterstitialClose(adScene: String)

    /**
     * 激励视频广告展示成功回调
     *
     * @param adScene 激励视频广告标识
     */
    fun onRewardVideoShow(adScene: String)

    /**
     * 激励视频广告展示失败回调
     *
     * @param adScene     激励视频广告标识
     * @param adErrorCode 激励视频广告展示失败错误码
     */
    fun onRewardVideoShowFail(adScene: String, adErrorCode: AdErrorCode)

    /**
     * 激励视频广告关闭回调
     *
     * @param adScene        激励视频广告标识
     * @param isUserRewarded 渠道是否奖励用户
     */
    fun onRewardVideoClose(adScene: String, isUserRewarded: Boolean)

    /**
     * 原生广告展示成功回调
     *
     * @param adScene 原生广告标识
     */
    fun onNativeShow(adScene: String)

    /**
     * 原生广告展示失败回调
     *
     * @param adScene     原生广告标识
     * @param adErrorCode 原生广告展示失败错误码
     */
    fun onNativeShowFail(adScene: String, adErrorCode: AdErrorCode)

    /**
     * 原生广告移除回调
     *
     * @param adScene 原生广告标识
     */
    fun onNativeRemoved(adScene: String)

    /**
     * 渠道广告回调
     *
     * @param isSuccess 是否上报Adjust成功
     */
    fun onAdjustCallBack(isSuccess: Boolean)
    fun onPushMessageClick(pushId: String)
}
