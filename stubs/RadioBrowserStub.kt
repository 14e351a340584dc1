// Replaces the Radio-Browser station API mirrors (de1/nl1/at1.api.radio-browser.info), which can't
// be reached here. Answers /json/stations/search (name, tag, country, countrycode, state,
// hidebroken, order=votes, reverse, limit) and /json/stations/topvote/N from stubs/data/stations.json,
// filtering and sorting for real; "{stream}" in a station's URLs becomes the stream replacement's
// address. RadioBrowserApi reaches it through -Ddragonfm.radiobrowser.servers.
package com.belnevio.fm.stubs

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

class RadioBrowserStub(streamBase: String) : StubServer() {
    private val stations: List<JsonObject> =
        Json.parseToJsonElement(dataText("stations.json").replace("{stream}", streamBase)).jsonArray.map { it.jsonObject }

    /** Number of search and topvote requests answered, so callers can see what was fetched. */
    @Volatile var requests = 0

    init {
        server.createContext("/json/stations/search") { ex -> requests++; answer(ex, filter(query(ex)), query(ex)) }
        server.createContext("/json/stations/topvote/") { ex ->
            requests++
            val q = query(ex) + ("limit" to ex.requestURI.path.substringAfterLast('/')) + ("order" to "votes") + ("reverse" to "true")
            answer(ex, filter(q), q)
        }
    }

    private fun field(s: JsonObject, name: String) = (s[name] as? JsonPrimitive)?.takeIf { it.isString }?.content.orEmpty()

    /**
     * Parameters not read here, such as offset or language, are ignored in this stub, while the
     * Radio-Browser API filters or pages by them.
     */
    private fun filter(q: Map<String, String>): List<JsonObject> = stations.filter { s ->
        // tag may list several tags separated by commas: any of them matches
        val tagOk = q["tag"]?.let { t ->
            t.split(",").map { it.trim() }.filter { it.isNotEmpty() }.any { field(s, "tags").contains(it, ignoreCase = true) }
        } ?: true
        tagOk &&
            (q["name"]?.let { field(s, "name").contains(it, ignoreCase = true) } ?: true) &&
            (q["country"]?.let { field(s, "country").contains(it, ignoreCase = true) } ?: true) &&
            (q["countrycode"]?.let { field(s, "countrycode").equals(it, ignoreCase = true) } ?: true) &&
            (q["state"]?.let { field(s, "state").contains(it, ignoreCase = true) } ?: true) &&
            (q["hidebroken"] != "true" || s["lastcheckok"]?.jsonPrimitive?.int == 1)
    }

    private fun answer(ex: com.sun.net.httpserver.HttpExchange, found: List<JsonObject>, q: Map<String, String>) {
        var list = found
        // Only order=votes sorts here; any other order value keeps the data file's order, where
        // Radio-Browser also sorts by name, clickcount and other fields.
        if (q["order"] == "votes") list = list.sortedBy { it["votes"]?.jsonPrimitive?.int ?: 0 }
        if (q["reverse"] == "true") list = list.reversed()
        q["limit"]?.toIntOrNull()?.let { list = list.take(it) }
        send(ex, 200, JsonArray(list).toString().toByteArray())
    }
}
