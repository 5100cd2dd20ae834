/*
 * Checks under Robolectric that byte progress reported on a worker thread reaches onProgress once,
 * as a percent, on the main thread.
 */
package brinovan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class DownLoadCallBackAndroidTest {

    @Test
    public void byteProgressFromTheWorkerReachesOnProgressOnTheUiThread() throws Exception {
        // A thread-safe list, as it may be written from the worker.
        List<String> calls = new CopyOnWriteArrayList<>();
        DownLoadCallBackAndroid callBack = new DownLoadCallBackAndroid() {
            @Override
            public void onProgress(float progress) {
                calls.add(progress + (Looper.myLooper() == Looper.getMainLooper() ? " ui" : " worker"));
            }

            @Override
            public void onEnd() {
            }
        };
        Thread worker = new Thread(() -> callBack.onProgressInner(1000, 250));
        worker.start();
        worker.join();
        // The main looper is paused under Robolectric, so posted work runs only when it is idled
        // here, after the worker has finished.
        shadowOf(Looper.getMainLooper()).idle();
        // 250 of 1000 is 25.0; a single entry means the call was not also made on the worker.
        assertEquals(List.of("25.0 ui"), calls);
    }
}
