/*
 * Tests the data rules on plain objects. It covers how `DedicatedSourceManager` merges public and
 * dedicated stations under each `StreamSourceMode`, how tags are built and grouped, and how the
 * preset finders treat their input. `currentSourceMode` is global, so `resetMode` sets it back to
 * HYBRID after every test.
 */
package com.belnevio.fm.data

import com.belnevio.fm.data.local.DedicatedSourceManager
import com.belnevio.fm.data.local.PresetsData
import com.belnevio.fm.data.model.ChineseTagHelper
import com.belnevio.fm.data.model.RadioStation
import com.belnevio.fm.data.model.RealTagHelper
import com.belnevio.fm.data.model.StreamLine
import com.belnevio.fm.data.model.StreamSourceMode
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class DataRulesTest {
    /**
     * pub-1 matches ded-1 by name despite its "FM103.9" prefix. pub-2 and ded-2 have no
     * counterpart.
     */
    private val base = listOf(
        RadioStation(id = "pub-1", name = "FM103.9 北京交通广播", url = "http://pub/1"),
        RadioStation(id = "pub-2", name = "Jazz Lounge", url = "http://pub/2")
    )
    private val dedicated = listOf(
        RadioStation(id = "ded-1", name = "北京交通广播", url = "http://ded/1", lines = listOf(StreamLine(id = "d1", url = "http://ded/1"))),
        RadioStation(id = "ded-2", name = "CNR中国之声", url = "http://ded/2")
    )

    @After fun resetMode() { DedicatedSourceManager.currentSourceMode = StreamSourceMode.HYBRID }

    @Test fun hybridMergeAddsTheDedicatedLineBeforeThePublicOne() {
        val merged = DedicatedSourceManager.mergeWithDedicatedStations(base, dedicated)
        // The unmatched dedicated station comes first, then the public list in order. ded-1 is not
        // listed on its own because it merged into pub-1.
        assertEquals(listOf("ded-2", "pub-1", "pub-2"), merged.map { it.id })
        val matched = merged[1]
        assertTrue(matched.hasDedicatedLine)
        // The dedicated line goes before the public URL, and `playUrl` takes the first line.
        assertEquals(listOf("http://ded/1", "http://pub/1"), matched.lines.map { it.url })
        assertEquals("http://ded/1", matched.playUrl)
    }

    @Test fun dedicatedOnlyDropsUnmatchedPublicStationsAndPublicOnlyKeepsThem() {
        DedicatedSourceManager.currentSourceMode = StreamSourceMode.DEDICATED_ONLY
        // Dedicated-only keeps the unmatched dedicated station and the public station that
        // matched. With no dedicated list, nothing remains.
        assertEquals(listOf("ded-2", "pub-1"), DedicatedSourceManager.mergeWithDedicatedStations(base, dedicated).map { it.id })
        assertTrue(DedicatedSourceManager.mergeWithDedicatedStations(base, emptyList()).isEmpty())
        DedicatedSourceManager.currentSourceMode = StreamSourceMode.PUBLIC_ONLY
        // Public-only returns the base list unchanged.
        assertEquals(base, DedicatedSourceManager.mergeWithDedicatedStations(base, dedicated))
    }

    @Test fun chineseTagsStartWithTheRegionThenCategories() {
        val tags = ChineseTagHelper.extractChineseTags(
            RadioStation(id = "x", name = "Guangdong Radio", url = "", state = "guangdong province", tags = "news, pop, jazz, rock")
        )
        assertEquals("广东", tags.first().name)
        assertTrue(tags.first().isRegion && tags.drop(1).none { it.isRegion })
        // Four tags give three categories, so "rock" maps to none.
        assertEquals(listOf("实时新闻", "流行音乐", "爵士慢调"), tags.drop(1).map { it.name })
        val cnr = ChineseTagHelper.extractChineseTags(RadioStation(id = "y", name = "CNR 音乐之声", url = "", country = "China"))
        // A CNR station gets a first tag whose `searchQuery` is "CNR". The China country alone
        // then gives it a category, even without tags.
        assertEquals("CNR", cnr.first().searchQuery)
        assertEquals("华语流行", cnr[1].name)
    }

    @Test fun exploreGroupsComeInOrderWithCountsFromThePresets() {
        val groups = RealTagHelper.getTagGroups()
        assertEquals(listOf("推荐精选", "广播分类", "省市漫游", "全球巡航"), groups.map { it.groupName })
        val beijing = groups[2].tags.first { it.title == "北京" }
        // `countHint` is counted from the presets.
        assertTrue(beijing.isProvince && beijing.countHint > 0)
        assertTrue(groups[3].tags.all { it.isCountry && !it.isProvince })
    }

    @Test fun presetFindersStripSuffixesAndRejectBlankInput() {
        // The province suffix is stripped, so both spellings find the same stations. The bare
        // suffix, like blank input, finds nothing.
        assertEquals(PresetsData.findStationsByProvince("广东"), PresetsData.findStationsByProvince("广东省"))
        assertTrue(PresetsData.findStationsByProvince("广东").isNotEmpty())
        assertTrue(PresetsData.findStationsByProvince("省").isEmpty() && PresetsData.findStationsByKeyword("  ").isEmpty())
        assertTrue(PresetsData.findStationsByCity("全城通用").isEmpty())
        // A city is matched after its suffix is stripped. "广州市" finds exactly the one traffic
        // preset.
        assertEquals(listOf("preset-gz-traffic"), PresetsData.findStationsByCity("广州市").map { it.id })
        val jazz = PresetsData.findStationsByKeywords(listOf("  Jazz ", "", "jazz"))
        // Overlapping keywords, blanks included, still return each station only once.
        assertEquals(jazz.distinct(), jazz)
    }
}
