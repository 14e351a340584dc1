/*
 * Covers starting the app and listening: the flow screen's playlist, the transport buttons, line
 * failover, retry, car mode, the sleep overlay, back handling, quitting and the media session
 * service. Stations served from `/fail/` paths of `Stubs.stream` end in ERROR, while `/live/`
 * paths play. The failover and retry tests rely on that split.
 */
package com.belnevio.fm.app

import androidx.compose.ui.test.onAllNodesWithText
import com.belnevio.fm.data.local.PresetsData
import com.belnevio.fm.data.model.PlaybackStatus
import com.belnevio.fm.data.model.RadioStation
import com.belnevio.fm.data.model.StreamLine
import com.belnevio.fm.player.DragonMediaSessionService
import com.belnevio.fm.stubs.Stubs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class StartAndListenTest : AppTestBase() {
    /**
     * A getter, not a stored value, so every read sees the latest `playerState`.
     */
    private val player get() = app.radioPlayer.playerState.value

    @Test fun startOpensTheFlowScreenWithAPlaylist() {
        awaitText("精选推荐")
        val presets = PresetsData.defaultStations
        // The directory's Chinese stations join behind the presets, none under a preset's name again.
        assertTrue(await { vm.playlist.value.size > presets.size })
        // The presets come first, in their own order.
        assertEquals(presets.map { it.id }, vm.playlist.value.take(presets.size).map { it.id })
        // Every added station has an id starting with "rb-", is in China, and shares no trimmed
        // name with a preset.
        assertTrue(vm.playlist.value.drop(presets.size).all { added ->
            added.id.startsWith("rb-") && added.country == "China" && presets.none { it.name.trim() == added.name.trim() }
        })
        // The position counter reads 1 out of the whole playlist.
        awaitText("1/${vm.playlist.value.size}")
        assertTrue(showsDesc("My Library") && showsDesc("Discover"))
    }

    @Test fun aStationPlaysWithItsTitleAndTheTransportButtonsWork() {
        playFromRadar("爵士", "江苏爵士夜")
        val track = Stubs.stream.trackAt("rb-js-jazz")
        awaitText("${track.artist} - ${track.title}")
        clickDesc("Pause")
        assertTrue(await { status == PlaybackStatus.PAUSED })
        clickDesc("Play")
        assertTrue(await { status == PlaybackStatus.PLAYING })
        val index = vm.currentIndex.value
        clickDesc("Next")
        // Next wraps through modulo, so index 9 of 10 goes to 0.
        assertEquals((index + 1) % vm.playlist.value.size, vm.currentIndex.value)
        clickDesc("Previous")
        assertEquals(index, vm.currentIndex.value)
    }

    @Test fun failingLinesFailOverAndTheLineChipSwitchesLines() {
        val stream = Stubs.stream.baseUrl
        compose.runOnUiThread {
            // Line l1 fails, so the player moves on to l2, at index 1, by itself.
            vm.playStation(RadioStation(id = "two-lines", name = "双线测试台", url = "$stream/fail/two-lines", lines = listOf(
                StreamLine(id = "l1", name = "官方专线", url = "$stream/fail/two-lines"),
                StreamLine(id = "l2", name = "备用专线", url = "$stream/live/two-lines")
            )))
        }
        assertTrue(await { status == PlaybackStatus.PLAYING && player.currentStation?.activeLineIndex == 1 })
        click("备用专线")
        assertEquals(0, vm.playlist.value[vm.currentIndex.value].activeLineIndex)
        assertTrue(await { status == PlaybackStatus.PLAYING && player.currentStation?.activeLineIndex == 1 })
    }

    @Test fun theRetryChipRetriesAStationThatFailed() {
        compose.runOnUiThread { vm.playStation(RadioStation(id = "dead", name = "失效测试台", url = "${Stubs.stream.baseUrl}/fail/dead")) }
        assertTrue(await { status == PlaybackStatus.ERROR && player.currentStation?.id == "dead" })
        clickDesc("Retry")
        // Retry reports BUFFERING at once, before the failing URL errors again.
        assertEquals(PlaybackStatus.BUFFERING, status)
        assertTrue(await { status == PlaybackStatus.ERROR })
    }

    @Test fun carModeShowsTheStationAndItsButtonsWork() {
        playFromRadar("爵士", "江苏爵士夜")
        click("车载")
        // The car screen shows the name in addition to the flow screen, so more than one node
        // carries it.
        assertTrue(await { compose.onAllNodesWithText("江苏爵士夜").fetchSemanticsNodes().size > 1 })
        val index = vm.currentIndex.value
        clickDesc("下一台")
        assertEquals((index + 1) % vm.playlist.value.size, vm.currentIndex.value)
        clickDesc("上一台")
        assertEquals(index, vm.currentIndex.value)
        assertTrue(await { status == PlaybackStatus.PLAYING })
        clickDesc("Play/Pause")
        assertTrue(await { status == PlaybackStatus.PAUSED })
        clickDesc("退出车载模式")
        assertFalse(showsDesc("下一台"))
    }

    @Test fun theSleepOverlayCountsDownAndCloses() {
        click("睡眠")
        awaitText("退出睡眠模式")
        assertEquals(30, vm.selectedSleepMinutes.value)
        // The timer starts at 30 minutes. A display beginning "29:5" shows the countdown has
        // started.
        assertTrue(await { shows("29:5", substring = true) })
        click("15分")
        assertEquals(15, vm.selectedSleepMinutes.value)
        click("退出睡眠模式")
        assertFalse(vm.isSleepModeActive.value)
        awaitText("精选推荐")
    }

    @Test fun backClosesLayersInOrderThenADoubleBackFinishes() {
        click("车载")
        back()
        assertFalse(showsDesc("下一台"))
        clickDesc("My Library")
        awaitText("足迹")
        back()
        awaitText("精选推荐")
        back()
        // The first back on the flow screen shows a toast and keeps the activity. Only a second
        // back finishes it.
        assertEquals("再按一次返回桌面", ShadowToast.getTextOfLatestToast())
        assertFalse(compose.activity.isFinishing)
        back()
        assertTrue(compose.activity.isFinishing)
    }

    @Test fun theQuitDialogStopsPlaybackAndTheServiceAndFinishes() {
        playFromRadar("爵士", "江苏爵士夜")
        clickDesc("Quit")
        // This button confirms the quit dialog.
        click("Sí")
        assertEquals(PlaybackStatus.IDLE, status)
        // Quitting stops `DragonMediaSessionService` as well as playback.
        assertEquals(DragonMediaSessionService::class.java.name, shadowOf(app).nextStoppedService.component?.className)
        assertTrue(compose.activity.isFinishing)
    }

    @Test fun theMediaSessionServiceRunsWhilePlayingAndItsSkipsMoveThroughThePlaylist() {
        playFromRadar("爵士", "江苏爵士夜")
        // Starting playback also starts the media session service.
        assertEquals(DragonMediaSessionService::class.java.name, shadowOf(app).peekNextStartedService()?.component?.className)
        // Builds a service instance and takes its single session. That session's skips must move
        // `vm`'s index the same way the app's buttons do.
        val session = Robolectric.buildService(DragonMediaSessionService::class.java).create().get().sessions.single()
        val index = vm.currentIndex.value
        compose.runOnUiThread { session.player.seekToNext() }
        assertTrue(await { vm.currentIndex.value == (index + 1) % vm.playlist.value.size })
        compose.runOnUiThread { session.player.seekToPrevious() }
        assertTrue(await { vm.currentIndex.value == index })
    }
}
