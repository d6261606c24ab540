/*
 * Turns scanned QR text into activation credentials, or null when nothing usable is found. Input
 * is trimmed first, then read as a URI and, if that gives nothing, as a JSON object. Both readers
 * hand their raw fields to one shared check that normalises the values and rejects incomplete
 * ones.
 */
package br.com.ixledex.tracker

import android.net.Uri
import java.util.Locale
import org.json.JSONObject

object ActivationQrPayload {
    fun parse(rawPayload: String): ActivationCredentials? {
        val payload = rawPayload.trim()
        if (payload.isBlank()) return null

        // The JSON reader also runs when a supported URI carries bad credentials, because any null
        // from the URI reader triggers it.
        return parseUri(payload)
            ?: parseJson(payload)
    }

    private fun parseUri(payload: String): ActivationCredentials? {
        return try {
            val uri = Uri.parse(payload)
            val scheme = uri.scheme.orEmpty()
            val host = uri.host.orEmpty()
            val path = uri.path.orEmpty().trimEnd('/')

            // Only two forms are accepted: the custom scheme with host "activate", or https on one
            // fixed host with path "/activate", after trailing slashes are removed.
            val supported = (scheme.equals("ixledex", ignoreCase = true) && host.equals("activate", true)) ||
                (scheme.equals("https", ignoreCase = true) &&
                    host.equals("tracker.example", ignoreCase = true) &&
                    path.equals("/activate", ignoreCase = true))
            if (!supported) return null

            // "deviceCode" wins over "code"; if both are missing, the empty string makes the
            // shared check reject it.
            val deviceCode = uri.getQueryParameter("deviceCode")
                ?: uri.getQueryParameter("code")
                ?: ""
            val token = uri.getQueryParameter("token").orEmpty()
            buildCredentials(deviceCode, token)
        } catch (e: Exception) {
            // Any exception here, such as one from a query lookup on an opaque URI, gives null so
            // the JSON reader gets its turn.
            null
        }
    }

    private fun parseJson(payload: String): ActivationCredentials? {
        return try {
            val json = JSONObject(payload)
            // The "code" value is used only when the "deviceCode" key is absent; a missing key
            // yields an empty string.
            val deviceCode = json.optString("deviceCode", json.optString("code"))
            val token = json.optString("token")
            buildCredentials(deviceCode, token)
        } catch (e: Exception) {
            null
        }
    }

    private fun buildCredentials(deviceCode: String, token: String): ActivationCredentials? {
        val cleanDeviceCode = deviceCode.trim().uppercase(Locale.ROOT)
        val cleanToken = token.trim()
        // For example, " ab12 " becomes "AB12", but any token shorter than 16 characters after
        // trimming fails.
        if (cleanDeviceCode.isBlank() || cleanToken.length < 16) return null
        return ActivationCredentials(cleanDeviceCode, cleanToken)
    }
}
