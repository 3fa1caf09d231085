package com.application.inplaces.services.apis

import android.os.AsyncTask
import android.util.Log
import java.io.IOException
import java.net.URL

/**
 * Fetches a URL off the main thread and hands the body to the listener on the main thread. A
 * failed fetch is logged and the listener is not called.
 */
class ApiHandler(private val listener: ApiHandlerInterface) : AsyncTask<String, Void, String?>() {
    override fun doInBackground(vararg urls: String): String? {
        return try {
            URL(urls[0]).readText()
        } catch (e: IOException) {
            Log.e("ApiHandler", "Fetching ${urls[0]} failed", e)
            null
        }
    }

    override fun onPostExecute(result: String?) {
        if (result != null) listener.onParsingDone(result)
    }
}
