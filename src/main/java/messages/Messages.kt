/*
 * One method through which the reply to a handled message goes back.
 */
package messages

/** Sends the reply to a message back to the Dart side. */
interface MessageReply {
    fun send(reply: Any?)
}
