/*
 * Holds fixed composable lambdas that other composables receive as slot parameters. None of them
 * keeps state, so each can be invoked any number of times and in any order. The label texts are
 * right-aligned within whatever width the receiving slot gives them.
 */
package com.example.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CalendarToday
import androidx.compose.material.icons.filled.Label
import androidx.compose.material.icons.filled.NetworkCheck
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

// Static slot contents (labels, icons, suffix, button texts) of the package form.

internal val packageNameLabel: @Composable () -> Unit = {
    Text(
        "\u0646\u0627\u0645/\u0639\u0646\u0648\u0627\u0646 \u0628\u0633\u062a\u0647",
        textAlign = TextAlign.Right
    )
}

/**
 * A null contentDescription marks this icon as decorative, so accessibility services skip it and
 * rely on nearby text.
 */
internal val packageNameIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Label, contentDescription = null)
}

internal val packageVolumeLabel: @Composable () -> Unit = {
    Text(
        "\u062d\u062c\u0645 \u0628\u0633\u062a\u0647",
        textAlign = TextAlign.Right
    )
}

internal val packageVolumeIcon: @Composable () -> Unit = {
    Icon(Icons.Default.NetworkCheck, contentDescription = null)
}

internal val packageDurationLabel: @Composable () -> Unit = {
    Text(
        "\u0645\u062f\u062a \u0632\u0645\u0627\u0646 \u0628\u0633\u062a\u0647 (\u0631\u0648\u0632)",
        textAlign = TextAlign.Right
    )
}

internal val packageDurationIcon: @Composable () -> Unit = {
    Icon(Icons.Default.CalendarToday, contentDescription = null)
}

internal val packageCostLabel: @Composable () -> Unit = {
    Text(
        "\u0647\u0632\u06cc\u0646\u0647 \u06a9\u0644 \u0628\u0633\u062a\u0647 (\u062a\u0648\u0645\u0627\u0646)",
        textAlign = TextAlign.Right
    )
}

/**
 * Colour and typography are read from MaterialTheme when this lambda runs, so the suffix follows
 * whichever theme encloses the call site. The horizontal padding keeps it apart from the content
 * beside it.
 */
internal val packageCostSuffix: @Composable () -> Unit = {
    Text(
        "\u062a\u0648\u0645\u0627\u0646",
        modifier = Modifier.padding(horizontal = 8.dp),
        color = MaterialTheme.colorScheme.secondary,
        fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.labelSmall
    )
}

/**
 * The RowScope receiver matches the content type of Material3 buttons, so this lambda and the next
 * can only be called inside a row scope.
 */
internal val savePackageButtonContent: @Composable RowScope.() -> Unit = {
    Text(
        "\u0630\u062e\u06cc\u0631\u0647 \u0628\u0633\u062a\u0647",
        fontWeight = FontWeight.Bold
    )
}

internal val cancelButtonContent: @Composable RowScope.() -> Unit = {
    Text(
        "\u0627\u0646\u0635\u0631\u0627\u0641",
        fontWeight = FontWeight.Bold
    )
}
