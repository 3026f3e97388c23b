package com.linkedin.audiencenetwork.core.logging

/**
 * An enumeration indicating the level at which logs should be reported to the Android LogCat console.
 */
public enum class LogcatLoggingLevel {
    /**
     * Report only error messages
     */
    ERROR,

    /**
     * Report warnings and errors
     */
    WARN,

    /**
     * Report info, warning, and error messages
     */
    INFO,

    /**
     * Report every message logged by the LinkedIn Audience Network
     */
    DEBUG,

    /**
     * Disabled LogCat logging
     */
    DISABLED,
}
