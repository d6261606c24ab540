package br.com.ixledex.tracker

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import br.com.ixledex.tracker.databinding.ActivitySplashBinding

/**
 * Launcher: shows tenant and vessel, re-syncs the profile of an activated tracker, then opens
 * MainActivity.
 */
class SplashActivity : AppCompatActivity() {
    private lateinit var binding: ActivitySplashBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySplashBinding.inflate(layoutInflater)
        setContentView(binding.root)
        val prefs = TrackerPreferences(this)
        if (!prefs.isActivated) {
            binding.splashSyncStatus.setText(R.string.profile_pending)
            showNames(prefs, R.string.vessel_not_linked)
            openMain()
            return
        }
        binding.splashSyncStatus.setText(R.string.profile_syncing)
        showNames(prefs, R.string.vessel_loading)
        Thread {
            val profile = TrackerProfileSync.fetchAndSave(prefs)
            runOnUiThread {
                binding.splashSyncStatus.setText(if (profile != null) R.string.profile_connected else R.string.profile_cached)
                showNames(prefs, R.string.vessel_not_linked)
                openMain()
            }
        }.start()
    }

    private fun showNames(prefs: TrackerPreferences, blankVessel: Int) {
        binding.splashTenantName.text = prefs.tenantName
        binding.splashVesselName.text = prefs.vesselName.ifBlank { getString(blankVessel) }
    }

    private fun openMain() {
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }
}
