package br.com.ixledex.tracker

import android.annotation.SuppressLint
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ServiceInfo
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.BatteryManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import java.text.DateFormat
import java.util.Date
import java.util.UUID
import java.util.concurrent.Executors

/**
 * Foreground service: listens to the enabled location providers at the effective interval, queues
 * each position and posts the queue, oldest first, off the main thread.
 */
class TrackingService : Service(), LocationListener {
    private lateinit var prefs: TrackerPreferences
    private lateinit var queue: LocationQueueDatabase
    private lateinit var locationManager: LocationManager
    private val uploader = Executors.newSingleThreadExecutor()
    private val mainHandler = Handler(Looper.getMainLooper())
    private var intervalSeconds = 0

    override fun onCreate() {
        super.onCreate()
        prefs = TrackerPreferences(this)
        queue = LocationQueueDatabase(this)
        locationManager = getSystemService(LocationManager::class.java)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent?.action == ACTION_STOP || !prefs.trackingEnabled || !prefs.isActivated) {
            prefs.trackingEnabled = false
            locationManager.removeUpdates(this)
            stopForeground(STOP_FOREGROUND_REMOVE)
            stopSelf()
            return START_NOT_STICKY
        }
        val notification = NotificationHelper.tracking(this, statusText())
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NotificationHelper.TRACKING_NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION)
        } else {
            startForeground(NotificationHelper.TRACKING_NOTIFICATION_ID, notification)
        }
        listen()
        return START_STICKY
    }

    override fun onDestroy() {
        locationManager.removeUpdates(this)
        uploader.shutdown()
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? = null

    @SuppressLint("MissingPermission")
    private fun listen() {
        locationManager.removeUpdates(this)
        intervalSeconds = prefs.effectiveIntervalSeconds
        try {
            locationManager.getProviders(true).filter { it != LocationManager.PASSIVE_PROVIDER }.forEach {
                locationManager.requestLocationUpdates(it, intervalSeconds * 1000L, 0f, this, Looper.getMainLooper())
            }
        } catch (error: SecurityException) {
            prefs.lastError = "Sem permissão de localização."
        }
    }

    override fun onLocationChanged(location: Location) {
        val battery = registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        val level = battery?.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) ?: -1
        val scale = battery?.getIntExtra(BatteryManager.EXTRA_SCALE, 100) ?: 100
        val status = battery?.getIntExtra(BatteryManager.EXTRA_STATUS, -1)
        val speedKmh = location.speed * 3.6
        queue.enqueue(
            QueuedLocation(
                eventId = UUID.randomUUID().toString(),
                latitude = location.latitude,
                longitude = location.longitude,
                speedKmh = speedKmh,
                bearingDeg = location.bearing.toDouble(),
                accuracyM = location.accuracy.toDouble(),
                altitudeM = location.altitude,
                timestamp = location.time,
                provider = location.provider.orEmpty(),
                batteryPercent = if (level >= 0 && scale > 0) level * 100 / scale else -1,
                charging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL,
                connectionType = connectionType(this),
            ),
        )
        prefs.lastLatitude = location.latitude
        prefs.lastLongitude = location.longitude
        prefs.lastSpeedKmh = speedKmh.toFloat()
        prefs.lastAccuracy = location.accuracy
        prefs.lastProvider = location.provider.orEmpty()
        prefs.lastLocationAt = location.time
        uploader.execute { upload() }
    }

    // Needed below API 30, where LocationListener has no default methods.
    override fun onProviderEnabled(provider: String) = Unit

    override fun onProviderDisabled(provider: String) = Unit

    @Deprecated("Called below API 29 only")
    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) = Unit

    /** A failed post keeps its row and ends the round; the next location tries again. */
    private fun upload() {
        for (item in queue.oldest()) {
            val result = NetworkClient.sendPosition(item, prefs)
            if (!result.success) {
                prefs.lastError = "Falha no envio: HTTP ${result.code} ${result.body}".trim()
                break
            }
            queue.delete(item.id)
            prefs.lastSendAt = System.currentTimeMillis()
            prefs.lastError = ""
            NetworkClient.recommendedIntervalSeconds(result)?.let(prefs::applyRecommendedInterval)
        }
        mainHandler.post {
            if (!prefs.trackingEnabled) return@post
            getSystemService(NotificationManager::class.java)
                .notify(NotificationHelper.TRACKING_NOTIFICATION_ID, NotificationHelper.tracking(this, statusText()))
            if (prefs.effectiveIntervalSeconds != intervalSeconds) listen()
        }
    }

    private fun statusText(): String {
        val lastSend = if (prefs.lastSendAt > 0) DateFormat.getTimeInstance().format(Date(prefs.lastSendAt)) else "nenhum"
        return "Último envio: $lastSend • Fila: ${queue.count()}"
    }

    companion object {
        const val ACTION_STOP = "br.com.ixledex.tracker.STOP"

        fun connectionType(context: Context): String {
            val manager = context.getSystemService(ConnectivityManager::class.java)
            val capabilities = manager.getNetworkCapabilities(manager.activeNetwork) ?: return "none"
            return when {
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "wifi"
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "cellular"
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "ethernet"
                else -> "other"
            }
        }
    }
}
