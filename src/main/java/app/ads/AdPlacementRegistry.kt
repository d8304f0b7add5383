/*
 * Holds eight placement identifiers, each produced by StringDecoder.decode on first use of the
 * object, and answers whether a string equals any of them.
 */
package app.ads

import StrDecryptor.StringDecoder
object AdPlacementRegistry {
    val firstPlacementId = StringDecoder.decode("", "")
    val secondPlacementId = StringDecoder.decode("", "")
    val thirdPlacementId = StringDecoder.decode("", "")
    val fourthPlacementId = StringDecoder.decode("", "")
    val fifthPlacementId = StringDecoder.decode("", "")
    val sixthPlacementId = StringDecoder.decode("", "")
    val seventhPlacementId = StringDecoder.decode("", "")
    val eighthPlacementId = StringDecoder.decode("", "")

    init {
        StringDecoder.decode("", "")
    }

    /**
     * Compares by string equality against all eight fields in one when branch; any input matching
     * none of them returns false.
     */
    fun isKnownPlacement(value: String): Boolean {
        return when (value) {
            firstPlacementId, secondPlacementId, thirdPlacementId, fourthPlacementId,
            fifthPlacementId, sixthPlacementId, seventhPlacementId, eighthPlacementId ->
                true
            else -> false
        }
    }
}
