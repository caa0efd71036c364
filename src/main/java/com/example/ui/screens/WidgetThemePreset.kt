/*
 * Groups a preset's string fields with a border width that defaults to 1.2f when omitted.
 */
package com.example.ui.screens

data class WidgetThemePreset(
    val id: String,
    val nameFa: String,
    val bgHex: String,
    val borderHex: String,
    val valHex: String,
    val unitHex: String,
    val lblHex: String,
    val borderWidth: Float = 1.2f
)
