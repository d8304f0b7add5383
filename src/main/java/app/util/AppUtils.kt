/*
 * Small helpers that read this app's own package data from PackageManager and ApplicationInfo,
 * copy text to the clipboard with a toast, and measure the installed APK. Lookup failures give
 * fallback values instead of exceptions: null, 0 or -1.0.
 */
package app.util

import StrDecryptor.StringDecoder
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.widget.Toast
import java.io.File
import java.util.Locale

object AppUtils {

    /**
     * 获取 AndroidManifest.xml 里的元数据
     */
    fun getMetaData(context: Context, key: String): String? {
        // A null result covers both a missing package and a manifest without any meta-data.
        try {
            val ai = context.packageManager.getApplicationInfo(
                context.packageName,
                PackageManager.GET_META_DATA
            )
            val metaData = ai.metaData
            return metaData?.getString(key)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return null
    }

    fun getVersionCode(context: Context): Long {
        var versionCode = 0L
        try {
            val packageManager = context.packageManager
            // context.packageName 为应用包名，flags 为 0
            val packInfo = packageManager.getPackageInfo(
                context.packageName,
                0
            )
            // From P on, longVersionCode also carries the major version in its upper 32 bits,
            // while older systems give only the int code.
            versionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                packInfo.longVersionCode
            } else {
                packInfo.versionCode.toLong()
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return versionCode
    }

    // 获取应用最低支持系统版本
    fun getMinSdkVersion(context: Context): Int {
        return  context.applicationInfo.minSdkVersion
    }

    // 获取应用目标支持系统版本
    fun getTargetSdkVersion(context: Context): Int {
        return  context.applicationInfo.targetSdkVersion
    }

    /**
     * 复制到剪切板并提示
     */
    fun copyToClipboard(context: Context, label : String, text : String) {
        //获取剪贴板管理器
        val cm = context.getSystemService(StringDecoder.decode("", "")) as ClipboardManager
        // 创建普通字符型ClipData
        val mClipData = ClipData.newPlainText(label, text)
        // 将ClipData内容放到系统剪贴板里。
        cm.setPrimaryClip(mClipData)
        // The toast shows the full copied text after a decoded prefix.
        Toast.makeText(context, StringDecoder.decode("", "") + text, Toast.LENGTH_SHORT).show()
    }

    fun getApkSizeMb(context: Context): Double {
        return try {
            val apkPath = context.packageManager
                .getApplicationInfo(context.packageName, 0).sourceDir
            val apkFile = File(apkPath)
            val size = apkFile.length().toDouble()
            String.format(Locale.US, StringDecoder.decode("", ""), size / 1024.0 / 1024.0).toDouble()
            // 返回单位为 MB
        } catch (e: Exception) {
            // Any exception, such as a missing package or a formatted string the parse rejects,
            // returns -1.0.
            e.printStackTrace()
            -1.0
        }
    }
}
