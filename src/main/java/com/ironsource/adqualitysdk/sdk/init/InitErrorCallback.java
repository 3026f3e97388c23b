/*
 * Turns the two init failure signals into manager error reports: a config timeout becomes
 * CONFIG_LOAD_TIMEOUT and a failed connection becomes NO_NETWORK_CONNECTION, each sent with a
 * locally decoded message. The decoder adds offset minus keyChar to every char, rotates the array
 * left by shift places and may then reverse it. Both handlers also step the static flowSeed and
 * flowState counters modulo 128.
 */
package com.ironsource.adqualitysdk.sdk.init;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewConfiguration;

import com.ironsource.adqualitysdk.sdk.ISAdQualityInitError;

final class InitErrorCallback implements ErrorListener {
    private static int flowSeed;
    private static int flowState = 1;
    private static int keyChar = 124;
    private InitHelper holder;

    @Override
    public final void onConfigFailed() {
        int i = flowState + 51;
        flowSeed = i % 128;
        int shift;
        int length;
        int offset;
        boolean reverse;
        // The parity of the counter chooses between two argument sets for the decoder, which
        // differ in shift, length, offset and whether the result is reversed.
        if (i % 2 == 0) {
            shift = android.os.Process.getGidForName("") + 31;
            length = (ViewConfiguration.getScrollDefaultDelay() >> 16) + 35;
            offset = (ViewConfiguration.getTouchSlop() >> 8) + 216;
            reverse = true;
        } else {
            shift = 38 << android.os.Process.getGidForName("");
            length = 29 << (ViewConfiguration.getScrollDefaultDelay() >>> 28);
            offset = ViewConfiguration.getTouchSlop() * 124 + 10390;
            reverse = false;
        }
        String loc1 = mixDecode("", shift, length, reverse, offset).intern();
        // This is the same manager failure entry that InitListenerAdapter calls with the errors it
        // is given.
        SdkManager.access$16100(this.holder.manager, ISAdQualityInitError.CONFIG_LOAD_TIMEOUT, loc1);
        int i4 = flowSeed + 43;
        flowState = i4 % 128;
    }

    @Override
    public final void onConnectionFailed() {
        int i = flowSeed + 25;
        flowState = i % 128;
        // View.MeasureSpec.getSize(0) and TextUtils.indexOf("", "") both return 0, so shift is 17
        // and length is 21, and offset is 224 plus the top byte of the maximum drawing cache size.
        String loc1 = mixDecode("", 17 - View.MeasureSpec.getSize(0), TextUtils.indexOf("", "") + 21, true, (ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 224).intern();
        SdkManager.access$16100(this.holder.manager, ISAdQualityInitError.NO_NETWORK_CONNECTION, loc1);
        int i2 = flowSeed + 103;
        flowState = i2 % 128;
    }

    // Decodes an obfuscated string by offsetting, rotating and optionally reversing its chars.
    private static String mixDecode(String str, int shift, int length, boolean reverse, int offset) {
        String retVal = null;
        // ShiftCipherState's index and scratch fields are static, so this lock stops concurrent
        // decodes from corrupting each other's position.
        synchronized (ShiftCipherState.lock) {
            // The input must be non-null and hold at least length chars, because the loop reads
            // temp[i] for every i below length.
            char[] temp = str != null ? str.toCharArray() : null;
            char[] cArr = new char[length];
            ShiftCipherState.index = 0;
            while (true) {
                int i = ShiftCipherState.index;
                if (i >= length) {
                    break;
                }
                ShiftCipherState.current = temp[i];
                // The char casts make the arithmetic wrap modulo 65536; for example, char 300 with
                // offset 224 minus keyChar 124 gives 400.
                cArr[ShiftCipherState.index] = (char) (ShiftCipherState.current + offset);
                cArr[ShiftCipherState.index] = (char) (cArr[ShiftCipherState.index] - keyChar);
                ShiftCipherState.index++;
            }
            // Rotation moves the first shift chars to the end, so ABCDE with shift 2 becomes
            // CDEAB. The shift must not exceed length or arraycopy throws, and a shift of zero or
            // less skips this step.
            if (shift > 0) {
                ShiftCipherState.rotation = shift;
                char[] cArr2 = new char[length];
                System.arraycopy(cArr, 0, cArr2, 0, length);
                int i3 = ShiftCipherState.rotation;
                System.arraycopy(cArr2, 0, cArr, length - i3, i3);
                int i4 = ShiftCipherState.rotation;
                System.arraycopy(cArr2, i4, cArr, 0, length - i4);
            }
            // Reversal runs after rotation, so swapping the order of these two steps would change
            // the output.
            if (reverse) {
                char[] cArr3 = new char[length];
                ShiftCipherState.index = 0;
                while (true) {
                    int i5 = ShiftCipherState.index;
                    if (i5 >= length) {
                        break;
                    }
                    cArr3[i5] = cArr[(length - i5) - 1];
                    ShiftCipherState.index = i5 + 1;
                }
                cArr = cArr3;
            }
            retVal = new String(cArr);
        }
        return retVal;
    }

    InitErrorCallback(InitHelper holder) {
        this.holder = holder;
    }
}
