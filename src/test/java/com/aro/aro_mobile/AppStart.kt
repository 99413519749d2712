/*
 * Replays channel calls against a live activity and, when asked, a live ForegroundService, then
 * mimics what the system would do next. start idles the main looper after each call so posted work
 * has run. androidSide drains Robolectric's queues of stopped services, started services and
 * started activities. service holds the one running service controller across calls, or null when
 * none runs.
 */
package com.aro.aro_mobile

import android.app.Notification
import android.os.Looper
import android.os.Process
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowProcess
import plugin.MethodCall

/**
 * The app's start: launches MainActivity in its host, Robolectric, and plays the Dart side. Each
 * name in -Dcalls goes to the activity's channel, or with the prefix service: to the running
 * ForegroundService's channel; it prints each answer and what Android then did.
 *   mvn -B -q test -Dtest=AppStart -Dcalls="startService service:restartServiceForUpdate"
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val app = shadowOf(activity.application)
    private var service: ServiceController<ForegroundService>? = null

    @Test
    fun start() {
        println("started ${activity.localClassName}, targetSdk ${activity.applicationInfo.targetSdkVersion}")
        // Empty pieces from repeated spaces are dropped; with no property set the loop runs zero
        // times.
        for (name in System.getProperty("calls", "").split(" ").filter { it.isNotEmpty() }) {
            // removePrefix returns the same string when the prefix is absent, which is how a plain
            // activity call is told apart.
            val method = name.removePrefix("service:")
            val handler = if (method == name) {
                activity.channelHandler
            } else {
                if (service == null) println("  (no service runs for its channel: starting ForegroundService)")
                // Without an intent, onStartCommand takes the foreground path, since the stop
                // action is absent.
                service = service ?: Robolectric.buildService(ForegroundService::class.java).create().startCommand(0, 0)
                service!!.get().channelHandler
            }
            val result = RecordedResult()
            handler.onMethodCall(MethodCall(method), result)
            shadowOf(Looper.getMainLooper()).idle()
            println("$name -> ${result.answer}")
            androidSide()
        }
    }

    /** Does what Android would with the services that the app stopped and started, and prints it all. */
    private fun androidSide() {
        // A service that called stopSelf is destroyed here, as the system would do.
        if (service?.let { shadowOf(it.get()).isStoppedBySelf } == true) stopService("stopped itself")
        if (app.nextStoppedService != null) stopService("stopped")
        // generateSequence stops at the first null, so each queued start is taken once. A running
        // service gets the intent as another onStartCommand; otherwise a new service is created
        // from it.
        generateSequence { app.nextStartedService }.forEach { intent ->
            service = (service ?: Robolectric.buildService(ForegroundService::class.java, intent).create())
                .withIntent(intent).startCommand(0, 0)
            val shadow = shadowOf(service!!.get())
            println("  service started ${intent.action ?: ""}")
            if (shadow.isStoppedBySelf) {
                stopService(if (shadow.isForegroundStopped) "left the foreground and stopped itself" else "stopped itself")
            } else {
                println("  foreground notification: ${shadow.lastForegroundNotification.extras.getString(Notification.EXTRA_TITLE)}")
            }
        }
        generateSequence { app.nextStartedActivity }.forEach {
            println("  activity started: ${it.action} ${it.data ?: it.component?.className} flags 0x${Integer.toHexString(it.flags)}")
        }
        // ShadowProcess records killProcess instead of ending the test JVM, so the run goes on.
        if (ShadowProcess.wasKilled(Process.myPid())) println("  process killed")
    }

    private fun stopService(how: String) {
        service?.destroy()
        service = null
        println("  service $how")
    }
}
