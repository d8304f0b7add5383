/*
 * Reads every entry of the app's installed APK, keeps those whose names pass a prefix and suffix
 * filter, and parses each as a 64-bit ELF file to judge the alignment of its PT_LOAD segments.
 * collectNativeLibs walks the zip and passes each stream to scanEntry, which puts the entry into
 * the aligned or unaligned list of one shared TaskBatch or records a reason for it. The read
 * helpers use fixed ELF64 offsets and follow the buffer's byte order, which must be set first.
 */
package app.util

import android.content.Context
import android.util.Log
import StrDecryptor.StringDecoder
import java.io.InputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.zip.ZipEntry
import java.util.zip.ZipFile

object NativeLibScanner {
    @JvmField
    val TAG: String = StringDecoder.decode("", "")

    /**
     * Exceptions from opening or walking the zip are not caught here; only the per-entry parsing
     * in scanEntry catches its own errors.
     */
    @JvmStatic
    fun collectNativeLibs(context: Context): TaskBatch {
        val batch = TaskBatch()
        val apkPath = context.applicationInfo.sourceDir
        Log.d(
            TAG,
            StringDecoder.decode("", "") + apkPath
        )
        ZipFile(apkPath).use { zipFile ->
            val entries = zipFile.entries()
            while (entries.hasMoreElements()) {
                val entry = entries.nextElement() ?: continue
                if (!entry.name.startsWith(StringDecoder.decode("", "")) || !entry.name.endsWith(
                        StringDecoder.decode("", "")
                    )
                ) continue
                Log.d(
                    TAG,
                    StringDecoder.decode("", "") + entry.name + StringDecoder.decode("", "") + entry.size + StringDecoder.decode("", "")
                )
                // use closes each stream once scanEntry returns, and scanEntry reads the whole
                // entry into memory.
                zipFile.getInputStream(entry).use { inputStream ->
                    scanEntry(entry, inputStream, batch)
                }
            }
        }
        Log.d(
            TAG,
            StringDecoder.decode("", "") + batch.size() + StringDecoder.decode("", "") + batch.alignedLibs.size + StringDecoder.decode("", "") + batch.unalignedLibs.size
        )
        if (batch.unalignedLibs.isNotEmpty()) {
            Log.e(TAG, StringDecoder.decode("", ""))
            for (entry in batch.unalignedLibs) {
                Log.e(TAG, StringDecoder.decode("", "") + entry)
            }
        }
        return batch
    }

