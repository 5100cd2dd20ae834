/*
 * Stand-in for Flutter's MethodChannel over the stand-in BinaryMessenger.
 */
package io.flutter.plugin.common;

public class MethodChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.handlers.put(name, handler);
    }

    /**
     * Hands the call to Dart's side; callback may be null.
     */
    public void invokeMethod(String method, Object arguments, Result callback) {
        // When dart is null the call is dropped and callback is never answered; Flutter answers
        // notImplemented instead.
        if (BinaryMessenger.dart != null) {
            BinaryMessenger.dart.onMethodCall(new MethodCall(method, arguments), callback);
        }
    }

    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }
}
