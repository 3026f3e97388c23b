/*
 * Keeps a directory that maps each key to the DataStorageType it was stored with, held in one
 * private SharedPreferences file. Every public call switches to the IO coroutine context before it
 * touches the preferences. Types are written as their enum names and turned back into enum values
 * with valueOf when read.
 */
package com.linkedin.audiencenetwork.core.internal.persistence

import android.content.Context
import android.content.SharedPreferences
import com.linkedin.audiencenetwork.core.CoroutineContextType
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.withContext

class DirectorySharedPreferences(
    private val appContext: Context,
    @CoroutineContextType("IO_COROUTINE_CONTEXT") private val ioCoroutineContext: CoroutineContext
) {
    private var sharedPreferences: SharedPreferences

    /**
     * The handle is obtained once at construction and reused by every later call.
     */
    init {
        sharedPreferences =
            appContext.getSharedPreferences(
                DIRECTORY_SHARED_PREFERENCES_FILE_NAME,
                Context.MODE_PRIVATE
            )
    }

    suspend fun containsInDirectory(key: String) = withContext(ioCoroutineContext) {
        sharedPreferences.contains(key)
    }

    suspend fun getDirectorySharedPreferences() = withContext(ioCoroutineContext) {
        sharedPreferences
    }

    suspend fun getFromDirectory(key: String) = withContext(ioCoroutineContext) {
        if (containsInDirectory(key)) {
            sharedPreferences
                .getString(key, null)
                ?.let { DataStorageType.valueOf(it) }
        } else {
            null
        }
    }

    suspend fun removeFromDirectory(key: String) = withContext(ioCoroutineContext) {
        // commit writes synchronously and returns whether the write succeeded.
        sharedPreferences.edit().remove(key).commit()
    }

    suspend fun storeInDirectory(key: String, store: DataStorageType) =
        withContext(ioCoroutineContext) {
            sharedPreferences.edit().putString(key, store.toString()).commit()
        }

    private companion object {
        const val DIRECTORY_SHARED_PREFERENCES_FILE_NAME =
            "linkedinAudienceNetworkDirectorySharedPreferences"
    }
}
