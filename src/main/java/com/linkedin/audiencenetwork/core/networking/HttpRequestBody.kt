package com.linkedin.audiencenetwork.core.networking

import androidx.annotation.OpenForTesting

/**
 * An object that encapsulates an HTTP request's body.
 *
 * @property contentType The content type, e.g. `application/json`.
 * @param contentBlock a function that will be used to obtain the contents of the body request.
 */
public open class HttpRequestBody(
    public val contentType: String,
    public val contentBlock: () -> String,
) {

    /**
     * Whether the contents of the HTTP request body should be printed in the [toString] method.
     * Defaults to false.
     */
    @get:OpenForTesting
    @set:OpenForTesting
    public var printContent: Boolean = false

    /**
     * contentBlock runs only when printContent is true, so by default printing never builds the
     * body. Empty content also gives "". Content {"a":1} gives --data $'{"a":1}'.
     */
    override fun toString(): String =
        if (printContent) {
            contentBlock().takeIf { it.isNotEmpty() }?.let { content ->
                "--data $'$content'"
            }.orEmpty()
        } else {
            ""
        }
}
