/*
 * Pairs one chosen video or audio format of a VideoSingle with that video's audio formats and
 * works out a byte size for display when built. It also labels the format by resolution bucket and
 * builds the matching download command. getP is the bucket rule that VideoInfo also uses to group
 * formats.
 */
package com.tormedor.downloader.videodownloadertool.logparse.bean;

import java.util.Arrays;
import java.util.List;

/**
 * 解析  bean类
 */
public class VideoFormat {
    /**
     * Marks an unknown width or height: getP maps a width with this value to 1080, and
     * getFormatStr gives no label when the height has it.
     */
    public final static int widthNotUse = 999999;
    public List<VideoSingleBean.FormatsDTO> audioList;
    public VideoSingleBean.FormatsDTO formatSrc;
    public VideoSingle downLoadInfo;
    public long byteSze = 0;

    public VideoFormat(VideoSingle downLoadInfo, List<VideoSingleBean.FormatsDTO> audioList, VideoSingleBean.FormatsDTO format) {
        this.downLoadInfo = downLoadInfo;

        this.formatSrc = format;
        this.audioList = audioList;

        //计算文件大小
        if (format.filesize > 0) {
            // A known size has the last audio format's size added, so the figure covers video plus
            // audio.
            this.byteSze = format.filesize + getAudioByteSize();
        } else if (format.filesize_approx > 0) {
            this.byteSze = format.filesize_approx + getAudioByteSize();
        } else {
            //估算当作计算byte
            this.byteSze = (long) (format.tbr * downLoadInfo.duration / 8f * 1024);
        }
    }


    @Override
    public String toString() {
        Command downLoadArgs = getDownLoadArgs();
        String[] array = downLoadArgs.toArray();
        return Arrays.toString(array);
    }

    public static String getSizeStr(long fileSize) {
        String res = "";
        // Integer division and strict comparisons: 1536 gives "1KB", 2.5 GB gives "2GB", and 1024
        // or less gives an empty string.
        if (fileSize > 1024 * 1024 * 1024) {
            res = fileSize / (1024 * 1024 * 1024) + "GB";
        } else if (fileSize > 1024 * 1024) {
            res = fileSize / (1024 * 1024) + "MB";
        } else if (fileSize > 1024) {
            res = fileSize / (1024) + "KB";
        }
        return res;
    }

    public String getFormatStr() {
        String res = "";
        // Width 0 means audio; a height with the unknown value, or a negative width, yields an
        // empty label.
        if (formatSrc.width > 0 && formatSrc.height != widthNotUse) {
            res = getMinPx() + "P";
        } else if (formatSrc.width == 0) {
            res = "audio";
        }
        return res;
    }

    public int getMinPx() {
        return getP(formatSrc.width, formatSrc.height);
    }

    public VideoSingleBean.FormatsDTO getAudio() {
        // The last audio format in the list is the one taken.
        if (audioList.size() > 0)
            return audioList.get(audioList.size() - 1);
        return null;
    }

    public long getAudioByteSize() {
        VideoSingleBean.FormatsDTO audio = getAudio();
        if (audio == null)
            return 0;
        return audio.filesize > 0 ? audio.filesize : audio.filesize_approx;
    }

    public Command getDownLoadArgs() {
        // Width 0 marks an audio-only format.
        if (formatSrc.width == 0) {
            return CommandDefault.getDownLoadAudioArgs(downLoadInfo.getDownUrl(), downLoadInfo.title + ".%(ext)s", 0);
        } else {
            return CommandDefault.getDownLoadVideoArgs(downLoadInfo.getDownUrl(), downLoadInfo.title + ".%(ext)s", getMinPx());
        }
    }

    public static int getP(int width, int height) {
        if (width == widthNotUse)
            return 1080;

        // The smaller side decides and is then snapped to a bucket: 1920x1080 gives 1080, 854x480
        // gives 480 and 350 gives 320. Values above 1400 (2560x1440 gives 1440) and values of 100
        // or less are kept as they are.
        int px = width > height ? height : width;
        // 超过1400的保持原值
        if (px <= 1400) {
            if (px > 900) {
                px = 1080;
            } else if (px > 600) {
                px = 720;
            } else if (px > 400) {
                px = 480;
            } else if (px > 300) {
                px = 320;
            } else if (px > 200) {
                px = 240;
            } else if (px > 100) {
                px = 140;
            }
        }
        return px;
    }

}
