/*
 * Turns MAX rewarded ad callbacks into state changes on a RewardedAdController and reports them to
 * its listener. A load success or failure cancels the timeout timer and sets LOADED or IDLE, with
 * elapsed seconds measured from loadedAt. rewardEarned is cleared on display and set on reward,
 * and the dismissal report carries its value. Because the reward callback can arrive after the
 * hide callback, a hide without a reward waits 300 ms before it is reported.
 */
package app.ads2

import StrDecryptor.StringDecoder
import app.util.Logger2

import ad.report.AdLoader
import ad.report.AdState

import android.os.Handler
import android.os.Looper

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.evlaLin.mediation.sdk.enums.AdErrorCode

/**
 * 激励广告事件监听器
 *
 * 处理 MaxRewardedAdListener 的所有回调,并将状态管理委托给 RewardedAdController
 */
class RewardedAdListener(val rewardedAd: RewardedAdController) : MaxRewardedAdListener {

    // 广告被点击
    override fun onAdClicked(ad: MaxAd) {
        rewardedAd.listener?.reportRevenue(rewardedAd.placement, ad.networkName, rewardedAd.revenue)
    }

    override fun onAdDisplayFailed(ad: MaxAd, e: MaxError) {
        rewardedAd.cancelTimer()
        rewardedAd.setState(AdState.IDLE)
        // A display failure is reported as error 10000001, with a message that joins the SDK error
        // code and message.
        rewardedAd.listener?.reportLoadError(
            rewardedAd.placement,
            AdErrorCode.create(
                10000001,
                StringDecoder.decode("", "") + e.code + StringDecoder.decode("", "") + e.message
            )
        )
    }

    // 广告已展示
    override fun onAdDisplayed(ad: MaxAd) {
        rewardedAd.rewardEarned = false // 每次展示重置奖励标记
        rewardedAd.cancelTimer()
        rewardedAd.listener?.reportAdShown(rewardedAd.placement, ad.networkName, rewardedAd.revenue)
        // loadedAt is stamped again at display, so later elapsed times count from the impression
        // rather than from the load.
        rewardedAd.loadedAt = System.currentTimeMillis()
    }

    // 广告已隐藏（关闭）
    override fun onAdHidden(ad: MaxAd) {
        rewardedAd.cancelTimer()
        if (rewardedAd.rewardEarned) {
            // 已获得奖励，直接上报
            rewardedAd.listener?.reportAdDismissed(rewardedAd.placement, true)
        } else {
            // 尚未收到奖励回调，延迟 300ms 给 onUserRewarded 一个机会先执行
            Handler(Looper.getMainLooper()).postDelayed({
                dispatchHidden(rewardedAd)
            }, 300L)
        }
    }

    // 广告加载失败
    override fun onAdLoadFailed(adUnitId: String, e: MaxError) {
        rewardedAd.cancelTimer()
        rewardedAd.setState(AdState.IDLE)
        rewardedAd.listener?.reportAdRequest(
            e.message,
            e.code,
            AdLoader.toSeconds(System.currentTimeMillis() - rewardedAd.loadedAt)
        )
    }

    // 广告已加载
    override fun onAdLoaded(ad: MaxAd) {
        rewardedAd.cancelTimer()
        rewardedAd.setState(AdState.LOADED)

        // 获取广告 eCPM（美元）
        var revenueUsd = ad.revenue

        // 如果是该广告平台且 revenue == 0.0，则设置为默认 eCPM 值 0.1
        val fallbackNetwork = StringDecoder.decode("", "")
        // Only a zero revenue from the network that matches fallbackNetwork is replaced: 0.0
        // becomes 0.1, while 0.0 from any other network stays 0.0.
        if (fallbackNetwork == ad.networkName && 0.0 == revenueUsd) {
            revenueUsd = 0.1
        }
        rewardedAd.ecpm = revenueUsd
        rewardedAd.listener?.reportAdStart(
            ad.networkName,
            AdLoader.toSeconds(System.currentTimeMillis() - rewardedAd.loadedAt)
        )
    }

    // 用户获得奖励
    override fun onUserRewarded(ad: MaxAd, reward: MaxReward) {
        Logger2.debug(Logger2.TAG, StringDecoder.decode("", ""))
        // Set before the report, so a pending dispatchHidden reads true.
        rewardedAd.rewardEarned = true // 标记获得奖励
        rewardedAd.listener?.reportRewarded(rewardedAd.placement, ad.networkName, rewardedAd.revenue)

        // 加入广告收益计算
        val networkName = ad.networkName ?: StringDecoder.decode("", "")
        val revenue = ad.revenue
        val adUnitId = ad.adUnitId ?: StringDecoder.decode("", "")
        val placement = ad.placement ?: StringDecoder.decode("", "")
        val format = ad.format.label

        MaxSdkAdapter.reportRevenue(
            1,
            networkName,
            revenue,
            adUnitId,
            placement,
            format
        )
    }

    /**
     * 延迟结束后按当前的奖励标记上报广告关闭
     */
    companion object {
        @JvmStatic
        fun dispatchHidden(rewardedAd: RewardedAdController) {
            // Reads rewardEarned at the moment it runs, not at the moment the hide arrived.
            rewardedAd.listener?.reportAdDismissed(rewardedAd.placement, rewardedAd.rewardEarned)
        }
    }
}
