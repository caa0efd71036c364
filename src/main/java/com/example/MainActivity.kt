/*
 * Hosts the Compose UI and starts or stops the local VPN service from the activity. On creation it
 * registers a result launcher for the system VPN consent screen, asks for notification permission
 * on Android 13 and later, and then sets the content. The UI can call requestVpnPermission, which
 * either shows the consent screen or starts the service straight away, and stopVpnService, which
 * stops it and clears the shared traffic tracker. Each time the activity resumes, it asks the
 * usage view model to check its permission again.
 */
package com.example

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.VpnService
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.enableEdgeToEdge
import androidx.activity.compose.setContent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.example.ui.viewmodel.UsageViewModel
import com.example.vpn.LocalTrafficVpnService
import com.example.vpn.VpnTrafficTracker

class MainActivity : ComponentActivity() {

    private lateinit var vpnLauncher: ActivityResultLauncher<Intent>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        // Register VPN launcher for when user approves/rejects consent dialog
        vpnLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                // Only an approved dialog starts the service, so if the user declines, nothing
                // happens and the service stays off.
                startVpnServiceDirectly()
            }
        }

        // Version safe notification request
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.POST_NOTIFICATIONS
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.POST_NOTIFICATIONS),
                    101
                )
            }
        }

        setContent { App() }
    }

    /**
     * VpnService.prepare returns an Intent while user consent is still needed and null once it has
     * been given, which is what the two branches below rely on.
     */
    fun requestVpnPermission() {
        val vpnIntent = VpnService.prepare(this)
        if (vpnIntent != null) {
            // Launch Android's system VPN consent dialog
            vpnLauncher.launch(vpnIntent)
        } else {
            // Permission is already pre-approved
            startVpnServiceDirectly()
        }
    }

    private fun startVpnServiceDirectly() {
        val serviceIntent = Intent(this, LocalTrafficVpnService::class.java).apply {
            action = LocalTrafficVpnService.ACTION_START
        }
        // From Android 8 on, a service started this way must call startForeground soon after, or
        // the system stops it. Older versions only have startService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(serviceIntent)
        } else {
            startService(serviceIntent)
        }
    }

    fun stopVpnService() {
        val serviceIntent = Intent(this, LocalTrafficVpnService::class.java).apply {
            action = LocalTrafficVpnService.ACTION_STOP
        }
        // The stop request goes through startService with ACTION_STOP, so the service receives it
        // as a command and shuts itself down; stopService is not called here.
        startService(serviceIntent)

        // Clear static tracker on explicit shutdown
        VpnTrafficTracker.clear()
    }

    override fun onResume() {
        super.onResume()
        // Re-check the usage permission on return
        try {
            // ViewModelProvider(this) returns the activity-scoped UsageViewModel and creates one
            // if none exists. Any exception is swallowed, so a failed check never interrupts
            // resume.
            ViewModelProvider(this).get(UsageViewModel::class.java).checkPermission()
        } catch (e: Exception) {
            // Safe fallback
        }
    }
}
