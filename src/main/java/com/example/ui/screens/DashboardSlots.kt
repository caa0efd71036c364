/*
 * Holds ready-made composable lambdas for an icon, button contents, a placeholder and a dialog's
 * icon, title and text, so callers pass them into slot parameters instead of writing the content
 * inline. Each one is a val created once with the object, so the same lambda instance is reused on
 * every recomposition. Button contents are RowScope extensions, so they can only be invoked inside
 * a Row-based slot, where icon, spacer and label lay out side by side.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal object DashboardSlots {
    /**
     * Its tint comes from the current theme's onSurfaceVariant and is read at composition time, so
     * it follows theme changes. It is the only icon in this object with a content description, so
     * it is the only one that screen readers announce.
     */
    internal val widgetSettingsIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.Default.Settings, contentDescription = "تنظیمات ویجت", modifier = Modifier.size(24.dp), tint = MaterialTheme.colorScheme.onSurfaceVariant)
    }

    /**
     * The icon's description is null because the label next to it already names the action; a 12dp
     * icon and a 3dp spacer sit before the label.
     */
    internal val pdfButtonContent: @Composable RowScope.() -> Unit = {
        Icon(imageVector = Icons.Default.Share, contentDescription = null, modifier = Modifier.size(12.dp))
        Spacer(Modifier.width(3.dp))
        Text("PDF", fontSize = 10.sp, fontWeight = FontWeight.Bold)
    }

    /**
     * Same layout as pdfButtonContent; only the label differs.
     */
    internal val excelButtonContent: @Composable RowScope.() -> Unit = {
        Icon(imageVector = Icons.Default.Share, contentDescription = null, modifier = Modifier.size(12.dp))
        Spacer(Modifier.width(3.dp))
        Text("Excel", fontSize = 10.sp, fontWeight = FontWeight.Bold)
    }

    internal val grantUsageAccessButtonContent: @Composable RowScope.() -> Unit = {
        Text("فعال‌سازی دسترسی مانیتورینگ", fontSize = 10.sp, fontWeight = FontWeight.Bold)
    }

    /**
     * Uses larger sizes than the other button contents: a 16dp icon, a 4dp gap and a 12sp label.
     */
    internal val addFirstPackageButtonContent: @Composable RowScope.() -> Unit = {
        Icon(imageVector = Icons.Default.Add, contentDescription = null, modifier = Modifier.size(16.dp))
        Spacer(Modifier.width(4.dp))
        Text("ثبت اولین بسته اینترنت", fontSize = 12.sp, fontWeight = FontWeight.Bold)
    }

    internal val changePackageButtonContent: @Composable RowScope.() -> Unit = {
        Text("تغییر بسته", fontSize = 11.sp, fontWeight = FontWeight.Bold)
    }

    internal val deletePackageButtonContent: @Composable RowScope.() -> Unit = {
        Icon(imageVector = Icons.Default.Delete, contentDescription = null, modifier = Modifier.size(12.dp))
        Spacer(Modifier.width(3.dp))
        Text("حذف", fontSize = 11.sp, fontWeight = FontWeight.Bold)
    }

    /**
     * Takes no RowScope, which matches the shape a text field's placeholder slot expects; it shows
     * an example value, not a default.
     */
    internal val volumePlaceholder: @Composable () -> Unit = {
        Text("مثلاً ۲.۵", fontSize = 11.sp)
    }

    internal val confirmDeactivateButtonContent: @Composable RowScope.() -> Unit = {
        Text("بله، غیرفعال شود", fontSize = 11.sp, fontWeight = FontWeight.Bold)
    }

    internal val cancelDeactivateButtonContent: @Composable RowScope.() -> Unit = {
        Text("انصراف", fontSize = 11.sp, fontWeight = FontWeight.Bold)
    }

    /**
     * Tinted with the theme's error color and drawn at 36dp.
     */
    internal val deactivateDialogIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.Default.Warning, contentDescription = null, modifier = Modifier.size(36.dp), tint = MaterialTheme.colorScheme.error)
    }

    /**
     * fillMaxWidth gives TextAlign.Right the dialog's full width to align against; at content
     * width, a single line would sit wherever the slot places it.
     */
    internal val deactivateDialogTitle: @Composable () -> Unit = {
        Text(text = "غیرفعال‌سازی بسته فعلی", modifier = Modifier.fillMaxWidth(), fontWeight = FontWeight.Bold, textAlign = TextAlign.Right, style = MaterialTheme.typography.titleMedium)
    }

    /**
     * The 18sp lineHeight overrides the bodySmall style's line height for this text only.
     */
    internal val deactivateDialogText: @Composable () -> Unit = {
        Text(text = "آیا مطمئن هستید که می‌خواهید بسته اینترنت فعلی را غیرفعال کنید؟ با این کار مانیتورینگ مصرف بسته متوقف خواهد شد.", modifier = Modifier.fillMaxWidth(), textAlign = TextAlign.Right, lineHeight = 18.sp, style = MaterialTheme.typography.bodySmall)
    }
}
