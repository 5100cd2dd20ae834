/*
 * Checks that getVideoWebsite picks a site by the host of a URL, including the fb.watch short host
 * for Facebook. It also checks each site's login page and which later URL counts as a finished
 * login, and that an unknown host yields null.
 */
package com.tormedor.downloader.videodownloadertool.common.website;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class VideoWebsiteBaseTest {

    @Test
    public void siteIsFoundByItsHostWithItsLoginPage() {
        VideoWebsiteBase facebook = VideoWebsiteBase.getVideoWebsite("https://fb.watch/abc/");
        assertEquals("https://www.facebook.com/login", facebook.getLoginUrl());
        assertTrue(facebook.isLoginSuccess("https://www.facebook.com/?sk=welcome"));
        VideoWebsiteBase instagram = VideoWebsiteBase.getVideoWebsite("https://www.instagram.com/p/x/");
        assertEquals("https://www.instagram.com/accounts/login", instagram.getLoginUrl());
        // Still being on the login page does not count as a successful login.
        assertFalse(instagram.isLoginSuccess("https://www.instagram.com/accounts/login"));
        VideoWebsiteBase tiktok = VideoWebsiteBase.getVideoWebsite("https://www.tiktok.com/@a/video/1");
        assertTrue(tiktok.isLoginSuccess("https://www.tiktok.com/foryou?item_id=undefined"));
        assertNull(VideoWebsiteBase.getVideoWebsite("http://127.0.0.1/a.mp4"));
    }
}
