package com.linkedin.audiencenetwork.core.internal.auth

import com.linkedin.audiencenetwork.core.Clock
import com.linkedin.audiencenetwork.core.ModuleType
import com.linkedin.audiencenetwork.core.auth.AccessToken
import com.linkedin.audiencenetwork.core.data.DataModel
import com.linkedin.audiencenetwork.core.data.DataModelBuilder
import com.linkedin.audiencenetwork.core.logging.Logger
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

open class AccessTokenBuilder(
    @ModuleType("CORE_MODULE") private val logger: Logger,
    private val clock: Clock
) : DataModelBuilder {

    /**
     * This builder only builds from a server response; the no-argument builds always return null.
     */
    override suspend fun build(): DataModel? {
        return null
    }

    override suspend fun buildWithRestLiEncoding(): DataModel? {
        return null
    }

    /**
     * This function converts the expected response in the form of a JSON object
     * to an AccessToken data class object.
     *
     * @param response: JSON object response from the server
     *
     * @return Token object that is expected for POJO deserialization for the AccessTokenResponse
     */
    override fun build(response: JSONObject): DataModel? {
        // A missing "token" or a missing or non-numeric "expiresInSeconds" throws JSONException,
        // which is logged, and null is returned.
        val accessToken = try {
            val token = response.getString("token")
            val expiresInSeconds = response.getLong("expiresInSeconds")
            // The expiry is relative to when the response is parsed, so this clock reading is kept
            // with it.
            val currentTimestamp = clock.getCurrentTimestamp().timestampInMillis

            AccessToken(token, expiresInSeconds, currentTimestamp)
        } catch (e: JSONException) {
            logger.warn("AccessTokenBuilder", { "Failed to build AccessToken from the response" }, e)
            return null
        }

        return accessToken
    }

    /**
     * Always returns null; an array response isn't supported.
     */
    override fun build(response: JSONArray): DataModel? {
        return null
    }
}
