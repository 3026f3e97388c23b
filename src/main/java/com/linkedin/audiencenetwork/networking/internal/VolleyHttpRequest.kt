/*
 * Adapts a library-neutral HttpRequest to Volley's Request so that Volley can send it and turn the
 * raw reply into a typed HttpResponse. Volley reads getBody, getBodyContentType and getHeaders to
 * build the outgoing call, then runs parseNetworkResponse, then calls deliverResponse or
 * deliverError with the result. Parsing picks a decoding from the requested response class. Both
 * delivery paths launch on the IO coroutine context before calling the listener. The retry policy
 * is set once, at construction, and only when the request asks for retries.
 */
package com.linkedin.audiencenetwork.networking.internal

import com.android.volley.NetworkResponse
import com.android.volley.ParseError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.HttpHeaderParser
import com.google.gson.Gson
import com.linkedin.audiencenetwork.core.CoroutineContextType
import com.linkedin.audiencenetwork.core.data.DataModel
import com.linkedin.audiencenetwork.core.exceptionhandler.LiUncaughtExceptionHandler
import com.linkedin.audiencenetwork.core.logging.Logger
import com.linkedin.audiencenetwork.core.networking.HttpRequest
import com.linkedin.audiencenetwork.core.networking.HttpResponse
import com.linkedin.audiencenetwork.core.networking.HttpResponseListener
import com.linkedin.audiencenetwork.core.telemetry.TelemetryService
import java.io.ByteArrayInputStream
import java.nio.charset.Charset
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Wrapper for Volley HTTP Request.
 */
internal class VolleyHttpRequest<T>(
    private val request: HttpRequest,
    internal val listener: HttpResponseListener<T>,
    private val responseClass: Class<T>,
    private val liUncaughtExceptionHandler: LiUncaughtExceptionHandler?,
    private val logger: Logger?,
    private val gson: Gson,
    @param:CoroutineContextType("IO_COROUTINE_CONTEXT") private val ioCoroutineContext: CoroutineContext,
    telemetryService: TelemetryService
) :
    Request<HttpResponse<T>>(request.method.ordinal, request.url, {}) {

    // Swaps Volley's default retry policy for VolleyRetryPolicy, which reports to
    // telemetryService. The two flags make Volley also retry on connection failures and server
    // errors.
    init {
        if (request.shouldRetryRequest) {
            retryPolicy = VolleyRetryPolicy(telemetryService = telemetryService)
            setShouldRetryConnectionErrors(true)
            setShouldRetryServerErrors(true)
        }
    }

    /**
     * Parse network response from Volley
     */
    override fun parseNetworkResponse(response: NetworkResponse?): Response<HttpResponse<T>> {
        val parsedResponse: Response<HttpResponse<T>>? = try {
            response?.let {
                logger?.debug(LOG_TAG, { "Parsing network response with status code: ${it.statusCode}" })
                val parsedModel = parseNetworkResponse(it, responseClass)
                // The cache entry is derived from the response's HTTP headers, so Volley can cache
                // according to them.
                Response.success(
                    HttpResponse(it.statusCode, it.headers, parsedModel),
                    HttpHeaderParser.parseCacheHeaders(it)
                )
            }
        } catch (e: Exception) {
            liUncaughtExceptionHandler?.reportNonFatalAndThrowInDebug(LOG_TAG, throwable = e)
            Response.error(ParseError(e))
        }
        return parsedResponse ?: Response.error(ParseError(response))
    }

    /**
     * Delivers success response to the listener
     */
    override fun deliverResponse(response: HttpResponse<T>) {
        // A fresh scope is created for each delivery, so this method returns before the listener
        // runs.
        CoroutineScope(ioCoroutineContext).launch {
            listener.onSuccess(response)
        }
    }

    /**
     * Parse network response into provided response class.
     * Logs response differently depending on response class type.
     */
    private fun parseNetworkResponse(response: NetworkResponse, responseClass: Class<T>): T? {
        // Branches are tried top to bottom. For example, a String class matches the first check
        // through an empty String instance. Any class that is not String, JSONObject, a DataModel
        // subtype or ByteArray receives a ByteArrayInputStream over the body.
        return when {
            responseClass.isInstance(String()) -> {
                logger?.debug(LOG_TAG, { "Parsing response body as String" })
                String(response.data, Charsets.UTF_8) as T
            }
            responseClass.isInstance(JSONObject()) -> {
                logger?.debug(LOG_TAG, { "Parsing response body as JSONObject" })
                val responseString = String(response.data, Charsets.UTF_8)
                // An empty body yields a null model rather than letting JSONObject throw on an
                // empty string.
                if (responseString.isNotEmpty()) {
                    JSONObject(responseString) as T
                } else {
                    null
                }
            }
            DataModel::class.java.isAssignableFrom(responseClass) -> {
                logger?.debug(LOG_TAG, { "Parsing response body as ${responseClass.simpleName}" })
                val jsonResponse = String(response.data, Charsets.UTF_8)
                // Gson maps the JSON text onto the requested DataModel subclass.
                gson.fromJson(jsonResponse, responseClass)
            }
            ByteArray::class.java.isAssignableFrom(responseClass) -> {
                logger?.debug(LOG_TAG, { "Parsing response body as ByteArray" })
                response.data as T
            }
            else -> {
                logger?.debug(LOG_TAG, { "Parsing response body as ByteArrayInputStream" })
                ByteArrayInputStream(response.data) as T
            }
        }
    }

    /**
     * Delivers error to the listener
     */
    override fun deliverError(error: VolleyError?) {
        CoroutineScope(ioCoroutineContext).launch {
            // A null error is dropped, and the listener is not called at all.
            error?.let {
                val statusCode = it.networkResponse?.statusCode
                // The listener receives the full stack trace text as the message, not just the
                // error's message.
                val errorMessage = it.stackTraceToString()
                // onFailure has a default status code, so only pass one when it is known
                if (statusCode != null) {
                    listener.onFailure(errorMessage, statusCode)
                } else {
                    listener.onFailure(errorMessage)
                }
            }
        }
    }

    /**
     * Retrieve body of the request as a byte array
     */
    override fun getBody(): ByteArray {
        // The body text is produced by invoking contentBlock only when Volley asks for it, and it
        // is encoded with the platform default charset. When there is no body, an empty array is
        // sent.
        return request.body?.contentBlock?.invoke()?.toByteArray(Charset.defaultCharset())
            ?: ByteArray(0)
    }

    /**
     * Retrieve content type of the request
     */
    override fun getBodyContentType(): String {
        // Without a content type on the request body, Volley's default content type is used.
        return request.body?.contentType ?: super.getBodyContentType()
    }

    // The request's header map is handed to Volley as is.
    override fun getHeaders(): Map<String, String> {
        return request.headers
    }

    private companion object {
        private const val LOG_TAG = "VolleyHttpRequest"
    }
}
