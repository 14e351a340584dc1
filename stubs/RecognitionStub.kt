// Replaces the music-recognition cloud service, which can't be reached here. POST /recognize?rate=N
// takes 16-bit mono PCM and finds which track of stubs/data/tracks.json it holds: each track of the
// stream replacement is a tone, so the strongest tone (Goertzel) names it; silence or noise with no
// dominant track tone matches nothing (404). The answer is the song's id, title, artist and a
// search link. MusicRecognitionManager reaches it through -Ddragonfm.recognition.url.
package com.belnevio.fm.stubs

import java.net.URLEncoder
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.PI
import kotlin.math.cos
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class RecognitionStub(private val tracks: List<StreamStub.Track>) : StubServer() {
    init {
        server.createContext("/recognize") { ex ->
            val rate = query(ex)["rate"]?.toIntOrNull() ?: 22050
            val pcm = ex.requestBody.readBytes()
            val i = identify(pcm, rate)
            if (i == null) send(ex, 404, """{"match":false}""".toByteArray())
            else {
                val t = tracks[i]
                send(ex, 200, buildJsonObject {
                    put("id", t.id); put("title", t.title); put("artist", t.artist)
                    put("shazamUrl", "https://www.shazam.com/search?q=" + URLEncoder.encode("${t.title} ${t.artist}", "UTF-8"))
                }.toString().toByteArray())
            }
        }
    }

    private fun identify(pcm: ByteArray, rate: Int): Int? {
        val buf = ByteBuffer.wrap(pcm).order(ByteOrder.LITTLE_ENDIAN)
        val samples = DoubleArray(pcm.size / 2) { buf.getShort(it * 2).toDouble() }
        val energy = samples.sumOf { it * it }
        if (samples.isEmpty() || energy / samples.size < 1e4) return null // silence
        val powers = tracks.map { goertzel(samples, it.freq.toDouble(), rate) }
        val best = powers.indices.maxBy { powers[it] }
        // a pure tone holds about half its energy times N in its Goertzel power
        return best.takeIf { powers[it] / (energy * samples.size) > 0.25 }
    }

    private fun goertzel(x: DoubleArray, freq: Double, rate: Int): Double {
        val coeff = 2 * cos(2 * PI * freq / rate)
        var s1 = 0.0; var s2 = 0.0
        for (v in x) { val s = v + coeff * s1 - s2; s2 = s1; s1 = s }
        return s1 * s1 + s2 * s2 - coeff * s1 * s2
    }
}
