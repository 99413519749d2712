/*
 * Routes callbacks from several bridge and monitoring interfaces through one class: the integer
 * kind picks the behaviour, and the untyped target is cast to whatever that behaviour needs.
 * Incoming method calls either restart the foreground service or handle activity-level requests
 * for the service, battery optimization, settings and app restart. Incoming messages post
 * instance-removal work to the registrar's handler and reply with a success or error list. Channel
 * replies that carry an error are turned into reported ChannelExceptions, and scope, hint and
 * propagation callbacks are forwarded to Sentry helpers. A handler must be built with a kind that
 * matches the interface it is registered under, because target is cast without checking and a
 * mismatch throws ClassCastException.
 */
package app.bridge

import android.content.ClipData
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.os.PowerManager
import android.util.Log
import android.view.ContentInfo
import android.view.inputmethod.InputConnection
import com.aro.aro_mobile.ForegroundService
import com.aro.aro_mobile.MainActivity
import contentinfo.ClipDataBuilder
import errors.ErrorReporter
import helpers.AppRestarter
import helpers.ChannelUtils
import io.sentry.ILogger
import io.sentry.IScope
import io.sentry.PropagationContext
import io.sentry.Scope
import io.sentry.ScopeCallback
import io.sentry.android.core.internal.gestures.SentryGestureListener
import io.sentry.android.replay.capture.BufferCaptureStrategy
import io.sentry.android.replay.capture.SessionCaptureStrategy
import io.sentry.flutter.SentryFlutterReplayRecorder
import io.sentry.util.HintUtils
import io.sentry.util.LogUtils
import keyevents.KeyEventCallback
import messages.MessageReply
import org.json.JSONException
import org.json.JSONObject
import pigeon.ChannelException
import pigeon.InstanceHolder
import pigeon.InstanceRef
import pigeon.InstanceRemoval
import pigeon.ProxyRegistrar
import pigeon.StrongRefRemover
import plugin.MessageHandler
import plugin.MethodCall
import plugin.MethodCallHandler
import plugin.ReplyHandler
import plugin.ResultCallback
import refs.ReplayHolder
import service.ServiceRestarter
import startup.ServiceStarter
import viewcompat.ContentBuilder
import viewcompat.ContentBuilderImpl
import viewcompat.ContentReceiver
import widget.InputConnectionHost

