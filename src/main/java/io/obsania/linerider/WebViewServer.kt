/*
 * Routes WebView resource requests through the registered RequestHandler objects in order. It
 * converts WebView's request type into this package's type and converts the chosen handler's
 * answer back.
 */
package io.obsania.linerider

import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse

import java.io.ByteArrayInputStream

class WebViewServer {
    /**
     * Registration order sets priority: an earlier handler that accepts a request shadows every
     * later one.
     */
    private val requestHandlers = mutableListOf<RequestHandler>()

    fun addRequestHandler(requestHandler: RequestHandler) {
        requestHandlers.add(requestHandler)
    }

    // The first handler that accepts the request answers it; otherwise 404.
    fun handleWebViewRequest(webResourceRequest: WebResourceRequest?): WebResourceResponse {
        // A null request skips all handlers and gets the 404.
        if (webResourceRequest != null) {
            val request = WebViewRequest.fromWebResourceRequest(webResourceRequest)
            requestHandlers.forEach { requestHandler ->
                if (requestHandler.shouldHandleRequest(request)) {
                    return requestHandler.handleRequest(request).toWebResourceResponse()
                }
            }
        }

        return NOT_FOUND_RESPONSE.toWebResourceResponse()
    }

    companion object {
        /**
         * One empty stream backs every 404. Because it has zero bytes, reusing it always gives an
         * empty body.
         */
        val NOT_FOUND_RESPONSE = WebViewResponse(404, "Not found", emptyMap(), "text/plain", "UTF-8", ByteArrayInputStream(ByteArray(0)))
    }
}
