package app.network

import app.ads.GameSdk

fun gameStrategyNotifier() {
    GameSdk.AdSdkManager.sdkListener?.onGameStrategyUpdate(
        false,
        AdRequestState.strategyState
    )
}
