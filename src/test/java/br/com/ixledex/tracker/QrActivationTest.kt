/*
 * Tests QR activation end to end. scan draws a code into a PNG, points the camera.image property
 * at it, taps scanQrButton, runs the QrScannerActivity started for a result, and hands that result
 * back to MainActivity. Codes in URI form and JSON form both activate the device. A blank picture
 * keeps the scanner open, and a token that is too short links nothing.
 */
package br.com.ixledex.tracker

import android.Manifest
import android.app.Activity
import android.view.View
import android.widget.TextView
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class QrActivationTest {
    private val main: Activity by lazy { Robolectric.buildActivity(MainActivity::class.java).setup().get() }

    /** Shows the camera stand-in a QR code of [text] (a blank picture when null), as scanQrButton opens it. */
    private fun scan(text: String?): Activity {
        // A 240 by 240 bit matrix of the QR code, or null for a blank picture.
        val matrix = text?.let { QRCodeWriter().encode(it, BarcodeFormat.QR_CODE, 240, 240) }
        val image = BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB)
        // Set bits are drawn black (0) and all others white (0xffffff); with a null matrix every
        // pixel is white.
        for (x in 0 until 240) for (y in 0 until 240) image.setRGB(x, y, if (matrix?.get(x, y) == true) 0 else 0xffffff)
        val file = File.createTempFile("code", ".png").also { ImageIO.write(image, "png", it) }
        // The scanner's camera image is read from this path.
        System.setProperty("camera.image", file.path)
        // Camera permission is granted first, so the scan does not stop at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)

        main.findViewById<View>(R.id.scanQrButton).performClick()
        // The intent of the scanner started for a result is used both to build the scanner and to
        // route its result back to MainActivity.
        val started = shadowOf(main).nextStartedActivityForResult
        val controller = Robolectric.buildActivity(QrScannerActivity::class.java, started.intent).setup()
        val scanner = controller.get()
        // Waits until the scanner finishes with a code. A blank picture never finishes it, so in
        // that case the wait ends about one second after the image was written. idleUntil's
        // 10-second cap is the outer limit.
        TestBackend.idleUntil { scanner.isFinishing || text == null && System.currentTimeMillis() > file.lastModified() + 1_000 }
        // The result is delivered even for a blank scan whose scanner did not finish.
        shadowOf(main).receiveResult(started.intent, shadowOf(scanner).resultCode, shadowOf(scanner).resultIntent)
        controller.pause().stop().destroy()
        return scanner
    }

    @Test
    fun uriAndJsonCodesActivateTheDevice() {
        // Two profile answers are queued, one for each scan.
        val server = TestBackend.start(TestBackend.profile(), TestBackend.profile())
        scan("ixledex://activate?deviceCode=yt-0001&token=token-mare-alta-0001")
        // Waits for the first request and the filled vessel name, so the second scan begins only
        // after the first activation is done.
        TestBackend.idleUntil { server.requestCount == 1 && main.findViewById<TextView>(R.id.vesselNameValue).text.isNotEmpty() }
        scan("""{"deviceCode":"yt-0002","token":"token-brisa-express-0002"}""")
        TestBackend.idleUntil { server.requestCount == 2 && TrackerPreferences(main).deviceCode == "YT-0002" }
        server.shutdown()

        assertEquals("token-mare-alta-0001", server.takeRequest().getHeader("X-Tracker-Token"))
        assertEquals("token-brisa-express-0002", server.takeRequest().getHeader("X-Tracker-Token"))
        // The device code from the JSON, given as "yt-0002", appears in upper case in the input
        // field.
        assertEquals("YT-0002", main.findViewById<TextView>(R.id.deviceCodeInput).text.toString())
    }

    @Test
    fun aPictureWithoutACodeOrAShortTokenLinksNothing() {
        val blank = scan(null)
        // With no code found, the scanner stays open and keeps its prompt.
        assertFalse(blank.isFinishing)
        assertEquals("Aponte a câmera para o QR code de ativação.", blank.findViewById<TextView>(R.id.scannerMessage).text)

        // No server runs in this test, so the token "short" is rejected by the app itself.
        scan("ixledex://activate?deviceCode=YT-0001&token=short")
        assertEquals("QR code inválido para ativação.", main.findViewById<TextView>(R.id.activationMessage).text)
        assertFalse(TrackerPreferences(main).isActivated)
    }
}
