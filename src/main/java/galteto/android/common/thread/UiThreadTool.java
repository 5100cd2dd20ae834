/*
 * Throttles UI work by tag. Each request is handed to a single background thread. That thread
 * keeps one reusable Runnable per tag and posts it to the UI handler, either at once or delayed
 * until timePer has passed since its last run. Calls that arrive within the window replace each
 * other, and the work then runs once with the newest runnable.
 */
package galteto.android.common.thread;

import galteto.android.AppTool;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UiThreadTool {
    /**
     * Read and written only from the single executor thread, inside getWork.
     */
    private static HashMap<String, SingleUiWork> tagWork = new HashMap<>();
    static ExecutorService executorService = Executors.newFixedThreadPool(1);

    /**
     * The stored timePer comes from the first call for a tag. Later calls only swap in their
     * runnable.
     */
    private static SingleUiWork getWork(String tag, long timePer, Runnable runnable) {
        SingleUiWork singleUiWork = tagWork.get(tag);
        if (singleUiWork == null) {
            singleUiWork = new SingleUiWork();
            singleUiWork.tag = tag;
            singleUiWork.timePer = timePer;
            singleUiWork.runnable = runnable;
            tagWork.put(tag, singleUiWork);
        }
        singleUiWork.runnable = runnable;
        return singleUiWork;
    }


    public static void doWorkLittle(final String tag, final long timePer, final Runnable runnable) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                SingleUiWork work = getWork(tag, timePer, runnable);
                long now = System.currentTimeMillis();
                // preExecuteTime starts at 0, so a tag's first request runs immediately. Example:
                // timePer 500, last run at 1000, now 1200, so the work is delayed by 300.
                if (now - work.preExecuteTime > timePer) {
                    // Removing any pending post first keeps at most one scheduled run per tag.
                    AppTool.uiHandler.removeCallbacks(work);
                    AppTool.uiHandler.post(work);
                } else {
                    AppTool.uiHandler.removeCallbacks(work);
                    AppTool.uiHandler.postDelayed(work, timePer - (now - work.preExecuteTime));
                }
            }
        });
    }

    private static class SingleUiWork implements Runnable {
        public String tag;
        public long timePer;
        // Volatile: written on the main thread, read on the worker thread.
        public volatile long preExecuteTime;
        // Held strongly: a weakly held runnable was collected before it ran, and the work was lost.
        public volatile Runnable runnable;

        @Override
        public void run() {
            preExecuteTime = System.currentTimeMillis();
            Runnable task = runnable;
            if (task != null)
                task.run();
        }
    }

}
