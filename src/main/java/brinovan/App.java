/*
 * Sets up the yt-dlp and FFmpeg wrappers and the process environment once, keeps the application
 * context in a static field, and lets other threads block until that setup has ended. waitInit
 * parks callers on a single-count latch that init's finally block opens whether or not setup
 * succeeded. runOnUiThread lets callbacks that arrive on worker threads hand their work to the
 * main looper.
 */
package brinovan;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import galteto.android.LogTool;

import com.tormedor.downloader.videodownloadertool.common.ProcessEnvironment;
import com.yausername.ffmpeg.FFmpeg;
import com.yausername.youtubedl_android.YoutubeDL;

import java.util.concurrent.CountDownLatch;

public class App {
    static App instance = new App();

    public static Context context;
    /**
     * With a count of one, init's single countDown releases every current and later waitInit
     * caller, and the latch can never be closed again.
     */
    public static CountDownLatch countDownLatch = new CountDownLatch(1);

    /**
     * Steps run in order, and any exception is only logged. A failed update (offline, say) leaves
     * the bundled yt-dlp and goes on; another failing step skips every later step but still opens
     * the latch.
     */
    public static void init(Context context) {
        try {
            long startTime = System.currentTimeMillis();
            // The application context is kept, not the caller's, so an Activity passed in is not
            // held by the static field.
            App.context = context.getApplicationContext();
            YoutubeDL.getInstance().init(App.context);
            try {
                YoutubeDL.getInstance().updateYoutubeDL(context, YoutubeDL.UpdateChannel._NIGHTLY);
            } catch (Exception e) {
                LogTool.e(e);
            }
            LogTool.s("init1->" + (System.currentTimeMillis() - startTime));

            FFmpeg.getInstance().init(App.context);
            LogTool.s("init2->" + (System.currentTimeMillis() - startTime));

            LogTool.s("init3->" + (System.currentTimeMillis() - startTime));

            ProcessEnvironment.init(App.context);
            LogTool.s("init4->" + (System.currentTimeMillis() - startTime));
        } catch (Exception e) {
            LogTool.e(e);
        } finally {
            countDownLatch.countDown();
        }
    }

    public static void runOnUiThread(Runnable callBack) {
        // A new main-looper Handler is made on each call, and the runnable is queued rather than
        // run inline, even when the caller is already on the UI thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(callBack);
    }

    public static App get() {
        return instance;
    }

    public static Context getApp() {
        return context;
    }

    public static void waitInit() {
        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            LogTool.e(e);
        }

    }

}
