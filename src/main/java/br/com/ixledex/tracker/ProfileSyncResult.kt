package br.com.ixledex.tracker

/**
 * A profile on success, else an error message; code is the HTTP status when one came.
 */
data class ProfileSyncResult(
    val profile: TrackerProfile? = null,
    val error: String? = null,
    val code: Int = 0,
)
