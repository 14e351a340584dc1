/*
 * Wraps one ExoPlayer tuned for live radio and publishes its status as a StateFlow of PlayerState.
 * playStation and prepareStation bump currentSessionId and set activeStationId before loading a
 * MediaItem whose mediaId is the station id. Listener callbacks and delayed jobs check those
 * values so they can drop work that belongs to an earlier load. Hard errors and buffering timeouts
 * climb the same ladder: next line of the station, then up to MAX_AUTO_RETRIES reloads, then
 * ERROR. An OkHttp interceptor and the warm-up job fill a redirect cache that playStation uses
 * instead of the raw URL, and failures drop entries from it. Volume fades share one ValueAnimator
 * field, and each new fade cancels the running one first.
 */
package com.belnevio.fm.player

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.net.Uri
import android.os.SystemClock
import android.util.Log
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.audio.AudioProcessor
import androidx.media3.datasource.okhttp.OkHttpDataSource
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.LoadControl
import androidx.media3.exoplayer.audio.AudioSink
import androidx.media3.exoplayer.audio.DefaultAudioSink
import androidx.media3.exoplayer.audio.TeeAudioProcessor
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.upstream.DefaultAllocator
import com.belnevio.fm.data.local.StationHealthManager
import com.belnevio.fm.data.model.PlaybackStatus
import com.belnevio.fm.data.model.PlayerState
import com.belnevio.fm.data.model.RadioStation
import java.nio.ByteBuffer
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import okhttp3.ConnectionPool
import okhttp3.Dns
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Builds one ExoPlayer at construction and keeps it for the life of the instance; release() stops
 * it and releases it, and nothing here builds another.
 */
class DragonRadioPlayer(private val context: Context) {

    /**
     * Main dispatcher, so retry and watchdog jobs resume on the main thread and call exoPlayer and
     * _playerState directly; only the warm-up job switches to IO.
     */
    private val scope = CoroutineScope(Dispatchers.Main + Job())
    private var retryJob: Job? = null
    private var timeoutWatchdogJob: Job? = null
    private var warmUpJob: Job? = null
    /**
     * Counts automatic reloads on the current line. It is reset by a non-retry playStation, by
     * STATE_READY, by prepareStation and by the manual retry and switchLine paths.
     */
    private var retryCount = 0
    
    // Per-session incremental ID; stale callbacks compare against it
    private var currentSessionId = 0L
    /**
     * Id of the station last loaded; stop() sets it to null, which makes isEventStale report every
     * listener event as stale.
     */
    private var activeStationId: String? = null

    // Currently running volume fade animation
    private var volumeAnimator: ValueAnimator? = null

    companion object {
        private const val TAG = "DragonPlayer"
        private const val MAX_AUTO_RETRIES = 2
        
        // Listener for auto-skipping to another station
        var onAutoSkipListener: (() -> Unit)? = null
    }

    // Redirect targets keyed by the original stream URL
    private val resolvedUrlCache = java.util.concurrent.ConcurrentHashMap<String, String>()

    // OkHttpClient with a shared connection pool; redirects are recorded in resolvedUrlCache
    private val okHttpClient: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(4, TimeUnit.SECONDS)
        .readTimeout(10, TimeUnit.SECONDS)
        .connectionPool(ConnectionPool(12, 60, TimeUnit.SECONDS))
        .retryOnConnectionFailure(true)
        .followRedirects(true)
        .followSslRedirects(true)
        .addInterceptor { chain ->
            val request = chain.request()
            // Runs as an application interceptor, so with followRedirects on, response.request is
            // the last request of the redirect chain; a URL different from the original means at
            // least one redirect happened.
            val response = chain.proceed(request)
            
            val originalUrl = request.url.toString()
            val newUrl = response.request.url.toString()
            
            // Only a successful final response is cached, so a chain that ends in an error status
            // is not reused by playStation; errors, timeouts, manual retry and switchLine remove
            // the entry again.
            if (newUrl != originalUrl && response.isSuccessful) {
                resolvedUrlCache[originalUrl] = newUrl
                Log.d(TAG, "[RedirectInterceptor] Auto-cached redirect: $originalUrl -> $newUrl")
            }
            
            response
        }
        .build()

    // DataSource factory backed by the OkHttp client
    private val httpDataSourceFactory = OkHttpDataSource.Factory(okHttpClient)
        .setUserAgent("LXFM/1.0.0 (Linux; Android; ExoPlayer)")
        .setDefaultRequestProperties(mapOf("Icy-MetaData" to "1"))

    // The fast-start setting (pref_fast_buffer), read as each station starts playing. Off, playback
    // waits for media3's default start buffers; loading still follows the small buffers below.
    @Volatile private var fastStart = true
    /**
     * Used only for its shouldStartPlayback decision and never loads data, so only its start
     * thresholds (media3 defaults, time over size) take effect.
     */
    private val defaultStartControl = DefaultLoadControl.Builder().setPrioritizeTimeOverSizeThresholds(true).build()

