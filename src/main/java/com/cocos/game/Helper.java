/*
 * Static glue between the Android activity and the Cocos script layer. Init stores the activity
 * that the intent, version and review helpers use, sets window flags and starts fetching Play
 * in-app review info for openEvaluation. nativeToLogic and OnStop hand events to the script engine
 * by evaluating a string on the game thread. recordingTime, logRecordTimes and clearRecordingTime
 * share static maps to time paired calls per key and print averages.
 */
package com.cocos.game;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.view.WindowManager;

import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Helper {
    private static Activity _activity;

    public static String GetVersionName() {
        // Returns an empty string before Init has run or when the package lookup fails.
        if (_activity == null) {
            return "";
        }
        PackageInfo pi = null;
        PackageManager pm = _activity.getPackageManager();
        try {
            pi = pm.getPackageInfo(_activity.getPackageName(), 0);
            return pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void Init(Activity activity) {
        _activity = activity;
        //屏幕常亮
        _activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //沉浸式
        _activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

        //评分
        manager = ReviewManagerFactory.create(_activity);
        // The review info request completes asynchronously, so reviewInfo stays null until the
        // listener below sets it on success; after a failure it stays null and openEvaluation
        // keeps returning early.
        Task<ReviewInfo> request = manager.requestReviewFlow();
        Log.d("LOG_TAG", "进入评分初始化");
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                reviewInfo = task.getResult();
                Log.d("LOG_TAG", "评分初始化成功");
                Log.d("LOG_TAG", reviewInfo.toString());
            } else {
                Log.d("LOG_TAG:评分初始", task.toString());
            }
        });
    }

    //暂停游戏
    public static void OnStop() {
        // Posts the stop event to the game thread, where the string built from "GameStatus.Stop"
        // with empty data is evaluated.
        CocosHelper.runOnGameThread(new Runnable() {
            @Override
            public void run() {
                CocosJavascriptJavaBridge.evalString(EmitSting.ToString("GameStatus.Stop", ""));
            }
        });
    }

    public static void OpenLink(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        _activity.startActivity(intent);
    }

    public static void Share(String url) {
        if (_activity == null) {
            return;
        }
        // The plain-text intent is started directly, without wrapping it in a chooser.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, url);
        _activity.startActivity(shareIntent);
    }

    public static void clearRecordingTime(String param) {
        System.out.println("消耗时间统计-清除");
        // Only finished durations are dropped; a start already stored in firstTimeMap remains and
        // will pair with the next call for that key.
        startTime = 0;
        mapTime.clear();
    }

    public static void logRecordTimes(String s) {
        // 遍历map中的每一个键值对
        for (Map.Entry<String, List<Double>> entry : mapTime.entrySet()) {
            String key2 = entry.getKey();
            List<Double> times = entry.getValue();
            if (!times.isEmpty()) {
                // 对于每个 key，遍历其所有的时间并相加
                double total = 0;
                for (double time : times) {
                    total += time;
                }
                // 计算平均值
                double average = total / times.size();
                // 打印当前 key 的平均时间
                System.out.println("消耗时间统计-平均值---" + key2 + "----" + average + "-----次数--------" + times.size());
            } else {
                System.out.println("For key: " + key2 + ", no times recorded yet.");
            }
        }
    }

    static double startTime;
    /**
     * Divisor that converts System.nanoTime differences to milliseconds.
     */
    static double BEI = 1000000;
    /**
     * Per key, every measured duration in milliseconds, appended by recordingTime.
     */
    static Map<String, List<Double>> mapTime = new HashMap<String, List<Double>>();
    /**
     * Per key, the nanoTime of a start call still waiting for its matching end call.
     */
    static Map<String, Long> firstTimeMap = new HashMap<String, Long>();


    public static String getLanguageName() {
        // 获取设备的语言环境设置
        Locale locale = Locale.getDefault();
        // Only the language part is returned, e.g. "en" for an en_US default locale.
        String languageCode = locale.getLanguage();

        return languageCode;
    }

    public static void nativeToLogic(final String eventName, final Object data) {
        CocosHelper.runOnGameThread(new Runnable() {
            @Override
            public void run() {
                // The string is built and evaluated later on the game thread, which is why
                // eventName and data are captured as final.
                CocosJavascriptJavaBridge.evalString(EmitSting.ToString(eventName, data));
            }
        });
    }

    private static ReviewManager manager;
    private static ReviewInfo reviewInfo;

    /**
     * Needs manager from Init, and reviewInfo from Init's successful callback; does nothing until
     * both are there.
     */
    public static void openEvaluation(String param) {
        Log.d("LOG_TAG", "执行评分弹窗打开123");
        if (manager == null || reviewInfo == null) {
            return;
        }
        Task<Void> task = manager.launchReviewFlow(_activity, reviewInfo);
        Log.d("LOG_TAG", "执行评分弹窗打开");
        // The completion listener only logs.
        task.addOnCompleteListener(taskZh -> Log.d("LOG_TAG", "执行评分弹窗打开---ok"));
    }

    /**
     * Unlike OpenLink, this skips the launch when Init has not run.
     */
    public static void openUrl(String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.setData(uri);
        if (_activity != null) {
            _activity.startActivity(intent);
        }
    }

    public static void recordingTime(String key) {
        long currentTime = System.nanoTime();
        // Calls alternate per key: the first stores the start time and returns, the next removes
        // it and records the elapsed time, so a third call begins a new measurement.
        if (!firstTimeMap.containsKey(key)) {
            firstTimeMap.put(key, currentTime);
            return;
        }
        long Time = firstTimeMap.remove(key);
        // For example a start at 5,000,000 ns and an end at 7,500,000 ns give 2,500,000 /
        // 1,000,000 = 2.5 ms.
        double durationInMilliseconds = (currentTime - Time) / BEI; // 纳秒转换为毫秒

        List<Double> times = null;
        // getOrDefault exists only from API level 24 (N), so older devices use the containsKey
        // lookup instead.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            times = mapTime.getOrDefault(key, new ArrayList<>());
        } else {
            times = mapTime.containsKey(key) ? mapTime.get(key) : new ArrayList<>();
        }
        times.add(durationInMilliseconds);
        // 更新map中的列表
        mapTime.put(key, times);
        // Durations over 1 ms, such as the 2.5 ms above, also print a warning line.
        if (durationInMilliseconds > 1) {
            System.out.println("消耗告警--- " + key + "--------- " + durationInMilliseconds);
        }
    }

}