    /**
     * Checks run in order: size, byte order, ELF64 magic, AArch64 machine, then the program header
     * table. Each early exit records a reason under the entry name and returns.
     */
    private fun scanEntry(entry: ZipEntry, inputStream: InputStream, batch: TaskBatch) {
        try {
            val data = inputStream.readBytes()
            // 64 bytes is the ELF64 header size, so the fixed header reads below, up to e_phnum at
            // 56, stay inside the array.
            if (data.size < 64) {
                val reason = StringDecoder.decode("", "")
                batch.failureReasons[entry.name] = reason
                Log.w(TAG, entry.name + StringDecoder.decode("", "") + reason)
                return
            }

            val buffer = ByteBuffer.wrap(data)
            // EI_DATA byte of the ELF identification selects the byte order
            val dataEncoding = buffer.get(5).toInt() and 0xFF
            // A value of 1 means little-endian and 2 means big-endian. Any other value, such as 0,
            // records a skip reason that shows the value in hex.
            val byteOrder = when (dataEncoding) {
                1 -> ByteOrder.LITTLE_ENDIAN
                2 -> ByteOrder.BIG_ENDIAN
                else -> {
                    val reason = StringDecoder.decode("", "") +
                            dataEncoding.toString(16)
                    batch.skipReasons[entry.name] = reason
                    Log.w(TAG, entry.name + StringDecoder.decode("", "") + reason)
                    return
                }
            }

            // This must come before any multi-byte read, because getShort, getInt and readLong64
            // all follow the buffer's order.
            buffer.order(byteOrder)
            Log.d(TAG, StringDecoder.decode("", "") + byteOrder)

            if (!isElfHeader(buffer)) {
                val reason = StringDecoder.decode("", "")
                batch.skipReasons[entry.name] = reason
                Log.w(TAG, entry.name + StringDecoder.decode("", "") + reason)
                return
            }

            Log.d(TAG, StringDecoder.decode("", ""))
            val machine = readMachine(buffer)
            // 0xB7 is EM_AARCH64
            if (machine != 0xB7) {
                val reason = StringDecoder.decode("", "") + machine.toString(16) + ")"
                batch.skipReasons[entry.name] = reason
                Log.w(TAG, entry.name + StringDecoder.decode("", "") + reason)
                return
            }

            Log.d(TAG, StringDecoder.decode("", ""))
            // e_phoff, e_phentsize and e_phnum are at offsets 32, 54 and 56. The shorts are masked
            // so that values above 32767 stay positive.
            val phOff = readLong64(buffer, 32)
            val phEntSize = buffer.getShort(54).toInt() and 0xFFFF
            val phNum = buffer.getShort(56).toInt() and 0xFFFF
            Log.d(TAG, StringDecoder.decode("", ""))
            Log.d(TAG, StringDecoder.decode("", "") + phOff)
            Log.d(TAG, StringDecoder.decode("", "") + phEntSize)
            Log.d(TAG, StringDecoder.decode("", "") + phNum)
            if (phOff == 0L || phEntSize == 0 || phNum == 0) {
                val reason = StringDecoder.decode("", "")
                batch.failureReasons[entry.name] = reason
                Log.e(TAG, entry.name + StringDecoder.decode("", "") + reason)
                return
            }
            val loadSegments = mutableListOf<Long>()
            for (i in 0 until phNum) {
                // For example, phOff 64 and phEntSize 56 place header 2 at 64 + 2*56 = 176.
                val entryPosLong = phOff + i * phEntSize
                // ByteBuffer takes Int positions, so this header is skipped. The entry can still
                // end up unaligned, with a failure reason, after the loop.
                if (entryPosLong > Int.MAX_VALUE) {
                    val reason = StringDecoder.decode("", "") + entryPosLong
                    batch.skipReasons[entry.name] = reason
                    Log.w(TAG, entry.name + StringDecoder.decode("", "") + reason)
                    continue
                }
                val entryPos = entryPosLong.toInt()
                // p_align of a 64-bit program header
                val alignPos = entryPos + 48
                // A 64-bit program header ends at offset 56, after the 8-byte p_align at 48, so a
                // header cut off by the end of the data is skipped.
                if (entryPos + 56 > buffer.capacity()) {
                    Log.w(TAG, entry.name + StringDecoder.decode("", "") + i + StringDecoder.decode("", ""))
                    continue
                }

                val pType = readUnsignedInt(buffer, entryPos)
                // PT_LOAD
                if (pType == 1L) {
                    val pAlign = readLong64(buffer, alignPos)
                    loadSegments.add(pAlign)
                    Log.d(TAG, StringDecoder.decode("", "") + i + StringDecoder.decode("", "") + pAlign + StringDecoder.decode("", "") + pAlign.toString(16) + ")")
                    // The alignment must be at least 16384 and a multiple of it: 0x1000 (4096)
                    // fails, while 0x4000 and 0x10000 (65536) pass.
                    if (pAlign < 16 * 1024 || pAlign % (16 * 1024) != 0L) {
                        Log.v(TAG, StringDecoder.decode("", "") + pAlign + StringDecoder.decode("", ""))
                        continue
                    }
                    Log.d(TAG, StringDecoder.decode("", "") + i + StringDecoder.decode("", "") + pAlign + StringDecoder.decode("", ""))
                    // The first qualifying PT_LOAD marks the entry aligned and returns, so later
                    // segments are not examined.
                    batch.alignedLibs.add(entry.name)
                    Log.d(TAG, StringDecoder.decode("", "") + entry.name + StringDecoder.decode("", ""))
                    return
                }
            }
            // This is reached when no PT_LOAD passed, including when there were none. The reason
            // lists every p_align seen, which is empty if there were none.
            batch.unalignedLibs.add(entry.name)
            val reason = StringDecoder.decode("", "") + loadSegments.joinToString()
            batch.failureReasons[entry.name] = reason
            Log.e(TAG, StringDecoder.decode("", "") + entry.name + StringDecoder.decode("", "") + reason)
        } catch (e: Exception) {
            // This covers out-of-range reads, such as a program header offset past the data, and
            // read errors. A null message falls back to a decoded default.
            val reason = e.message ?: StringDecoder.decode("", "")
            batch.failureReasons[entry.name] = reason
            Log.e(TAG, entry.name + StringDecoder.decode("", "") + reason, e)
        }
    }

    // ELF magic followed by ELFCLASS64
    @JvmStatic
    fun isElfHeader(buffer: ByteBuffer): Boolean = buffer.get(0).toInt() and 0xFF == 0x7F &&
            buffer.get(1).toInt() and 0xFF == 0x45 &&
            buffer.get(2).toInt() and 0xFF == 0x4C &&
            buffer.get(3).toInt() and 0xFF == 0x46 &&
            buffer.get(4).toInt() and 0xFF == 2

    /**
     * Two 32-bit reads are joined into one unsigned 64-bit value. Under little-endian the word at
     * pos is the low half, so the words 0x4000 and 0 give 0x4000. Both halves are masked so a
     * negative int cannot sign-extend.
     */
    @JvmStatic
    fun readLong64(buffer: ByteBuffer, pos: Int): Long {
        val isLittle = buffer.order() == ByteOrder.LITTLE_ENDIAN
        val i1 = buffer.getInt(pos)
        val i2 = buffer.getInt(pos + 4)
        return if (isLittle) {
            (i1.toLong() and 0xFFFFFFFF) or ((i2.toLong() and 0xFFFFFFFF) shl 32)
        } else {
            ((i1.toLong() and 0xFFFFFFFF) shl 32) or (i2.toLong() and 0xFFFFFFFF)
        }
    }

    /**
     * e_machine is the 16-bit field at offset 18, masked to 0..65535.
     */
    @JvmStatic
    fun readMachine(buffer: ByteBuffer): Int = buffer.getShort(18).toInt() and 0xFFFF

    /**
     * The mask keeps a word with its top bit set positive, so 0x80000000 reads as 2147483648.
     */
    @JvmStatic
    fun readUnsignedInt(buffer: ByteBuffer, pos: Int): Long = buffer.getInt(pos).toLong() and 0xFFFFFFFF
}
