/*
 * Tests RadioBrowserApi against a RadioBrowserStub on loopback, which each test instance starts
 * and tearDown closes. api() builds each client while the dragonfm.radiobrowser.servers property
 * holds the given mirrors, then restores the property. Loopback port 1 is used as a mirror address
 * that nothing answers on.
 */
package com.belnevio.fm.data

import com.belnevio.fm.data.api.RadioBrowserApi
import com.belnevio.fm.stubs.RadioBrowserStub
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class RadioBrowserApiTest {
    /**
     * The stations' stream URLs point at loopback port 9, but these tests only read station fields
     * and never open a stream.
     */
    private val stub = RadioBrowserStub("http://127.0.0.1:9").start() as RadioBrowserStub

    private fun api(vararg servers: String): RadioBrowserApi {
        // setProperty returns the previous value, or null if the property was unset, and that
        // result decides between restoring and clearing once the client exists.
        val before = System.setProperty("dragonfm.radiobrowser.servers", servers.joinToString(","))
        return RadioBrowserApi().also { if (before == null) System.clearProperty("dragonfm.radiobrowser.servers") else System.setProperty("dragonfm.radiobrowser.servers", before) }
    }

    @After fun tearDown() = stub.close()

    @Test fun domesticSearchKeepsChineseStationsSortedByVotes() = runBlocking {
        val all = api(stub.baseUrl).searchStations("音乐", isDomestic = false).getOrThrow()
        val domestic = api(stub.baseUrl).searchStations("音乐", isDomestic = true).getOrThrow()
        assertTrue(domestic.isNotEmpty() && domestic.all { it.country == "China" })
        // The list must equal its own descending sort, so votes never rise along the list, while
        // equal votes may come in any order.
        assertEquals(domestic.map { it.voteCount }.sortedDescending(), domestic.map { it.voteCount })
        assertTrue(all.size >= domestic.size)
        // broken stations are hidden and every station gets a display frequency
        assertTrue(domestic.none { it.id == "rb-cn-broken" } && domestic.all { it.frequency in 87.5f..107.9f })
    }

    @Test fun termsAreMergedWithoutDuplicates() = runBlocking {
        val merged = api(stub.baseUrl).searchStationsWithTerms(listOf("北京", "北京音乐", "Jazz")).getOrThrow()
        // Ids must be unique across the merged results of all three terms.
        assertEquals(merged.map { it.id }.distinct(), merged.map { it.id })
        assertTrue(merged.any { it.id == "rb-bj-music" } && merged.any { it.id == "rb-us-jazz" })
    }

    @Test fun failedMirrorFailsOverToTheNext() = runBlocking {
        val jazz = api("http://127.0.0.1:1", stub.baseUrl).getStationsByTag("jazz", 10).getOrThrow()
        assertTrue(jazz.any { it.id == "rb-us-jazz" })
    }

    @Test fun repeatedQueriesAreServedFromTheCache() = runBlocking {
        val api = api(stub.baseUrl)
        val first = api.getStationsByCountry("Japan")
        // Read between the two calls: an unchanged count means the second call sent no request to
        // the stub.
        val served = stub.requests
        assertEquals(first, api.getStationsByCountry("Japan"))
        assertEquals(served, stub.requests)
    }

    @Test fun everyMirrorDownIsAFailure() = runBlocking {
        assertTrue(api("http://127.0.0.1:1").getTopStations(5).isFailure)
    }
}
