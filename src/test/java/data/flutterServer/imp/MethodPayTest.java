/*
 * Checks the pay methods with no billing store reachable: nothing is bought, buy reports -10
 * through onPayLaunchBillingFlow, and testConsumeAll produces onPayChange. Once the activity has
 * been paused, stopped and destroyed, a change notified on GooglePayClient must not reach the
 * channel within 500 ms.
 */
package data.flutterServer.imp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tormedor.videodownloader.evdapp_flutter.Dart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import galteto.android.pay.google.GooglePayClient;

/**
 * The pay jobs through channel "test1", with the served billing client and no store behind it.
 */
@RunWith(RobolectricTestRunner.class)
public class MethodPayTest {

    @Test
    public void nothingIsBoughtBuyFailsToLaunchAndPayChangesReachDartWhileTheActivityLives() {
        Dart dart = new Dart();
        assertEquals(false, dart.call("hasBuy", null));
        dart.call("buy", null);
        assertTrue(dart.waitFor("onPayLaunchBillingFlow -10", 1000));
        dart.call("testConsumeAll", null);
        assertTrue(dart.waitFor("onPayChange", 1000));

        // received is cleared after destroy, so an onPayChange left over from earlier cannot
        // satisfy the last check.
        dart.controller.pause().stop().destroy();
        dart.received.clear();
        GooglePayClient.get().notifyPayChange();
        assertFalse(dart.waitFor("onPayChange", 500));
    }
}
