/*
 * Keeps the process-wide task list, restores it from MapDB when the class loads, and saves it back
 * after changes. Tasks run on a fixed pool of maxTaskCount threads whose waiting queue orders
 * tasks by priority. addTask inserts at the head after a duplicate check. start gives each task a
 * rising priority and submits it. stop pulls tasks from the queue and then stops them. deleteTask
 * removes tasks at once and then cleans their files on a background thread. Changes reach the UI
 * through videoTaskChangeTool, whose runnable saves the list and calls checkRunningService to
 * start or stop KeepAliveService.
 */
package brinovan.task;

import galteto.android.AppTool;
import galteto.android.LogTool;
import galteto.android.common.FileTool;
import galteto.android.common.MapDB;
import galteto.android.service.KeepAliveService;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 处理同时进行的最大任务数，通知UI更新
 */
public class VideoTaskControl {

    /**
     * Also used by start to decide how many active tasks to stop before a parse.
     */
    public static final int maxTaskCount = 5;
    public static List<VideoTask> videoTaskList = new ArrayList<>();
    /**
     * Higher priorit is taken first. Because start increments the counter, the most recently
     * started waiting task runs next; for example, priorit 4 runs before priorit 3. The 3 is only
     * the initial capacity; the queue is unbounded, so the executor keeps no more than five
     * threads and queues the rest.
     */
    static PriorityBlockingQueue threadList = new PriorityBlockingQueue(3, new Comparator<VideoTask>() {
        @Override
        public int compare(VideoTask o1, VideoTask o2) {
            return Integer.compare(o2.priorit, o1.priorit);
        }
    });
    public static ExecutorService executorDown = new ThreadPoolExecutor(
            maxTaskCount,
            maxTaskCount,
            0, TimeUnit.MILLISECONDS,
            threadList);

    /**
     * Next priority handed out by start; it only grows.
     */
    public static int priorit = 1;

    static {
        // Runs on first use of the class, so the list is restored before any method reads it.
        loadFromLocal();
    }

    /**
     * 检查任务运行状态，是否开启保活服务
     */
    public static void checkRunningService() {
        boolean isRunning = false;
        // Only unfinished tasks can keep the service alive.
        for (VideoTask videoTask : getVideoTaskListDownloading()) {

            if (videoTask.isRunning) {
                isRunning = true;
                break;
            }
        }
        if (isRunning) {
            // Needs a current activity, since its class is passed to the service.
            KeepAliveService.start(AppTool.currActivity.getClass());
        } else {
            KeepAliveService.stop();
        }
    }

    public static VideoTaskChangeTool videoTaskChangeTool = new VideoTaskChangeTool();

    /**
     * 添加到下载列表
     */
    public static void addTask(VideoTask videoTask, boolean isStart, Runnable end) {
        AddVideoTask addVideoTask = new AddVideoTask() {
            @Override
            public void add() {
                videoTask.setDownLoadState(DownLoadState.waitDownload);
                videoTaskList.add(0, videoTask);
                videoTaskChangeTool.notifyChange(true, VideoTaskChangeTool.ChangeType.Downloading, videoTask);
                VideoTaskControl.saveToLocal();
                if (isStart && videoTask.getDownLoadState() != DownLoadState.downloadSuccess) {
                    VideoTaskControl.start(videoTask, false);
                }
                if (end != null) {
                    end.run();
                }
            }

            @Override
            public boolean hasDuplicate() {
                // A task blocks the new one only if it has no error, is not finished, and its
                // downLoadUrl or parentUrl equals the new URL. Finished or failed tasks with the
                // same URL do not block.
                for (VideoTask task : videoTaskList) {

                    if (task.errorType == null) {
                        if (task.downLoadState != DownLoadState.downloadSuccess) {
                            if (videoTask.downLoadUrl.equals(task.downLoadUrl) || videoTask.downLoadUrl.equals(task.parentUrl)) {
                                return true;
                            }
                        }
                    }
                }
                return false;
            }
        };
        // A URL already waiting or running is not added twice.
        if (!addVideoTask.hasDuplicate()) {
            addVideoTask.add();
        }

    }

    public interface AddVideoTask {
        boolean hasDuplicate();

        void add();
    }

    /**
     * 暂停下载
     */
    public static void stop(VideoTask[] videoTask) {
        for (VideoTask task : videoTask) {
            // Dequeue first so a thread that frees up cannot pick up a task that is about to be
            // stopped.
            threadList.remove(task);
        }

        for (VideoTask task : videoTask) {
            task.stop();
        }
    }

