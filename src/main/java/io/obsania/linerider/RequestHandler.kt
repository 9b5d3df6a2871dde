/*
 * Contract for one route: it accepts a request, then answers it.
 */
package io.obsania.linerider

interface RequestHandler {
    fun shouldHandleRequest(webViewRequest: WebViewRequest): Boolean
    fun handleRequest(webViewRequest: WebViewRequest): WebViewResponse
}
