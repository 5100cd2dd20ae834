/*
 * Runs one download job as a Runnable. run() gets parse info, either from a cache keyed by URL or
 * by running a parse command synchronously through a LogParse reader. It then checks the result,
 * turns a playlist into child tasks, builds a CommandVideo and runs the download command
 * synchronously. Each state change goes through setDownLoadState, which notifies
 * VideoTaskControl's change tool, and outcomes are reported to the shared static TaskListener.
 * stop() marks the stop as user-made and kills both process ids, so the finally block of run()
 * ends in pause rather than error. A download counts as successful only when the command returned
 * normally and the file at filePath is non-empty.
 */
package brinovan.task;

import galteto.android.LogTool;
import galteto.android.common.FileTool;

import com.blankj.utilcode.util.LogUtils;
import com.tormedor.downloader.videodownloadertool.common.Platform;
import com.tormedor.downloader.videodownloadertool.common.ProcessExecTool;
import com.tormedor.downloader.videodownloadertool.logparse.bean.Command;
import com.tormedor.downloader.videodownloadertool.logparse.bean.CommandDefault;
import com.tormedor.downloader.videodownloadertool.logparse.bean.CommandVideo;
import com.tormedor.downloader.videodownloadertool.logparse.bean.ErrorMsg;
import com.tormedor.downloader.videodownloadertool.logparse.bean.VideoInfo;
import com.tormedor.downloader.videodownloadertool.logparse.bean.VideoSingle;
import com.tormedor.downloader.videodownloadertool.logparse.bean.VideoSingleBean;

import java.io.File;

import brinovan.task.check.VideoTaskCheckTool;

public class VideoTask extends VideoTaskBean implements Runnable {

    /**
     * Shared by every task; getTaskListener fills it with an empty anonymous TaskListener when it
     * is null.
     */
    public static TaskListener taskListener;
    public transient VideoInfo videoInfo;
    public ErrorMsg.ErrorType errorType;
    private ErrorMsg errorMsg;

    /**
     * processId_parse and processId_down are the ids stop() passes to ProcessExecTool.kill.
     */
    public transient int priorit, processId_parse, processId_down;
    protected transient boolean isRunning = false;

    public transient boolean uiIsShowSelect = false;
    public transient boolean uiIsSelected = false;

    public transient String logTem = "";
    DownLoadState downLoadState = DownLoadState.waitDownload;
    /**
     * Set by stop() and by the playlist branch of run(); the finally block of run() reads and
     * clears it to choose pause over error.
     */
    boolean stopByUser = false;
    /**
     * Whole seconds added up over runs; reset to 0 when a run ends without success.
     */
    public long timeDownload = 0;
    /**
     * -1 means no user-chosen format; any value above -1 makes isUseFormatByUser true, so
     * getCommand builds explicit audio or video args.
     */
    public int quality = -1;

    public String parentUrl;//为了记录从播放列表里面下载的

    public String formatNote;

    public boolean isRunning() {
        return isRunning;
    }

    public VideoTask(String url) {
        downLoadUrl = url;
        title = url;
        init();
    }


    /**
     * Builds a child task from a playlist entry. Without original_url, the last format supplies
     * the URL. If that format reports both sizes as 0, every format with a positive size is
     * scanned first; setSize_all ignores values below 2, so filesize wins over filesize_approx.
     * Example: sizes [500, 0] give 500 from the scan, and the last format's zeros are then
     * ignored.
     */
    public VideoTask(String parentUrl, VideoSingle single) {
        String url = single.original_url;
        if (single.original_url == null) {
            if (single.formats != null && single.formats.size() > 0) {
                VideoSingleBean.FormatsDTO f = single.formats.get(single.formats.size() - 1);
                if (f.filesize == 0 && f.filesize_approx == 0) {
                    for (VideoSingleBean.FormatsDTO f2 : single.formats) {
                        if (f2.filesize > 0 || f2.filesize_approx > 0) {
                            setSize_all(f2.filesize_approx);
                            setSize_all(f2.filesize);
                        }
                    }
                }
                setSize_all(f.filesize_approx);
                setSize_all(f.filesize);
                url = f.url;
            }
        }

        downLoadUrl = url;
        title = downLoadUrl;
        setDuration(single.duration);
        thumbnail = single.thumbnail;
        this.parentUrl = parentUrl;

        init();
    }

    /**
     * For a user-chosen format: format_id is kept in formatNote, and a quality of 0 or more stops
     * run() from replacing this title.
     */
    public VideoTask(String url, String title, String format_id, String ext, int quality) {
        downLoadUrl = url;
        this.title = title;
        this.ext = ext;
        this.quality = quality;
        this.formatNote = format_id;
        init();
    }

    /**
     * Keeps errorType in step with errorMsg; null clears both.
     */
    public void setErrorMsg(ErrorMsg errorMsg) {
        this.errorMsg = errorMsg;
        if (errorMsg != null) {
            this.errorType = errorMsg.errorType;
        } else {
            errorType = null;
        }

    }

    public boolean isFromPlayList() {
        return parentUrl != null;
    }

