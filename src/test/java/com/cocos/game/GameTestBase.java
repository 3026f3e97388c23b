/*
 * Base for Robolectric tests of the game app: launch() runs AppActivity through create, start and
 * resume and keeps the controller for later lifecycle steps. Static helpers then read messages
 * logged under a tag, including script statements logged under the bridge's tag, run the tasks due
 * on the main looper, and capture what an action prints.
 */
package com.cocos.game;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cocos.lib.CocosJavascriptJavaBridge;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.stream.Collectors;

/** Launches the app as Android does and reads what it sends to the game and to the services. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
    /**
     * Null until launch() runs, so tests that pause or stop the activity must launch first.
     */
    protected ActivityController<AppActivity> controller;

    protected AppActivity launch() {
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        return controller.get();
    }

    protected static List<String> logged(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    /** The script statements sent to the game. */
    protected static List<String> statements() {
        return logged(CocosJavascriptJavaBridge.TAG);
    }

    protected static List<String> statements(String event) {
        // The closing quote after the name keeps event "load" from matching a statement for
        // "loading".
        return statements().stream().filter(s -> s.startsWith("cc.game.emit(\"" + event + "\""))
                .collect(Collectors.toList());
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String printed(Runnable action) {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true, StandardCharsets.UTF_8));
        try {
            action.run();
        } finally {
            // Restored even if the action throws, so later output is not swallowed by the buffer.
            System.setOut(out);
        }
        return buffer.toString(StandardCharsets.UTF_8);
    }
}
