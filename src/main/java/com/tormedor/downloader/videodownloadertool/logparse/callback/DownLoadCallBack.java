/*
 * Turns download progress reported by a tool into percent calls on onProgress and a final onEnd;
 * subclasses can override the Inner methods to reroute delivery.
 */
package com.tormedor.downloader.videodownloadertool.logparse.callback;

/**
 * Download progress in percent and its end. The Inner methods are where the tool reports; by
 * default they are handed straight on.
 */
public abstract class DownLoadCallBack {

    public void onProgressInner(long all, long curr) {
        // Example: all 1000 and curr 250 give 25.0; all 0 gives 0 rather than dividing by zero.
        onProgressInner(all > 0 ? curr * 100F / all : 0);
    }

    public void onProgressInner(float progress) {
        onProgress(progress);
    }

    public void onEndInner() {
        onEnd();
    }

    public abstract void onProgress(float progress);

    public abstract void onEnd();
}
