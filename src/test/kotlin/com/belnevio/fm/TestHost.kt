/*
 * Prepares a Robolectric process so the real app can start and play audio in tests. TestHost
 * registers fake MP3 and AAC decoders and offers a helper that steps the main looper's clock until
 * a condition holds. AppHostRule runs first in each test: it starts the loopback replacements,
 * optionally points the update check at a dead port and registers the decoders. It then resets
 * process-wide caches and clears the app's preference files. It must be ordered before the compose
 * rule, because everything it sets up has to be in place before MainActivity is created.
 */
package com.belnevio.fm

import android.media.MediaFormat
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaCodecList
import java.util.concurrent.TimeUnit

/**
 * The host's part under Robolectric: MP3/AAC decoders through Robolectric's codec shadows (output
 * whole frames of PCM silence), and the main looper's clock advanced while waiting.
 */
object TestHost {
    /**
     * Clears ExoPlayer's cache of decoder lookups so that lookups made before this registration do
     * not hide the codecs added below.
     */
    fun registerDecoders() {
        MediaCodecUtil.clearDecoderInfoCache()
        for ((name, mime) in listOf("c2.android.mp3.decoder" to "audio/mpeg", "c2.android.aac.decoder" to "audio/mp4a-latm")) {
            val caps = MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                .setMediaFormat(MediaFormat().apply { setString(MediaFormat.KEY_MIME, mime) }).setIsEncoder(false).build()
            ShadowMediaCodecList.addCodec(
                MediaCodecInfoBuilder.newBuilder().setName(name).setIsEncoder(false).setIsSoftwareOnly(true).setCapabilities(caps).build())
            // Input and output buffers are 64 KiB each. The callback swallows all input and writes
            // zeros, so playback proceeds in silence.
            ShadowMediaCodec.addDecoder(name, ShadowMediaCodec.CodecConfig(64 * 1024, 64 * 1024) { inBuf, outBuf ->
                inBuf.position(inBuf.limit())
                // Writes at most 4608 bytes, rounded down to a multiple of 4. For example, 4610
                // bytes remaining gives 4608, and 10 bytes remaining gives 8.
                outBuf.put(ByteArray(minOf(1152 * 4, outBuf.remaining()) / 4 * 4))
            })
        }
    }

    /** Idles the main looper in [stepMs] steps of its clock until [cond] holds or [timeoutMs] of real time pass. */
    fun runMainLooperUntil(timeoutMs: Long = 10_000, stepMs: Long = 10, cond: () -> Boolean): Boolean {
        val end = System.nanoTime() + timeoutMs * 1_000_000
        while (System.nanoTime() < end) {
            // Each pass moves the looper's clock by stepMs, while only real time ends the loop. A
            // 10 s timeout can therefore cover far more or less looper time, depending on how fast
            // each pass runs.
            ShadowLooper.idleMainLooper(stepMs, TimeUnit.MILLISECONDS)
            if (cond()) return true
            Thread.sleep(5)
        }
        // Checks once more after the deadline, so a condition that became true during the last
        // sleep still counts.
        return cond()
    }
}

/**
 * Starts the replacements and registers the decoders before the app starts (order it before the
 * compose rule). Without [updates] the update check finds no server, so no update dialog opens.
 */
class AppHostRule(private val updates: Boolean = true) : org.junit.rules.ExternalResource() {
    override fun before() {
        com.belnevio.fm.stubs.Stubs.start()
        // Port 1 on loopback has no server. The property must be set here, before the app reads it
        // at startup.
        if (!updates) System.setProperty("dragonfm.update.url", "http://127.0.0.1:1/releases/latest.json")
        TestHost.registerDecoders()
        // The view-model factory is a process-wide singleton that keeps the first Application it
        // saw; each test has an Application of its own, so the singleton starts over.
        androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
            .apply { isAccessible = true }.set(null, null)
        // Likewise the file provider keeps the folders of the first Application, and the media
        // session registry keeps the sessions of services that no test destroyed.
        androidx.core.content.FileProvider::class.java.getDeclaredField("sCache")
            .apply { isAccessible = true }.let { (it.get(null) as HashMap<*, *>).clear() }
        androidx.media3.session.MediaSession::class.java.getDeclaredField("SESSION_ID_TO_SESSION_MAP")
            .apply { isAccessible = true }.let { (it.get(null) as HashMap<*, *>).clear() }
        // A write the previous test's app made in the background may still land in the shared
        // preferences cache, so each start begins from empty settings.
        val context = androidx.test.core.app.ApplicationProvider.getApplicationContext<android.content.Context>()
        for (name in listOf("dragon_fm_prefs", "dragon_fm_favorites", "dragon_fm_exclusions", "dragon_fm_recognition")) {
            // commit writes synchronously, so the files are empty before the activity is created.
            context.getSharedPreferences(name, android.content.Context.MODE_PRIVATE).edit().clear().commit()
        }
    }
}
