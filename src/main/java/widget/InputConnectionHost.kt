package widget

import viewcompat.ContentPayload

/** The view that receives content through its input connection. */
interface InputConnectionHost {
    /** Takes the payload and returns the part it did not consume, or null when it took all of it. */
    fun onReceiveContent(payload: ContentPayload): ContentPayload?
}
