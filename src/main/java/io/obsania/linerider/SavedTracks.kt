/*
 * Keeps tracks as files in the app's private files directory, with one JSON index object that maps
 * each track id to its info. Page JavaScript calls these methods through @JavascriptInterface.
 * setup creates the directory and the empty index, and list, put and remove read that index file.
 */
package io.obsania.linerider

import android.content.Context
import android.webkit.JavascriptInterface

import androidx.appcompat.app.AlertDialog

import java.io.File
import java.io.IOException

import org.json.JSONObject

class SavedTracks(val context: Context) {
    private val tracksDir = File(context.filesDir, "tracks")
    private val tracksInfo = File(context.filesDir, "tracksInfo.json")

    /**
     * Resolves an id to a file and throws IOException for any id whose canonical path leaves the
     * tracks directory.
     */
    private fun trackFile(id: String): File {
        val file = File(tracksDir, id)
        // The trailing separator stops a sibling such as a "tracks2" directory from passing the
        // prefix check. For example, "../x" resolves to filesDir/x and is rejected.
        val base = tracksDir.canonicalPath + File.separator
        if (!file.canonicalPath.startsWith(base)) {
            throw IOException("Invalid track id: $id")
        }
        return file
    }

    @JavascriptInterface
    fun get(id: String): String {
        return trackFile(id).readText()
    }

    @JavascriptInterface
    fun list(): String {
        return tracksInfo.readText()
    }

    @JavascriptInterface
    fun put(id: String, info: String, track: String) {
        try {
            trackFile(id).writeText(track)
            // Reads, changes and writes back the whole index. Putting an existing id replaces its
            // info.
            val jsonObject = JSONObject(tracksInfo.readText())
            jsonObject.put(id, JSONObject(info))
            tracksInfo.writeText(jsonObject.toString())
        } catch (e: IOException) {
            val dialog = AlertDialog.Builder(context)
                    .setTitle("Failed to save track:")
                    .setMessage(e.message)
                    .setCancelable(false)
                    .setPositiveButton("OK", null).create()

            dialog.show()
        }
    }

    @JavascriptInterface
    fun remove(id: String) {
        // An invalid id throws before the index changes. The result of delete is ignored, so the
        // id leaves the index even when no file existed.
        trackFile(id).delete()
        val jsonObject = JSONObject(tracksInfo.readText())
        jsonObject.remove(id)
        tracksInfo.writeText(jsonObject.toString())
    }

    // Returns whether the tracks directory already existed; creates it and an empty index otherwise.
    @JavascriptInterface
    fun setup(): Boolean {
        val existed = tracksDir.isDirectory

        if (!existed) {
            tracksDir.mkdir()
            tracksInfo.writeText("{}")
        }

        return existed
    }
}
