// Stand-in for Flutter's BinaryMessenger (not served). The Flutter engine is the host: whoever
// implements this keeps each channel's handler and, when a call comes for that channel, hands
// the handler a MethodCall and a MethodChannel.Result.
package io.flutter.plugin.common;

public interface BinaryMessenger {

    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);
}
