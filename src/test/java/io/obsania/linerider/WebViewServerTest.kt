/*
 * Registers a file handler and an asset handler on one WebViewServer. Each path must get its own
 * MIME type and full body, on a repeated request too, and a path with no handler must get 404.
 */
package io.obsania.linerider

import java.io.File

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class WebViewServerTest {
    @Test
    fun eachHandlerAnswersOnlyItsOwnPathWithTheFullBodyEveryTime() {
        val context = RuntimeEnvironment.getApplication()
        val file = File(context.filesDir, "track.json").apply { writeText("{\"lines\":[]}") }
        val server = WebViewServer()
        server.addRequestHandler(FileRequestHandler(file, "/track.json", "application/json", "UTF-8"))
        server.addRequestHandler(AssetRequestHandler(context.assets, "index.html", "/", "text/html", "UTF-8"))

        // A second pass shows that each request gets a fresh, complete body rather than a stream
        // already read.
        repeat(2) {
            val track = server.handleWebViewRequest(request("https://host/track.json"))
            assertEquals("application/json", track.mimeType)
            assertEquals(file.readText(), track.data.reader().readText())
            val page = server.handleWebViewRequest(request("https://host/"))
            assertEquals("text/html", page.mimeType)
            assertEquals(File("src/main/assets/index.html").readText(), page.data.reader().readText())
        }
        // "/other" matches neither registered path, not even "/".
        assertEquals(404, server.handleWebViewRequest(request("https://host/other")).statusCode)
    }
}
