/*
 * Tells the SDK listener, if set, that the scene strategies were updated.
 */
package app.network

import app.ads.AdSdkManager

fun notifyStrategyUpdated() {
    val listener = AdSdkManager.sdkListener
    listener?.onGameStrategyUpdate(
        true,
        StrategyLoader.sceneStrategies
    )
}
