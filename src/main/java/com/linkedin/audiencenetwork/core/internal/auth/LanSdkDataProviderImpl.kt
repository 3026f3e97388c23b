/*
 * Assembles the client description from device build properties, the injected app and SDK version
 * strings, and the session UUID from the authentication service. getLanSdkClient combines the
 * device part with the publisher part, and getLanSdkPublisher wraps getMobilePublisher.
 * getLanSdkClientInJSONFormat serializes the whole client with kotlinx.serialization. Each call
 * reads the values afresh, and nothing is cached.
 */
package com.linkedin.audiencenetwork.core.internal.auth

import android.os.Build
import com.linkedin.audiencenetwork.core.SdkProperty
import com.linkedin.audiencenetwork.core.auth.AuthenticationService
import com.linkedin.audiencenetwork.core.data.LanSdkClient
import com.linkedin.audiencenetwork.core.data.LanSdkDataProvider
import com.linkedin.audiencenetwork.core.data.LanSdkDevice
import com.linkedin.audiencenetwork.core.data.LanSdkPublisher
import com.linkedin.audiencenetwork.core.data.MobilePublisher
import kotlinx.serialization.json.Json

class LanSdkDataProviderImpl(
    @SdkProperty("CLIENT_APPLICATION_ID") private val clientAppId: String,
    @SdkProperty("CLIENT_VERSION") private val clientVersion: String,
    @SdkProperty("LAN_SDK_VERSION") private val lanSdkVersion: String,
    private val authenticationService: AuthenticationService
) : LanSdkDataProvider {

    override fun getLanSdkClient(): LanSdkClient {
        val lanSdkClient = LanSdkClient(
            authenticationService.getClientSessionUUID(),
            getLanSdkDevice(),
            getLanSdkPublisher()
        )

        return lanSdkClient
    }

    override fun getLanSdkDevice(): LanSdkDevice {
        // A literal "UNKNOWN" model or brand is replaced by the Build.UNKNOWN constant.
        val deviceName = if (Build.MODEL == "UNKNOWN") Build.UNKNOWN else {
            val model = Build.MODEL
            val manufacturer = if (Build.BRAND == "UNKNOWN") Build.UNKNOWN else {
                val manufacturerUnformatted = Build.BRAND
                // The brand is not prefixed when the model already starts with it. For example,
                // brand "acme" with model "ACME X1" gives "ACME X1", while model "X1" gives "Acme
                // X1".
                if (model.startsWith(manufacturerUnformatted, ignoreCase = true)) {
                    model
                } else {
                    // Making sure that manufacturer is in title-case.
                    "${manufacturerUnformatted.replaceFirstChar { it.titlecaseChar() }} $model"
                }
            }

            manufacturer
        }

        val lanSdkDevice = LanSdkDevice(
            Build.VERSION.SDK_INT.toString(),
            "ANDROID",
            "Android OS",
            deviceName
        )

        return lanSdkDevice
    }

    override fun getMobilePublisher(): MobilePublisher {
        // Keeps the part before the first hyphen, so "1.2.3-beta" becomes "1.2.3". A version
        // without a hyphen is kept whole.
        val lanSdkVersionSemanticVersion = lanSdkVersion.split("-")[0]

        val mobilePublisher = MobilePublisher(clientVersion, lanSdkVersionSemanticVersion, clientAppId)

        return mobilePublisher
    }

    override fun getLanSdkClientInJSONFormat(): String {
        return Json.encodeToString(LanSdkClient.serializer(), getLanSdkClient())
    }

    override fun getLanSdkPublisher(): LanSdkPublisher {
        val lanSdkPublisher = LanSdkPublisher(getMobilePublisher())
        return lanSdkPublisher
    }
}
