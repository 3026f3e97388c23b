/*
 * Second step of the report chain: fetches a value under a locally decoded key from an object the
 * manager returns, and passes a ReportCallback wrapping this task to receive it. The decoder
 * reverses a 16-round mix over pairs of chars, using four static key chars and a running sum.
 * After each run, flowState is set to (flowSeed + 67) mod 128.
 */
package com.ironsource.adqualitysdk.sdk.init;

import android.graphics.drawable.Drawable;

final class DelayedReportTask extends BaseTask {
    private static int flowSeed;
    private static int flowState = 1;
    /**
     * These four key chars feed every round of the pair decoder and are never written in this
     * class.
     */
    private static char keyA = 57342;
    private static char keyB = 60510;
    private static char keyC = 46524;
    private static char keyD = 39876;

    final CallbackTask callback;

    @Override
    public final void execute() {
        // The length argument is 14 because Drawable.resolveOpacity(0, 0) returns 0, so the
        // decoded key is cut to 14 chars.
        SdkManager.access$16600(this.callback.dispatcher.manager).fetch(mixDecode("", 14 - Drawable.resolveOpacity(0, 0)).intern(), new ReportCallback(this));
        int i = flowSeed + 67;
        flowState = i % 128;
        if (i % 2 == 0) {
            throw null;
        }
    }

    // Decodes an obfuscated string with a 16-round block cipher.
    private static String mixDecode(String s, int length) {
        char[] result;
        // The input must be non-null and of even length, because each step reads two chars and an
        // odd length overruns on the last pair.
        if (s != null)
            result = s.toCharArray();
        else
            result = null;
        char[] chars = result;
        // The static index lives in TeaCipherState, so the shared lock keeps concurrent decodes
        // from moving each other's position.
        synchronized (TeaCipherState.lock) {
            result = new char[chars.length];
            TeaCipherState.index = 0;
            char[] v = new char[2];
            while (TeaCipherState.index < chars.length) {
                int idx = TeaCipherState.index;
                v[0] = chars[idx];
                v[1] = chars[idx + 1];
                // Every pair starts from sum 58224, and the sum drops by 40503 each round as plain
                // int arithmetic; only the char casts cut the results to 16 bits.
                int sum = 58224;
                for (int i = 0; i < 16; i++) {
                    // Each round first undoes the second half from the first half, then the first
                    // half from the new second half, so the two updates must stay in this order.
                    char temp1 = (char) (v[1] - ((v[0] + sum) ^ ((v[0] << 4) + keyB) ^ ((v[0] >>> 5) + keyA)));
                    v[1] = temp1;
                    char temp = (char) (v[0] - ((temp1 >>> 5) + keyD ^ ((temp1 + sum) ^ ((temp1 << 4) + keyC))));
                    v[0] = temp;
                    sum -= 40503;
                }
                idx = TeaCipherState.index;
                result[idx] = v[0];
                result[idx + 1] = v[1];
                TeaCipherState.index = idx + 2;
            }
            // Only the first length chars are kept, and a length greater than the input size
            // throws.
            return new String(result, 0, length);
        }
    }

    DelayedReportTask(CallbackTask callback) {
        this.callback = callback;
    }
}
