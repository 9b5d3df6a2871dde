/*
 * Holds the fields of a handler's answer and turns them into WebView's WebResourceResponse.
 */
package io.obsania.linerider

import android.webkit.WebResourceResponse

import java.io.InputStream

data class WebViewResponse(
        val statusCode: Int,
        val reasonPhrase: String,
        val responseHeaders: Map<String, String>,
        val mimeType: String,
        val encoding: String,
        val data: InputStream
) {
    /**
     * The data stream is passed along unread, so WebView reads it later.
     */
    fun toWebResourceResponse(): WebResourceResponse {
        return WebResourceResponse(mimeType, encoding, statusCode, reasonPhrase, responseHeaders, data)
    }
}
