/*
 * Persists key-value data for one module in its own private SharedPreferences file, and runs every
 * read and write on the injected IO coroutine context. Scalars, JSON objects, byte arrays, streams
 * and Gson-serialized models are all kept as strings, so a value must be read back with the type
 * it was put as. String sets are the only values kept in native form. Each write ends in commit,
 * and the caller gets the Boolean result of that commit.
 */
package com.linkedin.audiencenetwork.core.internal.persistence

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import com.google.gson.Gson
import com.linkedin.audiencenetwork.core.CoroutineContextType
import com.linkedin.audiencenetwork.core.ModuleType
import com.linkedin.audiencenetwork.core.data.DataModel
import com.linkedin.audiencenetwork.core.exceptionhandler.LiUncaughtExceptionHandler
import com.linkedin.audiencenetwork.core.logging.Logger
import java.io.InputStream
import kotlin.coroutines.CoroutineContext
import kotlin.reflect.KClass
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject

/**
 * Lint's warning about commit is silenced because the methods return commit's Boolean result to
 * callers.
 */
@SuppressLint("ApplySharedPref")
class SharedPreferencesStorage(
    private val appContext: Context,
    moduleName: String,
    @ModuleType("CORE_MODULE")
    private val logger: Logger,
    @CoroutineContextType("IO_COROUTINE_CONTEXT")
    private val ioCoroutineContext: CoroutineContext,
    private val liUncaughtExceptionHandler: LiUncaughtExceptionHandler,
    private val gson: Gson,
) {
    /**
     * The module name goes into the file name, so each module gets a separate file, and two
     * instances built with the same module name share one file.
     */
    private val linkedinAudienceNetworkKeyValueStoreSharedPreferences =
        "linkedinAudienceNetworkKeyValueStoreSharedPreferencesFor$moduleName"

    /**
     * The file is opened on first use, and every use sits inside withContext(ioCoroutineContext),
     * so the first load from disk never runs on the caller's context.
     */
    private val sharedPreferences: SharedPreferences by lazy {
        getMySharedPreferences()
    }

    private fun getMySharedPreferences(): SharedPreferences =
        appContext.getSharedPreferences(linkedinAudienceNetworkKeyValueStoreSharedPreferences, Context.MODE_PRIVATE)

    /**
     * Clears only this module's file and returns whether the commit succeeded.
     */
    suspend fun clearAll(): Boolean =
        withContext(ioCoroutineContext) {
            sharedPreferences.edit().clear().commit()
        }

    suspend fun contains(key: String): Boolean =
        withContext(ioCoroutineContext) {
            sharedPreferences.contains(key)
        }

    /**
     * T is not used; valueType alone picks the branch. A missing key or text that fails to parse
     * gives null.
     */
    suspend fun <T> get(key: String, valueType: KClass<*>): Any? =
        withContext(ioCoroutineContext) {
            when (valueType) {
                String::class -> sharedPreferences.getString(key, null)
                // Lowercasing makes "TRUE" read as true, while text such as "yes" or "1" gives
                // null.
                Boolean::class -> sharedPreferences.getString(key, null)?.lowercase()?.toBooleanStrictOrNull()
                // For example, "42" gives 42, but "42a" or a value too large for Int gives null.
                Int::class -> sharedPreferences.getString(key, null)?.toIntOrNull()
                Long::class -> sharedPreferences.getString(key, null)?.toLongOrNull()
                JSONObject::class ->
                    try {
                        // Text that is not a valid JSON object throws JSONException, which is
                        // caught below, and the read returns null.
                        sharedPreferences.getString(key, null)?.let {
                            JSONObject(it)
                        }
                    } catch (e: JSONException) {
                        logger.warn(
                            "SharedPreferencesStorage",
                            {
                                "Failed to parse the JSONObject stored for key: $key in " +
                                    linkedinAudienceNetworkKeyValueStoreSharedPreferences
                            },
                            e,
                        )
                        null
                    }
                ByteArray::class ->
                    sharedPreferences.getString(key, null)?.let {
                        // The stored text is expected to be the Base64.DEFAULT encoding written by
                        // put.
                        Base64.decode(it, Base64.DEFAULT)
                    }
                InputStream::class ->
                    sharedPreferences.getString(key, null)?.let {
                        // Wraps the stored text in a stream of its UTF-8 bytes.
                        it.byteInputStream()
                    }
                Float::class -> sharedPreferences.getString(key, null)?.toFloatOrNull()
                else -> {
                    logger.warn("SharedPreferencesStorage") { "Unsupported value type: $valueType for key: $key" }
                    // An unsupported type returns null, which is the same result as a missing key.
                    return@withContext null
                }
            }
        }

    /**
     * Rebuilds the object that put stored with gson.toJson, using the stored JSON and the runtime
     * class given.
     */
    suspend fun <T : DataModel> getDataModel(key: String, valueType: KClass<T>): T? =
        withContext(ioCoroutineContext) {
            sharedPreferences.getString(key, null)?.let {
                gson.fromJson(it, valueType.java)
            }
        }

    /**
     * Only String element sets are read. Any other elementClass logs a warning and gives null.
     */
    suspend fun <T> getSet(key: String, elementClass: KClass<*>): Set<T>? =
        withContext(ioCoroutineContext) {
            // The check is on the elementClass argument, so callers must pass String::class, and T
            // must be String for the cast to hold.
            if (elementClass == String::class) {
                sharedPreferences.getStringSet(key, null)?.let {
                    if (it is Set<*>) {
                        // only string sets are stored, so the elements are strings
                        @Suppress("UNCHECKED_CAST")
                        it as Set<T>
                    } else {
                        null
                    }
                }
            } else {
                logger.warn("SharedPreferencesStorage") { "Only String sets are supported, key: $key" }
                null
            }
        }

    suspend fun <T> put(key: String, value: T): Boolean =
        withContext(ioCoroutineContext) {
            // Scalars are stored as their toString() text, which the matching get branch parses
            // back. For example, 1.5f is stored as "1.5". The result is whether the commit wrote it.
            val committed = when (value) {
                is String -> sharedPreferences.edit().putString(key, value).commit()
                is Boolean -> sharedPreferences.edit().putString(key, value.toString()).commit()
                is Int -> sharedPreferences.edit().putString(key, value.toString()).commit()
                is Long -> sharedPreferences.edit().putString(key, value.toString()).commit()
                is Float -> sharedPreferences.edit().putString(key, value.toString()).commit()
                is JSONObject -> sharedPreferences.edit().putString(key, value.toString()).commit()
                is ByteArray ->
                    sharedPreferences
                        .edit()
                        .putString(
                            key,
                            Base64.encodeToString(
                                value,
                                Base64.DEFAULT,
                            ),
                        ).commit()
                is InputStream -> {
                    // Rewinds the stream to its mark so that the whole content is read, even if
                    // the caller has already read part of it.
                    withContext(ioCoroutineContext) {
                        value.reset()
                    }
                    // The text is read as UTF-8, and use closes the stream, so the caller cannot
                    // read from it again.
                    sharedPreferences.edit().putString(key, value.bufferedReader().use { it.readText() }).commit()
                }
                is DataModel, is Collection<*> -> sharedPreferences.edit().putString(key, gson.toJson(value)).commit()
                else -> {
                    logger.debug("SharedPreferencesStorage") {
                        "Unsupported value type: ${value?.let { it::class.java.name }} for key: $key"
                    }
                    // A null value also ends here, because it matches no is-check. Nothing is
                    // written, so an existing value for the key stays.
                    return@withContext false
                }
            }
            return@withContext committed
        }

    /**
     * The elementClass argument, not the actual elements, decides whether the set is stored.
     */
    suspend fun <T> putSet(key: String, value: Set<T>, elementClass: KClass<*>): Boolean =
        withContext(ioCoroutineContext) {
            if (elementClass == String::class) {
                sharedPreferences.edit().putStringSet(
                    key,
                    // store a copy with every element converted to a string
                    value.map { it.toString() }.toSet(),
                ).commit()
            } else {
                logger.debug("SharedPreferencesStorage") {
                    "Only String sets are supported, set of size ${value.size} was not stored"
                }
                // Nothing is written for sets whose elements are not strings.
                false
            }
        }

    suspend fun remove(key: String): Boolean =
        withContext(ioCoroutineContext) {
            // A key that is absent counts as removed, so the method returns true without a commit.
            return@withContext if (sharedPreferences.contains(key)) {
                sharedPreferences.edit().remove(key).commit()
            } else {
                true
            }
        }
}
