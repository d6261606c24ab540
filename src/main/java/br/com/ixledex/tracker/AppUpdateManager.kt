/*
 * Checks a remote manifest for a newer build, downloads the APK it names with verification, and
 * builds the intents that install it. First, checkForUpdate fetches and parses the manifest. Then
 * downloadUpdate streams the APK into the cache, checking its size and SHA-256 against that
 * manifest. Finally, the caller uses canRequestPackageInstalls, the unknown-sources settings
 * intent and createInstallIntent to hand the verified file to the system installer. Network calls
 * block, and errors become Failure results with Portuguese messages rather than exceptions.
 */
package br.com.ixledex.tracker

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.content.FileProvider
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import java.util.Locale

object AppUpdateManager {
    private const val USER_AGENT = "YandeTrackerUpdater"
    private const val APK_MIME = "application/vnd.android.package-archive"

    fun checkForUpdate(): UpdateCheckResult {
        val connection = URL(BuildConfig.UPDATE_MANIFEST_URL)
            .openConnection() as HttpURLConnection

        return try {
            connection.requestMethod = "GET"
            connection.connectTimeout = 15_000
            connection.readTimeout = 20_000
            connection.instanceFollowRedirects = true
            connection.setRequestProperty("Accept", "application/json")
            connection.setRequestProperty("User-Agent", "$USER_AGENT/${BuildConfig.VERSION_NAME}")
            connection.setRequestProperty("Cache-Control", "no-cache")

            val status = connection.responseCode
            // Non-2xx statuses fail without reading the body; redirects were already followed by
            // the connection.
            if (status !in 200..299) {
                return UpdateCheckResult.Failure("Servidor de atualização respondeu HTTP $status.")
            }

            val payload = connection.inputStream.bufferedReader().use { it.readText() }
            UpdateCheckResult.Success(AppUpdateManifest.parse(payload))
        } catch (error: Exception) {
            // An exception from the request or from manifest parsing becomes a Failure with its
            // message, or a generic text if the message is blank.
            UpdateCheckResult.Failure(
                error.message?.takeIf { it.isNotBlank() }
                    ?: "Não foi possível consultar a atualização.",
            )
        } finally {
            connection.disconnect()
        }
    }

