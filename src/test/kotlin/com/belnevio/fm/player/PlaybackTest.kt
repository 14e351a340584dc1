/*
 * Runs the recorder, the local recording player, the sleep timer and the app-wide radio player
 * under Robolectric, fed by the shared StreamStub's /live and /hls paths. Each wait goes through
 * runMainLooperUntil, and its Boolean result is asserted, so a wait whose condition never holds
 * fails the test.
 */
package com.belnevio.fm.player

import com.belnevio.fm.AppHostRule
import androidx.test.core.app.ApplicationProvider
import com.belnevio.fm.DragonFmApp
import com.belnevio.fm.TestHost.runMainLooperUntil
import com.belnevio.fm.data.model.PlaybackStatus
import com.belnevio.fm.data.model.RadioStation
import com.belnevio.fm.data.model.StreamLine
import com.belnevio.fm.stubs.Stubs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PlaybackTest {
    private val app = ApplicationProvider.getApplicationContext<DragonFmApp>()
    private val stream get() = Stubs.stream.baseUrl

    @get:Rule val host = AppHostRule()

    /**
     * The first path gives the station's url, and every path becomes a line in order: station("a",
     * "/live/a", "/fail/a") has lines a-0 (线路1) and a-1 (线路2). At least one path is needed.
     */
    private fun station(id: String, vararg paths: String) = RadioStation(
        id = id, name = "测试台 $id", url = "$stream${paths[0]}",
        lines = paths.mapIndexed { i, p -> StreamLine(id = "$id-$i", name = "线路${i + 1}", url = "$stream$p") }
    )

    @Test fun recordsDirectAndHlsStreamsAndPlaysARecordingBack() {
        val recorder = RecorderManager(app)
        // The slash in Jazz/FM shows up as Jazz_FM in the saved recording's name, as checked
        // below.
        recorder.startRecording(RadioStation(id = "r1", name = "Jazz/FM", url = "$stream/live/r1", codec = "WAV"))
        Thread.sleep(1000)
        val stopped = recorder.stopRecording()!!
        recorder.startRecording(RadioStation(id = "r2", name = "直播 HLS", url = "$stream/hls/r2.m3u8"))
        assertTrue(runMainLooperUntil { recorder.recordingDurationSec.value >= 2 })
        // The stopped recording no longer grows, and its end leaves the new one recording.
        val stoppedSize = stopped.length()
        Thread.sleep(300)
        assertTrue(stopped.length() == stoppedSize && recorder.isRecording.value)
        recorder.stopRecording()
        val byName = recorder.recordingsList.value.associateBy { it.stationName }
        assertEquals(setOf("Jazz_FM", "直播 HLS"), byName.keys)
        assertEquals("ts", byName.getValue("直播 HLS").file.extension)
        // fileSizeKb must be at least 1 yet below the byte count, so a 5000-byte file must report
        // between 1 and 4999.
        assertTrue(byName.values.all { it.fileSizeKb in 1 until it.file.length() })

        val local = LocalRecordingPlayer(app)
        local.playFile(byName.getValue("Jazz_FM"))
        assertTrue(runMainLooperUntil { local.isPlaying.value && local.durationMs.value > 0 })
        local.seekTo(local.durationMs.value / 2)
        assertTrue(runMainLooperUntil { local.currentPositionMs.value >= local.durationMs.value / 2 })
        local.togglePlayPause()
        assertTrue(runMainLooperUntil { !local.isPlaying.value })
        // The first speed cycle of a fresh player must give 1.25.
        assertEquals(1.25f, local.cycleSpeed())
        local.release()
    }

    @Test fun theSleepTimerFadesOutAndPausesAtZero() {
        val player = app.radioPlayer
        player.playStation(station("sleep", "/live/sleep"))
        assertTrue(runMainLooperUntil { player.playerState.value.status == PlaybackStatus.PLAYING })
        val timer = SleepTimerManager(app)
        timer.startTimer(1)
        // One minute starts the countdown at 60 seconds.
        assertEquals(60, timer.remainingSeconds.value)
        assertTrue(runMainLooperUntil(stepMs = 50) { timer.remainingSeconds.value == 30 })
        // Halfway through the countdown, playback must still be running.
        assertEquals(PlaybackStatus.PLAYING, player.playerState.value.status)
        assertTrue(runMainLooperUntil(stepMs = 50) { timer.remainingSeconds.value == null })
        assertTrue(runMainLooperUntil { player.playerState.value.status == PlaybackStatus.PAUSED })
        // Pausing must clear playWhenReady, and the timer's selection is reset once it ends.
        assertEquals(false, player.exoPlayer.playWhenReady)
        assertEquals(null, timer.selectedMinutes.value)
    }

    @Test fun playsHls() {
        val player = app.radioPlayer
        player.playStation(station("hls-a", "/hls/hls-a.m3u8"))
        assertTrue(runMainLooperUntil { player.playerState.value.status == PlaybackStatus.PLAYING })
        // The stub's HLS segments are MP3 frames, hence audio/mpeg.
        assertEquals("audio/mpeg", player.exoPlayer.audioFormat?.sampleMimeType)
    }
}
