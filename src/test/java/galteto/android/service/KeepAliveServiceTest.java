/*
 * Checks KeepAliveService under Robolectric, which only records started services. start() is
 * expected to queue an intent for the service, and the test then drives create and startCommand
 * itself. The ongoing notification's title and tap target are read back. stop() must make the
 * service stop itself, and after destroy currService and the notification must both be gone. A
 * second test checks that MemoryLogThread ends without an uncaught exception when interrupted.
 */
package galteto.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.tormedor.videodownloader.evdapp_flutter.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class KeepAliveServiceTest {

    @Test
    public void startShowsTheOngoingNotificationAndStopEndsIt() {
        Application app = RuntimeEnvironment.getApplication();
        // Granted first so that posting the notification is not refused for lack of the
        // permission.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        KeepAliveService.start(MainActivity.class);
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(KeepAliveService.class.getName(), intent.getComponent().getClassName());

        ServiceController<KeepAliveService> controller = Robolectric.buildService(KeepAliveService.class, intent).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Video Downloader", shadowOf(notification).getContentTitle().toString());
        // Tapping the notification must open the activity class that was passed to start().
        assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        KeepAliveService.stop();
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        controller.destroy();
        // Checked only after destroy(), because Robolectric's stopSelf records the stop without
        // destroying the service.
        assertNull(KeepAliveService.currService);
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
    }

    @Test
    public void memoryLogEndsQuietlyWhenInterrupted() throws Exception {
        MemoryLogThread thread = new MemoryLogThread();
        Throwable[] uncaught = {null};
        // Catches anything that escapes run, so the test can assert there was none.
        thread.setUncaughtExceptionHandler((t, e) -> uncaught[0] = e);
        thread.start();
        thread.interrupt();
        // A bounded join: if interrupt does not end the thread, isAlive below fails instead of the
        // test hanging.
        thread.join(10000);
        assertFalse(thread.isAlive());
        assertNull(uncaught[0]);
    }
}
