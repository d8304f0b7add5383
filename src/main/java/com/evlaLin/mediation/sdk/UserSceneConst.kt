/*
 * Defines eight level-related string constants. Each is decoded once when the companion object is
 * initialized.
 */
package com.evlaLin.mediation.sdk

import StrDecryptor.StringDecoder
interface UserSceneConst {
    companion object {
        @JvmField
        val USER_LEVEL_START =
            StringDecoder.decode("", "")
        @JvmField
        val USER_LEVEL_WIN =
            StringDecoder.decode("", "")
        @JvmField
        val USER_LEVEL_LOSE =
            StringDecoder.decode("", "")
        @JvmField
        val USER_LEVEL_TIPS =
            StringDecoder.decode("", "")
        @JvmField
        val USER_LEVEL_SKIP =
            StringDecoder.decode("", "")
        @JvmField
        val USER_LEVEL_RETRY =
            StringDecoder.decode("", "")
        @JvmField
        val USER_LEVEL_EXIT =
            StringDecoder.decode("", "")
        @JvmField
        val USER_LEVEL_ACTION =
            StringDecoder.decode("", "")
    }
}
