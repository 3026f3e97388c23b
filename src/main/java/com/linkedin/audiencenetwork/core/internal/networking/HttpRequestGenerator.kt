/*
 * Builds HttpRequest objects for the SDK's networking layer from a method, a path and parameter
 * maps. generate picks the GET or POST builder, and both call generateHttpRequest. That call
 * builds an https URL on the given authority, or on Routes.LINKEDIN_HOST when none is given,
 * appends the query parameters, sets the default headers and then applies the caller's headers.
 * The POST builder then sets the method, may add a method-override header, and attaches a body it
 * is given or one it encodes from bodyParameters by content type. An unsupported method or content
 * type is reported through the exception handler, and the code then falls back to GET or JSON.
 */
package com.linkedin.audiencenetwork.core.internal.networking

import android.net.Uri
import com.linkedin.audiencenetwork.core.exceptionhandler.LiUncaughtExceptionHandler
import com.linkedin.audiencenetwork.core.networking.HttpRequest
import com.linkedin.audiencenetwork.core.networking.HttpRequestBody
import java.net.URLEncoder
import org.json.JSONArray
import org.json.JSONObject

/**
 * This class generates common HttpRequest objects
 */
internal object HttpRequestGenerator {

    /**
     * Both content types default to JSON. The handler is used only on the POST path and for
     * unsupported methods, but every caller must pass it.
     */
    fun generate(
        httpMethod: HttpRequest.Method,
        requestPath: String,
        headers: Map<String, String> = emptyMap(),
        requestContentType: String = "application/json",
        responseContentType: String = "application/json",
        queryParameters: Map<String, String> = emptyMap(),
        bodyParameters: Map<String, String> = emptyMap(),
        httpRequestBody: HttpRequestBody? = null,
        liUncaughtExceptionHandler: LiUncaughtExceptionHandler,
        authority: String? = null,
        shouldRetryRequest: Boolean = false,
    ): HttpRequest {
        return when (httpMethod) {
            HttpRequest.Method.GET -> generateGetRequest(
                requestPath,
                headers,
                requestContentType,
                responseContentType,
                queryParameters,
                authority,
                shouldRetryRequest
            )
            HttpRequest.Method.POST -> generatePostRequest(
                requestPath,
                headers,
                requestContentType,
                responseContentType,
                queryParameters,
                bodyParameters,
                httpRequestBody,
                liUncaughtExceptionHandler,
                authority,
                shouldRetryRequest
            )
            else -> {
                // If this call returns, the request is built as a GET, which matches the message.
                liUncaughtExceptionHandler.reportNonFatalAndThrowInDebug(
                    tag = "HttpRequestGenerator",
                    message = { "Unsupported HTTP method: $httpMethod, assuming GET in production" }
                )
                generateGetRequest(
                    requestPath,
                    headers,
                    requestContentType,
                    responseContentType,
                    queryParameters,
                    authority,
                    shouldRetryRequest
                )
            }
        }
    }

    private fun generatePostRequest(
        requestPath: String,
        headers: Map<String, String> = emptyMap(),
        requestContentType: String,
        responseContentType: String,
        queryParameters: Map<String, String>,
        bodyParameters: Map<String, String>,
        httpRequestBody: HttpRequestBody? = null,
        liUncaughtExceptionHandler: LiUncaughtExceptionHandler,
        authority: String?,
        shouldRetryRequest: Boolean,
    ): HttpRequest {
        // The shared builder returns a request with no method set, so the method must be assigned
        // afterwards.
        val httpRequest = generateHttpRequest(
            requestPath,
            headers,
            requestContentType,
            responseContentType,
            queryParameters,
            authority,
            shouldRetryRequest
        )
        httpRequest.method = HttpRequest.Method.POST
        // LAN SDK endpoints are real POSTs; other endpoints tunnel a GET through POST
        if (requestPath != "/lanSdkAccessTokens" &&
            requestPath != "/odpProxyModels" &&
            requestPath != "/lanSdkTelemetryEvents"
        ) {
            // The same three path literals also appear in generateHttpRequest's Content-Type
            // check. Editing one list without the other changes which headers a path gets.
            httpRequest.headers.put(
                "X-HTTP-Method-Override",
                "GET"
            )
        }
        // A body the caller supplies is used as it is, and bodyParameters is then ignored.
        // requestContentType matters for the body only when the body is built here.
        httpRequest.body =
            httpRequestBody ?: generateRequestBody(
                requestPath,
                requestContentType,
                bodyParameters,
                liUncaughtExceptionHandler,
            )

        return httpRequest
    }

