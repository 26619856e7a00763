/*
 * Exposes the core's shared objects through the CoreComponent interface, so a service module
 * depends only on that interface. CoreComponentImpl builds each object once, in field order, from
 * the application context. getInstance stores the new instance before it runs the module
 * initializers, so an initializer that calls getInstance gets this same object back.
 */
package co.ronash.pushe.dagger

import android.content.Context

import co.ronash.pushe.PusheLifecycle
import co.ronash.pushe.internal.PusheConfig
import co.ronash.pushe.internal.PusheMoshi
import co.ronash.pushe.internal.task.TaskScheduler
import co.ronash.pushe.messaging.PostOffice
import co.ronash.pushe.utils.StorageFactory

import com.f2prateek.rx.preferences2.RxSharedPreferences

/**
 * The core objects a service component (such as analytics) builds on. Every method returns the
 * same instance each time.
 */
interface CoreComponent {
    fun context(): Context
    fun postOffice(): PostOffice
    fun moshi(): PusheMoshi
    fun config(): PusheConfig
    fun rxSharedPreferences(): RxSharedPreferences
    fun storageFactory(): StorageFactory
    fun pusheLifecycle(): PusheLifecycle
    fun taskScheduler(): TaskScheduler
}

/**
 * The core's one CoreComponent, built from the application context on first use. Building it
 * starts the service components found in the app (by class name), so they run from Pushe's start
 * and before any downstream message reaches the PostOffice.
 */
class CoreComponentImpl private constructor(context: Context) : CoreComponent {
    /**
     * Only the application context is kept, so the singleton never holds on to an Activity or
     * Service passed to getInstance.
     */
    private val context = context.applicationContext
    private val moshi = PusheMoshi()
    /**
     * PostOffice and StorageFactory are given the one PusheMoshi object that moshi() also returns.
     */
    private val postOffice = PostOffice(this.context, moshi)
    private val config = PusheConfig(this.context)
    /**
     * This is the "pushe_store" preferences file, which is separate from the file KeyStore uses.
     */
    private val rxSharedPreferences = RxSharedPreferences.create(
            this.context.getSharedPreferences("pushe_store", Context.MODE_PRIVATE))
    private val storageFactory = StorageFactory(rxSharedPreferences, moshi)
    private val pusheLifecycle = PusheLifecycle(this.context)
    private val taskScheduler = TaskScheduler(this.context)

    /**
     * The accessors only read fields filled in by the constructor, so nothing is created lazily or
     * per call.
     */
    override fun context() = context
    override fun postOffice() = postOffice
    override fun moshi() = moshi
    override fun config() = config
    override fun rxSharedPreferences() = rxSharedPreferences
    override fun storageFactory() = storageFactory
    override fun pusheLifecycle() = pusheLifecycle
    override fun taskScheduler() = taskScheduler

    companion object {
        /** Each service module's initializer: a static initialize(CoreComponent). */
        private val SERVICE_INITIALIZERS = listOf("co.ronash.pushe.analytics.AnalyticsInitializer")

        @Volatile
        private var instance: CoreComponentImpl? = null

        @JvmStatic
        fun getInstance(context: Context): CoreComponent {
            // This fast path skips the lock once the instance exists.
            instance?.let { return it }
            synchronized(this) {
                // The check is repeated inside the lock because two threads can both miss on the
                // fast path.
                instance?.let { return it }
                val core = CoreComponentImpl(context)
                // The instance is set before the initializers run, so an initializer on this
                // thread that calls getInstance gets this object back instead of building a second
                // one.
                instance = core
                for (className in SERVICE_INITIALIZERS) {
                    val initializer = try {
                        Class.forName(className)
                    } catch (e: ClassNotFoundException) {
                        continue  // the module is not part of this app
                    }
                    // getMethod needs a public initialize taking a CoreComponent, and the null
                    // receiver means it must be static. Any exception thrown by the initializer
                    // leaves getInstance wrapped in InvocationTargetException, and since instance
                    // is already set, later calls return the core without running the initializers
                    // again.
                    initializer.getMethod("initialize", CoreComponent::class.java).invoke(null, core)
                }
                return core
            }
        }
    }
}
