/*
 * Requests the launch activity in a fresh task that replaces the old one, then kills the current
 * process.
 */
package helpers

import android.app.Activity
import android.content.Intent
import android.os.Process

/** Relaunches the app's launch activity in a new, cleared task and ends this process. */
class AppRestarter(val kind: Int, val activity: Activity) : Runnable {
    override fun run() {
        // The !! throws when the package has no launch intent.
        val intent = activity.packageManager.getLaunchIntentForPackage(activity.packageName)!!
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        activity.startActivity(intent)
        Process.killProcess(Process.myPid())
    }
}
