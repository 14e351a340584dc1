/*
 * Records a radio station's live stream into a file in the app's external "Recordings" folder and
 * publishes recording state as flows. startRecording names the file, then runs a lazily started
 * job on the IO scope. That job streams either a direct HTTP body or repeatedly polled HLS
 * segments, with a one-second timer running beside it. stopRecording cancels that job and hands
 * back the file. refreshRecordings rebuilds the file list from disk and runs at creation, when a
 * job ends, after a stop and after a delete; recordJob and currentFile tie these calls together.
 */
package com.belnevio.fm.player

import android.content.Context
import com.belnevio.fm.data.model.RadioStation
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request

class RecorderManager(private val context: Context) {

    /**
     * Runs on the IO dispatcher because both recording paths make blocking network calls and write
     * files from inside their coroutines.
     */
    private val scope = CoroutineScope(Dispatchers.IO + Job())

    // 独立的高保真网络源录制连接对象 (超时长一点容忍网络抖动，不设读取超时)
    private val streamClient = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(0, TimeUnit.MILLISECONDS) // 流是持续不断的，永不超时
        .followRedirects(true)
        .followSslRedirects(true)
        .build()

    /**
     * Used only on the HLS path, for playlist and segment requests; the 10-second read timeout
     * limits how long any single request can stall.
     */
    private val httpClient = OkHttpClient.Builder()
        .connectTimeout(8, TimeUnit.SECONDS)
        .readTimeout(10, TimeUnit.SECONDS)
        .build()

    /**
     * Holds the active session's job; the job's cleanup compares itself against this reference by
     * identity.
     */
    private var recordJob: Job? = null
    /**
     * Set when a session starts; stopRecording returns it and clears it.
     */
    private var currentFile: File? = null

    private val _isRecording = MutableStateFlow(false)
    val isRecording: StateFlow<Boolean> = _isRecording.asStateFlow()

    /**
     * Reset to 0 when a recording starts but not on stop, so the final count stays readable
     * afterwards.
     */
    private val _recordingDurationSec = MutableStateFlow(0)
    val recordingDurationSec: StateFlow<Int> = _recordingDurationSec.asStateFlow()

    private val _recordingsList = MutableStateFlow<List<RecordedFile>>(emptyList())
    val recordingsList: StateFlow<List<RecordedFile>> = _recordingsList.asStateFlow()

    init {
        refreshRecordings()
    }

    /**
     * 启动录制会话
     */
    fun startRecording(station: RadioStation) {
        // A second start during an active session is ignored, which keeps a single writer and a
        // single timer.
        if (_isRecording.value) return

        // 2. 准备落盘文件
        val recordingsDir = File(context.getExternalFilesDir(null), "Recordings")
        // The mkdirs result is not checked, so a failure here only appears later, when the output
        // stream is opened inside the job.
        if (!recordingsDir.exists()) recordingsDir.mkdirs()

        val timeFormat = java.text.SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", java.util.Locale.getDefault())
        val timestamp = timeFormat.format(java.util.Date())
        // Each of / \ : * ? " < > | becomes an underscore, then spaces are trimmed; for example
        // "Jazz: FM/1" becomes "Jazz_ FM_1", and a name that ends up blank becomes "Radio".
        val cleanName = station.name.replace(Regex("[/\\\\:*?\"<>|]"), "_").trim().ifBlank { "Radio" }

        // Any URL containing ".m3u8" anywhere, including its query, takes the HLS path and gets a
        // .ts file.
        val isHls = station.playUrl.contains(".m3u8")
        // Codec text is matched loosely: "HE-AAC" gives aac, while anything else, including an
        // empty codec, gives mp3.
        val extension = if (isHls) "ts" else {
            if (station.codec.uppercase().contains("AAC")) "aac" else "mp3"
        }
        // This name, an underscore, then a dash-separated timestamp, is the layout that
        // refreshRecordings' date regex splits to recover the station name.
        val fileName = "${cleanName}_${timestamp}.$extension"
        val targetFile = File(recordingsDir, fileName)

        currentFile = targetFile
        // Both values are set before the job launches, so observers see the new session at once.
        _isRecording.value = true
        _recordingDurationSec.value = 0

        // 3. 启动后台录音及定时器协程
        // Started only once recordJob is assigned: the cleanup below compares it with its own job.
        recordJob = scope.launch(start = CoroutineStart.LAZY) {
            // 启动定时计时器
            val timerJob = launch {
                // The timer is a child of the recording job, so cancelling that job also stops the
                // count.
                while (isActive) {
                    delay(1000)
                    _recordingDurationSec.value += 1
                }
            }

            try {
                if (isHls) {
                    // --- 采用 M3U8 生催生写入录制流程 ---
                    recordHlsStream(station.playUrl, targetFile)
                } else {
                    // --- 采用原生抓取电台音频流 (Direct Download) 录制 ---
                    recordDirectStream(station.playUrl, targetFile)
                }
            } catch (e: Exception) {
                // 录音中断(如下滑播放器关闭录音或断网)
            } finally {
                // This runs however the recording ends, including on a swallowed error, so the
                // list is always reloaded; the flag is reset unless a newer recording has started.
                timerJob.cancel()
                // stopRecording nulls recordJob, so after a manual stop this check is false and
                // the flag keeps the value that stop already set.
                if (recordJob === coroutineContext[Job]) _isRecording.value = false
                refreshRecordings()
            }
        }
        recordJob?.start()
    }

