/*
 * Hosts the game page in a WebView and connects it to native code. Requests for index.html are
 * answered from the assets by WebViewServer, and the activity, the audio player and SavedTracks
 * are registered as JavaScript objects. Import and export calls from the page open system document
 * pickers. Their results arrive in onActivityResult, keyed by RequestCode ordinal, and go back to
 * the page as window calls built by jsCommand and run on the UI thread. A licence check at the end
 * of onCreate reports refusals and errors through ErrorReporter dialogs.
 */
package io.obsania.linerider

import android.content.Intent
import android.os.Bundle
import android.webkit.JavascriptInterface
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.app.AppCompatActivity

import com.google.android.vending.licensing.LicenseChecker
import com.google.android.vending.licensing.LicenseCheckerCallback
import com.google.android.vending.licensing.Policy

class MainActivity : AppCompatActivity(), LicenseCheckerCallback {
    /**
     * Assigned in onCreate and ended in onDestroy.
     */
    lateinit var mChecker: LicenseChecker
    private val errorReporter = ErrorReporter(this)
    private val audioPlayer = AudioPlayer()
    private val webViewServer = WebViewServer()
    private lateinit var webView: WebView
    /**
     * Holds the text passed to exportTrack until the save picker returns a URI; it stays empty
     * until the first export.
     */
    private var exportedTrack = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered before loadUrl so the first page request has a handler; "/index.html" is the
        // path of PAGE_URL.
        webViewServer.addRequestHandler(
            AssetRequestHandler(assets, "index.html", "/index.html", "text/html", "UTF-8")
        )

        webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        // The page's scripts and the bridge need JavaScript, and DOM storage turns on localStorage
        // for the page.
        webView.settings.domStorageEnabled = true
        webView.webChromeClient = MyWebChromeClient(this)
        // Each resource request is passed to webViewServer; MainActivityTest shows a path with no
        // handler answered with 404.
        webView.webViewClient = object : WebViewClient() {
            override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?) =
                webViewServer.handleWebViewRequest(request)
        }
        // The page reaches these objects as window.app, window.audioPlayer and window.savedTracks,
        // and only their @JavascriptInterface methods can be called. They are added before loadUrl
        // so the first page load already sees them.
        webView.addJavascriptInterface(this, "app")
        webView.addJavascriptInterface(audioPlayer, "audioPlayer")
        webView.addJavascriptInterface(SavedTracks(this), "savedTracks")
        setContentView(webView)
        webView.loadUrl(PAGE_URL)

        mChecker = LicenseChecker()
        // The LicenseChecker shown answers at once with dontAllow(NOT_LICENSED), so the
        // not-licensed dialog appears while onCreate is still running.
        mChecker.checkAccess(this)
    }

    override fun onDestroy() {
        mChecker.onDestroy()
        audioPlayer.releasePlayer()
        super.onDestroy()
    }

    /**
     * A licensed result changes nothing; the page keeps running as loaded.
     */
    override fun allow(reason: Int) {
    }

    /**
     * runOnUiThread lets the dialogs be shown whatever thread calls. Reasons other than
     * NOT_LICENSED and RETRY show nothing.
     */
    override fun dontAllow(reason: Int) = runOnUiThread {
        when (reason) {
            Policy.NOT_LICENSED -> errorReporter.notLicensed()
            Policy.RETRY -> errorReporter.registrationFailed()
        }
    }

    override fun applicationError(errorCode: Int) = runOnUiThread {
        errorReporter.licensingError(errorCode)
    }

    /**
     * JavaScript interface methods are not called on the UI thread, so pick posts the picker
     * launch to it.
     */
    @JavascriptInterface
    fun importAudio() = pick(Intent(Intent.ACTION_OPEN_DOCUMENT), "audio/*", RequestCode.SELECT_AUDIO_FILE)

    // The page hands back the URI it kept from an earlier import; the persisted grant lets it open.
    @JavascriptInterface
    fun loadAudio(uriString: String) = runOnUiThread {
        // If the page asks for the URI that audioPlayer.prevUriString already holds, nothing is
        // loaded and neither onAudioLoaded nor onAudioError is sent.
        if (uriString != audioPlayer.prevUriString) {
            loadAudioFile(uriString)
        }
    }

    @JavascriptInterface
    fun importTrack() = pick(Intent(Intent.ACTION_OPEN_DOCUMENT), "*/*", RequestCode.SELECT_TRACK_FILE)

    @JavascriptInterface
    fun exportTrack(name: String, track: String) {
        // Stored before the picker opens because the bytes are written only later, when
        // EXPORT_TRACK_FILE comes back with a URI.
        exportedTrack = track
        val intent = Intent(Intent.ACTION_CREATE_DOCUMENT).putExtra(Intent.EXTRA_TITLE, name)
        pick(intent, "application/json", RequestCode.EXPORT_TRACK_FILE)
    }

    /**
     * Every picker is limited to openable documents. The request code is the RequestCode ordinal,
     * which onActivityResult compares against the same ordinals.
     */
    private fun pick(intent: Intent, type: String, requestCode: RequestCode) = runOnUiThread {
        startActivityForResult(intent.addCategory(Intent.CATEGORY_OPENABLE).setType(type), requestCode.ordinal)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        // A cancelled picker or a result without a URI sends nothing to the page and leaves
        // exportedTrack as it was.
        if (resultCode != RESULT_OK || uri == null) {
            return
        }

        when (requestCode) {
            // A picked audio file is loaded directly, without the prevUriString check that
            // loadAudio applies.
            RequestCode.SELECT_AUDIO_FILE.ordinal -> loadAudioFile(uri.toString())
            RequestCode.SELECT_TRACK_FILE.ordinal -> {
                // Reads the whole file as UTF-8 text. A null stream sends nothing to the page.
                val track = contentResolver.openInputStream(uri)?.use { it.reader().readText() }
                // JsType.String escapes the text so that it arrives as one string argument;
                // TrackFilesTest shows CR, LF, single quotes and backslashes escaped.
                track?.let { runJs(jsCommand("onTrackImported", null, JsType.String(it))) }
            }
            RequestCode.EXPORT_TRACK_FILE.ordinal ->
                contentResolver.openOutputStream(uri)?.use { it.write(exportedTrack.toByteArray()) }
        }
    }

    /**
     * On success the page gets back the same URI string, which it can later pass to loadAudio; on
     * failure it gets the error text.
     */
    private fun loadAudioFile(uriString: String) = audioPlayer.loadFile(
        uriString,
        contentResolver,
        { runJs(jsCommand("onAudioLoaded", null, JsType.String(uriString))) },
        { error -> runJs(jsCommand("onAudioError", null, JsType.String(error))) }
    )

    /**
     * evaluateJavascript must run on the UI thread; its result is ignored.
     */
    private fun runJs(script: String) = runOnUiThread { webView.evaluateJavascript(script, null) }

    companion object {
        const val PAGE_URL = "https://io.obsania.linerider/index.html"
    }
}
