package com.belnevio.fm.data.model

import java.io.File

/**
 * APK 下载状态流转模型。
 */
sealed class DownloadState {
    /** 初始空闲状态，未触发下载任务 */
    object Idle : DownloadState()
    /** 下载中状态，包含进度百分比与字节数 */
    data class Downloading(val progress: Float, val currentBytes: Long, val totalBytes: Long) : DownloadState()
    /** 下载完成状态，返回最终的本地 APK 文件句柄 */
    data class Completed(val apkFile: File) : DownloadState()
    /** 下载失败状态，携带具体错误原因 */
    data class Error(val message: String) : DownloadState()
}
