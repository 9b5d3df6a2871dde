/*
 * Holds one process-wide Volley queue, which is created lazily when the first request is added.
 */
package io.obsania.linerider

import android.content.Context

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley

class MyRequestQueue(context: Context) {

    private val requestQueue: RequestQueue by lazy {
        Volley.newRequestQueue(context.applicationContext)
    }

    fun <T> addToRequestQueue(req: Request<T>) {
        requestQueue.add(req)
    }

    companion object {
        @Volatile
        private var INSTANCE: MyRequestQueue? = null

        fun getInstance(context: Context) =
            INSTANCE ?: synchronized(this) {
                // Double-checked locking with @Volatile builds the instance once. Later calls
                // ignore their context argument, and only the application context is kept, never
                // an activity.
                INSTANCE ?: MyRequestQueue(context.applicationContext).also {
                    INSTANCE = it
                }
            }
    }
}
