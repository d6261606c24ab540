/*
 * Fetches the tracker profile from the server, turns the JSON into a TrackerProfile and stores it
 * in TrackerPreferences. The activate method serves first-time activation with a user-typed code
 * and token and returns a ProfileSyncResult carrying a readable error or the profile. The
 * fetchAndSave method refreshes an already activated device and signals every failure with null.
 * Both depend on parse, which rejects incomplete payloads and fills missing intervals with
 * defaults chosen by navigation profile, and on normalizeMapUrl, which rebuilds any map URL that
 * is not HTTPS.
 */
package br.com.ixledex.tracker

import java.util.Locale

import org.json.JSONObject

/**
 * Validação/atualização remota do perfil do tracker.
 */
object TrackerProfileSync {
    fun activate(
        prefs: TrackerPreferences,
        deviceCode: String,
        trackerToken: String,
    ): ProfileSyncResult {
        // The code is normalized with the root locale so a lowercase entry such as "abc1" is sent
        // as "ABC1" regardless of the device language.
        val code = deviceCode.trim().uppercase(Locale.ROOT)
        val token = trackerToken.trim()

        if (code.isBlank() || token.isBlank()) {
            return ProfileSyncResult(
                error = "Informe o código do dispositivo e o token de ativação.",
            )
        }

        val response = NetworkClient.getTrackerProfile(code, token)

        // A code of -1 means the request did not complete, so the body is shown as the reason; 401
        // and 403 share one credentials message.
        if (!response.success) {
            return ProfileSyncResult(
                error = when (response.code) {
                    -1 -> "Não foi possível acessar a VPS: ${response.body}"
                    401, 403 -> "Código ou token de ativação inválido."
                    404 -> "Dispositivo não encontrado na CENTRAL MARÉ."
                    else -> "Falha ao validar o dispositivo: HTTP ${response.code}."
                },
                code = response.code,
            )
        }

        // A successful HTTP status is not enough: parse also requires "ok" true and a non-blank
        // vessel name and slug.
        val profile = parse(response.body)

        if (profile == null) {
            return ProfileSyncResult(
                error = "A VPS respondeu, mas o perfil da embarcação está incompleto.",
                code = response.code,
            )
        }

        // Activation data is saved before the tracking profile is applied. Any exception from
        // either step is reported as a token-protection failure, while the HTTP code of the
        // successful response is kept.
        return try {
            prefs.saveActivation(
                code = code,
                token = token,
                tenant = profile.tenantName,
                vessel = profile.vesselName,
                slug = profile.vesselSlug,
                mapUrl = profile.publicMapUrl,
            )
            prefs.applyTrackingProfile(profile)

            ProfileSyncResult(profile = profile, code = response.code)
        } catch (_: Exception) {
            ProfileSyncResult(
                error = "O Android não conseguiu proteger o token neste aparelho. Reinicie e tente novamente.",
                code = response.code,
            )
        }
    }

    /**
     * Any failure returns null and leaves the stored values unchanged. Unlike activate, it writes
     * no code or token and catches no exceptions thrown by the preference setters.
     */
    fun fetchAndSave(prefs: TrackerPreferences): TrackerProfile? {
        if (!prefs.isActivated) {
            return null
        }

        val response = NetworkClient.getTrackerProfile(prefs)

        if (!response.success || response.body.isBlank()) {
            return null
        }

        val profile = parse(response.body) ?: return null

        // The sync timestamp is written last, so it is recorded only after every profile field has
        // been stored.
        prefs.tenantName = profile.tenantName
        prefs.vesselName = profile.vesselName
        prefs.vesselSlug = profile.vesselSlug
        prefs.publicMapUrl = profile.publicMapUrl
        prefs.applyTrackingProfile(profile)
        prefs.profileLastSyncAt = System.currentTimeMillis()

        return profile
    }

