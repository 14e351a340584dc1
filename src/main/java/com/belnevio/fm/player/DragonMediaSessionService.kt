package com.belnevio.fm.player

import android.content.Context
import android.content.Intent
import androidx.media3.common.ForwardingPlayer
import androidx.media3.common.Player
import androidx.media3.session.MediaSession
import androidx.media3.session.MediaSessionService
import com.belnevio.fm.DragonFmApp

/**
 * 车载 MediaSession 控制：把应用的播放器交给系统媒体会话；上一台/下一台交给播放列表处理
 */
class DragonMediaSessionService : MediaSessionService() {
    private var mediaSession: MediaSession? = null

    override fun onCreate() {
        super.onCreate()
        val player = (application as DragonFmApp).radioPlayer.exoPlayer
        // A radio stream is a single item: skip commands always stay available and move through
        // the app's playlist instead of the player's items.
        val sessionPlayer = object : ForwardingPlayer(player) {
            override fun getAvailableCommands(): Player.Commands = super.getAvailableCommands().buildUpon()
                .addAll(Player.COMMAND_SEEK_TO_NEXT, Player.COMMAND_SEEK_TO_PREVIOUS,
                    Player.COMMAND_SEEK_TO_NEXT_MEDIA_ITEM, Player.COMMAND_SEEK_TO_PREVIOUS_MEDIA_ITEM)
                .build()

            override fun isCommandAvailable(command: Int): Boolean = availableCommands.contains(command)

            override fun seekToNext() { onSkipNextListener?.invoke() }

            override fun seekToNextMediaItem() { onSkipNextListener?.invoke() }

            override fun seekToPrevious() { onSkipPreviousListener?.invoke() }

            override fun seekToPreviousMediaItem() { onSkipPreviousListener?.invoke() }
        }
        mediaSession = MediaSession.Builder(this, sessionPlayer).build().also { addSession(it) }
    }

    override fun onGetSession(controllerInfo: MediaSession.ControllerInfo): MediaSession? = mediaSession

    override fun onDestroy() {
        mediaSession?.release()
        mediaSession = null
        super.onDestroy()
    }

    companion object {
        var onSkipPreviousListener: (() -> Unit)? = null
        var onSkipNextListener: (() -> Unit)? = null

        fun ensureRunning(context: Context) {
            context.startService(Intent(context, DragonMediaSessionService::class.java))
        }

        fun stopPlaybackAndService(context: Context) {
            (context.applicationContext as DragonFmApp).radioPlayer.stop()
            context.stopService(Intent(context, DragonMediaSessionService::class.java))
        }
    }
}
