/*
 * Draws a preview tile for one preset: a 42dp swatch showing fixed sample text in the preset's
 * value and unit colours, and below it the preset's name, highlighted when the tile is selected.
 * The swatch shape follows the selected tab, a circle for tab 0 and a rounded rectangle otherwise.
 * This is the same tab test the applier uses to pick which settings it writes. Content extends
 * ColumnScope, so it can only be called from inside a Column's content.
 */
package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class WidgetPreviewCardContent(
    private val preset: WidgetThemePreset,
    private val isSelected: Boolean,
    private val selectedWidgetTab: MutableState<Int>
) {
    @Composable
    fun ColumnScope.Content() {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(10.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // parseColor throws on malformed text such as an empty string or a missing '#', so
            // each colour has its own fallback. A bad background becomes transparent, a bad border
            // or unit colour becomes cyan, and a bad value colour becomes white.
            val parsedBg = try { Color(android.graphics.Color.parseColor(preset.bgHex)) } catch (e: Exception) { Color.Transparent }
            val parsedBorder = try { Color(android.graphics.Color.parseColor(preset.borderHex)) } catch (e: Exception) { Color.Cyan }
            val parsedVal = try { Color(android.graphics.Color.parseColor(preset.valHex)) } catch (e: Exception) { Color.White }
            val parsedUnit = try { Color(android.graphics.Color.parseColor(preset.unitHex)) } catch (e: Exception) { Color.Cyan }
            // Reading selectedWidgetTab.value during composition makes the tile redraw with the
            // other shape when the tab changes.
            val activeShape = if (selectedWidgetTab.value == 0) CircleShape else RoundedCornerShape(8.dp)
            
            // The clip comes before the background so the fill stays inside the shape, and the
            // border is drawn with that same shape so its outline matches.
            Box(
                modifier = Modifier
                    .size(42.dp)
                    .clip(activeShape)
                    // The fully transparent background preset
                    .background(if (preset.bgHex == "#00000000") Color.Transparent else parsedBg)
                    .border(1.5.dp, parsedBorder, activeShape),
                contentAlignment = Alignment.Center
            ) {
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(text = "۱۲", color = parsedVal, fontSize = 9.sp, fontWeight = FontWeight.Bold)
                    Text(text = "گیگ", color = parsedUnit, fontSize = 7.sp, fontWeight = FontWeight.Bold)
                }
            }
            
            // A selected tile shows its name in the primary colour and bold, and other tiles use
            // onSurface at normal weight.
            Text(
                text = preset.nameFa,
                color = if (isSelected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface,
                fontSize = 11.sp,
                fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.labelSmall
            )
        }
    }
}
