/*
 * Stand-in for Flutter's binary messenger, without the codec: calls pass as objects. The app sets
 * a handler per channel name; the host, playing Dart, sends calls in with send() and answers the
 * app's calls through the handler it puts in dart, before any engine starts.
 */
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

/**
 * A class here, whereas Flutter's BinaryMessenger is an interface.
 */
public class BinaryMessenger {
    final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    /**
     * Dart's side, one for every engine: receives each call that the app invokes on a channel;
     * null drops them.
     */
    public static MethodChannel.MethodCallHandler dart;

    /**
     * A call from Dart to the handler the app set on the channel; false when none is set.
     */
    public boolean send(String channel, MethodCall call, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            return false;
        }
        handler.onMethodCall(call, result);
        return true;
    }
}
