package com.Evvovik.Surgery.Games.Hospital.Care;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/**
 * The start: does the launcher's part under Robolectric, the app's Android host here. Not a test
 * (it asserts nothing, and surefire's default includes leave it out); run it with
 * {@code mvn test -Dtest=AppStart}. It prints the activities that come up, the loading overlay
 * and what the stand-ins logged.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    /**
     * Only these tags are printed. Framework and other log lines are skipped.
     */
    private static final List<String> STAND_IN_TAGS = Arrays.asList("Unity", "CMSMain", "FlurryAgent");
    /**
     * This is the count of ShadowLog entries already looked at, so each line prints at most once.
     * It assumes the log only grows.
     */
    private int logsShown = 0;

    @Test
    public void start() throws Exception {
        // The launcher's entry is the activity with MAIN/LAUNCHER in the manifest.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity loading = startActivity(launch);

        System.out.println("while loading, over the layout's root:");
        printViews(((ViewGroup) loading.findViewById(android.R.id.content)).getChildAt(0), "  ");

        // Eight seconds of looper time outlast the loading bar's seven-second fill, so the loading
        // screen's timers have all run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        printStandInLogs();
        // Only the first activity started is followed. This is null when the loading screen
        // started none.
        Intent next = shadowOf(loading).getNextStartedActivity();
        System.out.println(loading.getLocalClassName() + " finishing: " + loading.isFinishing());
        if (next != null) {
            startActivity(next);
        }
    }

    private Activity startActivity(Intent intent) throws ClassNotFoundException {
        // asSubclass throws ClassCastException if the component is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        System.out.println("started " + activity.getLocalClassName());
        printStandInLogs();
        return activity;
    }

    private void printViews(View view, String indent) {
        System.out.println(indent + view.getClass().getSimpleName()
                + (view.getVisibility() == View.VISIBLE ? "" : " (not visible)"));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printViews(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }

    private void printStandInLogs() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (ShadowLog.LogItem item : logs.subList(logsShown, logs.size())) {
            if (STAND_IN_TAGS.contains(item.tag) && item.type >= Log.INFO) {
                System.out.println("  [" + item.tag + "] " + item.msg);
            }
        }
        logsShown = logs.size();
    }
}
