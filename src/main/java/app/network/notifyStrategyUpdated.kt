package app.network

import app.ads.GameSdk

fun notifyStrategyUpdated() {
    val listener = GameSdk.AdSdkManager.sdkListener
    listener?.onGameStrategyUpdate(
        true,
        StrategyLoader.sceneStrategies
    )
}
