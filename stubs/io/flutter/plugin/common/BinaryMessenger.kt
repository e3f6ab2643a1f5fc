// Stand-in for Flutter's engine messenger (Flutter's embedding is not served): routes a method call to the handler set on its channel.
package io.flutter.plugin.common

/**
 * Flutter's BinaryMessenger is an interface that carries encoded ByteBuffers; this class hands
 * MethodCall objects straight to the handler.
 */
class BinaryMessenger {
    private val handlers = HashMap<String, MethodChannel.MethodCallHandler>()

    fun setMethodCallHandler(channel: String, handler: MethodChannel.MethodCallHandler?) {
        if (handler == null) handlers.remove(channel) else handlers[channel] = handler
    }

    /** Plays the Dart side: sends [call] on [channel]; an unknown channel answers notImplemented. */
    fun send(channel: String, call: MethodCall, result: MethodChannel.Result) {
        val handler = handlers[channel]
        if (handler == null) result.notImplemented() else handler.onMethodCall(call, result)
    }
}
