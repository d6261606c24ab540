/*
 * Exchanges JSON with the tracker backend over HttpURLConnection. Each public call supplies a
 * method, a path and an optional body to request. request opens a fresh connection, writes the
 * body, reads the reply and wraps it in an HttpResult. Any exception inside request comes back as
 * success false with code -1 and the exception message as the body. sendPosition turns a queued
 * fix into the server payload, and recommendedIntervalSeconds reads a suggested interval out of a
 * successful reply.
 */
package br.com.ixledex.tracker

import java.net.HttpURLConnection
import java.net.URL
import java.time.Instant

import org.json.JSONObject

object NetworkClient {
    private fun request(
        method: String,
        path: String,
        body: JSONObject? = null,
        deviceCode: String = "",
        trackerToken: String = "",
        connectTimeoutMs: Int = 15000,
        readTimeoutMs: Int = 15000,
    ): HttpResult {
        // Trailing slashes are trimmed, so a base ending in '/' joined to '/health' gives one
        // slash, not two.
        val baseUrl = BuildConfig.API_BASE_URL.trimEnd('/')
        val connection = URL(baseUrl + path).openConnection() as HttpURLConnection
        return try {
            connection.apply {
                requestMethod = method
                connectTimeout = connectTimeoutMs
                readTimeout = readTimeoutMs
                // Redirects are not followed, so a 3xx reply returns as an unsuccessful HttpResult
                // carrying that status code.
                instanceFollowRedirects = false
                setRequestProperty("Accept", "application/json")
                setRequestProperty("User-Agent", "YandeTracker/${BuildConfig.VERSION_NAME}")
                // Auth headers are sent only when both values are non-blank. The code is trimmed
                // and upper-cased, while the token is only trimmed.
                if (deviceCode.isNotBlank() && trackerToken.isNotBlank()) {
                    setRequestProperty("X-Device-Code", deviceCode.trim().uppercase())
                    setRequestProperty("X-Tracker-Token", trackerToken.trim())
                }
                if (body != null) {
                    doOutput = true
                    setRequestProperty("Content-Type", "application/json; charset=utf-8")
                }
            }
            if (body != null) {
                connection.outputStream.use { stream ->
                    stream.write(body.toString().toByteArray(Charsets.UTF_8))
                }
            }
            val code = connection.responseCode
            // Non-2xx replies expose their body on errorStream, which can be null, so the body
            // then falls back to an empty string.
            val stream = if (code in 200..299) connection.inputStream else connection.errorStream
            val responseBody = stream?.bufferedReader()?.use { it.readText() }.orEmpty()
            HttpResult(code in 200..299, code, responseBody)
        } catch (error: Exception) {
            // -1 marks a failure that produced no usable HTTP status, such as a timeout or a
            // refused connection.
            HttpResult(false, -1, error.message.orEmpty())
        } finally {
            // Runs on every path, including after the catch block has built its result.
            connection.disconnect()
        }
    }

    fun health(): HttpResult = request("GET", "/health")

    fun getTrackerProfile(deviceCode: String, trackerToken: String): HttpResult =
        request(
            "GET",
            "/api/v1/tracker/profile",
            deviceCode = deviceCode,
            trackerToken = trackerToken,
        )

    fun getTrackerProfile(prefs: TrackerPreferences): HttpResult =
        getTrackerProfile(prefs.deviceCode, prefs.trackerToken)

    fun sendPosition(item: QueuedLocation, prefs: TrackerPreferences): HttpResult {
        // Unactivated preferences short-circuit with a locally made 401, and no request is sent.
        if (!prefs.isActivated) {
            return HttpResult(false, 401, "Rastreador não vinculado")
        }
        val payload = JSONObject().apply {
            put("deviceCode", prefs.deviceCode)
            put("deviceUuid", prefs.deviceUuid)
            put("eventId", item.eventId)
            put("latitude", item.latitude)
            put("longitude", item.longitude)
            // The queue stores km/h but the payload field is m/s, so 36 km/h is sent as 36 / 3.6 =
            // 10.
            put("speedMps", item.speedKmh / 3.6)
            put("headingDeg", item.bearingDeg)
            put("accuracyM", item.accuracyM)
            put("altitudeM", item.altitudeM)
            // Epoch milliseconds become ISO-8601 instant text in UTC, ending in Z.
            put("recordedAt", Instant.ofEpochMilli(item.timestamp).toString())
            put("provider", item.provider)
            put("batteryPct", item.batteryPercent)
            put("charging", item.charging)
            put("networkType", item.connectionType)
        }
        // Position uploads use 5 s connect and read timeouts instead of the 15 s defaults.
        return request(
            "POST",
            "/api/v1/positions",
            payload,
            deviceCode = prefs.deviceCode,
            trackerToken = prefs.trackerToken,
            connectTimeoutMs = 5000,
            readTimeoutMs = 5000,
        )
    }

    /**
     * Returns null for a failed or blank reply, for unparseable JSON, and for a missing,
     * non-numeric, zero or negative field. A body of {"nextRecommendedIntervalSeconds":30} gives
     * 30.
     */
    fun recommendedIntervalSeconds(result: HttpResult): Int? {
        if (!result.success || result.body.isBlank()) return null
        return try {
            val value = JSONObject(result.body).optInt("nextRecommendedIntervalSeconds", 0)
            value.takeIf { it > 0 }
        } catch (e: Exception) {
            null
        }
    }
}