// Shared callback class: [kind] selects which behaviour each callback performs on [target].
class PluginHandler(val kind: Int, val target: Any?) : MethodCallHandler,
    MessageHandler, ScopeCallback, HintUtils.SentryHintFallback, Scope.IWithPropagationContext, ReplyHandler {

    /**
     * Wraps IME-supplied content into a clip-based payload and hands it to the target's content
     * receiver. It returns true only when the receiver reports nothing left unconsumed. When the
     * read-URI grant is needed, permission is requested first, and a failure returns false before
     * any payload is built. The caller's opts bundle is never written to; a new or copied bundle
     * carries the added extra.
     */
    fun commitContent(contentInfo: ClipDataBuilder, flags: Int, opts : Bundle?): Boolean {
        var opts1: Bundle? = opts
        // The grant flag is tested with a bitwise and, so only flags containing that bit on API 25
        // and later enter this block; otherwise opts passes through untouched and no permission is
        // requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1 && (flags and InputConnection.INPUT_CONTENT_GRANT_READ_URI_PERMISSION) != 0) {
            try {
                (contentInfo.content as InputContentSource).requestPermission()
            } catch (e: Exception) {
                Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e)
                // Returning false here means no receiver is called and the content counts as not
                // accepted.
                return false
            }

            // The unwrapped platform content info goes into the extras so a receiver can reach the
            // original object; the cast throws if unwrap does not return a Parcelable.
            val inputContentInfo = (contentInfo.content as InputContentSource).unwrap() as Parcelable
            // A null opts gets a new empty bundle and a non-null one is copied, so the extra added
            // below never appears in the caller's bundle.
            if (opts1 == null) {
                opts1 = Bundle()
            } else {
                opts1 = Bundle(opts1)
            }

            opts1.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", inputContentInfo)
        }

        val inputSource = (contentInfo.content as InputContentSource)
        // The clip holds a single item built from the content URI and is labelled with the
        // source's description.
        val clip = ClipData(inputSource.description, ClipData.Item(inputSource.contentUri()))
        // API 31 and later build through ClipDataBuilder, while older versions fill a
        // ContentBuilderImpl by field assignment; both are tagged as coming from the input method
        // and then get the same link URI and extras.
        val builder: ContentBuilder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            ClipDataBuilder(clip, ContentInfo.SOURCE_INPUT_METHOD)
        } else {
            val builderImpl = ContentBuilderImpl()
            builderImpl.clip = clip
            builderImpl.source = ContentInfo.SOURCE_INPUT_METHOD
            builderImpl
        }

        builder.setLinkUri(inputSource.linkUri())
        // opts1 is still null here only when the grant block was skipped and the caller passed
        // null.
        builder.setExtras(opts1)
        val payload = builder.build()
        // A null remainder from receiveContent means everything was consumed and gives true; any
        // returned remainder gives false.
        return ContentReceiver.receiveContent(target as InputConnectionHost?, payload) == null
    }

    /**
     * Replaces the target scope's propagation context with a newly constructed one; the context
     * argument is not read.
     */
    override fun accept(context: PropagationContext) {
        (target as IScope).propagationContext = PropagationContext()
    }

    /**
     * Serves two incoming instance-manager messages, and both expect a Long identifier as the
     * first list element. Kind 20 posts an InstanceRemoval for that identifier; every other kind
     * also reads a class name at index 1 and posts a StrongRefRemover. On success the reply is a
     * one-element list holding null; on failure it is a three-element list of code, message and
     * details.
     */
    override fun handleMessage(message: Any?, reply: MessageReply) {
        when (kind) {
            20 -> {
                val registrar = target as ProxyRegistrar
                val args = message as List<*>
                // args[0] must be a boxed Long. This cast runs before the try block, so an Int or
                // a missing element throws out of handleMessage and no reply is sent.
                val identifier = args[0] as Long
                val result = try {
                    // Every Throwable thrown while posting, errors included, is caught and encoded
                    // into the reply instead of propagating.
                    registrar.owner.handler.post(identifier, InstanceRemoval(registrar))
                    listOf(null)
                } catch (throwable: Throwable) {
                    when (throwable) {
                        is ChannelException -> {
                            // A ChannelException keeps its own code, message and details
                            // unchanged.
                            listOf(throwable.code, throwable.errorMessage, throwable.details)
                        }
                        else -> {
                            // Any other throwable is described by its simple class name and its
                            // toString, plus a details string that combines the cause with the
                            // full stack trace.
                            listOf(throwable.javaClass.simpleName, throwable.toString(),
                                "Cause: ${throwable.cause}, Stacktrace: ${Log.getStackTraceString(throwable)}")
                        }
                    }
                }
                // One reply is sent per message that gets past the argument casts, whether posting
                // succeeded or failed.
                reply.send(result)
            }
            else -> {
                val registrar = target as ProxyRegistrar
                val args = message as List<*>
                val identifier = args[0] as Long
                // The class name at index 1 is cast before the try block, like the identifier, so
                // a non-String value also throws without a reply.
                val klass = args[1] as String
                val result = try {
                    registrar.owner.handler.post(identifier, StrongRefRemover(klass, registrar))
                    listOf(null)
                } catch (throwable: Throwable) {
                    when (throwable) {
                        is ChannelException -> {
                            listOf(throwable.code, throwable.errorMessage, throwable.details)
                        }
                        else -> {
                            listOf(throwable.javaClass.simpleName, throwable.toString(),
                                "Cause: ${throwable.cause}, Stacktrace: ${Log.getStackTraceString(throwable)}")
                        }
                    }
                }
                reply.send(result)
            }
        }
    }

    /**
     * Interprets a reply coming back over a channel. Kind 4 reads a handled flag from JSON and
     * forwards it to a key-event callback, and kind 13 reports failures to drop a strong
     * reference. Every other kind treats the reply as the result of creating a named instance and
     * routes failures to that holder's callback. A list reply of one element or fewer counts as
     * success and triggers no report.
     */
    override fun handleReply(reply: Any?) {
        when (kind) {
            // Kind 4's target is itself a PluginHandler that wraps the key-event callback, so the
            // handled flag reaches the callback after two unwraps.
            4 -> {
                // A null reply, or a JSONObject whose getBoolean for handled throws JSONException,
                // is treated as unhandled, so the callback receives false.
                val handled = if (reply != null) {
                    try {
                        val json = reply as JSONObject
                        json.getBoolean("handled")
                    } catch (e: JSONException) {
                        Log.e("KeyEventChannel", "Unable to unpack JSON message: $e")
                        false
                    }
                } else {
                    false
                }

                (((target as PluginHandler).target) as KeyEventCallback).onHandled(handled)
                return
            }
            13 -> {
                // The identifier is read before the reply is checked so that it can appear in
                // every failure log line.
                val identifier = (target as InstanceRef).identifier
                // Anything other than a list means the channel could not be reached; a
                // channel-error exception is reported and the identifier is logged.
                if (reply !is List<*>) {
                    ErrorReporter.report(
                        ChannelException(
                            "channel-error",
                            "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.PigeonInternalInstanceManager.removeStrongReference'.", "",
                        )
                    )
                    Log.e("PigeonProxyApiRegistrar", "Failed to remove Dart strong reference with identifier: $identifier")
                    return
                } else {
                    // A list longer than one element is the error form, read as code, message and
                    // optional details. For example, ["E", "bad id", null] reports code E with
                    // null details, while [null] skips this block and returns silently.
                    if (reply.size > 1) {
                        val code = reply[0] as String
                        val errorMessage = reply[1] as String
                        val details = reply[2] as String?
                        ErrorReporter.report(ChannelException(code, errorMessage, details))
                        Log.e("PigeonProxyApiRegistrar", "Failed to remove Dart strong reference with identifier: $identifier")
                        return
                    }
                    return
                }
            }
            14 -> {
                // Each creation branch from here on follows the same pattern and differs only in
                // the channel name and type label. A non-list reply goes to reportConnectionError
                // on the holder's callback, and an error list becomes a ChannelException passed to
                // reportError with the label.
                val callback = (target as InstanceHolder).callback
                if (reply !is List<*>) {
                    ChannelUtils.reportConnectionError(callback, "channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.AndroidMessage.pigeon_newInstance'.", "", "AndroidMessage")
                    return
                } else {
                    // A size greater than one selects the error form; a successful creation reply
                    // such as [null] reports nothing.
                    if (reply.size > 1) {
                        val code = reply[0] as String
                        val errorMessage = reply[1] as String
                        val details = reply[2] as String?
                        ChannelUtils.reportError(ChannelException(code, errorMessage, details), "AndroidMessage", callback)
                    }
                    return
                }
            }
            15 -> {
                val callback = (target as InstanceHolder).callback
                if (reply !is List<*>) {
                    ChannelUtils.reportConnectionError(callback, "channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.Certificate.pigeon_newInstance'.", "", "Certificate")
                    return
                } else {
                    if (reply.size > 1) {
                        val code = reply[0] as String
                        val errorMessage = reply[1] as String
                        val details = reply[2] as String?
                        ChannelUtils.reportError(ChannelException(code, errorMessage, details), "Certificate", callback)
                    }
                    return
                }
            }
            16 -> {
                val callback = (target as InstanceHolder).callback
                if (reply !is List<*>) {
                    ChannelUtils.reportConnectionError(callback, "channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.ClientCertRequest.pigeon_newInstance'.", "", "ClientCertRequest")
                    return
                } else {
                    if (reply.size > 1) {
                        val code = reply[0] as String
                        val errorMessage = reply[1] as String
                        val details = reply[2] as String?
                        ChannelUtils.reportError(ChannelException(code, errorMessage, details), "ClientCertRequest", callback)
                    }
                    return
                }
            }
            17 -> {
                val callback = (target as InstanceHolder).callback
                if (reply !is List<*>) {
                    ChannelUtils.reportConnectionError(callback, "channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.ConsoleMessage.pigeon_newInstance'.", "", "ConsoleMessage")
                    return
                } else {
                    if (reply.size > 1) {
                        val code = reply[0] as String
                        val errorMessage = reply[1] as String
                        val details = reply[2] as String?
                        ChannelUtils.reportError(ChannelException(code, errorMessage, details), "ConsoleMessage", callback)
                    }
                    return
                }
            }
            18 -> {
                // As with the other creation kinds, the callback comes from the InstanceHolder
                // target; only the label CookieManager and its channel name differ.
                val callback = (target as InstanceHolder).callback
                if (reply !is List<*>) {
                    ChannelUtils.reportConnectionError(callback, "channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.CookieManager.pigeon_newInstance'.", "", "CookieManager")
                    return
                } else {
                    if (reply.size > 1) {
                        val code = reply[0] as String
                        val errorMessage = reply[1] as String
                        val details = reply[2] as String?
                        ChannelUtils.reportError(ChannelException(code, errorMessage, details), "CookieManager", callback)
                    }
                    return
                }
            }
            19 -> {
                val callback = (target as InstanceHolder).callback
                if (reply !is List<*>) {
                    ChannelUtils.reportConnectionError(callback, "channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.CustomViewCallback.pigeon_newInstance'.", "", "CustomViewCallback")
                    return
                } else {
                    if (reply.size > 1) {
                        val code = reply[0] as String
                        val errorMessage = reply[1] as String
                        val details = reply[2] as String?
                        ChannelUtils.reportError(ChannelException(code, errorMessage, details), "CustomViewCallback", callback)
                    }
                    return
                }
            }
            21 -> {
                val callback = (target as InstanceHolder).callback
                if (reply !is List<*>) {
                    ChannelUtils.reportConnectionError(callback, "channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.FileChooserParams.pigeon_newInstance'.", "", "FileChooserParams")
                    return
                } else {
                    if (reply.size > 1) {
                        val code = reply[0] as String
                        val errorMessage = reply[1] as String
                        val details = reply[2] as String?
                        ChannelUtils.reportError(ChannelException(code, errorMessage, details), "FileChooserParams", callback)
                    }
                    return
                }
            }
            22 -> {
                val callback = (target as InstanceHolder).callback
                if (reply !is List<*>) {
                    ChannelUtils.reportConnectionError(callback, "channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.FlutterAssetManager.pigeon_newInstance'.", "", "FlutterAssetManager")
                    return
                } else {
                    if (reply.size > 1) {
                        val code = reply[0] as String
                        val errorMessage = reply[1] as String
                        val details = reply[2] as String?
                        ChannelUtils.reportError(ChannelException(code, errorMessage, details), "FlutterAssetManager", callback)
                    }
                    return
                }
            }
            23 -> {
                // The label GeolocationPermissionsCallback names the type in any report that the
                // callback receives.
                val callback = (target as InstanceHolder).callback
                if (reply !is List<*>) {
                    ChannelUtils.reportConnectionError(callback, "channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.GeolocationPermissionsCallback.pigeon_newInstance'.", "", "GeolocationPermissionsCallback")
                    return
                } else {
                    if (reply.size > 1) {
                        val code = reply[0] as String
                        val errorMessage = reply[1] as String
                        val details = reply[2] as String?
                        ChannelUtils.reportError(ChannelException(code, errorMessage, details), "GeolocationPermissionsCallback", callback)
                    }
                    return
                }
            }
            24 -> {
                val callback = (target as InstanceHolder).callback
                if (reply !is List<*>) {
                    ChannelUtils.reportConnectionError(callback, "channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.HttpAuthHandler.pigeon_newInstance'.", "", "HttpAuthHandler")
                    return
                } else {
                    if (reply.size > 1) {
                        val code = reply[0] as String
                        val errorMessage = reply[1] as String
                        val details = reply[2] as String?
                        ChannelUtils.reportError(ChannelException(code, errorMessage, details), "HttpAuthHandler", callback)
                    }
                    return
                }
            }
            26 -> {
                val callback = (target as InstanceHolder).callback
                if (reply !is List<*>) {
                    ChannelUtils.reportConnectionError(callback, "channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.PermissionRequest.pigeon_newInstance'.", "", "PermissionRequest")
                    return
                } else {
                    if (reply.size > 1) {
                        val code = reply[0] as String
                        val errorMessage = reply[1] as String
                        val details = reply[2] as String?
                        ChannelUtils.reportError(ChannelException(code, errorMessage, details), "PermissionRequest", callback)
                    }
                    return
                }
            }
            27 -> {
                // Kind 27 reports under the PrivateKey label; its error handling matches every
                // other creation branch.
                val callback = (target as InstanceHolder).callback
                if (reply !is List<*>) {
                    ChannelUtils.reportConnectionError(callback, "channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.PrivateKey.pigeon_newInstance'.", "", "PrivateKey")
                    return
                } else {
                    if (reply.size > 1) {
                        val code = reply[0] as String
                        val errorMessage = reply[1] as String
                        val details = reply[2] as String?
                        ChannelUtils.reportError(ChannelException(code, errorMessage, details), "PrivateKey", callback)
                    }
                    return
                }
            }
            28 -> {
                val callback = (target as InstanceHolder).callback
                if (reply !is List<*>) {
                    ChannelUtils.reportConnectionError(callback, "channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.SslCertificate.pigeon_newInstance'.", "", "SslCertificate")
                    return
                } else {
                    if (reply.size > 1) {
                        val code = reply[0] as String
                        val errorMessage = reply[1] as String
                        val details = reply[2] as String?
                        ChannelUtils.reportError(ChannelException(code, errorMessage, details), "SslCertificate", callback)
                    }
                    return
                }
            }
            else -> {
                // Every kind not matched above lands here, including 20 and 25, and reports under
                // the SslCertificateDName label, so such kinds also need an InstanceHolder target.
                val callback = (target as InstanceHolder).callback
                if (reply !is List<*>) {
                    ChannelUtils.reportConnectionError(callback, "channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.SslCertificateDName.pigeon_newInstance'.", "", "SslCertificateDName")
                    return
                } else {
                    if (reply.size > 1) {
                        val code = reply[0] as String
                        val errorMessage = reply[1] as String
                        val details = reply[2] as String?
                        ChannelUtils.reportError(ChannelException(code, errorMessage, details), "SslCertificateDName", callback)
                    }
                    return
                }
            }
        }
    }

    /**
     * Answers incoming method calls. Kind 1 serves a foreground-service channel that knows a
     * single method. Every other kind serves the activity channel: target is cast to MainActivity,
     * and each known method sends exactly one success or error. Unknown names and a null method
     * name end in notImplemented.
     */
    override fun onMethodCall(
        call: MethodCall,
        result: ResultCallback,
    ) {
        when (kind) {
            1 -> {
                val method = call.method
                if (method == "restartServiceForUpdate") {
                    // Success is sent before the restart is posted, so the caller gets its answer
                    // first; the ServiceRestarter runs on a later turn of the main looper.
                    result.success(true)
                    Handler(Looper.getMainLooper()).post(
                        ServiceRestarter(
                            target as ForegroundService,
                            0
                        )
                    )
                } else {
                    result.notImplemented()
                }
            }

            else -> {
                val method = call.method
                // A null method name skips the dispatch and falls through to the notImplemented
                // call at the end.
                if (method != null) {
                    val activity = target as MainActivity
                    when (method) {
                        "isIgnoringBatteryOptimizations" -> {
                            try {
                                // The power service is looked up by its string name. The cast and
                                // the exemption query both sit inside the try, so any exception
                                // becomes a BATTERY_CHECK_ERROR reply with the exception message.
                                val powerManager = activity.getSystemService("power") as PowerManager
                                val ignoring = powerManager.isIgnoringBatteryOptimizations(
                                    activity.packageName
                                )
                                return result.success(ignoring)
                            } catch (e: Exception) {
                                return result.error("BATTERY_CHECK_ERROR", e.message, null)
                            }
                        }
                        "startService" -> {
                            val intent = Intent(activity, ForegroundService::class.java)
                            // API 26 and later start the service through
                            // ServiceStarter.startForegroundService, and older versions use plain
                            // startService. The success string is sent once the start request is
                            // issued, not when the service is running.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                ServiceStarter.startForegroundService(activity, intent)
                            } else {
                                activity.startService(intent)
                            }

                            return result.success("Service Started")
                        }
                        "stopService" -> {
                            val intent = Intent(activity, ForegroundService::class.java)
                            // The boolean from stopService is not inspected, so the reply is the
                            // same whether or not a service was running.
                            activity.stopService(intent)
                            return result.success("Service Stopped")
                        }
                        "requestIgnoreBatteryOptimizations" -> {
                            try {
                                val powerManager = activity.getSystemService("power") as PowerManager
                                // The settings prompt opens only when the app is not already
                                // exempt, and the reply is true either way, so it does not show
                                // whether the user granted the exemption.
                                if (!powerManager.isIgnoringBatteryOptimizations(activity.packageName)) {
                                    val intent = Intent()
                                    intent.action = "android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS"
                                    // The data URI is the package scheme followed by this app's
                                    // package name, which tells the settings action which app to
                                    // target.
                                    intent.data = Uri.parse("package:" + activity.packageName)
                                    activity.startActivity(intent)
                                }

                                return result.success(true)
                            } catch (e: Exception) {
                                return result.error("BATTERY_REQUEST_ERROR", e.message, null)
                            }
                        }
                        "openAppSettings" -> {
                            try {
                                val intent = Intent()
                                intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                                // fromParts builds a package-scheme URI for this app with no
                                // fragment.
                                intent.data = Uri.fromParts("package", activity.packageName, null)
                                activity.startActivity(intent)
                                return result.success(true)
                            } catch (e: Exception) {
                                return result.error("SETTINGS_ERROR", e.message, null)
                            }
                        }
                        "stopServiceForUpdate" -> {
                            try {
                                val intent = Intent(activity, ForegroundService::class.java)
                                // Stopping for update is requested by sending a startService
                                // intent that carries this custom action, not by calling
                                // stopService. Any exception from building or sending it becomes a
                                // SERVICE_UPDATE_STOP_ERROR reply.
                                intent.action = "com.aro.aro_mobile.ACTION_STOP_FOR_UPDATE"
                                activity.startService(intent)
                                return result.success("Service Stopping For Update")
                            } catch (e: Exception) {
                                return result.error("SERVICE_UPDATE_STOP_ERROR", e.message, null)
                            }
                        }
                        "restartApp" -> {
                            // As with the service restart, success is sent first, and AppRestarter
                            // runs on a later turn of the main looper.
                            result.success(true)
                            Handler(Looper.getMainLooper()).post(AppRestarter(4, activity))
                            return
                        }
                        else -> {
                            return result.notImplemented()
                        }
                    }
                }

                // Reached only when the method name is null, because every named branch above
                // returns out of the when.
                result.notImplemented()
            }
        }
    }

    /**
     * Runs scope mutations for Sentry. Kinds 5 to 8 pass the scope, together with the typed
     * target, to a helper that clears an active transaction or stores a replay id.
     */
    override fun run(scope: IScope) {
        when (kind) {
            5 -> {
                SentryGestureListener.clearActiveTransaction(target as SentryGestureListener, scope)
            }
            6 -> {
                BufferCaptureStrategy.setReplayId(target as BufferCaptureStrategy, scope)
            }
            7 -> {
                SessionCaptureStrategy.setReplayId(target as SessionCaptureStrategy, scope)
            }
            8 -> {
                SentryFlutterReplayRecorder.storeReplayId(target as ReplayHolder, scope)
            }
            else -> {
                // Every kind outside 5 to 8 lands here, so the target must be a PropagationContext
                // or the cast throws.
                scope.propagationContext = target as PropagationContext
            }
        }
    }

    /**
     * Handles a hint. Kind 9 logs, through the target logger, that the hint is not an instance of
     * clazz. Every other kind passes the hint unchanged to the target consumer and does not use
     * clazz.
     */
    override fun accept(hint: Any?, clazz: Class<*>) {
        when (kind) {
            9 -> {
                LogUtils.logNotInstanceOf(clazz, hint, target as ILogger)
            }
            else -> {
                // The cast to a consumer of Any? is unchecked because of type erasure, so a
                // consumer expecting a narrower type fails only when it uses the hint.
                @Suppress("UNCHECKED_CAST")
                (target as HintUtils.SentryNullableConsumer<Any?>).accept(hint)
            }
        }
    }
}
