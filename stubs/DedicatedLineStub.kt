// Replaces the dedicated-line (official broadcast) station service, which can't be reached here.
// Answers /broadcasts?type=&region=&name= with the stations of that region code (0 = national) and
// their lines, from stubs/data/dedicated.json; "{stream}" becomes the stream replacement's address.
// DedicatedRadioApi reaches it through -Ddragonfm.dedicated.url.
package com.belnevio.fm.stubs

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

class DedicatedLineStub(streamBase: String) : StubServer() {
    private val stations =
        Json.parseToJsonElement(dataText("dedicated.json").replace("{stream}", streamBase)).jsonArray.map { it.jsonObject }

    init {
        server.createContext("/broadcasts") { ex ->
            val region = query(ex)["region"]?.toIntOrNull()
            if (region == null) send(ex, 400, "[]".toByteArray())
            else send(ex, 200, JsonArray(stations.filter { it["region"]?.jsonPrimitive?.int == region }).toString().toByteArray())
        }
    }
}
