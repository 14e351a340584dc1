/*
 * Drives the library and scenario screens end to end through AppTestBase, checking each UI action
 * against the view model's state. It covers favourites, history, the scenario grid, custom and
 * built-in scenarios, the sheet for adding a station to scenarios, the playlist sheet and the
 * speed test. Drags are made with a long press held for one second of compose time, then ten small
 * moves. Most tests rely on the first station already playing once the app has launched.
 */
package com.belnevio.fm.app

import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.click
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import com.belnevio.fm.data.local.PresetsData
import com.belnevio.fm.data.model.RadioStation
import com.belnevio.fm.stubs.Stubs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * The default constructor argument leaves updates off, so no update dialog covers the screens.
 */
class LibraryAndScenarioTest : AppTestBase() {
    private fun menu(index: Int) {
        // Indexes the row menus in tree order, so 0 is the top row of the list on screen.
        compose.onAllNodesWithContentDescription("更多操作")[index].performClick()
        settle()
    }

    @Test fun favouritesAreListedRenamedPinnedAndRemoved() {
        val first = vm.playlist.value[0]
        clickDesc("Favorite")
        clickDesc("Next")
        val second = vm.playlist.value[1]
        // Waits until only one node described "Favorite" remains, meaning the pager shows a single
        // page.
        assertTrue(await { compose.onAllNodesWithContentDescription("Favorite").fetchSemanticsNodes().size == 1 })
        // The pager may still be settling, and a touch then only stops it.
        settle()
        clickDesc("Favorite")
        // Both ids are saved: the first station's from before Next, and the second station's from
        // after it.
        assertEquals(setOf(first.id, second.id), vm.favoriteIds.value)
        clickDesc("My Library")
        awaitText(second.name)
        menu(1)
        click("置顶到首位")
        // After pinning, the second station leads the list, so menu(0) below acts on it.
        assertEquals(second.id, vm.favoriteStations.value.first().id)
        menu(0)
        click("重命名")
        typeInDialog("我的早间台")
        click("保存")
        awaitText("我的早间台")
        menu(0)
        click("取消收藏")
        // The renamed and unfavourited row was the second station, so only the first station's id
        // remains.
        assertEquals(setOf(first.id), vm.favoriteIds.value)
    }

    @Test fun historyListsPlayedStationsAndEntriesAndAllOfItCanGo() {
        clickDesc("Next")
        // Two entries: the station playing at launch and the one Next moved to.
        assertTrue(await { vm.historyStations.value.size == 2 })
        clickDesc("My Library")
        click("足迹")
        awaitText(vm.playlist.value[1].name)
        menu(0)
        click("删除足迹")
        assertEquals(1, vm.historyStations.value.size)
        clickDesc("设置")
        scrollTo("清空足迹")
        click("清空足迹")
        click("清空")
        assertTrue(vm.historyStations.value.isEmpty())
    }

    @Test fun theStudioGridReordersByDragInOrganizeModeAndSelectsByTap() {
        clickDesc("Mode Menu")
        click("整理排序")
        // The card is dragged onto the position of the traffic card, and the first three entries
        // of the order show where it landed.
        val from = compose.onAllNodesWithText("精选推荐").onLast()
        val distance = compose.onAllNodesWithText("路况交通").onLast().fetchSemanticsNode().boundsInRoot.center -
            from.fetchSemanticsNode().boundsInRoot.center
        longPressDrag(from, distance)
        assertEquals(listOf("潮流通勤", "路况交通", "精选推荐"), vm.scenarioOrder.value.take(3))
        click("完成整理")
        click("路况交通")
        assertEquals("路况交通", vm.selectedScenario.value)
        // Selecting the scenario puts its preset stations at the head of the playlist, in their
        // preset order.
        assertEquals(PresetsData.trafficStations.map { it.id }, vm.playlist.value.take(PresetsData.trafficStations.size).map { it.id })
        // The Radio-Browser replacement's results join the playlist later, so this step waits for
        // one of them.
        assertTrue(await { vm.playlist.value.any { it.id == "rb-gz-traffic" } })
    }

    @Test fun customScenariosAreCreatedEditedReorderedAndDeleted() {
        clickDesc("Mode Menu")
        click("管理")
        click("新建场景")
        typeInDialog("晨跑电台")
        click("保存新建")
        val created = vm.customScenarios.value.single()
        assertEquals("晨跑电台", created.title)
        click("管理")
        clickDesc("编辑")
        typeInDialog("夜跑电台")
        click("保存")
        assertEquals("夜跑电台", vm.customScenarios.value.single().title)
        clickDesc("Move Down")
        // The new scenario started at index 0, so one step down puts it at index 1.
        assertEquals("夜跑电台", vm.scenarioOrder.value[1])
        clickDesc("删除")
        clickLast("确定")
        assertTrue(vm.customScenarios.value.isEmpty())
        // Of two scenarios with one title, 编辑 changes the one on whose row it sits.
        repeat(2) {
            click("新建场景")
            typeInDialog("晨跑电台")
            click("保存新建")
            click("管理")
        }
        // Scrolls the management list to its end so that the last edit button belongs to the
        // second scenario of the same name.
        scrollSheet(3000f)
        compose.onAllNodesWithContentDescription("编辑").onLast().performClick()
        settle()
        typeInDialog("夜跑电台")
        click("保存")
        // Only the second scenario is renamed, which shows the edit applies to its own row rather
        // than to the first match by title.
        assertEquals(listOf("晨跑电台", "夜跑电台"), vm.customScenarios.value.map { it.title })
    }

