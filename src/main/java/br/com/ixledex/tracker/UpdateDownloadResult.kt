/*
 * Holds an update download's outcome: either the downloaded APK file, or a failure message.
 */
package br.com.ixledex.tracker

import java.io.File

sealed class UpdateDownloadResult {
    data class Success(val apkFile: File) : UpdateDownloadResult()

    data class Failure(val message: String) : UpdateDownloadResult()
}
