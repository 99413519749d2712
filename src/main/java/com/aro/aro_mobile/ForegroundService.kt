/*
 * Runs a started, never-bound service. Every start without the stop action ensures the
 * notification channel and calls startForeground again, while a start with it returns early after
 * leaving the foreground. onCreate builds the kind-1 PluginHandler before any onStartCommand, so
 * channelHandler is set for the service's whole life.
 */
package com.aro.aro_mobile

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.IBinder
import app.bridge.PluginHandler

/**
 * Keeps the app running in the foreground; [channelHandler] answers the Dart side's calls on the
 * service's channel. A start with ACTION_STOP_FOR_UPDATE leaves the foreground and stops it.
 */
class ForegroundService : Service() {
    lateinit var channelHandler: PluginHandler
        private set

    override fun onCreate() {
        super.onCreate()
        channelHandler = PluginHandler(1, this)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // The stop check comes first, so a stop request never builds a notification or re-enters
        // the foreground.
        if (intent?.action == ACTION_STOP_FOR_UPDATE) {
            @Suppress("DEPRECATION")
            stopForeground(true)
            stopSelf()
            // START_NOT_STICKY keeps the system from recreating the stopped service.
            return START_NOT_STICKY
        }
        val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager::class.java)!!.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, "Background service", NotificationManager.IMPORTANCE_LOW)
            )
            Notification.Builder(this, CHANNEL_ID)
        } else {
            @Suppress("DEPRECATION")
            Notification.Builder(this)
        }
        val notification = builder.setSmallIcon(android.R.drawable.stat_notify_sync)
            .setContentTitle("aro_mobile is running")
            .build()
        startForeground(NOTIFICATION_ID, notification)
        // START_STICKY asks the system to recreate the service if it is killed while running.
        return START_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null

    companion object {
        const val ACTION_STOP_FOR_UPDATE = "com.aro.aro_mobile.ACTION_STOP_FOR_UPDATE"
        private const val CHANNEL_ID = "foreground_service"
        private const val NOTIFICATION_ID = 1
    }
}
