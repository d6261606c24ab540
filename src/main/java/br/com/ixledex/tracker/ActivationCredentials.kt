/*
 * Holds a device code and token read from an activation QR payload.
 */
package br.com.ixledex.tracker

data class ActivationCredentials(
    val deviceCode: String,
    val token: String,
)
