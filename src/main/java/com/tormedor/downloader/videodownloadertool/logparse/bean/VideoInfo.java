/*
 * Adds playlist handling and format grouping on top of VideoMany. For a flat playlist,
 * initByVideoPlayList turns each entry into a VideoSingle with one placeholder format. For a
 * single video, getFormatVideoList groups the listed formats by resolution bucket and keeps one
 * per bucket, each paired with the shared list of audio formats, while getFormatAudioList wraps
 * each audio format alone. logFormat and getFormatVideoSettingFormat read the same data for
 * logging and for choosing settings.
 */
package com.tormedor.downloader.videodownloadertool.logparse.bean;

import galteto.android.LogTool;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import brinovan.task.VideoSetting;

/**
 * 视频信息bean类
 */
public class VideoInfo extends VideoMany {
    public VideoPlayList videoPlayList;

    public void initByVideoPlayList(VideoPlayList videoPlayList) {
        this.videoPlayList = videoPlayList;
        // Any entries already present are replaced by the playlist's entries.
        this.entries = new ArrayList<>();
        for (VideoPlayList.EntriesDTO entry : videoPlayList.entries) {
            VideoSingle videoSingle = new VideoSingle();
            videoSingle.title = entry.title;
            videoSingle.original_url = entry.url;
            videoSingle.duration = entry.duration;
            videoSingle.formats = new ArrayList<>();
            // Flat entries carry no formats, so each gets one placeholder. The unknown-size
            // markers make getP give 1080, and tbr 5000 drives the size estimate: duration 120
            // gives 5000 * 120 / 8 * 1024 = 76,800,000 bytes.
            VideoSingleBean.FormatsDTO e = new VideoSingleBean.FormatsDTO();
            e.width = VideoFormat.widthNotUse;
            e.height = VideoFormat.widthNotUse;
            e.tbr = 5000f;
            e.ext = "mp4";
            videoSingle.formats.add(e);
            entries.add(videoSingle);
        }
    }

    public void logFormat() {
        try {
            System.out.println("打印准备请求的格式：");
            // A playlist prints every entry's groups to standard output; a single video logs its
            // own.
            if (entries != null && entries.size() > 0) {
                System.out.println("当前是playlist：");
                for (VideoSingle entry : entries) {
                    System.out.println(entry.title + "-----------------------");
                    for (VideoFormat videoFormat : getFormatVideoList(entry)) {
                        System.out.println(videoFormat);
                    }
                }
            } else {
                for (VideoFormat videoFormat : getFormatVideoList(this)) {
                    LogTool.s("视频信息-》" + videoFormat);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public TreeSet<VideoSetting.VideoSettingFormat> getFormatVideoSettingFormat() {
        // Sorted by VideoSettingFormat's own ordering, and formats of the same size collapse into
        // one setting.
        TreeSet<VideoSetting.VideoSettingFormat> settingFormats = new TreeSet<>();
        // video_best is always offered, even when no format has both width and height set.
        settingFormats.add(VideoSetting.VideoSettingFormat.video_best);
        for (VideoSingleBean.FormatsDTO formatsDTO : formats) {
            if (formatsDTO.width > 0 && formatsDTO.height > 0) {//去掉音频
                settingFormats.add(VideoSetting.VideoSettingFormat.getByWH(formatsDTO.width, formatsDTO.height));
            }
        }
        return settingFormats;
    }

    //根据信息获取格式信息----------------------------------------------------------------------------------
    public static List<VideoFormat> getFormatVideoList(VideoSingle videoSingle) {
        List<VideoSingleBean.FormatsDTO> formats = videoSingle.formats;
        // On a missing key, get stores a new empty list at once, so the caller can append to the
        // result directly. Keys are strings and sort as text, so "1080" comes before "240" and
        // "720".
        Map<String, List<VideoSingleBean.FormatsDTO>> pMap = new TreeMap<String, List<VideoSingleBean.FormatsDTO>>() {
            @Override
            public List<VideoSingleBean.FormatsDTO> get(Object key) {
                List<VideoSingleBean.FormatsDTO> formatsDTOS = super.get(key);
                if (formatsDTOS == null) {
                    formatsDTOS = new ArrayList<>();
                }
                // For a key already present, put only replaces the value, so the lookups inside
                // the keySet loop below leave the iteration intact.
                put(key + "", formatsDTOS);
                return formatsDTOS;
            }
        };
        List<VideoSingleBean.FormatsDTO> audioList = new ArrayList<>();
        if (formats != null) {
            for (VideoSingleBean.FormatsDTO formatsDTO : formats) {//先按分辨率匹配
                if (formatsDTO.isVideo())
                    pMap.get(VideoFormat.getP(formatsDTO.width, formatsDTO.height) + "").add(formatsDTO);
                else
                    audioList.add(formatsDTO);
            }
        }

        List<VideoFormat> res = new ArrayList<>();
        for (String key : pMap.keySet()) {
            List<VideoSingleBean.FormatsDTO> vFormatSameP = pMap.get(key);
            VideoSingleBean.FormatsDTO formatsDTO = vFormatSameP.get(vFormatSameP.size() - 1);//动态码率 最大码率
            // The scan below starts from the end and overwrites on each hit, so the earliest
            // format with a size wins: for A (no size), B (sized), C (sized) the result is B. With
            // no sized format, the last one is kept.
            VideoFormat videoFormat = new VideoFormat(videoSingle, audioList, formatsDTO);
            //取排在最前且带文件大小的格式
            for (int i = vFormatSameP.size(); i > 0; i--) {
                VideoSingleBean.FormatsDTO candidate = vFormatSameP.get(i - 1);
                if (candidate.filesize > 0 || candidate.filesize_approx > 0) {
                    videoFormat = new VideoFormat(videoSingle, audioList, candidate);
                }
            }

            res.add(videoFormat);
        }
        System.out.println(pMap);
        return res;
    }

    public static List<VideoFormat> getFormatAudioList(VideoSingle videoSingle) {
        if (videoSingle.formats == null)
            return new ArrayList<>();
        List<VideoSingleBean.FormatsDTO> formats = videoSingle.formats;
        List<VideoSingleBean.FormatsDTO> empty = new ArrayList<>();

        List<VideoFormat> res = new ArrayList<>();
        for (VideoSingleBean.FormatsDTO formatsDTO : formats) {
            if (!formatsDTO.isVideo()) {
                // The empty audio list keeps the size to this audio format alone.
                VideoFormat videoFormat = new VideoFormat(videoSingle, empty, formatsDTO);
                res.add(videoFormat);
            }
        }
        return res;
    }

    public static List<VideoFormat> getFormatAudioSelf(VideoSingle videoSingle) {
        // One entry built on a fresh FormatsDTO with no audio list, whatever formats the video
        // lists.
        VideoFormat videoFormat = new VideoFormat(videoSingle, null, new VideoSingleBean.FormatsDTO());
        ArrayList<VideoFormat> list = new ArrayList<>();
        list.add(videoFormat);
        return list;
    }
}
