package com.tormedor.downloader.videodownloadertool.logparse.bean;

import galteto.android.LogTool;
import galteto.android.common.MediaTool;
import galteto.android.common.StringTool;
import galteto.android.common.json.JsonTool;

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
     * exactly one format. The result is written to the info cache, so a later lookup within 30
     * minutes finds it. Exceptions are logged, and fields already set stay set.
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

                CommandDefault.putInfoJson(original_url, JsonTool.toJsonStr(this));
            }
        } catch (Exception e) {
            LogTool.e(e);
        }
    }
}
