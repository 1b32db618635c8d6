// Stand-in for Flutter's BinaryMessenger: keeps each channel's handler, and send() is the one way
// the Dart side's call is delivered to it (no codec: the call and the answer pass as objects).
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

public class BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();

    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        handlers.put(channel, handler);
    }

    /** A channel with no handler answers not-implemented, as the engine does. */
    public void send(String channel, MethodCall call, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            result.notImplemented();
        } else {
            // Calls the handler at once on the caller's thread, unlike the engine, which delivers
            // calls asynchronously.
            handler.onMethodCall(call, result);
        }
    }
}
