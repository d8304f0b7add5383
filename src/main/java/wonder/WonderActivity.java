/*
 * Hosts the Unity player and bridges it to EvlaLinSdk. onCreate registers one listener whose
 * callbacks log SDK events, and for ad and purchase outcomes also pass a fixed event name and a
 * payload to JavaCallUnity.SendMsgToUnity. The public static methods are the calls coming inward
 * from Unity. purchase and subscribe use the static mActivity that InitSdk saves, so they rely on
 * onCreate having run first. Lifecycle, permission and activity-result callbacks are relayed to
 * the SDK after the framework handles them. The analytics helpers parse JSON strings for the
 * ThinkingAnalyticsSDK held by StatisticsUtils, or build AdjustEvent objects for AdjustTrackUtils.
 */
package wonder;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import cn.thinkingdata.analytics.ThinkingAnalyticsSDK;

import com.adjust.sdk.AdjustEvent;
import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.evlaLin.mediation.sdk.AdjustTrackUtils;
import com.evlaLin.mediation.sdk.StatisticsUtils;
import com.evlaLin.mediation.sdk.UserSceneConst;
import com.evlaLin.mediation.sdk.EvlaLinSdk;
import com.evlaLin.mediation.sdk.EvlaLinSdkListener;
import com.evlaLin.mediation.sdk.bean.GameStrategy;
import com.evlaLin.mediation.sdk.bean.LoginResponse;
import com.evlaLin.mediation.sdk.bean.UnAckOrderBean;
import com.evlaLin.mediation.sdk.enums.AdErrorCode;
import com.evlaLin.mediation.sdk.enums.BannerPosition;
import com.evlaLin.mediation.sdk.enums.ProductType;
import com.evlaLin.mediation.sdk.models.ProductInfo;
import com.evlaLin.mediation.sdk.models.PurchaseInfo;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WonderActivity extends UnityPlayerActivity {

    private String TAG = "WonderActivity Test";

    /**
     * Static so the static bridge methods can reach an activity without an instance; it is null
     * until InitSdk runs and then holds the last activity passed in.
     */
    private static Activity mActivity;

    /**
     * InitSdk runs after super.onCreate, so the mUnityPlayer that UnityPlayerActivity sets up
     * already exists when the listener is registered.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Initialize the SDK
        InitSdk(this);
    }

    /**
     * Saves the activity first, because later static calls read mActivity, then registers one
     * anonymous listener. Every callback in it is invoked by the SDK. Some only log, the rest also
     * send a named message to Unity.
     */
    public void InitSdk(Activity activity) {

        //Save the activity
        mActivity = activity;

        EvlaLinSdk.INSTANCE.registerSdkListener(mActivity, new EvlaLinSdkListener() {
            // Only logged. Unity gets no message for acknowledgement results, and the same holds
            // for the strategy, login, Adjust, native-ad, review and push callbacks below.
            @Override
            public void onAckPurchaseCallBack(boolean isSuccess, String errorMsg) {
                Log.d(TAG, "onAckPurchaseCallBack isSuccess：" + isSuccess + "，errorMsg: " + errorMsg);
            }

            @Override
            public void onUnAckPurchaseListFetched(List<UnAckOrderBean> list) {
                // The list must be non-null, since isEmpty is called on it after logging.
                Log.d(TAG, "onUnAckPurchaseListFetched: " + new Gson().toJson(list));
                if (!list.isEmpty()) {
                    JavaCallUnity.SendMsgToUnity("onUnAckPurchaseListFetched", new Gson().toJson(list));
                }
            }

            @Override
            public void onGameStrategyUpdate(boolean isSuccess, Map<String, GameStrategy> map) {
                Log.d(TAG, "onGameStrategyUpdate, isSuccess: " + isSuccess + " ,strategyMap: " + new Gson().toJson(map));
            }

            @Override
            public void onSdkLogin(boolean isSuccess, LoginResponse loginResponse, String errorMsg) {
                // The success branch needs both the flag and a non-null response. A true flag with
                // a null response is logged through the errorMsg branch.
                if (isSuccess && loginResponse != null) {
                    Log.d(TAG, "onSdkLogin: isSuccess=" + isSuccess + " ,response: " + loginResponse);
                } else {
                    Log.d(TAG, "onSdkLogin: isSuccess=" + isSuccess + " ,errorMsg: " + errorMsg);
                }
            }

            @Override
            public void onAdjustCallBack(boolean isOk) {
                Log.d(TAG, "onAdjustCallBack：isSuccess = " + isOk);
            }

            @Override
            public void onRewardVideoShow(String adPlacementId) {
                Log.d(TAG, "onRewardVideoShow: adScene: " + adPlacementId);
                // Show events send an empty payload. Only the failure callbacks put text in the
                // payload.
                JavaCallUnity.SendMsgToUnity("onRewardVideoShow", "");
            }

            @Override
            public void onRewardVideoClose(String adPlacementId, boolean isRewardOk) {
                Log.d(TAG, "onRewardVideoClose: adScene: " + adPlacementId + " isReward: " + isRewardOk);
                // Unity gets exactly one of two messages per close: onRewardVideoFinish when
                // isRewardOk is true, otherwise onRewardVideoClose. No separate close message
                // follows a rewarded view.
                if (isRewardOk) {
                    JavaCallUnity.SendMsgToUnity("onRewardVideoFinish", "");
                } else {
                    JavaCallUnity.SendMsgToUnity("onRewardVideoClose", "");
                }
            }

            @Override
            public void onRewardVideoShowFail(String adPlacementId, AdErrorCode adErrorCode) {
                // adErrorCode must be non-null. Its numeric code only reaches the log, and Unity
                // receives just getMessage() as the payload, as in the other ad failure callbacks.
                Log.d(TAG, "onRewardVideoShowFail: adScene: " + adPlacementId + " errorCode: " + adErrorCode.getCode() + " errorMsg: " + adErrorCode.getMessage());
                JavaCallUnity.SendMsgToUnity("onRewardVideoShowFail", adErrorCode.getMessage());
            }

            @Override
            public void onInterstitialShow(String adPlacementId) {
                Log.d(TAG, "onInterstitialShow: adScene: " + adPlacementId);
                JavaCallUnity.SendMsgToUnity("onInterstitialShow", "");
            }

            @Override
            public void onInterstitialClose(String adPlacementId) {
                Log.d(TAG, "onInterstitialClose: adScene: " + adPlacementId);
                JavaCallUnity.SendMsgToUnity("onInterstitialClose", "");
            }

            @Override
            public void onInterstitialShowFail(String adPlacementId, AdErrorCode adErrorCode) {
                Log.d(TAG, "onInterstitialShowFail: adScene: " + adPlacementId + " errorCode: " + adErrorCode.getCode() + " errorMsg: " + adErrorCode.getMessage());
                JavaCallUnity.SendMsgToUnity("onInterstitialShowFail", adErrorCode.getMessage());
            }

            @Override
            public void onBannerShow(String adPlacementId) {
                // Logged at verbose level without the placement id, unlike the other ad callbacks.
                Log.v(TAG, "onBannerShow");

                JavaCallUnity.SendMsgToUnity("onBannerShow", "");
            }

            @Override
            public void onBannerShowFail(String adPlacementId, AdErrorCode adErrorCode) {
                Log.d(TAG, "onBannerShowFail: adScene: " + adPlacementId + " errorCode: " + adErrorCode.getCode() + " errorMsg: " + adErrorCode.getMessage());

                JavaCallUnity.SendMsgToUnity("onBannerShowFail", adErrorCode.getMessage());
            }

            @Override
            public void onBannerRemoved(String adPlacementId) {
                Log.d(TAG, "onBannerRemoved: adScene: " + adPlacementId);

                // Removal sends "s" as its payload, while the show messages send an empty string.
                JavaCallUnity.SendMsgToUnity("onBannerRemoved", "s");
            }

            @Override
            public void onNativeShow(String adPlacementId) {
                Log.d(TAG, "onNativeShow: adScene: " + adPlacementId);
            }

            @Override
            public void onNativeShowFail(String adPlacementId, AdErrorCode adErrorCode) {
                Log.d(TAG, "onNativeShowFail: adScene: " + adPlacementId + " errorCode: " + adErrorCode.getCode() + " errorMsg: " + adErrorCode.getMessage());
            }

            @Override
            public void onNativeRemoved(String adPlacementId) {
                Log.d(TAG, "onNativeRemoved: adScene: " + adPlacementId);
            }

            //查询商品回调。
            @Override
            public void onProductsFetched(List<ProductInfo> productInfoList) {
                // productInfoList must be non-null for size(). The list itself is not forwarded;
                // Unity reads products through getProductList instead.
                Log.d(TAG, "onProductsFetched: list size: " + productInfoList.size());
            }

            //查询到账户中的商品回调。
            @Override
            public void onPurchasedProductsFetched(ProductType productType, List<PurchaseInfo> purchaseInfoList) {
                // Ignores both arguments and logs only whether the product named sub_pack01 counts
                // as subscribed, via isSubscribeValid, which yields "1" or an empty string.
                Log.d(TAG, "sub_pack01 isSubscribeValid:" + isSubscribeValid("sub_pack01"));
            }

            //商品购买失败回调。
            @Override
            public void onPurchaseFail(String skuId, int responseCode, String errorTypeName, String errorMsg) {
                // Logged under its own tag. responseCode is neither logged nor forwarded, and only
                // errorMsg goes to Unity.
                Log.d("BillingConnector-Main", "onPurchaseFail: productId = " + skuId
                        + " errorTypeName = " + errorTypeName
                        + " errorMsg = " + errorMsg);
                JavaCallUnity.SendMsgToUnity("onPurchaseFail", errorMsg);
            }

            //商品购买成功回调。
            @Override
            public void onPurchaseSuccess(PurchaseInfo purchaseInfo) {
                // Unity receives getOriginalJson() unchanged, not a Gson serialization of
                // PurchaseInfo as the list getters return.
                String sccPurchaseJson = purchaseInfo.getOriginalJson();
                Log.v(TAG, "onPurchaseSuccess: " + sccPurchaseJson);
                JavaCallUnity.SendMsgToUnity("onPurchaseSuccess", sccPurchaseJson);
            }

            //弹出评论
            @Override
            public void onReviewTriggerFail(String errorMsg) {
                // errorMsg is not included in the log.
                Log.d(TAG, "onReviewTriggerFail: ");
            }

            @Override
            public void onPushMessageClick(String pushId) {
                Log.d(TAG, "onPushMessageClick pushId: " + pushId);
            }
        });

    }

    @Override
    protected void onPause() {
        // Framework pause runs first, then the SDK is told; onResume below keeps the same order.
        super.onPause();
        EvlaLinSdk.INSTANCE.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        EvlaLinSdk.INSTANCE.onResume(this);
    }

    @Override
    protected void onDestroy() {

        // The SDK is torn down first, while the Unity player and the activity still exist; the
        // player is destroyed next and super.onDestroy runs last.
        EvlaLinSdk.INSTANCE.onDestroy();
        // Quit Unity
        mUnityPlayer.destroy();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The framework sees the result first, then the SDK gets the same arguments unchanged.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EvlaLinSdk.INSTANCE.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarded to the SDK after super with the same request code, result code and intent.
        super.onActivityResult(requestCode, resultCode, data);
        EvlaLinSdk.INSTANCE.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A push notification tapped while the activity is alive: the SDK reports the click.
        super.onNewIntent(intent);
        EvlaLinSdk.INSTANCE.onNewIntent(intent);
    }


    //产品购买接口
    static public void purchase(String productId) {
        // Uses the static mActivity, so it needs InitSdk to have run; the outcome arrives later in
        // onPurchaseSuccess or onPurchaseFail.
        Log.v("[Pay]", "purchase: " + productId);
        EvlaLinSdk.INSTANCE.purchase(mActivity, productId);
    }

    //产品订阅接口
    static public void subscribe(String productId) {
        Log.v("[Pay]", "subscribe: " + productId);
        // Same precondition on mActivity as purchase. The result comes back through the same
        // purchase callbacks.
        EvlaLinSdk.INSTANCE.subscribe(mActivity, productId);
    }

    /**
     * Returns a string rather than a boolean: "1" when the SDK reports the subscription valid,
     * otherwise an empty string, so callers test for "1".
     */
    static public String isSubscribeValid(String productId) {
        boolean result = EvlaLinSdk.INSTANCE.isSubscribeValid(productId);
        Log.v("[Pay]", "isSubscribeValid: " + productId + ":" + result);
        return result ? "1" : "";
    }

    static public String getProductList() {
        // Reads the list the SDK currently holds without starting a fetch. Gson turns an empty
        // list into [] and a null list into "null".
        List<ProductInfo> infoList = EvlaLinSdk.INSTANCE.getProductList();
        String strListJson = new Gson().toJson(infoList);
        Log.v("[Pay]", "getProductList: " + strListJson);
        return strListJson;
    }

    //获取账户中商品信息列表
    static public String getPurchaseInfoList() {
        // Same pattern as getProductList, applied to the purchases the SDK currently holds.
        List<PurchaseInfo> infoList = EvlaLinSdk.INSTANCE.getPurchaseInfoList();
        String strListJson = new Gson().toJson(infoList);
        Log.v("[Pay]", "getPurchaseInfoList: " + strListJson);
        return strListJson;
    }

    //请求未核销列表，内购需要开发者自己进行核销 (可选)
    static public void RequestUnAckOrderList() {
        // Only starts the request. The list comes back later in onUnAckPurchaseListFetched, and
        // the acknowledgement result comes back in onAckPurchaseCallBack.
        Log.v("[RequestUnAckOrderList]", "SDK请求未核销商品: ");
        EvlaLinSdk.INSTANCE.requestUnAckOrderList();
    }

    //已核销内购订单
    static public void ackPurchase(String purchaseToken) {
        Log.v("[ackPurchase]", "核销订单: " + purchaseToken);
        // The purchase token is passed to the SDK exactly as received.
        EvlaLinSdk.INSTANCE.ackPurchase(purchaseToken);
    }

    //激励广告接口
    static public void showReward(String strSence) {
        // strSence is handed to the SDK unchanged. The outcome returns through the onRewardVideo
        // callbacks.
        EvlaLinSdk.INSTANCE.showRewardAd(strSence);
    }

    //插屏广告接口
    static public void showInterstitial(String strSence) {
        // The outcome returns through onInterstitialShow, onInterstitialClose or
        // onInterstitialShowFail.
        EvlaLinSdk.INSTANCE.showInterAd(strSence);
    }

    //Banner广告显示接口
    static public void showBanner(String strSence) {
        // Defaults to BannerPosition.Bottom with auto refresh off.
        EvlaLinSdk.INSTANCE.showBannerAd(strSence, BannerPosition.Bottom, false);
    }

    static public void showBanner(String strSence, int nPos) {
        // nPos indexes BannerPosition.values() in declaration order, so 0 is the first constant. A
        // value below 0 or at least values().length throws ArrayIndexOutOfBoundsException.
        EvlaLinSdk.INSTANCE.showBannerAd(strSence, BannerPosition.values()[nPos], false);
    }

    static public void showBanner(String strSence, int nPos, Boolean AutoRefresh) {
        // Same index rule for nPos. AutoRefresh is passed through instead of the fixed false.
        EvlaLinSdk.INSTANCE.showBannerAd(strSence, BannerPosition.values()[nPos], AutoRefresh);
    }

    //Banner广告隐藏接口
    static public void hideBanner(String strSence) {
        EvlaLinSdk.INSTANCE.hideBannerAd(strSence);
    }


    //激励广告接口
    static public void showReward() {
        // The parameterless overloads pass an empty scene name, except showInterstitial, which
        // passes "scenen".
        showReward("");
    }

    //插屏广告接口
    static public void showInterstitial() {
        showInterstitial("scenen");
    }

    //Banner广告显示接口
    static public void showBanner() {
        showBanner("");
    }

    static public void showBanner(int nPos) {
        // Empty scene name, with the same index rule for nPos as above.
        showBanner("", nPos);
    }

    static public void showBanner(int nPos, Boolean AutoRefresh) {
        showBanner("", nPos, AutoRefresh);
    }

    //Banner广告隐藏接口
    static public void hideBanner() {
        hideBanner("");
    }


    public void requestReview() {
        // An instance method, unlike the static bridge methods, so it needs this activity object.
        // A failure comes back through onReviewTriggerFail.
        EvlaLinSdk.INSTANCE.requestReview(this);
    }

    static public void vibrate(int milliseconds, int timings, int repeat) {
        // Packs the two ints into a two-element pattern in argument order, widened to long. For
        // example, vibrate(100, 200, -1) passes {100, 200} with repeat -1.
        long[] timing = {milliseconds, timings};
        EvlaLinSdk.INSTANCE.vibrate(timing, repeat);
    }

    static public void vibrate(int milliseconds) {
        EvlaLinSdk.INSTANCE.vibrate(milliseconds);
    }

    static public void vibrateCancel() {
        EvlaLinSdk.INSTANCE.vibrateCancel();
    }

    /**
     * Reads versionName through UnityPlayer.currentActivity rather than mActivity. On
     * NameNotFoundException it prints the trace and returns "unknown".
     */
    public static String getVersion() {
        try {
            PackageManager packageManager = UnityPlayer.currentActivity.getPackageManager();
            String packageName = UnityPlayer.currentActivity.getPackageName();
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            String versionName = packageInfo.versionName;
            // 打印或返回版本信息
            Log.d("AppVersion", "Version Name: " + versionName);
            return versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "unknown";
    }

    static public void trackEvent1(String evName) {
        Log.v("ThinkingAnalytics", "trackEvent1: " + evName);
        // Passes the name straight to StatisticsUtils. trackEvent2 below also passes jdata as a
        // raw string, without parsing it here.
        StatisticsUtils.INSTANCE.trackEvent(evName);
    }

    static public void trackEvent2(String evName, String jdata) {
        Log.v("ThinkingAnalytics", "trackEvent2: " + evName + "  " + jdata);
        StatisticsUtils.INSTANCE.trackEvent(evName, jdata);
    }

    public void showTestAD() {
        EvlaLinSdk.INSTANCE.showTestPanel();
    }


    static public void NewTrackEvent(String evtid, String scene, String level) {
        // Maps the known names to UserSceneConst values; any other evtid leaves new_evtid as an
        // empty string, which is still passed on. level must parse as a decimal int: "12" becomes
        // 12, while "" or "1.5" makes parseInt throw NumberFormatException.
        String new_evtid = "";
        switch (evtid) {
            case "USER_LEVEL_WIN":
                new_evtid = UserSceneConst.USER_LEVEL_WIN;
                break;
            case "USER_LEVEL_RETRY":
                new_evtid = UserSceneConst.USER_LEVEL_RETRY;
                break;
            case "USER_LEVEL_START":
                new_evtid = UserSceneConst.USER_LEVEL_START;
                break;
            case "USER_LEVEL_LOSE":
                new_evtid = UserSceneConst.USER_LEVEL_LOSE;
                // USER_LEVEL_LOSE is the only case that writes an extra log line.
                Log.v("ThinkingAnalytics", "游戏失败用户事件上报！ ");
                break;
            case "USER_LEVEL_ACTION":
                new_evtid = UserSceneConst.USER_LEVEL_ACTION;
                break;
            case "USER_LEVEL_TIPS":
                new_evtid = UserSceneConst.USER_LEVEL_TIPS;
                break;
            case "USER_LEVEL_SKIP":
                new_evtid = UserSceneConst.USER_LEVEL_SKIP;
                break;
            case "USER_LEVEL_EXIT":
                new_evtid = UserSceneConst.USER_LEVEL_EXIT;
                break;
        }
        Log.v("ThinkingAnalytics", "NewTrackEvent: " + new_evtid + "  " + scene + "  Level: " + level);
        EvlaLinSdk.INSTANCE.setUserScene(new_evtid, Integer.parseInt(level), scene);
    }

    static public void setSuperProperties(String properties) {
        ThinkingAnalyticsSDK sdk = StatisticsUtils.INSTANCE.getThinkingAnalyticsSDK();
        // Returns without logging when StatisticsUtils has no analytics instance yet. The four
        // user* methods below follow the same check, parse and call sequence.
        if (sdk == null) return;
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.v("ThinkingAnalytics", "setSuperProperties: " + properties);
        sdk.setSuperProperties(jsonObject);
    }

    static public void userEventAdd(String properties) {
        ThinkingAnalyticsSDK sdk = StatisticsUtils.INSTANCE.getThinkingAnalyticsSDK();
        if (sdk == null) return;
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.v("ThinkingAnalytics", "userEventAdd: " + properties);
        sdk.user_add(jsonObject);
    }

    static public void userEventUnset(String properties) {
        ThinkingAnalyticsSDK sdk = StatisticsUtils.INSTANCE.getThinkingAnalyticsSDK();
        if (sdk == null) return;
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.v("ThinkingAnalytics", "userEventUnset: " + properties);
        // Unlike the other user calls, user_unset also receives the current time as a new Date.
        sdk.user_unset(jsonObject, new Date());
    }

    static public void userEventSetOnce(String properties) {
        ThinkingAnalyticsSDK sdk = StatisticsUtils.INSTANCE.getThinkingAnalyticsSDK();
        if (sdk == null) return;
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.v("ThinkingAnalytics", "userEventSetOnce: " + properties);
        sdk.user_setOnce(jsonObject);
    }

    static public void userEventSet(String properties) {
        ThinkingAnalyticsSDK sdk = StatisticsUtils.INSTANCE.getThinkingAnalyticsSDK();
        if (sdk == null) return;
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.v("ThinkingAnalytics", "userEventSet: " + properties);
        sdk.user_set(jsonObject);
    }

    public void setSplashAdDisable(boolean isDisabled) {
        Log.v("开屏广告", "開屏廣告是否關閉：" + isDisabled);
    }


    static public void trackAdjustEvent(String token) {
        // The event is built from the token alone, with no revenue or callback parameters added
        // before it is tracked.
        AdjustEvent event = new AdjustEvent(token);
        AdjustTrackUtils.INSTANCE.trackEvent(event);
        Log.v("trackAdjustEvent", token);
    }


}
