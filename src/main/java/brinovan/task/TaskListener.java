/*
 * Receives start and result events for a task's analysis and download phases. Every method is
 * empty, so subclasses override only the ones they need.
 */
package brinovan.task;

public abstract class TaskListener {

    //解析事件
    public void Info_StartAnalysis(VideoTask videoTask) {

    }

    public void Result_Analysis(VideoTask videoTask, boolean success, String msg) {

    }

    //下载事件
    public void Info_StartDownload(VideoTask videoTask) {

    }

    public void Result_Download(VideoTask videoTask, boolean success) {

    }
}
