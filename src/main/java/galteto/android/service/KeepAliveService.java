/*
 * Runs an Android service that stays in the foreground with a silent, minimum-importance
 * notification that opens a chosen activity when tapped. A caller first calls start with that
 * activity class, which is stored in a static field. The notification permission is then
 * requested, and on grant the service is launched unless an instance already exists.
 * onStartCommand builds and posts the notification and promotes the service to the foreground,
 * while stop and onDestroy undo this. The live instance and the activity class are static, so the
 * process tracks at most one service and one target activity.
 */
package galteto.android.service;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;

import galteto.android.AppTool;
import galteto.android.LogTool;

import com.blankj.utilcode.util.PermissionUtils;

public class KeepAliveService extends Service {
    /**
     * Notification id, incremented before every post, so the first post uses 2 and cancelNotify
     * removes the one posted last.
     */
    static int id = 1;
    static final String channelId = "1";
    private PowerManager.WakeLock wakeLock;
    //主要功能启动activity
    static Class<? extends Activity> starActivityClass = null;

    public KeepAliveService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Holds the instance between onCreate and onDestroy and is null otherwise; requestPermission
     * checks it to avoid a second start, and stop calls stopSelf on it.
     */
    public static KeepAliveService currService = null;

    @Override
    public void onCreate() {
        super.onCreate();
        LogTool.s("服务启动了->>>>>>>>>>>>>>>>>>>>>");
        currService = this;
        initTest();
    }

    /**
     * 更新服务器通知
     */
    public Notification sendNotify() {
        NotificationManager notificationManager = (NotificationManager) getApp().getSystemService(Context.NOTIFICATION_SERVICE);

        // Notification channels exist from Android O on; creating the channel again with the same
        // id keeps it, and the null sound keeps updates silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel chan = new NotificationChannel(channelId, "server", NotificationManager.IMPORTANCE_MIN);
            chan.setSound(null, null);
            notificationManager.createNotificationChannel(chan);
        }
        Notification notification = buildNotification();
        // Removes the previous notification before the id is incremented, so each call leaves one
        // notification; for example, id 2 is cancelled and 3 is posted.
        cancelNotify();
        notificationManager.notify(++id, notification);

        return notification;
    }

    public void cancelNotify() {
        try {
            NotificationManager notificationManager = (NotificationManager)
                    getApp().getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(id);
        } catch (Exception e) {
            LogTool.e(e);
        }
    }

    public Notification buildNotification() {
        try {
            Notification.Builder builder = new Notification.Builder(getApp().getApplicationContext());

            PackageManager pm = getApp().getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(getApp().getPackageName(), PackageManager.GET_ACTIVITIES);


            Intent
                    intent = new Intent(getApp(), starActivityClass);
            // Tapping the notification opens the activity class passed to start.
            builder.setContentIntent(PendingIntent.getActivity(getApp(), 0, intent, PendingIntent.FLAG_MUTABLE))

                    .setContentTitle(packageInfo.applicationInfo.loadLabel(pm))

                    .setSmallIcon(packageInfo.applicationInfo.icon)
                    .setColor(Color.parseColor("#00000000"))

                    .setWhen(System.currentTimeMillis());// 通知产生的时间，会在通知信息里显示

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder.setChannelId(channelId);
            }
            return builder.build();
        } catch (Exception e) {
            LogTool.e(e);
        }
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Without an activity class, as when start was never called, the service is not promoted
        // and asks not to be recreated.
        if (KeepAliveService.starActivityClass == null) {
            return Service.START_NOT_STICKY;
        }
        try {

            Notification notification = sendNotify();
            // Uses the id that sendNotify just posted under, so the foreground notification takes
            // that slot rather than adding a second one.
            startForeground(id, notification);//使用startForeground,利用Notification 启动前台服务
        } catch (Exception e) {
            LogTool.e(e);
        }
        // START_STICKY makes the system recreate the service after killing it; the intent is never
        // read here, so a restart with a null intent takes the same path.
        return START_STICKY;//系统内存不足时，直到有可利用内存时，才激活
    }


    @Override
    public void onDestroy() {
        LogTool.s("服务停止了->>>>>>>>>>>>>>>>>>>>>");
        // true removes the foreground notification; cancelNotify then also clears the id last
        // posted by sendNotify.
        stopForeground(true);
        cancelNotify();
        currService = null;
        super.onDestroy();
        if (wakeLock != null) {
            wakeLock.release();
        }
    }

    /**
     * 保持CPU运行  需要android.permission.WAKE_LOCK权限
     */
    private void startLock() {
        LogTool.s("开启屏幕锁->>>>>>>>>");

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running while the screen is off; onDestroy releases it
        // when one was taken.
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "datatrans:service");
        wakeLock.acquire();
    }


    /**
     * 关闭保活服务
     */
    public static void stop() {
        try {
            if (currService != null) {
                LogTool.s("准备关闭保活服务" + currService);
                // stopSelf leads to onDestroy, which clears currService; with no running instance
                // this does nothing.
                currService.stopSelf();
            }
        } catch (Exception e) {
            LogTool.e(e);
        }
    }

    /**
     * 开启 保活服务
     */
    public static void start(Class<? extends Activity> starActivityClass) {
        try {
            // Must be stored before the service starts, because onStartCommand and
            // buildNotification read it.
            KeepAliveService.starActivityClass = starActivityClass;
            requestPermission();
            initTest();
        } catch (Exception e) {
            LogTool.e(e);
        }
    }

    public static void requestPermission() {
        // The service is started only from the granted callback; on denial nothing is launched.
        PermissionUtils.permission(Manifest.permission.POST_NOTIFICATIONS)
                .callback(new PermissionUtils.SimpleCallback() {
                    @Override
                    public void onGranted() {
                        try {
                            /**
                             * already init
                             */
                            LogTool.s("准备启动保活服务" + currService);
                            if (KeepAliveService.currService != null) {
                                return;
                            }
                            Intent intent = new Intent(getApp(), KeepAliveService.class);
                            // From Android O a service started this way must call startForeground
                            // soon after, which onStartCommand does.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                getApp().startForegroundService(intent);
                            } else {
                                getApp().startService(intent);
                            }
                        } catch (Exception e) {
                            LogTool.e(e);
                        }
                    }

                    @Override
                    public void onDenied() {
                    }
                }).request();
    }

    private static Application getApp() {
        return AppTool.getApp();
    }


    /**
     * 测试用
     */
    public static void initTest() {
    }

}
