/*
 * Builds and tears down one shared dependency graph for the SDK's core services, doing the work in
 * coroutines and reporting each result through a callback run on the main context. Initialization
 * picks a network service, either passed in or created, then builds the component under a mutex.
 * It then gives the network service its collaborators from the component and starts the network,
 * authentication and core services. The completion callback fires when the core service reports
 * back. Shutdown makes sure a component exists, then stops its services, clears the key-value
 * store and drops the component; the stored coroutine contexts and the component are state shared
 * by all these calls.
 */
package com.linkedin.audiencenetwork.core

import android.content.Context
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.linkedin.audiencenetwork.core.internal.ServiceUtils
import com.linkedin.audiencenetwork.core.internal.bindings.CoreComponent
import com.linkedin.audiencenetwork.core.internal.bindings.DaggerCoreComponent
import com.linkedin.audiencenetwork.core.logging.LogcatLoggingLevel
import com.linkedin.audiencenetwork.core.logging.Logger
import com.linkedin.audiencenetwork.core.networking.NetworkService
import com.linkedin.audiencenetwork.networking.NetworkServiceProvider
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

object CoreServiceProvider : ServiceProvider<Service> {

    private const val LOG_TAG = "CoreServiceProvider"
    private const val DEFAULT_PREFIX_TAG = "LanSdk"
    private const val FAKE_CLIENT_VERSION = "fakeClientVersion"
    private const val FAKE_CLIENT_API_KEY = "fakeClientApiKey"

    /**
     * Volatile so a component written by a background coroutine is seen by readers on other
     * threads; null means not yet built or already shut down.
     */
    @Volatile
    var component: CoreComponent? = null
        private set

    internal var networkServiceImpl: NetworkService? = null
    /**
     * Set by each full initialize call; shutdown fills both contexts with Dispatchers defaults if
     * initialize never ran, because reading an unset lateinit property throws.
     */
    internal lateinit var mainCoroutineContext: CoroutineContext
    internal lateinit var defaultCoroutineContext: CoroutineContext
    /**
     * Guards creation of the component so that concurrent initializations build at most one.
     */
    internal val mutex = Mutex()
    val version: String
        get() = "0.0.6"

    /**
     * True only when the component exists and its core service reports itself initialized, so a
     * component whose core service is still starting counts as not initialized.
     */
    override fun isInitialized(): Boolean = component?.coreService()?.isInitialized() ?: false

    /**
     * Uses no injected network service, the Default, Main and IO dispatchers, Logcat logging
     * disabled, graceful crash handling on and the default prefix tag.
     */
    override fun initialize(
        appContext: Context,
        clientVersion: String,
        clientApiKey: String,
        complete: (success: Boolean) -> Unit
    ) = initialize(appContext, clientVersion, clientApiKey, null, Dispatchers.Default,
            Dispatchers.Main, Dispatchers.IO, LogcatLoggingLevel.DISABLED,
            true, DEFAULT_PREFIX_TAG, complete)

    override fun initialize(
        appContext: Context,
        clientVersion: String,
        clientApiKey: String,
        service: NetworkService?,
        defaultCoroutineContext: CoroutineContext,
        mainCoroutineContext: CoroutineContext,
        ioCoroutineContext: CoroutineContext,
        logcatLoggingLevel: LogcatLoggingLevel,
        handleSdkCrashesGracefully: Boolean,
        prefixTag: String,
        complete: (success: Boolean) -> Unit
    ) {
        CoreServiceProvider.mainCoroutineContext = mainCoroutineContext
        CoreServiceProvider.defaultCoroutineContext = defaultCoroutineContext

        CoroutineScope(defaultCoroutineContext).launch {
            // A repeated call completes with true without rebuilding. The check runs inside the
            // coroutine, so two calls started together can both pass it; the mutex later keeps
            // component creation single.
            if (isInitialized()) {
                logger?.info(LOG_TAG, { "CoreServiceProvider is already initialized" })
                withContext(mainCoroutineContext) { complete(true) }
                return@launch
            }

            val gson = GsonBuilder().create()
            val networkService = service
                ?: NetworkServiceProvider.createNetworkService(
                    appContext,
                    gson,
                    defaultCoroutineContext,
                    mainCoroutineContext,
                    ioCoroutineContext
                )
            networkServiceImpl = networkService

            // This branch only matters when createNetworkService returns null; with an injected
            // service it is skipped.
            if (networkServiceImpl == null) {
                logger?.warn(LOG_TAG, { "No network service available, initialization failed" })
                withContext(mainCoroutineContext) { complete(false) }
                return@launch
            }

            initCoreAndMarkCompletion(appContext, clientVersion, clientApiKey, networkServiceImpl!!,
                defaultCoroutineContext, mainCoroutineContext, ioCoroutineContext,
                logcatLoggingLevel, handleSdkCrashesGracefully, gson, prefixTag, complete)
        }
    }

