/*
 * Starts the activity through Dart and checks two channel answers: getDownloadPath matches
 * Platform's path, and testCookie reads the cookie store when handed a URL string but answers with
 * text starting "error -1" when handed a map.
 */
package com.tormedor.videodownloader.evdapp_flutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.webkit.CookieManager;

import com.tormedor.downloader.videodownloadertool.common.Platform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsAndAnswersThroughChannel() {
        Dart dart = new Dart();
        assertEquals(Platform.getDownLoadPath(), dart.call("getDownloadPath", null));
    }

    @Test
    public void argumentsReachTheMethodAndAWrongTypeIsErrorMinusOne() {
        Dart dart = new Dart();
        // The cookie is set before the call, so testCookie can only return it by reading
        // CookieManager for that URL.
        CookieManager.getInstance().setCookie("http://127.0.0.1/", "session=abc");
        assertEquals("session=abc", dart.call("testCookie", "http://127.0.0.1/"));
        assertTrue(((String) dart.call("testCookie", Map.of("url", "http://127.0.0.1/"))).startsWith("error -1"));
    }
}
