/*
 * Starts the app as a single Robolectric test so it can be run and watched without an emulator.
 * AppHostRule brings up the loopback replacements before the compose rule launches MainActivity.
 * The test then feeds compose frames for a set time in real seconds. Finally it prints every text
 * and content description in the semantics tree and saves a PNG of the window.
 */
package com.belnevio.fm

import android.graphics.Bitmap
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command (README): the replacements of stubs/ on loopback, then MainActivity under
 * Robolectric; prints the texts on screen and writes a screenshot. Not matched by surefire's
 * default includes: mvn -q test -Dtest=AppLauncher [-Dlaunch.seconds=8] [-Dlaunch.png=launch.png]
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class AppLauncher {
    /**
     * Rule order 0 runs before the compose rule, so the replacements and decoders exist before the
     * activity starts.
     */
    @get:Rule(order = 0) val host = AppHostRule()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    @Test fun launch() {
        val seconds = System.getProperty("launch.seconds", "8").toLong()
        println("launched ${compose.activity.javaClass.name}; keeping it alive ${seconds}s")
        // With autoAdvance off, frames move only in this loop: 100 ms of compose time per pass,
        // with about 20 ms of real sleep. With the default 8 s, that is at most 400 passes, or up
        // to 40 s of compose time.
        compose.mainClock.autoAdvance = false
        val end = System.nanoTime() + seconds * 1_000_000_000
        while (System.nanoTime() < end) {
            compose.mainClock.advanceTimeBy(100)
            Thread.sleep(20)
        }
        println("---- texts on screen")
        // Uses the unmerged tree so that texts inside merged nodes, such as those in buttons, are
        // printed one by one.
        print(texts(compose.onRoot(useUnmergedTree = true).fetchSemanticsNode()))
        val file = File(System.getProperty("launch.png", "target/launch.png")).absoluteFile
        // Creates the folder so that the default path under target/ works on a clean checkout.
        file.parentFile.mkdirs()
        file.outputStream().use { check(pixelCopy(compose.activity).compress(Bitmap.CompressFormat.PNG, 100, it)) }
        println("---- screenshot: $file")
    }

    /**
     * Walks the tree depth-first with two spaces of indent per level. A node is printed only if it
     * has text or a content description, for example `  "Play" [icon]`, but the children of every
     * node are visited.
     */
    private fun texts(n: SemanticsNode, depth: Int = 0, out: StringBuilder = StringBuilder()): StringBuilder {
        val t = n.config.getOrNull(SemanticsProperties.Text)?.joinToString("|")
        val cd = n.config.getOrNull(SemanticsProperties.ContentDescription)?.joinToString("|")
        if (t != null || cd != null) out.append("  ".repeat(depth)).append(listOfNotNull(t?.let { "\"$it\"" }, cd?.let { "[$it]" }).joinToString(" ")).append('\n')
        n.children.forEach { texts(it, depth + 1, out) }
        return out
    }

    /**
     * Sizes the bitmap to the decor view. The result stays -1 until the copy callback runs on the
     * main looper, which idleMainLooper drains, and the check fails on any result other than
     * SUCCESS.
     */
    private fun pixelCopy(activity: android.app.Activity): Bitmap {
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        var result = -1
        android.view.PixelCopy.request(activity.window, bitmap, { result = it }, android.os.Handler(android.os.Looper.getMainLooper()))
        org.robolectric.shadows.ShadowLooper.idleMainLooper()
        check(result == android.view.PixelCopy.SUCCESS) { "PixelCopy result=$result" }
        return bitmap
    }
}
