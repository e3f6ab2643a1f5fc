/*
 * Acts as the Flutter app around the EXIF plugin. The plugin attaches to a messenger when the host
 * is built; rotateImage sends one method call and blocks on a future that the plugin's Result
 * completes. Each of the three Result outcomes becomes a plain value, so a test compares one
 * return value.
 */
package example.flutter

import android.content.Context
import flutter.exif.ExifRotationPlugin
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

/**
 * Plays the Flutter host for the EXIF plugin: registers it on an engine messenger, then sends the
 * calls a Dart app would send on the "flutter_exif_rotation" channel and waits for the answer.
 */
class ExifRotationHost(context: Context) {
    private val messenger = BinaryMessenger()

    init {
        // Attaching in init registers the plugin's handler before any call can be sent; every new
        // host has its own messenger and plugin instance.
        ExifRotationPlugin().onAttachedToEngine(FlutterPlugin.FlutterPluginBinding(context, messenger))
    }

    /** The answer to "rotateImage": the path on success, "error:<code>" on error. */
    fun rotateImage(path: String?, save: Boolean = false): Any? {
        val answer = CompletableFuture<Any?>()
        // The arguments are a map with "path" and "save", the shape a Dart invokeMethod sends;
        // path may be null.
        messenger.send("flutter_exif_rotation", MethodCall("rotateImage", mapOf("path" to path, "save" to save)),
            object : MethodChannel.Result {
                override fun success(result: Any?) { answer.complete(result) }
                override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
                    // An error is flattened to "error:" + code + ":" + message, so code "error"
                    // with message "IOexception" reads "error:error:IOexception".
                    answer.complete("error:$errorCode:$errorMessage")
                }
                override fun notImplemented() { answer.complete("notImplemented") }
            })
        // If the plugin never answers, get throws TimeoutException after 20 seconds instead of
        // hanging the test.
        return answer.get(20, TimeUnit.SECONDS)
    }
}
