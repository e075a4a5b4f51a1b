/*
 * Passes card IDs from "com.brirolin.NFC" broadcasts to the callback, but only while the given
 * activity is on screen. Application-wide lifecycle callbacks track that activity's visibility.
 * The receiver is registered on the first resume and stays registered until destroy. A card that
 * arrives while the activity is hidden is held and delivered at the next resume only if it is
 * recent.
 */
package com.brirolin.authent.sdk

import android.app.Activity
import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle

class NfcService(private val activity: Activity, private val callback:(String) -> Unit) {

    /**
     * This holds only the latest card received while hidden, since a newer broadcast overwrites
     * it. onResume clears it whether or not it was delivered.
     */
    private var card: Card? = null
    private var isRegister: Boolean = false
    var isVisible:Boolean = false
        private set
    private val receiver:NfcBroadcastReceiver = NfcBroadcastReceiver()

    private val activityRegister: Application.ActivityLifecycleCallbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityPaused(activity: Activity) {
            // The callbacks fire for every activity in the application, so each one ignores the
            // others by comparing against the tracked activity.
            if (this@NfcService.activity == activity) isVisible = false
        }

        override fun onActivityResumed(activity: Activity) {
            if (this@NfcService.activity == activity) {
                isVisible = true
                // isVisible is set first so that the visibility check in onResume passes.
                onResume()
            }
        }

        override fun onActivityStarted(activity: Activity) {
            if (this@NfcService.activity == activity) isVisible = true
        }

        override fun onActivityDestroyed(activity: Activity) {
            if (this@NfcService.activity == activity) isVisible = false
        }

        override fun onActivityStopped(activity: Activity) {
            if (this@NfcService.activity == activity) isVisible = false
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            if (this@NfcService.activity == activity) isVisible = true
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    }

    init {
        activity.application.registerActivityLifecycleCallbacks(activityRegister)
    }

    private fun onResume() {
        if (card != null) {
            val currentTimeMillis = System.currentTimeMillis()
            val cardTime = card!!.time
            // For example, a card time of 1000 and a resume at 1150 give 150, which is under 200,
            // so the card is delivered. A resume at 1300 gives 300, and the card is dropped.
            if ((currentTimeMillis - cardTime) < 200) callback(card!!.cardId)
        }
        card = null
        // Registration waits for a resume, so broadcasts sent before then are not received. The
        // flag stops a second registration on later resumes.
        if (isVisible && !isRegister) {
            isRegister = true
             val filter = IntentFilter("com.brirolin.NFC")
            // Exported, as another app sends the card's broadcast; from Android 14 a target of 34 must say so.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                activity.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED)
            } else {
                activity.registerReceiver(receiver, filter)
            }
        }
    }

    fun destroy() {
        activity.application.unregisterActivityLifecycleCallbacks(activityRegister)
        // The flag keeps repeated destroy calls from unregistering the receiver twice, which would
        // throw.
        if (isRegister) {
            isRegister = false
            activity.unregisterReceiver(this.receiver)
        }
    }

    inner class NfcBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            intent?.let {
                val cardId = intent.extras!!.getString("CARD_ID")
                if (this@NfcService.isVisible) {
                    callback(cardId!!)
                } else {
                    this@NfcService.card = Card(cardId!!)
                }
            }
        }
    }
}
