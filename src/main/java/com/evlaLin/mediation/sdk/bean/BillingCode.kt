/*
 * Defines integer billing error codes and maps them to readable messages. Codes are grouped by
 * range: single conditions sit on multiples of 10000 from 100000 to 240000, and numbered families
 * cover consume errors (1300xx), platform errors (2200xx) and props ack errors (5000xx).
 * getMessageByCode looks a code up in the private map and falls back to a default message for any
 * code the map lacks.
 */
package com.evlaLin.mediation.sdk.bean

import StrDecryptor.StringDecoder
object BillingCode {
    const val CODE_CLIENT_NOT_READY: Int = 100000

    const val CODE_CLIENT_DISCONNECTED: Int = 110000

    const val CODE_PRODUCT_NOT_EXIST: Int = 120000

    const val CODE_CONSUME_ERROR1: Int = 130001

    const val CODE_CONSUME_ERROR2: Int = 130002

    const val CODE_CONSUME_ERROR3: Int = 130003

    const val CODE_CONSUME_ERROR4: Int = 130004

    const val CODE_CONSUME_ERROR5: Int = 130005

    const val CODE_CONSUME_ERROR6: Int = 130006

    const val CODE_CONSUME_ERROR7: Int = 130007

    const val CODE_CONSUME_ERROR8: Int = 130008

    const val CODE_CONSUME_ERROR9: Int = 130009

    const val CODE_CONSUME_ERROR10: Int = 130010

    const val CODE_USER_CANCELED: Int = 140000

    const val CODE_SERVICE_UNAVAILABLE: Int = 150000

    const val CODE_BILLING_UNAVAILABLE: Int = 160000

    const val CODE_ITEM_UNAVAILABLE: Int = 170000

    const val CODE_DEVELOPER_ERROR: Int = 180000

    /**
     * CODE_ERROR at 190000 is a mapped code with its own message, separate from the fallback that
     * getMessageByCode returns for unmapped codes.
     */
    const val CODE_ERROR: Int = 190000

    const val CODE_ITEM_ALREADY_OWNED: Int = 200000

    const val CODE_PLATFORM_ERROR1: Int = 220001

    const val CODE_PLATFORM_ERROR2: Int = 220002

    const val CODE_PLATFORM_ERROR3: Int = 220003

    const val CODE_PLATFORM_ERROR4: Int = 220004

    const val CODE_PLATFORM_ERROR5: Int = 220005

    const val CODE_PLATFORM_ERROR6: Int = 220006

    const val CODE_PLATFORM_ERROR7: Int = 220007

    const val CODE_NETWORK_ERROR: Int = 230000

    const val CODE_FEATURE_NOT_SUPPORTED: Int = 240000



    /**
     * The props ack codes 500001 to 500007 have no entry in messageMap, so getMessageByCode
     * returns the fallback message for each of them.
     */
    const val CODE_PROPS_ACK_ERROR1: Int = 500001

    const val CODE_PROPS_ACK_ERROR2: Int = 500002

    const val CODE_PROPS_ACK_ERROR3: Int = 500003

    const val CODE_PROPS_ACK_ERROR4: Int = 500004

    const val CODE_PROPS_ACK_ERROR5: Int = 500005

    const val CODE_PROPS_ACK_ERROR6: Int = 500006

    const val CODE_PROPS_ACK_ERROR7: Int = 500007

    // Message for each billing error code
    private val messageMap = mapOf(
        CODE_CLIENT_NOT_READY to StringDecoder.decode("", "")
        , CODE_CLIENT_DISCONNECTED to StringDecoder.decode("", "")
        , CODE_PRODUCT_NOT_EXIST to StringDecoder.decode("", "")
        , CODE_CONSUME_ERROR1 to StringDecoder.decode("", "")
        , CODE_CONSUME_ERROR2 to StringDecoder.decode("", "")
        , CODE_CONSUME_ERROR3 to StringDecoder.decode("", "")
        , CODE_CONSUME_ERROR4 to StringDecoder.decode("", "")
        , CODE_CONSUME_ERROR5 to StringDecoder.decode("", "")
        , CODE_CONSUME_ERROR6 to StringDecoder.decode("", "")
        , CODE_CONSUME_ERROR7 to StringDecoder.decode("", "")
        , CODE_CONSUME_ERROR8 to StringDecoder.decode("", "")
        , CODE_CONSUME_ERROR9 to ""
        , CODE_CONSUME_ERROR10 to StringDecoder.decode("", "")
        , CODE_USER_CANCELED to StringDecoder.decode("", "")
        , CODE_SERVICE_UNAVAILABLE to StringDecoder.decode("", "")
        , CODE_BILLING_UNAVAILABLE to StringDecoder.decode("", "")
        , CODE_ITEM_UNAVAILABLE to StringDecoder.decode("", "")
        , CODE_DEVELOPER_ERROR to StringDecoder.decode("", "")
        , CODE_ERROR to StringDecoder.decode("", "")
        , CODE_ITEM_ALREADY_OWNED to StringDecoder.decode("", "")
        , CODE_PLATFORM_ERROR1 to StringDecoder.decode("", "")
        , CODE_PLATFORM_ERROR2 to StringDecoder.decode("", "")
        , CODE_PLATFORM_ERROR3 to StringDecoder.decode("", "")
        , CODE_PLATFORM_ERROR4 to StringDecoder.decode("", "")
        , CODE_PLATFORM_ERROR5 to StringDecoder.decode("", "")
        , CODE_PLATFORM_ERROR6 to StringDecoder.decode("", "")
        , CODE_PLATFORM_ERROR7 to StringDecoder.decode("", "")
        , CODE_NETWORK_ERROR to StringDecoder.decode("", "")
        , CODE_FEATURE_NOT_SUPPORTED to StringDecoder.decode("", "")
    )

    /**
     * Any unmapped code, such as 500003 or an unknown 999999, yields the decoded fallback instead
     * of null, so callers get a non-null String. The map is built once, when the object is first
     * initialized. Reading a const code does not trigger that initialization, because const vals
     * are inlined at compile time.
     */
    fun getMessageByCode(code: Int): String {
        return messageMap[code] ?: StringDecoder.decode("", "")
    }


}
