/*
 * Scans the running app's own installed package archive for an entry inside the named folder, and
 * answers false when the archive cannot be opened or read.
 */
package app.util

import StrDecryptor.StringDecoder
import android.content.Context

import java.util.Collections
import java.util.zip.ZipFile

object ApkEntryChecker {

    fun hasApkFolderEntry(context: Context, folderName: String): Boolean {
        return try {
            // The archive is opened from the app's source path and closed by use; any() stops at
            // the first entry that starts with a decoded prefix plus folderName and a slash and
            // ends with a decoded suffix.
            ZipFile(context.applicationInfo.sourceDir).use { apkFile ->
                Collections.list(apkFile.entries()).any { entry ->
                    entry.name.startsWith(StringDecoder.decode("", "") + "$folderName/") && entry.name.endsWith(
                        StringDecoder.decode("", "")
                    )
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }
}
