/*
 * Copies the URL, method and headers of a WebView resource request into a plain value that
 * handlers inspect.
 */
package io.obsania.linerider

import android.webkit.WebResourceRequest

data class WebViewRequest(
        val url: String,
        val method: String,
        val headers: Map<String, String>
) {
    companion object {
        /**
         * The URL becomes its full string form, query included.
         */
        fun fromWebResourceRequest(webResourceRequest: WebResourceRequest): WebViewRequest {
            val url = webResourceRequest.url.toString()
            val method = webResourceRequest.method
            val requestHeaders = webResourceRequest.requestHeaders

            return WebViewRequest(url, method, requestHeaders)
        }
    }
}
