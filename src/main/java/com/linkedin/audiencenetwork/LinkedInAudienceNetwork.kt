package com.linkedin.audiencenetwork

import android.content.Context
import androidx.annotation.VisibleForTesting
import com.linkedin.audiencenetwork.core.CoreServiceProvider
import com.linkedin.audiencenetwork.core.internal.ServiceUtils
import com.linkedin.audiencenetwork.core.logging.LogcatLoggingLevel
import com.linkedin.audiencenetwork.core.logging.Logger
import com.linkedin.audiencenetwork.core.networking.NetworkService
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * Used to initialize the LinkedIn Audience Network SDK.
 */
object LinkedInAudienceNetwork {
    // Default coroutine context for non-UI work
    private lateinit var defaultCoroutineContext: CoroutineContext

    // Default coroutine context for file and network I/O
    private lateinit var ioCoroutineContext: CoroutineContext

    // Main, UI thread
    private lateinit var mainCoroutineContext: CoroutineContext

    /**
     * Bidder token for RTB. It is retrieved by an asynchronous call
     * during [initialize] and will be null if it could not be fetched.
     */
    @Volatile
    var bidderToken: String? = null
        private set

    /**
     * The version of the SDK as reported by [CoreServiceProvider].
     *
     * @return the version of the SDK
     */
    val version: String
        get() {
            return CoreServiceProvider.getVersion()
        }

    /**
     * Indicates if [LinkedInAudienceNetwork] has been initialized.
     */
    val isInitialized: Boolean
        get() {
            return CoreServiceProvider.isInitialized
        }

    /**
     * Initialize the LinkedIn Audience Network SDK.
     *
     * @param appContext Android application context
     * @param clientVersion Your LinkedIn Audience Network key clientVersion
     * @param clientApiKey Your LinkedIn Audience Network clientApiKey
     * @param service Optional custom [NetworkService] implementation for network access
     * @param defaultCoroutineContext Coroutine context for non-UI work
     * @param mainCoroutineContext Coroutine context for UI work
     * @param ioCoroutineContext Coroutine context for file and network I/O
     * @param logcatLoggingLevel Internal sdk logging level to be displayed
     * @param handleSdkCrashesGracefully Whether crashes caught by the SDK should be handled gracefully
     * @param prefixTag Tag for the prefix used in logging
     * @param complete Function called with success boolean result when initialization succeeds or fails.
     */
    fun initialize(
        appContext: Context,
        clientVersion: String,
        clientApiKey: String,
        service: NetworkService? = null,
        defaultCoroutineContext: CoroutineContext = Dispatchers.Default,
        mainCoroutineContext: CoroutineContext = Dispatchers.Main,
        ioCoroutineContext: CoroutineContext = Dispatchers.IO,
        logcatLoggingLevel: LogcatLoggingLevel = LogcatLoggingLevel.DISABLED,
        handleSdkCrashesGracefully: Boolean = true,
        prefixTag: String,
        complete: (result: Boolean) -> Unit,
    ) {
        // The contexts are stored before launching, and overwritten even when already initialized,
        // so shutdown and fetchBidderToken later use the most recently supplied ones.
        this.defaultCoroutineContext = defaultCoroutineContext
        this.ioCoroutineContext = ioCoroutineContext
        this.mainCoroutineContext = mainCoroutineContext

        // Returns immediately; the outcome is reported only through complete.
        CoroutineScope(defaultCoroutineContext).launch {
            if (isInitialized) {
                getLogger()?.info("LinkedInAudienceNetwork", { "LinkedInAudienceNetwork is already initialized" })
                // On a repeat call bidderToken is not fetched again; the earlier value is kept.
                withContext(mainCoroutineContext) { complete(true) }
                return@launch
            }

            // Wait for the core provider to report its initialization result
            val result = suspendCancellableCoroutine<Boolean> { continuation ->
                CoreServiceProvider.initialize(
                    appContext,
                    clientVersion,
                    clientApiKey,
                    service,
                    defaultCoroutineContext,
                    mainCoroutineContext,
                    ioCoroutineContext,
                    logcatLoggingLevel,
                    handleSdkCrashesGracefully,
                    prefixTag,
                ) { initialized ->
                    CoroutineScope(defaultCoroutineContext).launch {
                        // The callback's coroutine may run after this wait was cancelled, or after
                        // a second callback already resumed it; resuming a continuation twice
                        // throws IllegalStateException, so inactive continuations are skipped.
                        if (continuation.isActive) {
                            continuation.resume(initialized, null)
                        }
                    }
                }
            }

            // On failure bidderToken keeps its previous value, which is null if it was never
            // fetched.
            if (!result) {
                getLogger()?.warn("LinkedInAudienceNetwork", { "LinkedInAudienceNetwork failed to initialize" })
            } else {
                // Populate the bidder token for use in RTB requests
                bidderToken = fetchBidderToken()
                getLogger()?.info("LinkedInAudienceNetwork", { "Bidder token fetched" })
            }

            // Both outcomes report on mainCoroutineContext, so complete runs on the UI thread with
            // the default contexts.
            withContext(mainCoroutineContext) { complete(result) }
        }
    }

