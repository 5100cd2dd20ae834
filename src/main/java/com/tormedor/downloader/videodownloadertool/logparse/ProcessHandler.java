/*
 * Reads a child process's stdout and stderr line by line on two background threads and passes each
 * line, tagged info or error, to an optional ProcessLogHandler. handleLog starts both readers and
 * then blocks on a latch of count two until both streams end. The latch is made once per instance
 * and not recreated, so after one process's streams have closed, later waits return at once.
 */
package com.tormedor.downloader.videodownloadertool.logparse;

import galteto.android.LogTool;

import com.tormedor.downloader.videodownloadertool.common.Platform;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.CountDownLatch;

public abstract class ProcessHandler {

    public enum LogType {
        logError,
        logInfo
    }

    public interface ProcessLogHandler {
        void onLog(LogType type, String log);
    }

    public Process process;
    public ProcessLogHandler processLogHandler;

    /**
     * 初始化启动选项
     *
     * @param processBuilder
     */
    public void initProcessBuilder(ProcessBuilder processBuilder) {
        Platform.initProcessBuilder(processBuilder);
    }

    public void onStart(Process process) {
        this.process = process;
    }

    /**
     * Both readers start before the wait, and each has its own thread, so output piling up on one
     * pipe cannot stall reading of the other.
     */
    public void handleLog(Process process) {
        read(LogType.logInfo, process.getInputStream());
        read(LogType.logError, process.getErrorStream());
        waitRead();
    }

    CountDownLatch countDownLatch_readInfo = new CountDownLatch(2);

    public void waitRead() {
        try {
            LogTool.s("waitRead begin->" + countDownLatch_readInfo.getCount());
            // An interrupt ends the wait early and is only logged, so handleLog can return while
            // the readers are still running.
            countDownLatch_readInfo.await();
            LogTool.s("waitRead end->" + countDownLatch_readInfo.getCount());
        } catch (InterruptedException e) {
            LogTool.e(e);
        }
    }

    public void read(LogType logType, InputStream inputStream) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    input2str(logType, inputStream);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    LogTool.s("从进程读取完数据了：" + logType + countDownLatch_readInfo.getCount());
                    // Counting down in finally releases waitRead even when a reader fails.
                    countDownLatch_readInfo.countDown();
                }

            }
        }.start();
    }

    public void input2str(LogType logType, InputStream inputStream) {
        // Platform.charset must match the child's output encoding, or the lines come out
        // garbled. The reader, and with it the process stream, is closed at the end.
        try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, Platform.charset))) {
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                onLogInner(logType, line);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Exceptions from the handler are caught here, so one bad line does not end the read loop for
     * the rest of the stream.
     */
    public void onLogInner(LogType logType, String log) {
        try {
            System.out.println("Log_" + logType + "->:" + log);
            if (processLogHandler != null) {
                processLogHandler.onLog(logType, log);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
