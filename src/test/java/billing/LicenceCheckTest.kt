package billing

import android.content.pm.Signature
import android.content.pm.SigningInfo
import app.ads.AdSdkManager
import com.evlaLin.mediation.sdk.FoolTools
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import wonder.WonderActivity
import java.security.MessageDigest

/**
 * The licence check refuses: the SDK's config and each purchase need the app's own signing certificate. The test
 * makes no key for it: it only shows that what is not the app's certificate is refused.
 */
@RunWith(RobolectricTestRunner::class)
class LicenceCheckTest {
    private fun fingerprint(algorithm: String, cert: Signature) =
        MessageDigest.getInstance(algorithm).digest(cert.toByteArray()).joinToString(":") { "%02x".format(it) }

    @Test
    fun anythingButTheAppsOwnCertificateIsRefused() {
        BillingRig.attach()
        // The config asset has a hidden name, so no config is ever found from it: the SDK refuses.
        AdSdkManager.sdkConfig = null
        assertThrows(IllegalArgumentException::class.java) { AdSdkManager.loadSdkConfig() }
        BillingRig.attach()
        BillingRig.startBilling()

        // The installed app, signed with a certificate of its own.
        val app = AdSdkManager.application
        val cert = Signature("30820101a003020102".repeat(4))
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).signingInfo =
            SigningInfo().also { shadowOf(it).setSignatures(arrayOf(cert)) }
        val other = Signature("30820101a003020103".repeat(4))
        val hidden = List(8) { "" } // the built-in fingerprints are hidden strings

        // A purchase goes through the check (PurchaseTracker.checkBlockedSkus): refused, no fingerprint matches.
        AdSdkManager.sdkSignList = ArrayList(hidden + fingerprint("SHA-256", other))
        assertThrows(IllegalArgumentException::class.java) { WonderActivity.purchase("coins_100") }

        val refused = listOf(fingerprint("SHA-1", other), fingerprint("MD5", other), fingerprint("SHA-256", cert).dropLast(3), "")
        assertEquals(List(refused.size) { false }, refused.map { FoolTools.isFool(app, it) })
    }
}
