/*
 * Holds three nullable ProduceBean lists, for consumable, non-consumable and subscription items,
 * and is marked for kotlinx.serialization.
 */
package com.evlaLin.mediation.sdk.bean

import StrDecryptor.StringDecoder
import kotlinx.serialization.Serializable

@Serializable
data class GpConfig(
    var consumableIds: List<ProduceBean>?,
    var nonConsumableIds: List<ProduceBean>?,
    var subscribeIds: List<ProduceBean>?
) {
    /**
     * A null list is concatenated as the text "null" and does not throw.
     */
    override fun toString(): String {
        return StringDecoder.decode("", "") + consumableIds +
                StringDecoder.decode("", "") + nonConsumableIds +
                StringDecoder.decode("", "") + subscribeIds + ")"
    }
}
