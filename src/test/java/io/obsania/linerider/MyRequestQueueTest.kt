/*
 * Starts a local HTTP server that answers any path with "pong" and sends a GET to it through the
 * MyRequestQueue singleton. It then waits up to ten seconds for the answer and stops the server in
 * finally, whatever the outcome.
 */
package io.obsania.linerider

import com.android.volley.Request
import com.android.volley.toolbox.StringRequest
import com.sun.net.httpserver.HttpServer

import java.net.InetSocketAddress

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MyRequestQueueTest {
    @Test
    fun aQueuedRequestIsAnswered() {
        // Port 0 lets the system pick a free port, read back below; backlog 0 takes the system
        // default.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            val body = "pong".toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        try {
            var answer: String? = null
            val url = "http://127.0.0.1:${server.address.port}/ping"
            MyRequestQueue.getInstance(RuntimeEnvironment.getApplication())
                .addToRequestQueue(StringRequest(Request.Method.GET, url, { answer = it }, { answer = it.toString() }))
            val deadline = System.currentTimeMillis() + 10_000
            while (answer == null && System.currentTimeMillis() < deadline) {
                Thread.sleep(10)
                // Volley delivers responses on the main thread, so the looper is idled on every
                // pass for the listener to run.
                idleMainLooper()
            }
            assertEquals("pong", answer)
        } finally {
            server.stop(0)
        }
    }
}
