/*
 * Sends a tracking event to the server as a JSON POST and turns the callback-based network call
 * into a suspending result. send switches to the injected IO context and builds the request
 * through HttpRequestGenerator, using a body block that serializes the wrapper's event body and
 * event info into one JSON object. It then hands the request to NetworkService and suspends until
 * the listener resumes it with a success or failure ResultWrapper.
 */
package com.linkedin.audiencenetwork.core.internal.tracking

import com.linkedin.audiencenetwork.core.CoroutineContextType
import com.linkedin.audiencenetwork.core.data.ResultWrapper
import com.linkedin.audiencenetwork.core.exceptionhandler.LiUncaughtExceptionHandler
import com.linkedin.audiencenetwork.core.internal.networking.HttpRequestGenerator
import com.linkedin.audiencenetwork.core.networking.HttpRequest
import com.linkedin.audiencenetwork.core.networking.HttpRequestBody
import com.linkedin.audiencenetwork.core.networking.HttpResponse
import com.linkedin.audiencenetwork.core.networking.HttpResponseListener
import com.linkedin.audiencenetwork.core.networking.NetworkService
import com.linkedin.audiencenetwork.core.tracking.EventInfo
import com.linkedin.audiencenetwork.core.tracking.TrackingEvent
import com.linkedin.audiencenetwork.core.tracking.TrackingEventWrapper
import com.linkedin.audiencenetwork.core.tracking.TrackingService

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.encodeToJsonElement

import org.json.JSONObject

internal class TrackingServiceImpl(
    private val networkService: NetworkService,
    @CoroutineContextType("IO_COROUTINE_CONTEXT")
    private val ioCoroutineContext: CoroutineContext,
    private val liUncaughtExceptionHandler: LiUncaughtExceptionHandler,
) : TrackingService {
    /**
     * Returns whichever ResultWrapper the listener resumes with; building the request and handing
     * it to the network service both run in ioCoroutineContext.
     */
    override suspend fun <Event : TrackingEvent> send(
        event: TrackingEventWrapper<Event>
    ) = withContext(ioCoroutineContext) {
        val httpRequest = HttpRequestGenerator.generate(
            method = HttpRequest.Method.POST,
            urlPath = "/event",
            body = HttpRequestBody(
                contentType = "application/json",
                contentBlock = {
                    Json {
                        // With explicitNulls set to true, null properties are written as JSON null
                        // instead of being dropped, so every field appears in the body.
                        explicitNulls = true
                    }.run {
                        // The wrapper carries its own serializer because Event is generic and its
                        // type is erased at runtime; eventInfo below needs none since its type is
                        // fixed.
                        val eventBody = encodeToJsonElement(
                            serializer = event.eventBodySerializer,
                            value = event.eventBody,
                        )
                        val eventInfo = encodeToJsonElement<EventInfo>(
                            event.eventInfo,
                        )
                        // Produces {"eventBody": ..., "eventInfo": ...} as a string; serialization
                        // runs only when contentBlock is invoked, not when the request is built.
                        buildJsonObject {
                            put("eventBody", eventBody)
                            put("eventInfo", eventInfo)
                        }.toString()
                    }
                },
            ),
            liUncaughtExceptionHandler = liUncaughtExceptionHandler,
            host = "events.example",
        )

        // The coroutine suspends here until onSuccess or onFailure resumes it, and cancelling send
        // cancels this wait.
        suspendCancellableCoroutine { continuation ->
            networkService.execute(
                request = httpRequest,
                listener = object : HttpResponseListener<JSONObject?> {
                    override fun onSuccess(response: HttpResponse<JSONObject?>) {
                        // The isActive check skips resuming when the coroutine was already
                        // cancelled or resumed, since resuming twice would throw.
                        if (continuation.isActive) {
                            // The response body is ignored; a tracking send only reports whether
                            // it succeeded.
                            continuation.resume(ResultWrapper.SuccessWithoutData, null)
                        }
                    }

                    override fun onFailure(reason: String, statusCode: Int) {
                        // For example, reason "timeout" with statusCode 500 yields Failure(message
                        // = "timeout", debugMessage = "HTTP Status Code: 500").
                        if (continuation.isActive) {
                            continuation.resume(
                                ResultWrapper.Failure(
                                    message = reason,
                                    debugMessage = "HTTP Status Code: $statusCode"
                                ),
                                null
                            )
                        }
                    }
                },
                clazz = JSONObject::class.java,
            )
        }
    }
}
