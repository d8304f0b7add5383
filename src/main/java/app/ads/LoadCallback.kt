package app.ads

/** What an ad slot calls when its ad starts loading, while the ad cache waits for it (AdSlot.provider). */
typealias LoadCallback = (Boolean) -> Boolean
