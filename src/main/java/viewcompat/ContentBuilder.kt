/*
 * Gathers a clip, its source, a link and extras in a mutable builder and freezes them into a
 * ContentPayload. ContentReceiver then offers that payload to a host, which returns whatever it
 * left.
 */
package viewcompat

import android.content.ClipData
import android.net.Uri
import android.os.Bundle
import widget.InputConnectionHost

/** Content handed to a view: the clip, where it came from, its link and extras. */
class ContentPayload(val clip: ClipData, val source: Any?, val linkUri: Uri?, val extras: Bundle?)

/** Builds a [ContentPayload]. */
open class ContentBuilder(var clip: ClipData? = null, var source: Any? = null) {
    private var linkUri: Uri? = null
    private var extras: Bundle? = null

    fun setLinkUri(linkUri: Uri?) {
        this.linkUri = linkUri
    }

    fun setExtras(extras: Bundle?) {
        this.extras = extras
    }

    /**
     * Throws when no clip was set: the clip is the one required part of the payload.
     */
    fun build() = ContentPayload(clip!!, source, linkUri, extras)
}

/** The builder for releases before API 31, filled field by field. */
class ContentBuilderImpl : ContentBuilder()

object ContentReceiver {
    /** Hands the payload to the host and returns what it did not consume: all of it when there is no host. */
    fun receiveContent(host: InputConnectionHost?, payload: ContentPayload): ContentPayload? =
        if (host == null) payload else host.onReceiveContent(payload)
}
