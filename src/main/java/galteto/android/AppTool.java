/*
 * Keeps process-wide Android state in statics for code that has no Context of its own. init stores
 * the application, makes a main-looper Handler and tracks the foreground activity through
 * lifecycle callbacks. init must run first, as getApp, isDebug and runOnUiThread called off the
 * main thread read what it sets.
 */
package galteto.android;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * The running application, a handler on the main looper and the activity now on screen.
 */
public class AppTool {
    /**
     * Null until init; isDebug reports false while it is.
     */
    private static Application app;
    public static Handler uiHandler;
    /**
     * Set as each activity is created or resumed, cleared when that activity is destroyed.
     */
    public static Activity currActivity;

    public static void init(Application application) {
        app = application;
        uiHandler = new Handler(Looper.getMainLooper());
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                currActivity = activity;
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                currActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Clears only when the destroyed activity is still the current one, so a newer
                // activity that was already created or resumed stays.
                if (currActivity == activity) {
                    currActivity = null;
                }
            }
        });
    }

    public static Application getApp() {
        return app;
    }

    /**
     * True when the installed build is debuggable.
     */
    public static boolean isDebug() {
        return app != null && (app.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * Runs at once when called on the main thread, otherwise posts to it.
     */
    public static void runOnUiThread(Runnable runnable) {
        // Comparing loopers tells the main thread apart. Running inline keeps the call order
        // there, while other threads need the uiHandler that init creates.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            uiHandler.post(runnable);
        }
    }
}
