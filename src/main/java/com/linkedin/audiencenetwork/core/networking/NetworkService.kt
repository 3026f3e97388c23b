package com.linkedin.audiencenetwork.core.networking

import com.linkedin.audiencenetwork.core.Service

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.SerializationStrategy

/**
 * Service responsible for handling network requests.
 */
public interface NetworkService : Service {

    /**
     * Executes a network request.
     *
     * @param request the request to be executed.
     * @param listener the callback listener to be invoked once the request is completed,
     * either successfully or not.
     * @param clazz the type of the object to be parsed from the string response
     */
    public fun <T> execute(
        request: HttpRequest,
        listener: HttpResponseListener<T?>,
        clazz: Class<T>,
        interceptor: HttpInterceptor? = null,
    )

    /**
     * Executes a network request.
     *
     * @param request the request to be executed.
     * @param listener the callback listener to be invoked once the request is completed,
     * either successfully or not.
     * @param clazz the type of the object to be parsed from the string response
     */
    public fun <T> execute(
        request: HttpRequest,
        listener: HttpResponseListener<T?>,
        clazz: Class<T>,
        interceptors: List<HttpInterceptor>,
    )

    /**
     * Fetches data model from cache
     *
     * @param key The given key mapping to the data model.
     * @param deserializer The deserializer object used to deserialize the data model object.
     */
    public fun <T> getCachedDataModel(key: String, deserializer: DeserializationStrategy<T>): T?

    /**
     * Removes data model from cache
     *
     * @param key The given key mapping to the cached data model.
     */
    public fun removeDataFromCache(key: String): Boolean

    /**
     * Inserts data model into the cache layer
     * @param key The key the model should be cached with
     * @param value the data model to be cached
     * @param ttl how long the data should be cached for
     */
    public fun <T> putDataModelInCache(key: String, serializer: SerializationStrategy<T>, value: T, ttl: Long? = null)
}
