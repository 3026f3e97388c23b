package com.linkedin.audiencenetwork.core.internal.auth

import com.linkedin.audiencenetwork.core.CoroutineContextType
import com.linkedin.audiencenetwork.core.ModuleType
import com.linkedin.audiencenetwork.core.auth.AuthenticationService
import com.linkedin.audiencenetwork.core.logging.Logger
import com.linkedin.audiencenetwork.core.networking.HttpInterceptResult
import com.linkedin.audiencenetwork.core.networking.HttpInterceptor
import com.linkedin.audiencenetwork.core.networking.HttpRequest
import com.linkedin.audiencenetwork.core.networking.HttpResponse
import dagger.Lazy
import java.net.HttpURLConnection
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * if [AccessToken] exists in cache, adds [AccessToken] to the request header.
 * if [AccessToken] does not exist in cache, triggers the request to fetch a new [AccessToken].
 * if response code is 401, revokes the [AccessToken] and triggers the request to fetch a new one.
 */
internal class AuthHttpInterceptor(
    @ModuleType("CORE_MODULE") private val logger: Logger,
    private val authenticationService: Lazy<AuthenticationService>,
    @CoroutineContextType("IO_COROUTINE_CONTEXT") private val ioCoroutineContext: CoroutineContext
) : HttpInterceptor {

    /**
     * Every request passes through this interceptor.
     */
    override fun shouldIntercept(httpRequest: HttpRequest): Boolean {
        return true
    }

    /**
     * This function is responsible for retrieving the existing AccessToken and updating the Authorization header in the request.
     *
     * @param httpRequest: httpRequest object that needs to be updated
     *
     * @return [HttpInterceptResult] that indicates whether to proceed or not. If response value indicates not to proceed and
     * returns the reason for it.
     */
    override fun intercept(httpRequest: HttpRequest): HttpInterceptResult {
        // A cached token, if present, is used without checking it here; a 401 response is handled
        // by the response interceptor.
        val accessToken = authenticationService.get().getAccessToken()
        logger.debug(
            "AuthHttpInterceptor",
            { "Intercepting request, cached access token available: ${accessToken != null}" }
        )

        if (accessToken != null) {
            // add access token to request if found in cache
            httpRequest.headers["Authorization"] = "Bearer ${accessToken.token}"
            logger.debug("AuthHttpInterceptor", { "Added the Authorization header to the request" })
            return HttpInterceptResult(true, null)
        }

        // No usable AccessToken in cache, so fetch a new one in the background.
        CoroutineScope(ioCoroutineContext).launch {
            authenticationService.get().fetchAccessToken()
        }

        // false stops the request; the message tells the caller to retry later.
        return HttpInterceptResult(
            false,
            "Failed to fetch 'AccessToken' from cache. Triggered the request to fetch 'AccessToken' from server, so retry this network request again after some time."
        )
    }

    /**
     * This function is responsible for making sure that the AccessToken stored is not expired or deleted/revoked.
     *
     * @param httpResponse: HttpResponse with the status code.
     *
     */
    override fun <T> intercept(httpResponse: HttpResponse<T>) {
        // If access token is expired or revoked, then revoke it and refresh it.
        if (httpResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
            // Revoke happens synchronously before the refetch is launched, so requests intercepted
            // meanwhile won't reuse the rejected token.
            logger.debug(
                "AuthHttpInterceptor",
                { "Received an unauthorized response, revoking the access token" }
            )
            authenticationService.get().revokeAccessToken()
            CoroutineScope(ioCoroutineContext).launch {
                authenticationService.get().fetchAccessToken()
            }
        }
    }
}
