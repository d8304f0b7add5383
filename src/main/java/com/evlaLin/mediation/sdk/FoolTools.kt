package com.evlaLin.mediation.sdk

import android.content.Context
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.os.Build
import java.security.MessageDigest
import java.util.Locale

/**
 * Licence check: whether the app is signed with the certificate that a configured signature names.
 */
object FoolTools {

    /**
     * True when [sign], the fingerprint of a certificate (hex MD5, SHA-1 or SHA-256; colons and case ignored), is the
     * fingerprint of a certificate that the app is signed with now. Anything else, an empty [sign] included, is false.
     */
    @JvmStatic
    fun isFool(context: Context, sign: String): Boolean {
        val fingerprint = sign.trim().replace(":", "").uppercase(Locale.ROOT)
        val algorithm = when (fingerprint.length) {
            32 -> "MD5"
            40 -> "SHA-1"
            64 -> "SHA-256"
            else -> return false
        }
        return signingCertificates(context).any { certificate ->
            MessageDigest.getInstance(algorithm).digest(certificate.toByteArray())
                .joinToString("") { String.format(Locale.ROOT, "%02X", it) } == fingerprint
        }
    }

    /** The certificates that sign the installed app now (past certificates of a rotation excluded). */
    @Suppress("DEPRECATION")
    private fun signingCertificates(context: Context): Array<Signature> {
        val packageManager = context.packageManager
        return try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                packageManager.getPackageInfo(context.packageName, PackageManager.GET_SIGNING_CERTIFICATES)
                    .signingInfo?.apkContentsSigners
            } else {
                packageManager.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES).signatures
            } ?: emptyArray()
        } catch (e: PackageManager.NameNotFoundException) {
            emptyArray()
        }
    }
}
