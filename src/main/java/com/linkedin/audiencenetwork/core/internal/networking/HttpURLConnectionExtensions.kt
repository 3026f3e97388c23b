package com.linkedin.audiencenetwork.core.internal.networking

import java.net.HttpURLConnection

/**
 * Runs a block with the connection and always disconnects it afterwards.
 */
internal object HttpURLConnectionExtensions {
    inline fun HttpURLConnection.use(block: (HttpURLConnection) -> Unit) {
        // disconnect runs even when the block throws or returns early, and the exception still
        // propagates.
        try { block(this) } finally { disconnect() }
    }
}
