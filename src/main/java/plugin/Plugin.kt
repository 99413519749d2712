package plugin

import messages.MessageReply

// The host's side of the channels: the Dart side reaches the app through these.

/** A call on a method channel: the method's name, null when the Dart side sent none. */
class MethodCall(val method: String?)

/** The answer to a method call, handed in by the host. */
interface ResultCallback

interface MethodCallHandler {
    fun onMethodCall(call: MethodCall, result: ResultCallback)
}

interface MessageHandler {
    fun handleMessage(message: Any?, reply: MessageReply)
}

interface ReplyHandler {
    fun handleReply(reply: Any?)
}
