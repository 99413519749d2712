/*
 * Declares the callback types that channel traffic runs through: a method call answered by a
 * ResultCallback, a message answered by a MessageReply, and a reply coming back to the host.
 */
package plugin

import messages.MessageReply

// The host's side of the channels: the Dart side reaches the app through these.

/** A call on a method channel: the method's name, null when the Dart side sent none. */
class MethodCall(val method: String?)

/** Answers a method call once: a value, an error, or that the method is not known. */
interface ResultCallback {
    fun success(result: Any?)

    fun error(errorCode: String, errorMessage: String?, errorDetails: Any?)

    fun notImplemented()
}

interface MethodCallHandler {
    fun onMethodCall(call: MethodCall, result: ResultCallback)
}

interface MessageHandler {
    fun handleMessage(message: Any?, reply: MessageReply)
}

interface ReplyHandler {
    fun handleReply(reply: Any?)
}
