// Stand-in for sentry-android-core's gesture listener, which no registry here serves: only the
// scope callback that PluginHandler calls, working on the real IScope.
package io.sentry.android.core.internal.gestures

import io.sentry.IScope
import io.sentry.ITransaction

class SentryGestureListener {
    /** The UI transaction that the listener started for the last gesture. */
    var activeTransaction: ITransaction? = null

    companion object {
        /** Clears the scope's transaction when it is the listener's own. */
        fun clearActiveTransaction(listener: SentryGestureListener, scope: IScope) {
            if (scope.transaction === listener.activeTransaction) {
                scope.clearTransaction()
            }
        }
    }
}
