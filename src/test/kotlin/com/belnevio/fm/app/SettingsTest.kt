/*
 * Checks that settings reach the rest of the app: theme, font scale, playback switches, stream
 * source mode, region, custom streams, the logo cache, the about dialog and a manual update check.
 * Each test opens settings from My Library through `openSettings`. It then asserts on `vm`, and
 * where a setting leaves the view model, on its target too: the player's `LoadControl`,
 * `DedicatedSourceManager.currentSourceMode`, files under `cacheDir` or the latest toast.
 */
package com.belnevio.fm.app

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.text.TextLayoutResult
import androidx.media3.common.C
import androidx.media3.common.Timeline
import androidx.media3.exoplayer.LoadControl
import androidx.media3.exoplayer.analytics.PlayerId
import com.belnevio.fm.data.model.PlaybackStatus
import com.belnevio.fm.data.model.StreamSourceMode
import com.belnevio.fm.data.local.DedicatedSourceManager
import com.belnevio.fm.player.DragonRadioPlayer
import com.belnevio.fm.stubs.Stubs
import com.belnevio.fm.ui.theme.ThemePreset
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast
import java.io.File
import kotlin.math.abs

class SettingsTest : AppTestBase() {
    private fun openSettings() {
        clickDesc("My Library")
        clickDesc("设置")
    }

    @Test fun themeFontAndPlaybackSwitchesChangeTheApp() {
        // Reads the player's private `loadControl` by reflection, to ask it directly whether
        // playback would start.
        val loadControl = DragonRadioPlayer::class.java.getDeclaredField("loadControl").apply { isAccessible = true }.get(app.radioPlayer) as LoadControl
        // These parameters describe position 0 with 500 000 µs (half a second) buffered, speed 1,
        // playWhenReady true and not rebuffering.
        val halfASecondBuffered = LoadControl.Parameters(PlayerId.UNSET, Timeline.EMPTY, LoadControl.EMPTY_MEDIA_PERIOD_ID, 0, 500_000, 1f, true, false, C.TIME_UNSET, C.TIME_UNSET)
        // With the switches as the app starts, half a second buffered is enough to begin.
        assertTrue(loadControl.shouldStartPlayback(halfASecondBuffered))
        openSettings()
        click("黑曜极光")
        assertEquals(ThemePreset.SODA_OBSIDIAN, vm.currentTheme.value)
        awaitText("当前选择：黑曜极光")
        click("舒适")
        assertEquals(1.12f, vm.fontScale.value)
        // Each switch is toggled once. All three start on, since the next assertion expects false
        // for each.
        for (title in listOf("0.25s 极速起播优化", "启动时自动播放电台", "记忆收听进度与播放列表")) {
            scrollTo(title)
            switchOf(title).performClick()
            settle()
        }
        assertEquals(listOf(false, false, false), listOf(vm.isFastBuffer.value, vm.isAutoPlayOnLaunch.value, vm.isPlaybackMemoryEnabled.value))
        back()
        back()
        // Without the fast start the next station waits for media3's start buffer of 1 s.
        clickDesc("Next")
        // Checked after moving to another station.
        assertFalse(loadControl.shouldStartPlayback(halfASecondBuffered))
        // The car mode's title scales once by 舒适: 34 sp × 1.12.
        click("车载")
        // Several nodes may show the station name, so a font size is collected for each of them.
        val sizes = compose.onAllNodesWithText(app.radioPlayer.playerState.value.currentStation!!.name).fetchSemanticsNodes().map { node ->
            val layouts = mutableListOf<TextLayoutResult>()
            node.config[SemanticsActions.GetTextLayoutResult].action!!(layouts)
            // Converting `fontSize` to px and dividing by density leaves sp × fontScale. A 34 sp
            // title at 1.12 therefore reads 38.08.
            layouts.single().layoutInput.let { with(it.density) { it.style.fontSize.toPx() } / it.density.density }
        }
        // Only one node must match. The others show the name at other sizes.
        assertTrue("$sizes", sizes.any { abs(it - 34 * 1.12f) < 0.1f })
    }

    @Test fun theStreamSourceDialogSwitchesToDedicatedLines() {
        openSettings()
        scrollTo("直播源与线路偏好")
        click("智能极速")
        click("纯净官方专线")
        assertEquals(StreamSourceMode.DEDICATED_ONLY, vm.streamSourceMode.value)
        // The choice also reaches the global `DedicatedSourceManager.currentSourceMode`, not only
        // the view model.
        assertEquals(StreamSourceMode.DEDICATED_ONLY, DedicatedSourceManager.currentSourceMode)
        awaitText("纯净官方专线 · 仅使用官方高可靠极速专线")
    }

    @Test fun aRegionIsPickedAndAutomaticLocationReturns() {
        openSettings()
        scrollTo("更换地区")
        click("更换地区")
        click("浙江省")
        click("杭州市")
        assertEquals("浙江省" to "杭州市", vm.userSelectedProvince.value to vm.userSelectedCity.value)
        awaitText("已选择：浙江省 · 杭州市")
        click("更换地区")
        click("自动定位")
        // Automatic location shows Guangdong, the province that `IpLocationService` reports in
        // `DataServicesTest`. It also turns the custom region off.
        assertTrue(await { shows("自动定位：", substring = true) && shows("广东", substring = true) })
        assertFalse(vm.isCustomRegionEnabled.value)
    }

    @Test fun aCustomStreamNeedsANameAndAnAddressThenPlays() {
        openSettings()
        click("添加流")
        click("添加并播放")
        awaitText("添加自定义电台")
        typeInDialog("我的小站", 0)
        typeInDialog("${Stubs.stream.baseUrl}/live/custom-mine", 1)
        click("添加并播放")
        assertTrue(await { app.radioPlayer.playerState.value.currentStation?.name == "我的小站" && status == PlaybackStatus.PLAYING })
        awaitText("我的小站")
    }

    @Test fun theLogoCacheIsMeasuredAndCleared() {
        // Writes a 3 × 1024-byte file into the image cache folder, so the shown usage reads 3 KB.
        val cached = File(app.cacheDir, "image_cache/logo.png").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(3 * 1024)) }
        openSettings()
        scrollTo("清理缓存")
        awaitText("当前磁盘占用：3 KB (采用 LRU 自动清理)")
        click("清理缓存")
        // Clearing deletes the file itself, and the shown usage falls to 0 KB.
        assertFalse(cached.exists())
        awaitText("当前磁盘占用：0 KB (采用 LRU 自动清理)")
    }

    @Test fun theAboutDialogShowsTheCardAndItsQrCodeLarge() {
        openSettings()
        scrollTo("关于作者与公众号")
        click("查看")
        awaitText("复制公众号名:星河工坊")
        clickDesc("星河工坊公众号二维码")
        // Tapping the QR code opens a large copy, so two nodes carry that description.
        assertEquals(2, compose.onAllNodesWithContentDescription("星河工坊公众号二维码").fetchSemanticsNodes().size)
    }

    @Test fun aManualUpdateCheckWithoutAServerSaysWhy() {
        openSettings()
        scrollTo("检查更新")
        click("检查更新")
        // The manual check ends in a toast and never shows the new-version dialog.
        assertTrue(await { ShadowToast.getTextOfLatestToast() != null })
        assertFalse(shows("发现新版本"))
    }
}
