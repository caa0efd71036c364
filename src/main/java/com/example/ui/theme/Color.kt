/*
 * Defines fixed ARGB color constants in two parallel sets, light and dark, with the same eight
 * roles each. Theme.kt maps them into Material 3 color schemes.
 */
package com.example.ui.theme

import androidx.compose.ui.graphics.Color

// Light Theme
val SleekLightBg = Color(0xFFFDFBFF)
val SleekLightSurface = Color(0xFFFFFFFF)
val SleekLightSurfaceVariant = Color(0xFFF3F4F9)
val SleekLightPrimary = Color(0xFF0061A4)
val SleekLightSecondary = Color(0xFF42474E)
val SleekLightTertiary = Color(0xFF001D36)
val SleekLightBorder = Color(0xFFE1E2E5)
/**
 * Becomes the light scheme's primaryContainer, with SleekLightTertiary as the color drawn on it.
 */
val SleekLightActiveHighlight = Color(0xFFD1E4FF)

// Dark Theme
val SleekDarkBg = Color(0xFF191C1E)
val SleekDarkSurface = Color(0xFF222528)
val SleekDarkSurfaceVariant = Color(0xFF2D3135)
val SleekDarkPrimary = Color(0xFF9ECAFF)
val SleekDarkSecondary = Color(0xFFC1C7CE)
val SleekDarkTertiary = Color(0xFFE1E2E5)
val SleekDarkBorder = Color(0xFF41474D)
/**
 * Becomes the dark scheme's primaryContainer, whose onPrimaryContainer is plain white.
 */
val SleekDarkActiveHighlight = Color(0xFF00487B)
