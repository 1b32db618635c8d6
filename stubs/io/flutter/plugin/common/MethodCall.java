// Stand-in for Flutter's MethodCall: the method name of a call from the Dart side.
package io.flutter.plugin.common;

/**
 * Carries no arguments, unlike Flutter's MethodCall(method, arguments).
 */
public class MethodCall {
    public final String method;

    public MethodCall(String method) {
        this.method = method;
    }
}
