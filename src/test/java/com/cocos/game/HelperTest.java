package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class HelperTest extends GameTestBase {

    @Test
    public void versionNameComesFromTheManifest() {
        launch();
        assertEquals("1.0.0", Helper.GetVersionName());
    }

    @Test
    public void stoppingTheActivityTellsTheGame() {
        launch();
        // Drives the resumed activity through pause and then stop, as Android would, and expects
        // exactly one stop statement.
        controller.pause().stop();
        assertEquals(List.of("cc.game.emit(\"GameStatus.Stop\", \"\")"), statements("GameStatus.Stop"));
    }

    @Test
    public void linksOpenAndTextIsShared() {
        ShadowActivity app = shadowOf(launch());
        Helper.OpenLink("https://example.com/news");
        // Each getNextStartedActivity call takes the recorded intent, so each read here sees the
        // one started by the Helper call just before it.
        Intent link = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(Uri.parse("https://example.com/news"), link.getData());
        Helper.openUrl("https://example.com/help");
        Intent url = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, url.getAction());
        assertEquals(Uri.parse("https://example.com/help"), url.getData());
        Helper.Share("Come and play");
        Intent share = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Come and play", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void theReviewRequestedAtLaunchCanBeOpened() throws Exception {
        launch();
        Helper.openEvaluation("");
        idle();
        assertEquals(List.of("review flow requested", "review flow launched and completed"), logged("ReviewStandIn"));
        assertTrue(logged("LOG_TAG").contains("执行评分弹窗打开---ok"));
        // Clears the private static review info by reflection to check that openEvaluation without
        // it starts no further flow, leaving the count at 2.
        Field info = Helper.class.getDeclaredField("reviewInfo");
        info.setAccessible(true);
        info.set(null, null); // as before the request has answered, or after it failed
        Helper.openEvaluation("");
        assertEquals(2, logged("ReviewStandIn").size());
    }

    @Test
    public void recordedTimesAreAveragedOverPairsUntilCleared() {
        Helper.clearRecordingTime("");
        // Four calls make two complete start/stop pairs for "load".
        for (int i = 0; i < 4; i++) {
            Helper.recordingTime("load");
        }
        Helper.recordingTime("load"); // opens a third measurement
        // The average varies with timing, so the pattern allows any digits, dot, E or minus, while
        // the count must be 2, because the open fifth call is not counted.
        assertTrue(printed(() -> Helper.logRecordTimes("")).matches("消耗时间统计-平均值---load----[0-9.E-]+-----次数--------2\n"));
        Helper.clearRecordingTime("");
        // After clearing, nothing at all is printed, not even a newline.
        assertEquals("", printed(() -> Helper.logRecordTimes("")));
    }

    @Test
    public void languageIsTheLocalesLanguageOnly() {
        Locale before = Locale.getDefault();
        try {
            // CANADA_FRENCH is fr_CA; only the language part "fr" is expected, without the
            // country.
            Locale.setDefault(Locale.CANADA_FRENCH);
            assertEquals("fr", Helper.getLanguageName());
        } finally {
            // Restores the default so that later tests in the same JVM keep their locale.
            Locale.setDefault(before);
        }
    }

    @Test
    public void aGoogleSignInSendsTheAccountToTheGame() {
        ShadowActivity app = shadowOf(launch());
        AppActivity.loginGoogle();
        Intent account = new Intent().putExtra("id", "1001").putExtra("idToken", "tok-1")
                .putExtra("email", "ann@example.com").putExtra("displayName", "Ann Lee")
                .putExtra("givenName", "Ann").putExtra("familyName", "Lee");
        // Returns RESULT_OK with the account extras to the intent that loginGoogle started for a
        // result.
        app.receiveResult(app.getNextStartedActivityForResult().intent, Activity.RESULT_OK, account);
        List<String> sent = statements("gameLoginCallBack");
        assertEquals(1, sent.size());
        // Cuts the prefix and the final ")" to leave the JSON object, which is then compared as a
        // map so that key order does not matter.
        String data = sent.get(0).substring("cc.game.emit(\"gameLoginCallBack\", ".length(), sent.get(0).length() - 1);
        // Result "22" marks success; displayName arrives as userName, and givenName and familyName
        // arrive as firstName and lastName.
        assertEquals(Map.of("result", "22", "info", "google info success", "userId", "1001", "token", "tok-1",
                        "Email", "ann@example.com", "firstName", "Ann", "lastName", "Lee", "userName", "Ann Lee"),
                new Gson().fromJson(data, Map.class));
    }

    @Test
    public void aCancelledGoogleSignInSendsTheError() {
        ShadowActivity app = shadowOf(launch());
        AppActivity.loginGoogle();
        // With no data intent the expected answer is result "21" and an info made of a code, a
        // colon and an empty message.
        app.receiveResult(app.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(List.of("cc.game.emit(\"gameLoginCallBack\", {\"result\":\"21\",\"info\":\"12501: \"})"),
                statements("gameLoginCallBack"));
    }

    @Test
    public void googleLogOutSignsOut() {
        launch();
        AppActivity.logOutGoogle();
        assertEquals(List.of("signed out"), logged("SignInStandIn"));
    }

    @Test
    public void statementsCarryStringsAndMapsAsJson() {
        // Strings are JSON-quoted, so inner quotes arrive escaped; maps become JSON objects
        // without surrounding quotes.
        assertEquals("cc.game.emit(\"e\", \"say \\\"hi\\\"\")", EmitSting.ToString("e", "say \"hi\""));
        assertEquals("cc.game.emit(\"e\", {\"a\":\"1\"})", EmitSting.ToString("e", Map.of("a", "1")));
    }
}
