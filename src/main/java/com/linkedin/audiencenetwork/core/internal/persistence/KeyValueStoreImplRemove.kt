/*
 * Deletes a key from the store picked by the storage type and returns that store's result.
 */
package com.linkedin.audiencenetwork.core.internal.persistence

internal suspend fun removeFromStorage(
    storage: DataStorageType,
    impl: KeyValueStoreImpl,
    key: String
): Boolean {
    // With no else branch, any new storage type needs its own branch here.
    return when (storage) {
        DataStorageType.SHARED_PREFERENCES -> impl.sharedPreferencesStorage.remove(key)
        DataStorageType.FILE -> impl.fileStorage.remove(key)
    }
}
