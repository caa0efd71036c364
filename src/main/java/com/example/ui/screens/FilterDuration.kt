/*
 * Pairs a day count with its label string; visible only within the module.
 */
package com.example.ui.screens

internal data class FilterDuration(
    val days: Int,
    val label: String
)
