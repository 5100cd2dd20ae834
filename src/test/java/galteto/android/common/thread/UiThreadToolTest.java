/*
 * Checks that UiThreadTool.doWorkLittle, called twice under one key within its 1000 ms period,
 * runs both runnables: the first soon, and the second after a delay, even after garbage collection
 * when only the tool holds the second.
 */
package galteto.android.common.thread;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class UiThreadToolTest {

    @Test
    public void delayedWorkRunsThoughOnlyTheToolHoldsIt() throws Exception {
        AtomicInteger runs = new AtomicInteger();
        UiThreadTool.doWorkLittle("held", 1000, new Runnable() {
            @Override
            public void run() {
                runs.incrementAndGet();
            }
        });
        // Polls for about 1 s at most, idling the main looper every 10 ms, until the first run has
        // happened.
        for (int i = 0; i < 100 && runs.get() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // within the period: this one is delayed, and the caller keeps no reference to it
        UiThreadTool.doWorkLittle("held", 1000, new Runnable() {
            @Override
            public void run() {
                runs.incrementAndGet();
            }
        });
        // After 300 ms and two forced collections, a runnable held only weakly would be gone;
        // idling the looper for 2 s then passes the delay, and both runs must have counted.
        Thread.sleep(300);
        System.gc();
        System.gc();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(2, runs.get());
    }
}
