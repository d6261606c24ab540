package br.com.ixledex.tracker

/**
 * Outcome of one NetworkClient request; code is -1 when no HTTP answer came.
 */
data class HttpResult(
    val success: Boolean,
    val code: Int,
    val body: String,
)
