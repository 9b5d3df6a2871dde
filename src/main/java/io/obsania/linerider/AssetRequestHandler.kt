/*
 * Serves one bundled asset at a single URL path: the asset is read into memory once, when the
 * handler is built, and every matching request gets a 200 response over those bytes.
 */
package io.obsania.linerider

import android.content.res.AssetManager
import android.net.Uri

import java.io.ByteArrayInputStream

class AssetRequestHandler(
    assetManager: AssetManager,
    assetPath: String,
    private val requestPath: String,
    private val mimeType: String,
    private val encoding: String
) : RequestHandler {
    private val bytes = assetManager.open(assetPath).use { it.readBytes() }

    /**
     * Each response gets its own stream over the shared bytes, so repeated requests all read from
     * the start.
     */
    override fun handleRequest(webViewRequest: WebViewRequest): WebViewResponse = WebViewResponse(
        200,
        "OK",
        mapOf(),
        mimeType,
        encoding,
        ByteArrayInputStream(bytes)
    )

    override fun shouldHandleRequest(webViewRequest: WebViewRequest): Boolean {
        // Only the path is compared, so host and query are ignored.
        return Uri.parse(webViewRequest.url).path == requestPath
    }
}
