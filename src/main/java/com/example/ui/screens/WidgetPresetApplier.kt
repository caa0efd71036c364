/*
 * Copies one theme preset's five hex colour strings and its border width into one of two sets of
 * Compose state holders, choosing the set from the selected tab. Because the class is a
 * no-argument function object, it can be passed directly wherever a click callback is expected,
 * and each run overwrites all six values of the chosen set.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState

/**
 * Holds references to state owned by the caller, so writes here reach every composable reading
 * those states and cause them to recompose.
 */
internal class WidgetPresetApplier(
    private val preset: WidgetThemePreset,
    private val selectedWidgetTab: MutableState<Int>,
    private val bgTiny: MutableState<String>,
    private val borderTiny: MutableState<String>,
    private val valTiny: MutableState<String>,
    private val unitTiny: MutableState<String>,
    private val lblTiny: MutableState<String>,
    private val borderWidthTiny: MutableState<Float>,
    private val bgMini: MutableState<String>,
    private val borderMini: MutableState<String>,
    private val valMini: MutableState<String>,
    private val unitMini: MutableState<String>,
    private val lblMini: MutableState<String>,
    private val borderWidthMini: MutableState<Float>
) : () -> Unit {
    override fun invoke() {
        // Only tab 0 selects Tiny; any other value, such as 1 or even -1, writes the Mini set, and
        // the other set is left unchanged.
        if (selectedWidgetTab.value == 0) {
            // Applies the preset's values to the Tiny widget's settings
            bgTiny.value = preset.bgHex
            borderTiny.value = preset.borderHex
            valTiny.value = preset.valHex
            unitTiny.value = preset.unitHex
            lblTiny.value = preset.lblHex
            borderWidthTiny.value = preset.borderWidth
        } else {
            // Applies the same values to the Mini widget's settings
            bgMini.value = preset.bgHex
            borderMini.value = preset.borderHex
            valMini.value = preset.valHex
            unitMini.value = preset.unitHex
            lblMini.value = preset.lblHex
            borderWidthMini.value = preset.borderWidth
        }
    }
}
