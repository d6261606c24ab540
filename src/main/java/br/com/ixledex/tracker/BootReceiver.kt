package br.com.ixledex.tracker

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * After the device restarts, asks the user to reopen the app when tracking was on.
 */
class BootReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val prefs = TrackerPreferences(context)
        if (prefs.trackingEnabled && prefs.isActivated) NotificationHelper.notifyOpenApp(context)
    }
}
