/*
 * Records a playing station, plays back, seeks, shares and deletes the recording, and recognises
 * the song on a station. Playback starts through `playFromRadar`. `Stubs.stream.trackAt` tells
 * which track a station carries at a given time, so the recognised title can be compared with it.
 * The microphone tests start a sample, read back the permission request and answer it by calling
 * `onRequestPermissionsResult` themselves.
 */
package com.belnevio.fm.app

import android.Manifest
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.performSemanticsAction
import com.belnevio.fm.data.model.PlaybackStatus
import com.belnevio.fm.data.model.RadioStation
import com.belnevio.fm.data.model.RecognitionMode
import com.belnevio.fm.data.model.RecognitionState
import com.belnevio.fm.stubs.Stubs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

class RecordingAndRecognitionTest : AppTestBase() {
    @Test fun aRecordingIsMadeListedPlayedSeekedSharedAndDeleted() {
        playFromRadar("爵士", "江苏爵士夜")
        clickDesc("Record")
        // Waits for at least 2 s of recording, so the file has content to play and seek.
        assertTrue(await { vm.recordingDurationSec.value >= 2 })
        clickDesc("Record")
        assertTrue(await { !vm.isRecording.value })
        clickDesc("My Library")
        click("录音")
        awaitText("江苏爵士夜")
        clickDesc("播放录音")
        // Robolectric's audio output takes samples as fast as they come, so the recording may
        // already have ended here; its position has moved either way.
        assertTrue(await { vm.localRecordingDurationMs.value > 0 && vm.localRecordingPositionMs.value > 0 })
        click("1.0x")
        // One tap on the 1.0x chip moves the speed to its next step, 1.25x.
        assertEquals(1.25f, vm.localRecordingSpeed.value)
        // `SetProgress` with 0.5 asks the seek slider for the middle of the recording. The next
        // line expects position = duration / 2, so a 4000 ms recording lands at 2000 ms.
        compose.onNode(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress)).performSemanticsAction(SemanticsActions.SetProgress) { it(0.5f) }
        assertEquals(vm.localRecordingDurationMs.value / 2, vm.localRecordingPositionMs.value)
        clickDesc("停止")
        // Stopping clears the file being played, so nothing is playing.
        assertEquals(null, vm.playingRecordedFile.value)
        clickDesc("分享录音")
        // Sharing starts a chooser intent.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(app).nextStartedActivity.action)
        clickDesc("删除录音")
        awaitText("还没有录音")
    }

    @Test fun theSongOnAStationIsRecognisedAndTheDialogAppliesCopiesAndSearchesIt() {
        playFromRadar("爵士", "江苏爵士夜")
        // A steady track means the sample taken next matches what `trackAt` reports now.
        awaitSteadyTrack("rb-js-jazz")
        val track = Stubs.stream.trackAt("rb-js-jazz")
        click("识曲")
        // The banner shows the result; once it has slid in, tapping it opens the recognition dialog.
        awaitText(track.title)
        settle()
        click(track.title)
        awaitText("听歌识曲")
        assertTrue(await { vm.recognitionState.value is RecognitionState.Success })
        click("设为当前曲目")
        // Applying the result writes "title - artist" as the player's now-playing title. The
        // copied text checked below uses the same form.
        assertEquals("${track.title} - ${track.artist}", app.radioPlayer.playerState.value.nowPlayingTitle)
        click("复制歌名")
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("${track.title} - ${track.artist}", clipboard.primaryClip?.getItemAt(0)?.text)
        click("去音乐平台搜索")
        // Searching starts an activity whose data URL is checked only by its prefix.
        assertTrue(shadowOf(app).nextStartedActivity.dataString!!.startsWith("https://www.shazam.com/search"))
        clickDesc("Close")
        // The first banner was tapped open; a later song's banner still closes by itself.
        compose.runOnUiThread { vm.playStation(RadioStation(id = "rb-hk-radio", name = "第二台", url = "${Stubs.stream.baseUrl}/live/rb-hk-radio")) }
        // Waits until the new station is current and playing before sampling it.
        assertTrue(await { app.radioPlayer.playerState.value.currentStation?.id == "rb-hk-radio" && status == PlaybackStatus.PLAYING })
        awaitSteadyTrack("rb-hk-radio")
        click("识曲")
        // The floating result shows the second station's title.
        assertTrue(await { vm.getFloatingRecognizedSong().value?.title == Stubs.stream.trackAt("rb-hk-radio").title })
        // With no tap, it must clear by itself within 20 s.
        assertTrue(await(20_000) { vm.getFloatingRecognizedSong().value == null })
        clickDesc("My Library")
        click("识曲")
        awaitText(track.title)
        clickDesc("清空识曲记录")
        // Clearing the history needs confirming in a second dialog.
        click("清空")
        assertTrue(vm.recognitionHistory.value.isEmpty())
        clickDesc("返回")
        click("识曲")
        // Recognising again from the main screen adds a record. The single-record delete below
        // removes it.
        assertTrue(await { vm.recognitionHistory.value.isNotEmpty() })
        clickDesc("My Library")
        click("识曲")
        clickDesc("删除记录")
        assertTrue(vm.recognitionHistory.value.isEmpty())
    }

    /** Waits until the replacement plays one track on [station] from 5 s ago to 10 s ahead, so a sample taken now holds one tone. */
    private fun awaitSteadyTrack(station: String) = assertTrue(await(30_000) {
        Stubs.stream.trackAt(station, System.currentTimeMillis() - 5_000) == Stubs.stream.trackAt(station, System.currentTimeMillis() + 10_000)
    })

    /** Starts a microphone sample with [start] and answers the permission request it makes. */
    private fun askForTheMicrophoneAndAnswer(result: Int, start: () -> Unit) {
        start()
        // The request is read back from the activity's shadow. The assertion proves only
        // RECORD_AUDIO was asked for.
        val request = shadowOf(compose.activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.RECORD_AUDIO), request.requestedPermissions.toList())
        // Grants before the result is delivered, so the app sees the permission when it handles
        // the answer. A denial leaves it ungranted.
        if (result == PackageManager.PERMISSION_GRANTED) shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        compose.runOnUiThread {
            // Android clears its one-request-at-a-time flag as it hands the answer on, so a later request is made too.
            ReflectionHelpers.setField(compose.activity, "mHasCurrentPermissionsRequest", false)
            // The result array has one entry, matching the single requested permission.
            compose.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(result))
        }
    }

    @Test fun theRecogniseButtonWithNothingPlayingAsksForTheMicrophoneThenHearsSilenceAndFindsNoSong() {
        askForTheMicrophoneAndAnswer(PackageManager.PERMISSION_GRANTED) { click("识曲") }
        assertTrue(await { vm.recognitionState.value is RecognitionState.NoMatch })
    }

    @Test fun aRefusedMicrophoneSaysSoAndReRecognisingAsksAgain() {
        askForTheMicrophoneAndAnswer(PackageManager.PERMISSION_DENIED) {
            // Opens the recognition dialog in stream mode. Choosing the microphone button there is
            // what makes the permission request.
            compose.runOnUiThread { vm.openMusicRecognition(RecognitionMode.RADIO_STREAM) }
            click("麦克风环境识曲")
        }
        awaitText("需要麦克风权限才能识曲")
        // "重试" asks again. This time the permission is granted, so recognition runs and ends
        // without a song.
        askForTheMicrophoneAndAnswer(PackageManager.PERMISSION_GRANTED) { click("重试") }
        awaitText("未识别到歌曲", substring = true)
    }
}