    @Test fun builtInScenariosAreHiddenAndRestored() {
        clickDesc("Mode Menu")
        click("管理")
        clickDesc("隐藏")
        clickLast("确定")
        assertEquals(setOf("精选推荐"), vm.deletedDefaultScenarios.value)
        click("确定")
        click("恢复默认")
        assertTrue(vm.deletedDefaultScenarios.value.isEmpty())
    }

    /** Scrolls the list of the sheet on top by [dy] pixels. */
    private fun scrollSheet(dy: Float) {
        compose.onAllNodes(hasScrollAction()).onLast().performSemanticsAction(SemanticsActions.ScrollBy) { it(0f, dy) }
        settle()
    }

    @Test fun theAddToScenarioSheetAddsRemovesAndCreatesWithTheStation() {
        val station = vm.playlist.value[0]
        click("列表")
        clickDesc("Station")
        // The rock row keeps the studio sheet's key, under which selecting the scenario looks.
        scrollSheet(2000f)
        click("摇滚动感")
        assertTrue(vm.scenarioStationOverrides.value.getValue("摇滚流行").any { it.id == station.id })
        // Tapping the row a second time toggles the station back out of the scenario.
        click("摇滚动感")
        assertFalse(vm.scenarioStationOverrides.value.getValue("摇滚流行").any { it.id == station.id })
        click("新建场景")
        typeInDialog("收藏夹二号")
        click("创建并收录")
        assertEquals(listOf(station.id), vm.customScenarios.value.single().stations.map { it.id })
        scrollSheet(-2000f)
        // Scrolled back to the top, the new scenario's row toggles the station out, leaving that
        // scenario empty.
        click("收藏夹二号")
        assertTrue(vm.customScenarios.value.single().stations.isEmpty())
    }

    @Test fun thePlaylistSheetReordersByDragAndRemovesAStationBySwipe() {
        clickDesc("Mode Menu")
        click("路况交通")
        val removed = vm.playlist.value[1]
        val moved = vm.playlist.value[2]
        click("列表")
        clickDesc("Edit")
        // Dragged from index 2 past the next row, it ends at index 3.
        dragOneRowDown(moved)
        assertEquals(moved.id, vm.playlist.value[3].id)
        // Stops 20 px from each edge, so the swipe stays on the row.
        text(removed.name).performTouchInput { swipeLeft(startX = right - 20f, endX = left + 20f, durationMillis = 300) }
        settle()
        // The pad lies under the row and shows at its right end once the row slid left.
        text("删除").performTouchInput { click(Offset(right - 40f, centerY)) }
        settle()
        assertFalse(vm.playlist.value.any { it.id == removed.id })
        // Removing the station from the playlist also removes it from the scenario's saved
        // stations.
        assertFalse(vm.scenarioStationOverrides.value.getValue("路况交通").any { it.id == removed.id })
        // The row dragged before the sheet took the shorter list moves within that list.
        dragOneRowDown(moved)
        assertEquals(moved.id, vm.playlist.value[3].id)
        assertFalse(vm.playlist.value.any { it.id == removed.id })
    }

    /** Long-presses the playlist sheet's row of [station] and drags it one and a half rows down. */
    private fun dragOneRowDown(station: RadioStation) {
        val row = compose.onAllNodesWithText(station.name).onLast()
        // The row below gives the height of one step, so the station must not be the last in the
        // playlist.
        val below = vm.playlist.value[vm.playlist.value.indexOfFirst { it.id == station.id } + 1]
        val step = compose.onAllNodesWithText(below.name).onLast().fetchSemanticsNode().boundsInRoot.center -
            row.fetchSemanticsNode().boundsInRoot.center
        longPressDrag(row, step * 1.5f)
    }

    /** Long-presses [node] and drags it by [distance] in ten moves. */
    private fun longPressDrag(node: SemanticsNodeInteraction, distance: Offset) {
        node.performTouchInput { down(center) }
        // Holds the press for one second of compose time so that the long-press starts the drag
        // before any move.
        compose.mainClock.advanceTimeBy(1_000)
        node.performTouchInput {
            repeat(10) { moveBy(distance / 10f) }
            up()
        }
        settle()
    }

    @Test fun theSpeedTestMeasuresThePlaylistAndSortsIt() {
        val stream = Stubs.stream.baseUrl
        // Two live stations with a dead one between them. Playing index 1 makes the dead one
        // current.
        val live = listOf("a", "c").map { RadioStation(id = "live-$it", name = "测速台 $it", url = "$stream/live/live-$it") }
        val dead = RadioStation(id = "dead-b", name = "测速台 b", url = "$stream/fail/dead-b")
        compose.runOnUiThread {
            vm.createCustomScenario("测速场景", "music", listOf(live[0], dead, live[1]))
            vm.selectScenario("测速场景")
            vm.playStationAtIndex(1)
        }
        click("列表")
        clickDesc("Speed test")
        // Waits until every playlist station has a latency entry. 15 s allows for the dead line's
        // failure to arrive.
        assertTrue(await(15_000) { vm.playlist.value.all { it.id in vm.latencies.value } })
        // The live lines come first by their latency, the dead one last, and the playing mark follows it.
        assertEquals(setOf("live-a", "live-c"), vm.playlist.value.take(2).map { it.id }.toSet())
        assertTrue(live.all { vm.latencies.value.getValue(it.id) > 0 } && vm.latencies.value.getValue("dead-b") <= 0)
        // The dead station sorts to index 2, and the current index follows it there.
        assertEquals(2, vm.currentIndex.value)
    }
}
