/*
 * Holds the chosen download format as a shared singleton, loaded from MapDB when the class is
 * first used and saved again whenever the format changes. getSettingFormat adapts that choice to
 * one task, switching to high-quality audio when the task's media is audio only but a video format
 * is selected. The radio-button lists are built by filtering the format enum on its name prefix
 * and marking the entry whose title matches the current choice. VideoSettingFormat gives each
 * choice a label, a title and a command fragment, and picks a resolution tier from a width and
 * height.
 */
package brinovan.task;

import galteto.android.common.MapDB;
import galteto.android.common.RadioBtnTool;

import java.util.ArrayList;
import java.util.List;

public class VideoSetting {

    public static VideoSetting videoSetting = new VideoSetting();
    public static final String VIDEO_SETTING = "videoSetting";

    static {
        // Replaces the default instance only when a saved copy exists, so a first run starts with
        // video_best.
        VideoSetting saved = MapDB.loadObj(VIDEO_SETTING, VideoSetting.class);
        if (saved != null) {
            videoSetting = saved;
        }
    }

    /**
     * Example: an audio-only task with video_1080 selected gets audio_high, while the same task
     * with audio_low selected keeps audio_low. A null task or null info returns the stored choice.
     */
    public static VideoSettingFormat getSettingFormat(VideoTask videoTask) {
        if (videoTask != null) {
            if (videoTask.videoInfo != null) {
                if (videoTask.videoInfo.isAudioOnly() && videoSetting.setting_VideoFormat.isVideo()) {
                    return VideoSettingFormat.audio_high;
                }
            }
        }
        return videoSetting.setting_VideoFormat;
    }

    //当前下载格式
    public VideoSettingFormat setting_VideoFormat = VideoSettingFormat.video_best;

    /**
     * Changes the shared instance and persists it at once, so the next class load restores this
     * format.
     */
    public static void setVideoSettingFormat(VideoSettingFormat videoSettingFormat) {
        videoSetting.setting_VideoFormat = videoSettingFormat;
        videoSetting.saveToLocal();
    }

    public void saveToLocal() {
        MapDB.saveObj(true, VIDEO_SETTING, this);
    }

    public static boolean hasSetFormat() {
        String spFormat = MapDB.loadObj(VIDEO_SETTING, String.class);
        return spFormat != null && spFormat.length() > 0;
    }

    public static List<VideoConfigUiBean> getVideoConfigList() {
        return getConfigList("video");
    }

    public static List<VideoConfigUiBean> getAudioConfigList() {
        return getConfigList("audio");
    }

    /**
     * Matching is by name prefix in declaration order, so "video" yields the nine video_ constants
     * and "audio" the three audio_ ones. All titles differ, so at most one entry is marked
     * selected.
     */
    public static List<VideoConfigUiBean> getConfigList(String prefix) {
        List<VideoConfigUiBean> videoConfigUiBeanList = new ArrayList<>();
        VideoSettingFormat[] formats = VideoSettingFormat.values();
        for (VideoSettingFormat videoSettingFormat : formats) {
            if (videoSettingFormat.name().startsWith(prefix)) {
                boolean isSelect = videoSettingFormat.title.equals(videoSetting.setting_VideoFormat.title);
                VideoConfigUiBean videoConfigUiBean = new VideoConfigUiBean(isSelect, videoSettingFormat);
                videoConfigUiBeanList.add(videoConfigUiBean);
            }

        }
        return videoConfigUiBeanList;
    }

    public static class VideoConfigUiBean extends RadioBtnTool.RadioBean<VideoSettingFormat> {

        public VideoConfigUiBean(boolean isSelect, VideoSettingFormat videoSettingFormat) {
            super(isSelect, videoSettingFormat.title, videoSettingFormat);
        }
    }

    public enum VideoSettingFormat {
        video_best("Best", "Best Quality", "9999"),
        video_8k("8K", "UHD 8K", "4320"),
        video_4k("4K", "HD 4K", "2160"),
        video_2k("2K", "HD 2K", "1440"),
        video_1080("1080P", "1080P", "1080"),
        video_720("720P", "720P", "720"),
        video_480("480P", "480P", "480"),
        video_360("360P", "360P", "360"),
        video_240("240P", "240P", "240"),
        audio_high("HQ", "High Quality", "-S br"),
        audio_low("MQ", "Mid Quality", "-S +br"),
        audio_middle("LQ", "Low Quality", ""),;

        public String title;
        public String eventKey() {
           return eventKeyStr;
        }
        public String eventKeyStr;
        /**
         * Video entries hold a height in pixels (9999 for best). Audio entries hold yt-dlp -S sort
         * text, and audio_middle's is empty.
         */
        public String commandStr;

        public int getProResId() {
            return 0;
        }

        /**
         * Returns "F_" plus the declaration index, so video_1080 gives F_4 and audio_high gives
         * F_9. Reordering the constants changes these suffixes.
         */
        public String getFileNameAdd() {
            VideoSettingFormat[] formats = VideoSettingFormat.values();
            for (int i = 0; i < formats.length; i++) {
                if (formats[i] == this) {
                    return "F_" + i;
                }
            }
            return "";
        }

        public boolean isVideo() {
            return this.name().startsWith("video");
        }

        VideoSettingFormat(String eventKeyStr, String title, String commandStr) {
            this.commandStr = commandStr;
            this.title = title;
            this.eventKeyStr = eventKeyStr;
        }

        /**
         * Uses the smaller side, so 1920x1080 and 1080x1920 both give video_1080 (1080 > 900).
         * Bounds are exclusive: 900 gives video_720, and 200 or less falls through to video_best.
         */
        public static VideoSettingFormat getByWH(int w, int h) {
            if (w > h) {
                w = h;
            }
            VideoSettingFormat videoSettingFormat = video_best;
            if (w > 3000) {
                videoSettingFormat = video_8k;
            } else if (w > 2000) {
                videoSettingFormat = video_4k;
            } else if (w > 1400) {
                videoSettingFormat = video_2k;
            } else if (w > 900) {
                videoSettingFormat = video_1080;
            } else if (w > 600) {
                videoSettingFormat = video_720;
            } else if (w > 400) {
                videoSettingFormat = video_480;
            } else if (w > 300) {
                videoSettingFormat = video_360;
            } else if (w > 200) {
                videoSettingFormat = video_240;
            }
            return videoSettingFormat;
        }

        /**
         * True for 720P and above, best included. The three lower video entries and all audio
         * formats return false.
         */
        public boolean needLicense() {
            return this == video_best
                    || this == video_8k
                    || this == video_4k
                    || this == video_2k
                    || this == video_1080
                    || this == video_720;
        }
    }
}
