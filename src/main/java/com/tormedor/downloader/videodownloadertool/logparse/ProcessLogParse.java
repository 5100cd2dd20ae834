/*
 * Turns the downloader's output lines into state. A JSON line becomes videoInfo and is also cached
 * through CommandDefault. A format(s) line gives the chosen format ids and the expected total
 * allSize, a Destination line gives the output path, and stderr lines can set errorMsg. Progress
 * is not read from the text: refreshProgress adds up file sizes next to the destination and
 * divides by allSize. The instance is its own log handler, so lines come in from both reader
 * threads.
 */
package com.tormedor.downloader.videodownloadertool.logparse;

import galteto.android.LogTool;

import com.tormedor.downloader.videodownloadertool.logparse.bean.CommandDefault;
import com.tormedor.downloader.videodownloadertool.logparse.bean.ErrorMsg;
import com.tormedor.downloader.videodownloadertool.logparse.bean.VideoFormat;
import com.tormedor.downloader.videodownloadertool.logparse.bean.VideoInfo;
import com.tormedor.downloader.videodownloadertool.logparse.bean.VideoPlayList;
import com.tormedor.downloader.videodownloadertool.logparse.bean.VideoSingleBean;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ProcessLogParse extends ProcessHandler implements ProcessHandler.ProcessLogHandler {
    public VideoInfo videoInfo;
    public ErrorMsg errorMsg;
    HashMap<String, Float> bytesDown = new HashMap<>();

    public String currDownDestination = "";
    public long allSize = 0;
    public float downAllSize = 0;// 当前下载的大小
    /**
     * Format ids from the format(s) line, such as a video and an audio id.
     */
    String[] fromatDownloadId;//下载文件+声音id
    public float progress;
    public String url = "";
    VideoFormat downLoadFormat;

    public ProcessLogParse(String url) {
        super();
        this.processLogHandler = this;
        this.url = url;
    }

    public void onProgress(float progress) {
        System.out.println("--------------------------------------------------------------------------------------------当前下载进度：" + progress + "% ");
    }

    // 创建信息
    public static VideoInfo createVideoInfoByJsonStr(String json) {
        // Substring tests on the raw text decide the shape. A JSON object with both title and
        // formats is a single video. Otherwise channel_id or a playlist _type means a playlist,
        // parsed twice so the VideoInfo can be filled from the VideoPlayList. Anything else
        // returns null.
        if (json.startsWith("{")) {
            //下载列表信息
            if (json.contains("title") && json.contains("formats")) {
                LogTool.s("准备解析videoinfo->" + json);
                VideoInfo videoInfo;
                videoInfo = new Gson().fromJson(json, VideoInfo.class);
                videoInfo.init();
                videoInfo.logFormat();
                LogTool.s("解析完成videoinfo->" + videoInfo);
                return videoInfo;
            }
            //下播放列表信息
            if (json.contains("channel_id") || json.contains("\"_type\": \"playlist\"")) {
                VideoPlayList videoPlayList = new Gson().fromJson(json, VideoPlayList.class);
                VideoInfo videoInfo = new Gson().fromJson(json, VideoInfo.class);
                videoInfo.initByVideoPlayList(videoPlayList);
                LogTool.s("解析playlist完成-》" + videoInfo);
                return videoInfo;
            }
        }
        return null;
    }

    @Override
    public void onLog(LogType logType, String log) {
        // videoInfo becomes null if the JSON matches neither shape, but the raw line is still
        // cached.
        if (log.startsWith("{")) {
            videoInfo = createVideoInfoByJsonStr(log);
            CommandDefault.putInfoJson(url, log);
            return;
        }

        // This needs the earlier JSON line, because initSize looks up format sizes in videoInfo.
        if (log.contains("format(s):")) {
            initSize(log);
            return;
        }
        if (log.startsWith("[download] Destination:")) {
            currDownDestination = log.replace("[download] Destination:", "").trim();
            return;
        }


        //下载直播视频
        if (log.contains("frame=") && log.contains("bitrate=") && log.contains("speed=")) {
            LogTool.s("下载直播视频，有进度了");
            refreshProgress();
        }


        //====================以下为错误处理=================
        if (logType == LogType.logError) {
            if (log.contains("Use --cookies, --cookies-from-browser, --username and --password")
                    || log.contains("Sign in to confirm you")
            ) {
                errorMsg = ErrorMsg.getNeedLogin();
                return;
            }
            if (log.contains("ERROR: Unsupported URL")) {
                errorMsg = ErrorMsg.getUnsupported(log);
                return;
            }
        }
        initProgress(log);
    }

    public void initSize(String log) {
        if (!log.contains("format(s):")) return;

        // For a line ending in "format(s): 137+140", the text after the last colon splits on +
        // into ids 137 and 140, and allSize becomes the sum of getSize for the formats with those
        // ids. If videoInfo is null, allSize stays as it was.
        String quality = log.substring(log.lastIndexOf(":") + 1, log.length()).trim();
        fromatDownloadId = quality.split("\\+");
        LogTool.s("获取到下载的格式信息-》" + log);
        if (videoInfo != null) {
            System.out.println(videoInfo);
            long max = 0;
            for (VideoSingleBean.FormatsDTO format : videoInfo.formats) {
                for (String match_id : fromatDownloadId) {
                    if (format.format_id.equals(match_id)) {
                        max += (format.getSize(videoInfo.duration));
                        LogTool.s("找到了格式：" + allSize + "  " + format);
                        break;
                    }
                }
            }
            allSize = max;
            LogTool.s("下载总大小->" + allSize);
        }
    }

    public void initProgress(String log) {
        //log:
        // [download] Downloading item 9 of 9
        // [download]  69.6% of   48.56MiB at  105.78KiB/s ETA 00:03
        //[download] 100% of    9.72MiB in 00:00:00 at 27.14MiB/s
        //[download]   0.6% of  954.95MiB at   45.12KiB/s ETA 04:39
        if (log.startsWith("[download]") && log.contains("ETA")) {
            String[] infos = log.split(" ");
            List<String> downloadInfo = new ArrayList<>();
            for (String sinfo : infos) {
                if (sinfo.length() > 0) {
                    downloadInfo.add(sinfo);
                }
            }
            try {
                refreshProgress();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Synchronized: the stdout and stderr readers both call it, and it resets downAllSize.
    public synchronized void refreshProgress() {
        try {
            downAllSize = 0;// 当前下载的大小
            // Every file in the destination's directory is counted, not just the current one. With
            // an empty destination, getParentFile returns null, and the exception this causes is
            // caught below.
            File file = new File(currDownDestination).getParentFile();
            for (File listFile : file.listFiles()) {
                downAllSize += listFile.length();
            }

            // A zero total becomes 1 to avoid dividing by zero. For example, 50 MiB written of 100
            // MiB gives 50.
            if (this.allSize == 0) this.allSize = 1;// 要不然第一次会除以0 报错
            float allSize = this.allSize;
            float currSize = downAllSize;
            float progress = currSize * 100 / allSize;
            LogTool.s("当前下载->" + downAllSize + "   " + progress + "%  " + currDownDestination);
            // Progress never goes down, and it is capped at 98, so 99.5 is reported as 98 and this
            // method never reports completion.
            if (progress < this.progress) {
                return;
            }

            if (progress > 98) {
                progress = 98;
            }
            this.progress = progress;
            onProgress(progress);
        } catch (Exception e) {
            LogTool.e(e);
        }
    }

    /**
     * Only stores and prints the chosen format. allSize comes from the format(s) line, not from
     * here.
     */
    public void setDownLoadFormat(VideoFormat downLoadFormat) {
        this.downLoadFormat = downLoadFormat;

        System.out.println("准备下载：" + (downLoadFormat.byteSze / 1024 / 1024) + "M");
    }

}
