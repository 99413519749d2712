/*
 * Builds the kind-0 PluginHandler in onCreate, so channelHandler can be read only after the
 * activity is created; an earlier read throws, as for any unset lateinit.
 */
package com.aro.aro_mobile

import android.app.Activity
import android.os.Bundle
import app.bridge.PluginHandler

/** The launch activity; [channelHandler] answers the Dart side's calls on the activity's channel. */
class MainActivity : Activity() {
    lateinit var channelHandler: PluginHandler
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        channelHandler = PluginHandler(0, this)
    }
}
