/*
 * Helpers shared by the Robolectric tests. They start the activity as the launcher would and reach
 * its WebView and the objects registered on it. They also answer a started picker, drain the main
 * looper, and read or click the newest dialog.
 */
package io.obsania.linerider

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import java.io.File

import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Starts MainActivity as the launcher would. */
fun startMainActivity(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

/**
 * Relies on setContentView(webView) making the WebView the first child of the content view.
 */
fun MainActivity.webView() = findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as WebView

/**
 * The cast is unchecked, so asking for the wrong type fails only where the result is used.
 */
fun <T> WebView.javascriptInterface(name: String): T {
    @Suppress("UNCHECKED_CAST")
    return shadowOf(this).getJavascriptInterface(name) as T
}

/** Answers the picker that the activity started last with the given file; returns the picker's intent. */
fun MainActivity.pickFile(requestCode: RequestCode, file: File): Intent {
    // Takes the next started-for-result activity off the shadow's queue, so each started picker
    // can be answered only once.
    val picker = shadowOf(this).nextStartedActivityForResult
    assertEquals(requestCode.ordinal, picker.requestCode)
    // Delivers RESULT_OK with a file URI into the activity's onActivityResult.
    shadowOf(this).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    return picker.intent
}

/**
 * Runs everything posted to the main looper, such as runOnUiThread posts and Volley deliveries.
 */
fun idleMainLooper() = shadowOf(Looper.getMainLooper()).idle()

fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

fun Dialog.title() = findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString()

fun Dialog.message() = findViewById<TextView>(android.R.id.message)!!.text.toString()

fun AlertDialog.click(which: Int) {
    getButton(which).performClick()
    // Idles after the click so work posted by the button's listener finishes before the caller
    // asserts.
    idleMainLooper()
}

/**
 * A plain main-frame GET with no headers, enough for the request handlers.
 */
fun request(url: String) = object : WebResourceRequest {
    override fun getUrl(): Uri = Uri.parse(url)
    override fun isForMainFrame() = true
    override fun isRedirect() = false
    override fun hasGesture() = false
    override fun getMethod() = "GET"
    override fun getRequestHeaders() = mapOf<String, String>()
}
