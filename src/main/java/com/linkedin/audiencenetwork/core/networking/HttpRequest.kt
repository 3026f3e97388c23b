package com.linkedin.audiencenetwork.core.networking

/**
 * An object that encapsulates an HTTP request.
 *
 * @param url the request URL.
 */
public class HttpRequest(public val url: String) {

    /**
     * Enum class representing the allowed HTTP methods.
     */
    public enum class Method {
        GET,
        POST,
        PUT,
        DELETE,
        HEAD,
    }

    /**
     * HTTP request headers
     */
    public var headers: Map<String, String> = mutableMapOf()

    /**
     * HTTP Method
     */
    public var method: Method = Method.POST

    /**
     * @property tag request tag to be used by interceptors
     */
    public var tag: String? = null

    /**
     * @property shouldRetryRequest whether this request should be retried or not.
     */
    public var shouldRetryRequest: Boolean = false

    /**
     * HTTP request body
     */
    public var body: HttpRequestBody? = null

    override fun toString(): String =
        StringBuilder().run {
            append("curl")
            append(" -X " + method.name)
            append(" '$url'")

            // Header values are inserted inside single quotes as they are.
            headers.forEach {
                append(" -H '${it.key}: ${it.value}'")
            }

            // The body adds text only when its printContent is set, so content is hidden by
            // default.
            body?.let {
                append(" $it")
            }

            toString()
        }
}
