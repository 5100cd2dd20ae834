package brinovan;

import com.tormedor.downloader.videodownloadertool.logparse.callback.DownLoadCallBack;

public abstract class DownLoadCallBackAndroid extends DownLoadCallBack {

    /**
     * Turns byte counts into a percentage, for example 250 of 1000 gives 25.0. A total of zero or
     * less reports 0. Like every callback here, onProgress runs on the UI thread.
     */
    @Override
    public void onProgressInner(long all, long curr) {
        float progress = 0;
        if (all > 0) {
            progress = curr * 100F / all;
        }
        onProgressInner(progress);
    }

    /**
     * Already on the UI thread: the final 100 reaches onProgress, then onEnd runs.
     */
    @Override
    public void onEndInner() {
        App.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onProgress(100F);
                onEnd();
            }
        });
    }

    @Override
    public void onProgressInner(float progress) {
        App.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onProgress(progress);
            }
        });

    }

    @Override
    public abstract void onProgress(float progress);

    @Override
    public abstract void onEnd();


}
