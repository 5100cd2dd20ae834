/*
 * Stand-in for the Flutter engine: it runs no Dart, it only carries the messenger that joins the
 * app's method channels to whoever plays Dart's part.
 */
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor;

public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();

    /**
     * The context is ignored here; Flutter's constructor uses it to load and start the native
     * engine.
     */
    public FlutterEngine(Context context) {
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }
}
