package com.belnevio.fm

import android.app.Application
import coil.ImageLoader
import coil.ImageLoaderFactory
import coil.disk.DiskCache
import com.belnevio.fm.data.api.AppUpdateManager
import com.belnevio.fm.data.api.RadioBrowserApi
import com.belnevio.fm.data.local.ExclusionFilterManager
import com.belnevio.fm.data.local.FavoritesRepository
import com.belnevio.fm.player.DragonRadioPlayer
import com.belnevio.fm.player.MusicRecognitionManager
import com.belnevio.fm.player.RecorderManager
import com.belnevio.fm.player.SleepTimerManager

/**
 * 应用入口：持有全局唯一的播放器与各项服务
 */
class DragonFmApp : Application(), ImageLoaderFactory {
    val radioPlayer by lazy { DragonRadioPlayer(this) }
    val favoritesRepository by lazy { FavoritesRepository(this) }
    val recorderManager by lazy { RecorderManager(this) }
    val musicRecognitionManager by lazy { MusicRecognitionManager(this, radioPlayer) }
    val sleepTimerManager by lazy { SleepTimerManager(this) }
    val api by lazy { RadioBrowserApi() }
    val exclusionManager by lazy { ExclusionFilterManager(this) }
    val updateManager by lazy { AppUpdateManager(this) }

    /** 电台台标缓存 (Coil)，磁盘缓存在 cacheDir/image_cache，设置页统计与清理的就是它 */
    val imageCache by lazy {
        ImageLoader.Builder(this)
            .diskCache { DiskCache.Builder().directory(cacheDir.resolve("image_cache")).build() }
            .build()
    }

    override fun newImageLoader(): ImageLoader = imageCache
}
