/*
 * Launches MainActivity through the package's launcher intent under Robolectric with native
 * graphics and waits for Compose to go idle. It then walks the semantics tree to print every text,
 * and saves a PNG of the root to target/start/dashboard.png.
 */
package com.example

import android.content.Intent
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import android.content.Context
import android.graphics.Bitmap
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the app in its host (Robolectric) as the launcher does, prints the texts that the dashboard
 * shows and saves a picture of it. Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun start() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        // The !! throws if the package declares no launcher activity.
        val launch: Intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        ActivityScenario.launch<MainActivity>(launch).use {
            compose.waitForIdle()
            // The unmerged tree keeps texts that merge into a parent as separate nodes, so each
            // one is printed.
            val root = compose.onRoot(useUnmergedTree = true).fetchSemanticsNode()
            println("Screen texts:")
            printTexts(root)
            val png = File("target/start/dashboard.png").absoluteFile
            // This creates target/start before the stream opens, since opening a file in a missing
            // directory fails.
            png.parentFile!!.mkdirs()
            png.outputStream().use {
                // PNG is lossless, so the quality value of 100 has no effect.
                compose.onRoot().captureToImage().asAndroidBitmap().compress(Bitmap.CompressFormat.PNG, 100, it)
            }
            println("Screenshot: $png")
        }
    }

    /**
     * Prints depth-first, so a node's texts come before its children's; Text holds a list with one
     * line per entry, EditableText a single value.
     */
    private fun printTexts(node: SemanticsNode) {
        node.config.getOrNull(SemanticsProperties.Text)?.forEach { println("  $it") }
        node.config.getOrNull(SemanticsProperties.EditableText)?.let { println("  $it") }
        node.children.forEach { printTexts(it) }
    }
}