    // Small buffers for quick startup of live radio streams
    private val loadControl = object : DefaultLoadControl(
        DefaultAllocator(true, C.DEFAULT_BUFFER_SEGMENT_SIZE),
        1500,   // minBufferMs
        5000,   // maxBufferMs
        200,    // bufferForPlaybackMs
        800,    // bufferForPlaybackAfterRebufferMs
        DEFAULT_TARGET_BUFFER_BYTES,
        true,   // prioritizeTimeOverSizeThresholds
        0, false // no back buffer
    ) {
        // fastStart is @Volatile because this runs on the playback thread while playStation writes
        // it from its caller; each start and rebuffer decision reads the value in force at that
        // moment.
        override fun shouldStartPlayback(parameters: LoadControl.Parameters) =
            if (fastStart) super.shouldStartPlayback(parameters) else defaultStartControl.shouldStartPlayback(parameters)
    }

    /**
     * While set, hears the decoded audio of the playing station on the playback thread: 16-bit PCM
     * with its sample rate and channel count. Song recognition takes its stream sample here.
     */
    @Volatile var pcmListener: ((pcm: ByteBuffer, sampleRate: Int, channelCount: Int) -> Unit)? = null
    /**
     * Sits in the audio sink's processor chain and passes audio through unchanged, handing a view
     * of each buffer to the sink below before output.
     */
    private val pcmTee = TeeAudioProcessor(object : TeeAudioProcessor.AudioBufferSink {
        private var format = AudioProcessor.AudioFormat.NOT_SET
        override fun flush(sampleRateHz: Int, channelCount: Int, encoding: Int) {
            // flush reports the format of the buffers that follow; handleBuffer uses the most
            // recent one.
            format = AudioProcessor.AudioFormat(sampleRateHz, channelCount, encoding)
        }
        override fun handleBuffer(buffer: ByteBuffer) {
            // NOT_SET and any non-16-bit encoding, such as float output when enabled, fail this
            // check, so nothing reaches the listener before the first flush or in those formats.
            if (format.encoding == C.ENCODING_PCM_16BIT) pcmListener?.invoke(buffer, format.sampleRate, format.channelCount)
        }
    })

    /**
     * Audio focus is handled by the player, playback pauses when audio becomes noisy, and
     * WAKE_MODE_NETWORK holds wake and Wi-Fi locks while playing. With the fast start on, the load
     * control starts playback after 200 ms of buffer (800 ms after a rebuffer); it keeps at most
     * 5 s. The Icy-MetaData request header asks for in-stream titles, which arrive through
     * onMediaMetadataChanged.
     */
    val exoPlayer: ExoPlayer = ExoPlayer.Builder(context, object : DefaultRenderersFactory(context) {
        // Replaces the factory's audio sink with a DefaultAudioSink that carries pcmTee. The
        // float-output and playback-params flags are passed through as the factory supplies them.
        override fun buildAudioSink(context: Context, enableFloatOutput: Boolean, enableAudioTrackPlaybackParams: Boolean): AudioSink =
            DefaultAudioSink.Builder(context).setEnableFloatOutput(enableFloatOutput)
                .setEnableAudioTrackPlaybackParams(enableAudioTrackPlaybackParams).setAudioProcessors(arrayOf(pcmTee)).build()
    })
        .setMediaSourceFactory(DefaultMediaSourceFactory(context).setDataSourceFactory(httpDataSourceFactory))
        .setLoadControl(loadControl)
        .setAudioAttributes(
            AudioAttributes.Builder()
                .setContentType(C.AUDIO_CONTENT_TYPE_MUSIC)
                .setUsage(C.USAGE_MEDIA)
                .build(),
            true // handleAudioFocus automatically
        )
        .setHandleAudioBecomingNoisy(true)
        .setWakeMode(C.WAKE_MODE_NETWORK)
        .build()

    /**
     * Every update goes through copy() on this single flow, so fields a copy doesn't name, such as
     * currentStation or nowPlayingTitle, carry over from the previous state.
     */
    private val _playerState = MutableStateFlow(PlayerState())
    val playerState: StateFlow<PlayerState> = _playerState.asStateFlow()

    init {
        // The listener is registered once here and stays for the player's lifetime.
        setupPlayerListener()
    }

    /**
     * Listeners come off before cancel because ValueAnimator.cancel() also fires onAnimationEnd;
     * otherwise cancelling a fade-out would still pause the player and reset the volume.
     */
    private fun cancelVolumeAnimation() {
        volumeAnimator?.removeAllListeners()
        volumeAnimator?.cancel()
        volumeAnimator = null
    }

    /**
     * Helper to check if a player listener event should be ignored as stale
     * (i.e. from a previous station or an invalid session loading state).
     */
    private fun isEventStale(mediaItem: MediaItem? = exoPlayer.currentMediaItem): Boolean {
        // Every event counts as stale while no station is active or the player holds no item.
        // Otherwise an event is stale only when the item's mediaId differs from activeStationId.
        // The session id is not compared, so a retry of station "a" keeps mediaId "a" and events
        // from the earlier attempt still pass.
        val activeId = activeStationId
        if (activeId == null) return true
        val currentId = mediaItem?.mediaId ?: return true
        return currentId != activeId
    }

