/*
 * Holds a playlist's JSON info field for field, with members named after its keys,
 * underscore-prefixed ones included. Fields typed Object take values whose shape varies or that
 * may be null. VideoInfo.initByVideoPlayList reads only the entries, and from each entry only its
 * title, url and duration.
 */
package com.tormedor.downloader.videodownloadertool.logparse.bean;

import java.util.List;

/**
 * 播放列表bean类
 */
public class VideoPlayList {

    public String id;
    public String title;
    /**
     * Entries here carry no format lists, so VideoInfo gives each one a placeholder format.
     */
    public List<EntriesDTO> entries;
    public String modified_date;
    public String availability;
    public int playlist_count;
    public String channel;
    public String channel_id;
    public String channel_url;
    public String description;
    public int view_count;
    public String uploader;
    public String uploader_id;
    public String uploader_url;
    public Object channel_follower_count;
    public List<ThumbnailsDTO> thumbnails;
    public List<?> tags;
    public String extractor_key;
    public String extractor;
    public String webpage_url;
    public String original_url;
    public String webpage_url_basename;
    public String webpage_url_domain;
    public VersionDTO _version;
    public int epoch;
    public String _type;
    public FilesToMoveDTO __files_to_move;

    public static class VersionDTO {
        public String repository;
        public String release_git_head;
        public Object current_git_head;
        public String version;
    }

    public static class ThumbnailsDTO {
        public String id;
        public String url;
        public int height;
        public int width;
        public String resolution;
    }

    /**
     * Has no fields, so nothing under this key is kept.
     */
    public static class FilesToMoveDTO {
    }

    public static class EntriesDTO {
        public String _type;
        public String ie_key;
        public String id;
        public String url;
        public String title;
        public Object description;
        /**
         * Whole seconds, copied into the VideoSingle as its duration.
         */
        public int duration;
        public String channel_id;
        public String channel_url;
        public String uploader;
        public String uploader_id;
        public String uploader_url;
        public List<ThumbnailsDTO> thumbnails;
        public Object timestamp;
        public Object release_timestamp;
        public Object availability;
        public Object live_status;
        public Object __x_forwarded_for_ip;
        public String channel;
        public int view_count;
        public Object channel_is_verified;

        /**
         * Inside EntriesDTO this nested class shadows the outer ThumbnailsDTO, so an entry's
         * thumbnails list holds only height, width and url.
         */
        public static class ThumbnailsDTO {
            public int height;
            public int width;
            public String url;
        }
    }
}
