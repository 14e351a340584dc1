/*
 * Base class for tests that drive the app through its UI. Two rules start the host and then
 * MainActivity. With the compose clock set to manual, time moves only inside await, which steps
 * compose frames and the main looper together by 32 ms each pass. The helpers find nodes by text,
 * content description or position: click, type, scroll, drag and back. Each helper then calls
 * settle so the screen and background work catch up before the next step. The view model, the
 * application and the player's status are read straight from the running activity for assertions.
 */
package com.belnevio.fm.app

import android.view.ViewGroup
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.text.AnnotatedString
import org.robolectric.shadows.ShadowDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.printToString
import androidx.lifecycle.ViewModelProvider
import com.belnevio.fm.AppHostRule
import com.belnevio.fm.DragonFmApp
import com.belnevio.fm.MainActivity
import com.belnevio.fm.data.model.PlaybackStatus
import com.belnevio.fm.ui.viewmodel.MainViewModel
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import android.os.Looper
import kotlin.math.abs
import android.os.SystemClock
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

/**
 * The app as a user drives it: MainActivity started by the compose rule after the replacements,
 * with both clocks (compose frames and the main looper) moved forward while waiting.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
abstract class AppTestBase(updates: Boolean = false) {
    @get:Rule(order = 0) val host = AppHostRule(updates)
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    /**
     * ViewModelProvider on the same activity returns the instance the screen uses, so assertions
     * see the app's real state.
     */
    val vm: MainViewModel get() = ViewModelProvider(compose.activity)[MainViewModel::class.java]
    val app: DragonFmApp get() = compose.activity.application as DragonFmApp
    val status: PlaybackStatus get() = app.radioPlayer.playerState.value.status

    /**
     * Runs after the rules have launched the activity. From then on, frames advance only through
     * await.
     */
    @Before fun manualClock() {
        compose.mainClock.autoAdvance = false
    }

    /**
     * Each pass moves compose time by 32 ms and runs 32 ms of main-looper tasks, then sleeps 5 ms.
     * The timeout counts real time, not either clock.
     */
    fun await(timeoutMs: Long = 10_000, cond: () -> Boolean): Boolean {
        val end = System.nanoTime() + timeoutMs * 1_000_000
        while (System.nanoTime() < end) {
            compose.mainClock.advanceTimeBy(32)
            idleMainLooper(32)
            if (cond()) return true
            Thread.sleep(5)
        }
        return cond()
    }

    /**
     * The condition is never true, so settle always spends the full 600 ms of real time stepping
     * both clocks, and always returns false.
     */
    fun settle() = await(600) { false }

    /**
     * Runs the main looper's tasks one at a time for [ms]. Each shown dialog window is widened to
     * the screen before the next task: Robolectric re-lays a wrap-content window to the size of its
     * content, frame after frame, without end.
     */
    private fun idleMainLooper(ms: Long) {
        val looper = shadowOf(Looper.getMainLooper())
        val end = SystemClock.uptimeMillis() + ms
        while (true) {
            ShadowDialog.getShownDialogs().forEach { dialog ->
                val window = dialog.window ?: return@forEach
                if (window.attributes.height != ViewGroup.LayoutParams.MATCH_PARENT) {
                    window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                }
            }
            // Zero means no task is queued, which ends the loop just as a task beyond the window
            // does.
            val next = looper.nextScheduledTaskTime.toMillis()
            if (next == 0L || next > end) break
            // Runs one task at a time so the dialog windows are resized again before each task.
            looper.runOneTask()
        }
        val left = end - SystemClock.uptimeMillis()
        // Moves the clock over whatever is left of the window, so every call covers the full ms of
        // looper time.
        if (left > 0) looper.idleFor(left, TimeUnit.MILLISECONDS)
    }

    /** The player of the application outlives the activity; it stops with the test. */
    @After fun stopPlayback() {
        // Stopped on the UI thread; otherwise the player would keep running into the next test's
        // process state.
        compose.runOnUiThread { app.radioPlayer.stop() }
    }

    /**
     * Scrolls the tallest scrolling list down until every node with [text] lies inside the window. A
     * lazy list keeps items it has composed but not placed, with empty bounds; those don't count.
     */
    fun scrollTo(text: String) {
        val height = compose.activity.window.decorView.height
        // At 891 dp and xxhdpi the decor view is about 2673 px tall. Each try scrolls about 1069
        // px, and the target's bottom must lie above about 2272 px. The loop stops after twelve
        // tries.
        repeat(12) {
            val nodes = compose.onAllNodesWithText(text, useUnmergedTree = true).fetchSemanticsNodes()
            if (nodes.isNotEmpty() && nodes.all { it.boundsInWindow.height > 0 && it.boundsInWindow.bottom < height * 0.85f }) return
            val lists = compose.onAllNodes(hasScrollAction())
            // Picks the scrollable node with the greatest height, which is the main list rather
            // than a small strip inside it.
            val tallest = lists.fetchSemanticsNodes().withIndex().maxBy { it.value.size.height }.index
            lists[tallest].performSemanticsAction(SemanticsActions.ScrollBy) { it(0f, height * 0.4f) }
            settle()
        }
    }

    /** The switch in the settings row titled [title]: of all switches, the one level with the title. */
    fun switchOf(title: String): SemanticsNodeInteraction {
        val row = compose.onNodeWithText(title).fetchSemanticsNode().boundsInWindow
        val switches = compose.onAllNodes(isToggleable())
        // Matches by the vertical centre closest to the title row's centre, so the title's text
        // must be unique on screen.
        return switches[switches.fetchSemanticsNodes().withIndex().minBy { abs(it.value.boundsInWindow.center.y - row.center.y) }.index]
    }

    fun back() {
        // Goes through the dispatcher so that the app's registered back callbacks handle it, just
        // as a key press would.
        compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
        settle()
    }

    /**
     * Takes the last match in tree order. When a dialog shows the same text as the screen beneath
     * it, this is usually the dialog's node.
     */
    fun clickLast(text: String) = compose.onAllNodesWithText(text).onLast().performClick().also { settle() }

    /**
     * Uses the unmerged tree, so texts inside merged nodes such as buttons are also found.
     */
    fun shows(text: String, substring: Boolean = false) =
        compose.onAllNodesWithText(text, substring = substring, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()

    fun showsDesc(desc: String) = compose.onAllNodesWithContentDescription(desc).fetchSemanticsNodes().isNotEmpty()

    /**
     * On failure, the message carries a dump of every root, which shows what the screen held
     * instead.
     */
    fun awaitText(text: String, substring: Boolean = false) = assertTrue("\"$text\" never showed in:\n" + dump(), await { shows(text, substring) })

    fun dump(): String = runCatching {
        // Dialogs and popups are separate roots, so all of them are printed. If the tree cannot be
        // read, the exception text is returned instead.
        compose.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes().indices
            .joinToString("\n") { compose.onAllNodes(isRoot(), useUnmergedTree = true)[it].printToString() }
    }.getOrElse { it.toString() }

    fun text(text: String, substring: Boolean = false): SemanticsNodeInteraction {
        awaitText(text, substring)
        // The first match in the merged tree, which is the node that can be clicked.
        return compose.onAllNodesWithText(text, substring = substring)[0]
    }

    fun desc(desc: String): SemanticsNodeInteraction {
        assertTrue("[$desc] never showed", await { showsDesc(desc) })
        return compose.onAllNodesWithContentDescription(desc)[0]
    }

    fun click(text: String, substring: Boolean = false) = text(text, substring).performClick().also { settle() }

    fun clickDesc(desc: String) = desc(desc).performClick().also { settle() }

    /**
     * Finds the field by its hint text, then appends the value to whatever the field already
     * holds.
     */
    fun type(hint: String, value: String) = text(hint).performTextInput(value).also { settle() }

    /** Sets the text of the [index]th text field on screen, as in a dialog whose field has no hint to find it by. */
    fun typeInDialog(value: String, index: Int = 0) {
        // SetText replaces the whole content, so text already in a dialog's field does not remain.
        compose.onAllNodes(hasSetTextAction())[index].performSemanticsAction(SemanticsActions.SetText) { it(AnnotatedString(value)) }
        settle()
    }

    /** Finds a station of the Radio-Browser replacement in the radar and plays it, which returns to the flow screen. */
    fun playFromRadar(query: String, name: String) {
        clickDesc("Search")
        type("搜索电台、地区或风格", query)
        clickDesc("搜索")
        // Waits for the results to hold the station and for searching to end before clicking, so
        // the list does not change under the click.
        assertTrue(await { vm.exploreStations.value.any { it.name == name } && !vm.isSearching.value })
        click(name)
        assertTrue("$name never played: ${app.radioPlayer.playerState.value}", await { app.radioPlayer.playerState.value.currentStation?.name == name && status == PlaybackStatus.PLAYING })
    }
}
