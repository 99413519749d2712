/*
 * A mutable slot for one replay id, null until one is stored.
 */
package refs

import io.sentry.protocol.SentryId

/** Holds the replay id that the Flutter replay recorder last read from the scope. */
class ReplayHolder {
    var replayId: SentryId? = null
}
