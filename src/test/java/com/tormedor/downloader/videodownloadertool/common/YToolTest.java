/*
 * Checks YTool against the local Media server. getInfo must read the clip title and send the
 * cookies the WebView holds for that host, and downLoad with the first listed format must write
 * "Test clip.mp4" into the download folder, which Media.probe reports as h264 at 426x240.
 */
package com.tormedor.downloader.videodownloadertool.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.webkit.CookieManager;

import com.tormedor.downloader.videodownloadertool.logparse.bean.VideoFormat;
import com.tormedor.downloader.videodownloadertool.logparse.bean.VideoInfo;
import com.tormedor.videodownloader.evdapp_flutter.Dart;
import com.tormedor.videodownloader.evdapp_flutter.Media;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

import galteto.android.ui.webview.KKWebView;

@RunWith(RobolectricTestRunner.class)
public class YToolTest {

    @Test
    public void getInfoSendsTheWebViewCookiesAndDownLoadFetchesTheFormat() throws Exception {
        new Dart();
        String page = Media.url("page.html");
        // Before any cookie is set, no cookie file path is given for the page.
        assertEquals("", KKWebView.CookieTool.getCookieFilePath(page));
        CookieManager.getInstance().setCookie(Media.url(""), "session=abc");
        // Clears the cookies the server has recorded, so the check below counts only what getInfo
        // sent.
        Media.cookies.clear();

        YTool tool = new YTool(page);
        tool.getInfo();
        assertEquals("Test clip", tool.logInfo.videoInfo.title);
        assertTrue(Media.cookies.toString(), Media.cookies.contains("session=abc"));

        List<VideoFormat> formats = VideoInfo.getFormatVideoList(tool.logInfo.videoInfo);
        File file = new File(Platform.getDownLoadPath(), "Test clip.mp4");
        // Removes any earlier output so the probe reads this run's file.
        file.delete();
        tool.downLoad(formats.get(0));
        assertEquals("h264,426,240", Media.probe(file.getPath()).split("\n")[0]);
    }
}
