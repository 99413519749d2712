/*
 * Runs the PluginHandler kinds that serve as Sentry and key event callbacks on a real Scope. Each
 * is called through run, accept or handleReply, and the test then reads back the scope or object
 * it changed.
 */
package app.bridge

import io.sentry.ILogger
import io.sentry.ITransaction
import io.sentry.NoOpTransaction
import io.sentry.PropagationContext
import io.sentry.Scope
import io.sentry.SentryLevel
import io.sentry.SentryOptions
import io.sentry.android.core.internal.gestures.SentryGestureListener
import io.sentry.android.replay.capture.BufferCaptureStrategy
import io.sentry.android.replay.capture.SessionCaptureStrategy
import io.sentry.protocol.SentryId
import io.sentry.util.HintUtils
import keyevents.KeyEventCallback
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import refs.ReplayHolder

@RunWith(RobolectricTestRunner::class)
class SentryAndKeyEventTest {
    private val scope = Scope(SentryOptions())

    @Test
    fun keyEventReply() {
        val answers = mutableListOf<Boolean>()
        // A kind-4 reply handler wraps a kind-0 handler that wraps the callback. Only a reply
        // whose handled field is true gives true; null or a missing field gives false.
        val reply = PluginHandler(4, PluginHandler(0, object : KeyEventCallback {
            override fun onHandled(handled: Boolean) {
                answers.add(handled)
            }
        }))
        reply.handleReply(JSONObject("{\"handled\":true}"))
        reply.handleReply(null)
        reply.handleReply(JSONObject("{}"))
        assertEquals(listOf(true, false, false), answers)
    }

    @Test
    fun traces() {
        val before = scope.propagationContext.traceId
        // Given the scope's own propagation context, accept is expected to leave the scope with a
        // new trace id.
        PluginHandler(0, scope).accept(scope.propagationContext)
        assertNotEquals(before, scope.propagationContext.traceId)

        val context = PropagationContext()
        // run puts the wrapped context on the scope as the very same object.
        PluginHandler(0, context).run(scope)
        assertSame(context, scope.propagationContext)
    }

    @Test
    fun gestureListenerClearsOnlyItsTransaction() {
        val listener = SentryGestureListener()
        val transaction: ITransaction = NoOpTransaction.getInstance()
        scope.transaction = transaction
        // The listener has no active transaction, so the scope's transaction differs and is kept.
        PluginHandler(5, listener).run(scope)
        assertSame(transaction, scope.transaction)

        listener.activeTransaction = transaction
        // Now the scope's transaction is the listener's own, so it is cleared.
        PluginHandler(5, listener).run(scope)
        assertNull(scope.transaction)
    }

    @Test
    fun replayIds() {
        val buffer = BufferCaptureStrategy().apply { currentReplayId = SentryId() }
        // Kinds 6 and 7 copy the strategy's current replay id onto the scope.
        PluginHandler(6, buffer).run(scope)
        assertEquals(buffer.currentReplayId, scope.replayId)

        val session = SessionCaptureStrategy().apply { currentReplayId = SentryId() }
        PluginHandler(7, session).run(scope)
        assertEquals(session.currentReplayId, scope.replayId)

        val holder = ReplayHolder()
        // Kind 8 copies the other way, into the holder, so the holder gets the id that the session
        // strategy just set.
        PluginHandler(8, holder).run(scope)
        assertEquals(session.currentReplayId, holder.replayId)
    }

    @Test
    fun hintFallbacks() {
        val logged = mutableListOf<String>()
        val logger = object : ILogger {
            override fun log(level: SentryLevel, message: String, vararg args: Any?) {
                // Fills in the arguments so the test compares finished messages.
                logged.add(String.format(message, *args))
            }
            override fun log(level: SentryLevel, message: String, throwable: Throwable?) {}
            override fun log(level: SentryLevel, throwable: Throwable?, message: String, vararg args: Any?) {}
            override fun isEnabled(level: SentryLevel?) = true
        }
        // A String hint where an int is wanted is logged, naming both types.
        PluginHandler(9, logger).accept("hint", Int::class.java)
        assertEquals(listOf("java.lang.String is not int"), logged)

        val consumed = mutableListOf<Any?>()
        // Kind 10 passes the same hint to the nullable consumer unchanged instead of logging it.
        PluginHandler(10, HintUtils.SentryNullableConsumer<Any?> { consumed.add(it) }).accept("hint", Int::class.java)
        assertEquals(listOf<Any?>("hint"), consumed)
    }
}
