/*
 * Works out where the bundled Python, ffmpeg and yt-dlp files live and which environment variables
 * child processes need. initPath fills the static fields and then releases initCountDown.
 * initProcessBuilder blocks on that latch, so a builder is only configured after initPath has run
 * at least once. Calling initPath again overwrites the fields, and the latch stays released.
 */
package com.tormedor.downloader.videodownloadertool.common;

import android.content.Context;

import galteto.android.LogTool;

import java.io.File;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class ProcessEnvironment {
    public static String baseName = "youtubedl-android";
    public static String packagesRoot = "packages";
    public static String pythonDirName = "python";
    public static String pythonBinName = "libpython.so";
    public static String ffmpegDirName = "ffmpeg";
    public static String ffmpegBinName = "libffmpeg.so";
    public static String aria2cDirName = "aria2c";
    public static String pythonLibVersion = "pythonLibVersion";
    public static String ytdlpDirName = "yt-dlp";
    public static String ytdlpBin = "yt-dlp";
    /**
     * Has a count of one, so the first initPath opens it for good; later countDown calls have no
     * effect.
     */
    public static CountDownLatch initCountDown = new CountDownLatch(1);
    public static String pythonLibName = "libpython.zip.so";
    public static String ENV_LD_LIBRARY_PATH = "";
    public static String ENV_SSL_CERT_FILE = "";
    public static String ENV_PYTHONHOME="";
    public static File binDir;
    public static File pythonPath;
    public static File ffmpegPath;
    public static File ytdlpPath;

    public static void init(Context appContext) {
        initPath(appContext);
    }

    public static void initPath(Context appContext) {
        File baseDir = new File(appContext.getNoBackupFilesDir(), baseName);
        if (!baseDir.exists()) {
            baseDir.mkdirs();
        }
         // Python and ffmpeg run as the .so files in the app's native library directory; their
         // paths are set below from this directory.
         binDir = new File(appContext.getApplicationInfo().nativeLibraryDir);
        if (binDir.exists()) {
            LogTool.s("binDir        ->" + binDir.listFiles().length);
            for (File f:binDir.listFiles()) {
                LogTool.s("binDir        ->" + f.getAbsolutePath());
            }
        } else {
            LogTool.s("binDir 不存在");
        }
        File packagesRootDir = new File(baseDir, packagesRoot);
        File pythonDir = new File(packagesRootDir, pythonDirName);
        File ffmpegDir = new File(packagesRootDir, ffmpegDirName);
        File aria2cDir = new File(packagesRootDir, aria2cDirName);
        File ytDir = new File(baseDir, ytdlpDirName);
        pythonPath = new File(binDir, pythonBinName);
        ffmpegPath = new File(binDir, ffmpegBinName);
        // yt-dlp is a file under baseDir/yt-dlp, not in binDir, which is why its parent directory
        // is created next.
        ytdlpPath = new File(ytDir, ytdlpBin);
        ytDir.mkdirs();
        // Example: if packagesRootDir is /b/packages, this gives
        // "/b/packages/python/usr/lib:/b/packages/ffmpeg/usr/lib:/b/packages/aria2c/usr/lib".
        ENV_LD_LIBRARY_PATH = pythonDir.getAbsolutePath() + "/usr/lib:" + ffmpegDir.getAbsolutePath() + "/usr/lib:" + aria2cDir.getAbsolutePath() + "/usr/lib";
        ENV_SSL_CERT_FILE = pythonDir.getAbsolutePath() + "/usr/etc/tls/cert.pem";
        ENV_PYTHONHOME=pythonDir.getAbsolutePath() + "/usr";

        // Counting down only after every field is assigned means threads waiting in
        // initProcessBuilder see complete values.
        initCountDown.countDown();
    }


    public static void initProcessBuilder(ProcessBuilder pb) {
        try {
            // If interrupted, the wait ends, the interrupt is logged, and setup goes on with
            // whatever values are present.
            initCountDown.await();
        } catch (InterruptedException e) {
            LogTool.e(e);
        }
        Map<String, String> environment = pb.environment();
        environment.put("LD_LIBRARY_PATH", ENV_LD_LIBRARY_PATH);
        environment.put("SSL_CERT_FILE", ENV_SSL_CERT_FILE);
        // Appends binDir to the inherited PATH, so executables there can be found by name.
        environment.put("PATH",System.getenv("PATH")+":"+binDir.getAbsolutePath());
        environment.put("PYTHONHOME",ENV_PYTHONHOME);
        // HOME is set to the same directory as PYTHONHOME.
        environment.put("HOME",ENV_PYTHONHOME);

    }


}