    /**
     * 启动下载任务, 你可以任意调用start 但是真正执行时控制数量
     */
    public static void start(VideoTask videoTask, boolean isForParse) {

        LogTool.s("任务启动了-》" + videoTask.downLoadUrl);

        // A running task is left alone; no priority or state change happens.
        if (videoTask.isRunning) {
            LogTool.s("任务已经在运行，不用start");
            return;
        }
        try {
            // Stopping first resets a task that may still sit in the queue or hold partial work;
            // failures are only logged.
            videoTask.stop();
        } catch (Exception e) {
            LogTool.e(e);
        }

        List<VideoTask> tempList = new ArrayList<>();
        for (VideoTask task : videoTaskList) {
            // Active means running or parsing; tempList keeps list order, where index 0 is the
            // newest added.
            if (task.isRunning || task.getDownLoadState() == DownLoadState.parseIng) {
                tempList.add(task);
            }
        }

        if (isForParse) {
            // 因为马上就要新增一个任务，所以需要关闭一个旧的下载
            int deleteCount = tempList.size() - VideoTaskControl.maxTaskCount + 1;
            for (int i = 0; i < deleteCount; i++) {
                tempList.get(i).stop();
            }
        }

        // Post-increment gives the task the current value and raises the counter, so later starts
        // outrank earlier ones.
        videoTask.priorit = priorit++;

        videoTask.setDownLoadState(DownLoadState.waitDownload);
        if (isForParse) {
            // A parse start overrides the waiting state set just before.
            videoTask.setDownLoadState(DownLoadState.parseIng);
        }

        // A new thread starts while fewer than five exist; otherwise the task waits in the
        // priority queue.
        executorDown.execute(videoTask);

    }

    /**
     * 先从列表移除并通知UI，再在后台线程停止任务并删除文件
     */
    public static void deleteTask(VideoTask... videoTask) {

        for (VideoTask task : videoTask) {
            try {
                // Removed here first so the immediate notification below already shows the tasks
                // gone.
                videoTaskList.remove(task);
            } catch (Exception e) {
                LogTool.e(e);
            }

        }
        videoTaskChangeTool.notifyChange(true, VideoTaskChangeTool.ChangeType.All, null);
        new Thread() {
            @Override
            public void run() {
                super.run();
                for (VideoTask task : videoTask) {
                    try {
                        task.stop();
                        videoTaskList.remove(task);
                        if (task.filePath != null) {
                            new File(task.filePath).delete();
                        }
                        if (task.fileTemPath != null) {
                            FileTool.deleteDir(new File(task.fileTemPath));
                        }
                    } catch (Exception e) {
                        LogTool.e(e);
                    }
                }
                // Saved once, after every task's files are handled, followed by a second refresh.
                VideoTaskControl.saveToLocal();
                videoTaskChangeTool.notifyChange(true, VideoTaskChangeTool.ChangeType.All, null);
            }
        }.start();
    }

    public static List<VideoTask> getVideoTaskListDownloading() {
        List<VideoTask> listDowning = new ArrayList<>();
        for (VideoTask videoTask : videoTaskList) {
            if (videoTask.getDownLoadState() != DownLoadState.downloadSuccess) {
                listDowning.add(videoTask);
            }
        }
        return listDowning;
    }

    /**
     * 已经下完的
     */
    public static List<VideoTask> getVideoTaskListDownloaded() {
        List<VideoTask> listDowned = new ArrayList<>();
        for (VideoTask videoTask : videoTaskList) {
            if (videoTask.getDownLoadState() == DownLoadState.downloadSuccess) {
                // Has a side effect: downloadEnd is called on each finished task every time this
                // list is built.
                videoTask.downloadEnd();
                listDowned.add(videoTask);
            }
        }
        return listDowned;
    }

    public static void saveToLocal() {
        // Saves the whole list, finished tasks included, under the key "task".
        MapDB.saveObj(false, "task", videoTaskList);
    }

    public static void loadFromLocal() {
        List<VideoTask> videoTasks = MapDB.loadObjList("task", VideoTask.class);
        if (videoTasks != null) {
            // Replaced only when stored data exists; otherwise the current list stays in use.
            videoTaskList = videoTasks;
        }

        for (VideoTask videoTask : videoTaskList) {
            if (videoTask.getDownLoadState() != DownLoadState.downloadSuccess) {
                // After a restart no task is running: unfinished tasks without an error are set to
                // pause, error states are kept, and the running and selection flags are cleared
                // for all tasks.
                if (videoTask.getDownLoadState().isNotError()) {
                    videoTask.setDownLoadState(DownLoadState.pause, false);
                }
            }
            videoTask.setRunning(false);
            videoTask.uiIsShowSelect = false;
        }

    }

    /**
     * 将下载成功的任务移到列表最前面
     */
    public static void endSuccessTask(VideoTask task) {
        LogTool.s("endSuccessTask " + videoTaskList.indexOf(task));
        // Only a task already in the list is moved to the front; an unknown task is not added.
        if (videoTaskList.remove(task)) {
            videoTaskList.add(0, task);
        }
        LogTool.s(videoTaskList.indexOf(task));
    }

    public static List<VideoTask> getVideoTaskListById(boolean isDowning, List ids) {
        // The source list is chosen by isDowning, so ids that match tasks in the other list are
        // not returned.
        List<VideoTask> taskList = isDowning ? VideoTaskControl.getVideoTaskListDownloading() : VideoTaskControl.getVideoTaskListDownloaded();
        List<VideoTask> tasks = new ArrayList<>();
        for (VideoTask videoTask : taskList) {
            for (Object i : ids) {
                // Compared with equals, so the elements of ids must have the same boxed type
                // as id. The result follows the task list order, not the order of ids.
                if (i.equals(videoTask.id)) {
                    if (!tasks.contains(videoTask)) {
                        tasks.add(videoTask);
                    }

                    break;
                }
            }

        }
        return tasks;
    }
}
