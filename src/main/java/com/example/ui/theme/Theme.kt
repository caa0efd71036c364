/*
 * Builds the app's Material 3 theme from two static color schemes made from the Sleek constants.
 * The composable picks one scheme in priority order, then wraps content in MaterialTheme with that
 * scheme and Typography. The order is dynamic colors if requested and supported, then dark, then
 * light.
 */
package com.example.ui.theme

import android.os.Build
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext

/**
 * Roles not passed here keep darkColorScheme defaults; SleekDarkBg doubles as text on primary and
 * secondary.
 */
private val DarkColorScheme = darkColorScheme(
    primary = SleekDarkPrimary,
    onPrimary = SleekDarkBg,
    primaryContainer = SleekDarkActiveHighlight,
    onPrimaryContainer = Color.White,
    secondary = SleekDarkSecondary,
    onSecondary = SleekDarkBg,
    tertiary = SleekDarkTertiary,
    background = SleekDarkBg,
    onBackground = Color.White,
    surface = SleekDarkSurface,
    onSurface = Color.White,
    surfaceVariant = SleekDarkSurfaceVariant,
    outlineVariant = SleekDarkBorder
)

/**
 * Mirrors the dark scheme role for role; onBackground and onSurface reuse SleekDarkBg's value.
 */
private val LightColorScheme = lightColorScheme(
    primary = SleekLightPrimary,
    onPrimary = Color.White,
    primaryContainer = SleekLightActiveHighlight,
    onPrimaryContainer = SleekLightTertiary,
    secondary = SleekLightSecondary,
    onSecondary = Color.White,
    tertiary = SleekLightTertiary,
    background = SleekLightBg,
    onBackground = Color(0xFF191C1E),
    surface = SleekLightSurface,
    onSurface = Color(0xFF191C1E),
    surfaceVariant = SleekLightSurfaceVariant,
    outlineVariant = SleekLightBorder
)

@Composable
fun MyApplicationTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    dynamicColor: Boolean = false,
    content: @Composable () -> Unit
) {
    val colorScheme = when {
        // Dynamic colors need API 31 or higher; on older devices this branch is skipped even when
        // dynamicColor is true.
        dynamicColor && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> {
            val context = LocalContext.current
            if (darkTheme) dynamicDarkColorScheme(context) else dynamicLightColorScheme(context)
        }
        darkTheme -> DarkColorScheme
        else -> LightColorScheme
    }

    MaterialTheme(
        colorScheme = colorScheme,
        typography = Typography,
        content = content
    )
}