    /**
     * Chooses how bodyParameters become the request body from requestContentType. Values arrive as
     * strings, so nested JSON has to be sent as JSON text.
     */
    private fun generateRequestBody(
        requestPath: String,
        requestContentType: String,
        bodyParameters: Map<String, String>,
        liUncaughtExceptionHandler: LiUncaughtExceptionHandler,
    ) = when (requestContentType) {
        "application/x-www-form-urlencoded" -> HttpRequestBody(requestContentType) {
            // Pairs are form-encoded and joined in map order, e.g. {a=1, b=2 3} gives "a=1&b=2+3".
            bodyParameters.entries.map { entry ->
                "${URLEncoder.encode(entry.key, "UTF-8")}=${URLEncoder.encode(entry.value, "UTF-8")}"
            }
                .joinToString(separator = "&")
        }
        "application/json" -> HttpRequestBody(requestContentType) {
            // For example, {x=1, events=[1]} becomes {"x":"1","events":[1]}. The values of
            // lanSdkClient and events must be valid JSON object and array text, or the org.json
            // constructors throw JSONException.
            JSONObject().apply {
                bodyParameters.forEach { (key, value) ->
                    if (key == "lanSdkClient") {
                        put(key, JSONObject(value))
                    } else if (key == "events") {
                        put(key, JSONArray(value))
                    } else {
                        put(key, value)
                    }
                }
            }.toString()
        }
        "text/plain" -> {
            // Even with a text/plain content type, this path gets a JSON body. Only lanSdkClient
            // is parsed as nested JSON here; events is kept as a string.
            if (requestPath == "/lanSdkAccessTokens") {
                HttpRequestBody(requestContentType) {
                    JSONObject().apply {
                        bodyParameters.forEach { (key, value) ->
                            if (key == "lanSdkClient") {
                                put(key, JSONObject(value))
                            } else {
                                put(key, value)
                            }
                        }
                    }.toString()
                }
            } else {
                HttpRequestBody(requestContentType) {
                    // Each pair becomes one unencoded line, so {a=1, b=2} gives "a=1\nb=2". A key
                    // or value that contains "=" or a newline is not escaped.
                    bodyParameters.entries.map { entry -> "${entry.key}=${entry.value}" }
                        .joinToString(separator = "\n")
                }
            }
        }
        else -> {
            // The fallback body is labeled application/json and puts every value in as a plain
            // string, without the lanSdkClient or events parsing.
            liUncaughtExceptionHandler.reportNonFatalAndThrowInDebug(
                tag = "HttpRequestGenerator",
                message = {
                    "Unsupported requestContentType: " +
                        "$requestContentType assuming application/json in production"
                }
            )
            HttpRequestBody("application/json") {
                JSONObject().apply {
                    bodyParameters.forEach { (key, value) ->
                        put(key, value)
                    }
                }.toString()
            }
        }
    }

    private fun generateGetRequest(
        requestPath: String,
        headers: Map<String, String> = emptyMap(),
        requestContentType: String,
        responseContentType: String,
        queryParameters: Map<String, String>,
        authority: String?,
        shouldRetryRequest: Boolean
    ): HttpRequest {
        val httpRequest = generateHttpRequest(
            requestPath,
            headers,
            requestContentType,
            responseContentType,
            queryParameters,
            authority,
            shouldRetryRequest
        )
        httpRequest.method = HttpRequest.Method.GET
        return httpRequest
    }

    private fun generateHttpRequest(
        requestPath: String,
        headers: Map<String, String> = emptyMap(),
        requestContentType: String,
        responseContentType: String,
        queryParameters: Map<String, String>,
        authority: String?,
        shouldRetryRequest: Boolean,
    ): HttpRequest {
        // encodedPath takes requestPath as it is, without re-encoding it, so the path must already
        // be URL-safe. appendQueryParameter, unlike encodedPath, encodes each key and value.
        val baseUrl = Uri.Builder()
            .scheme("https")
            .authority(authority ?: Routes.LINKEDIN_HOST)
            .encodedPath(requestPath)
        queryParameters.forEach { (key, value) -> baseUrl.appendQueryParameter(key, value) }
        val httpRequest = HttpRequest(baseUrl.build().toString())
        // Content-Type is left off for the three SDK endpoints.
        if (requestPath != "/lanSdkAccessTokens" &&
            requestPath != "/odpProxyModels" &&
            requestPath != "/lanSdkTelemetryEvents"
        ) {
            httpRequest.headers.put("Content-Type", requestContentType)
        }
        httpRequest.headers.put("X-RestLi-Protocol-Version", "2.0.0")
        // Only /odpProxyModels goes without an Accept header.
        if (requestPath != "/odpProxyModels") {
            httpRequest.headers.put("Accept", responseContentType)
        }
        // Caller headers are applied last, so one with the same key as a default replaces it.
        headers.forEach { (key, value) -> httpRequest.headers.put(key, value) }
        httpRequest.shouldRetryRequest = shouldRetryRequest

        return httpRequest
    }
}
