/*
 * Recognises Instagram links by the instagram.com substring, treats a URL that contains the
 * accounts/onetap path as a finished login, and starts login at the accounts login page.
 */
package com.tormedor.downloader.videodownloadertool.common.website;

public class VideoWebsiteInstagram extends VideoWebsiteBase {
    public VideoWebsiteInstagram(String url) {
        super(url);
    }

    @Override
    public boolean isThis() {
        return url.contains("instagram.com");
    }

    @Override
    public boolean isLoginSuccess(String url) {
        return url.contains("www.instagram.com/accounts/onetap");
    }

    @Override
    public String getLoginUrl() {
        return "https://www.instagram.com/accounts/login";

    }
}
