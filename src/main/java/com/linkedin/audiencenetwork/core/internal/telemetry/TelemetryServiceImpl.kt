package com.linkedin.audiencenetwork.core.internal.telemetry

import com.linkedin.audiencenetwork.core.CoreService
import com.linkedin.audiencenetwork.core.CoroutineContextType
import com.linkedin.audiencenetwork.core.ModuleType
import com.linkedin.audiencenetwork.core.data.LanSdkDataProvider
import com.linkedin.audiencenetwork.core.exceptionhandler.LiUncaughtExceptionHandler
import com.linkedin.audiencenetwork.core.internal.networking.HttpRequestGenerator
import com.linkedin.audiencenetwork.core.logging.Logger
import com.linkedin.audiencenetwork.core.networking.HttpRequest
import com.linkedin.audiencenetwork.core.networking.HttpResponse
import com.linkedin.audiencenetwork.core.networking.HttpResponseListener
import com.linkedin.audiencenetwork.core.networking.NetworkService
import com.linkedin.audiencenetwork.core.telemetry.TelemetryEvent
import com.linkedin.audiencenetwork.core.telemetry.TelemetryEventSeverity
import com.linkedin.audiencenetwork.core.telemetry.TelemetryService

import dagger.Lazy

import java.util.Collections
import java.util.IdentityHashMap

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject

import org.json.JSONObject

