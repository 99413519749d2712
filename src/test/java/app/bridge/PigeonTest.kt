/*
 * Exercises PluginHandler's message and reply paths against a registrar holding one object under
 * id 7. send captures what the handler replies and returns it as a list: [null] on success, or
 * code, message and details on error. logs reads what went out under the registrar's tag through
 * Robolectric's ShadowLog.
 */
package app.bridge

import messages.MessageReply
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import pigeon.ChannelException
import pigeon.InstanceHolder
import pigeon.InstanceRef
import pigeon.ProxyRegistrar

@RunWith(RobolectricTestRunner::class)
class PigeonTest {
    /**
     * JUnit makes a new test instance per method, so each test starts with id 7 held both ways.
     */
    private val registrar = ProxyRegistrar().apply { owner.addInstance(Any(), 7L) }

    private fun send(kind: Int, message: List<Any?>): List<*> {
        var sent: Any? = null
        PluginHandler(kind, registrar).handleMessage(message, object : MessageReply {
            override fun send(reply: Any?) {
                sent = reply
            }
        })
        return sent as List<*>
    }

    private fun logs() = ShadowLog.getLogsForTag("PigeonProxyApiRegistrar").map { it.msg }

    @Test
    fun removeInstance() {
        assertEquals(listOf(null), send(20, listOf(7L)))
        // Kind 20 has removed id 7 from both maps, so the weak check fails and its
        // ChannelException comes back as a list.
        val missing = send(20, listOf(7L))
        assertEquals(listOf("missing-instance", "No instance with identifier: 7", null), missing)
    }

    @Test
    fun removeStrongReferenceOnly() {
        assertEquals(listOf(null), send(3, listOf(7L, "WebView")))
        // Still held weakly, so the handler runs the remover again, which now finds no strong reference.
        val again = send(3, listOf(7L, "WebView"))
        // An exception from the action comes back as its simple class name, its toString, and a
        // string with its cause and stack trace.
        assertEquals("IllegalStateException", again[0])
        assertEquals("java.lang.IllegalStateException: WebView with identifier 7 holds no strong reference", again[1])
        assertTrue((again[2] as String).startsWith("Cause: null, Stacktrace: java.lang.IllegalStateException"))
        // Id 8 was never added, so the check fails before the remover runs.
        assertEquals("missing-instance", send(3, listOf(8L, "WebView"))[0])
    }

    @Test
    fun removeStrongReferenceReply() {
        val handler = PluginHandler(13, InstanceRef(7L))
        handler.handleReply(listOf(null))
        assertEquals(listOf<String>(), logs())
        // A null reply and an error reply each log two lines: the error, then the failed
        // identifier.
        handler.handleReply(null)
        handler.handleReply(listOf("code", "failed", null))
        assertEquals(
            listOf(
                "channel-error: Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.PigeonInternalInstanceManager.removeStrongReference'. ",
                "Failed to remove Dart strong reference with identifier: 7",
                "code: failed null",
                "Failed to remove Dart strong reference with identifier: 7",
            ),
            logs(),
        )
    }

    @Test
    fun newInstanceReply() {
        val results = mutableListOf<Result<Unit>>()
        val handler = PluginHandler(16, InstanceHolder { results.add(it) })
        handler.handleReply(listOf(null))
        // A success reply leaves the callback alone.
        assertEquals(listOf<Result<Unit>>(), results)
        handler.handleReply("not a list")
        handler.handleReply(listOf("code", "failed", "details"))
        val errors = results.map { it.exceptionOrNull() as ChannelException }
        assertEquals(listOf("channel-error", "code"), errors.map { it.code })
        assertEquals(
            "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.ClientCertRequest.pigeon_newInstance'.",
            errors[0].errorMessage,
        )
        // A reply that is not a list becomes a channel-error with empty details; an error list
        // keeps its own details.
        assertEquals(listOf("", "details"), errors.map { it.details })
        assertEquals(2, logs().count { it.contains("ClientCertRequest") })
    }
}
