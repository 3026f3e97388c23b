/*
 * Obtains and holds the SDK's access token and a client session ID. initialize runs on the IO
 * context, loads the stored session ID or makes a new one, requests a token with a POST, and
 * passes the result to the callback on the main context. A fetched token is kept in memory and in
 * the network service's cache under "x-li-access-token". getAccessToken reads memory first and
 * then that cache, while revokeAccessToken clears both and replaces the session ID, which is
 * persisted under "CLIENT_SESSION_UUID".
 */
package com.linkedin.audiencenetwork.core.internal.auth

import android.content.Context
import com.linkedin.audiencenetwork.core.Clock
import com.linkedin.audiencenetwork.core.CoroutineContextType
import com.linkedin.audiencenetwork.core.ModuleType
import com.linkedin.audiencenetwork.core.SdkProperty
import com.linkedin.audiencenetwork.core.auth.AccessToken
import com.linkedin.audiencenetwork.core.auth.AuthenticationService
import com.linkedin.audiencenetwork.core.data.LanSdkDataProvider
import com.linkedin.audiencenetwork.core.exceptionhandler.LiUncaughtExceptionHandler
import com.linkedin.audiencenetwork.core.internal.ServiceUtils
import com.linkedin.audiencenetwork.core.internal.networking.HttpRequestGenerator
import com.linkedin.audiencenetwork.core.logging.Logger
import com.linkedin.audiencenetwork.core.networking.HttpRequest
import com.linkedin.audiencenetwork.core.networking.HttpResponse
import com.linkedin.audiencenetwork.core.networking.HttpResponseListener
import com.linkedin.audiencenetwork.core.networking.NetworkService
import com.linkedin.audiencenetwork.core.persistence.KeyValueStore
import com.linkedin.audiencenetwork.core.telemetry.TelemetryEvent
import com.linkedin.audiencenetwork.core.telemetry.TelemetryEventSeverity
import com.linkedin.audiencenetwork.core.telemetry.TelemetryEventType
import com.linkedin.audiencenetwork.core.telemetry.TelemetryService
import dagger.Lazy
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.util.UUID

/**
 * The implementation for AuthenticationService.
 */
