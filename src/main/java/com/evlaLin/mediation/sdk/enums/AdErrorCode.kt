/*
 * Pairs an integer ad error code with a message and keeps a table that maps each known code to a
 * default message. Callers build instances through create, where a message passed by the caller
 * overrides the table entry, or through fromCode, which always takes the table entry. A code
 * missing from the table gets one shared fallback message in either path. The codes group by
 * leading digit: show checks from 10000001 upward, 20000001 for zero volume and 30000001 for a
 * fill without an activity.
 */
package com.evlaLin.mediation.sdk.enums

import StrDecryptor.StringDecoder

/** 广告错误码数据类 */
data class AdErrorCode(val code: Int, var message: String) {

    /**
     * Joins two decoded fragments around the code and the message and ends with ')'. For example,
     * code 10000003 gives first fragment + "10000003" + second fragment + message + ")".
     */
    override fun toString(): String {
        return StringDecoder.decode("", "") + code + StringDecoder.decode("", "") + message + ')'
    }

    /**
     * The table can refer to constants declared further down because const val values are
     * compile-time constants inlined where they are used. It does not depend on the order in which
     * the companion initializes them.
     */
    companion object {
        // 错误码配置表
        private val defaultErrorCodes = mapOf(
            CODE_SHOW_FAILED_AD_FAIL to StringDecoder.decode("", ""),
            CODE_SHOW_FAILED_FULL_AD_SHOWING to StringDecoder.decode("", ""),
            CODE_SHOW_FAILED_AD_NOT_READY to StringDecoder.decode("", ""),
            CODE_SHOW_FAILED_CONFIG_SWITCH_OFF to StringDecoder.decode("", ""),
            CODE_SHOW_FAILED_CONFIG_LEVEL to StringDecoder.decode("", ""),
            CODE_SHOW_FAILED_CONFIG_PLAY_TIME to StringDecoder.decode("", ""),
            CODE_SHOW_FAILED_CONFIG_IMPRESSION_INTERVAL to StringDecoder.decode("", ""),
            CODE_SHOW_FAILED_CONFIG_LEVEL_INTERVAL to StringDecoder.decode("", ""),
            CODE_SHOW_FAILED_CONFIG_DAILY_LIMIT to StringDecoder.decode("", ""),
            CODE_SHOW_FAILED_NO_CONFIG to StringDecoder.decode("", ""),
            CODE_SHOW_FAILED_CONFIG_LAUNCH_TIMES to StringDecoder.decode("", ""),
            CODE_SHOW_FAILED_VOLUME_NONE to StringDecoder.decode("", ""),
            CODE_SHOW_FAILED_REMOVE_AD to StringDecoder.decode("", ""),
            CODE_SHOW_FAILED_SHORT_DEVICE to StringDecoder.decode("", ""),
            CODE_SHOW_FAILED_CONFIG_TIMES_INTERVAL to StringDecoder.decode("", ""),
            CODE_SHOW_FAILED_CONFIG_DAY_INTERVAL to StringDecoder.decode("", ""),
            CODE_SHOW_FAILED_SDK_NOT_INIT to StringDecoder.decode("", ""),
            CODE_FILL_FAILED_ACTIVITY_NULL to StringDecoder.decode("", ""),
            CODE_SHOW_FAILED_AD_SDK_NOT_INIT to StringDecoder.decode("", ""),
            CODE_SHOW_FAILED_AD_SDK_INIT_FAIL to StringDecoder.decode("", ""),
            CODE_SHOW_FAILED_CONFIG_RV_INTER_IMPRESSION_INTERVAL to StringDecoder.decode("", "")
        )

        /** 广告加载结果为 FAIL */
        const val CODE_SHOW_FAILED_AD_FAIL = 10000001

        /** 当前全屏广告正在展示中，无法展示另一个全屏 */
        const val CODE_SHOW_FAILED_FULL_AD_SHOWING = 10000002

        /** 广告未就绪，不符合广告展示的条件 */
        const val CODE_SHOW_FAILED_AD_NOT_READY = 10000003

        /** 广告配置开关关闭 */
        const val CODE_SHOW_FAILED_CONFIG_SWITCH_OFF = 10000004

        /** 通关等级配置限制 */
        const val CODE_SHOW_FAILED_CONFIG_LEVEL = 10000005

        /** 游戏时长未达标配置限制 */
        const val CODE_SHOW_FAILED_CONFIG_PLAY_TIME = 10000006

        /** 广告间隔未达标时间限制配置 */
        const val CODE_SHOW_FAILED_CONFIG_IMPRESSION_INTERVAL = 10000007

        /** 通关等级间隔配置限制 */
        const val CODE_SHOW_FAILED_CONFIG_LEVEL_INTERVAL = 10000008

        /** 达到当天广告展示的展示次数上限限制 */
        const val CODE_SHOW_FAILED_CONFIG_DAILY_LIMIT = 10000009

        /** 无法获取广告配置 */
        const val CODE_SHOW_FAILED_NO_CONFIG = 10000010

        /** 启动次数配置限制 */
        const val CODE_SHOW_FAILED_CONFIG_LAUNCH_TIMES = 10000011

        /** 移除广告 */
        const val CODE_SHOW_FAILED_REMOVE_AD = 10000012

        /** 展示次数间隔未达标 */
        const val CODE_SHOW_FAILED_CONFIG_TIMES_INTERVAL = 10000014

        /** 天数间隔未达到配置中的要求 */
        const val CODE_SHOW_FAILED_CONFIG_DAY_INTERVAL = 10000015

        /** 位于展示的 activity 上下文为空导致广告 view 无法填充*/
        const val CODE_FILL_FAILED_ACTIVITY_NULL = 30000001

        /** 激励视频与插屏之间的展示间隔未达到配置中的要求 */
        const val CODE_SHOW_FAILED_CONFIG_RV_INTER_IMPRESSION_INTERVAL = 10000019

        /**
         * 10000013 fills the gap between CODE_SHOW_FAILED_REMOVE_AD and
         * CODE_SHOW_FAILED_CONFIG_TIMES_INTERVAL. Each constant needs a distinct value, because
         * mapOf keeps only the last pair for a repeated key and would silently replace an earlier
         * message.
         */
        const val CODE_SHOW_FAILED_SHORT_DEVICE = 10000013

        /** 游戏音量为 0，无法弹出广告 */
        const val CODE_SHOW_FAILED_VOLUME_NONE = 20000001

        /** 广告 SDK 还未进行初始化 */
        const val CODE_SHOW_FAILED_AD_SDK_NOT_INIT = 10000017

        /** SDK 还未进行初始化 */
        const val CODE_SHOW_FAILED_SDK_NOT_INIT = 10000016

        /** 广告 SDK 初始化失败 */
        const val CODE_SHOW_FAILED_AD_SDK_INIT_FAIL = 10000018

        /**
        * 创建错误码实例
        * @param code 错误码
        * @param customMessage 自定义错误信息（可选）
        * @return AdErrorCode 实例
        */
        fun create(code: Int, customMessage: String? = null): AdErrorCode {
            // Only a null customMessage falls back to the table. An empty but non-null string is
            // kept as given.
            val defaultMessage = defaultErrorCodes[code] ?: StringDecoder.decode("", "") // 默认错误信息
            return AdErrorCode(code, customMessage ?: defaultMessage)
        }

        /**
        * 通过错误码获取标准错误信息
        */
        fun fromCode(code: Int): AdErrorCode {
            // Equivalent to create(code) with no custom message. message is a var, so a caller can
            // still replace the text after this returns.
            return AdErrorCode(
                code,
                defaultErrorCodes[code] ?: StringDecoder.decode("", "")
            )
        }
    }
}
