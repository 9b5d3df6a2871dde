package io.obsania.linerider

import android.net.Uri

import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileInputStream

class FileRequestHandler(
    file: File,
    private val requestPath: String,
    private val mimeType: String,
    private val encoding: String
) : RequestHandler {
    /**
     * Reads the file fully when the handler is built. A missing file makes the constructor throw.
     */
    private val bytes = FileInputStream(file).use { it.readBytes() }

    /**
     * Each response gets a new stream over the cached bytes.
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
        return Uri.parse(webViewRequest.url).path == requestPath
    }
}