class AuthenticationServiceImpl(
    private val appContext: Context,
    @ModuleType("CORE_MODULE") private val logger: Logger,
    private val liUncaughtExceptionHandler: LiUncaughtExceptionHandler,
    @CoroutineContextType("IO_COROUTINE_CONTEXT") private val ioCoroutineContext: CoroutineContext,
    @CoroutineContextType("MAIN_COROUTINE_CONTEXT") private val mainCoroutineContext: CoroutineContext,
    private val mutex: Mutex,
    @ModuleType("CORE_MODULE") private val keyValueStore: KeyValueStore,
    @SdkProperty("CLIENT_API_KEY") private val clientApiKey: String,
    private val networkService: NetworkService,
    private val accessTokenBuilder: AccessTokenBuilder,
    private val lanSdkDataProvider: Lazy<LanSdkDataProvider>,
    private val telemetryService: TelemetryService,
    private val clock: Clock
) : AuthenticationService {

    /**
     * Log tag passed to every logger call in this class.
     */
    private val AuthenticationServiceImpl.TAG get() = "AuthenticationServiceImpl"

    /**
     * Session ID that links SDK initialization and further requests to the same client.
     * It is persisted in the key-value store and regenerated when the access token is revoked
     * or when no stored value exists.
     */
    private var clientSessionUUID: String = ""

    /**
     * The authentication status of SDK initialization.
     */
    @Volatile
    private var isAuthenticationServiceInitialized = false

    /**
     * The cache that remembers recently used [AccessToken] to avoid frequent cache access.
     */
    private var accessTokenInMemory: AccessToken? = null

    /**
     * Returns the value last set by initialize or by refreshClientSessionUUID; it is not read from
     * storage here.
     */
    override fun getClientSessionUUID(): String = clientSessionUUID

    /**
     * Decided by the token, not by isAuthenticationServiceInitialized: true only when
     * getAccessToken finds a token whose expiry lies after the clock's current time, and false
     * when no token is found.
     */
    override fun isInitialized(): Boolean = getAccessToken()?.let {
        !it.hasExpired(clock.currentTimestamp.timestampInMillis)
    } ?: false

    override fun shutdown() {
        // The work runs later on the IO context, so the flag and token are still set when this
        // method returns.
        CoroutineScope(ioCoroutineContext).launch {
            logger.info(TAG, { "shutdown() called" })
            // Clearing the flag lets a later initialize take the full path and fetch a new token.
            isAuthenticationServiceInitialized = false
            revokeAccessToken()
        }
    }

    override fun initialize(complete: (success: Boolean) -> Unit) {
        CoroutineScope(ioCoroutineContext).launch {
            logger.debug(TAG, { "initialize() called" })
            mutex.lock(null)
            try {
                // Exit early if already initialized
                if (isAuthenticationServiceInitialized) {
                    // The callback below still runs on this path and receives true.
                    logger.debug(TAG, { "initialize() skipped, already initialized" })
                } else {
                    // Used only in the debug log; it stays empty on the normal token-fetch path.
                    var initializeScenario = ""

                    // If SDK is initialized for shutdown, authentication is not required.
                    if (ServiceUtils.isInitializedForShutdown(appContext)) {
                        // This path sets the flag without fetching a token or setting the session
                        // ID.
                        isAuthenticationServiceInitialized = true
                        initializeScenario = "for_shutdown"
                    } else {
                        // Retrieve the clientSessionUUID from storage
                        val savedClientSessionUUID = keyValueStore.getString("CLIENT_SESSION_UUID")
                        // Treats a missing key and a stored empty string the same way, so either
                        // one gets a new ID.
                        if (savedClientSessionUUID.isNullOrEmpty()) {
                            // no stored value, generate a new one
                            refreshClientSessionUUID()
                        } else {
                            // use the clientSessionUUID from storage
                            clientSessionUUID = savedClientSessionUUID
                        }

                        val accessToken = fetchAccessToken()
                        // A null token leaves the flag false, so a later initialize call runs this
                        // path again.
                        isAuthenticationServiceInitialized = accessToken != null
                    }
                    logger.debug(TAG, { "initialize($initializeScenario) success? $isAuthenticationServiceInitialized" })
                }
                // Callback needs to be triggered on main coroutine context
                withContext(mainCoroutineContext) {
                    // complete receives the same flag that the debug log above reported.
                    complete(isAuthenticationServiceInitialized)
                }
            } finally {
                // Placed in finally so it runs even when fetching, storage or the callback throws,
                // or when the coroutine is cancelled.
                mutex.unlock(null)
            }
        }
    }

    /**
     * Sends the client data from lanSdkDataProvider and the API key as the request entity. The
     * request is marked as an authentication request.
     */
    override suspend fun fetchAccessToken(): AccessToken? = withContext(ioCoroutineContext) {
        val httpRequest = HttpRequestGenerator.generate(
            method = HttpRequest.Method.POST,
            endpoint = "/lanSdkAccessTokens",
            headers = mapOf("X-RestLi-Method" to "action"),
            contentTypeHeader = "text/plain",
            acceptHeader = "application/json",
            queryParams = mapOf(
                "action" to "create"
            ),
            entity = mapOf(
                "lanSdkClient" to lanSdkDataProvider.get().getLanSdkClientInJSONFormat(),
                "clientSecret" to clientApiKey
            ),
            liUncaughtExceptionHandler = liUncaughtExceptionHandler,
            isAuthenticationRequest = true
        )

        // Turns the listener callbacks into a suspending result. Both listener methods end with a
        // token or null, so failures reach the caller as null rather than as exceptions.
        suspendCancellableCoroutine<AccessToken?> { continuation ->
            networkService.execute(httpRequest, object : HttpResponseListener<JSONObject> {
                override fun onSuccess(response: HttpResponse<JSONObject>) {
                    logger.debug(TAG, { "fetchAccessToken() received a response" })
                    // The token is built from the nested "value" object of the response body. A
                    // null body produces a null token.
                    val accessToken = response.body?.let { responseJsonObject ->
                        accessTokenBuilder.build(responseJsonObject.getJSONObject("value")) as AccessToken
                    }
                    if (accessToken != null) {
                        this@AuthenticationServiceImpl.accessTokenInMemory = accessToken
                        // The token's expiration time is passed along with it, so the cached entry
                        // is tied to the token's lifetime.
                        networkService.putDataModelInCache(
                            "x-li-access-token",
                            AccessToken.serializer(),
                            accessToken,
                            accessToken.expirationTimeInMillis()
                        )
                        // isActive is false once the continuation is cancelled or completed, so
                        // the call is skipped in that case.
                        if (continuation.isActive) {
                            continuation.resume(accessToken, null)
                        }
                    } else {
                        // A response with no body is reported at the same CRITICAL severity as a
                        // transport failure.
                        telemetryService.reportEvent(
                            TelemetryEvent(
                                eventType = TelemetryEventType.ACCESS_TOKEN_FETCH_FAILED,
                                severity = TelemetryEventSeverity.CRITICAL,
                                timestampInMillis = clock.currentTimestamp.timestampInMillis,
                                failureMessage = "Failed to fetch 'AccessToken' from server; reason: Response body is null"
                            )
                        )
                        if (continuation.isActive) {
                            continuation.resume(null, null)
                        }
                    }
                }

                override fun onFailure(reason: String, httpStatusCode: Int) {
                    // The failure reason and HTTP status code go into the telemetry message; the
                    // status code is not checked anywhere else.
                    telemetryService.reportEvent(
                        TelemetryEvent(
                            eventType = TelemetryEventType.ACCESS_TOKEN_FETCH_FAILED,
                            severity = TelemetryEventSeverity.CRITICAL,
                            timestampInMillis = clock.currentTimestamp.timestampInMillis,
                            failureMessage = "Failed to fetch 'AccessToken' from server; reason: $reason, httpStatusCode: $httpStatusCode"
                        )
                    )
                    if (continuation.isActive) {
                        continuation.resume(null, null)
                    }
                }
            }, JSONObject::class.java)
        }
    }

    override fun getAccessToken(): AccessToken? {
        // The in-memory token takes priority. A token read from the cache is returned but not
        // stored in memory, so later calls read the cache again. Expiry is not checked here;
        // isInitialized does that.
        val cachedAuthToken = accessTokenInMemory
            ?: networkService.getCachedDataModel("x-li-access-token", AccessToken.serializer())
        cachedAuthToken?.let { return it } ?: run {
            // A WARNING event is reported on every miss, including the normal case before any
            // token has been fetched.
            telemetryService.reportEvent(
                TelemetryEvent(
                    eventType = TelemetryEventType.ACCESS_TOKEN_READ_FROM_CACHE_FAILED,
                    severity = TelemetryEventSeverity.WARNING,
                    timestampInMillis = clock.currentTimestamp.timestampInMillis,
                    failureMessage = "Couldn't read 'AccessToken' from network cache"
                )
            )
        }
        return null
    }

    override fun revokeAccessToken(): Boolean {
        // The session ID changes before the token is dropped, so the next fetch is sent under a
        // new session.
        refreshClientSessionUUID()
        accessTokenInMemory = null
        // Returns the network service's result for the removal; the in-memory token is already
        // cleared whatever that result is.
        return networkService.removeDataFromCache("x-li-access-token")
    }

    /**
     * Generates a new 'clientSessionUUID' and persists it in the key-value store.
     */
    private fun refreshClientSessionUUID() {
        // The field is set immediately, so getClientSessionUUID returns the new value right away.
        clientSessionUUID = UUID.randomUUID().toString()
        // The store is written later on the IO context. A key-value read right after this call may
        // still return the previous ID.
        CoroutineScope(ioCoroutineContext).launch {
            keyValueStore.put("CLIENT_SESSION_UUID", clientSessionUUID)
        }
    }
}
