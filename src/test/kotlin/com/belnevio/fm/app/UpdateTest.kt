/*
 * With `updates = true`, a newer release is offered on start. One test accepts it through to the
 * installer intent, and the other puts it off and brings it back from settings.
 */
package com.belnevio.fm.app

import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class UpdateTest : AppTestBase(updates = true) {
    @Test fun aNewerReleaseIsOfferedDownloadedAndHandedToTheInstaller() {
        awaitText("发现新版本")
        awaitText("v1.1.0")
        click("立即更新")
        click("立即安装")
        val install = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        // The installer is opened with a VIEW intent typed as an Android package archive.
        assertEquals("application/vnd.android.package-archive", install.type)
    }

    @Test fun laterClosesTheOfferAndTheSettingsCheckBringsItBack() {
        click("稍后再说")
        assertFalse(shows("发现新版本"))
        clickDesc("My Library")
        clickDesc("设置")
        scrollTo("检查更新")
        click("检查更新")
        awaitText("发现新版本")
    }
}