    override fun shutdown(appContext: Context, complete: (success: Boolean) -> Unit) {
        // Shutdown may come before any initialize, so the contexts get defaults here.
        if (!this::defaultCoroutineContext.isInitialized) {
            defaultCoroutineContext = Dispatchers.Default
        }
        if (!this::mainCoroutineContext.isInitialized) {
            mainCoroutineContext = Dispatchers.Main
        }
        CoroutineScope(defaultCoroutineContext).launch {
            logger?.info(LOG_TAG, { "Shutting down CoreServiceProvider" })
            val completion = suspendCancellableCoroutine<Boolean> { cont ->
                if (isInitialized()) {
                    ServiceUtils.initializeForShutdown(appContext, false)
                    // The isActive check avoids resuming a continuation that was cancelled, since
                    // resuming a finished one throws.
                    if (cont.isActive) cont.resume(true, null)
                } else {
                    // when shutting down, we dont guarantee the client/api key passed in.
                    ServiceUtils.initializeForShutdown(appContext, true)

                    // With nothing initialized, a full initialization with placeholder client
                    // values builds the component so its services can be shut down. The
                    // continuation resumes with true whatever that result is, so completion is
                    // true in both branches.
                    initialize(appContext, FAKE_CLIENT_VERSION, FAKE_CLIENT_API_KEY,
                        object : (Boolean) -> Unit {
                            override fun invoke(p1: Boolean) {
                                if (cont.isActive) cont.resume(true, null)
                            }
                        }
                    )
                }
            }

            logger?.info(LOG_TAG, { "Initialized for shutdown: $completion" })
            if (completion) {
                component?.let {
                    it.coreService().shutdown()
                    it.authenticationService().shutdown()
                    it.networkService().shutdown()
                    it.keyValueStore().clear()
                    it.telemetryService().shutdown()
                }
                // Clearing the reference makes isInitialized false and lets a later initialize
                // build a fresh component.
                component = null
            }

            withContext(mainCoroutineContext) {
                complete(completion)
            }
        }
    }

    override fun getService(): CoreService? {
        return if (isInitialized()) {
            component?.coreService()
        } else {
            // If the component is absent the logger is null too, so this error is logged only when
            // a component exists but its core service is not ready.
            logger?.error(LOG_TAG, { "CoreServiceProvider is not initialized" })
            null
        }
    }

    // Continue the rest of initialization logic after network service has been determined
    internal suspend fun initCoreAndMarkCompletion(
        appContext: Context,
        clientVersion: String,
        clientApiKey: String,
        networkService: NetworkService,
        defaultCoroutineContext: CoroutineContext,
        mainCoroutineContext: CoroutineContext,
        ioCoroutineContext: CoroutineContext,
        logcatLoggingLevel: LogcatLoggingLevel,
        handleSdkCrashesGracefully: Boolean,
        gson: Gson,
        prefixTag: String,
        complete: (success: Boolean) -> Unit
    ) = withContext(defaultCoroutineContext) {
        // If another call already built the component, this call reuses it and its own arguments,
        // such as client version and API key, are discarded.
        mutex.withLock {
            if (component == null) {
                component = DaggerCoreComponent.factory().create(
                    appContext,
                    clientVersion,
                    clientApiKey,
                    networkService,
                    defaultCoroutineContext,
                    mainCoroutineContext,
                    ioCoroutineContext,
                    logcatLoggingLevel,
                    handleSdkCrashesGracefully,
                    gson,
                    prefixTag
                )
            }
        }

        // A local copy, because shutdown can set component to null between the check and its use.
        val componentAccessor = component
        if (componentAccessor != null) {
            // Injection comes before the network service is initialized, so it already has its
            // exception handler, logger, telemetry, mutex and clock when it starts.
            NetworkServiceProvider.inject(
                networkService,
                componentAccessor.liUncaughtExceptionHandler(),
                componentAccessor.logcatLogger(),
                componentAccessor.telemetryService(),
                componentAccessor.mutex(),
                componentAccessor.clock()
            )

            // The network and authentication results are ignored; only the core service's callback
            // decides success.
            networkService.initialize { /* result unused */ }
            componentAccessor.authenticationService().initialize { /* result unused */ }
            componentAccessor.coreService().initialize { success ->
                CoroutineScope(defaultCoroutineContext).launch {
                    if (success) {
                        logger?.info(LOG_TAG, { "CoreServiceProvider initialized" })
                    } else {
                        logger?.warn(LOG_TAG, { "CoreServiceProvider failed to initialize" })
                    }
                    withContext(mainCoroutineContext) {
                        complete(success)
                    }
                }
            }
        } else {
            logger?.info(LOG_TAG, { "Core component is not available" })
            withContext(mainCoroutineContext) {
                complete(false)
            }
        }
    }

    /**
     * Read from the component on each access, so it is null before initialization and after
     * shutdown; every use here goes through a safe call.
     */
    internal val logger: Logger?
        get() = component?.logcatLogger()
}