    fun downloadUpdate(
        context: Context,
        manifest: AppUpdateManifest,
        onProgress: (Int) -> Unit,
    ): UpdateDownloadResult {
        // Every call empties the updates folder first, so an earlier download or leftover partial
        // file never survives.
        val updateDirectory = File(context.cacheDir, "updates").apply {
            mkdirs()
            listFiles()?.forEach { it.delete() }
        }
        // Bytes go to a ".part" file and only reach the final name after the size and hash checks
        // pass.
        val partialFile = File(updateDirectory, "yande-tracker-update.apk.part")
        val finalFile = File(updateDirectory, "yande-tracker-update.apk")
        val connection = URL(manifest.apkUrl).openConnection() as HttpURLConnection

        return try {
            connection.requestMethod = "GET"
            connection.connectTimeout = 20_000
            connection.readTimeout = 60_000
            connection.instanceFollowRedirects = true
            connection.setRequestProperty("Accept", APK_MIME)
            connection.setRequestProperty("User-Agent", "$USER_AGENT/${BuildConfig.VERSION_NAME}")
            connection.setRequestProperty("Cache-Control", "no-cache")

            val status = connection.responseCode
            if (status !in 200..299) {
                return UpdateDownloadResult.Failure("Falha ao baixar o APK: HTTP $status.")
            }

            val declaredLength = connection.contentLengthLong
            // A length of -1 means the server sent none, so this check is skipped and only the
            // streamed count is checked.
            if (declaredLength > 0L && declaredLength != manifest.sizeBytes) {
                return UpdateDownloadResult.Failure(
                    "O tamanho publicado do APK não confere com o servidor.",
                )
            }

            val digest = MessageDigest.getInstance("SHA-256")
            var writtenBytes = 0L
            var lastReportedProgress = -1

            connection.inputStream.use { input ->
                partialFile.outputStream().use { output ->
                    val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                    while (true) {
                        val readBytes = input.read(buffer)
                        if (readBytes < 0) break

                        output.write(buffer, 0, readBytes)
                        digest.update(buffer, 0, readBytes)
                        writtenBytes += readBytes

                        // Throwing here lands in the catch below, which deletes both files. A
                        // manifest size of zero fails on the first byte, before the division below
                        // is reached.
                        if (writtenBytes > manifest.sizeBytes) {
                            error("O APK recebido excedeu o tamanho esperado.")
                        }

                        // For example, 512 of 2048 bytes gives 25. A callback runs only when the
                        // whole percentage changes.
                        val progress = ((writtenBytes * 100L) / manifest.sizeBytes)
                            .toInt()
                            .coerceIn(0, 100)
                        if (progress != lastReportedProgress) {
                            lastReportedProgress = progress
                            onProgress(progress)
                        }
                    }
                    // Forces the written bytes to storage before the file is checked and renamed.
                    output.fd.sync()
                }
            }

            // This catches a stream that ends early, since the loop only stops on oversize.
            if (writtenBytes != manifest.sizeBytes) {
                partialFile.delete()
                return UpdateDownloadResult.Failure(
                    "Download incompleto: $writtenBytes de ${manifest.sizeBytes} bytes.",
                )
            }

            // Each byte is masked to 0 to 255 and printed as two lowercase hex digits, so -1
            // becomes "ff"; the comparison ignores case.
            val downloadedSha256 = digest.digest().joinToString(separator = "") { byte ->
                "%02x".format(Locale.US, byte.toInt() and 0xff)
            }
            if (!downloadedSha256.equals(manifest.sha256, ignoreCase = true)) {
                partialFile.delete()
                return UpdateDownloadResult.Failure(
                    "A verificação de segurança SHA-256 falhou. O APK não será instalado.",
                )
            }

            // If the rename fails, a copy and delete give the same result.
            if (!partialFile.renameTo(finalFile)) {
                partialFile.copyTo(finalFile, overwrite = true)
                partialFile.delete()
            }

            // This final 100 may repeat the last value the loop reported.
            onProgress(100)
            UpdateDownloadResult.Success(finalFile)
        } catch (error: Exception) {
            // The folder holds no APK after any failure, so a half-written or unverified file is
            // never returned.
            partialFile.delete()
            finalFile.delete()
            UpdateDownloadResult.Failure(
                error.message?.takeIf { it.isNotBlank() }
                    ?: "Não foi possível baixar a atualização.",
            )
        } finally {
            connection.disconnect()
        }
    }

    /**
     * Before Android 8.0 there is no per-app install permission, so this reports true.
     */
    fun canRequestPackageInstalls(context: Context): Boolean {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.O ||
            context.packageManager.canRequestPackageInstalls()
    }

    /**
     * Opens the settings screen where the user can allow this app to install packages.
     */
    fun unknownSourcesSettingsIntent(context: Context): Intent {
        return Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES).apply {
            data = Uri.parse("package:${context.packageName}")
        }
    }

    fun createInstallIntent(context: Context, apkFile: File): Intent {
        // The authority must match the FileProvider declared for this app, and the file must lie
        // in a path that provider exposes.
        val contentUri = FileProvider.getUriForFile(
            context,
            "br.com.ixledex.tracker.fileprovider",
            apkFile,
        )
        val viewIntent = Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(contentUri, APK_MIME)
            // The read grant lets the installer open the content URI; the new-task flag allows
            // starting it from a non-activity context.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        if (viewIntent.resolveActivity(context.packageManager) != null) return viewIntent

        // Fallback when no activity handles ACTION_VIEW for the APK
        return Intent(Intent.ACTION_INSTALL_PACKAGE).apply {
            data = contentUri
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
    }

    fun formatSize(bytes: Long): String {
        val megabytes = bytes.toDouble() / (1024.0 * 1024.0)
        // Uses binary megabytes and the device locale, so 1572864 bytes shows as "1.5 MB" or "1,5
        // MB".
        return String.format(Locale.getDefault(), "%.1f MB", megabytes)
    }
}
