/*
 * Small helpers that need the application from AppTool: opening the store page, reading ANDROID_ID
 * and converting dp to pixels.
 */
package galteto.android;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class CommonTool {

    /**
     * Opens this app's page in the Play Store.
     */
    public static void goGooglePlay() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + AppTool.getApp().getPackageName()));
        // Needed because the activity is started from the application context, not from an
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppTool.getApp().startActivity(intent);
    }

    public static String getDeviceId() {
        return Settings.Secure.getString(AppTool.getApp().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static int dip2px(float dp) {
        // Adding 0.5 rounds: 10 dp at density 2.75 gives 27.5 + 0.5, cast to 28.
        return (int) (dp * AppTool.getApp().getResources().getDisplayMetrics().density + 0.5f);
    }
}
