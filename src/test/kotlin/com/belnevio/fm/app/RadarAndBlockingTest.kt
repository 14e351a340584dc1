/*
 * Drives the radar and the block lists through the Compose UI and checks the view model `vm` after
 * each step. Every test starts on the flow screen. Results load asynchronously, so each check on
 * them sits inside `await`. The tests cover three paths: browsing explore groups, searching and
 * saving a search, and blocking and unblocking stations and tags.
 */
package com.belnevio.fm.app

import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import com.belnevio.fm.data.local.DedicatedSourceManager
import com.belnevio.fm.data.model.PlaybackStatus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class RadarAndBlockingTest : AppTestBase() {
    @Test fun exploreGroupsAndTheirTagsListStations() {
        clickDesc("Search")
        click("广播分类")
        click("爵士慢调")
        assertEquals("爵士慢调", vm.currentExploreTag.value)
        assertTrue(await { shows("江苏爵士夜") && shows("Smooth Jazz Lounge") })
        click("省市漫游")
        click("北京")
        assertTrue(await { shows("北京交通广播", substring = true) })
    }

    @Test fun aTagChipOnTheFlowScreenOpensTheRadarOnThatTag() {
        // Takes the second tag built for the first playlist station. The radar must then search
        // with that tag's `searchQuery`, not with its display name.
        val tag = vm.playlist.value[0].let { com.belnevio.fm.data.model.ChineseTagHelper.extractChineseTags(it)[1] }
        click(tag.name)
        awaitText("电台雷达")
        assertEquals(tag.searchQuery, vm.radarSearchQuery.value)
        assertTrue(await { !vm.isSearching.value && vm.exploreStations.value.isNotEmpty() })
    }

    @Test fun aSearchIsSavedAsAScenario() {
        clickDesc("Search")
        type("搜索电台、地区或风格", "爵士")
        clickDesc("搜索")
        clickDesc("保存为场景")
        click("保存")
        // `single()` also proves that saving made exactly one scenario. Both its title and its
        // query come from the typed text.
        val saved = vm.customScenarios.value.single()
        assertEquals("爵士" to "爵士", saved.title to saved.query)
    }

    @Test fun aSearchWithNoResultSaysSo() {
        clickDesc("Search")
        type("搜索电台、地区或风格", "不存在的电台名")
        clickDesc("搜索")
        awaitText("没有找到相关电台，换个关键词试试")
    }

    @Test fun stationsAndTagsAreBlockedListedAndUnblocked() {
        playFromRadar("爵士", "江苏爵士夜")
        clickDesc("My Library")
        click("足迹")
        // Index 0 opens the menu of the first history entry, which is the station just played.
        compose.onAllNodesWithContentDescription("更多操作")[0].performClick()
        settle()
        click("屏蔽电台")
        // A station blocked from its menu is stored under its id.
        assertTrue("rb-js-jazz" in vm.blockedStations.value)
        clickDesc("设置")
        scrollTo("查看管理")
        // Two "查看管理" entries exist. Index 0 manages blocked stations, and index 1, used further
        // down, manages blocked tags.
        compose.onAllNodesWithText("查看管理")[0].performClick()
        settle()
        awaitText("江苏爵士夜")
        typeInDialog("Lounge")
        click("屏蔽")
        // A name typed into the dialog is stored with a "name:" prefix, so id rules and name rules
        // share one key set.
        assertEquals(setOf("rb-js-jazz", "name:Lounge"), vm.blockedStations.value.keys)
        // The first "移除" removes the id rule, leaving only the name rule.
        click("移除")
        assertEquals(setOf("name:Lounge"), vm.blockedStations.value.keys)
        click("全部清空")
        assertTrue(vm.blockedStations.value.isEmpty())
        click("完成")
        scrollTo("查看管理")
        compose.onAllNodesWithText("查看管理")[1].performClick()
        settle()
        typeInDialog("jazz")
        click("屏蔽")
        assertEquals(setOf("jazz"), vm.blockedTags.value)
        clickDesc("删除")
        assertTrue(vm.blockedTags.value.isEmpty())
    }

    @Test fun blocksAndTheDomesticSwitchReachResultsSearchedBefore() {
        // Each search waits until the given station id is among the results, which proves a fresh
        // result list arrived.
        fun search(found: String) {
            clickDesc("Search")
            type("搜索电台、地区或风格", "音乐")
            clickDesc("搜索")
            assertTrue(await { !vm.isSearching.value && vm.exploreStations.value.any { it.id == found } })
        }
        search("rb-tw-pop")
        // Blocks through `vm` directly, without the dialog.
        vm.blockStation(vm.exploreStations.value.single { it.id == "rb-bj-music" })
        back()
        clickDesc("My Library")
        clickDesc("设置")
        scrollTo("仅加载国内电台")
        switchOf("仅加载国内电台").performClick()
        settle()
        assertTrue(vm.isDomesticOnly.value)
        back()
        back()
        search("rb-gd-music")
        // The search after the switch returns only China stations and leaves out the blocked one,
        // so both filters apply to later results.
        assertTrue(vm.exploreStations.value.all { it.country == "China" && it.id != "rb-bj-music" })
    }
}
