/*
 * Stores values under string keys in one of two backends, shared preferences or files, and keeps a
 * directory that records which backend holds each key. Every put first removes any existing entry
 * for the key, then writes the value to the chosen backend, then records that backend in the
 * directory. Reads, contains and remove look up the directory first and return null or false when
 * the key has no entry. Only JSON objects, byte arrays and streams of at least 2 MiB go to files;
 * every other type goes to shared preferences. All work runs on the IO coroutine context, and
 * construction starts file-storage initialization in the background under the shared mutex.
 */
package com.linkedin.audiencenetwork.core.internal.persistence

import android.content.Context
import com.google.gson.Gson
import com.linkedin.audiencenetwork.core.CoroutineContextType
import com.linkedin.audiencenetwork.core.ModuleType
import com.linkedin.audiencenetwork.core.data.DataModel
import com.linkedin.audiencenetwork.core.exceptionhandler.LiUncaughtExceptionHandler
import com.linkedin.audiencenetwork.core.internal.persistence.DataStorageType.FILE
import com.linkedin.audiencenetwork.core.internal.persistence.DataStorageType.SHARED_PREFERENCES
import com.linkedin.audiencenetwork.core.logging.Logger
import com.linkedin.audiencenetwork.core.persistence.KeyValueStore
import java.io.InputStream
import kotlin.coroutines.CoroutineContext
import kotlin.reflect.KClass
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * The mutex is held only around the startup initialization in the init block; none of the put,
 * remove or get methods here take it.
 */
