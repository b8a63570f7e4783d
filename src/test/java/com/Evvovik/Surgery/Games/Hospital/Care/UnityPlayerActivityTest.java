package com.Evvovik.Surgery.Games.Hospital.Care;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.kovacnicaCmsLibrary.CMSMain;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.mockito.Mockito;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;

/** The game screen, the CMS events and the calls the game makes. */
@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityTest {
    /**
     * The controller is kept so that tests can drive focus, configuration and lifecycle changes
     * after setup has created and resumed the activity.
     */
    private final ActivityController<UnityPlayerActivity> controller =
            Robolectric.buildActivity(UnityPlayerActivity.class).setup();
    private final UnityPlayerActivity activity = controller.get();

    /** The CMS stand-in never has an ad; this answers "ready" for one action id. */
    private static MockedStatic<CMSMain> adReadyFor(String actionID) {
        // Only isADreadyForActionID with this exact id answers true. Other ids give false, and the
        // caller must close the returned mock.
        MockedStatic<CMSMain> cms = Mockito.mockStatic(CMSMain.class);
        cms.when(() -> CMSMain.isADreadyForActionID(any(Activity.class), eq(actionID))).thenReturn(true);
        return cms;
    }

    private ViewGroup bannerContainer() {
        // The content frame's first child is the UnityPlayer, and that player's first child is the
        // banner container.
        View content = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        return (ViewGroup) ((UnityPlayer) content).getChildAt(0);
    }

    @Test
    public void gameScreenIsFullScreenPlayerWithTopBannerContainerAndFlurrySession() {
        assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(Gravity.CENTER_HORIZONTAL | Gravity.TOP,
                ((FrameLayout.LayoutParams) bannerContainer().getLayoutParams()).gravity);
        // Flurry must be set up in this order during setup: logging off, init with the string
        // resource key, then the session start.
        assertEquals(Arrays.asList("setLogEnabled false", "init " + activity.getString(R.string.FlurryApiKey), "onStartSession"),
                StandInLog.messages("FlurryAgent"));
    }

    @Test
    public void lifecycleFocusAndConfigurationReachPlayerAndCms() {
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;

        // After setup has already logged "resume" to Unity, the focus loss, landscape change,
        // pause and destroy must reach Unity in that order, with quit on destroy. The CMS only
        // sees resume and pause. The Flurry session only has to end somewhere in the teardown.
        controller.windowFocusChanged(false);
        controller.configurationChange(landscape);
        controller.pause().stop().destroy();

        assertEquals(Arrays.asList("resume UnityPlayerActivity", "pause UnityPlayerActivity"), StandInLog.messages("CMSMain"));
        assertEquals(Arrays.asList("resume", "windowFocusChanged false", "configurationChanged " + landscape, "pause", "quit"),
                StandInLog.messages("Unity"));
        assertTrue(StandInLog.messages("FlurryAgent").contains("onEndSession"));
    }

    @Test
    public void inputEventsGoToPlayer() {
        long now = SystemClock.uptimeMillis();
        MotionEvent touch = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0);

        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A)));
        // This constructor builds an ACTION_MULTIPLE key event carrying the characters "ab". With
        // the key down and key up above, and the touch passed to both touch handlers, that makes
        // five dispatches, each of which must give one injectEvent.
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(now, "ab", 0, 0)));
        assertTrue(activity.onTouchEvent(touch));
        assertTrue(activity.onGenericMotionEvent(touch));

        long injected = StandInLog.messages("Unity").stream().filter(m -> m.startsWith("injectEvent")).count();
        assertEquals(5, injected);
    }

    @Test
    public void immersiveFlagsComeBackWhenTheBarsShow() {
        View decor = activity.getWindow().getDecorView();
        // A visibility of 0 stands for the system bars reappearing. The listener must set the
        // sticky immersive, fullscreen and hide-navigation bits again.
        decor.dispatchSystemUiVisibilityChanged(0);
        int sticky = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        assertEquals(sticky, decor.getSystemUiVisibility() & sticky);
    }

    @Test
    public void cmsEventsReachTheGame() {
        // Nine callbacks must give the eight game messages and three CMS calls asserted below, in
        // that order. HideFakeLoadingCallback is sent with an empty message, which leaves the
        // trailing space in toGame's form. A takeover hidden for "2" leaves the activity running.
        activity.optionsReady();
        activity.bannerAvaiableForActionID("2");
        activity.bannerUnavaibleForActionID("2");
        activity.startInterstitialAvaiableForActionID("3");
        activity.takeoverADdisplayedForActionID("8");
        activity.takeoverADdisplayedForActionID("3");
        activity.startInterstitialUnavaiableForActionID("3");
        activity.videoRewardedForActionID("7");
        activity.takeoverADhiddenForActionID("2");
        assertFalse(activity.isFinishing());

        assertEquals(Arrays.asList(
                "WebelinxCMS OnCMSReady true",
                "WebelinxCMS BannerStatus Ready",
                "WebelinxCMS BannerStatus NotReady",
                "WebelinxCMS InterstitialStatus NotReady#3",
                "WebelinxCMS HideFakeLoadingCallback ",
                "WebelinxCMS HideFakeLoadingCallback ",
                "WebelinxCMS VideoRewardStatus Reward#7",
                "WebelinxCMS HideFakeLoadingCallback "), StandInLog.toGame());
        assertEquals(Arrays.asList("resume UnityPlayerActivity", "showStartInterstitialForActionID 3",
                "loadingHidden", "loadingHidden"), StandInLog.messages("CMSMain"));

        // A takeover hidden for "5" finishes the activity, the same id that closes the game in the
        // exit-interstitial test.
        activity.takeoverADhiddenForActionID("5");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bannerGoesAloneIntoTopContainerAndSendsItsHeight() {
        FrameLayout first = new FrameLayout(activity);
        FrameLayout second = new FrameLayout(activity);
        // Only the second view has layout params, and its height of 50 is the value that
        // SetCMSBannerHeight carries.
        second.setLayoutParams(new ViewGroup.LayoutParams(200, 50));
        try (MockedStatic<CMSMain> cms = adReadyFor("2")) {
            // The mocked banner view is returned as first on the first call and second on the
            // next. After two ShowBanner calls, only second may be in the container, so an earlier
            // banner is removed before a new one is added.
            cms.when(() -> CMSMain.bannerViewForActionID(any(Activity.class), eq("2"))).thenReturn(first, second);
            activity.IsBannerAvailable("2");
            activity.ShowBanner("2");
            activity.ShowBanner("2");
            // Idling runs any work posted to the main looper before the container is read, while
            // the mock is still open.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, bannerContainer().getChildCount());
        assertSame(second, bannerContainer().getChildAt(0));

        activity.IsBannerAvailable("2");
        activity.ShowBanner("2");
        activity.HideBanner();
        assertEquals(0, bannerContainer().getChildCount());
        assertEquals(Arrays.asList(
                "WebelinxCMS BannerStatus Ready",
                "WebelinxCMS SetCMSBannerHeight 50",
                "WebelinxCMS SetCMSBannerHeight 50",
                "WebelinxCMS BannerStatus NotReady",
                "WebelinxCMS BannerStatus NotReady"), StandInLog.toGame());
    }

    @Test
    public void interstitialStatusAndShow() {
        // While "3" is ready and the show is stubbed to succeed, the game gets Ready#3 and then a
        // ShowMessage. After the mock closes, both the status query and the failed show give
        // NotReady#3.
        try (MockedStatic<CMSMain> cms = adReadyFor("3")) {
            cms.when(() -> CMSMain.showInterstitialForActionID(any(Activity.class), eq("3"))).thenReturn(true);
            activity.IsInterstitialAvailable("3");
            activity.ShowInterstitial("3");
        }
        activity.IsInterstitialAvailable("3");
        activity.ShowInterstitial("3");

        assertEquals(Arrays.asList(
                "WebelinxCMS InterstitialStatus Ready#3",
                "WebelinxCMS ShowMessage Prikazan je interstitial sa ID-jem 3",
                "WebelinxCMS InterstitialStatus NotReady#3",
                "WebelinxCMS InterstitialStatus NotReady#3"), StandInLog.toGame());
    }

    @Test
    public void exitInterstitialThatCannotShowClosesTheGameOnlyForTheExitId() {
        // Neither exit interstitial can show, so both ids get NotReady, but only id "5" finishes
        // the activity.
        activity.ShowExitInterstitial("4");
        assertFalse(activity.isFinishing());
        activity.ShowExitInterstitial("5");
        assertTrue(activity.isFinishing());
        assertEquals(Arrays.asList("WebelinxCMS InterstitialStatus NotReady#4", "WebelinxCMS InterstitialStatus NotReady#5"),
                StandInLog.toGame());
    }

    @Test
    public void videoRewardStickeeAndAnyAdStatus() {
        // Video, stickee and generic ad statuses share the ready check, so all three report
        // Ready#4. Id "6" is not stubbed and gives NotReady#6.
        try (MockedStatic<CMSMain> cms = adReadyFor("4")) {
            activity.IsVideoRewardAvailable("4");
            activity.IsStickeeAdsAvailable("4");
            activity.IsADreadyForActionForID("4");
            activity.IsADreadyForActionForID("6");
        }
        // Called after the mock is closed, so the video cannot play and NotReady#4 is sent.
        activity.ShowVideoReward("4");

        assertEquals(Arrays.asList(
                "WebelinxCMS VideoRewardStatus Ready#4",
                "WebelinxCMS StickeeStatus Ready#4",
                "WebelinxCMS ADstatus Ready#4",
                "WebelinxCMS ADstatus NotReady#6",
                "WebelinxCMS VideoRewardStatus NotReady#4"), StandInLog.toGame());
    }

    @Test
    public void valueFromServerIsSentWithItsIds() {
        try (MockedStatic<CMSMain> cms = Mockito.mockStatic(CMSMain.class)) {
            // The value must come back to the game joined with its option and field ids as
            // "value#option#field".
            cms.when(() -> CMSMain.valueOfFieldForOptionID(any(Activity.class), eq("shop"), eq("price"))).thenReturn("99");
            activity.getValueFromServer("shop", "price");
        }
        assertEquals(Collections.singletonList("WebelinxCMS ReturnedValueFromServer 99#shop#price"), StandInLog.toGame());
    }

    @Test
    public void flurryEventCarriesOneParameter() {
        activity.FlurryEvent("level_end", "result", "won");
        assertTrue(StandInLog.messages("FlurryAgent").contains("logEvent level_end {result=won}"));
    }

    @Test
    public void loadingCallsFromTheGameReachTheCms() {
        // After the "resume" from setup, the game's two loading calls must reach the CMS as
        // loadingStarted and then loadingHidden.
        activity.CMSLoadingStarted();
        activity.CMSLoadingHidden();
        assertEquals(Arrays.asList("resume UnityPlayerActivity", "loadingStarted", "loadingHidden"), StandInLog.messages("CMSMain"));
    }
}
