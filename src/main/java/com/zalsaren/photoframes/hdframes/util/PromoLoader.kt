/*
 * Downloads promotion JSON on a background thread and caches it, with a timestamp, through
 * AdCounterPrefs. load starts a FetchThread only while no other thread is recorded in
 * LOADER_THREAD. The thread calls download, saves the text and the fetch time, then clears the
 * field so a later load can run. isOnline separately reports whether any network is connected.
 */
package com.zalsaren.photoframes.hdframes.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.util.Log
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL

class PromoLoader {

    companion object Loader {

        val loaderThread: Thread?
            get() = LOADER_THREAD

        /**
         * Returns true as soon as any reported network is CONNECTED; returns false for a null or
         * empty list.
         */
        fun isOnline(context: Context): Boolean {
            val c = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val netInfo = c.allNetworkInfo
            if (netInfo == null || netInfo.isEmpty()) return false
            for (ni in netInfo) {
                if (ni.state == NetworkInfo.State.CONNECTED) return true
            }
            return false
        }



        fun load(context: Context, url:String) {
            if (loaderThread != null) {
                Log.e(tag, "Already loading...")
                return
            }
            setLoaderThread(FetchThread(url, context))
            loaderThread!!.start()

        }

        /**
         * Plain GET with 15-second connect and read timeouts; it returns the whole body as text,
         * and any failure is printed and rethrown to the caller.
         */
        private fun download(url: String): String {
            var reader: BufferedReader? = null
            try {
                val connection = URL(url).openConnection() as HttpURLConnection
                connection.requestMethod = "GET"
                connection.readTimeout = 15000
                connection.connectTimeout = 15000

                connection.connect()
                reader = BufferedReader(InputStreamReader(connection.inputStream))
                return reader.use { it.readText() }
            } catch (e: Exception) {
                e.printStackTrace()
                throw e
            } finally {
                try {
                    reader?.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }

        internal class FetchThread(private val url:String, private val context: Context) : Thread() {
            override fun run() {
                try {
                    val json = download(url)
                    Log.e(tag, "json Dana:" + json)
                    // Saving happens only on success, so the previously cached JSON and time stay
                    // in place when a download fails.
                    AdCounterPrefs.saveString(context, AdCounterPrefs.promoJsonKey, json)
                    AdCounterPrefs.putLong(context, AdCounterPrefs.promoTimeKey, System.currentTimeMillis())
                } catch (e: Exception) {
                    Log.e(tag, "run: " + e)
                    e.printStackTrace()
                }

                // Runs after both success and failure, clearing the busy marker that load checks.
                setLoaderThread(null)
            }

        }

        private val tag = PromoLoader::class.java.name

        private var LOADER_THREAD: Thread? = null

        fun setLoaderThread(thread: Thread?) {
            LOADER_THREAD = thread
        }
    }
}
