/*
 * Checks each method of the activity's and the service's channels through call, which records the
 * answer as text and idles the main looper so posted work has run. Each test then reads what the
 * method asked Android to do from Robolectric's queues of started activities and services.
 */
package com.aro.aro_mobile

import android.content.Intent
import android.os.Looper
import android.os.PowerManager
import android.os.Process
import app.bridge.PluginHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowProcess
import plugin.MethodCall

@RunWith(RobolectricTestRunner::class)
class ChannelsTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val app = shadowOf(activity.application)

    private fun call(handler: PluginHandler, method: String?): String? {
        val result = RecordedResult()
        handler.onMethodCall(MethodCall(method), result)
        shadowOf(Looper.getMainLooper()).idle()
        return result.answer
    }

    @Test
    fun batteryOptimizations() {
        val power = shadowOf(activity.getSystemService(PowerManager::class.java))
        power.setIgnoringBatteryOptimizations(activity.packageName, true)
        assertEquals("success true", call(activity.channelHandler, "isIgnoringBatteryOptimizations"))
        // Already exempt: the request answers true and opens nothing.
        assertEquals("success true", call(activity.channelHandler, "requestIgnoreBatteryOptimizations"))
        assertNull(app.nextStartedActivity)

        power.setIgnoringBatteryOptimizations(activity.packageName, false)
        assertEquals("success false", call(activity.channelHandler, "isIgnoringBatteryOptimizations"))
        // Not exempt: the request still answers true and starts the settings screen that asks for
        // the exemption for this package.
        assertEquals("success true", call(activity.channelHandler, "requestIgnoreBatteryOptimizations"))
        val request = app.nextStartedActivity
        assertEquals("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS", request.action)
        assertEquals("package:com.aro.aro_mobile", request.dataString)
    }

    @Test
    fun batteryErrorsWithoutPowerManager() {
        // With the power service gone, both methods report an error instead of throwing, each with
        // its own code.
        shadowOf(activity).removeSystemService("power")
        assertTrue(call(activity.channelHandler, "isIgnoringBatteryOptimizations")!!.startsWith("error BATTERY_CHECK_ERROR "))
        assertTrue(call(activity.channelHandler, "requestIgnoreBatteryOptimizations")!!.startsWith("error BATTERY_REQUEST_ERROR "))
    }

    @Test
    fun serviceStartsAndStopsForUpdate() {
        assertEquals("success Service Started", call(activity.channelHandler, "startService"))
        // startService only requests the start; the test creates the service from that intent and
        // runs onStartCommand itself, which posts the notification.
        val start = app.nextStartedService
        assertEquals(ForegroundService::class.java.name, start.component!!.className)
        val controller = Robolectric.buildService(ForegroundService::class.java, start).create().startCommand(0, 1)
        val service = shadowOf(controller.get())
        assertNotNull(service.lastForegroundNotification)

        assertEquals("success Service Stopping For Update", call(activity.channelHandler, "stopServiceForUpdate"))
        // stopServiceForUpdate sends a start with the stop action; running it makes the service
        // leave the foreground and stop itself.
        controller.withIntent(app.nextStartedService).startCommand(0, 2)
        assertTrue(service.isForegroundStopped)
        assertTrue(service.isStoppedBySelf)

        assertEquals("success Service Stopped", call(activity.channelHandler, "stopService"))
        // stopService goes through Context.stopService, so the request shows in the stopped queue.
        assertEquals(ForegroundService::class.java.name, app.nextStoppedService.component!!.className)
    }

    @Test
    fun openAppSettings() {
        assertEquals("success true", call(activity.channelHandler, "openAppSettings"))
        val settings = app.nextStartedActivity
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.action)
        assertEquals("package:com.aro.aro_mobile", settings.dataString)
    }

    @Test
    fun restartApp() {
        assertEquals("success true", call(activity.channelHandler, "restartApp"))
        val launch = app.nextStartedActivity
        assertEquals(MainActivity::class.java.name, launch.component!!.className)
        val newClearedTask = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        // Only the two task flags are compared; any other flags on the launch intent are ignored.
        assertEquals(newClearedTask, launch.flags and newClearedTask)
        // ShadowProcess records the kill instead of ending the test JVM.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))
    }

    @Test
    fun restartServiceForUpdate() {
        // Created but never started, so no foreground notification exists yet.
        val service = Robolectric.buildService(ForegroundService::class.java).create().get()
        assertEquals("success true", call(service.channelHandler, "restartServiceForUpdate"))
        // The service stops itself and requests a fresh start of the same class.
        assertTrue(shadowOf(service).isStoppedBySelf)
        assertEquals(ForegroundService::class.java.name, app.nextStartedService.component!!.className)
    }

    @Test
    fun unknownOrNullMethodIsNotImplemented() {
        val service = Robolectric.buildService(ForegroundService::class.java).create().get()
        assertEquals("not implemented", call(activity.channelHandler, "nosuchmethod"))
        assertEquals("not implemented", call(activity.channelHandler, null))
        // The service's channel does not serve startService: kind 1 has its own method set.
        assertEquals("not implemented", call(service.channelHandler, "startService"))
    }
}
