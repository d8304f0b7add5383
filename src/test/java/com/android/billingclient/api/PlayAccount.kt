package com.android.billingclient.api

/** Test-only hook into the Play Billing stand-in: pays for flows and owns purchases (main code cannot). */
object PlayAccount {
    var paid: Boolean
        get() = BillingClient.paid
        set(value) { BillingClient.paid = value }

    /** The purchases the account owns now. */
    fun owned(): List<Purchase> = synchronized(BillingClient.ownedPurchases) { BillingClient.ownedPurchases.toList() }

    /** The account owns [productId], queried under Play type [type]; [acknowledged] as Play keeps it. */
    fun own(productId: String, type: String, acknowledged: Boolean): Purchase =
        Purchase("com.evlaLin.mediation", productId, type).also {
            if (acknowledged) it.setAcknowledged()
            synchronized(BillingClient.ownedPurchases) { BillingClient.ownedPurchases.add(it) }
        }

    fun reset() {
        BillingClient.paid = false
        synchronized(BillingClient.ownedPurchases) { BillingClient.ownedPurchases.clear() }
    }
}
