package com.belnevio.fm

import android.app.Application
import com.belnevio.fm.player.DragonRadioPlayer

/**
 * 应用入口：持有全局唯一的播放器与各项服务
 */
class DragonFmApp : Application() {
    val radioPlayer by lazy { DragonRadioPlayer(this) }
}
