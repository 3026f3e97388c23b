/*
 * Stores one message, wrapped as a single-element list, under a locally decoded key in an object
 * the manager returns. The key comes from the same offset, rotate and reverse decoder used in
 * InitErrorCallback, here subtracting keyInt 178 and with no reversal. Each run also steps the
 * static flowSeed and flowState counters modulo 128.
 */
package com.ironsource.adqualitysdk.sdk.init;

import android.graphics.Color;
import android.widget.ExpandableListView;

import java.util.Collections;

final class SendMessageTask extends BaseTask {
    private static int flowState = 1;
    private static int flowSeed;
    private MessageSender sender;
    private String message;

    @Override
    public final void execute() {
        int i = flowSeed + 37;
        flowState = i % 128;
        // ExpandableListView.getPackedPositionType(0L) and Color.blue(0) both return 0, so length
        // is 23 and offset is 278. Shift is 5 as long as the thread id is below 2^22.
        // Collections.singletonList gives an immutable one-item list.
        SdkManager.access$14200(this.sender.holder.manager).store(mixDecode("", 5 - (android.os.Process.myTid() >> 22), 23 - ExpandableListView.getPackedPositionType(0L), false, 278 - Color.blue(0)).intern(), Collections.singletonList(this.message));
        int i2 = flowSeed + 55;
        flowState = i2 % 128;
        if (i2 % 2 == 0) {
            throw null;
        }
    }

    SendMessageTask(MessageSender parent, String message) {
        this.sender = parent;
        this.message = message;
    }

    // Decodes an obfuscated string by offsetting, rotating and optionally reversing its chars.
    private static String mixDecode(String str, int shift, int length, boolean reverse, int offset) {
        String retVal = null;
        synchronized (ShiftCipherState.lock) {
            // The input must be non-null with at least length chars, because every index below
            // length is read.
            char[] temp = str != null ? str.toCharArray() : null;
            char[] cArr = new char[length];
            ShiftCipherState.index = 0;
            while (true) {
                int i = ShiftCipherState.index;
                if (i >= length) {
                    break;
                }
                ShiftCipherState.current = temp[i];
                // The net change per char is offset minus 178, so with offset 278 each char rises
                // by 100, wrapping modulo 65536.
                cArr[ShiftCipherState.index] = (char) (ShiftCipherState.current + offset);
                cArr[ShiftCipherState.index] = (char) (cArr[ShiftCipherState.index] - keyInt);
                ShiftCipherState.index++;
            }
            // The shift must not exceed length or arraycopy throws; for example, with length 23
            // and shift 5 the first five chars move to the end.
            if (shift > 0) {
                ShiftCipherState.rotation = shift;
                char[] cArr2 = new char[length];
                System.arraycopy(cArr, 0, cArr2, 0, length);
                int i3 = ShiftCipherState.rotation;
                System.arraycopy(cArr2, 0, cArr, length - i3, i3);
                int i4 = ShiftCipherState.rotation;
                System.arraycopy(cArr2, i4, cArr, 0, length - i4);
            }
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

    /**
     * This field evaluates to 178 and is set during class initialisation, before any decode can
     * run.
     */
    private static int keyInt = 0 * 1 + 178;
}
