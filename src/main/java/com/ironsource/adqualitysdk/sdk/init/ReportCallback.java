package com.ironsource.adqualitysdk.sdk.init;

import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;

final class ReportCallback implements ResultListener {
    private static int flowState = 1;
    private static int flowSeed;
    private static char keyChar = '\u0004';
    private static char[] key = {};
    final DelayedReportTask task;

    // Decodes an obfuscated string with a digraph substitution table.
    private static String invoke(byte b, String str, int i) {
        char[] charArray = str != null ? str.toCharArray() : null;
        synchronized (DecodeHelperState.lock) {
            char[] cArr = key;
            char c2 = keyChar;
            char[] cArr2 = new char[i];
            if (i % 2 != 0) {
                i--;
                cArr2[i] = (char) (charArray[i] - b);
            }
            if (i > 1) {
                DecodeHelperState.index = 0;
                while (DecodeHelperState.index < i) {
                    DecodeHelperState.first = charArray[DecodeHelperState.index];
                    DecodeHelperState.second = charArray[DecodeHelperState.index + 1];
                    if (DecodeHelperState.first == DecodeHelperState.second) {
                        cArr2[DecodeHelperState.index] = (char) (DecodeHelperState.first - b);
                        cArr2[DecodeHelperState.index + 1] = (char) (DecodeHelperState.second - b);
                    } else {
                        DecodeHelperState.firstRow = DecodeHelperState.first / c2;
                        DecodeHelperState.firstCol = DecodeHelperState.first % c2;
                        DecodeHelperState.secondRow = DecodeHelperState.second / c2;
                        DecodeHelperState.secondCol = DecodeHelperState.second % c2;
                        if (DecodeHelperState.firstCol == DecodeHelperState.secondCol) {
                            DecodeHelperState.firstRow = (DecodeHelperState.firstRow + c2) - 1;
                            int i2 = DecodeHelperState.firstRow % c2;
                            DecodeHelperState.firstRow = i2;
                            DecodeHelperState.secondRow = (DecodeHelperState.secondRow + c2) - 1;
                            int i3 = DecodeHelperState.secondRow % c2;
                            DecodeHelperState.secondRow = i3;
                            cArr2[DecodeHelperState.index] = cArr[(i2 * c2) + DecodeHelperState.firstCol];
                            cArr2[DecodeHelperState.index + 1] = cArr[(i3 * c2) + DecodeHelperState.secondCol];
                        } else if (DecodeHelperState.firstRow == DecodeHelperState.secondRow) {
                            DecodeHelperState.firstCol = (DecodeHelperState.firstCol + c2) - 1;
                            int i4 = DecodeHelperState.firstCol % c2;
                            DecodeHelperState.firstCol = i4;
                            DecodeHelperState.secondCol = (DecodeHelperState.secondCol + c2) - 1;
                            int i5 = DecodeHelperState.secondCol % c2;
                            DecodeHelperState.secondCol = i5;
                            cArr2[DecodeHelperState.index] = cArr[(DecodeHelperState.firstRow * c2) + i4];
                            cArr2[DecodeHelperState.index + 1] = cArr[(DecodeHelperState.secondRow * c2) + i5];
                        } else {
                            cArr2[DecodeHelperState.index] = cArr[(DecodeHelperState.firstRow * c2) + DecodeHelperState.secondCol];
                            cArr2[DecodeHelperState.index + 1] = cArr[(DecodeHelperState.secondRow * c2) + DecodeHelperState.firstCol];
                        }
                    }
                    DecodeHelperState.index += 2;
                }
            }
            return new String(cArr2);
        }
    }

    ReportCallback(DelayedReportTask task) {
        this.task = task;
    }

    @Override
    public final void onResult(String str) {
        boolean isEmpty = TextUtils.isEmpty(str);
        if (isEmpty) {
            int i = flowState + 33;
            flowSeed = i % 128;
            SdkManager.access$16600(this.task.callback.dispatcher.manager).save(invoke((byte) (79 - TextUtils.lastIndexOf("", '0')), "", ExpandableListView.getPackedPositionType(0L) + 14).intern(), invoke((byte) (View.MeasureSpec.makeMeasureSpec(0, 0) + 77), "", 4 - TextUtils.indexOf("", '0', 0)).intern(), null);
        }
        TaskRunner.post(new ReportTask(this, isEmpty));
        int i = flowSeed + 95;
        flowState = i % 128;
    }
}
