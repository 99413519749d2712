/*
 * Stops the running service and requests a fresh start through ServiceStarter, which picks the
 * start call that the API level requires.
 */
package service

import android.content.Intent
import com.aro.aro_mobile.ForegroundService
import startup.ServiceStarter

/** Restarts the running ForegroundService: it stops itself, and a new start follows. */
class ServiceRestarter(val service: ForegroundService, val kind: Int) : Runnable {
    override fun run() {
        service.stopSelf()
        ServiceStarter.startForegroundService(service, Intent(service, ForegroundService::class.java))
    }
}