    /**
     * 抓取 Direct HTTP 音频流并实时写入文件
     */
    private suspend fun recordDirectStream(url: String, targetFile: File) {
        val request = Request.Builder()
            .url(url)
            .header("User-Agent", "DragonFM-Recorder/1.0 (Android)")
            .build()

        // A non-2xx response or a null body returns before the file is opened, so no file is
        // created; use closes the response on every exit.
        streamClient.newCall(request).execute().use { response ->
            if (!response.isSuccessful) return

            val inputStream = response.body?.byteStream() ?: return
            // Opened in append mode, so a second session with the same station name within the
            // same second adds to the existing file.
            val outputStream = FileOutputStream(targetFile, true)

            try {
                val buffer = ByteArray(16384) // 每次从网络缓冲区读取 16KB
                var bytesRead = 0

                // Cancellation is cooperative and a blocking read does not observe it, so this
                // loop checks its own job on each pass and stops only after the next read returns.
                while (currentCoroutineContext().isActive && inputStream.read(buffer).also { bytesRead = it } != -1) {
                    // Writes only the bytes actually read into the 16 KB buffer, never the whole
                    // buffer.
                    if (bytesRead > 0) {
                        outputStream.write(buffer, 0, bytesRead)
                    }
                }
                outputStream.flush()
            } finally {
                outputStream.close()
            }
        }
    }

    /**
     * 抓取 M3U8 播放列表并循环下载最新的 ts 音频分片，合成连续录音文件
     */
    private suspend fun recordHlsStream(m3u8Url: String, targetFile: File) {
        // Opened before the first playlist fetch, so the file exists even if every request then
        // fails.
        val outputStream = FileOutputStream(targetFile, true)
        // Keyed by the full resolved URL and kept for the whole session, so segments that stay in
        // later playlist windows are written only once.
        val downloadedSegments = mutableSetOf<String>() // 记录已经拼接过的分片，防止重复拼接

        try {
            // Keeps everything up to and including the last slash, so relative segment names
            // resolve inside the playlist's folder.
            val baseUrl = m3u8Url.substringBeforeLast("/") + "/"

            while (currentCoroutineContext().isActive) {
                try {
                    // 分析 m3u8 拿到最新 ts 清单
                    val playlistRequest = Request.Builder().url(m3u8Url).build()
                    // An empty body yields no lines and therefore no segments on this pass.
                    val playlistContent = httpClient.newCall(playlistRequest).execute().use { it.body?.string() ?: "" }
                    val lines = playlistContent.lines()

                    val currentSegmentsInWindow = mutableListOf<String>()
                    for (line in lines) {
                        val trimmed = line.trim()
                        // Blank lines and tag lines such as #EXTINF are skipped; only URI lines
                        // remain.
                        if (trimmed.isNotEmpty() && !trimmed.startsWith("#")) {
                            // Any entry starting with "http", including https, is taken as an
                            // absolute URL; others resolve against the playlist's folder.
                            val fullSegUrl = if (trimmed.startsWith("http")) trimmed else baseUrl.toHttpUrl().resolve(trimmed).toString()
                            currentSegmentsInWindow.add(fullSegUrl)
                        }
                    }

                    // 拼接本次窗口新增的音频分片
                    for (segUrl in currentSegmentsInWindow) {
                        // After cancellation the remaining entries are skipped, and the following
                        // delay then throws, which ends the loop.
                        if (!currentCoroutineContext().isActive) continue
                        if (!downloadedSegments.contains(segUrl)) {
                            // Marked as seen before downloading, so a segment that fails is never
                            // retried on a later poll.
                            downloadedSegments.add(segUrl)
                            downloadSegment(segUrl, outputStream)
                        }
                    }
                } catch (e: Exception) {
                    // 请求失败直接等待下一次抓取重试
                }

                // 每隔 3 秒刷新一次列表并下载新分片
                delay(3000)
            }
        } finally {
            outputStream.flush()
            outputStream.close()
        }
    }