    public String isFromPlayListEventStr() {
        return isFromPlayList() ? "Multiple" : "Single";
    }

    public void init() {
        getTaskListener();
    }

    public void setLogTem(String log) {
        // Caps the stored log at 800 characters; log must not be null.
        logTem = log.length() > 800 ? log.substring(0, 800) : log;
    }

    public boolean hasParse() {
        // getDuration may probe the file at filePath when the stored duration is 0.
        return videoInfo != null && getDuration() > 0;
    }

    public DownLoadState getDownLoadState() {
        return downLoadState;
    }

    public void setDownLoadState(DownLoadState downLoadState) {
        setDownLoadState(downLoadState, true);
    }

    /**
     * save=false skips the change notification, but success still goes to
     * VideoTaskControl.endSuccessTask either way.
     */
    public void setDownLoadState(DownLoadState downLoadState, boolean save) {

        LogTool.s("videotask  setDownLoadState:" + this.downLoadState + " >" + downLoadState);
        this.downLoadState = downLoadState;
        if (downLoadState == DownLoadState.downloadSuccess) {
            VideoTaskControl.endSuccessTask(this);
        }
        if (save) {
            notifyChange(true);
        }
    }

    public void setRunning(boolean running) {
        LogTool.s("videotask  setRunning:" + this.isRunning + " >" + running);
        isRunning = running;

    }

    /**
     * stopByUser is set before the kills so the finally block of run() treats the ended command as
     * a pause. Each kill has its own catch, so a failure in the first still lets the second run.
     */
    public void stop() {
        stopByUser = true;
        setDownLoadState(DownLoadState.pause);
        try {
            ProcessExecTool.kill(processId_parse);
        } catch (Exception e) {
            LogTool.e(e);
        }
        try {
            ProcessExecTool.kill(processId_down);
        } catch (Exception e) {
            LogTool.e(e);
        }
    }

    @Override
    public void run() {
        // Checked before the try, so a second call leaves the live run and its finally alone.
        if (isRunning()) {
            LogTool.s("已经启动任务了");
            return;
        }
        // Cleared for each run so an earlier stop does not turn this run's failure into a pause.
        stopByUser = false;
        long timeStart = System.currentTimeMillis();
        boolean ok = false;
        try {
            // The finally block still runs here; it sees the success state and reports nothing.
            if (getDownLoadState() == DownLoadState.downloadSuccess) {
                LogTool.s("已经下载成功了");
                return;
            }

            setLogTem("开始");
            setRunning(true);
            setErrorMsg(null);
            setDownLoadState(DownLoadState.parseIng);
            LogTool.s("启动任务" + downLoadUrl);

            try {
                // After this return the finally block sets error_download, clears the cached info
                // and reports a failed download.
                if (!FileTool.isDiskAvailable()) {
                    setErrorMsg(ErrorMsg.getErrorMsg(ErrorMsg.ErrorType.insufficientStorage, ""));
                    return;
                }

                // A cached result skips the parse command entirely.
                videoInfo = CommandDefault.getInfoCache(downLoadUrl);
                if (videoInfo == null) {
                    LogTool.s("开始解析");
                    LogParse logParse = new LogParse(this, downLoadUrl);
                    getTaskListener().Info_StartAnalysis(this);

                    // Blocks until the parse process ends; the result is then read from
                    // logParse.videoInfo and logParse.errorMsg.
                    ProcessExecTool.runCommandSync(logParse, CommandDefault.getParseArgs(downLoadUrl).toArray());
                    LogTool.s("解析完成了->", downLoadUrl, logParse, logParse.videoInfo, logParse.errorMsg);
                    // Uses the parser's error first, then this task's current error, else a new
                    // parseError. Because error_parsing is set, the finally block keeps that state
                    // and leaves the cache alone.
                    if (logParse.videoInfo == null) {
                        if (errorMsg == null) {
                            errorMsg = new ErrorMsg(ErrorMsg.ErrorType.parseError);
                        }
                        setErrorMsg(logParse.errorMsg != null ? logParse.errorMsg : errorMsg);
                        setDownLoadState(DownLoadState.error_parsing);
                        getTaskListener().Result_Analysis(this, false, logTem);
                        return;
                    } else {
                        videoInfo = logParse.videoInfo;
                        getTaskListener().Result_Analysis(this, true, null);
                    }
                } else {
                    LogTool.s("有缓存的解析数据，不用解析了" + videoInfo.title + "  " + downLoadUrl);
                }

                LogTool.s("开始checkVideo");
                // A non-null result fails with error_download; the finally block then also clears
                // the cached info and reports failure.
                ErrorMsg msg = VideoTaskCheckTool.checkVideo(this);

                if (msg != null) {
                    setErrorMsg(msg);
                    setDownLoadState(DownLoadState.error_download);
                    return;
                }
                // A playlist becomes one task per entry, each carrying this URL as parentUrl, and
                // this task is removed. Its end is a stop, not a failure: the finally block keeps
                // the cached parse and reports no failed download.
                if (videoInfo.isPlayList()) {
                    for (VideoSingle v : videoInfo.entries) {
                        VideoTaskControl.addTask(new VideoTask(downLoadUrl, v), true, null);
                    }
                    stopByUser = true;
                    VideoTaskControl.deleteTask(this);
                    return;
                }

                // The parsed title is used only when no user format was chosen.
                if (!isUseFormatByUser()) {//从列表里解析的，会有任务标题，要保留下来，和用户修改过的标题
                    if (videoInfo.title != null) {
                        title = videoInfo.title;
                    }
                }
                if (videoInfo.duration > 0) {
                    setDuration(videoInfo.duration);
                }
                if (videoInfo.thumbnail != null) {
                    thumbnail = videoInfo.thumbnail;
                }
                // Publishes the parsed metadata before the state moves to downloadIng.
                notifyChange(true);
                setDownLoadState(DownLoadState.downloadIng);

                CommandVideo command = getCommand();
                // Set before the download so the finally block can check the file, using the name
                // getCommand chose.
                filePath = command.fileDownloadDir + "/" + command.getFileName();

                LogDownload logDownload = new LogDownload(this, downLoadUrl);
                logDownload.videoInfo = videoInfo;

                getTaskListener().Info_StartDownload(this);
                ProcessExecTool.runCommandSync(logDownload, command.toArray());
                // The download's error is recorded but ok is still set; success is then decided by
                // the file size.
                setErrorMsg(logDownload.errorMsg);

                LogTool.s("下载完成了->", downLoadUrl, filePath);
                ok = true;
            } catch (Exception e) {
                LogUtils.e(e);
            }
        } catch (Exception e) {
            LogTool.e(e);
        } finally {
            // Integer division drops the sub-second part; 2500 ms adds 2.
            timeDownload += (System.currentTimeMillis() - timeStart) / 1000;
            setRunning(false);
            // Success needs both ok and a non-empty file at filePath.
            if (ok && new File(filePath + "").length() > 0) {
                setDownLoadState(DownLoadState.downloadSuccess);
                downloadEnd();
                getTaskListener().Result_Download(this, true);
            }
            boolean hasDownSuc = getDownLoadState() == DownLoadState.downloadSuccess;
            // A user stop or a playlist split ends here: any state but success becomes pause with
            // the error cleared, and no failure is reported.
            if (stopByUser) {
                stopByUser = false;
                if (!hasDownSuc) {
                    setDownLoadState(DownLoadState.pause);
                    setErrorMsg(null);
                }
                return;
            }
            // error_parsing keeps its state and cache entry; any other state becomes
            // error_download, and the cached info for the URL is overwritten with an empty string.
            if (!hasDownSuc) {
                timeDownload = 0;
                if (getDownLoadState() != DownLoadState.error_parsing) {
                    setDownLoadState(DownLoadState.error_download);
                    LogTool.s("下载失败-》" + downLoadUrl + "  删除解析数据");
                    CommandDefault.putInfoJson(downLoadUrl, "");
                }
                getTaskListener().Result_Download(this, false);
            }
        }
    }

