/*
 * Checks that what MainViewModel stores, meaning custom scenarios, settings and the last played
 * station, is read back by a second instance built on the same app. setUp starts the shared stubs,
 * which also sets the system properties the app's clients read, and registers decoders through
 * TestHost. viewModel() then runs the main looper under a condition that never holds, up to its
 * limit of 300, so the instance's startup work has run before a test reads it.
 */
package com.belnevio.fm.ui

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.belnevio.fm.DragonFmApp
import com.belnevio.fm.TestHost
import com.belnevio.fm.TestHost.runMainLooperUntil
import com.belnevio.fm.data.local.PresetsData
import com.belnevio.fm.data.model.RadioStation
import com.belnevio.fm.stubs.Stubs
import com.belnevio.fm.ui.theme.ThemePreset
import com.belnevio.fm.ui.viewmodel.MainViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainViewModelTest {
    private val app = ApplicationProvider.getApplicationContext<DragonFmApp>()
    /**
     * A getter, so each use builds a fresh RadioStation; the tests compare stations only by id.
     */
    private val live get() = RadioStation(id = "vm-live", name = "测试直播台", url = "${Stubs.stream.baseUrl}/live/vm-live", country = "China", tags = "music")

    @Before fun setUp() {
        Stubs.start()
        TestHost.registerDecoders()
    }

    private fun viewModel() = MainViewModel(app).also { runMainLooperUntil(300) { false } }

    @Test fun aCustomScenarioAndItsStationsSurviveANewViewModel() {
        // The first instance is dropped at once, so only what it saved can reach the second one.
        val id = viewModel().createCustomScenario("🌅 晨间电台", "coffee", listOf(live, PresetsData.featuredStations[0]))
        val again = viewModel()
        val saved = again.customScenarios.value.single()
        assertEquals(id to listOf("vm-live", PresetsData.featuredStations[0].id), saved.id to saved.stations.map { it.id })
        again.selectScenario(saved.title)
        assertEquals(listOf("vm-live", PresetsData.featuredStations[0].id), again.playlist.value.map { it.id })
    }

    @Test fun settingsSurviveANewViewModelUnderTheKeysTheyAreWrittenWith() {
        viewModel().apply {
            setTheme(ThemePreset.entries.last())
            setFontScale(1.2f)
            setFastBuffer(false)
            setAutoPlayOnLaunch(false)
            setPlaybackMemoryEnabled(false)
        }
        // The file and key names are read directly here, so renaming them in the view model breaks
        // this test.
        val prefs = app.getSharedPreferences("dragon_fm_prefs", Context.MODE_PRIVATE)
        assertEquals(ThemePreset.entries.last().id, prefs.getString("saved_theme_id", null))
        val again = viewModel()
        assertEquals(ThemePreset.entries.last(), again.currentTheme.value)
        assertEquals(1.2f, again.fontScale.value)
        assertFalse(again.isFastBuffer.value || again.isAutoPlayOnLaunch.value || again.isPlaybackMemoryEnabled.value)
    }

    @Test fun playbackMemoryBringsTheLastStationBack() {
        val vm = viewModel()
        vm.playStation(live)
        // The station may be saved after playStation returns, so the test waits until its id
        // appears under saved_last_station.
        assertTrue(runMainLooperUntil { app.getSharedPreferences("dragon_fm_prefs", Context.MODE_PRIVATE).getString("saved_last_station", "")!!.contains("vm-live") })
        app.radioPlayer.stop()
        val again = viewModel()
        assertEquals("vm-live", again.playlist.value[again.currentIndex.value].id)
        assertEquals("vm-live", again.playerState.value.currentStation?.id)
    }

    @Test fun aStationIsAddedToAScenarioAndRemovedAgain() {
        val vm = viewModel()
        vm.createCustomScenario("🎧 夜读", "book")
        assertTrue(vm.toggleStationInScenario("🎧 夜读", live))
        // 我的收藏 is in the set too and stays there after the removal, so the toggle changes only 夜读.
        assertEquals(setOf("🎧 夜读", "我的收藏"), vm.getScenariosContainingStation(live.id))
        assertFalse(vm.toggleStationInScenario("🎧 夜读", live))
        assertEquals(setOf("我的收藏"), vm.getScenariosContainingStation(live.id))
        assertTrue(vm.customScenarios.value.single().stations.isEmpty())
    }
}