    /**
     * Initialize the LinkedIn Audience Network SDK.
     * @param appContext Android application context
     * @param clientVersion Your LinkedIn Audience Network key clientVersion
     * @param clientApiKey Your LinkedIn Audience Network clientApiKey
     * @param complete Function called with success boolean result when initialization succeeds or fails.
     */
    fun initialize(
        appContext: Context,
        clientVersion: String,
        clientApiKey: String,
        complete: (result: Boolean) -> Unit,
    ) {
        // Unlike the full overload, which requires prefixTag, this one supplies "LanSdk".
        initialize(
            appContext = appContext,
            clientVersion = clientVersion,
            clientApiKey = clientApiKey,
            service = null,
            defaultCoroutineContext = Dispatchers.Default,
            mainCoroutineContext = Dispatchers.Main,
            ioCoroutineContext = Dispatchers.IO,
            logcatLoggingLevel = LogcatLoggingLevel.DISABLED,
            handleSdkCrashesGracefully = true,
            prefixTag = "LanSdk",
            complete = complete,
        )
    }

    /**
     * Initialize the [LinkedInAudienceNetwork] if it hasn't yet been done so that it can be
     * shutdown. This should only be used for shutting down.
     *
     * @param appContext Android application context
     */
    @VisibleForTesting
    internal suspend fun initializeForShutdown(appContext: Context): Boolean {
        return suspendCancellableCoroutine { continuation ->
            // Already initialized: prepare for shutdown right away
            if (isInitialized) {
                // The continuation can be resumed synchronously inside this block; the caller
                // continues without suspending.
                ServiceUtils.initializeForShutdown(appContext, false)

                if (continuation.isActive) {
                    continuation.resume(true, null)
                }
            } else {
                val tempClientVersion = "fakeClientVersion"
                val tempClientApiKey = "fakeClientApiKey"

                // The flag is true only while the placeholder-credential initialization runs, and
                // is cleared to false in its completion callback below.
                ServiceUtils.initializeForShutdown(appContext, true)

                initialize(
                    appContext = appContext,
                    clientVersion = tempClientVersion,
                    clientApiKey = tempClientApiKey,
                ) { isInitialized ->
                    CoroutineScope(defaultCoroutineContext).launch {
                        ServiceUtils.initializeForShutdown(appContext, false)
                        // The same guard as in initialize: a cancelled or already-resumed
                        // continuation is not resumed again.
                        if (continuation.isActive) {
                            continuation.resume(isInitialized, null)
                        }
                    }
                }
            }
        }
    }

    /**
     * Called when shutting down the LANSDK.
     *
     * @param appContext Android application context
     * @param complete Function called after shutdown procedure has completed execution.
     */
    fun shutdown(
        appContext: Context,
        complete: (result: Boolean) -> Unit,
    ) {
        // In case the first time this is called somehow the user doesn't initialize the sdk
        // We need the coroutine context for the shutdown to work properly.
        if (!this::defaultCoroutineContext.isInitialized) {
            // initializeForShutdown and the failure branch below read these lateinit contexts.
            // Reading them before assignment throws UninitializedPropertyAccessException.
            // ioCoroutineContext is left alone because the fallback initialize sets all three.
            defaultCoroutineContext = Dispatchers.Default
        }
        if (!this::mainCoroutineContext.isInitialized) {
            mainCoroutineContext = Dispatchers.Main
        }

        CoroutineScope(defaultCoroutineContext).launch {
            getLogger()?.info("LinkedInAudienceNetwork", { "Shutting down LinkedInAudienceNetwork" })

            val result = initializeForShutdown(appContext = appContext)

            getLogger()?.info("LinkedInAudienceNetwork", { "Initialized for shutdown: $result" })
            if (result) {
                // On success, complete is invoked from the core shutdown callback without
                // switching to mainCoroutineContext, unlike the failure branch.
                CoreServiceProvider.shutdown(appContext) { result -> complete(result) }
            } else {
                // Switch to the UI thread to attempt to call complete
                withContext(mainCoroutineContext) { complete(false) }
            }
        }
    }

    /**
     * Called to perform an async request to retrieve the bidder token.
     */
    @VisibleForTesting
    internal suspend fun fetchBidderToken(): String? {
        return withContext(defaultCoroutineContext) {
            // With no core service, the token is null rather than an exception being thrown.
            val coreService = CoreServiceProvider.getService() ?: run {
                getLogger()?.warn("LinkedInAudienceNetwork", { "CoreService is not available" })
                return@withContext null
            }
            coreService.fetchBidderToken()
        }
    }

    /**
     * Provides the component from the [CoreServiceProvider] that has a cached reference to
     * the [Logger].
     *
     * @return Logcat [Logger]
     */
    @VisibleForTesting
    internal fun getLogger(): Logger? {
        // Null until the core component exists, so every logging call uses ?. and logs nothing
        // before initialization.
        return CoreServiceProvider.getComponent()?.logcatLogger()
    }
}
