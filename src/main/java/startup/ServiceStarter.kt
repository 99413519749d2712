/*
 * Chooses how to start a service by API level.
 */
package startup

import android.content.Context
import android.content.Intent
import android.os.Build

object ServiceStarter {
    /** Starts a service that will run in the foreground: API 26 and above require it to be started as such. */
    fun startForegroundService(context: Context, intent: Intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The started service must then call startForeground soon, as ForegroundService does
            // in onStartCommand.
            context.startForegroundService(intent)
        } else {
            context.startService(intent)
        }
    }
}
