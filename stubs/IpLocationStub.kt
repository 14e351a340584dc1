// Replaces the IP-location service, which can't be reached here. /json answers the province and city
// of the caller's address from the table in stubs/data/iplocations.json (404 for an address it
// doesn't know). IpLocationService reaches it through -Ddragonfm.iplocation.url.
package com.belnevio.fm.stubs

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject

class IpLocationStub : StubServer() {
    private val table = Json.parseToJsonElement(dataText("iplocations.json")).jsonObject

    val lookupUrl get() = "$baseUrl/json"

    init {
        server.createContext("/json") { ex ->
            val entry = table[ex.remoteAddress.address.hostAddress]
            if (entry == null) send(ex, 404, "{}".toByteArray()) else send(ex, 200, entry.toString().toByteArray())
        }
    }
}
