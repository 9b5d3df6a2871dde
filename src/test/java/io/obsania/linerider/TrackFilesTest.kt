/*
 * Round-trips track files through the pickers. An imported file must reach the page as one escaped
 * string argument, and exported text must be written to the picked file unchanged.
 */
package io.obsania.linerider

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
    /**
     * Holds CR LF, LF, a single quote and two backslashes. The expected script shows each
     * backslash doubled, the quote as \' and the line breaks as \r and \n.
     */
    private val track = "{\r\n  \"name\": \"it's a \\\\ line\"\n}"

    @Test
    fun anImportedTrackReachesThePageAsOneEscapedString() {
        app.importTrack()
        activity.pickFile(RequestCode.SELECT_TRACK_FILE, File(activity.filesDir, "in.json").apply { writeText(track) })
        assertEquals(
            "window['onTrackImported']('{\\r\\n  \"name\": \"it\\'s a \\\\\\\\ line\"\\n}')",
            shadowOf(webView).lastEvaluatedJavascript
        )
    }

    @Test
    fun anExportedTrackIsWrittenToThePickedFile() {
        app.exportTrack("out.json", track)
        val file = File(activity.filesDir, "out.json")
        activity.pickFile(RequestCode.EXPORT_TRACK_FILE, file)
        // The text is written byte for byte, with no escaping on export.
        assertEquals(track, file.readText())
    }
}
