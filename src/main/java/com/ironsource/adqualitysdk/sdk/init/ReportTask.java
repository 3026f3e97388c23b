/*
 * Final step of the report chain that CallbackTask starts: builds a report from the session store,
 * the empty-result flag and a manager value, then sends it under a locally decoded request id.
 * When the dispatcher asks for a retry, the report also carries the dispatcher's report id or a
 * decoded fallback, and when it asks to notify, the sender is flushed afterwards. The decoder runs
 * a seeded generator over four chars and XORs its output with the input and three static keys.
 */
package com.ironsource.adqualitysdk.sdk.init;

import android.graphics.Color;
import android.view.View;
import android.view.ViewConfiguration;

import java.io.UnsupportedEncodingException;

final class ReportTask extends BaseTask {
    private static int flowState = 1;
    private static int flowSeed;
    private static char keyChar;
    private static long keyLong;
    private static int keyInt = 880157980;
    private ReportCallback callback;
    /**
     * This flag is true when the fetched value was empty; in that case ReportCallback saves a
     * value before posting this task.
     */
    private boolean wasEmpty;

    @Override
    public final void execute() throws UnsupportedEncodingException {
        int i = flowSeed + 71;
        flowState = i % 128;
        ReportSender report = SdkManager.access$13900(this.callback.task.callback.dispatcher.manager);
        String requestId = mixDecode("", (char) (ViewConfiguration.getScrollBarFadeDuration() >> 16), "\0\0\0\0", Color.red(0) + 673091082, "").intern();
        String lastRequestId = null;
        // lastRequestId stays null unless retry is set, so a first attempt builds its report
        // without a previous id.
        if (this.callback.task.callback.dispatcher.retry) {
            int i2 = flowState + 11;
            flowSeed = i2 % 128;
            if (i2 % 2 != 0) {
                int i3 = 60 / 0;
            }
            // The dispatcher's recorded report id takes precedence, and the decoded string is used
            // only when none was recorded.
            if (this.callback.task.callback.dispatcher.reportId != null) {
                lastRequestId = this.callback.task.callback.dispatcher.reportId;
            } else {
                lastRequestId = mixDecode("", (char) (48155 - View.MeasureSpec.getSize(0)), "\0\0\0\0", ViewConfiguration.getKeyRepeatTimeout() >> 16, "").intern();
                int i3 = flowState + 87;
                flowSeed = i3 % 128;
            }
        }
        SessionStore store = SdkManager.access$14200(this.callback.task.callback.dispatcher.manager);
        new ServiceClient(SdkManager.access$14100(this.callback.task.callback.dispatcher.manager));
        SdkManager.access$14100(this.callback.task.callback.dispatcher.manager);
        // The report goes through the same sender (access$13900) that is flushed below when notify
        // is set.
        report.send(requestId, ReportUtils.buildReport(lastRequestId, store, this.wasEmpty, SdkManager.access$15800(this.callback.task.callback.dispatcher.manager)));
        if (this.callback.task.callback.dispatcher.notify) {
            int i2 = flowSeed + 63;
            flowState = i2 % 128;
            SdkManager.access$13900(this.callback.task.callback.dispatcher.manager).flush();
        }
    }

    ReportTask(ReportCallback callback, boolean wasEmpty) {
        this.callback = callback;
        this.wasEmpty = wasEmpty;
    }

    // Decodes an obfuscated string with a seeded linear generator.
    private static String mixDecode(String str, char c, String str2, int i, String encName) {
        char[] data = encName != null ? encName.toCharArray() : null;
        char[] charArray22 = str2 != null ? str2.toCharArray() : null;
        char[] charArray = str != null ? str.toCharArray() : null;
        synchronized (CipherStateC.lock) {
            // Cloning leaves the caller's arrays untouched. Both seed and state inputs must be
            // non-null with at least four chars, because the indices taken mod 4 reach 3.
            char[] seed = charArray.clone();
            char[] state = charArray22.clone();
            // The char argument changes only the first seed char and the int argument only the
            // third state char, which makes the generator's start depend on both.
            seed[0] = (char) (c ^ seed[0]);
            state[2] += (char) i;
            int length = data.length;
            char[] cArr = new char[length];
            CipherStateC.index = 0;
            while (CipherStateC.index < length) {
                int idx = CipherStateC.index;
                int i2 = (idx + 2) % 4;
                int i3 = (idx + 3) % 4;
                // Each output is (seed[idx%4] * 32718 + carry) mod 65535, with the carry read from
                // state[(idx+2)%4]; for example, seed 2 and carry 5 give 65441. The next carry at
                // slot (idx+3)%4 is computed from the seed char in that slot, which is then
                // replaced by the output.
                int product = seed[idx % 4] * 32718;
                char c1 = state[i2];
                char c2 = (char) ((product + c1) % 65535);
                CipherStateC.current = c2;
                state[i3] = (char) ((seed[i3] * 32718 + c1) / 65535);
                seed[i3] = c2;
                idx = CipherStateC.index;
                // The output is as long as encName, and each char is the generator value XORed
                // with the input char and the three static keys, cut to 16 bits.
                cArr[idx] = (char) (int) (c2 ^ data[idx] ^ keyLong ^ keyInt ^ keyChar);
                CipherStateC.index = idx + 1;
            }
            return new String(cArr);
        }
    }
}
