// Stand-in for the Cocos engine's start and script bridge (not rebuilt here): launches AppActivity
// under Robolectric, then reads the game's bridge calls from standard input, one JSON array a line:
//   ["MyJavaInterface", "bugGoods", "coins_100", "order-7"]  calls com.cocos.game.MyJavaInterface.bugGoods
//   ["result", -1, {"id": "1001", ...}] / ["result", 0]       answers the screen last started for a result
// It prints each return value, each statement sent to the game, the log and each activity started.
package com.cocos.lib;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.cocos.game.AppActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GameConsole {
    private ShadowActivity shadowActivity;
    private Intent awaitingResult;

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = new JUnitCore().run(GameConsole.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        System.out.println("> launching AppActivity");
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        shadowActivity = shadowOf(controller.get());
        afterStep();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            if (line.isBlank()) {
                continue;
            }
            System.out.println("> " + line);
            try {
                step(JsonParser.parseString(line).getAsJsonArray());
            } catch (InvocationTargetException e) {
                System.out.println("< threw " + e.getCause());
            } catch (Exception e) {
                System.out.println("< cannot run this line: " + e);
            }
            afterStep();
        }
        System.out.println("> end of input: stopping AppActivity");
        controller.pause().stop().destroy();
        afterStep();
    }

    private void step(JsonArray call) throws Exception {
        String target = call.get(0).getAsString();
        if (target.equals("result")) {
            Intent data = null;
            if (call.size() > 2) {
                data = new Intent();
                for (Map.Entry<String, JsonElement> extra : call.get(2).getAsJsonObject().entrySet()) {
                    data.putExtra(extra.getKey(), extra.getValue().getAsString());
                }
            }
            shadowActivity.receiveResult(awaitingResult, call.get(1).getAsInt(), data);
            return;
        }
        String name = call.get(1).getAsString();
        int count = call.size() - 2;
        for (Method method : Class.forName("com.cocos.game." + target).getMethods()) {
            if (method.getName().equals(name) && Modifier.isStatic(method.getModifiers())
                    && method.getParameterCount() == count) {
                Object[] values = new Object[count];
                for (int i = 0; i < count; i++) {
                    values[i] = argument(call.get(i + 2), method.getParameterTypes()[i]);
                }
                Object value = method.invoke(null, values);
                if (method.getReturnType() != void.class) {
                    System.out.println("< " + value);
                }
                return;
            }
        }
        throw new NoSuchMethodException(target + "." + name + " with " + count + " arguments");
    }

    private static Object argument(JsonElement value, Class<?> type) {
        if (type == int.class) {
            return value.getAsInt();
        }
        if (type == double.class) {
            return value.getAsDouble();
        }
        if (type == boolean.class) {
            return value.getAsBoolean();
        }
        return value.getAsString();
    }

    // Runs what the main thread has waiting, then shows the activities the app started.
    private void afterStep() {
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult forResult;
        while ((forResult = shadowActivity.getNextStartedActivityForResult()) != null) {
            awaitingResult = forResult.intent;
        }
        List<Intent> started = new ArrayList<>();
        for (Intent intent; (intent = shadowActivity.getNextStartedActivity()) != null; ) {
            started.add(0, intent); // Robolectric hands the newest first
        }
        for (Intent intent : started) {
            System.out.println("< activity started: action=" + intent.getAction()
                    + (intent.getData() == null ? "" : " data=" + intent.getData())
                    + (intent.getType() == null ? "" : " type=" + intent.getType())
                    + (intent.getExtras() == null ? "" : " extras=" + intent.getExtras()));
        }
    }
}