    /**
     * Reads each segment fully into memory and appends it; any failure is swallowed, so that
     * segment is simply missing from the recording.
     */
    private fun downloadSegment(segmentUrl: String, outputStream: FileOutputStream) {
        try {
            val request = Request.Builder().url(segmentUrl).build()
            httpClient.newCall(request).execute().use { response ->
                if (response.isSuccessful) {
                    val segmentBytes = response.body?.bytes()
                    if (segmentBytes != null && segmentBytes.isNotEmpty()) {
                        outputStream.write(segmentBytes)
                        outputStream.flush()
                    }
                }
            }
        } catch (e: Exception) {
            // 单个分片下载失败直接略过，保证整体持续录音
        }
    }

    /**
     * 停止录制任务
     */
    fun stopRecording(): File? {
        // Cancelling does not interrupt a blocking read; the job's finally block runs only when
        // its current network call returns.
        recordJob?.cancel()
        recordJob = null
        _isRecording.value = false
        val finished = currentFile
        currentFile = null
        // The job may still be writing at this point, so sizes listed here can be stale until the
        // job's own refresh runs.
        refreshRecordings()
        return finished
    }

    /**
     * 刷新本地已录制的文件列表
     */
    fun refreshRecordings() {
        val dir = File(context.getExternalFilesDir(null), "Recordings")
        if (!dir.exists()) {
            _recordingsList.value = emptyList()
            return
        }

        val files = dir.listFiles { file -> 
            file.isFile && (file.name.endsWith(".mp3") || file.name.endsWith(".aac") || 
                file.name.endsWith(".ts") || file.name.endsWith(".wav") || 
                file.name.endsWith(".m4a")) 
        }
        // A null listFiles result gives an empty list; files are ordered newest first by
        // modification time.
        val list = files?.sortedByDescending { it.lastModified() }?.map { file ->
            // 1. 提取电台名：去除扩展名，去除最前面的 DragonFM_ 前缀
            var cleanName = file.nameWithoutExtension.removePrefix("DragonFM_")
            
            // 2. 使用正则在 cleanName 中匹配以下划线开头的日期字符串的起始位置
            val datePattern = Regex("_(?:\\d{4}[-_]?\\d{2}[-_]?\\d{2})")
            // The pattern finds an underscore followed by a 4-2-2 digit group with optional - or _
            // separators, so "Jazz_FM_" plus a timestamp gives "Jazz_FM".
            val match = datePattern.find(cleanName)
            
            if (match != null) {
                // 截断日期前面的部分，即为电台名称
                val prefix = cleanName.substring(0, match.range.first)
                // If the date starts the name, the prefix is blank and the full cleaned name is
                // kept.
                if (prefix.isNotBlank()) {
                    cleanName = prefix
                }
            } else {
                // 降级处理：如果没有匹配到日期正则，将最后一个下划线之前部分当做电台名
                val lastUnderscore = cleanName.lastIndexOf('_')
                // Requiring an index above 0 keeps a leading underscore; for example "Jazz_FM"
                // becomes "Jazz".
                if (lastUnderscore > 0) {
                    cleanName = cleanName.substring(0, lastUnderscore)
                }
            }

            // 3. 格式化 yyyy/mm/dd HH:MM 新日期格式
            val timeFormat = java.text.SimpleDateFormat("yyyy/MM/dd HH:mm", java.util.Locale.getDefault())
            // The displayed time comes from the file's modification time, not from the timestamp
            // in its name.
            val dateStr = timeFormat.format(java.util.Date(file.lastModified()))

            RecordedFile(
                file = file,
                stationName = cleanName,
                dateTimeFormat = dateStr,
                fileSizeKb = file.length() / 1024
            )
        } ?: emptyList()
        
        _recordingsList.value = list
    }

    /**
     * 彻底从存储本地删除涉案的录音文件
     */
    fun deleteRecording(file: File) {
        // The result of delete is ignored; the list is refreshed whenever the file existed
        // beforehand.
        if (file.exists()) {
            file.delete()
            refreshRecordings()
        }
    }
}
