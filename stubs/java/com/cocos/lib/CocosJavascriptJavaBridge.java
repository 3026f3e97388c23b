// Stand-in for the Cocos engine's script bridge (not rebuilt here): logs each statement that the
// game would run.
package com.cocos.lib;

import android.util.Log;

public class CocosJavascriptJavaBridge {
    public static final String TAG = "CocosJavascriptJavaBridge";

    public static void evalString(String value) {
        Log.i(TAG, value);
    }
}
