package com.belnevio.fm.player

import java.io.File

/**
 * 一条本地录音：文件、电台名、录制时间 (yyyy/MM/dd HH:mm) 与大小 (KB)
 */
data class RecordedFile(
    val file: File,
    val stationName: String,
    val dateTimeFormat: String,
    val fileSizeKb: Long
)