    /**
     * Returns null for malformed JSON, a missing or false "ok" flag, or a blank vessel name or
     * slug; a blank tenant name is still accepted.
     */
    private fun parse(body: String): TrackerProfile? {
        return try {
            val json = JSONObject(body)

            if (!json.optBoolean("ok", false)) {
                return null
            }

            val tenant = json.optJSONObject("tenant")
            val vessel = json.optJSONObject("vessel")
            val tracking = json.optJSONObject("trackingConfig")

            val tenantName = tenant?.optString("name").orEmpty().trim()
            val vesselName = vessel?.optString("name").orEmpty().trim()
            val vesselSlug = vessel?.optString("slug").orEmpty().trim()

            if (vesselName.isBlank() || vesselSlug.isBlank()) {
                return null
            }

            // Perfil de navegação: trackingConfig, depois a embarcação, depois "standard".
            val navigationProfile = (
                tracking?.optString("navigationProfile").orEmpty()
                    .ifBlank { vessel?.optString("navigationProfile").orEmpty() }
                    .ifBlank { "standard" }
            ).trim().lowercase(Locale.ROOT)

            // A missing or blank mode becomes "manual"; the value is lowercased so later
            // comparisons need no case handling.
            val trackingMode = (tracking?.optString("mode").orEmpty().ifBlank { "manual" })
                .trim()
                .lowercase(Locale.ROOT)

            // Express defaults are shorter than standard ones. For example, a missing moving
            // interval gives 1 s on express and 10 s otherwise.
            val express = navigationProfile == "express"
            val movingDefault = if (express) 1 else 10
            val stoppedDefault = if (express) 30 else 120
            val lowBatteryDefault = if (express) 120 else 300
            val dockedDefault = if (express) 60 else 300
            val sleepDefault = if (express) 180 else 600
            val heartbeatDefault = if (express) 300 else 600

            // When trackingConfig is absent, each optInt yields null and sanitizeServer uses the
            // default. Every value is clamped to 1..86400, so a server value of 0 becomes 1.
            TrackerProfile(
                tenantName = tenantName,
                vesselName = vesselName,
                vesselSlug = vesselSlug,
                publicMapUrl = normalizeMapUrl(json.optString("publicMapUrl").trim(), vesselSlug),
                navigationProfile = navigationProfile,
                trackingMode = trackingMode,
                movingIntervalSeconds = TrackingIntervalPolicy.sanitizeServer(
                    tracking?.optInt("movingIntervalSeconds", movingDefault),
                    movingDefault,
                ),
                stoppedIntervalSeconds = TrackingIntervalPolicy.sanitizeServer(
                    tracking?.optInt("stoppedIntervalSeconds", stoppedDefault),
                    stoppedDefault,
                ),
                lowBatteryStoppedIntervalSeconds = TrackingIntervalPolicy.sanitizeServer(
                    tracking?.optInt("lowBatteryStoppedIntervalSeconds", lowBatteryDefault),
                    lowBatteryDefault,
                ),
                dockedIntervalSeconds = TrackingIntervalPolicy.sanitizeServer(
                    tracking?.optInt("dockedIntervalSeconds", dockedDefault),
                    dockedDefault,
                ),
                sleepIntervalSeconds = TrackingIntervalPolicy.sanitizeServer(
                    tracking?.optInt("sleepIntervalSeconds", sleepDefault),
                    sleepDefault,
                ),
                heartbeatIntervalSeconds = TrackingIntervalPolicy.sanitizeServer(
                    tracking?.optInt("heartbeatIntervalSeconds", heartbeatDefault),
                    heartbeatDefault,
                ),
            )
        } catch (_: Exception) {
            null
        }
    }

    /**
     * Only an HTTPS URL is kept as received. Blank or HTTP values are replaced by the build-time
     * base URL plus the slug; the base's trailing slashes are trimmed first, so slug "alfa" yields
     * base/alfa/ without a doubled slash.
     */
    private fun normalizeMapUrl(received: String, slug: String): String {
        if (received.startsWith("https://", ignoreCase = true)) {
            return received
        }

        return "${BuildConfig.PUBLIC_MAP_BASE_URL.trimEnd('/')}/$slug/"
    }
}
