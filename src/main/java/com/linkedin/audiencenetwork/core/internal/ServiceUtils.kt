/*
 * Persists one boolean flag in a private SharedPreferences file, so it survives process restarts.
 * initializeForShutdown writes the flag, and isInitializedForShutdown reads it back, returning
 * false if it was never written.
 */
package com.linkedin.audiencenetwork.core.internal

import android.content.Context
import android.content.SharedPreferences

internal object ServiceUtils {
    private const val INIT_FOR_SHUTDOWN_SHARED_PREFERENCES_KEY = "init_for_shutdown_shared_preferences"

    private const val INITIALIZATION_FOR_SHUTDOWN = "initialization_for_shutdown"

    fun initializeForShutdown(appContext: Context, initForShutDown: Boolean) {
        val isInitializedForShutdown = isInitializedForShutdown(appContext)

        // Writes only when the stored value differs, which skips a redundant edit. apply()
        // persists asynchronously, but later reads in the same process see the new value at once.
        if (isInitializedForShutdown != initForShutDown) {
            getStorageStateSharedPreferences(appContext).edit()
                .putBoolean(INITIALIZATION_FOR_SHUTDOWN, initForShutDown).apply()
        }
    }

    fun isInitializedForShutdown(appContext: Context): Boolean {
        return getStorageStateSharedPreferences(appContext).getBoolean(
            INITIALIZATION_FOR_SHUTDOWN, false
        )
    }

    private fun getStorageStateSharedPreferences(appContext: Context): SharedPreferences {
        val moduleSharedPreferences =
            appContext.getSharedPreferences(INIT_FOR_SHUTDOWN_SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE)
        return moduleSharedPreferences
    }
}
