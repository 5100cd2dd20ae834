/*
 * checkVideo returns null for every task, taken under a class-wide lock.
 */
package brinovan.task.check;

import com.tormedor.downloader.videodownloadertool.logparse.bean.ErrorMsg;

import brinovan.task.VideoTask;

public class VideoTaskCheckTool {
    public static ErrorMsg checkVideo(VideoTask videoTask) {
        synchronized (VideoTaskCheckTool.class) {
            return null;
        }
    }

}
