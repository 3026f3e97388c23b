// Stand-in for the Cocos engine (not rebuilt here): the game thread is this caller's thread.
package com.cocos.lib;

public class CocosHelper {
    /** Runs the task at once; the real engine queues it for its game thread. */
    public static void runOnGameThread(Runnable runnable) {
        runnable.run();
    }
}
