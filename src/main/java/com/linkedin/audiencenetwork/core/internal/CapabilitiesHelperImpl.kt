/*
 * Answers whether the app holds a given permission with a tri-state result: true or false from a
 * real check, or null when the check can't be made on this SDK. A permission group is resolved to
 * a concrete permission that depends on the SDK level. Two permissions that only exist from SDK 29
 * are gated on that level. Anything else goes straight to Context.checkSelfPermission.
 */
package com.linkedin.audiencenetwork.core.internal

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import com.linkedin.audiencenetwork.core.CapabilitiesHelper
import com.linkedin.audiencenetwork.core.exceptionhandler.LiUncaughtExceptionHandler

class CapabilitiesHelperImpl(
    private val appContext: Context,
    private val exceptionHandler: LiUncaughtExceptionHandler
) : CapabilitiesHelper {
    companion object {
        private const val TAG = "CapabilitiesHelperImpl"
        private const val NEARBY_DEVICES = "android.permission-group.NEARBY_DEVICES"
        private const val ACCESS_BACKGROUND_LOCATION = "android.permission.ACCESS_BACKGROUND_LOCATION"
        private const val ACTIVITY_RECOGNITION = "android.permission.ACTIVITY_RECOGNITION"
        private const val ACCESS_FINE_LOCATION = "android.permission.ACCESS_FINE_LOCATION"
        private const val BLUETOOTH_SCAN = "android.permission.BLUETOOTH_SCAN"
        /**
         * Both thresholds are compared against Build.VERSION.SDK_INT. 31 gates the Bluetooth-based
         * check for the nearby-devices group. 29 gates the background-location and
         * activity-recognition checks.
         */
        private const val MIN_BUILD_INT_FOR_NEARBY_DEVICE = 31
        private const val MIN_BUILD_INT_FOR_SPECIAL_PERMISSIONS = 29
    }

    private fun isNearbyDevicesPermission(permission: String) = permission == NEARBY_DEVICES

    override fun isPermissionGranted(permission: String): Boolean? {
        // A cheap guard that rejects strings that can't be permission names without asking the
        // platform. For example "camera" returns false, while "android.permission.CAMERA" and the
        // group name "android.permission-group.NEARBY_DEVICES" both pass.
        if (!permission.contains("permission")) {
            return false
        }

        return if (this.isNearbyDevicesPermission(permission)) {
            // A group is no permission: from SDK 31 the NEARBY_DEVICES group is answered by
            // checking BLUETOOTH_SCAN, before it by checking ACCESS_FINE_LOCATION.
            if (Build.VERSION.SDK_INT >= MIN_BUILD_INT_FOR_NEARBY_DEVICE
            ) {
                isGrantedSpecial(BLUETOOTH_SCAN, MIN_BUILD_INT_FOR_NEARBY_DEVICE)
            } else {
                isGrantedRegular(ACCESS_FINE_LOCATION)
            }
        } else if (isAccessBackgroundLocationPermission(permission) || isActivityRecognitionPermission(
                permission
            )
        ) {
            // Below SDK 29 the result is null rather than false, so callers can tell that no check
            // was made instead of reading it as a denial.
            if (Build.VERSION.SDK_INT >= MIN_BUILD_INT_FOR_SPECIAL_PERMISSIONS
            ) {
                isGrantedSpecial(permission, MIN_BUILD_INT_FOR_SPECIAL_PERMISSIONS)
            } else {
                null
            }
        } else {
            // Every other name, including unrecognised strings that merely contain "permission",
            // is passed as is to checkSelfPermission.
            isGrantedRegular(permission)
        }
    }

    private fun isActivityRecognitionPermission(permission: String) = permission == ACTIVITY_RECOGNITION

    private fun isAccessBackgroundLocationPermission(permission: String) = permission == ACCESS_BACKGROUND_LOCATION

    /**
     * Use the regular API to perform a permission check.
     */
    private fun isGrantedRegular(permission: String) =
        appContext.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED

    /**
     * Checks [permission] only when the device runs at least [minSdkInt];
     * otherwise reports a non-fatal error and returns null.
     */
    private fun isGrantedSpecial(permission: String, minSdkInt: Int): Boolean? {
        return if (Build.VERSION.SDK_INT >= minSdkInt) {
            // Only runs once the device reaches minSdkInt, so the permission name is known to the
            // platform.
            appContext.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
        } else {
            exceptionHandler.reportNonFatalAndThrowInDebug(TAG, {
                "Permission $permission can only be checked on SDK $minSdkInt or higher"
            })

            null
        }
    }
}
