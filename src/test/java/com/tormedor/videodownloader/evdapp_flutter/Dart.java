/*
 * Lets JVM tests act as the Dart side of the app. The constructor first installs a handler on the
 * static BinaryMessenger.dart that records every app-to-Dart call in received, answers getLocale
 * and leaves other calls unimplemented. Only after that does it set up MainActivity, so calls made
 * during setup are recorded too. call and send put method calls on channel "test1", and Answer
 * collects the reply. pump moves Robolectric's main-looper clock forward by the real time elapsed
 * since the previous pump, so delayed posts run about when they would on a device. waitFor scans
 * received while pumping.
 */
package com.tormedor.videodownloader.evdapp_flutter;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Plays the host's part: Android starts MainActivity, and this takes Dart's side of channel
 * "test1", pumping the main looper in step with real time while the app works.
 */
public class Dart {
    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;
    final BinaryMessenger messenger;
    /**
     * Every call the app made to Dart, as "method arguments".
     */
    public final List<String> received = new ArrayList<>();
    /**
     * Shared by every pump, so each one advances the clock only by the time passed since the last;
     * the first pump also covers the time spent in setup.
     */
    private long lastPump = System.currentTimeMillis();

    public Dart() {
        // the user grants notifications when the app asks
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        BinaryMessenger.dart = new MethodChannel.MethodCallHandler() {
            @Override
            public void onMethodCall(MethodCall call, MethodChannel.Result result) {
                String line = call.method + " " + call.arguments;
                System.out.println("app -> dart: " + line);
                // The lock is shared with waitFor, which reads the list on the test thread.
                synchronized (received) {
                    received.add(line);
                }
                // A null result means the app wants no answer.
                if (result != null) {
                    if (call.method.equals("getLocale")) {
                        result.success(Locale.getDefault().toString());
                    } else {
                        result.notImplemented();
                    }
                }
            }
        };
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        messenger = activity.getFlutterEngine().getDartExecutor().getBinaryMessenger();
    }

    /**
     * Sends the call through "test1" and pumps until its Result comes: the value, or
     * "error code: message".
     */
    public Object call(String method, Object arguments) {
        return send(method, arguments).get();
    }

    /**
     * Sends the call without waiting; get() pumps until its Result comes.
     */
    public Answer send(String method, Object arguments) {
        Answer answer = new Answer();
        // send returns false when nothing is registered on the channel, and that is reported as an
        // exception rather than a hang.
        if (!messenger.send("test1", new MethodCall(method, arguments), answer)) {
            throw new IllegalStateException("no handler on channel test1");
        }
        return answer;
    }

    public class Answer implements MethodChannel.Result {
        /**
         * Volatile, so get's loop sees the flag whichever thread delivers the answer.
         */
        volatile boolean done;
        Object value;

        @Override
        public void success(Object result) {
            value = result;
            done = true;
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            value = "error " + errorCode + ": " + errorMessage;
            done = true;
        }

        @Override
        public void notImplemented() {
            value = "notImplemented";
            done = true;
        }

        public Object get() {
            // Has no time limit, so a call that never answers blocks the test.
            while (!done) {
                pump(10);
            }
            // One more short pump lets main-looper work queued alongside the answer run before the
            // value is returned.
            pump(10);
            return value;
        }
    }

    /**
     * Runs the main looper for ms of real time.
     */
    public void pump(long ms) {
        long end = System.currentTimeMillis() + ms;
        // The loop always runs at least once, so even pump(0) moves the clock forward by the time
        // since the last pump.
        do {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            long now = System.currentTimeMillis();
            // idleFor runs everything due up to the new clock time. A 5 ms sleep per round keeps
            // each step small.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - lastPump));
            lastPump = now;
        } while (System.currentTimeMillis() < end);
    }

    /**
     * Pumps until a call to Dart starting with prefix has come, at most timeoutMs.
     */
    public boolean waitFor(String prefix, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        do {
            synchronized (received) {
                // Matches any call recorded so far, including calls that came before waitFor was
                // called.
                for (String line : received) {
                    if (line.startsWith(prefix)) {
                        return true;
                    }
                }
            }
            pump(50);
        } while (System.currentTimeMillis() < end);
        return false;
    }

    /**
     * JSON as Dart's codec hands it over: String, Boolean, Integer/Long/Double, Map, List.
     */
    public static Object fromJson(String json) {
        return toDart(JsonParser.parseString(json));
    }

    private static Object toDart(JsonElement e) {
        if (e.isJsonNull()) {
            return null;
        }
        if (e.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement item : (JsonArray) e) {
                list.add(toDart(item));
            }
            return list;
        }
        if (e.isJsonObject()) {
            Map<String, Object> map = new HashMap<>();
            for (Map.Entry<String, JsonElement> entry : ((JsonObject) e).entrySet()) {
                map.put(entry.getKey(), toDart(entry.getValue()));
            }
            return map;
        }
        JsonPrimitive p = (JsonPrimitive) e;
        if (p.isBoolean()) {
            return p.getAsBoolean();
        }
        if (p.isNumber()) {
            // Whole numbers become Integer when they fit and Long otherwise, and fractional ones
            // become Double: 3 gives Integer 3, 5000000000 gives Long, and 2.5 gives Double.
            double d = p.getAsDouble();
            if (d != Math.rint(d)) {
                return d;
            }
            return d == (int) d ? (Object) (int) d : (Object) (long) d;
        }
        return p.getAsString();
    }
}