class TelemetryServiceImpl(
    @ModuleType("CORE_MODULE") private val logger: Logger,
    coreService: CoreService,
    private val networkService: NetworkService,
    private val liUncaughtExceptionHandler: LiUncaughtExceptionHandler,
    @CoroutineContextType("IO_COROUTINE_CONTEXT") private val ioCoroutineContext: CoroutineContext,
    private val lanSdkDataProvider: Lazy<LanSdkDataProvider>
) : TelemetryService {
    companion object {
        /**
         * These are per-severity counts that trigger a send. For example, the 5th buffered
         * CRITICAL event sends all 5 at once.
         */
        private const val INFO_EVENTS_BUFFER_SIZE: Int = 15
        private const val WARNING_EVENTS_BUFFER_SIZE: Int = 10
        private const val CRITICAL_EVENTS_BUFFER_SIZE: Int = 5
    }

    /**
     * ArrayDeque grows past this initial capacity. The same constant is only the send threshold
     * checked in reportEvent.
     */
    private val infoEventsBufferQueue = ArrayDeque<JsonObject>(INFO_EVENTS_BUFFER_SIZE)
    private val warningEventsBufferQueue = ArrayDeque<JsonObject>(WARNING_EVENTS_BUFFER_SIZE)
    private val criticalEventsBufferQueue = ArrayDeque<JsonObject>(CRITICAL_EVENTS_BUFFER_SIZE)

    /**
     * Queues whose send has not answered yet; such a queue is not sent again until it has, so no
     * event goes out twice. The queues and this set are only used while holding this object's lock.
     */
    private val queuesBeingSent = Collections.newSetFromMap(IdentityHashMap<ArrayDeque<JsonObject>, Boolean>())

    init {
        // Flush the buffered telemetry events on app component callbacks.
        coreService.addAppComponentCallback {
            // This sends every non-empty queue, so buffered events don't wait for their severity's
            // threshold.
            forceSendEvents()
        }
    }

    /**
     * For logger messages.
     * - Define a function to produce a message string, then pass it as an argument
     *   to the logger's method.
     * - Do not use string templates in the tags.
     */
    private fun logEvent(event: TelemetryEvent, flush: Boolean) {
        val msg: () -> String = { "Telemetry event (flush = $flush): $event" }
        when (event.severity) {
            TelemetryEventSeverity.INFO -> {
                logger.info("TelemetryServiceImpl", msg)
            }
            TelemetryEventSeverity.WARNING -> {
                logger.warn("TelemetryServiceImpl", msg)
            }
            TelemetryEventSeverity.CRITICAL -> {
                logger.error("TelemetryServiceImpl", msg)
            }
            /**
             * Exhaustive.
             */
            else -> { }
        }
    }

    /**
     * Send a specified list of telemetry events.
     */
    @Synchronized
    private fun sendEvents(eventsBufferQueue: ArrayDeque<JsonObject>) {
        /**
         * This empty check is required to make the forceSendEvents method work.
         * Otherwise, there would be empty requests being sent to the server
         * for the event buffers that are empty.
         */
        if (eventsBufferQueue.isEmpty() || !queuesBeingSent.add(eventsBufferQueue)) {
            return
        }
        // The scope is not stored, so nothing here cancels this coroutine, and shutdown only
        // clears the queues.
        CoroutineScope(ioCoroutineContext).launch { // Launch a new coroutine.
            // The body is built inside the coroutine, so it holds the queue's contents when the
            // coroutine runs, not when sendEvents was called.
            val lanSdkClientInJSONFormat = lanSdkDataProvider.get().lanSdkClientInJSONFormat
            val sentEvents = synchronized(this@TelemetryServiceImpl) { eventsBufferQueue.toList() }
            /**
             * Generate an HTTP request object using the events list
             * from the eventsBufferQueue data structure.
             */
            val httpRequest = HttpRequestGenerator.generate(
                method = HttpRequest.Method.POST,
                urlExtension = "/lanSdkTelemetryEvents",
                urlHeaders = mapOf(
                    "X-RestLi-Method" to "action"
                ),
                contentType = "application/json",
                urlArguments = mapOf(
                    "action" to "submit"
                ),
                bodyArguments = mapOf(
                    "lanSdkClient" to lanSdkClientInJSONFormat,
                    "events" to sentEvents.toString()
                ),
                liUncaughtExceptionHandler = liUncaughtExceptionHandler
            )
            /**
             * Send the HTTP request.
             */
            networkService.execute(
                httpRequest,
                object : HttpResponseListener<JSONObject> {
                    // The queue is left as is on failure, so its events are retried with the next
                    // send of that severity.
                    override fun onFailure(reason: String, code: Int) {
                        logger.warn("TelemetryServiceImpl", { "Failed to send telemetry events: $reason ($code)" })
                        // If the send has failed, the events shouldn't be removed.
                        synchronized(this@TelemetryServiceImpl) { queuesBeingSent.remove(eventsBufferQueue) }
                    }

                    override fun onSuccess(response: HttpResponse<JSONObject>) {
                        logger.debug("TelemetryServiceImpl", { "Telemetry events sent: $response" })
                        // Remove the sent events; those reported meanwhile wait for the next send.
                        synchronized(this@TelemetryServiceImpl) {
                            repeat(minOf(sentEvents.size, eventsBufferQueue.size)) { eventsBufferQueue.removeFirst() }
                            queuesBeingSent.remove(eventsBufferQueue)
                        }
                    }
                },
                JSONObject::class.java
            )
        }
    }

    /**
     * Each severity goes out as its own request. Empty queues return early in sendEvents and start
     * no coroutine.
     */
    @Synchronized
    override fun forceSendEvents() {
        logger.debug("TelemetryServiceImpl", { "Force-sending the telemetry events" })
        logger.debug("TelemetryServiceImpl", {
            "Dispatching ${infoEventsBufferQueue.size} INFO events to the server"
        })
        sendEvents(infoEventsBufferQueue)
        logger.debug("TelemetryServiceImpl", {
            "Dispatching ${warningEventsBufferQueue.size} WARNING events to the server"
        })
        sendEvents(warningEventsBufferQueue)
        logger.debug("TelemetryServiceImpl", {
            "Dispatching ${criticalEventsBufferQueue.size} CRITICAL events to the server"
        })
        sendEvents(criticalEventsBufferQueue)
    }

    /**
     * Setting flush sends this severity's queue right away, whatever its size. The other
     * severities stay buffered.
     */
    @Synchronized
    override fun reportEvent(event: TelemetryEvent, flush: Boolean) {
        logEvent(event, flush)
        // Events are buffered as JSON so the request body can be built from the queue's string
        // form.
        val eventJSON = Json.encodeToJsonElement(
            TelemetryEvent.serializer(),
            event
        ).jsonObject
        when (event.severity) {
            TelemetryEventSeverity.INFO -> {
                infoEventsBufferQueue.add(eventJSON)
                // The check is >= rather than ==. After a failed send the queue stays at or above
                // the threshold, so every further INFO event triggers another send attempt once
                // the failed one has answered.
                if (infoEventsBufferQueue.size >= INFO_EVENTS_BUFFER_SIZE || flush) {
                    logger.debug("TelemetryServiceImpl", {
                        "Dispatching ${infoEventsBufferQueue.size} INFO events to the server"
                    })
                    sendEvents(infoEventsBufferQueue)
                }
            }
            TelemetryEventSeverity.WARNING -> {
                warningEventsBufferQueue.add(eventJSON)
                if (warningEventsBufferQueue.size >= WARNING_EVENTS_BUFFER_SIZE || flush) {
                    logger.debug("TelemetryServiceImpl", {
                        "Dispatching ${warningEventsBufferQueue.size} WARNING events to the server"
                    })
                    sendEvents(warningEventsBufferQueue)
                }
            }
            TelemetryEventSeverity.CRITICAL -> {
                criticalEventsBufferQueue.add(eventJSON)
                if (criticalEventsBufferQueue.size >= CRITICAL_EVENTS_BUFFER_SIZE || flush) {
                    logger.debug("TelemetryServiceImpl", {
                        "Dispatching ${criticalEventsBufferQueue.size} CRITICAL events to the server"
                    })
                    sendEvents(criticalEventsBufferQueue)
                }
            }
            /**
             * Exhaustive.
             */
            else -> { }
        }
    }

    override fun shutdown() {
        // Buffered events are dropped without being sent. Because this runs on the IO context, it
        // may happen after earlier sends have started.
        CoroutineScope(ioCoroutineContext).launch { // Launch a new coroutine.
            logger.debug("TelemetryServiceImpl", { "Shutting down the telemetry service" })
            synchronized(this@TelemetryServiceImpl) {
                infoEventsBufferQueue.clear()
                warningEventsBufferQueue.clear()
                criticalEventsBufferQueue.clear()
            }
        }
    }
}
