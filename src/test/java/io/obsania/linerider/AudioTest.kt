/*
 * Drives the audio bridge through the activity under Robolectric. It imports a file through the
 * picker and checks that the page is told it loaded. It then plays, stops and syncs AudioPlayer,
 * reading its private mediaPlayer field by reflection to check playing state and position.
 */
package io.obsania.linerider

import android.media.MediaPlayer
import android.net.Uri

import java.io.File

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer

@RunWith(RobolectricTestRunner::class)
class AudioTest {
    private val activity = startMainActivity()
    private val webView = activity.webView()
    private val audioPlayer = webView.javascriptInterface<AudioPlayer>("audioPlayer")
    private val app = webView.javascriptInterface<MainActivity>("app")

    /**
     * Reflection on the field name, so renaming mediaPlayer in AudioPlayer breaks this helper.
     */
    private fun mediaPlayer() = AudioPlayer::class.java.getDeclaredField("mediaPlayer")
        .apply { isAccessible = true }.get(audioPlayer) as MediaPlayer

    @Test
    fun anImportedFileLoadsPlaysFromAnOffsetAndSyncsInsideTheTrack() {
        // Every source gets a 10,000 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(10_000, 0) }
        val file = File(activity.filesDir, "song.mp3").apply { writeBytes(ByteArray(64)) }

        app.importAudio()
        assertEquals("audio/*", activity.pickFile(RequestCode.SELECT_AUDIO_FILE, file).type)
        // Runs the work posted to the main looper so the load callback reaches the page before the
        // assert.
        idleMainLooper()
        assertEquals("window['onAudioLoaded']('${Uri.fromFile(file)}')", shadowOf(webView).lastEvaluatedJavascript)

        // A start of 0.5 s shows up as currentPosition 500 ms.
        audioPlayer.play(0.5, 1.0)
        idleMainLooper()
        val player = mediaPlayer()
        assertTrue(player.isPlaying)
        assertEquals(500, player.currentPosition)
        audioPlayer.stop()
        assertFalse(player.isPlaying)

        audioPlayer.play(1.0, 2.0)
        audioPlayer.stop()
        // With the 10,000 ms duration set above, 20 s lies past the end, so the player stays
        // stopped. 3 s lies inside and starts it at 3000 ms.
        audioPlayer.sync(20.0)
        assertFalse(player.isPlaying)
        audioPlayer.sync(3.0)
        idleMainLooper()
        assertTrue(player.isPlaying)
        assertEquals(3000, player.currentPosition)
    }

    @Test
    fun aMissingFileReachesThePageAsAnError() {
        app.loadAudio(Uri.fromFile(File(activity.filesDir, "missing.mp3")).toString())
        // The error text reaches the page through onAudioError and starts with "Could not open
        // file".
        assertTrue(shadowOf(webView).lastEvaluatedJavascript.startsWith("window['onAudioError']('Could not open file"))
    }
}
