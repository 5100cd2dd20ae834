/*
 * Checks the intents IntentTool starts, reading each one back from the shadow of the Dart
 * activity: the dialer, the default SMS app, a file opened through the app's content provider, and
 * an activity started with shared elements. IntentTool's calls are not handed the activity, yet
 * the intents land on dart.activity, so each test creates its Dart first.
 */
package galteto.android.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;

import com.tormedor.videodownloader.evdapp_flutter.Dart;
import com.tormedor.videodownloader.evdapp_flutter.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowTelephony;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class IntentToolTest {

    @Test
    public void dialerAndSmsAppAreOpened() {
        Dart dart = new Dart();
        IntentTool.goCallLog();
        assertEquals(Intent.ACTION_CALL_BUTTON, shadowOf(dart.activity).getNextStartedActivity().getAction());

        // goSms resolves a launcher intent for the default SMS package, so both the default
        // package and a matching ResolveInfo must be registered before the call.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.example.sms");
        ResolveInfo sms = new ResolveInfo();
        sms.activityInfo = new ActivityInfo();
        sms.activityInfo.packageName = "com.example.sms";
        sms.activityInfo.name = "com.example.sms.Main";
        shadowOf(dart.activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.sms"), sms);
        IntentTool.goSms();
        assertEquals("com.example.sms.Main", shadowOf(dart.activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void fileOpensThroughTheProviderWithReadGrant() throws Exception {
        Dart dart = new Dart();
        // The file sits in the files directory, which the provider exposes under files/, giving
        // the content URI checked below.
        File file = new File(dart.activity.getFilesDir(), "clip.mp4");
        Files.write(file.toPath(), "video bytes".getBytes());
        IntentTool.openFileWithActionView("video/mp4", file.getPath());
        Intent intent = shadowOf(dart.activity).getNextStartedActivity();
        assertEquals("content://com.tormedor.videodownloader.evdapp_flutter.provider/files/clip.mp4", intent.getDataString());
        assertEquals("video/mp4", intent.getType());
        // The flags must equal the read grant exactly, with no other flag added.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, intent.getFlags());
        // Reading through the content resolver proves the URI resolves to the same bytes that were
        // written.
        try (InputStream in = dart.activity.getContentResolver().openInputStream(intent.getData())) {
            assertEquals("video bytes", new String(in.readAllBytes()));
        }
    }

    @Test
    public void activityStartsWithSharedElements() {
        Dart dart = new Dart();
        View view = new View(dart.activity);
        view.setTransitionName("cover");
        dart.activity.setContentView(view);
        // The view is named and set as content first; the start is recorded as a start for result,
        // and its options bundle must be non-empty.
        IntentTool.goActivityWithShareAnim(dart.activity, MainActivity.class, view);
        ShadowActivity.IntentForResult started = shadowOf(dart.activity).getNextStartedActivityForResult();
        assertEquals(MainActivity.class.getName(), started.intent.getComponent().getClassName());
        assertNotNull(started.options);
        assertTrue(started.options.toString(), started.options.keySet().size() > 0);
    }
}
