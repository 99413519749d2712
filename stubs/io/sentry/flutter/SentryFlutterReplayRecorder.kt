// Stand-in for sentry_flutter's replay recorder, which no registry here serves: only the scope
// callback that PluginHandler calls, working on the real IScope.
package io.sentry.flutter

import io.sentry.IScope
import refs.ReplayHolder

class SentryFlutterReplayRecorder {
    companion object {
        /** Stores the scope's replay id in the holder. */
        fun storeReplayId(holder: ReplayHolder, scope: IScope) {
            holder.replayId = scope.replayId
        }
    }
}
