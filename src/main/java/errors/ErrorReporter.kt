/*
 * Logs one channel error as code, message and details under the registrar's tag.
 */
package errors

import android.util.Log
import pigeon.ChannelException

object ErrorReporter {
    fun report(error: ChannelException) {
        Log.e("PigeonProxyApiRegistrar", "${error.code}: ${error.errorMessage} ${error.details}")
    }
}
