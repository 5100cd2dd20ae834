/*
 * Checks three channel methods, with a fresh Dart for each test: what sendEvent does to its
 * argument map, the code getNetwork gives for the active network, and the Intent goPlayStore
 * starts.
 */
package data.flutterServer.imp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tormedor.videodownloader.evdapp_flutter.Dart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * sendEvent, getNetwork and goPlayStore through channel "test1".
 */
@RunWith(RobolectricTestRunner.class)
public class MethodCommonTest {

    @Test
    public void sendEventTakesItsKeyOutAndAnswersFalse() {
        Dart dart = new Dart();
        // A mutable copy is needed because the test expects the method to remove sendEventKey from
        // the very map it was handed; Map.of would refuse the removal.
        Map<String, Object> event = new HashMap<>(Map.of("sendEventKey", "click", "page", "home"));
        assertEquals(false, dart.call("sendEvent", event));
        assertFalse(event.containsKey("sendEventKey"));
        assertEquals("home", event.get("page"));
    }

    @Test
    public void getNetworkNamesTheActiveNetwork() {
        Dart dart = new Dart();
        // With Robolectric's default active network the answer is 2; after a connected Wi-Fi
        // network is set it is 1, and with no active network it is 0.
        assertEquals(2, dart.call("getNetwork", null));
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(1, dart.call("getNetwork", null));
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(0, dart.call("getNetwork", null));
    }

    @Test
    public void goPlayStoreOpensThisAppsPage() {
        Dart dart = new Dart();
        dart.call("goPlayStore", null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The id after details?id= is this app's package, so changing the package changes the
        // expected URI.
        assertEquals("market://details?id=com.tormedor.videodownloader.evdapp_flutter", intent.getDataString());
    }
}
