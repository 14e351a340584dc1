// Replaces the release server of the project's code-hosting page, which can't be reached here.
// /releases/latest.json answers the latest release from stubs/data/release.json (version name and
// code, notes, force flag) with the APK address on this server; /download/<name>.apk sends the file
// release.json names, with its Content-Length. AppUpdateManager reaches it through
// -Ddragonfm.update.url.
package com.belnevio.fm.stubs

import java.io.File
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

class UpdateStub : StubServer() {
    private val release = Json.parseToJsonElement(dataText("release.json")).jsonObject

    val releaseUrl get() = "$baseUrl/releases/latest.json"

    init {
        server.createContext("/releases/latest.json") { ex ->
            val name = release["versionName"]!!.jsonPrimitive.content
            val answer = JsonObject(release - "apkFile" + ("downloadUrl" to JsonPrimitive("$baseUrl/download/DragonFM-$name.apk")))
            send(ex, 200, answer.toString().toByteArray())
        }
        // Any name under /download/ gets the one file that release.json names, whereas a real
        // release server serves only the asset's own name.
        server.createContext("/download/") { ex ->
            val apk = File(release["apkFile"]!!.jsonPrimitive.content)
            if (!apk.isFile) send(ex, 404, ByteArray(0), "text/plain")
            else {
                ex.responseHeaders.add("Content-Type", "application/vnd.android.package-archive")
                ex.sendResponseHeaders(200, apk.length())
                apk.inputStream().use { it.copyTo(ex.responseBody) }
                ex.close()
            }
        }
    }
}
