/*
 * Delivers task-change notifications to a single listener. notifyChange builds one runnable that
 * records the time in lastNotify, saves the task list, calls the listener and rechecks the
 * keep-alive service, then hands it to UiThreadTool.doWorkLittle under one of two tags.
 * notifyChangeOrDelay throttles a caller's runnable against that same lastNotify, so the two
 * methods share one clock. The listener starts as a no-op, so notifications sent before
 * setTaskListener is called do nothing harmful.
 */
package brinovan.task;

import android.os.Looper;

import galteto.android.AppTool;
import galteto.android.LogTool;
import galteto.android.common.thread.UiThreadTool;

/**
 * 通知UI更新
 */
public class VideoTaskChangeTool {
    /**
     * Wall-clock milliseconds of the last delivered notification; at 0 the first throttled call is
     * posted at once.
     */
    long lastNotify = 0;

    /**
     * 通知UI更新
     *
     * @param isImmediately 如果是true，就立刻更新，不延迟
     */
    public void notifyChange(boolean isImmediately, ChangeType type, VideoTask videoTask) {
        LogTool.s("onChange:videoTaskChangeTool notifyChange  " + isImmediately + "   " + type.getValue());
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // Stamped inside the runnable, so the time reflects when the work ran, not
                    // when it was requested.
                    lastNotify = System.currentTimeMillis();
                    VideoTaskControl.saveToLocal();
                    if (onVideoTaskChange != null) {
                        onVideoTaskChange.onChange(type, videoTask);
                    }
                    // The keep-alive service runs while any task runs.
                    VideoTaskControl.checkRunningService();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // Immediate requests and calls already on the main thread use the "_direct" tag with 50;
        // calls from background threads that are not immediate use the other tag with 1000.
        if (isImmediately || Looper.getMainLooper().getThread() == Thread.currentThread()) {
            UiThreadTool.doWorkLittle("onVideoTaskChange_direct", 50, runnable);
        } else {
            UiThreadTool.doWorkLittle("onVideoTaskChange", 1000, runnable);
        }
    }

    /**
     * @param delay    毫秒
     */
    public void notifyChangeOrDelay(int delay, Runnable runnable) {
        // Nothing is posted while the listener is null, so setTaskListener(null) also silences
        // throttled updates.
        if (onVideoTaskChange == null) {
            return;
        }
        // Example: delay 500 and last notify 200 ms ago gives elapsed 200, so the runnable is
        // reposted to run 300 ms later.
        long elapsed = System.currentTimeMillis() - lastNotify;
        if (elapsed > delay) {
            lastNotify = System.currentTimeMillis();
            AppTool.uiHandler.post(runnable);
        } else {
            // Removing first keeps at most one pending copy of this same runnable, however often
            // it is requested.
            AppTool.uiHandler.removeCallbacks(runnable);
            AppTool.uiHandler.postDelayed(runnable, delay - elapsed);
        }
    }

    public OnVideoTaskChange onVideoTaskChange = new OnVideoTaskChange() {
        @Override
        public void onChange(ChangeType type, VideoTask videoTask) {
        }
    };

    public void setTaskListener(OnVideoTaskChange onVideoTaskChange) {
        this.onVideoTaskChange = onVideoTaskChange;
    }

    public interface OnVideoTaskChange {
        /**
         * @param videoTask 驱动本次回调的任务。有的时候传null，无法根据它做任何逻辑; 有值就根据它判断是否是自己关心的，例如判断url
         */
        void onChange(ChangeType type, VideoTask videoTask);
    }

    public enum ChangeType {
        All(0), Downloading(1), Downloaded(2);
        int value;

        ChangeType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
