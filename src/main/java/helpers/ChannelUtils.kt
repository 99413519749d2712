/*
 * Sends each failed Dart instance creation down one path: log the error with the type name, then
 * complete the caller's callback with a failed Result.
 */
package helpers

import android.util.Log
import pigeon.ChannelException

object ChannelUtils {
    /**
     * Packs the parts into a ChannelException first.
     */
    fun reportConnectionError(
        callback: (Result<Unit>) -> Unit, code: String, message: String, details: Any?, typeName: String,
    ) = reportError(ChannelException(code, message, details), typeName, callback)

    /** Hands the failure to the callback of a pigeon_newInstance call, and logs which type it was for. */
    fun reportError(error: Throwable, typeName: String, callback: (Result<Unit>) -> Unit) {
        Log.e("PigeonProxyApiRegistrar", "Failed to create a Dart $typeName: $error")
        callback(Result.failure(error))
    }
}
