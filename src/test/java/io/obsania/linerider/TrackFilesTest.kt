package io.obsania.linerider

import android.app.Activity
import android.content.Intent
import android.net.Uri

import java.io.File

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TrackFilesTest {
    private val activity = startMainActivity()
    private val webView = activity.webView()
    private val app = webView.javascriptInterface<MainActivity>("app")
    private val track = "{\r\n  \"name\": \"it's a \\\\ line\"\n}"

    private fun pickFile(requestCode: RequestCode, file: File) {
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals(requestCode.ordinal, picker.requestCode)
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    @Test
    fun anImportedTrackReachesThePageAsOneEscapedString() {
        app.importTrack()
        pickFile(RequestCode.SELECT_TRACK_FILE, File(activity.filesDir, "in.json").apply { writeText(track) })
        assertEquals(
            "window['onTrackImported']('{\\r\\n  \"name\": \"it\\'s a \\\\\\\\ line\"\\n}')",
            shadowOf(webView).lastEvaluatedJavascript
        )
    }

    @Test
    fun anExportedTrackIsWrittenToThePickedFile() {
        app.exportTrack("out.json", track)
        val file = File(activity.filesDir, "out.json")
        pickFile(RequestCode.EXPORT_TRACK_FILE, file)
        assertEquals(track, file.readText())
    }
}
