/*
 * Checks the static settings SettingUtil holds after init, the referer it picks for each image
 * host, and that Logger keeps a message verbatim. setUp reruns init before every test, so each
 * test starts from the values init sets.
 */
package com.valrarex.app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class SettingUtilTest {
    @Before
    public void setUp() {
        SettingUtil.init();
    }

    @Test
    public void initReadsTheAssets() {
        assertEquals("http://127.0.0.1:18765/", SettingUtil.dataServer);
        assertEquals(5000, SettingUtil.connectTimeout);
        assertEquals(5000, SettingUtil.readTimeout);
        assertEquals(3, SettingUtil.retryTimes);
        assertEquals(true, SettingUtil.appAutoUpdate);
    }

    @Test
    public void refererFollowsTheHost() {
        // A host matching the data server on another port gets the server address, localhost gets
        // null, and any other host gets the caller's default.
        assertEquals("http://127.0.0.1:18765/", SettingUtil.getReferer("http://127.0.0.1:9/a.png", "d"));
        assertNull(SettingUtil.getReferer("http://localhost/a.png", "d"));
        assertEquals("d", SettingUtil.getReferer("http://example.org/a.png", "d"));
    }

    @Test
    public void errorTextWithAPercentSignIsLoggedAsItIs() {
        // The percent sign must come through unformatted in the message logged under the given
        // tag.
        Logger.logFatal("FileUtil.saveJson", "disk 100% full", new IOException("No space left on device"));
        assertEquals("disk 100% full", ShadowLog.getLogsForTag("FileUtil.saveJson").get(0).msg);
    }
}
