/*
 * Runs the yt-dlp command for one URL. getInfo adds the flags --flat-playlist -F -J -v and the
 * cookie arguments, then runs the command with a ProcessLogParse and polls it for videoInfo or
 * errorMsg. downLoad takes the URL from a VideoFormat, fetches the info, then runs that format's
 * download arguments with the same parser. logInfo is shared by all calls. getInfo only runs when
 * logInfo is null, so later calls on the same instance reuse the first result.
 */
package com.tormedor.downloader.videodownloadertool.common;

import galteto.android.ui.webview.KKWebView;

import com.tormedor.downloader.videodownloadertool.logparse.ProcessLogParse;
import com.tormedor.downloader.videodownloadertool.logparse.bean.Command;
import com.tormedor.downloader.videodownloadertool.logparse.bean.VideoFormat;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class YTool {


    String url;

    public YTool(String url) {
        this.url = url;
    }

    public ProcessLogParse logInfo;

    public void initByVideoFormat(VideoFormat videoFormat) {
        url = videoFormat.downLoadInfo.original_url;
    }

    public void getInfo() {
        String options = Platform.ydlpCommand + "  --flat-playlist  -F -J -v" + KKWebView.CookieTool.getCookieCommand(this.url);
        List<String> cmd = splitCommand(options);
        // "--" ends the options, so the URL is read as a positional argument even if it starts
        // with "-".
        cmd.add("--");
        cmd.add(this.url);
        if (logInfo == null) {
            logInfo = new ProcessLogParse(this.url);
            ProcessExecTool.runCommandSync(logInfo, cmd.toArray(new String[0]));
            // Polls up to 100 times, 200 ms apart (about 20 s), after the process has returned,
            // and stops once the parser holds either videoInfo or errorMsg.
            for (int i = 0; i < 100; i++) {
                try {
                    if (logInfo.videoInfo != null || logInfo.errorMsg != null) {
                        break;
                    }
                    try {
                        Thread.sleep(200);
                    } catch (Exception e) {

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            }
        }
    }


    public void stop() {
        // Needs logInfo to be set, which only getInfo, downLoad or an outside assignment does.
        ProcessExecTool.kill(ProcessExecTool.getProcessId(logInfo.process));

    }

    /**
     * Uses the same quote-aware split as ProcessExecTool.runCommandSync(ProcessHandler, String).
     */
    private static List<String> splitCommand(String command) {
        List<String> matchList = new ArrayList<>();
        Matcher regexMatcher = Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(command);
        while (regexMatcher.find()) {
            matchList.add(regexMatcher.group(1) != null ? regexMatcher.group(1) : regexMatcher.group(2));
        }
        return matchList;
    }

    public void downLoad(VideoFormat videoFormat) {
        initByVideoFormat(videoFormat);
        // If logInfo already exists, no new info fetch happens, and the download reuses the
        // earlier parser.
        getInfo();
        try {
            logInfo.setDownLoadFormat(videoFormat);
            Command c = videoFormat.getDownLoadArgs();
            // Adds the interpreter and script prefix in front of the format's download arguments.
            c.insert(0, Platform.ydlpCommand);
            ProcessExecTool.runCommandSync(logInfo, c.toArray());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void runCommandSync(Command command) {
        try {
            Command c = new Command(Platform.ydlpCommand);
            c.add(command.toArray());
            // logInfo may still be null here; runCommandSync then skips every handler call.
            ProcessExecTool.runCommandSync(logInfo, c.toArray());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
