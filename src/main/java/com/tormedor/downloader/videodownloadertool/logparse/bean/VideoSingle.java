package com.tormedor.downloader.videodownloadertool.logparse.bean;

import galteto.android.LogTool;
import galteto.android.common.MediaTool;
import galteto.android.common.StringTool;

public class VideoSingle extends VideoSingleBean {

    /**
     * Returns true only if every format's resolution is "audio only". An empty format list also
     * returns true.
     */
    public boolean isAudioOnly() {
        for (FormatsDTO format : formats) {
            if (!"audio only".equals(format.resolution))
                return false;
        }
        return true;
    }

    /**
     * The file is probed only when the duration is unknown, the URL contains a dot, and there is
     * exactly one format. The result is not written to the info cache: yt-dlp loads that file, and
     * this bean lacks the fields it needs. Exceptions are logged, and fields already set stay set.
     */
    public void init() {
        try {
            //这里直接读取一次媒体信息
            if (duration == 0f && original_url.contains(".") && formats.size() == 1) {
                MediaTool.MediaInfo mediaInfo = MediaTool.getMediaInfo(original_url, false);
                if (mediaInfo.duration > 0)
                    this.duration = mediaInfo.duration;
                if (StringTool.isEmpty(filesize_approx))
                    this.filesize_approx = mediaInfo.fileSize + "";
                if (mediaInfo.width > 0) {
                    this.width = mediaInfo.width+"";
                    this.height = mediaInfo.height+"";
                }

                // The single format takes the probed size and dimensions, even when the probe
                // reported 0.
                FormatsDTO one = formats.get(0);
                one.filesize = mediaInfo.fileSize;
                one.width = mediaInfo.width;
                one.height = mediaInfo.height;
            }
        } catch (Exception e) {
            LogTool.e(e);
        }
    }
}
