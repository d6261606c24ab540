package br.com.ixledex.tracker

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.provider.Settings
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.location.LocationManagerCompat
import br.com.ixledex.tracker.databinding.ActivityMainBinding
import java.text.DateFormat
import java.util.Date
import java.util.Locale

class MainActivity : AppCompatActivity() {
    private lateinit var binding: ActivityMainBinding
    private lateinit var prefs: TrackerPreferences
    private lateinit var queue: LocationQueueDatabase
    private val handler = Handler(Looper.getMainLooper())
    private val refresher = object : Runnable {
        override fun run() {
            refresh()
            handler.postDelayed(this, 2_000)
        }
    }

    /** The outcome of the last action (server test, map), shown under the status. */
    private var notice: String? = null

    private val scanner = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val text = result.data?.getStringExtra(QrScannerActivity.EXTRA_TEXT)
        if (result.resultCode == RESULT_OK && text != null) activateFromQr(text)
    }

    /** A newer version found by the update check; the next tap on updateButton installs it. */
    private var offeredUpdate: AppUpdateManifest? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        prefs = TrackerPreferences(this)
        queue = LocationQueueDatabase(this)
        NotificationHelper.createChannels(this)

        binding.activateButton.setOnClickListener {
            activate(binding.deviceCodeInput.text.toString(), binding.tokenInput.text.toString())
        }
        binding.scanQrButton.setOnClickListener { scanner.launch(Intent(this, QrScannerActivity::class.java)) }
        binding.startButton.setOnClickListener { startTracking() }
        binding.stopButton.setOnClickListener { stopTracking() }
        binding.unlinkButton.setOnClickListener { unlink() }
        binding.permissionButton.setOnClickListener { requestMissingPermissions() }
        binding.batteryButton.setOnClickListener {
            startActivity(Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Uri.parse("package:$packageName")))
        }
        binding.testServerButton.setOnClickListener { testServer() }
        binding.openMapButton.setOnClickListener { openMap() }
        binding.updateButton.setOnClickListener { offeredUpdate?.let(::installUpdate) ?: checkForUpdate() }

        val intervals = TrackingIntervalPolicy.manualIntervalsSeconds
        binding.intervalSpinner.adapter =
            ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, intervals.map { "$it s" })
        binding.intervalSpinner.setSelection(intervals.indexOf(prefs.manualIntervalSeconds))
        binding.intervalSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                prefs.manualIntervalSeconds = intervals[position]
                refresh()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) = Unit
        }
    }

    override fun onResume() {
        super.onResume()
        refresher.run()
    }

    override fun onPause() {
        handler.removeCallbacks(refresher)
        super.onPause()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_TRACKING && granted(Manifest.permission.ACCESS_FINE_LOCATION)) startTracking()
        refresh()
    }

    private fun activate(deviceCode: String, token: String) {
        binding.activateButton.isEnabled = false
        binding.activationMessage.text = "Validando o dispositivo…"
        Thread {
            val result = TrackerProfileSync.activate(prefs, deviceCode, token)
            runOnUiThread {
                binding.activateButton.isEnabled = true
                binding.activationMessage.text = result.error.orEmpty()
                if (result.profile != null) binding.tokenInput.text?.clear()
                refresh()
            }
        }.start()
    }

    /** Asks for the location permission first; tracking starts once it is granted. */
    private fun startTracking() {
        if (!granted(Manifest.permission.ACCESS_FINE_LOCATION)) {
            val location = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
            return ActivityCompat.requestPermissions(this, location, REQUEST_TRACKING)
        }
        prefs.trackingEnabled = true
        ContextCompat.startForegroundService(this, Intent(this, TrackingService::class.java))
        refresh()
    }

    private fun stopTracking() {
        prefs.trackingEnabled = false
        stopService(Intent(this, TrackingService::class.java))
        refresh()
    }

    private fun activateFromQr(text: String) {
        val credentials = ActivationQrPayload.parse(text)
            ?: return run { binding.activationMessage.text = "QR code inválido para ativação." }
        binding.deviceCodeInput.setText(credentials.deviceCode)
        binding.tokenInput.setText(credentials.token)
        activate(credentials.deviceCode, credentials.token)
    }

    private fun unlink() {
        stopTracking()
        prefs.clearActivation()
        queue.clearAll()
        notice = null
        refresh()
    }

    private fun testServer() {
        showNotice("Testando o servidor…")
        Thread {
            val result = NetworkClient.health()
            runOnUiThread {
                showNotice(
                    if (result.success) "Servidor respondeu: HTTP ${result.code}"
                    else "Falha no servidor: HTTP ${result.code} ${result.body}".trim(),
                )
            }
        }.start()
    }

    private fun checkForUpdate() {
        binding.updateStatusValue.text = "Verificando atualização…"
        Thread {
            val result = AppUpdateManager.checkForUpdate()
            runOnUiThread {
                binding.updateStatusValue.text = when (result) {
                    is UpdateCheckResult.Failure -> result.message
                    is UpdateCheckResult.Success -> if (result.manifest.versionCode > BuildConfig.VERSION_CODE) {
                        offeredUpdate = result.manifest
                        binding.updateButton.text = "Baixar e instalar"
                        "Versão ${result.manifest.versionName} disponível (${AppUpdateManager.formatSize(result.manifest.sizeBytes)})"
                    } else {
                        "O app está atualizado (${BuildConfig.VERSION_NAME})."
                    }
                }
            }
        }.start()
    }

    private fun installUpdate(manifest: AppUpdateManifest) {
        if (!AppUpdateManager.canRequestPackageInstalls(this)) {
            binding.updateStatusValue.text = "Permita instalar apps desta origem e toque de novo."
            return startActivity(AppUpdateManager.unknownSourcesSettingsIntent(this))
        }
        binding.updateButton.isEnabled = false
        Thread {
            val result = AppUpdateManager.downloadUpdate(this, manifest) { percent ->
                runOnUiThread { binding.updateStatusValue.text = "Baixando: $percent%" }
            }
            runOnUiThread {
                binding.updateButton.isEnabled = true
                when (result) {
                    is UpdateDownloadResult.Failure -> binding.updateStatusValue.text = result.message
                    is UpdateDownloadResult.Success -> {
                        binding.updateStatusValue.text = "Download concluído: abrindo o instalador."
                        startActivity(AppUpdateManager.createInstallIntent(this, result.apkFile))
                    }
                }
            }
        }.start()
    }

    private fun openMap() {
        val url = prefs.publicMapUrl
        if (url.isBlank()) return showNotice("Nenhum mapa público para esta embarcação.")
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    private fun showNotice(text: String) {
        notice = text
        refresh()
    }

    private fun requestMissingPermissions() {
        val wanted = mutableListOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        if (Build.VERSION.SDK_INT >= 33) wanted += Manifest.permission.POST_NOTIFICATIONS
        val missing = wanted.filterNot(::granted)
        if (missing.isEmpty()) return showNotice("Todas as permissões já foram concedidas.")
        ActivityCompat.requestPermissions(this, missing.toTypedArray(), 1)
    }

    private fun granted(permission: String) =
        ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED

    private fun locationCapabilities(): LocationCapabilities {
        val manager = getSystemService(LocationManager::class.java)
        val providers = manager.allProviders
        return LocationCapabilities(
            locationEnabled = LocationManagerCompat.isLocationEnabled(manager),
            gpsProviderAvailable = LocationManager.GPS_PROVIDER in providers,
            gpsProviderEnabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER),
            networkProviderAvailable = LocationManager.NETWORK_PROVIDER in providers,
            networkProviderEnabled = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER),
            playServicesInstalled = runCatching { packageManager.getPackageInfo("com.google.android.gms", 0) }.isSuccess,
        )
    }

    private fun permissionSummary(): String {
        val capabilities = locationCapabilities()
        fun yesNo(value: Boolean) = if (value) "sim" else "não"
        fun provider(available: Boolean, enabled: Boolean) =
            if (!available) "ausente" else if (enabled) "ligado" else "desligado"
        return listOf(
            "Localização permitida: ${yesNo(granted(Manifest.permission.ACCESS_FINE_LOCATION))}",
            "Notificações permitidas: ${yesNo(Build.VERSION.SDK_INT < 33 || granted(Manifest.permission.POST_NOTIFICATIONS))}",
            "Fora da otimização de bateria: ${yesNo(getSystemService(PowerManager::class.java).isIgnoringBatteryOptimizations(packageName))}",
            "Localização do aparelho: ${if (capabilities.locationEnabled) "ligada" else "desligada"}",
            "GPS: ${provider(capabilities.gpsProviderAvailable, capabilities.gpsProviderEnabled)}, " +
                "rede: ${provider(capabilities.networkProviderAvailable, capabilities.networkProviderEnabled)}",
            "Google Play services: ${if (capabilities.playServicesInstalled) "instalado" else "ausente"}",
        ).joinToString("\n")
    }

    private fun internetState(): String = when (val type = TrackingService.connectionType(this)) {
        "none" -> "Sem conexão"
        "cellular" -> "Conectado (dados móveis)"
        else -> "Conectado ($type)"
    }

    private fun refresh() {
        val activated = prefs.isActivated
        val tracking = prefs.trackingEnabled
        val online = tracking && prefs.lastError.isBlank()
        binding.activationCard.visibility = if (activated) View.GONE else View.VISIBLE
        binding.trackerContent.visibility = if (activated) View.VISIBLE else View.GONE
        binding.statusBadge.text = if (online) "ONLINE" else "OFFLINE"
        binding.statusBadge.setBackgroundResource(if (online) R.drawable.bg_status_online else R.drawable.bg_status_offline)
        binding.mainMessage.text = when {
            !activated -> "Vincule este aparelho a uma embarcação"
            tracking -> "Rastreamento ativo"
            else -> "Rastreamento parado"
        }
        binding.subMessage.text = notice ?: if (prefs.serverProfileManaged) {
            "Intervalo de ${prefs.effectiveIntervalSeconds} s definido pelo servidor"
        } else {
            "Intervalo manual de ${prefs.effectiveIntervalSeconds} s"
        }
        binding.deviceCodeValue.text = prefs.deviceCode
        binding.tenantNameValue.text = prefs.tenantName
        binding.vesselNameValue.text = prefs.vesselName
        binding.startButton.isEnabled = !tracking
        binding.stopButton.isEnabled = tracking
        binding.lastSendValue.text = formatTime(prefs.lastSendAt)
        binding.queueValue.text = "${queue.count()} posições"
        binding.gpsValue.text = if (prefs.lastLocationAt > 0) {
            String.format(Locale.US, "%.5f, %.5f (%s) %s", prefs.lastLatitude, prefs.lastLongitude, prefs.lastProvider, formatTime(prefs.lastLocationAt))
        } else {
            "Sem posição"
        }
        binding.internetValue.text = internetState()
        binding.errorValue.text = prefs.lastError.ifBlank { "Nenhum" }
        binding.speedValue.text = String.format(Locale.getDefault(), "%.1f km/h", prefs.lastSpeedKmh)
        binding.accuracyValue.text = String.format(Locale.getDefault(), "%.0f m", prefs.lastAccuracy)
        binding.permissionSummary.text = permissionSummary()
    }

    private fun formatTime(millis: Long): String =
        if (millis > 0) DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM).format(Date(millis)) else "Nunca"

    companion object {
        private const val REQUEST_TRACKING = 2
    }
}
