/*
 * Sets up the app's shared tools when the process starts: AppTool first, then App.init on a
 * background thread, then in-app payments.
 */
package com.tormedor.videodownloader.evdapp_flutter;

import android.app.Application;

import galteto.android.AppTool;

import brinovan.App;
import pay.PayInAppTool;

public class MainApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppTool.init(this);
        // Off the main thread: it sets up yt-dlp and ffmpeg, and Platform waits for it.
        new Thread() {
            @Override
            public void run() {
                App.init(MainApplication.this);
            }
        }.start();
        // Runs without waiting for App.init, since start returns at once.
        PayInAppTool.initPay();
    }
}
