/*
 * Picks a site handler for a URL by substring tests: getVideoWebsite tries Facebook, then
 * Instagram, then TikTok, and returns the first whose isThis accepts the stored url, or null if
 * none does. Each handler also gives a login page and a test for the URL that marks a finished
 * login.
 */
package com.tormedor.downloader.videodownloadertool.common.website;

public abstract class VideoWebsiteBase {
    public String url;

    public VideoWebsiteBase(String url) {
        this.url = url;
    }

    public abstract boolean isThis();

    /**
     * 判断是否登录成功
     */
    public abstract boolean isLoginSuccess(String url);

    /**
     * 跳转到登录页面
     */
    public abstract String getLoginUrl();


    /**
     * The first match wins when a URL contains markers for more than one site, so this order
     * decides. A null url throws in the first isThis.
     */
    public static VideoWebsiteBase getVideoWebsite(String url) {
        {
            VideoWebsiteFaceBook videoWebsiteFaceBook = new VideoWebsiteFaceBook(url);
            if (videoWebsiteFaceBook.isThis()) {
                return videoWebsiteFaceBook;
            }
        }

        {
            VideoWebsiteInstagram videoWebsiteInstagram = new VideoWebsiteInstagram(url);
            if (videoWebsiteInstagram.isThis()) {
                return videoWebsiteInstagram;
            }
        }
        {
            VideoWebsiteTiktok videoWebsiteTiktok = new VideoWebsiteTiktok(url);
            if (videoWebsiteTiktok.isThis()) {
                return videoWebsiteTiktok;
            }
        }
        return null;
    }

}