    private fun setupPlayerListener() {
        exoPlayer.addListener(object : Player.Listener {
            override fun onPlaybackStateChanged(playbackState: Int) {
                if (isEventStale()) return

                when (playbackState) {
                    Player.STATE_IDLE -> {
                        // playStation sets BUFFERING and then calls exoPlayer.stop(); on a retry
                        // of the same station the resulting IDLE is not stale. This guard keeps
                        // the reconnect status, and it also keeps an ERROR already shown.
                        if (_playerState.value.status != PlaybackStatus.ERROR && _playerState.value.status != PlaybackStatus.BUFFERING) {
                            _playerState.value = _playerState.value.copy(status = PlaybackStatus.IDLE)
                        }
                    }
                    Player.STATE_BUFFERING -> {
                        // Status and watchdog change only when playback is wanted, so a station
                        // loaded by prepareStation buffers without showing BUFFERING or arming a
                        // watchdog.
                        if (exoPlayer.playWhenReady) {
                            _playerState.value = _playerState.value.copy(
                                status = PlaybackStatus.BUFFERING,
                                errorMessage = null
                            )
                            // Watchdog for mid-stream buffer stalls
                            val station = _playerState.value.currentStation
                            // A null job means no watchdog is armed. playStation already armed one
                            // for the first connect, so this arms one only for stalls after READY
                            // has cleared it.
                            if (station != null && timeoutWatchdogJob == null) {
                                startTimeoutWatchdog(currentSessionId, station, isMidStream = true)
                            }
                        }
                    }
                    Player.STATE_READY -> {
                        // Cancel watchdog!
                        timeoutWatchdogJob?.cancel()
                        timeoutWatchdogJob = null
                        // Cancel any self-healing retry loops!
                        retryJob?.cancel()
                        retryJob = null
                        // READY ends the connect attempt as a success: the watchdog and pending
                        // retry are dropped and retryCount returns to 0, so a later stall gets the
                        // full two retries again.
                        retryCount = 0

                        val isPlaying = exoPlayer.playWhenReady
                        // Measured from playStartTimeMs, which only playStation sets, and used
                        // only for the log line.
                        val readyTimeMs = SystemClock.elapsedRealtime() - playStartTimeMs
                        val stationName = _playerState.value.currentStation?.name ?: "Unknown"
                        
                        Log.i(TAG, "[FirstAudioReady] Station: $stationName, TTFB/FirstFrame: ${readyTimeMs}ms")

                        // Mark the station as healthy
                        _playerState.value.currentStation?.id?.let { StationHealthManager.markHealthy(it) }

                        // READY with playWhenReady false, as after prepareStation, is reported as
                        // PAUSED.
                        _playerState.value = _playerState.value.copy(
                            status = if (isPlaying) PlaybackStatus.PLAYING else PlaybackStatus.PAUSED,
                            errorMessage = null
                        )
                        
                        // playStation mutes before loading, so this fade is what makes a new
                        // station audible; a fade already running, for example from play(), is not
                        // restarted.
                        if (isPlaying && (volumeAnimator == null || !volumeAnimator!!.isRunning)) {
                            fadeInVolume()
                        }
                    }
                    Player.STATE_ENDED -> {
                        timeoutWatchdogJob?.cancel()
                        timeoutWatchdogJob = null
                        // An ended stream is shown as paused, with no failover or retry.
                        _playerState.value = _playerState.value.copy(status = PlaybackStatus.PAUSED)
                    }
                }
            }

            override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
                if (isEventStale()) return

                android.util.Log.d(TAG, "[Player] onPlayWhenReadyChanged: playWhenReady=$playWhenReady, reason=$reason, state=${exoPlayer.playbackState}")
                // Any loss of playWhenReady cancels reconnect work, whether it comes from pause()
                // or from the player handling audio focus or noisy output. A paused station
                // therefore does not fail over or retry in the background.
                if (!playWhenReady) {
                    timeoutWatchdogJob?.cancel()
                    timeoutWatchdogJob = null
                    retryJob?.cancel()
                    retryJob = null
                    _playerState.value = _playerState.value.copy(status = PlaybackStatus.PAUSED)
                } else {
                    val state = exoPlayer.playbackState
                    when (state) {
                        // IDLE with the item still set means the player was stopped but not
                        // cleared, as after the stop() that ends retries. The station reloads
                        // through playStation as a fresh attempt with retryCount reset.
                        Player.STATE_IDLE -> {
                            // Restore station if nothing is loaded
                            _playerState.value.currentStation?.let { playStation(it) }
                        }
                        Player.STATE_BUFFERING -> {
                            _playerState.value = _playerState.value.copy(status = PlaybackStatus.BUFFERING)
                            val station = _playerState.value.currentStation
                            if (station != null && timeoutWatchdogJob == null) {
                                // Both arming sites check timeoutWatchdogJob, so a buffering state
                                // reported twice still gets one watchdog.
                                startTimeoutWatchdog(currentSessionId, station, isMidStream = true)
                            }
                        }
                        Player.STATE_READY -> {
                            _playerState.value = _playerState.value.copy(status = PlaybackStatus.PLAYING)
                            // Volume below 1 means a fade was cut short or playStation's mute was
                            // never faded, so it is raised again.
                            if (exoPlayer.volume < 1.0f && (volumeAnimator == null || !volumeAnimator!!.isRunning)) {
                                fadeInVolume()
                            }
                        }
                    }
                }
            }

            override fun onIsPlayingChanged(isPlaying: Boolean) {
                if (isEventStale()) return

                // isPlaying drives status only in READY. Outside READY a halt is left to
                // onPlaybackStateChanged, and only a wanted pause, with playWhenReady false, is
                // shown here.
                if (exoPlayer.playbackState == Player.STATE_READY) {
                    _playerState.value = _playerState.value.copy(
                        status = if (isPlaying) PlaybackStatus.PLAYING else PlaybackStatus.PAUSED
                    )
                    if (isPlaying && exoPlayer.volume < 1.0f && (volumeAnimator == null || !volumeAnimator!!.isRunning)) {
                        fadeInVolume()
                    }
                } else if (!isPlaying && !exoPlayer.playWhenReady) {
                    _playerState.value = _playerState.value.copy(status = PlaybackStatus.PAUSED)
                }
            }

            override fun onMediaMetadataChanged(mediaMetadata: MediaMetadata) {
                if (isEventStale()) return

                // The player's metadata merges the item's fields with in-stream ones, so a stream
                // without a title shows the station name that playStation put in displayTitle.
                val title = mediaMetadata.title?.toString()
                    ?: mediaMetadata.displayTitle?.toString()
                    ?: mediaMetadata.artist?.toString()
                    ?: ""
                // A blank result leaves the previous title, including a connecting message.
                if (title.isNotBlank()) {
                    _playerState.value = _playerState.value.copy(nowPlayingTitle = title)
                }
            }

            override fun onPlayerError(error: PlaybackException) {
                if (isEventStale()) return

                // Errors arriving while no station is in the state are ignored.
                val station = _playerState.value.currentStation ?: return
                
                // Double check
                if (station.id != activeStationId) return
                
                // Clear watchdog on hard error!
                timeoutWatchdogJob?.cancel()
                timeoutWatchdogJob = null
                retryJob?.cancel()

                // Behind live window: seek back to the live edge
                if (error.errorCode == PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW) {
                    Log.i(TAG, "[SelfHealing] Behind live window on ${station.name}, seeking to live edge")
                    // Falling behind a live window is handled by jumping to the default position
                    // and preparing again, which uses no retry; if either call throws, the error
                    // continues into the failover ladder below.
                    try {
                        exoPlayer.seekToDefaultPosition()
                        exoPlayer.prepare()
                        return
                    } catch (e: Exception) {
                        // Fallthrough if seeking fails
                    }
                }

                // Clear URL cache if an error occurs, forcing a fresh redirect resolution on reconnect
                resolvedUrlCache.remove(station.playUrl)

                // Failover: switch to the next available line if the current one fails
                val currentLineIndex = station.activeLineIndex
                // Failover only moves forward through effectiveLines, so once the last line fails,
                // the remaining retries are spent on that line. The redirect entry removed above
                // uses station.playUrl as its key, the same key playStation looks up.
                val lines = station.effectiveLines
                if (lines.size > 1 && currentLineIndex + 1 < lines.size) {
                    val nextIndex = currentLineIndex + 1
                    val nextLine = lines[nextIndex]
                    Log.w(TAG, "[Failover] Line $currentLineIndex failed on ${station.name}, auto-switching to line $nextIndex (${nextLine.name})")
                    
                    _playerState.value = _playerState.value.copy(
                        status = PlaybackStatus.BUFFERING,
                        nowPlayingTitle = "\u6b63\u5728\u65e0\u611f\u5207\u6362\u5907\u7528\u7ebf\u8def (${nextLine.name})..."
                    )
                    
                    val nextStationCopy = station.copy(activeLineIndex = nextIndex)
                    // isRetry = true leaves retryCount unchanged, so retries already used still
                    // count against MAX_AUTO_RETRIES.
                    playStation(nextStationCopy, isRetry = true)
                    return
                }

                // Self-healing retry for temporary network loss
                if (retryCount < MAX_AUTO_RETRIES) {
                    retryCount++
                    Log.w(TAG, "[SelfHealing] Error on ${station.name} (${error.errorCodeName}), auto-retry $retryCount/$MAX_AUTO_RETRIES in 700ms")
                    
                    _playerState.value = _playerState.value.copy(
                        status = PlaybackStatus.BUFFERING,
                        nowPlayingTitle = "\u7f51\u7edc\u6ce2\u52a8\uff0c\u6b63\u5728\u91cd\u8bd5\u8fde\u63a5 ($retryCount/$MAX_AUTO_RETRIES)..."
                    )

                    // The captured session makes the delayed reload a no-op if playStation,
                    // prepareStation or stop() ran during the 700 ms wait.
                    val sessionIdAtFailure = currentSessionId
                    retryJob = scope.launch {
                        delay(700L)
                        // If user hasn't switched session/station, execute retry!
                        if (sessionIdAtFailure == currentSessionId && activeStationId == station.id) {
                            playStation(station, isRetry = true)
                        }
                    }
                } else {
                    // Retries exhausted: mark the station unhealthy
                    Log.e(TAG, "[SelfHealing] Station ${station.name} retries exhausted, marking error: ${error.message}")
                    // Only a hard error with retries used up is reported unhealthy here; a
                    // watchdog timeout that runs out of retries is not, and STATE_READY reports
                    // healthy.
                    StationHealthManager.markUnhealthy(station.id)

                    try {
                        // stop() leaves the media item set, so a later play() sees STATE_IDLE with
                        // a current station and reloads it through playStation.
                        exoPlayer.stop()
                    } catch (e: Exception) {}
                    
                    // Show error status in UI without auto-skipping (let user decide)
                    _playerState.value = _playerState.value.copy(
                        status = PlaybackStatus.ERROR,
                        errorMessage = "\u8be5\u7535\u53f0\u6682\u65f6\u65e0\u6cd5\u8fde\u63a5\uff0c\u53ef\u70b9\u51fb\u91cd\u8bd5\u6216\u5207\u6362\u5176\u4ed6\u9891\u9053"
                    )
                }
            }
        })
    }

    /**
     * Pre-warms DNS and caches stream redirects for the given stations on the IO dispatcher.
     */
    fun warmUpAdjacentStations(stations: List<RadioStation>) {
        // An empty list returns early. Each new call cancels the previous warm-up, and the 500 ms
        // delay means rapid successive calls mostly end before doing any network work.
        if (stations.isEmpty()) return
        
        warmUpJob?.cancel()
        warmUpJob = scope.launch(Dispatchers.IO) {
            // Slight delay to let primary UI/audio resources settle first
            delay(500)
            
            // Stations are handled one at a time. Each can cost a DNS lookup, a HEAD and a GET,
            // each bounded by the client's 4 s connect and 10 s read timeouts.
            for (station in stations) {
                try {
                    val rawUrl = station.playUrl
                    if (rawUrl.isBlank()) continue
                    
                    val uri = android.net.Uri.parse(rawUrl)
                    // URLs without a host are skipped. Dns.SYSTEM.lookup throws for an
                    // unresolvable host, which the outer catch logs before moving to the next
                    // station; the lookup result itself is not kept.
                    val host = uri.host ?: continue
                    
                    // 1. Resolve the host via DNS
                    Dns.SYSTEM.lookup(host)
                    
                    // 2. Already resolved redirect? Skip the HTTP call
                    if (resolvedUrlCache.containsKey(rawUrl)) continue
                    
                    // 3. Send lightweight HEAD request to trace and cache redirects & warm up TCP pool
                    var preResolved = false
                    try {
                        val request = Request.Builder()
                            .url(rawUrl)
                            .header("User-Agent", "DragonFM/1.0.0 (Linux; Android; ExoPlayer)")
                            .head()
                            .build()
                            
                        // The interceptor also sees this call and may store the same redirect; use
                        // closes the response and returns its connection to the shared pool.
                        okHttpClient.newCall(request).execute().use { response ->
                            val resolvedUrl = response.request.url.toString()
                            // A redirect is stored only when the final status is 2xx; a server
                            // that rejects HEAD stores nothing here, and the GET below is tried
                            // instead.
                            if (resolvedUrl != rawUrl && response.isSuccessful) {
                                resolvedUrlCache[rawUrl] = resolvedUrl
                                preResolved = true
                                Log.d(TAG, "[PreResolve] Cached redirect for ${station.name}: $rawUrl -> $resolvedUrl")
                            }
                        }
                    } catch (e: Exception) {
                        // HEAD may be rejected by the server
                    }
                    
                    // 4. Fallback: send a lightweight GET request with Range header
                    if (preResolved) continue
                    // Also skips a URL that the interceptor cached meanwhile from a playback
                    // request.
                    if (resolvedUrlCache.containsKey(rawUrl)) continue
                    
                    try {
                        val request = Request.Builder()
                            .url(rawUrl)
                            .header("User-Agent", "DragonFM/1.0.0 (Linux; Android; ExoPlayer)")
                            .header("Range", "bytes=0-1") // ask for only 2 bytes to minimize download
                            .build()
                            
                        // A server that ignores the Range header starts sending the whole stream,
                        // but only the headers are read before use closes the body.
                        okHttpClient.newCall(request).execute().use { response ->
                            val resolvedUrl = response.request.url.toString()
                            if (resolvedUrl != rawUrl && (response.isSuccessful || response.code == 206)) {
                                resolvedUrlCache[rawUrl] = resolvedUrl
                                Log.d(TAG, "[PreResolve] Cached redirect via GET for ${station.name}: $rawUrl -> $resolvedUrl")
                            }
                        }
                    } catch (e: Exception) {
                        // Silently ignore failures in pre-warmer
                    }
                } catch (e: Exception) {
                    // Failures outside the two request blocks, such as DNS errors, are only
                    // logged, and the loop moves on.
                    Log.d(TAG, "[PreResolve] Pre-warm failed for ${station.name}: ${e.message}")
                }
            }
        }
    }

    /**
     * Starts a 6.5-second timeout watchdog job.
     * If the player is still buffering when it fires, it fails over to the next line, retries, or sets an error state.
     */
    private fun startTimeoutWatchdog(sessionId: Long, station: RadioStation, isMidStream: Boolean = false) {
        // Arming a new watchdog cancels the previous one, so this method leaves at most one
        // pending.
        timeoutWatchdogJob?.cancel()
        timeoutWatchdogJob = scope.launch {
            delay(6500L)
            // A watchdog from an earlier session or station does nothing. It acts only if status
            // is still BUFFERING after 6.5 s, so a READY in between leaves it with no effect.
            if (sessionId == currentSessionId && activeStationId == station.id) {
                if (_playerState.value.status == PlaybackStatus.BUFFERING) {
                    Log.w(TAG, "[Watchdog] Connection timeout for ${station.name} (isMidStream=$isMidStream)")
                    
                    // Clear resolved cache so we attempt a fresh redirect resolution on retry
                    resolvedUrlCache.remove(station.playUrl)
                    
                    // Failover: switch to the next available line if the current one times out
                    val currentLineIndex = station.activeLineIndex
                    val lines = station.effectiveLines
                    // Same forward-only failover as onPlayerError, so a timeout and a hard error
                    // move through the lines the same way.
                    if (lines.size > 1 && currentLineIndex + 1 < lines.size) {
                        val nextIndex = currentLineIndex + 1
                        val nextLine = lines[nextIndex]
                        Log.w(TAG, "[Watchdog Failover] Line $currentLineIndex timed out on ${station.name}, switching to line $nextIndex (${nextLine.name})")
                        
                        _playerState.value = _playerState.value.copy(
                            status = PlaybackStatus.BUFFERING,
                            nowPlayingTitle = "\u8fde\u63a5\u8d85\u65f6\uff0c\u6b63\u5728\u5207\u6362\u5907\u7528\u7ebf\u8def (${nextLine.name})..."
                        )
                        
                        val nextStationCopy = station.copy(activeLineIndex = nextIndex)
                        playStation(nextStationCopy, isRetry = true)
                        return@launch
                    }

                    if (retryCount < MAX_AUTO_RETRIES) {
                        retryCount++
                        Log.w(TAG, "[Watchdog] Attempting auto-retry $retryCount/$MAX_AUTO_RETRIES")
                        _playerState.value = _playerState.value.copy(
                            status = PlaybackStatus.BUFFERING,
                            nowPlayingTitle = "\u7f51\u7edc\u6ce2\u52a8\uff0c\u6b63\u5728\u91cd\u8bd5 ($retryCount/$MAX_AUTO_RETRIES)..."
                        )
                        // Reloads at once inside this coroutine, without retryJob. playStation
                        // cancels this very job and arms a new watchdog; nothing here suspends
                        // after the call, so the cancellation doesn't cut it short.
                        playStation(station, isRetry = true)
                    } else {
                        try {
                            // Same end state as an exhausted hard error: player stopped with the
                            // item kept, and ERROR shown.
                            exoPlayer.stop()
                        } catch (e: Exception) {}
                        
                        // Show error status in UI without auto-skipping
                        _playerState.value = _playerState.value.copy(
                            status = PlaybackStatus.ERROR,
                            errorMessage = "\u7535\u53f0\u8fde\u63a5\u8d85\u65f6\uff0c\u8bf7\u70b9\u51fb\u91cd\u8bd5\u6216\u5207\u6362\u9891\u9053"
                        )
                    }
                }
            }
        }
    }

    /**
     * Set only by playStation and read in STATE_READY for the time-to-ready log.
     */
    private var playStartTimeMs = 0L

    /**
     * Every load goes through here, first attempt or automatic retry: it cancels pending jobs,
     * starts a new session, mutes, builds the item, publishes BUFFERING and arms the watchdog
     * before preparing. isRetry false resets retryCount; isRetry true keeps it, which keeps
     * failover and retries within MAX_AUTO_RETRIES.
     */
    fun playStation(station: RadioStation, isRetry: Boolean = false) {
        // Cancel any active pending retry job!
        retryJob?.cancel()
        retryJob = null

        // Cancel any active timeout watchdog job!
        timeoutWatchdogJob?.cancel()
        timeoutWatchdogJob = null

        DragonMediaSessionService.ensureRunning(context)
        
        // Incremented before any asynchronous work, so retry and watchdog jobs that captured the
        // old value see a mismatch.
        currentSessionId++
        val thisSession = currentSessionId
        activeStationId = station.id

        if (!isRetry) {
            retryCount = 0
        }
        // Read on each call, so a changed setting applies from the next station; a missing
        // preference counts as on.
        fastStart = context.getSharedPreferences("dragon_fm_prefs", Context.MODE_PRIVATE).getBoolean("pref_fast_buffer", true)

        // Start playback stopwatch
        playStartTimeMs = SystemClock.elapsedRealtime()

        // Cancel active fades
        cancelVolumeAnimation()
        // Muted before loading; the READY or isPlaying callbacks fade up to 1.0.
        exoPlayer.volume = 0f

        // Use the cached redirect target if one is known
        val playUrl = resolvedUrlCache[station.playUrl] ?: station.playUrl
        android.util.Log.i(TAG, "[Switch] Station: ${station.name} (${station.id}), session: $thisSession, isRetry: $isRetry, url: $playUrl")
        
        val rawFavicon = station.favicon
        // Only http, https and content URIs become artwork; a blank favicon or any other scheme
        // gives no artwork.
        val artworkUriString = rawFavicon?.takeIf {
            it.isNotBlank() && (it.startsWith("http://") || it.startsWith("https://") || it.startsWith("content://"))
        }
        
        // mediaId is the station id, the value isEventStale compares with activeStationId.
        val mediaItem = MediaItem.Builder()
            .setMediaId(station.id)
            .setUri(Uri.parse(playUrl))
            .setMediaMetadata(
                MediaMetadata.Builder()
                    // The station name goes in displayTitle: a title here would hide the in-stream one.
                    .setDisplayTitle(station.name)
                    .setArtist(station.formattedRegion + " \u2022 " + station.formattedFrequency)
                    .apply {
                        artworkUriString?.let { setArtworkUri(Uri.parse(it)) }
                    }
                    .build()
            )
            .build()

        // With no current line, the label depends on hasDedicatedLine.
        val currentLineName = station.currentLine?.name ?: if (station.hasDedicatedLine) "\u5b98\u65b9\u4e13\u7ebf" else "\u9ed8\u8ba4\u4e3b\u7ebf"

        // Update state to connecting
        val initialMsg = station.currentProgram?.let {
            "\u6b63\u5728\u76f4\u64ad\uff1a$it"
        } ?: if (isRetry) "\u6b63\u5728\u8fde\u63a5 $currentLineName..." else "\u6b63\u5728\u8f7d\u5165\u7535\u53f0\u6d41..."

        // A known current program takes the title even on retries; otherwise first attempts and
        // retries get different messages. The line name and line list are refreshed on every load.
        _playerState.value = _playerState.value.copy(
            currentStation = station,
            status = PlaybackStatus.BUFFERING,
            nowPlayingTitle = initialMsg,
            errorMessage = null,
            activeLineName = currentLineName,
            availableLines = station.effectiveLines
        )

        // Start watchdog immediately
        startTimeoutWatchdog(thisSession, station)

        // The watchdog is armed before these calls, so a connection that never reaches READY still
        // ends in failover, retry or ERROR after 6.5 s.
        try {
            // The old item is stopped and cleared before the new one is set. Its IDLE event is
            // stale by then because activeStationId already names the new station, unless the same
            // station is being reloaded.
            exoPlayer.stop()
            exoPlayer.clearMediaItems()
            exoPlayer.setMediaItem(mediaItem)
            exoPlayer.prepare()
            exoPlayer.playWhenReady = true
            // Volume fades in from 0f once the player becomes ready
        } catch (e: Exception) {
            // Only exceptions thrown synchronously by these calls land here; load failures arrive
            // later through onPlayerError.
            timeoutWatchdogJob?.cancel()
            _playerState.value = _playerState.value.copy(
                status = PlaybackStatus.ERROR,
                errorMessage = "\u8be5\u7535\u53f0\u6d41\u6682\u65e0\u6cd5\u64ad\u653e: ${e.message}"
            )
        }
    }

    /**
     * Loads a station without starting it. It takes the same cancel and session steps as
     * playStation but arms no watchdog, sets full volume and leaves playWhenReady false, so READY
     * reports PAUSED. activeLineName and availableLines are not updated here.
     */
    fun prepareStation(station: RadioStation) {
        // Cancel any active pending retry job!
        retryJob?.cancel()
        retryJob = null

        // Cancel any active timeout watchdog job!
        timeoutWatchdogJob?.cancel()
        timeoutWatchdogJob = null

        DragonMediaSessionService.ensureRunning(context)
        
        currentSessionId++
        activeStationId = station.id

        retryCount = 0
        
        // Restore full volume
        cancelVolumeAnimation()
        // Full volume, because no READY fade follows a paused load; play() later mutes and fades
        // on its own.
        exoPlayer.volume = 1.0f

        val playUrl = resolvedUrlCache[station.playUrl] ?: station.playUrl
        val rawFavicon = station.favicon
        val artworkUriString = rawFavicon?.takeIf {
            it.isNotBlank() && (it.startsWith("http://") || it.startsWith("https://") || it.startsWith("content://"))
        }
        val artworkUri = artworkUriString?.let { Uri.parse(it) }

        val mediaItem = MediaItem.Builder()
            .setMediaId(station.id)
            .setUri(Uri.parse(playUrl))
            .setMediaMetadata(
                MediaMetadata.Builder()
                    .setDisplayTitle(station.name)
                    .setArtist(station.formattedRegion + " \u2022 " + station.formattedFrequency)
                    .apply { artworkUri?.let { setArtworkUri(it) } }
                    .build()
            )
            .build()

        _playerState.value = _playerState.value.copy(
            currentStation = station,
            status = PlaybackStatus.PAUSED,
            nowPlayingTitle = "\u51c6\u5907\u5c31\u7eea",
            errorMessage = null
        )

        // Exceptions here are dropped, and the state stays PAUSED with the ready message.
        try {
            exoPlayer.stop()
            exoPlayer.clearMediaItems()
            exoPlayer.setMediaItem(mediaItem)
            exoPlayer.prepare()
            exoPlayer.playWhenReady = false // prepare only, don't start playback
        } catch (e: Exception) {
            // Ignored safely
        }
    }

    /**
     * Manual retry: clears the redirect and reloads the station as stored, including its current
     * activeLineIndex, so lines already passed by failover are not tried again.
     */
    fun retryCurrentStation() {
        val station = _playerState.value.currentStation ?: return
        // Clear cache on manual retry to force a fresh redirect resolution
        resolvedUrlCache.remove(station.playUrl)
        retryCount = 0
        playStation(station, isRetry = false)
    }

    fun switchLine(lineIndex: Int) {
        val station = _playerState.value.currentStation ?: return
        val lines = station.effectiveLines
        // Out-of-range indices and the line already active are ignored.
        if (lineIndex < 0 || lineIndex >= lines.size || lineIndex == station.activeLineIndex) return
        
        // Clear cache to force fresh connection for the newly selected line
        resolvedUrlCache.remove(station.playUrl)
        
        retryCount = 0
        // Failover then continues forward from the chosen line.
        val updatedStation = station.copy(activeLineIndex = lineIndex)
        playStation(updatedStation, isRetry = false)
    }

    /**
     * With the player IDLE and a station known, as after stop() or exhausted retries, the station
     * reloads through playStation. Otherwise the loaded item resumes from volume 0 with a 180 ms
     * fade.
     */
    fun play() {
        // Cancel any pending fade-out animations (e.g. if user manually toggles play during fade out)
        cancelVolumeAnimation()
        
        DragonMediaSessionService.ensureRunning(context)
        
        if (exoPlayer.playbackState == Player.STATE_IDLE && _playerState.value.currentStation != null) {
            val station = _playerState.value.currentStation!!
            playStation(station)
        } else {
            exoPlayer.volume = 0f
            exoPlayer.play()
            // 180ms fade-in
            fadeInVolume(durationMs = 180)
        }
    }

    /**
     * The watchdog and pending retry are dropped first. The 60 ms fade-out runs only when the
     * player is READY and audible; in any other case it pauses at once.
     */
    fun pause() {
        timeoutWatchdogJob?.cancel()
        timeoutWatchdogJob = null
        retryJob?.cancel()
        retryJob = null

        // Short 60ms fade-out before pausing
        if (exoPlayer.playbackState == Player.STATE_READY && exoPlayer.volume > 0f) {
            cancelVolumeAnimation()
            volumeAnimator = ValueAnimator.ofFloat(exoPlayer.volume, 0f).apply {
                duration = 60L
                addUpdateListener { animator ->
                    exoPlayer.volume = animator.animatedValue as Float
                }
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        // Volume goes back to 1 after the pause so the player isn't left muted;
                        // play() starts its own fade from 0.
                        exoPlayer.pause()
                        exoPlayer.volume = 1f
                        _playerState.value = _playerState.value.copy(status = PlaybackStatus.PAUSED)
                    }
                })
            }
            volumeAnimator?.start()
        } else {
            cancelVolumeAnimation()
            exoPlayer.pause()
            exoPlayer.volume = 1f
            _playerState.value = _playerState.value.copy(status = PlaybackStatus.PAUSED)
        }
    }

    fun togglePlayPause() {
        // A stopped player (retries exhausted) keeps playWhenReady, so idle counts as not playing.
        if (exoPlayer.playWhenReady && exoPlayer.playbackState != Player.STATE_IDLE) {
            pause()
        } else {
            play()
        }
    }

    /**
     * Only the station currently shown is patched, and only when its id matches.
     */
    fun updateFavoriteStatus(stationId: String, isFavorite: Boolean) {
        val current = _playerState.value.currentStation
        if (current != null && current.id == stationId) {
            _playerState.value = _playerState.value.copy(
                currentStation = current.copy(isFavorite = isFavorite)
            )
        }
    }

    fun updateStationName(stationId: String, newName: String) {
        val current = _playerState.value.currentStation
        if (current != null && current.id == stationId) {
            _playerState.value = _playerState.value.copy(
                currentStation = current.copy(name = newName)
            )
        }
    }

    /**
     * Blank titles are ignored, the same rule as for in-stream metadata.
     */
    fun updateNowPlayingTitle(title: String) {
        if (title.isNotBlank()) {
            _playerState.value = _playerState.value.copy(nowPlayingTitle = title)
        }
    }

    /**
     * Tears down the current session: jobs are cancelled and activeStationId is nulled, so late
     * listener events are stale; then the item is cleared. currentStation stays in the state, so a
     * later play() reloads it through playStation.
     */
    fun stop() {
        timeoutWatchdogJob?.cancel()
        timeoutWatchdogJob = null
        retryJob?.cancel()
        retryJob = null
        warmUpJob?.cancel()
        warmUpJob = null
        
        activeStationId = null
        cancelVolumeAnimation()
        // Left muted; the next playStation mutes anyway, and play() fades from 0.
        exoPlayer.volume = 0f
        exoPlayer.stop()
        exoPlayer.clearMediaItems()
        _playerState.value = _playerState.value.copy(status = PlaybackStatus.IDLE)
    }

    /**
     * Animates volume from its current level to 1.0f over [durationMs] milliseconds.
     */
    private fun fadeInVolume(durationMs: Long = 180) {
        cancelVolumeAnimation()
        val startVol = exoPlayer.volume
        // Returns at full volume with no animator left behind.
        if (startVol >= 1.0f) return

        // Uses ValueAnimator's default easing: from 0 over the default 180 ms, volume reaches 1.0
        // at the end of the run.
        volumeAnimator = ValueAnimator.ofFloat(startVol, 1.0f).apply {
            duration = durationMs
            addUpdateListener { animator ->
                exoPlayer.volume = animator.animatedValue as Float
            }
            start()
        }
    }

    /**
     * Animates volume from current to 0.0f over 1.5 seconds, pauses, then invokes [onComplete].
     */
    fun fadeOutAndPause(onComplete: () -> Unit = {}) {
        // Unlike pause(), this runs whatever the player state and leaves jobs alone until
        // exoPlayer.pause() fires onPlayWhenReadyChanged. onComplete runs only when the fade
        // finishes; a later fade or cancelVolumeAnimation removes its listener, and onComplete is
        // then never called.
        cancelVolumeAnimation()
        volumeAnimator = ValueAnimator.ofFloat(exoPlayer.volume, 0f).apply {
            duration = 1500L
            addUpdateListener { animator ->
                exoPlayer.volume = animator.animatedValue as Float
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    exoPlayer.pause()
                    exoPlayer.volume = 1f // restore volume for future play sessions
                    _playerState.value = _playerState.value.copy(status = PlaybackStatus.PAUSED)
                    onComplete.invoke()
                }
            })
            start()
        }
    }

    /**
     * stop() runs first so jobs are cancelled and the state is IDLE before the player is released;
     * the instance cannot play after this.
     */
    fun release() {
        stop()
        exoPlayer.release()
    }
}
