// Starts the replacements of stubs/ once per JVM and points the app's clients at them through the
// Java system properties they read (tests and the launcher call start() before the app starts).
package com.belnevio.fm.stubs

object Stubs {
    val stream by lazy { StreamStub().start() as StreamStub }
    val radioBrowser by lazy { RadioBrowserStub(stream.baseUrl).start() as RadioBrowserStub }
    val dedicated by lazy { DedicatedLineStub(stream.baseUrl).start() as DedicatedLineStub }
    val recognition by lazy { RecognitionStub(stream.tracks).start() as RecognitionStub }
    val update by lazy { UpdateStub().start() as UpdateStub }
    val ipLocation by lazy { IpLocationStub().start() as IpLocationStub }

    fun start() {
        System.setProperty("dragonfm.radiobrowser.servers", radioBrowser.baseUrl)
        System.setProperty("dragonfm.dedicated.url", dedicated.baseUrl)
        System.setProperty("dragonfm.recognition.url", recognition.baseUrl)
        System.setProperty("dragonfm.update.url", update.releaseUrl)
        System.setProperty("dragonfm.iplocation.url", ipLocation.lookupUrl)
    }
}
