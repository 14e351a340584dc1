/*
 * Models the states of a recognition attempt. Only Sampling, Success, NoMatch and Error carry
 * data, with default texts for the sampling and no-match messages.
 */
package com.belnevio.fm.data.model

sealed class RecognitionState {
    object Idle : RecognitionState()
    data class Sampling(val progress: Float = 0f, val message: String = "正在采集音频...") : RecognitionState()
    object Fingerprinting : RecognitionState()
    object QueryingCloud : RecognitionState()
    data class Success(val song: RecognizedSong) : RecognitionState()
    data class NoMatch(val message: String = "未识别到歌曲（可能正处于主持人口播、新闻或片头广告）") : RecognitionState()
    data class Error(val message: String) : RecognitionState()
}
