package br.com.ixledex.tracker

import android.content.Context

/**
 * Keeps the tracker token in a private preferences file of its own, apart from tracker_prefs.
 */
class SecureTokenStore(context: Context) {
    private val prefs = context.getSharedPreferences("tracker_token_store", Context.MODE_PRIVATE)

    fun load(): String = prefs.getString("tracker_token", "") ?: ""

    fun save(token: String) {
        prefs.edit().putString("tracker_token", token).apply()
    }

    fun clear() {
        prefs.edit().remove("tracker_token").apply()
    }
}
