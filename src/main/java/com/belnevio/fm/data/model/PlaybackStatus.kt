package com.belnevio.fm.data.model

/**
 * 播放器状态。
 */
enum class PlaybackStatus {
    IDLE,       // 空闲待播状态
    BUFFERING,  // 缓冲中
    PLAYING,    // 正在播放
    PAUSED,     // 播放已暂停
    ERROR       // 播放出错
}