    public boolean isUseFormatByUser() {
        return quality > -1;
    }

    public boolean isAudio() {
        return (ext + "").endsWith("mp3");
    }

    public CommandVideo getCommand() {
        // Sanitized title, "_", id, then ext, which carries its own dot; title "a/b", id 123 and
        // ext ".mp4" give "a_b_123.mp4".
        String fileName = toFileNamePart(title) + "_" + id + ext;
        CommandVideo commandVideo;
        // Audio args are used when ext ends in "mp3"; the directory comes from
        // Platform.getDownLoadPath.
        if (isUseFormatByUser()) {
            Command cmd = isAudio() ? CommandDefault.getDownLoadAudioArgs(downLoadUrl, fileName, quality) : CommandDefault.getDownLoadVideoArgs(downLoadUrl, fileName, quality);

            commandVideo = new CommandVideo();
            commandVideo.fileDownloadDir = Platform.getDownLoadPath();
            commandVideo.setFileName(fileName);
            commandVideo.add(cmd.toArray());
        } else {//using user setting
            commandVideo = CommandDefault.getCommandBySetting(VideoSetting.getSettingFormat(this), fileName, downLoadUrl);
        }
        return commandVideo;
    }

    private static String toFileNamePart(String name) {
        // Replaces both path separators and NUL with '_'; a null title becomes "null".
        return String.valueOf(name).replace('/', '_').replace('\\', '_').replace('\0', '_');
    }

    /**
     * Finished tasks notify as ChangeType.All, all others as Downloading.
     */
    protected void notifyChange(boolean save) {
        if (getDownLoadState() == DownLoadState.downloadSuccess) {
            VideoTaskControl.videoTaskChangeTool.notifyChange(save, VideoTaskChangeTool.ChangeType.All, this);
        } else {
            VideoTaskControl.videoTaskChangeTool.notifyChange(save, VideoTaskChangeTool.ChangeType.Downloading, this);
        }
    }

    /**
     * Creates the shared listener lazily.
     */
    public TaskListener getTaskListener() {
        if (taskListener == null) {
            taskListener = new TaskListener() {
            };
        }
        return taskListener;
    }
}
