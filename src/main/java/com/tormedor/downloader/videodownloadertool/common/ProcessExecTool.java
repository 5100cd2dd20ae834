/*
 * Starts an external command and blocks until it ends. The String form splits the command into
 * arguments, honouring double quotes, and passes them to the varargs form. That form builds a
 * ProcessBuilder, lets the ProcessHandler configure it, starts the process, calls onStart and then
 * handleLog, waits for exit and destroys the process. getProcessId reads the private "pid" field
 * by reflection, and kill sends SIGTERM to a pid.
 */
package com.tormedor.downloader.videodownloadertool.common;

import com.blankj.utilcode.util.LogUtils;
import com.tormedor.downloader.videodownloadertool.logparse.ProcessHandler;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// 执行命令
public class ProcessExecTool {
    public static Process runCommandSync(ProcessHandler logInfo, String command) {
        List<String> matchList = new ArrayList<>();
        // Example: a "b c" d gives [a, b c, d]. A quote inside a word is not special: x"y z" gives
        // [x"y, z"].
        Pattern regex = Pattern.compile("\"([^\"]*)\"|(\\S+)");
        Matcher regexMatcher = regex.matcher(command);
        while (regexMatcher.find()) {
            if (regexMatcher.group(1) != null) {
                // Add double-quoted string without the quotes
                matchList.add(regexMatcher.group(1));
            } else {
                // Add unquoted word
                matchList.add(regexMatcher.group(2));
            }
        }
        return runCommandSync(logInfo, matchList.toArray(new String[0]));


    }


    /**
     * Every exception is caught and printed, so the return value is null if the builder failed to
     * start, and otherwise a process that has already exited.
     */
    public static Process runCommandSync(ProcessHandler logInfo, String... command) {
        System.out.println("kk执行命令:" + Arrays.toString(command));
        String s = String.join(" ", command);
        // Logs the command a second time with the ydlpCommand prefix removed, so only the tool
        // arguments show.
        System.out.println("kk执行命令:" + s.replace(Platform.ydlpCommand, ""));
        Process process = null;
        try {
            ProcessBuilder processBuilder = new ProcessBuilder(command);
            if (logInfo != null) {
                // The handler must configure the builder before start(), because environment
                // changes made after start do not reach the child.
                logInfo.initProcessBuilder(processBuilder);
            }
            process = processBuilder.start();
            if (logInfo != null) {
                logInfo.onStart(process);
            }
            try {

                // The pid is read here only for logging; any reflection failure is ignored.
                Field field = process.getClass().getDeclaredField("pid");
                field.setAccessible(true);
                int pid = field.getInt(process);
                System.out.println("kk进程启动->" + pid);
            } catch (Exception e) {
            }


            if (logInfo != null) {
                logInfo.handleLog(process);
            }
            // waitFor blocks the calling thread until the child exits; destroy then runs on the
            // finished process.
            process.waitFor();
            process.destroy();
            System.out.println("kk进程结束->" + process);


        } catch (Exception e) {
            e.printStackTrace();
        }
        return process;
    }


    /**
     * 通过反射获取进程 ID
     *
     * @param process 进程对象
     * @return 进程 ID
     */
    public static int getProcessId(Process process) {
        // Returns 0 whenever the field cannot be found or read.
        try {
            Field field = process.getClass().getDeclaredField("pid");
            field.setAccessible(true);
            return field.getInt(process);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 终止指定 ID 的进程
     *
     * @param pid 进程 ID
     */
    public static void kill(int pid) {
        try {
            //发送SIGTERM信号以终止进程
            android.os.Process.sendSignal(pid, 15);//SIGTERM=15
        } catch (Exception e) {
            LogUtils.e(e);

        }
    }


}
