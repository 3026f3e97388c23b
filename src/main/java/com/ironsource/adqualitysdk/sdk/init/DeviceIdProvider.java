/*
 * Returns a per-device identifier. getDeviceId reads a Settings.Secure value through the
 * application's ContentResolver. When that value is null, it logs a message and calls
 * getOrCreateUuid, which reuses a string saved in SharedPreferences or generates and saves a
 * random UUID. Every setting key, preference name, preference key and log text is built at runtime
 * by decrypt, which shares a locked CipherState cursor across calls. The static controlSeed and
 * controlCounter fields are rewritten by each method, kept in 0..127 by the modulo 128, and are
 * not synchronized.
 */
package com.ironsource.adqualitysdk.sdk.init;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.UUID;

public final class DeviceIdProvider {
    // Opaque counters that are updated along the control flow.
    private static int controlSeed = 1;
    private static int controlCounter;

    // Key parts for decoding the obfuscated strings.
    private static char key2 = '\uaba9';
    private static char key0 = '\ua251';
    private static char key3 = '\uc022';
    private static char key1 = '\ub43c';

    /**
     * Only a null setting value triggers the fallback; an empty string is returned unchanged.
     */
    public static String getDeviceId(Context context) {
        ContentResolver idGetter = context.getApplicationContext().getContentResolver();
        // The length argument here is 10, because Color.green(0) takes bits 8 to 15 of 0 and
        // yields 0.
        String androidID = Settings.Secure.getString(idGetter, decrypt("", 10 - Color.green(0)).intern());
        boolean firstCheck = androidID == null;

        // Falls back to a UUID kept in the shared preferences.
        if (firstCheck) {
            int i = controlSeed + 101;
            controlCounter = i % 128;
            long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
            logMessage(decrypt("", 34 - ((elapsedCpuTime > 0L ? 1 : (elapsedCpuTime == 0L ? 0 : -1)))).intern(), decrypt("", View.resolveSizeAndState(0, 0, 0) + 46).intern());
            // The stored or newly generated UUID replaces the null setting value as the result.
            androidID = getOrCreateUuid(context);
        }
        int i3 = controlCounter + 27;
        controlSeed = i3 % 128;
        if (i3 % 2 == 0) {
            throw null;
        }

        return androidID;
    }

    /**
     * The parity of controlCounter + 51 picks which of two lookups runs. Each lookup opens a
     * preferences file in mode 0 and returns the stored string if it is non-empty; otherwise
     * control falls through to generate a new one.
     */
    private static String getOrCreateUuid(Context context) {
        int i = controlCounter + 51;
        controlSeed = i % 128;
        int branch = i % 2;
        SharedPreferences preferences = null;
        String storedId = null;
        if (branch == 0) {
            preferences = context.getSharedPreferences(decrypt("", View.MeasureSpec.getMode(1) * 87).intern(), 0);
            long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
            storedId = preferences.getString(decrypt("", 7 >> (((globalActionKeyTimeout > 0L ? 1 : (globalActionKeyTimeout == 0L ? 0 : -1))))).intern(), null);
            boolean isEmpty = TextUtils.isEmpty(storedId);
            // 72 is chosen only when storedId is neither null nor empty, so a saved value is
            // returned without any write.
            if ((isEmpty ? 8 : 72) == 72) {
                return storedId;
            }
        } else {
            preferences = context.getSharedPreferences(decrypt("", View.MeasureSpec.getMode(0) + 11).intern(), 0);
            long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
            storedId = preferences.getString(decrypt("", (((globalActionKeyTimeout > 0L ? 1 : (globalActionKeyTimeout == 0L ? 0 : -1))) + 17)).intern(), null);
            boolean isEmpty = TextUtils.isEmpty(storedId);
            if ((isEmpty ? 4 : 3) == 3) {
                return storedId;
            }
        }

        // Reached only when the lookup gave null or an empty string; preferences was assigned by
        // whichever branch ran.
        storedId = UUID.randomUUID().toString();
        // commit writes synchronously, but its boolean result is ignored, so the new UUID is
        // returned even if saving fails.
        preferences.edit().putString(decrypt("", (18 - View.MeasureSpec.getMode(0))).intern(), storedId).commit();
        int i32 = controlSeed + 55;
        controlCounter = i32 % 128;

        return storedId;
    }

    /**
     * Forwards to SdkLogger.logMessage and updates both counters around the call.
     */
    private static void logMessage(String tag, String message) {
        int i = controlCounter + 105;
        controlSeed = i % 128;
        SdkLogger.logMessage(tag, message);
        int i2 = controlSeed + 63;
        controlCounter = i2 % 128;
        if (i2 % 2 != 0) {
            throw null;
        }
    }

    // Decodes an obfuscated string with a 16-round block cipher; length is the length of the result.
    private static String decrypt(String encoded, int length) {
        char[] input = encoded != null ? encoded.toCharArray() : null;
        // Holding CipherState.lock serializes callers, because the shared CipherState.index cursor
        // is reset and advanced inside.
        synchronized (CipherState.lock) {
            char[] output = new char[input.length];
            CipherState.index = 0;
            char[] block = new char[2];
            // Chars are read in pairs, so an odd input length would make the start + 1 read go out
            // of bounds.
            while (CipherState.index < input.length) {
                int start = CipherState.index;
                block[0] = input[start];
                block[1] = input[start + 1];
                // Each pair goes through 16 rounds. The running sum starts at 58224 and drops by
                // 40503 per round, ending at -589824, and the char casts cut each half back to 16
                // bits.
                int sum = 58224;
                for (int round = 0; round < 16; round++) {
                    char left = block[0];
                    // The right half is undone first using the current left half, and then the
                    // left half is undone using the updated right half.
                    char right = (char) (block[1] - ((left + sum) ^ ((left << 4) + key2) ^ ((left >>> 5) + key3)));
                    block[1] = right;
                    block[0] = (char) (left - (((right >>> 5) + key1) ^ ((right + sum) ^ ((right << 4) + key0))));
                    sum -= 40503;
                }
                int position = CipherState.index;
                output[position] = block[0];
                output[position + 1] = block[1];
                CipherState.index = position + 2;
            }
            // Only the first length chars of the decoded buffer form the returned string.
            return new String(output, 0, length);
        }
    }

    /**
     * Forwards tag and message to SdkLogger.logEvent and updates controlCounter and controlSeed.
     */
    public static void logEvent(String tag, String message) {
        int i = controlSeed + 79;
        controlCounter = i % 128;
        int marker = i % 2 != 0 ? 79 : 37;
        SdkLogger.logEvent(tag, message);
        if (marker == 79) {
            int failure = 13 / 0;
        }

        int i2 = controlCounter + 65;
        controlSeed = i2 % 128;
    }
}
