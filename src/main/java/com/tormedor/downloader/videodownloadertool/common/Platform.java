/*
 * Holds process-wide settings for launching the download command: the platform flag, the charset,
 * the command prefix built from ProcessEnvironment paths, and the download and temp directories.
 * The static initializer calls App.waitInit() first, then reads ProcessEnvironment fields and the
 * stored path from MapDB. setDownLoadPath keeps the field, the temp directory, the directories on
 * disk and the stored value in step. initProcessBuilder adds the bundled-tool environment only
 * when isAndroid is true.
 */
package com.tormedor.downloader.videodownloadertool.common;

import galteto.android.LogTool;
import galteto.android.common.MapDB;

import com.blankj.utilcode.util.LogUtils;

import java.io.File;

import brinovan.App;

public class Platform {

    public static boolean isAndroid;
    public static String charset;
    public static String ydlpCommand;
    private static String downLoadPath;
    public static String downLoadPathTemp;

    static {
        App.waitInit();
        isAndroid = true;
        charset = "utf-8";
        // Example: with interpreter P, script S and ffmpeg F this yields "P S --ffmpeg-location F
        // ", with a trailing space so options can follow directly.
        ydlpCommand=ProcessEnvironment.pythonPath+" "+ProcessEnvironment.ytdlpPath+" --ffmpeg-location "+ProcessEnvironment.ffmpegPath+" ";
        String path = MapDB.loadObj("downLoadPath",String.class);
        // An empty stored value falls back to the default Download subfolder.
        if(path.length()<1){
           downLoadPath="/storage/emulated/0/Download/EaseUsVideo";
        }else {
            downLoadPath=path;
        }
        setDownLoadPath(downLoadPath);

    }



    /**
     * Overrides the Android values set in the static block; it leaves downLoadPathTemp alone and
     * creates no directories.
     */
    public static void initWindows() {
        isAndroid = false;
        charset = "gbk";
        ydlpCommand = "y";
        downLoadPath =  "d://a/";
    }

    public static void setDownLoadPath(String downLoadPath){
        Platform.downLoadPath=downLoadPath;
        // The temp path is always reset to the app cache directory, whatever path is passed in.
        downLoadPathTemp =App.getApp().getCacheDir().getAbsolutePath();
        checkDir();
        MapDB.saveObj(true,"downLoadPath",downLoadPath);
        LogTool.s("下载路径-》"+downLoadPath);
    }

    private static void checkDir() {
        File dir = new File(downLoadPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File downLoadPathTempdir = new File(downLoadPathTemp);
        if (!downLoadPathTempdir.exists()) {
            downLoadPathTempdir.mkdirs();
        }
    }

    /**
     * Runs checkDir on every read, so directories deleted since startup are created again before
     * the path is returned.
     */
    public static String getDownLoadPath(){
        checkDir();
        return  downLoadPath;
    }

    public static void initProcessBuilder(ProcessBuilder pb){
        if (isAndroid) {
            ProcessEnvironment.initProcessBuilder(pb);
        }
    }












    /**
     * Instance method; unlike ProcessExecTool.kill, which sends 15, it sends signal 2.
     */
    public void kill(int pid)  {
        try {
            //发送SIGINT信号以中断进程
            android.os.Process.sendSignal(pid, 2);//2==SIGINT
        } catch (Exception e) {
            LogUtils.e(e);

        }
    }




}
