package com.linkedin.audiencenetwork.core.exceptionhandler

/**
 * Callers may pass the message block, the exception, both, or neither, since both default to null.
 */
interface LiUncaughtExceptionHandler {
    /**
     * Determines whether [exception] thrown in [thread] should be handled.
     */
    fun shouldHandle(thread: Thread, exception: Throwable): Boolean

    /**
     * Reports a non-fatal error described by [block] and [exception], and throws in debug.
     */
    fun reportNonFatalAndThrowInDebug(tag: String, block: (() -> String)? = null, exception: Throwable? = null)
}
