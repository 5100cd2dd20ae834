/*
 * A video result that may hold playlist entries. A non-empty entries list marks a playlist; an
 * empty or absent list falls back to the single-video behaviour of VideoSingle.
 */
package com.tormedor.downloader.videodownloadertool.logparse.bean;

import java.util.List;

/**
 * 视频信息bean类 可能是多个
 */
public class VideoMany extends VideoSingle {
    public int playlist_count;
    public List<VideoSingle> entries;//会有多个的情况

    public boolean isPlayList() {
        return entries != null && entries.size() > 0;
    }

    public String isPlayListEventStr() {
        return isPlayList() ? "Multiple" : "Single";
    }

    @Override
    public boolean isAudioOnly() {
        // A playlist counts as audio only when every entry does.
        if (isPlayList()) {
            for (VideoSingle entry : entries) {
                if (!entry.isAudioOnly())
                    return false;
            }
            return true;
        } else {
            return super.isAudioOnly();
        }
    }
}
