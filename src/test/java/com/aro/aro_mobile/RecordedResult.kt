/*
 * Turns each answer into one line of text for comparison; a later answer overwrites an earlier
 * one, and answer stays null when none came.
 */
package com.aro.aro_mobile

import plugin.ResultCallback

/** Plays the Dart side of a method call: keeps the answer as text. */
class RecordedResult : ResultCallback {
    var answer: String? = null

    override fun success(result: Any?) {
        answer = "success $result"
    }

    override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
        answer = "error $errorCode $errorMessage"
    }

    override fun notImplemented() {
        answer = "not implemented"
    }
}
