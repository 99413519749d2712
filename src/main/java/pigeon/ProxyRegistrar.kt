/*
 * Tracks objects shared with Dart by identifier and runs Dart's requests against them.
 * InstanceManager keeps each object in both a strong and a weak map, and IdentifierHandler.post
 * looks only at the weak map. InstanceRemoval clears both maps, so later requests fail.
 * StrongRefRemover clears only the strong one, so the object stays findable while it is alive.
 */
package pigeon

import java.lang.ref.WeakReference

/** An error that crosses the channel as [code, errorMessage, details]. */
class ChannelException(val code: String, val errorMessage: String?, val details: Any?) : Throwable(errorMessage)

/** The callback of a pigeon_newInstance call. */
class InstanceHolder(val callback: (Result<Unit>) -> Unit)

/** An instance shared with Dart, by its identifier. */
class InstanceRef(val identifier: Long)

/** Serves the proxy APIs; [owner] holds the instances shared with Dart. */
class ProxyRegistrar {
    val owner = InstanceManager()
}

/**
 * The instances shared with Dart by identifier: each is held strongly until Dart drops its
 * reference, and weakly until it is removed.
 */
class InstanceManager {
    private val strongInstances = HashMap<Long, Any>()
    private val weakInstances = HashMap<Long, WeakReference<Any>>()
    /**
     * An inner class, so the handler reads this manager's weak map.
     */
    val handler = IdentifierHandler()

    fun addInstance(instance: Any, identifier: Long) {
        strongInstances[identifier] = instance
        weakInstances[identifier] = WeakReference(instance)
    }

    fun remove(identifier: Long) {
        strongInstances.remove(identifier)
        weakInstances.remove(identifier)
    }

    /**
     * Returns the removed object, or null when none was held strongly.
     */
    fun removeStrongReference(identifier: Long): Any? = strongInstances.remove(identifier)

    /** Runs an action for an identifier at once; the manager must hold an instance with it. */
    inner class IdentifierHandler {
        fun post(identifier: Long, action: (Long) -> Unit) {
            if (weakInstances[identifier]?.get() == null) {
                // Identifiers that were never added, were fully removed, or whose object was
                // collected all end here with the same error.
                throw ChannelException("missing-instance", "No instance with identifier: $identifier", null)
            }
            action(identifier)
        }
    }
}

/** Removes an instance that Dart has disposed. */
class InstanceRemoval(private val registrar: ProxyRegistrar) : (Long) -> Unit {
    override fun invoke(identifier: Long) = registrar.owner.remove(identifier)
}

/** Drops the strong reference that Dart held; the instance stays weakly held. */
class StrongRefRemover(private val className: String, private val registrar: ProxyRegistrar) : (Long) -> Unit {
    override fun invoke(identifier: Long) {
        // checkNotNull throws IllegalStateException with this message when no strong reference is
        // left, as on a second call for one id.
        checkNotNull(registrar.owner.removeStrongReference(identifier)) {
            "$className with identifier $identifier holds no strong reference"
        }
    }
}
