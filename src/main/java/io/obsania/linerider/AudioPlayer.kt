/*
 * Plays one user-chosen audio track under the page script's control. loadFile opens a content URI,
 * builds a MediaPlayer and prepares it asynchronously. The @JavascriptInterface methods seek,
 * start, pause, set volume and resync that single shared player. Loading a track or hitting an
 * error releases the previous player first. prevUriString is set only when preparation succeeds,
 * and prevRate keeps the last requested rate so sync can resume at it.
 */
package io.obsania.linerider

import android.content.ContentResolver
import android.content.Intent
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.media.PlaybackParams
import android.net.Uri
import android.os.Build
import android.webkit.JavascriptInterface

class AudioPlayer {
    private var mediaPlayer: MediaPlayer? = null
    var prevUriString: String? = null
    private var prevRate = 1.0

    fun loadFile(
        uriString: String,
        contentResolver: ContentResolver,
        onPrepared: (() -> Unit),
        onError: ((String) -> Unit)
    ) {
        // Releasing first and clearing prevUriString means a failed load leaves no track reported
        // as loaded.
        releasePlayer()

        prevUriString = null

        val uri = Uri.parse(uriString)

        // Open failures become null here, so they take the same missing-file error path below.
        val fd = runCatching {
            contentResolver.openFileDescriptor(uri, "r")
        }.getOrNull()

        if (fd == null) {
            onError("Could not open file (Is the file missing? Try importing again)")
            return
        }

        // Persisting the read grant lets the same URI be opened again later.
        contentResolver
            .takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)

        mediaPlayer = MediaPlayer()
        mediaPlayer?.apply {
            try {
                setDataSource(fd.fileDescriptor)
            } catch (exception: Throwable) {
                onError(exception.message.toString())
                return

            } finally {
                // The descriptor is closed whether setDataSource succeeds or throws.
                fd.close()
            }

            setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build()
            )

            setOnPreparedListener {
                prevUriString = uriString
                onPrepared()
            }
            setOnErrorListener { _, what, extra ->
                onError(
                    when (what) {
                        MediaPlayer.MEDIA_ERROR_SERVER_DIED -> "Server Died"
                        MediaPlayer.MEDIA_ERROR_UNKNOWN -> "Unknown"
                        else -> "Undefined"
                    } + ": " +
                            when (extra) {
                                MediaPlayer.MEDIA_ERROR_IO -> "IO"
                                MediaPlayer.MEDIA_ERROR_MALFORMED -> "Malformed"
                                MediaPlayer.MEDIA_ERROR_TIMED_OUT -> "Timed out"
                                MediaPlayer.MEDIA_ERROR_UNSUPPORTED -> "Unsupported"
                                else -> "Unknown"
                            }
                )

                // Returning true marks the error as handled once the player has been released.
                releasePlayer()
                return@setOnErrorListener true
            }

            prepareAsync()
        }
    }

    fun releasePlayer() {
        mediaPlayer?.release()
        mediaPlayer = null
    }

    @JavascriptInterface
    fun play(offset: Double, rate: Double) {
        // The rate is stored even when no player exists, so a later sync uses it.
        prevRate = rate
        val mp = mediaPlayer ?: return

        // The offset is in seconds: 2.5 becomes 2500 ms, which is acted on only if it is below the
        // track's duration.
        val seekTo = offset.times(1000).toInt()
        // Only act on positions inside the loaded track
        if (seekTo in 0 until mp.duration) {
            mp.seekTo(seekTo)

            if (rate > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mp.playbackParams = PlaybackParams().setSpeed(rate.toFloat())
            }

            // A rate of 1.0 starts playback on any SDK. Other positive rates start only on API
            // 23+, where the speed was set above, and pause on older ones. Zero or negative rates
            // pause after the seek.
            if (rate == 1.0) {
                mp.start()
            } else if (rate > 0) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    mp.start()
                } else {
                    mp.pause()
                }
            } else {
                mp.pause()
            }
        }
    }

    @JavascriptInterface
    fun release() {
        releasePlayer()
    }

    @JavascriptInterface
    fun setVolume(volume: Double) {
        val vf = volume.toFloat()

        mediaPlayer?.setVolume(vf, vf)
    }

    @JavascriptInterface
    fun stop() {
        val mp = mediaPlayer ?: return
        if (mp.isPlaying) {
            mp.pause()
        }
    }

    @SuppressWarnings("EmptyMethod")
    @JavascriptInterface
    fun todo() {
    }

    @JavascriptInterface
    fun sync(time: Double) {
        val mp = mediaPlayer ?: return

        val seekTo = time.times(1000).toInt()
        // sync only restarts a paused player whose time is inside the track; a player that is
        // already playing is left alone.
        if (seekTo in 0 until mp.duration) {
            if (!mp.isPlaying) {
                play(time, prevRate)
            }
        }
    }
}
