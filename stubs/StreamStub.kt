// Replaces the radio stations' audio streams (the preset hosts and the stream URLs of the
// Radio-Browser and dedicated-line replacements), which can't be reached here.
//   /live/<id>      endless 16-bit mono WAV (no codec needed under Robolectric), sent at 16x real time
//                   after a 3 s burst (Robolectric's audio output plays faster than real time); each station plays
//                   the tracks of stubs/data/tracks.json in turn, a tone per track, with ICY titles
//                   ("Artist - Title") when the client sends Icy-MetaData: 1; HEAD and Range answered
//   /hls/<id>.m3u8  an HLS media playlist with a sliding window of 2 s MP3 segments, listed root-relative
//                   (/hls/<id>/<n>.mp3)
//   /fail/<id>      always 503, for failover
//   /redirect/<id>  302 to /live/<id>, for the redirect cache
package com.belnevio.fm.stubs

import com.sun.net.httpserver.HttpExchange
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.sin
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

class StreamStub : StubServer() {
    class Track(val id: String, val title: String, val artist: String, val freq: Int)

    val tracks = Json.parseToJsonElement(dataText("tracks.json")).jsonArray.map {
        val o = it.jsonObject
        Track(o["id"]!!.jsonPrimitive.content, o["title"]!!.jsonPrimitive.content, o["artist"]!!.jsonPrimitive.content, o["freq"]!!.jsonPrimitive.int)
    }
    private val epoch = System.currentTimeMillis()

    init {
        server.createContext("/live/") { ex -> live(ex, ex.requestURI.path.substringAfterLast('/')) }
        server.createContext("/hls/") { ex -> hls(ex, ex.requestURI.path.removePrefix("/hls/")) }
        server.createContext("/fail/") { ex -> send(ex, 503, "line down".toByteArray(), "text/plain") }
        server.createContext("/redirect/") { ex ->
            ex.responseHeaders.add("Location", "/live/" + ex.requestURI.path.substringAfterLast('/'))
            ex.sendResponseHeaders(302, -1); ex.close()
        }
    }

    /** The track a station plays at [timeMs]: stations start at different tracks and change every minute. */
    fun trackAt(station: String, timeMs: Long = System.currentTimeMillis()): Track =
        tracks[((abs(station.hashCode()) + (timeMs - epoch) / TRACK_MS) % tracks.size).toInt()]

    private fun live(ex: HttpExchange, station: String) {
        ex.responseHeaders.add("Content-Type", "audio/wav")
        ex.responseHeaders.add("Accept-Ranges", "bytes")
        if (ex.requestMethod == "HEAD") { ex.sendResponseHeaders(200, -1); ex.close(); return }
        val range = ex.requestHeaders.getFirst("Range")?.let { Regex("bytes=(\\d+)-(\\d+)").find(it) }
        if (range != null) {
            val (from, to) = range.destructured
            val part = wavHeader().copyOfRange(from.toInt().coerceAtMost(44), (to.toInt() + 1).coerceAtMost(44))
            ex.responseHeaders.add("Content-Range", "bytes $from-$to/*")
            ex.sendResponseHeaders(206, part.size.toLong()); ex.responseBody.write(part); ex.close(); return
        }
        val icy = ex.requestHeaders.getFirst("Icy-MetaData") == "1"
        if (icy) { ex.responseHeaders.add("icy-metaint", "$META_INT"); ex.responseHeaders.add("icy-name", station) }
        ex.sendResponseHeaders(200, 0)
        val out = ex.responseBody
        var untilMeta = META_INT
        var sample = 0L
        val start = System.currentTimeMillis()
        try {
            var chunk = wavHeader()
            while (true) {
                var rest = chunk
                while (rest.isNotEmpty()) {
                    if (!icy) { out.write(rest); break }
                    val n = minOf(untilMeta, rest.size)
                    out.write(rest, 0, n); rest = rest.copyOfRange(n, rest.size); untilMeta -= n
                    if (untilMeta == 0) {
                        val t = trackAt(station)
                        val text = "StreamTitle='${t.artist} - ${t.title}';".toByteArray()
                        val blocks = (text.size + 15) / 16
                        out.write(blocks); out.write(text.copyOf(blocks * 16)); untilMeta = META_INT
                    }
                }
                out.flush()
                // the first seconds go out at once, then the stream keeps its pace
                val aheadMs = (sample * 1000 / RATE - BURST_MS) / SPEED - (System.currentTimeMillis() - start)
                if (aheadMs > 0) Thread.sleep(aheadMs)
                val freq = trackAt(station).freq
                val buf = ByteBuffer.allocate(CHUNK * 2).order(ByteOrder.LITTLE_ENDIAN)
                repeat(CHUNK) { buf.putShort((sin(2 * PI * freq * sample++ / RATE) * 8000).toInt().toShort()) }
                chunk = buf.array()
            }
        } catch (_: IOException) { /* the client went away */ } finally { ex.close() }
    }

    private fun hls(ex: HttpExchange, path: String) {
        val nowSeq = (System.currentTimeMillis() - epoch) / SEGMENT_MS
        if (path.endsWith(".m3u8")) {
            val id = path.removeSuffix(".m3u8")
            val first = maxOf(0, nowSeq - 2)
            val text = buildString {
                append("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:${SEGMENT_MS / 1000}\n#EXT-X-MEDIA-SEQUENCE:$first\n")
                for (seq in first..nowSeq) append("#EXTINF:${SEGMENT_MS / 1000}.0,\n/hls/$id/$seq.mp3\n")
            }
            send(ex, 200, text.toByteArray(), "application/vnd.apple.mpegurl")
        } else {
            val seq = path.substringAfterLast('/').removeSuffix(".mp3").toLongOrNull()
            if (seq == null || seq > nowSeq) send(ex, 404, ByteArray(0), "text/plain")
            else send(ex, 200, mp3Segment(), "audio/mpeg")
        }
    }

    private fun wavHeader(): ByteArray = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN).apply {
        put("RIFF".toByteArray()).putInt(-1).put("WAVE".toByteArray())
        put("fmt ".toByteArray()).putInt(16).putShort(1).putShort(1).putInt(RATE).putInt(RATE * 2).putShort(2).putShort(16)
        put("data".toByteArray()).putInt(-1)
    }.array()

    /** Silent MPEG-1 Layer III frames (128 kbit/s, 44.1 kHz, mono) filling one segment. */
    private fun mp3Segment(): ByteArray {
        val frame = ByteArray(417).also { it[0] = 0xFF.toByte(); it[1] = 0xFB.toByte(); it[2] = 0x90.toByte(); it[3] = 0xC4.toByte() }
        val frames = (SEGMENT_MS * 44100 / 1000 / 1152).toInt()
        return ByteArray(frame.size * frames).also { all -> repeat(frames) { frame.copyInto(all, it * frame.size) } }
    }

    companion object {
        const val RATE = 22050
        private const val CHUNK = RATE / 10
        private const val META_INT = 16000
        private const val BURST_MS = 3000L
        private const val SPEED = 16
        private const val TRACK_MS = 60_000L
        private const val SEGMENT_MS = 2000L
    }
}
