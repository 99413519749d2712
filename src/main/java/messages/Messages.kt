package messages

/** Sends the reply to a message back to the Dart side. */
interface MessageReply {
    fun send(reply: Any?)
}

object Replies {
    /** A success reply: the one value in a list. */
    fun ofSingle(value: Any?): List<Any?> = listOf(value)
}
