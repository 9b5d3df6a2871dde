/*
 * Works SavedTracks through the object registered on the WebView. It saves, lists, reads and
 * removes tracks, and checks that an id reaching outside the tracks folder is refused with a
 * dialog. It also checks that the page's confirm and alert dialogs confirm or cancel their
 * JsResult by button.
 */
package io.obsania.linerider

import android.content.DialogInterface
import android.webkit.JsResult

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SavedTracksTest {
    private val webView = startMainActivity().webView()
    private val savedTracks = webView.javascriptInterface<SavedTracks>("savedTracks")

    @Test
    fun tracksAreSavedListedReadAndRemoved() {
        // In a fresh app the first setup returns false and a repeated one returns true.
        assertFalse(savedTracks.setup())
        assertTrue(savedTracks.setup())
        // put takes an id, a JSON description that list() returns under that id, and the track
        // text that get() returns.
        savedTracks.put("a", "{\"name\":\"first\"}", "track a")
        savedTracks.put("b", "{\"name\":\"second\"}", "track b")

        val list = JSONObject(savedTracks.list())
        assertEquals("first", list.getJSONObject("a").getString("name"))
        assertEquals("second", list.getJSONObject("b").getString("name"))
        assertEquals("track a", savedTracks.get("a"))
        assertEquals("track b", savedTracks.get("b"))

        savedTracks.remove("a")
        assertEquals(listOf("b"), JSONObject(savedTracks.list()).keys().asSequence().toList())
    }

    @Test
    fun aTrackOutsideTheTracksFolderIsNotSavedAndShowsADialog() {
        savedTracks.setup()
        // "../x" would leave the tracks folder, so nothing is stored and list() stays "{}".
        savedTracks.put("../x", "{}", "track")
        assertEquals("Failed to save track:", latestDialog().title())
        assertEquals("{}", savedTracks.list())
    }

    @Test
    fun thePagesDialogsAnswerItsConfirmAndAlert() {
        val chromeClient = shadowOf(webView).webChromeClient
        val confirmed = mutableListOf<JsResult>()
        // Each result records itself in confirmed when the receiver is called; cancel is checked
        // through its shadow instead.
        fun result() = JsResult { confirmed.add(it) }

        val ok = result()
        chromeClient.onJsConfirm(webView, null, "Remove?", ok)
        latestDialog().click(DialogInterface.BUTTON_POSITIVE)
        val cancel = result()
        chromeClient.onJsConfirm(webView, null, "Remove?", cancel)
        latestDialog().click(DialogInterface.BUTTON_NEGATIVE)
        val alert = result()
        chromeClient.onJsAlert(webView, null, "Saved", alert)
        latestDialog().click(DialogInterface.BUTTON_POSITIVE)

        assertEquals(listOf(ok, alert), confirmed)
        assertTrue(shadowOf(cancel).wasCancelled())
    }
}
