/*
 * Stand-in for Flutter's MethodChannel, MethodCall and BinaryMessenger (Flutter's engine is not
 * served). There is no codec: the messenger keeps one handler a channel name and hands a call
 * from the Dart side straight to it.
 */
package io.flutter.plugin.common

class MethodCall(val method: String)

class MethodChannel(private val messenger: BinaryMessenger, private val name: String) {
    fun interface MethodCallHandler {
        fun onMethodCall(call: MethodCall, result: Result)
    }

    interface Result {
        fun success(result: Any?)

        fun notImplemented()
    }

    /** A null handler removes the one set for this channel. */
    fun setMethodCallHandler(handler: MethodCallHandler?) {
        messenger.setMessageHandler(name, handler)
    }
}

class BinaryMessenger {
    private val handlers = HashMap<String, MethodChannel.MethodCallHandler>()

    fun setMessageHandler(channel: String, handler: MethodChannel.MethodCallHandler?) {
        if (handler == null) handlers.remove(channel) else handlers[channel] = handler
    }

    /** The Dart side's call on [channel]; with no handler set there, [reply] gets no answer. */
    fun send(channel: String, call: MethodCall, reply: MethodChannel.Result) {
        handlers[channel]?.onMethodCall(call, reply)
    }
}
