package com.linkedin.audiencenetwork.core.networking

/**
 * An object that encapsulates an HTTP response.
 *
 * @property statusCode the status code of the response, e.g. `200`.
 * @property headers the headers of this response.
 * @property body the body of this response.
 */
public data class HttpResponse<T>(
    val statusCode: Int = 200,
    val headers: Map<String, String>?,
    val body: T?,
)
