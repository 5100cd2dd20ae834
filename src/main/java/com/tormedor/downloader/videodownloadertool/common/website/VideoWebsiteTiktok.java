/*
 * Recognises TikTok links by the tiktok.com substring and detects login by a fixed foryou URL.
 */
package com.tormedor.downloader.videodownloadertool.common.website;

public class VideoWebsiteTiktok extends VideoWebsiteBase {
    public VideoWebsiteTiktok(String url) {
        super(url);
    }

    @Override
    public boolean isThis() {
        return url.contains("tiktok.com");
    }

    @Override
    public boolean isLoginSuccess(String url) {
        return url.contains("https://www.tiktok.com/foryou?item_id=undefined");
    }

    @Override
    public String getLoginUrl() {
        // The redirect_url parameter is the URL-encoded form of the foryou address that
        // isLoginSuccess looks for, so a login that follows the redirect ends on the success URL.
        return "https://www.tiktok.com/login/?lang=zh-Hans&enter_method=jump_to_pwa&redirect_url=https%3A%2F%2Fwww.tiktok.com%2Fforyou%3Fitem_id%3Dundefined";

    }
}
