/*
 * Shows the JavaScript alert and confirm calls of a WebView page as native dialogs and passes the
 * user's answer back through the JsResult.
 */
package io.obsania.linerider

import android.content.Context
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebView

import androidx.appcompat.app.AlertDialog

class MyWebChromeClient(val context: Context) : WebChromeClient() {
    override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
        // The dialog cannot be cancelled, so it closes only through a button that calls confirm or
        // cancel, and the waiting JavaScript call always gets an answer.
        val dialog = AlertDialog.Builder(context)
                .setTitle("Line Rider says:")
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK") { _, _ ->
                    result?.confirm()
                }.create()

        dialog.show()
        // Returning true tells WebView that this client shows the dialog, so the page waits until
        // the result is confirmed.
        return true
    }

    /**
     * Confirm maps OK to true and CANCEL to false in the calling script.
     */
    override fun onJsConfirm(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
        val dialog = AlertDialog.Builder(context)
                .setTitle("Line Rider says:")
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK") { _, _ ->
                    result?.confirm()
                }
                .setNegativeButton("CANCEL") { _, _ ->
                    result?.cancel()
                }.create()

        dialog.show()
        return true
    }
}
