/*
 * Decides whether a download may go on regarding the format setting. Playlists pass, a format
 * setting already made passes, and videos with no format above 480 in either dimension pass.
 * Otherwise the caller blocks in showDialogSetting until finishSetting counts down the latch, and
 * the result is whether a format has now been set. The method is synchronized, so only one thread
 * waits on the latch at a time.
 */
package brinovan.task.check;

import galteto.android.LogTool;

import com.tormedor.downloader.videodownloadertool.logparse.bean.VideoFormat;
import com.tormedor.downloader.videodownloadertool.logparse.bean.VideoInfo;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import brinovan.task.VideoSetting;

public class VideoTaskCheckSetting {
    /**
     * 同步方法，等待解析线程拿结果
     */
    public static CountDownLatch countDownLatchSetting = new CountDownLatch(1);

    public synchronized boolean checkVideoSetting(VideoInfo videoInfo) {
        try {
            // A null videoInfo is rejected outright.
            if (videoInfo == null) return false;
            if (videoInfo.isPlayList()) {
                LogTool.s("checkVideoSetting 是列表，不检查");
                return true;
            }
            if (hasSetSetting()) {
                LogTool.s("checkVideoSetting 已经设置过了");
                return true;
            }
            List<VideoFormat> videoFormats = VideoInfo.getFormatVideoList(videoInfo);
            boolean hasHigh = false;
            for (VideoFormat videoFormat : videoFormats) {
                // Example: 854x480 counts as high because the width exceeds 480, while 640x480
                // does not.
                if (videoFormat.formatSrc.width > 480 || videoFormat.formatSrc.height > 480) {
                    hasHigh = true;
                }
            }
            if (hasHigh) {
                showDialogSetting(videoInfo);
            } else {
                return true;
            }
        } catch (Exception e) {
            LogTool.e(e);
        }
        // Reached after the wait or after an exception, and reports whether the user has now set a
        // format.
        return VideoSetting.hasSetFormat();
    }

    /**
     * 用户选择设置后，结束走
     */
    public static void finishSetting() {
        countDownLatchSetting.countDown();
    }

    public boolean hasSetSetting() {
        return VideoSetting.hasSetFormat();
    }

    public void showDialogSetting(VideoInfo videoInfo) {
        // The local copy keeps this thread waiting on its own latch even if the static field is
        // replaced.
        CountDownLatch latch = countDownLatchSetting = new CountDownLatch(1);
        try {
            latch.await();
        } catch (InterruptedException e) {
            LogTool.e(e);
        }
    }
}
