/*
 * Checks Google sign-in through GoogleLogin2. loginGoogle must start the Play services sign-in
 * activity for a result with request code 9001, and a cancelled result must reach the callback as
 * an empty token.
 */
package com.tormedor.videodownloader.evdapp_flutter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import galteto.java.CallBack;

@RunWith(RobolectricTestRunner.class)
public class GoogleLogin2Test {

    @Test
    public void signInIntentIsStartedAndAFailedResultGivesEmptyToken() {
        Dart dart = new Dart();
        // Puts a GoogleLogin2 on the activity before login is requested.
        dart.activity.googleLogin = new GoogleLogin2();
        // The token starts as null, so an empty string proves the callback ran.
        String[] token = {null};
        dart.activity.loginGoogle(new CallBack<String>() {
            @Override
            public void onBack(String s) {
                token[0] = s;
            }
        });
        // Gives the sign-in start time to run on the main looper before the test looks for the
        // started activity.
        dart.pump(100);
        ShadowActivity.IntentForResult started = shadowOf(dart.activity).getNextStartedActivityForResult();
        assertEquals(9001, started.requestCode);
        assertEquals("com.google.android.gms.auth.api.signin.internal.SignInHubActivity", started.intent.getComponent().getClassName());

        // A cancelled result with an empty Intent must end in an empty token rather than no
        // callback at all.
        shadowOf(dart.activity).receiveResult(started.intent, Activity.RESULT_CANCELED, new Intent());
        assertEquals("", token[0]);
    }
}
