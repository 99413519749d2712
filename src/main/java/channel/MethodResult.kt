package channel

import plugin.ResultCallback

/** Answers a method call once: a value, an error, or that the method is not known. */
interface MethodResult : ResultCallback {
    fun success(result: Any?)

    fun error(errorCode: String, errorMessage: String?, errorDetails: Any?)

    fun notImplemented()
}
