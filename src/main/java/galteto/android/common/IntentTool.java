/*
 * Starts other screens through intents: the dialer, the default SMS app, a viewer for a file, or
 * another activity with a shared-element transition. Every method except the transition one
 * launches from AppTool.currActivity, so that activity must be set and alive when they are called.
 * Opening a file depends on KKFileProvider to turn a path into a content URI on newer Android
 * versions.
 */
package galteto.android.common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Telephony;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;
import androidx.core.view.ViewCompat;

import galteto.android.AppTool;
import galteto.android.LogTool;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"WeakerAccess", "unused"})
public class IntentTool {

    /**
     * 跳转到拨号界面
     */
    public static void goCallLog() {
        Intent intent = new Intent();
        // ACTION_CALL_BUTTON only brings up the dialer; it places no call, so no call permission
        // is needed.
        intent.setAction(Intent.ACTION_CALL_BUTTON);
        AppTool.currActivity.startActivity(intent);
    }

    /**
     * 跳转到短信界面
     */
    public static void goSms() {
        // Looks up the package of the user's default SMS app, then asks the package manager for
        // that app's launch intent.
        Intent intent = AppTool.getApp().getPackageManager().getLaunchIntentForPackage(Telephony.Sms.getDefaultSmsPackage(AppTool.getApp()));
        AppTool.currActivity.startActivity(intent);
    }

    /**
     * 打开文件
     *
     * @param type 文件的类型（MIME）
     * @param path 文件所在地址
     */
    public static void openFileWithActionView(String type, String path) {
        // An empty type or path does nothing and reports nothing.
        if (!StringTool.isEmpty(type) && !StringTool.isEmpty(path)) {
            LogTool.s("打开文件-》" + path);
            Intent openFileIntent = new Intent();
            openFileIntent.setAction(Intent.ACTION_VIEW);
            Uri uri;
            // 7.0
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = KKFileProvider.fileToUri(path);
                // setFlags replaces every existing flag, so only the read grant is set here; it
                // lets the viewer read the content URI.
                openFileIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(new File(path));
                openFileIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            // Data and type are set in one call because setData clears the type and setType clears
            // the data.
            openFileIntent.setDataAndType(uri, type);
            AppTool.currActivity.startActivity(openFileIntent);
        }
    }

    /**
     * 转场动画
     */
    public static void goActivityWithShareAnim(Activity activity, Class<? extends Activity> clazz, View... arr) {
        Intent intent = new Intent(activity, clazz);

        List<Pair<View, String>> pairList = new ArrayList<>();
        // Each view is paired with its own transition name, and the opened activity matches its
        // shared elements by those names. An empty arr gives a zero-length pair array.
        for (View view : arr) {
            Pair<View, String> pair = new Pair<>(view, ViewCompat.getTransitionName(view));
            pairList.add(pair);
        }
        ActivityCompat.startActivity(activity, intent,
                ActivityOptionsCompat.makeSceneTransitionAnimation(activity, pairList.toArray(new Pair[pairList.size()])).toBundle());
    }

}
