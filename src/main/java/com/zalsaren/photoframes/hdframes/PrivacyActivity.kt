/*
 * Acts as a privacy consent and splash screen in front of MainActivity. On first launch it shows
 * the privacy layout with a policy link. Tapping start stores an accepted flag in shared
 * preferences and moves on. Once the flag is set, the layout stays hidden, and WaitTask moves on
 * by itself after a background wait. Both paths end in navigateToMain.
 */
package com.zalsaren.photoframes.hdframes

import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView

import com.playapps.waterfall.mountain.waterfallphotoframeshd.R
import com.zalsaren.photoframes.hdframes.util.GalleryUtils

import java.util.HashMap

class PrivacyActivity : BaseActivity() {


    private var viewCache: HashMap<Int, View?>? = null
    private var startButton: Button? = null
    private var privacyText: TextView? = null
    private var privacyLayout: RelativeLayout? = null
    /**
     * Kept so that onDestroy can cancel a wait that is still running.
     */
    private var waitTask: AsyncTask<Void, Void, String>? = null


    fun findViewCached(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap<Int, View?>()
        }
        if (viewCache!![Integer.valueOf(id)] == null) {
            viewCache!!.put(id, findViewById(id))
        }
        return viewCache!![Integer.valueOf(id)]
    }


    /**
     * Calling finish first takes this screen off the back stack, so Back from MainActivity does
     * not return here. The boolean extra is always true.
     */
    private fun navigateToMain() {
        finish()
        startActivity(Intent(this@PrivacyActivity, MainActivity::class.java).putExtra(extraKey, true))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy)

        privacyText = findViewById<TextView>(R.id.myprivacytext)
        // The file name must match the one the click listener writes to.
        val preferences = getSharedPreferences(packageName, Context.MODE_PRIVATE)
        startButton = findViewById<Button>(R.id.getstart)
        privacyLayout = findViewById<RelativeLayout>(R.id.privacyLayout)
        privacyLayout?.setVisibility(View.GONE)

        privacyText?.setClickable(true)
        privacyText?.setMovementMethod(LinkMovementMethod.getInstance())
        // The text is built as an HTML anchor; the LinkMovementMethod set above makes the link
        // tappable.
        val text = "By entering I accept to the <a href='" + resources.getString(R.string.privacy_url) + "'> Privacy Policy</a>"
        privacyText?.setText(GalleryUtils.toHtml(text))

        // The key must match the one the start button writes. Its default of false means a first
        // launch shows the consent layout.
        val isAccepted = preferences.getBoolean("privacycheck1", false)
        if (isAccepted) {


            // On API 11 and later, the thread-pool executor lets the wait run alongside other
            // AsyncTasks instead of queuing behind them on the serial default.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                waitTask = WaitTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
            else
                waitTask = WaitTask().execute()
        } else {
            privacyLayout?.setVisibility(View.VISIBLE)
        }
        startButton?.setOnClickListener {
            val editor = getSharedPreferences(packageName, Context.MODE_PRIVATE).edit()

            editor.putBoolean("privacycheck1", true)

            // commit writes synchronously, so the flag is stored before navigating away.
            editor.commit()
            navigateToMain()
        }
    }


    /**
     * Only delegates, so menu handling is the same as the base class.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        // Leaving during the wait cancels it, so Home does not open after the user has left.
        waitTask?.cancel(true)
        super.onDestroy()
    }

    inner class WaitTask : AsyncTask<Void, Void, String>() {


        override fun doInBackground(vararg arg0: Void): String {
            try {
                // This is a fixed 3 s splash delay. An interrupt only shortens it; navigation follows
                // unless onDestroy cancelled the task.
                Thread.sleep(3000)
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }

            // The result string is not used by onPostExecute.
            return "hh"


        }

        /**
         * Runs on the main thread after the wait. A task cancelled in onDestroy never reaches it.
         */
        override fun onPostExecute(result: String) {
            super.onPostExecute(result)


            navigateToMain()
        }
    }

    companion object {

        /**
         * Names the boolean extra passed to MainActivity.
         */
        private var extraKey = "myvalue"
    }


}
