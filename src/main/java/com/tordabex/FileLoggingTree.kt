/*
 * Writes Timber log calls as colored HTML paragraphs into one file in the app's internal files
 * directory, keeping that file no larger than a fixed size. Each `log` call formats one line, then
 * `writeLine` either appends it or drops the oldest bytes to make room. Any failure is caught by
 * `runSafely` and logged under this tree's own tag, which `isLoggable` filters out.
 */
package com.tordabex

import android.content.Context
import android.util.Log
import app.util.nameOf
import timber.log.Timber
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Logging tree, which log events to internal application storage
 */
class FileLoggingTree(
    private val context: Context,

    /**
     * Minimal priority of log messages, that will be handled by current instance of the tree
     */
    private val minPriority: Int
) : Timber.Tree() {

    companion object {
        private const val FILE_NAME = "com.Magento.MobileAssistant.Logs.html"
        /**
         * 4 * 1024 * 1024 = 4,194,304 bytes.
         */
        private const val MAX_FILE_SIZE = 4 * 1024 * 1024L
    }

    private val dateFormat = SimpleDateFormat("yyyy.MM.dd HH:mm:ss.SSS", Locale.getDefault())

    /**
     * Without the tag check, an error logged by `runSafely` would come back into this tree, and a
     * write that keeps failing would keep logging itself.
     */
    override fun isLoggable(tag: String?, priority: Int): Boolean {
        // ignore events of this tree
        return priority >= minPriority && tag != "FileLoggingTree"
    }

    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        runSafely {
            val color = colorForPriority(priority)
            writeLine(
                "<p><font color=\"$color\">%s/%s/%s/%s;</font></p>\n".format(
                    dateFormat.format(Date()),
                    priority.nameOf(),
                    if (tag.isNullOrBlank()) "MobileAssistant" else tag,
                    message.replace ("\n", "</br>")
                )
            )
        }
    }

    /**
     * An unknown priority throws here, inside `runSafely`, so that message is dropped and the
     * exception is logged under the tree's own tag.
     */
    private fun colorForPriority(priority: Int) = when (priority) {
        Log.VERBOSE -> "gray"
        Log.DEBUG -> "dimgray"
        Log.INFO -> "green"
        Log.WARN -> "goldenrod"
        Log.ERROR -> "crimson"
        Log.ASSERT -> "red"
        else -> throw IllegalArgumentException("unsupported priority: $priority")
    }

    private fun runSafely(block: () -> Unit) {
        try {
            block()
        } catch (e: Exception) {
            Timber.tag("FileLoggingTree").e(e)
        }
    }

    @Throws(IOException::class)
    private fun writeLine(line: String) {
        val file = File(context.filesDir, FILE_NAME)
        RandomAccessFile(file, "rw").use { ra ->
            val length = ra.length()
            // A file already over the limit is never trimmed here; every later write fails with
            // the `IOException` below.
            if (length <= MAX_FILE_SIZE) {
                val bytesToWrite = line.toByteArray()

                // The line fits within the limit, so it is appended at the current end of the
                // file.
                if (length + bytesToWrite.size <= MAX_FILE_SIZE) {
                    ra.seek(length)
                    ra.write(bytesToWrite)
                } else {
                    // A single line larger than the whole limit replaces the file with only its
                    // last `MAX_FILE_SIZE` bytes.
                    if (bytesToWrite.size > MAX_FILE_SIZE) {
                        val test = bytesToWrite.copyOfRange(
                            bytesToWrite.size - MAX_FILE_SIZE.toInt(), bytesToWrite.size
                        )
                        ra.setLength(0L)
                        ra.seek(0L)
                        ra.write(test)
                    } else {
                        // Room is made by skipping as many of the oldest bytes as the new line
                        // has, with no regard to line boundaries. For example, with a
                        // 4,194,300-byte file and a 100-byte line, the read starts at offset 100
                        // and gets 4,194,200 bytes. Those bytes are written from offset 0 and the
                        // line is added after them, giving 4,194,300 bytes.
                        val readBuffer = MAX_FILE_SIZE.toInt() - bytesToWrite.size
                        val fileContentBuffer = ByteArray(readBuffer)

                        ra.seek(bytesToWrite.size.toLong())
                        val readBytes = ra.read(
                            /* b = */ fileContentBuffer,
                            /* off = */ 0,
                            /* len = */ readBuffer
                        )
                        ra.setLength(0L)
                        ra.seek(0L)
                        // the file may hold fewer bytes than the buffer, keep only what was read
                        ra.write(fileContentBuffer, 0, maxOf(readBytes, 0))

                        // This encodes the line again in the same way as `bytesToWrite`, so the
                        // same bytes are appended after the kept content.
                        val test = line.toByteArray()
                        ra.write(test)
                    }
                }
            } else throw IOException("Logging file size reached $length bytes, when maximum file size should be $MAX_FILE_SIZE")
        }
    }

}
