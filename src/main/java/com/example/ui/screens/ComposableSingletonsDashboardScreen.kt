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
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Every lambda here captures nothing, so each is built once and reused. Callers then get the same
 * instance on every recomposition, which lets them skip.
 */
internal object `ComposableSingletons$DashboardScreenKt` {
    /**
     * The key must stay unique within this object and stable between builds, because it identifies
     * the group in the slot table. The false flag turns off tracking, since there is no captured
     * state to track.
     */
    internal val `lambda$1108533805`: Function2<Composer, Int, Unit> = androidx.compose.runtime.internal.composableLambdaInstance(1108533805, false) { composer: Composer, changed: Int ->
        sourceInformation(composer, "C156@7093L11,153@6919L281:DashboardScreen.kt#2thlc2")
        // Only the low two bits of changed are tested. A value of 2 means the caller allows
        // skipping, so with changed = 2 and composer.skipping true the body is skipped, while
        // changed = 3 or 0 runs it.
        if ((changed and 3) != 2 || !composer.skipping) {
            // The trace start and end sit behind the same check, so they always come in pairs and
            // cost nothing when no trace is recording.
            if (isTraceInProgress()) {
                traceEventStart(1108533805, changed, -1, "com.example.ui.screens.ComposableSingletons${'$'}DashboardScreenKt.lambda${'$'}1108533805.<anonymous> (DashboardScreen.kt:153)")
            }
            // This icon stands alone with no text next to it, so it needs a contentDescription for
            // accessibility.
            Icon(imageVector = Icons.Default.Settings, contentDescription = "تنظیمات ویجت", modifier = Modifier.size(24.dp), tint = MaterialTheme.colorScheme.onSurfaceVariant)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
            // Returning here keeps skipToGroupEnd from running after the body has already emitted
            // its content.
            return@composableLambdaInstance
        }
        // This keeps what the last composition emitted for this group instead of rebuilding it. It
        // runs only when both skip conditions hold.
        composer.skipToGroupEnd()
    } as Function2<Composer, Int, Unit>

