/*
 * Drives commitContent on a kind-0 PluginHandler with a host that records what it gets. The
 * committed InputContentInfo should arrive as a one-item clip with its MIME type, its link and the
 * caller's extras. The call should return true only when the read grant succeeds and the host
 * consumes everything.
 */
package app.bridge

import android.content.ClipDescription
import android.net.Uri
import android.os.Bundle
import android.view.inputmethod.InputContentInfo
import contentinfo.ClipDataBuilder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import viewcompat.ContentPayload
import widget.InputConnectionHost

@RunWith(RobolectricTestRunner::class)
class CommitContentTest {
    private val info = InputContentInfo(
        Uri.parse("content://images/1"), ClipDescription("image", arrayOf("image/png")), Uri.parse("https://example.org/1"),
    )

    /** A host that keeps what it is given and leaves [remainder]. */
    private class Host(val remainder: Boolean) : InputConnectionHost {
        var received: ContentPayload? = null

        override fun onReceiveContent(payload: ContentPayload): ContentPayload? {
            received = payload
            return if (remainder) payload else null
        }
    }

    @Test
    fun contentReachesHostWithPermission() {
        val host = Host(false)
        val opts = Bundle().apply { putString("caller", "ime") }
        // Flag 1 asks for the read grant.
        assertTrue(PluginHandler(0, host).commitContent(ClipDataBuilder(null, PlatformInputContent(info)), 1, opts))

        val payload = host.received!!
        assertEquals(Uri.parse("content://images/1"), payload.clip.getItemAt(0).uri)
        assertEquals("image/png", payload.clip.description.getMimeType(0))
        // The handler is expected to set the source to 2 rather than keep the builder's content.
        assertEquals(2, payload.source)
        assertEquals(Uri.parse("https://example.org/1"), payload.linkUri)
        assertEquals("ime", payload.extras!!.getString("caller"))
        @Suppress("DEPRECATION")
        assertSame(info, payload.extras!!.getParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO"))
        // opts still holds only its own key, so the handler put the info into a copy.
        assertEquals(setOf("caller"), opts.keySet())
    }

    @Test
    fun remainderOrFailedPermissionIsNotHandled() {
        assertFalse(PluginHandler(0, Host(true)).commitContent(ClipDataBuilder(null, PlatformInputContent(info)), 1, null))
        // Without a host the whole payload comes back unconsumed, which also gives false.
        assertFalse(PluginHandler(0, null).commitContent(ClipDataBuilder(null, PlatformInputContent(info)), 0, null))

        val refusing = object : InputContentSource by PlatformInputContent(info) {
            // Delegation keeps every member except requestPermission, which throws as a refused
            // grant would.
            override fun requestPermission() = throw SecurityException("no grant")
        }
        val host = Host(false)
        assertFalse(PluginHandler(0, host).commitContent(ClipDataBuilder(null, refusing), 1, null))
        // A failed grant ends the commit before the host is called.
        assertNull(host.received)
    }

    @Test
    fun withoutPermissionFlagExtrasPassAsGiven() {
        val host = Host(false)
        val opts = Bundle()
        assertTrue(PluginHandler(0, host).commitContent(ClipDataBuilder(null, PlatformInputContent(info)), 0, opts))
        // With no grant flag nothing is added, so the very same Bundle reaches the host.
        assertSame(opts, host.received!!.extras)
    }
}
