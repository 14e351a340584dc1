/*
 * Runs the data services under Robolectric with `AppHostRule`: favourites and history, block
 * filters, the update check and IP location. The first two tests write through one instance and
 * read through a fresh one. Their assertions therefore show that the state is persisted and
 * reloaded, not just held by the writing instance. The last two tests reach `Stubs` over HTTP.
 */
package com.belnevio.fm.data

import com.belnevio.fm.AppHostRule
import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.belnevio.fm.data.api.AppUpdateManager
import com.belnevio.fm.data.api.IpLocationService
import com.belnevio.fm.data.local.ExclusionFilterManager
import com.belnevio.fm.data.local.FavoritesRepository
import com.belnevio.fm.data.model.RadioStation
import com.belnevio.fm.data.model.UpdateCheckResult
import com.belnevio.fm.stubs.Stubs
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DataServicesTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val jazz = RadioStation(id = "us-jazz", name = "Smooth Jazz", url = "http://x/1", country = "USA", tags = "jazz,chill")
    private val news = RadioStation(id = "cn-news", name = "北京新闻广播", url = "http://x/2", country = "China", tags = "news,新闻")
    /**
     * The tags are mixed case on purpose: blocking "POP" must still exclude `music`, whose tag is
     * "Pop".
     */
    private val music = RadioStation(id = "cn-music", name = "广东音乐之声", url = "http://x/3", country = "China", tags = "Music,Pop")

    @get:Rule val host = AppHostRule()

    @Test fun favouritesHistoryAndNamesSurviveANewInstance() {
        FavoritesRepository(app).apply {
            // `toggleFavorite` returns true when it adds a station, and false (below) when it
            // removes one.
            assertTrue(toggleFavorite(jazz))
            toggleFavorite(news)
            pinFavorite(news.id)
            addToHistory(jazz)
            addToHistory(news)
            addToHistory(jazz)
            setCustomStationName(jazz.id, "我的爵士")
        }
        val again = FavoritesRepository(app)
        // The pinned station comes first, though it was favourited second.
        assertEquals(listOf("cn-news", "us-jazz"), again.favoriteStations.value.map { it.id })
        // History is newest first without duplicates: re-adding jazz moved it to the front. The
        // custom name is applied when the history is read.
        assertEquals(listOf("我的爵士", "北京新闻广播"), again.history.value.map { it.name })
        assertEquals("我的爵士", again.applyCustomName(jazz).name)
        assertEquals(false, again.toggleFavorite(jazz))
        again.clearHistory()
        // Both `clearHistory` and the removing toggle persist to new instances.
        assertTrue(FavoritesRepository(app).history.value.isEmpty() && !FavoritesRepository(app).isFavorite(jazz.id))
    }

    @Test fun blocksAndTheDomesticSwitchFilterStationsAndSurviveANewInstance() {
        val all = listOf(jazz, news, music)
        ExclusionFilterManager(app).apply {
            blockStation(news)
            blockTag("POP")
        }
        val again = ExclusionFilterManager(app)
        assertEquals(listOf(jazz), again.filterStations(all))
        again.unblockTag("POP")
        again.setDomesticOnly(true)
        // Domestic-only keeps China stations, and news stays blocked, so only music remains.
        assertEquals(listOf(music), ExclusionFilterManager(app).filterStations(all))
        again.blockStationByName("音乐")
        // Blocking by the name part "音乐" drops music as well.
        assertEquals(emptyList<RadioStation>(), again.filterStations(all))
        again.clearAllBlockedStations()
        // Clearing blocked stations frees news. Jazz stays out because it is not in China.
        assertEquals(listOf(news, music), again.filterStations(all))
    }

    @Test fun aReleaseNoNewerThanTheInstalledVersionIsUpToDate() = runBlocking {
        // Sets the installed `versionCode` to 2, so the offered release counts as no newer.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).longVersionCode = 2
        assertTrue(AppUpdateManager(app).checkUpdate(false) is UpdateCheckResult.UpToDate)
    }

    @Test fun locationGivesProvinceAndCityAndNullWhenTheServiceFails() = runBlocking {
        val here = IpLocationService.detectLocation()!!
        assertEquals("广东省" to "广州市", here.province to here.city)
        // Points the service at port 1, where the connection fails, so detection returns null.
        // `finally` calls `Stubs.start()` even if the assertion fails.
        System.setProperty("dragonfm.iplocation.url", "http://127.0.0.1:1/json")
        try { assertNull(IpLocationService.detectLocation()) } finally { Stubs.start() }
    }
}
