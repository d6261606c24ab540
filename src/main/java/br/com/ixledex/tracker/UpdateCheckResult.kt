/*
 * Holds an update check's outcome: either the received manifest, or a failure message.
 */
package br.com.ixledex.tracker

sealed class UpdateCheckResult {
    data class Success(val manifest: AppUpdateManifest) : UpdateCheckResult()

    data class Failure(val message: String) : UpdateCheckResult()
}
