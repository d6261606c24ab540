/*
 * Tests the in-app update flow against the local test server. The first test taps MainActivity's
 * update button three times: an up-to-date answer, then a newer version offered, then a download
 * handed to the installer. The second test calls AppUpdateManager directly and matches the failure
 * message each bad answer produces. In both tests the answers are queued in the order the code
 * requests them.
 */
package br.com.ixledex.tracker

import android.view.View
import android.widget.TextView
import java.security.MessageDigest
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppUpdateTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * 3000 generated bytes, used as the APK body.
     */
    private val apk = ByteArray(3000) { it.toByte() }
    /**
     * Lowercase hex with two digits per byte, the form the manifest's sha256 field carries, so a
     * download that arrives intact passes the check.
     */
    private val sha256 = MessageDigest.getInstance("SHA-256").digest(apk).joinToString("") { "%02x".format(it) }
    private val url = "http://127.0.0.1:${System.getProperty("test.port")}/downloads/app.apk"

    /**
     * size and sha default to the real APK values, so a call can publish a wrong size or a wrong
     * hash on its own.
     */
    private fun manifest(versionCode: Int, size: Int = apk.size, sha: String = sha256) =
        """{"versionCode":$versionCode,"versionName":"4.7.0","apkUrl":"$url","sizeBytes":$size,"sha256":"$sha"}"""

    @Test
    fun newerVersionIsOfferedDownloadedAndHandedToTheInstaller() {
        val server = TestBackend.start(
            TestBackend.answer(manifest(4600)),
            TestBackend.answer(manifest(4700)),
            TestBackend.answer("").setBody(Buffer().write(apk)),
        )
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val status = main.findViewById<TextView>(R.id.updateStatusValue)
        val button = main.findViewById<View>(R.id.updateButton)

        button.performClick()
        // The first manifest has versionCode 4600. It is not newer, so the status names the
        // installed 4.6.0 rather than the manifest's 4.7.0.
        TestBackend.idleUntil { status.text.startsWith("O app") }
        assertEquals("O app está atualizado (4.6.0).", status.text.toString())
        button.performClick()
        TestBackend.idleUntil { status.text.startsWith("Versão") }
        // formatSize builds the expected text, so the test does not depend on how 3000 bytes is
        // formatted.
        assertEquals("Versão 4.7.0 disponível (${AppUpdateManager.formatSize(3000)})", status.text.toString())
        button.performClick()
        TestBackend.idleUntil { status.text.startsWith("Download") }
        server.shutdown()

        // With installs allowed, the downloaded file is handed to an activity as a content URI
        // from the app's file provider.
        val install = shadowOf(app).nextStartedActivity
        assertEquals("content://br.com.ixledex.tracker.fileprovider/updates/yande-tracker-update.apk", install.data.toString())
    }

    @Test
    fun downloadAndManifestErrorsAreReported() {
        val server = TestBackend.start(
            TestBackend.answer("abcd"),
            TestBackend.answer("").setChunkedBody("abcd", 2),
            TestBackend.answer("abcd"),
            TestBackend.answer("", 404),
            TestBackend.answer("""{"versionCode":4700}"""),
        )
        // Parses a manifest with the given published size and hash, and passes an empty callback.
        fun download(size: Int, sha: String = sha256) =
            AppUpdateManager.downloadUpdate(app, AppUpdateManifest.parse(manifest(4700, size, sha))) {}

        // The body "abcd" declares 4 bytes, which disagrees with the published 10.
        assertEquals(UpdateDownloadResult.Failure("O tamanho publicado do APK não confere com o servidor."), download(10))
        // A chunked body has no length header, so the body is read in full and only 4 of the 10
        // bytes arrive.
        assertEquals(UpdateDownloadResult.Failure("Download incompleto: 4 de 10 bytes."), download(10))
        // The size is right, but the published hash "00" does not match the bytes received.
        assertEquals(
            UpdateDownloadResult.Failure("A verificação de segurança SHA-256 falhou. O APK não será instalado."),
            download(4, "00"),
        )
        assertEquals(UpdateDownloadResult.Failure("Falha ao baixar o APK: HTTP 404."), download(4))
        // The manifest holds only versionCode, and the message lists the four missing fields in
        // this order.
        assertEquals(
            UpdateCheckResult.Failure("Manifesto de atualização incompleto: versionName, apkUrl, sizeBytes, sha256."),
            AppUpdateManager.checkForUpdate(),
        )
        server.shutdown()
    }
}
