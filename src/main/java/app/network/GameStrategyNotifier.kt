/*
 * Pushes the current scene strategies, flagged false, to the ad SDK listener when one is set.
 */
package app.network

import app.ads.AdSdkManager

fun gameStrategyNotifier() {
    AdSdkManager.sdkListener?.onGameStrategyUpdate(
        false,
        StrategyLoader.sceneStrategies
    )
}
