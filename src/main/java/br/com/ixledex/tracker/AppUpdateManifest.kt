package br.com.ixledex.tracker

import org.json.JSONObject

/**
 * The update host's manifest: the offered version and the APK with its size and SHA-256.
 */
data class AppUpdateManifest(
    val versionCode: Int,
    val versionName: String,
    val apkUrl: String,
    val sizeBytes: Long,
    val sha256: String,
) {
    companion object {
        /**
         * Throws with a message naming the missing fields, so the check fails with it.
         */
        fun parse(json: String): AppUpdateManifest {
            val obj = JSONObject(json)
            val missing = listOf("versionCode", "versionName", "apkUrl", "sizeBytes", "sha256")
                .filter { obj.optString(it).isBlank() }
            require(missing.isEmpty()) { "Manifesto de atualização incompleto: ${missing.joinToString()}." }
            return AppUpdateManifest(
                versionCode = obj.getInt("versionCode"),
                versionName = obj.getString("versionName"),
                apkUrl = obj.getString("apkUrl"),
                sizeBytes = obj.getLong("sizeBytes"),
                sha256 = obj.getString("sha256"),
            )
        }
    }
}
