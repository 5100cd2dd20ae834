/*
 * Recognises Facebook links by any of three host substrings, treats a URL that contains the
 * welcome page as a finished login, and starts login at the Facebook login page.
 */
package com.tormedor.downloader.videodownloadertool.common.website;

public class VideoWebsiteFaceBook extends VideoWebsiteBase {
    public VideoWebsiteFaceBook(String url) {
        super(url);
    }

    @Override
    public boolean isThis() {
        return url.contains("facebook.com") || url.contains("fb.watch") || url.contains("fb.gg");
    }

    @Override
    public boolean isLoginSuccess(String url) {
        return url.contains("www.facebook.com/?sk=welcome");
    }

    @Override
    public String getLoginUrl() {
        return "https://www.facebook.com/login";

    }
}
