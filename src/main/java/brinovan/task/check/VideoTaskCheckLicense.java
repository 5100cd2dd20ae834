/*
 * Blocks the calling thread in showLicenseExpire until finishPayLicense counts down the shared
 * static latch from another thread. Each wait creates a fresh latch, so finishPayLicense releases
 * only the most recent waiter, and a count-down before the wait begins is lost. Because await
 * blocks, the caller must not be the main thread.
 */
package brinovan.task.check;

import galteto.android.LogTool;

import com.tormedor.downloader.videodownloadertool.logparse.bean.VideoInfo;

import java.util.concurrent.CountDownLatch;

public class VideoTaskCheckLicense {
    /**
     * 同步方法，等待解析线程拿结果
     */

    public static CountDownLatch countDownLatchLicense = new CountDownLatch(1);

    public void showLicenseExpire(VideoInfo videoInfo) {
        countDownLatchLicense = new CountDownLatch(1);
        try {
            LogTool.s("等待支付流程结果");
            countDownLatchLicense.await();
        } catch (InterruptedException e) {
            LogTool.e(e);
        }
    }

    public static void finishPayLicense() {
        countDownLatchLicense.countDown();
    }

}
