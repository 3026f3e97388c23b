/*
 * Defines the logging contract: a LogcatLoggingLevel to report at, plus debug, info, warn and
 * error methods that each take a message, an optional text-producing block and an optional
 * throwable, both defaulting to null.
 */
package com.linkedin.audiencenetwork.core.logging

/**
 * Logger interface
 */
public interface Logger {
    public val logcatLoggingLevel: LogcatLoggingLevel

    public fun debug(
        message: String,
        block: (() -> String)? = null,
        throwable: Throwable? = null,
    )

    public fun info(
        message: String,
        block: (() -> String)? = null,
        throwable: Throwable? = null,
    )

    public fun warn(
        message: String,
        block: (() -> String)? = null,
        throwable: Throwable? = null,
    )

    public fun error(
        message: String,
        block: (() -> String)? = null,
        throwable: Throwable? = null,
    )
}
