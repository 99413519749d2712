// Stand-in for sentry-android-replay's capture strategies, which no registry here serves: only the
// scope callbacks that PluginHandler calls, working on the real IScope.
package io.sentry.android.replay.capture

import io.sentry.IScope
import io.sentry.protocol.SentryId

abstract class BaseCaptureStrategy {
    /** The id of the replay being captured. */
    var currentReplayId: SentryId = SentryId.EMPTY_ID

    /** Tags the scope with this strategy's replay id. */
    protected fun tagScope(scope: IScope) {
        scope.replayId = currentReplayId
    }
}

/** Keeps the last moments in a buffer, sent when an error happens. */
class BufferCaptureStrategy : BaseCaptureStrategy() {
    companion object {
        fun setReplayId(strategy: BufferCaptureStrategy, scope: IScope) = strategy.tagScope(scope)
    }
}

/** Records the whole session. */
class SessionCaptureStrategy : BaseCaptureStrategy() {
    companion object {
        fun setReplayId(strategy: SessionCaptureStrategy, scope: IScope) = strategy.tagScope(scope)
    }
}
