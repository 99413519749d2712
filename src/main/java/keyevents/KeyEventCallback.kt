/*
 * One method through which a key event's handled answer comes back.
 */
package keyevents

/** Told whether the framework handled a key event. */
interface KeyEventCallback {
    fun onHandled(handled: Boolean)
}