internal class KeyValueStoreImpl(
    appContext: Context,
    moduleName: String,
    @ModuleType("CORE_MODULE")
    private val logger: Logger,
    @CoroutineContextType("IO_COROUTINE_CONTEXT")
    private val ioCoroutineContext: CoroutineContext,
    liUncaughtExceptionHandler: LiUncaughtExceptionHandler,
    private val mutex: Mutex,
    gson: Gson,
) : KeyValueStore {
    /**
     * Both backends get the same context, module name, logger, IO context and exception handler;
     * only the shared-preferences backend also takes the Gson instance.
     */
    internal val fileStorage =
        FileStorage(
            appContext = appContext,
            moduleName = moduleName,
            logger = logger,
            ioCoroutineContext = ioCoroutineContext,
            liUncaughtExceptionHandler = liUncaughtExceptionHandler,
        )

    internal val sharedPreferencesStorage =
        SharedPreferencesStorage(
            appContext = appContext,
            moduleName = moduleName,
            logger = logger,
            ioCoroutineContext = ioCoroutineContext,
            liUncaughtExceptionHandler = liUncaughtExceptionHandler,
            gson = gson,
        )

    /**
     * Maps each key to the DataStorageType that holds its value. Removes, contains and reads use
     * it to decide where to look, so a value with no directory entry is never returned by this
     * class.
     */
    private val directorySharedPreferences =
        DirectorySharedPreferences(appContext, ioCoroutineContext)

    init {
        // File storage is initialized in the background while holding the shared mutex.
        CoroutineScope(ioCoroutineContext).launch {
            mutex.withLock { initializeStores() }
        }
    }

    // Data counts as large when its whole-megabyte size exceeds one; large data goes to file storage.
    private fun <T : Any> dataIsLarge(data: T): Boolean {
        // Integer division means only data of at least 2 MiB is large. For example, 2,000,000
        // bytes gives 1 and stays in shared preferences, while 2,097,152 bytes gives 2 and goes to
        // file. Types not listed count as 1 byte, so they are never large. A stream is measured by
        // its bytes, which put(stream) reads first.
        return when (data) {
            is JSONObject -> data.toString().toByteArray().size
            is ByteArray -> data.size
            else -> 1
        }.div(BytesInMb) > 1
    }

    /**
     * Strings, and the Boolean, Int, Long and Float overloads below, always go to shared
     * preferences whatever their size.
     */
    override suspend fun put(
        key: String,
        value: String
    ) = withContext(ioCoroutineContext) {
        return@withContext putInSharedPreferencesStorage(key, value)
    }

    /**
     * Removal needs a directory entry: a key with no recorded type, or one the directory does not
     * contain, returns false without touching either backend. The directory entry is removed
     * first, and the value is removed only if that succeeds, so the result is the backend's
     * removal result.
     */
    override suspend fun remove(key: String) = withContext(ioCoroutineContext) {
        val type = getStorageInformation(key) ?: return@withContext false

        if (!directorySharedPreferences.containsInDirectory(key)) {
            return@withContext false
        }
        if (directorySharedPreferences.removeFromDirectory(key)) {
            remove(key, type)
        } else {
            false
        }
    }

    /**
     * Sends the removal to the named backend without checking the directory; storeInDirectory uses
     * it to undo a write whose directory entry could not be recorded.
     */
    private suspend fun remove(key: String, storage: DataStorageType): Boolean = withContext(ioCoroutineContext) {
        when (storage) {
            SHARED_PREFERENCES -> sharedPreferencesStorage.remove(key)
            FILE -> fileStorage.remove(key)
        }
    }

    override suspend fun put(
        key: String,
        value: Boolean
    ) = withContext(ioCoroutineContext) {
        return@withContext putInSharedPreferencesStorage(key, value)
    }

    override suspend fun put(
        key: String,
        value: Int
    ) = withContext(ioCoroutineContext) {
        return@withContext putInSharedPreferencesStorage(key, value)
    }

    override suspend fun put(
        key: String,
        value: Long
    ) = withContext(ioCoroutineContext) {
        return@withContext putInSharedPreferencesStorage(key, value)
    }

    override suspend fun put(
        key: String,
        value: Float
    ) = withContext(ioCoroutineContext) {
        return@withContext putInSharedPreferencesStorage(key, value)
    }

    override suspend fun <T : Any> put(
        key: String,
        value: Set<T>,
        elementClass: KClass<T>,
    ) = withContext(ioCoroutineContext) {
        return@withContext putSetInSharedPreferencesStorage(key, value, elementClass)
    }

    override suspend fun put(
        key: String,
        data: JSONObject
    ) = withContext(ioCoroutineContext) {
        // For example, a JSON object whose string form is 3 MiB goes to file, while one of 1.5 MiB
        // stays in shared preferences.
        return@withContext if (dataIsLarge(data)) {
            putInFile(key, data)
        } else {
            putInSharedPreferencesStorage(key, data)
        }
    }

    override suspend fun put(
        key: String,
        data: ByteArray
    ) = withContext(ioCoroutineContext) {
        return@withContext if (dataIsLarge(data)) {
            putInFile(key, data)
        } else {
            putInSharedPreferencesStorage(key, data)
        }
    }

    override suspend fun put(
        key: String,
        stream: InputStream
    ) = withContext(ioCoroutineContext) {
        // Measuring reads and closes a stream, so it is read once here and each storage gets a
        // fresh stream over the same bytes.
        val bytes = stream.use { it.readBytes() }
        return@withContext if (dataIsLarge(bytes)) {
            putInFile(key, bytes.inputStream())
        } else {
            putInSharedPreferencesStorage(key, bytes.inputStream())
        }
    }

    override suspend fun put(
        key: String,
        model: DataModel
    ) = withContext(ioCoroutineContext) {
        return@withContext putInSharedPreferencesStorage(key, model)
    }

    private suspend fun <T : Any> getFromSharedPreferencesStorage(
        key: String,
        valueType: KClass<T>
    ) = withContext(ioCoroutineContext) {
        return@withContext sharedPreferencesStorage.get(key, valueType)
    }

    private suspend fun <T : Any> getSetFromSharedPreferencesStorage(
        key: String,
        elementClass: KClass<T>,
    ) = withContext(ioCoroutineContext) {
        return@withContext sharedPreferencesStorage.getSet(key, elementClass)
    }

    /**
     * Returns null when the directory has no entry for key, which every read, contains and remove
     * treats as the key being absent.
     */
    private suspend fun getStorageInformation(key: String): DataStorageType? {
        return withContext(ioCoroutineContext) {
            return@withContext directorySharedPreferences.getFromDirectory(key)
        }
    }

    /**
     * Only file storage is initialized here; the init block calls this once while holding the
     * mutex.
     */
    private suspend fun initializeStores() = withContext(ioCoroutineContext) {
        fileStorage.initializeAll()
    }

    /**
     * The earlier entry for key is removed first, whichever backend held it, so a key is recorded
     * under one backend only. For example, a byte array that grows past 2 MiB moves from shared
     * preferences to file. The remove result is ignored, so a new key still goes on to the write.
     */
    private suspend fun <T : Any> putInFile(
        key: String,
        data: T
    ) = withContext(ioCoroutineContext) {
        remove(key)
        if (fileStorage.put(key, data)) {
            storeInDirectory(key, FILE)
        } else {
            false
        }
    }

    /**
     * Same order as putInFile: drop any old entry, write, then record SHARED_PREFERENCES. If the
     * backend write returns false, the put returns false and no directory entry is stored.
     */
    private suspend fun <T : Any> putInSharedPreferencesStorage(
        key: String,
        value: T
    ) = withContext(ioCoroutineContext) {
        remove(key)
        if (sharedPreferencesStorage.put(key, value)) {
            storeInDirectory(key, SHARED_PREFERENCES)
        } else {
            false
        }
    }

    /**
     * The element class is passed so the backend can store the set with its element type and
     * getSet can read it back typed; otherwise this follows putInSharedPreferencesStorage.
     */
    private suspend fun <T : Any> putSetInSharedPreferencesStorage(
        key: String,
        value: Set<T>,
        elementClass: KClass<T>,
    ) = withContext(ioCoroutineContext) {
        remove(key)
        if (sharedPreferencesStorage.putSet(key, value, elementClass)) {
            storeInDirectory(key, SHARED_PREFERENCES)
        } else {
            false
        }
    }

    private suspend fun storeInDirectory(key: String, dataStorageType: DataStorageType) = withContext(ioCoroutineContext) {
        // If the directory write fails, the value just stored is removed again and the put fails.
        // This keeps a value from sitting in storage with no directory entry pointing to it.
        if (directorySharedPreferences.storeInDirectory(key, dataStorageType)) {
            true
        } else {
            remove(key, dataStorageType)
            false
        }
    }

    /**
     * The && short-circuits, so file storage is cleared only when clearing shared preferences
     * returns true.
     */
    override suspend fun clear() = withContext(ioCoroutineContext) {
        sharedPreferencesStorage.clearAll() && fileStorage.clearAll()
    }

    /**
     * True only when the directory has an entry for key and the backend it names also reports the
     * key.
     */
    override suspend fun contains(key: String): Boolean = withContext(ioCoroutineContext) {
        val type = getStorageInformation(key) ?: return@withContext false
        when (type) {
            SHARED_PREFERENCES -> sharedPreferencesStorage.contains(key)
            FILE -> fileStorage.contains(key)
        }
    }

    /**
     * Booleans are written only to shared preferences, so a key recorded under FILE gives null for
     * this type.
     */
    override suspend fun getBoolean(key: String): Boolean? = withContext(ioCoroutineContext) {
        val type = getStorageInformation(key) ?: return@withContext null
        return@withContext when (type) {
            SHARED_PREFERENCES -> {
                getFromSharedPreferencesStorage(
                    key,
                    Boolean::class
                )
            }

            FILE -> null
        }
    }

    /**
     * Byte arrays can sit in either backend depending on their size when written, so both branches
     * read. For example, a 3 MiB array is read from file storage.
     */
    override suspend fun getByteArray(key: String) = withContext(ioCoroutineContext) {
        val type = getStorageInformation(key) ?: return@withContext null
        return@withContext when (type) {
            SHARED_PREFERENCES -> getFromSharedPreferencesStorage(
                key,
                ByteArray::class
            )
            FILE -> fileStorage.get(key,ByteArray::class)
        }
    }

    /**
     * Data models are written only to shared preferences by put(model), so only that branch reads;
     * modelClass tells the backend which type to build.
     */
    override suspend fun <T : DataModel> getDataModel(
        key: String,
        modelClass: KClass<T>
    ) = withContext(ioCoroutineContext) {
        val type = getStorageInformation(key) ?: return@withContext null
        return@withContext when (type) {
            SHARED_PREFERENCES -> {
                sharedPreferencesStorage.getDataModel(
                    key,
                    modelClass
                )
            }

            FILE -> null
        }
    }

    /**
     * Floats, like Ints, Longs and Strings below, are only written to shared preferences, so FILE
     * gives null.
     */
    override suspend fun getFloat(key: String) = withContext(ioCoroutineContext) {
        val type = getStorageInformation(key) ?: return@withContext null
        return@withContext when (type) {
            SHARED_PREFERENCES -> getFromSharedPreferencesStorage(
                key,
                Float::class
            )
            FILE -> null
        }
    }

    /**
     * put(stream) stores a stream over the bytes it read, in whichever backend the size chose, so
     * both branches return a stream read back from that backend.
     */
    override suspend fun getInputStream(key: String) = withContext(ioCoroutineContext) {
        val type = getStorageInformation(key) ?: return@withContext null
        return@withContext when (type) {
            SHARED_PREFERENCES -> getFromSharedPreferencesStorage(
                key,
                InputStream::class
            )
            FILE -> fileStorage.get(key, InputStream::class)
        }
    }

    /**
     * A FILE entry here means the key holds a file-stored value of another type, so null is
     * returned instead of reading it as an Int.
     */
    override suspend fun getInt(key: String) = withContext(ioCoroutineContext) {
        val type = getStorageInformation(key) ?: return@withContext null
        return@withContext when (type) {
            SHARED_PREFERENCES -> getFromSharedPreferencesStorage(
                key,
                Int::class
            )
            FILE -> null
        }
    }

    /**
     * JSON objects follow the same size rule as byte arrays, so either backend may hold one; the
     * class argument tells the backend to parse a JSONObject.
     */
    override suspend fun getJSONObject(key: String) = withContext(ioCoroutineContext) {
        val type = getStorageInformation(key) ?: return@withContext null
        return@withContext when (type) {
            SHARED_PREFERENCES -> getFromSharedPreferencesStorage(
                key,
                JSONObject::class
            )
            FILE -> fileStorage.get(key, JSONObject::class)
        }
    }

    /**
     * Long values never reach file storage, so only the shared-preferences branch can return a
     * value.
     */
    override suspend fun getLong(key: String) = withContext(ioCoroutineContext) {
        val type = getStorageInformation(key) ?: return@withContext null
        return@withContext when (type) {
            SHARED_PREFERENCES -> getFromSharedPreferencesStorage(
                key,
                Long::class
            )
            FILE -> null
        }
    }

    /**
     * Null means either no directory entry or a FILE entry; elementClass is passed through so the
     * backend returns elements of type T.
     */
    override suspend fun <T : Any> getSet(
        key: String,
        elementClass: KClass<T>,
    ) = withContext(ioCoroutineContext) {
        val type = getStorageInformation(key) ?: return@withContext null
        return@withContext when (type) {
            SHARED_PREFERENCES -> {
                getSetFromSharedPreferencesStorage(
                    key,
                    elementClass,
                )
            }
            FILE -> null
        }
    }

    /**
     * Strings go only to shared preferences through put(key, String), so a key recorded under FILE
     * returns null here.
     */
    override suspend fun getString(key: String) = withContext(ioCoroutineContext) {
        val type = getStorageInformation(key) ?: return@withContext null
        return@withContext when (type) {
            SHARED_PREFERENCES -> getFromSharedPreferencesStorage(
                key,
                String::class
            )
            FILE -> null
        }
    }

    companion object {
        /**
         * Divisor used by dataIsLarge: 1,048,576 bytes in a MiB, so the size test counts whole MiB
         * rounded down.
         */
        private const val BytesInMb = 1024 * 1024
    }
}
