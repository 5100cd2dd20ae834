/*
 * Drives the task controller the way the app's Dart side would: each test builds a Dart host,
 * which launches MainActivity, then sends addTask, stopTask, startTask and deleteTask over the
 * channel and reads the shared VideoTaskControl.videoTaskList through byId. The until helper keeps
 * the main looper pumping while it polls, so work the app posts there can run. The first test
 * follows one task through pause, resume and delete against the local Media server, with
 * Media.slow switching the transfer speed. The second calls VideoTask directly to check that a
 * task already marked running is left alone and that an added but unstarted task stays waiting,
 * and the third saves and reloads the list.
 */
package brinovan.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.gson.JsonParser;
import com.tormedor.videodownloader.evdapp_flutter.Dart;
import com.tormedor.videodownloader.evdapp_flutter.Media;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import galteto.android.service.KeepAliveService;

@RunWith(RobolectricTestRunner.class)
public class VideoTaskControlTest {

    /**
     * Polls the condition and pumps the main looper 100 ms between checks; the test fails with
     * "timed out" once 60 seconds of real time have passed without the condition holding.
     */
    static void until(Dart dart, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            dart.pump(100);
        }
    }

    /**
     * Linear search of the shared static list; null means no task has that id, which the delete
     * step relies on.
     */
    static VideoTask byId(String id) {
        for (VideoTask task : VideoTaskControl.videoTaskList) {
            if (task.id.equals(id)) {
                return task;
            }
        }
        return null;
    }

    @Test
    public void stopPausesAndEndsTheProcessStartResumesDeleteRemoves() throws Exception {
        Dart dart = new Dart();
        // A slow transfer keeps the download in progress long enough to stop it midway.
        Media.slow = true;
        String url = Media.url("slow.mp4");
        // addTask answers with a JSON string whose id field names the new task in the list.
        String id = JsonParser.parseString((String) dart.call("addTask", url)).getAsJsonObject().get("id").getAsString();
        VideoTask task = byId(id);
        // Both conditions are needed: the process id must be recorded before the test can later
        // check that the process has ended.
        until(dart, () -> task.getDownLoadState() == DownLoadState.downloadIng && task.processId_down > 0);
        int pid = task.processId_down;
        // Starting a download must also have started KeepAliveService, which is the next started
        // service Robolectric recorded.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(KeepAliveService.class.getName(), service.getComponent().getClassName());

        dart.call("stopTask", List.of(id));
        until(dart, () -> !task.isRunning());
        assertEquals(DownLoadState.pause, task.getDownLoadState());
        // ProcessHandle.of is empty once the pid is gone, so orElse(false) counts a vanished
        // process as ended.
        assertFalse(ProcessHandle.of(pid).map(ProcessHandle::isAlive).orElse(false));

        Media.slow = false;
        dart.call("startTask", List.of(false, List.of(id)));
        until(dart, () -> task.getDownLoadState() == DownLoadState.downloadSuccess);
        File file = new File(task.filePath);
        assertTrue(file.length() > 0);

        dart.call("deleteTask", List.of(id));
        // Deletion completes asynchronously, so the test waits for the file to disappear before
        // checking that the task has left the list.
        until(dart, () -> !file.exists());
        assertNull(byId(id));
    }

    @Test
    public void aSecondRunLeavesTheLiveRunAloneAndAnAddWithoutStartWaits() {
        Dart dart = new Dart();
        VideoTask live = new VideoTask("http://127.0.0.1:1/live.mp4");
        live.setRunning(true);
        live.setDownLoadState(DownLoadState.downloadIng, false);
        // The task is already marked running, so run() must return without touching its state or
        // setting an error.
        live.run();
        assertTrue(live.isRunning());
        assertEquals(DownLoadState.downloadIng, live.getDownLoadState());
        assertNull(live.errorType);

        VideoTask waiting = new VideoTask("http://127.0.0.1:1/waiting.mp4");
        // The false flag adds the task without starting it; two seconds of pumping give any start
        // the chance to happen.
        VideoTaskControl.addTask(waiting, false, null);
        dart.pump(2000);
        assertEquals(waiting, byId(waiting.id));
        assertEquals(DownLoadState.waitDownload, waiting.getDownLoadState());
        assertFalse(waiting.isRunning());
    }

    @Test
    public void savedListComesBackWithUnfinishedTasksPaused() {
        new Dart();
        VideoTask done = new VideoTask("http://127.0.0.1/done.mp4");
        done.setDownLoadState(DownLoadState.downloadSuccess, false);
        done.isRead = true;
        VideoTask running = new VideoTask("http://127.0.0.1/running.mp4");
        running.setDownLoadState(DownLoadState.downloadIng, false);
        VideoTask failed = new VideoTask("http://127.0.0.1/failed.mp4");
        failed.setDownLoadState(DownLoadState.error_download, false);
        // Replaces the shared list outright; saveToLocal persists this exact content.
        VideoTaskControl.videoTaskList = new ArrayList<>(List.of(done, running, failed));
        VideoTaskControl.saveToLocal();

        // Emptying the list first means that whatever loadFromLocal puts back comes only from the
        // saved data.
        VideoTaskControl.videoTaskList = new ArrayList<>();
        VideoTaskControl.loadFromLocal();
        List<VideoTask> list = VideoTaskControl.videoTaskList;
        // Order is kept. A task saved as downloadIng comes back paused, while finished and failed
        // tasks keep their state and the read flag.
        assertEquals(List.of(done.id, running.id, failed.id), List.of(list.get(0).id, list.get(1).id, list.get(2).id));
        assertEquals(DownLoadState.downloadSuccess, list.get(0).getDownLoadState());
        assertTrue(list.get(0).isRead);
        assertEquals(DownLoadState.pause, list.get(1).getDownLoadState());
        assertEquals(DownLoadState.error_download, list.get(2).getDownLoadState());
    }
}
