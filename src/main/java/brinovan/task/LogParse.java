/*
 * Feeds parsing-process output into a video task. It stores that process's id in processId_parse,
 * a field separate from the download id that LogDownload sets, and passes each log line to the
 * task.
 */
package brinovan.task;

import com.tormedor.downloader.videodownloadertool.common.ProcessExecTool;
import com.tormedor.downloader.videodownloadertool.logparse.ProcessHandler;
import com.tormedor.downloader.videodownloadertool.logparse.ProcessLogParse;

/**
 * 解析的时候回调log
 */
public class LogParse extends ProcessLogParse {
    private final VideoTask videoTask;

    public LogParse(VideoTask videoTask, String tag) {
        super(tag);
        this.videoTask = videoTask;
    }

    @Override
    public void onStart(Process process) {
        super.onStart(process);
        videoTask.processId_parse = ProcessExecTool.getProcessId(process);
    }

    @Override
    public void onLog(ProcessHandler.LogType logType, String log) {
        super.onLog(logType, log);
        videoTask.setLogTem(log);
    }
}
