/*
 * Holds one video parsed from yt-dlp's JSON output and the formats it offers. Each format gets a
 * label a caller chooses by and a byte size. getSize falls back from the exact size to the
 * approximate one to an estimate, so a caller needs the video's duration to size any format.
 */
package com.tormedor.downloader.videodownloadertool.logparse.bean;

import java.util.List;

/**
 * One video as yt-dlp's JSON describes it; field names are its keys.
 */
public class VideoSingleBean {
    public String title;
    public String original_url;
    /**
     * The length passed to FormatsDTO.getSize for its bit-rate estimate.
     */
    public float duration;
    public String thumbnail;
    public String width;
    public String height;
    public String filesize_approx;
    public List<FormatsDTO> formats;

    /**
     * The address the video was read from, which yt-dlp downloads it by.
     */
    public String getDownUrl() {
        return original_url;
    }

    public static class FormatsDTO {
        public String format_id;
        public String url;
        public String ext;
        public String resolution;
        public int width;
        public int height;
        public long filesize;
        public long filesize_approx;
        public float tbr;

        /**
         * Video is anything yt-dlp does not call audio only.
         */
        public boolean isVideo() {
            // A null resolution also counts as video.
            return !"audio only".equals(resolution);
        }

        /**
         * The choice that Dart sends back with addTaskWithFormat: "720p" for video (by
         * VideoFormat.getP), "low", "medium" or "high" for audio by its bit rate.
         */
        public String getFormat_note() {
            if (isVideo()) {
                return VideoFormat.getP(width, height) + "p";
            }
            // The thresholds are inclusive: tbr 128 gives "high", 64 gives "medium" and 63.9 gives
            // "low".
            return tbr >= 128 ? "high" : tbr >= 64 ? "medium" : "low";
        }

        /**
         * Bytes: the exact size, the approximate one, else estimated from the bit rate (kbit/s).
         */
        public long getSize(float duration) {
            if (filesize > 0) {
                return filesize;
            }
            if (filesize_approx > 0) {
                return filesize_approx;
            }
            // Example: tbr 128 over duration 10 gives 128 * 10 / 8 * 1024 = 163840; with no bit
            // rate the result is 0.
            return (long) (tbr * duration / 8f * 1024);
        }

        @Override
        public String toString() {
            return "FormatsDTO{" + format_id + " " + ext + " " + width + "x" + height + " " + filesize + " " + tbr + "}";
        }
    }
}
