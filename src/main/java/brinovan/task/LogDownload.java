/*
 * Feeds download-process output into a video task. It records the process id at start, copies
 * progress, total size and downloaded bytes into the task on each progress update, and stores the
 * latest log line.
 */
package brinovan.task;

import com.tormedor.downloader.videodownloadertool.common.ProcessExecTool;
import com.tormedor.downloader.videodownloadertool.logparse.ProcessHandler;
import com.tormedor.downloader.videodownloadertool.logparse.ProcessLogParse;

import java.io.File;

/**
 * 下载时解析log
 */
public class LogDownload extends ProcessLogParse {
    private final VideoTask videoTask;

    public LogDownload(VideoTask videoTask, String tag) {
        super(tag);
        this.videoTask = videoTask;
    }

    @Override
    public void onStart(Process process) {
        super.onStart(process);
        videoTask.processId_down = ProcessExecTool.getProcessId(process);
    }

    @Override
    public void onProgress(float progress) {
        super.onProgress(progress);
        videoTask.progress = progress;
        videoTask.setSize_all(allSize);
        videoTask.size_curr_download = (long) downAllSize;
        // The temporary folder is the parent of the file being written. new File throws if
        // currDownDestination is still null when progress arrives.
        videoTask.fileTemPath = new File(currDownDestination).getParentFile().toString();
        videoTask.notifyChange(false);
    }

    @Override
    public void onLog(ProcessHandler.LogType logType, String log) {
        super.onLog(logType, log);
        videoTask.setLogTem(log);
    }
}