    internal val `lambda$2010382742`: Function3<RowScope, Composer, Int, Unit> = androidx.compose.runtime.internal.composableLambdaInstance(2010382742, false) { it: RowScope, composer: Composer, changed: Int ->
        sourceInformation(composer, "C247@11572L85,248@11686L39,249@11754L59:DashboardScreen.kt#2thlc2")
        // The mask 17 tests bit 0 and bit 4 and leaves out bits 1 to 3, which belong to the
        // RowScope argument that the body never reads. With changed = 16 and composer.skipping
        // true the previous output is kept, while changed = 17 forces the body to run.
        if ((changed and 17) != 16 || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(2010382742, changed, -1, "com.example.ui.screens.ComposableSingletons${'$'}DashboardScreenKt.lambda${'$'}2010382742.<anonymous> (DashboardScreen.kt:247)")
            }
            // The icon has no contentDescription because the Text beside it in the same row
            // carries the label. Accessibility services therefore read the label once instead of
            // twice.
            Icon(imageVector = Icons.Default.Share, contentDescription = null, modifier = Modifier.size(12.dp))
            Spacer(Modifier.width(3.dp))
            Text("PDF", fontSize = 10.sp, fontWeight = FontWeight.Bold)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
            return@composableLambdaInstance
        }
        composer.skipToGroupEnd()
    } as Function3<RowScope, Composer, Int, Unit>

    internal val `lambda$-1500888371`: Function3<RowScope, Composer, Int, Unit> = androidx.compose.runtime.internal.composableLambdaInstance(-1500888371, false) { it: RowScope, composer: Composer, changed: Int ->
        sourceInformation(composer, "C270@13102L85,271@13216L39,272@13284L61:DashboardScreen.kt#2thlc2")
        if ((changed and 17) != 16 || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(-1500888371, changed, -1, "com.example.ui.screens.ComposableSingletons${'$'}DashboardScreenKt.lambda${'$'}-1500888371.<anonymous> (DashboardScreen.kt:270)")
            }
            // This row uses the same icon, size and spacing as the PDF row so the two buttons look
            // alike. Only the label differs.
            Icon(imageVector = Icons.Default.Share, contentDescription = null, modifier = Modifier.size(12.dp))
            Spacer(Modifier.width(3.dp))
            Text("Excel", fontSize = 10.sp, fontWeight = FontWeight.Bold)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
            return@composableLambdaInstance
        }
        composer.skipToGroupEnd()
    } as Function3<RowScope, Composer, Int, Unit>

    internal val `lambda$964434582`: Function3<RowScope, Composer, Int, Unit> = androidx.compose.runtime.internal.composableLambdaInstance(964434582, false) { it: RowScope, composer: Composer, changed: Int ->
        sourceInformation(composer, "C418@21118L83:DashboardScreen.kt#2thlc2")
        if ((changed and 17) != 16 || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(964434582, changed, -1, "com.example.ui.screens.ComposableSingletons${'$'}DashboardScreenKt.lambda${'$'}964434582.<anonymous> (DashboardScreen.kt:418)")
            }
            Text("فعال‌سازی دسترسی مانیتورینگ", fontSize = 10.sp, fontWeight = FontWeight.Bold)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
            return@composableLambdaInstance
        }
        composer.skipToGroupEnd()
    } as Function3<RowScope, Composer, Int, Unit>

    internal val `lambda$-1839964009`: Function3<RowScope, Composer, Int, Unit> = androidx.compose.runtime.internal.composableLambdaInstance(-1839964009, false) { it: RowScope, composer: Composer, changed: Int ->
        sourceInformation(composer, "C476@24106L83,477@24218L39,478@24286L78:DashboardScreen.kt#2thlc2")
        if ((changed and 17) != 16 || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(-1839964009, changed, -1, "com.example.ui.screens.ComposableSingletons${'$'}DashboardScreenKt.lambda${'$'}-1839964009.<anonymous> (DashboardScreen.kt:476)")
            }
            // This icon is 16.dp with a 4.dp gap, larger than the other rows, to match the 12.sp
            // label.
            Icon(imageVector = Icons.Default.Add, contentDescription = null, modifier = Modifier.size(16.dp))
            Spacer(Modifier.width(4.dp))
            Text("ثبت اولین بسته اینترنت", fontSize = 12.sp, fontWeight = FontWeight.Bold)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
            return@composableLambdaInstance
        }
        composer.skipToGroupEnd()
    } as Function3<RowScope, Composer, Int, Unit>

    internal val `lambda$104817860`: Function3<RowScope, Composer, Int, Unit> = androidx.compose.runtime.internal.composableLambdaInstance(104817860, false) { it: RowScope, composer: Composer, changed: Int ->
        sourceInformation(composer, "C536@27308L66:DashboardScreen.kt#2thlc2")
        if ((changed and 17) != 16 || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(104817860, changed, -1, "com.example.ui.screens.ComposableSingletons${'$'}DashboardScreenKt.lambda${'$'}104817860.<anonymous> (DashboardScreen.kt:536)")
            }
            Text("تغییر بسته", fontSize = 11.sp, fontWeight = FontWeight.Bold)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
            return@composableLambdaInstance
        }
        composer.skipToGroupEnd()
    } as Function3<RowScope, Composer, Int, Unit>

    internal val `lambda$2127714299`: Function3<RowScope, Composer, Int, Unit> = androidx.compose.runtime.internal.composableLambdaInstance(2127714299, false) { it: RowScope, composer: Composer, changed: Int ->
        sourceInformation(composer, "C549@28164L86,550@28283L39,551@28355L59:DashboardScreen.kt#2thlc2")
        if ((changed and 17) != 16 || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(2127714299, changed, -1, "com.example.ui.screens.ComposableSingletons${'$'}DashboardScreenKt.lambda${'$'}2127714299.<anonymous> (DashboardScreen.kt:549)")
            }
            // Delete uses an 11.sp label while the PDF and Excel rows use 10.sp. The icon and
            // spacer sizes still match those rows.
            Icon(imageVector = Icons.Default.Delete, contentDescription = null, modifier = Modifier.size(12.dp))
            Spacer(Modifier.width(3.dp))
            Text("حذف", fontSize = 11.sp, fontWeight = FontWeight.Bold)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
            return@composableLambdaInstance
        }
        composer.skipToGroupEnd()
    } as Function3<RowScope, Composer, Int, Unit>

    internal val `lambda$1666919491`: Function2<Composer, Int, Unit> = androidx.compose.runtime.internal.composableLambdaInstance(1666919491, false) { composer: Composer, changed: Int ->
        sourceInformation(composer, "C749@39244L35:DashboardScreen.kt#2thlc2")
        if ((changed and 3) != 2 || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(1666919491, changed, -1, "com.example.ui.screens.ComposableSingletons${'$'}DashboardScreenKt.lambda${'$'}1666919491.<anonymous> (DashboardScreen.kt:749)")
            }
            // This text has no fontWeight, unlike the other labels here, so it takes the default
            // weight.
            Text("مثلاً ۲.۵", fontSize = 11.sp)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
            return@composableLambdaInstance
        }
        composer.skipToGroupEnd()
    } as Function2<Composer, Int, Unit>

    internal val `lambda$-1487145767`: Function3<RowScope, Composer, Int, Unit> = androidx.compose.runtime.internal.composableLambdaInstance(-1487145767, false) { it: RowScope, composer: Composer, changed: Int ->
        sourceInformation(composer, "C1392@72946L72:DashboardScreen.kt#2thlc2")
        if ((changed and 17) != 16 || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(-1487145767, changed, -1, "com.example.ui.screens.ComposableSingletons${'$'}DashboardScreenKt.lambda${'$'}-1487145767.<anonymous> (DashboardScreen.kt:1392)")
            }
            Text("بله، غیرفعال شود", fontSize = 11.sp, fontWeight = FontWeight.Bold)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
            return@composableLambdaInstance
        }
        composer.skipToGroupEnd()
    } as Function3<RowScope, Composer, Int, Unit>

    internal val `lambda$1884260458`: Function3<RowScope, Composer, Int, Unit> = androidx.compose.runtime.internal.composableLambdaInstance(1884260458, false) { it: RowScope, composer: Composer, changed: Int ->
        sourceInformation(composer, "C1399@73243L62:DashboardScreen.kt#2thlc2")
        if ((changed and 17) != 16 || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(1884260458, changed, -1, "com.example.ui.screens.ComposableSingletons${'$'}DashboardScreenKt.lambda${'$'}1884260458.<anonymous> (DashboardScreen.kt:1399)")
            }
            Text("انصراف", fontSize = 11.sp, fontWeight = FontWeight.Bold)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
            return@composableLambdaInstance
        }
        composer.skipToGroupEnd()
    } as Function3<RowScope, Composer, Int, Unit>

    internal val `lambda$-1658480794`: Function2<Composer, Int, Unit> = androidx.compose.runtime.internal.composableLambdaInstance(-1658480794, false) { composer: Composer, changed: Int ->
        sourceInformation(composer, "C1358@71391L11,1355@71228L259:DashboardScreen.kt#2thlc2")
        if ((changed and 3) != 2 || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(-1658480794, changed, -1, "com.example.ui.screens.ComposableSingletons${'$'}DashboardScreenKt.lambda${'$'}-1658480794.<anonymous> (DashboardScreen.kt:1355)")
            }
            // The error colour is read from the current MaterialTheme at composition time. It
            // therefore follows theme changes without any change to this lambda.
            Icon(imageVector = Icons.Default.Warning, contentDescription = null, modifier = Modifier.size(36.dp), tint = MaterialTheme.colorScheme.error)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
            return@composableLambdaInstance
        }
        composer.skipToGroupEnd()
    } as Function2<Composer, Int, Unit>

    internal val `lambda$-896599483`: Function2<Composer, Int, Unit> = androidx.compose.runtime.internal.composableLambdaInstance(-896599483, false) { composer: Composer, changed: Int ->
        sourceInformation(composer, "C1365@71662L10,1363@71553L320:DashboardScreen.kt#2thlc2")
        if ((changed and 3) != 2 || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(-896599483, changed, -1, "com.example.ui.screens.ComposableSingletons${'$'}DashboardScreenKt.lambda${'$'}-896599483.<anonymous> (DashboardScreen.kt:1363)")
            }
            // Right alignment only shows because fillMaxWidth gives the text the whole width. If
            // that modifier is removed, the text wraps its content and the alignment has no
            // visible effect.
            Text(text = "غیرفعال‌سازی بسته فعلی", modifier = Modifier.fillMaxWidth(), fontWeight = FontWeight.Bold, textAlign = TextAlign.Right, style = MaterialTheme.typography.titleMedium)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
            return@composableLambdaInstance
        }
        composer.skipToGroupEnd()
    } as Function2<Composer, Int, Unit>

    internal val `lambda$-134718172`: Function2<Composer, Int, Unit> = androidx.compose.runtime.internal.composableLambdaInstance(-134718172, false) { composer: Composer, changed: Int ->
        sourceInformation(composer, "C1374@72136L10,1372@71938L397:DashboardScreen.kt#2thlc2")
        if ((changed and 3) != 2 || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(-134718172, changed, -1, "com.example.ui.screens.ComposableSingletons${'$'}DashboardScreenKt.lambda${'$'}-134718172.<anonymous> (DashboardScreen.kt:1372)")
            }
            // The explicit lineHeight overrides the one from bodySmall for this long, multi-line
            // message. fillMaxWidth is needed again so that the right alignment applies to every
            // wrapped line.
            Text(text = "آیا مطمئن هستید که می‌خواهید بسته اینترنت فعلی را غیرفعال کنید؟ با این کار مانیتورینگ مصرف بسته متوقف خواهد شد.", modifier = Modifier.fillMaxWidth(), textAlign = TextAlign.Right, lineHeight = 18.sp, style = MaterialTheme.typography.bodySmall)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
            return@composableLambdaInstance
        }
        composer.skipToGroupEnd()
    } as Function2<Composer, Int, Unit>
}
