package com.example

import android.content.Context
import android.content.ContextWrapper
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.ui.screens.DashboardScreen
import com.example.ui.theme.MyApplicationTheme
import com.example.ui.viewmodel.UsageViewModel

/**
 * Root of the UI: the theme around the dashboard, with the VPN switch wired to the hosting activity.
 */
@Composable
fun App() {
    val activity = LocalContext.current.findActivity()
    MyApplicationTheme {
        DashboardScreen(
            viewModel = viewModel<UsageViewModel>(),
            onStartVpn = { activity?.requestVpnPermission() },
            onStopVpn = { activity?.stopVpnService() }
        )
    }
}

/**
 * Compose may hand out a ContextWrapper around the activity, so the wrappers are unwound.
 */
private tailrec fun Context.findActivity(): MainActivity? = when (this) {
    is MainActivity -> this
    is ContextWrapper -> baseContext.findActivity()
    else -> null
}
