/*
 * Lists the storage backends a stored value can be kept in.
 */
package com.linkedin.audiencenetwork.core.internal.persistence

enum class DataStorageType {
    SHARED_PREFERENCES,
    FILE
}
