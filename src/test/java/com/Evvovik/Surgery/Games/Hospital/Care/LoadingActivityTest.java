package com.Evvovik.Surgery.Games.Hospital.Care;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;

/** The loading screen, with and without a network, and the start interstitial. */
@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {

    /**
     * The extra is set so that assertUnityStartedOnce can check it reaches UnityPlayerActivity
     * unchanged.
     */
    private LoadingActivity launch() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoadingActivity.class)
                .putExtra("launch_data", "from_notification");
        return Robolectric.buildActivity(LoadingActivity.class, intent).setup().get();
    }

    /**
     * idleFor moves the looper's clock forward by millis and runs each task that falls due in that
     * time. The tests rely on this to reach the delayed steps of the overlay.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * The content frame's first child is the layout's root. When the overlay is shown, it is that
     * root's only child, so a child count of 0 means it was removed.
     */
    private static ViewGroup layoutRoot(LoadingActivity activity) {
        return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * getNextStartedActivity removes the intent it returns, so a null on the second call proves
     * exactly one start.
     */
    private static void assertUnityStartedOnce(LoadingActivity activity) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(UnityPlayerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("from_notification", started.getStringExtra("launch_data"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void launchShowsOverlayFillsBarOverSevenSecondsThenStartsUnity() {
        LoadingActivity activity = launch();
        // setup alone must produce these two CMS calls, in this order, before any time passes.
        assertEquals(Arrays.asList("startCMS true true", "loadingStarted"), StandInLog.messages("CMSMain"));

        ViewGroup overlay = (ViewGroup) layoutRoot(activity).getChildAt(0);
        Bitmap splash = ((BitmapDrawable) ((ImageView) overlay.getChildAt(0)).getDrawable()).getBitmap();
        // The splash bitmap must match LoadingManager's width exactly, but its height only needs
        // to be at least HEIGHT.
        assertEquals((int) LoadingManager.WIDTH, splash.getWidth());
        assertTrue(splash.getHeight() >= LoadingManager.HEIGHT);
        ProgressBar bar = (ProgressBar) overlay.getChildAt(1);
        assertTrue(((LayerDrawable) bar.getProgressDrawable()).findDrawableByLayerId(android.R.id.progress) instanceof ClipDrawable);

        // After 3500 of 7000 ms, the bar must be near half: a max of 7000 and a progress strictly
        // between 3000 and 4000, so progress follows the elapsed milliseconds. Unity must not have
        // started yet.
        idle(3500);
        assertEquals(7000, bar.getMax());
        assertTrue(bar.getProgress() > 3000 && bar.getProgress() < 4000);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // This brings the total to 8000 ms, past the 7000 ms fill. By then the bar is full, the
        // overlay is removed, the CMS is told "loadingHidden", and Unity has started.
        idle(4500);
        assertEquals(bar.getMax(), bar.getProgress());
        assertEquals(0, layoutRoot(activity).getChildCount());
        assertTrue(StandInLog.messages("CMSMain").contains("loadingHidden"));
        assertUnityStartedOnce(activity);
    }

    @Test
    public void withoutNetworkNoOverlayAndUnityStartsAtOnce() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network info stands for no connection. Unity then starts during setup,
        // with no idling and with "loadingHidden" in place of "loadingStarted".
        shadowOf(connectivity).setActiveNetworkInfo(null);

        LoadingActivity activity = launch();

        assertEquals(0, layoutRoot(activity).getChildCount());
        assertEquals(Arrays.asList("startCMS true true", "loadingHidden"), StandInLog.messages("CMSMain"));
        assertUnityStartedOnce(activity);
    }

    @Test
    public void availableStartInterstitialShowsAndUnityWaitsForItsTakeoverToHide() {
        LoadingActivity activity = launch();
        String startID = activity.getString(R.string.cms_app_start_id);
        // cmsStarted is called twice, yet the root still holds one child, so a repeated call must
        // not add a second overlay.
        activity.cmsStarted();
        activity.cmsStarted();
        assertEquals(1, layoutRoot(activity).getChildCount());

        // After the start interstitial is reported available, 350 ms are enough for the bar to
        // reach its max, well short of the 7000 ms fill.
        activity.startInterstitialAvaiableForActionID(startID);
        idle(350);
        ProgressBar bar = (ProgressBar) ((ViewGroup) layoutRoot(activity).getChildAt(0)).getChildAt(1);
        assertEquals(bar.getMax(), bar.getProgress());
        assertTrue(StandInLog.messages("CMSMain").contains("showStartInterstitialForActionID " + startID));

        // The overlay goes after 8000 ms, but Unity must not start until the takeover for the
        // start id is hidden. A takeover hidden for another id, such as "7", changes nothing.
        idle(8000);
        assertEquals(0, layoutRoot(activity).getChildCount());
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.takeoverADhiddenForActionID("7");
        assertFalse(activity.isFinishing());
        activity.takeoverADhiddenForActionID(startID);
        assertUnityStartedOnce(activity);
    }

    @Test
    public void unavailableStartInterstitialStartsUnityAtOnce() {
        LoadingActivity activity = launch();

        // When the start interstitial is unavailable, Unity starts within 350 ms, and the overlay
        // is still removed once the 8000 ms have run.
        activity.startInterstitialUnavaiableForActionID(activity.getString(R.string.cms_app_start_id));
        idle(350);
        assertUnityStartedOnce(activity);

        idle(8000);
        assertEquals(0, layoutRoot(activity).getChildCount());
    }

    @Test
    public void hideBeforeAnyOverlayStillLetsALaterOverlayHide() {
        // The static singleton can carry state between tests, so it is cleared first. The hide
        // call below then reaches a fresh LoadingManager before any overlay exists.
        ReflectionHelpers.setStaticField(LoadingManager.class, "mLoadingManagerInstance", null);
        LoadingManager.getInstance().startInterstitialUnavaiableForActionID();

        // The overlay created after that early hide must still be removed by 8000 ms, with Unity
        // started once.
        LoadingActivity activity = launch();
        idle(8000);
        assertEquals(0, layoutRoot(activity).getChildCount());
        assertUnityStartedOnce(activity);
    }
}
