/*
 * Sends and receives broadcasts limited to this app, tying each receiver to a Lifecycle so that it
 * is unregistered on destroy. Each bindAction call registers its own receiver, so binding one
 * action twice runs the work twice per broadcast.
 */
package galteto.android.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import galteto.android.AppTool;

/**
 * Broadcasts inside this app, received for as long as a lifecycle lives.
 */
public class BroadcastReceiverTool {

    public interface BroadCastWork {
        void run();
    }

    public static void sendAction(String action) {
        Intent intent = new Intent(action);
        // Setting the package delivers the broadcast only to this app's receivers.
        intent.setPackage(AppTool.getApp().getPackageName());
        AppTool.getApp().sendBroadcast(intent);
    }

    /**
     * Runs the work on each broadcast of the action until the lifecycle is destroyed.
     */
    public static void bindAction(Lifecycle lifecycle, BroadCastWork work, String action) {
        // The application context outlives any activity, so only the observer below ends the
        // registration.
        Context context = AppTool.getApp();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Receivers registered this way run on the main thread.
                work.run();
            }
        };
        IntentFilter filter = new IntentFilter(action);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From API 33 the flag form declares the receiver not exported, so other apps cannot
            // reach it; older versions lack this overload.
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
        lifecycle.addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    context.unregisterReceiver(receiver);
                }
            }
        });
    }
}
