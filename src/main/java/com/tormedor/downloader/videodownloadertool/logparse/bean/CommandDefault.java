/*
 * Builds downloader argument lists and keeps a per-URL cache of the JSON info the downloader
 * returns. Every builder starts from getDefaultDownLoadArgs, which adds the executable, URL,
 * output folder, name template, fragment count, any cached info file, a temporary folder and any
 * cookie file, in that order. The parse, video and audio builders then append their own options.
 * putInfoJson stores fetched info keyed by the URL, and getInfoJsonFile serves it for thirty
 * minutes, so a download within that window passes the saved file instead of fetching the info
 * again.
 */
package com.tormedor.downloader.videodownloadertool.logparse.bean;

import galteto.android.LogTool;
import galteto.android.common.FileTool;
import galteto.android.ui.webview.KKWebView;

import com.tormedor.downloader.videodownloadertool.common.Platform;
import com.tormedor.downloader.videodownloadertool.logparse.ProcessLogParse;

import java.io.File;
import java.io.FileInputStream;

import brinovan.task.VideoSetting;

public class CommandDefault {
    static String cacheDir = "videoCache";

    public static Command getParseArgs(String url) {
        Command parseArgs = getDefaultDownLoadArgs(url, "");
        // -F and -J only list formats and print the info as JSON, and --flat-playlist leaves
        // playlist entries unresolved, so this run downloads no media.
        parseArgs.add("--flat-playlist", "-F", "-J", "-v");
        return parseArgs;
    }

    public static Command getDownLoadVideoArgs(String url, String fileName, int px) {
        Command downLoadArgs = getDefaultDownLoadArgs(url, fileName);
        downLoadArgs.add("--recode-video", "mp4");
        // A positive px adds a sort that prefers resolutions up to that height and then extension,
        // e.g. 720 gives "res:720,ext"; zero or less leaves the default choice.
        if (px > 0)
            downLoadArgs.add("-S", "res:" + px + ",ext");
        return downLoadArgs;
    }

    public static Command getDownLoadAudioArgs(String url, String fileName, int quality) {
        // A negative quality is raised to 0, e.g. -3 becomes 0.
        if (quality < 0)
            quality = 0;
        Command downLoadArgs = getDefaultDownLoadArgs(url, fileName);
        downLoadArgs.add("-x");
        downLoadArgs.add("--audio-format", "mp3");
        downLoadArgs.add("--audio-quality", quality + "");
        return downLoadArgs;
    }

    public static String getTemFile(String outPutTemp) {
        String s = Platform.downLoadPathTemp + "/" + outPutTemp + "_t";
        // The folder is created under the temp root, named after the output template or file name
        // plus "_t".
        new File(s).mkdirs();
        return s;
    }

    public static Command getDefaultDownLoadArgs(String url, String fileName) {
        Command downLoadArgs = new Command(Platform.ydlpCommand);
        downLoadArgs.add(url, "-P", Platform.getDownLoadPath(), "-v");
        String outPutTemp = "[@]%(title)s[%(id)s].%(ext)s";
        if (fileName != null && fileName.length() != 0)
            outPutTemp = FileTool.buildFileName(fileName);
        downLoadArgs.add("-o", outPutTemp);
        downLoadArgs.add("-N", "10");
        // Looking the file up deletes a stale cache as a side effect, and an empty file is not
        // passed on.
        File infoJsonFile = getInfoJsonFile(url);
        if (null != infoJsonFile && infoJsonFile.length() > 0) {
            downLoadArgs.add("--load-info-json", infoJsonFile.getAbsolutePath());
        }

        // Intermediate files go to a folder named after the output, so runs with different names
        // keep their partial files apart.
        downLoadArgs.add("-P", "temp:" + getTemFile(outPutTemp));
        String cookieFilePath = KKWebView.CookieTool.getCookieFilePath(url);
        if (cookieFilePath.length() > 0)
            downLoadArgs.add("--cookies", cookieFilePath);
        return downLoadArgs;
    }

    public static CommandVideo getCommandBySetting(VideoSetting.VideoSettingFormat settingFormat, String videoTitle, String url) {
        CommandVideo downLoadMake = new CommandVideo();
        downLoadMake.fileDownloadDir = Platform.getDownLoadPath();
        Command results;
        if (settingFormat.isVideo()) {
            String fileName = FileTool.buildFileName(videoTitle + "_" + settingFormat.getFileNameAdd() + ".mp4");
            // commandStr must parse as an int, which becomes the height limit; a non-numeric value
            // throws NumberFormatException.
            results = getDownLoadVideoArgs(url, fileName, Integer.valueOf(settingFormat.commandStr));
            downLoadMake.setFileName(fileName);
        } else {
            String fileName = FileTool.buildFileName(videoTitle + "_" + settingFormat.getFileNameAdd() + ".mp3");
            results = getDownLoadAudioArgs(url, fileName, 0);
            // The setting's own options are appended after the defaults, which include quality 0.
            results.addInOneStr(settingFormat.commandStr);
            downLoadMake.setFileName(fileName);
        }
        // Copies the finished tokens into the CommandVideo, which started empty.
        downLoadMake.add(results.toArray());
        return downLoadMake;
    }


    public static void putInfoJson(String url, String json) {
        // Not getInfoJsonFile, which gives null for a file not yet written.
        File infoJsonFile = FileTool.createCacheFile(cacheDir, FileTool.buildFileName(url));
        if (infoJsonFile != null) {
            infoJsonFile.delete();
            FileTool.write(infoJsonFile, json.getBytes());
        }
    }

    public static File getInfoJsonFile(String url) {
        File f = FileTool.createCacheFile(cacheDir, FileTool.buildFileName(url));
        // A missing file reports lastModified 0, so it also counts as older than 30 minutes
        // (1,800,000 ms) and null is returned; an existing file past that age is deleted first.
        if (System.currentTimeMillis() - f.lastModified() > 30 * 60 * 1000) {
            f.delete();
            f = null;
        }
        return f;
    }

    public static String getInfoJson(String url) {
        try {
            File infoJsonFile = getInfoJsonFile(url);
            if (infoJsonFile != null)
                return FileTool.readAllString(new FileInputStream(infoJsonFile));
        } catch (Exception e) {
            LogTool.e(e);
        }
        // Empty string when there is no fresh cache or the read failed.
        return "";
    }

    public static VideoInfo getInfoCache(String url) {
        // The parser is called even with no cache, and then it gets an empty string.
        return ProcessLogParse.createVideoInfoByJsonStr(getInfoJson(url));
    }
}
