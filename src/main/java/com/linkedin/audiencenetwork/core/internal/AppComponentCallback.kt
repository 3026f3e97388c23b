/*
 * Runs a supplied callback in a coroutine when the platform's memory-trim signal reports that the
 * app's UI was hidden. Low-memory and configuration-change signals are deliberately ignored. Every
 * callback runs in one long-lived scope built on the default coroutine context.
 */
package com.linkedin.audiencenetwork.core.internal

import android.content.ComponentCallbacks2
import android.content.res.Configuration
import com.linkedin.audiencenetwork.core.CoroutineContextType
import com.linkedin.audiencenetwork.core.logging.Logger
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * [AppComponentCallback] invokes [callback] when the app's UI is hidden,
 * i.e. when the app is going into background.
 */
class AppComponentCallback(
    private val callback: () -> Unit,
    private val logger: Logger,
    @CoroutineContextType("DEFAULT_COROUTINE_CONTEXT") private val defaultCoroutineContext: CoroutineContext
) : ComponentCallbacks2 {
    /**
     * SupervisorJob keeps the scope alive if one launched callback fails, so later UI-hidden
     * signals still run the callback.
     */
    private val defaultContextScope = CoroutineScope(SupervisorJob() + defaultCoroutineContext)

    override fun onLowMemory() {
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
    }

    override fun onTrimMemory(level: Int) {
        // Other trim levels, such as the running-low or background levels, are ignored.
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            logger.debug("AppComponentCallback", { "App UI is hidden, invoking the callback" })
            // The callback is launched rather than called directly, so onTrimMemory returns
            // without waiting for it.
            defaultContextScope.launch {
                callback.invoke()
            }
        }
    }
}
