/*
 * Stand-in for the CMS ad-mediation library and its server. With no ad server no ad is ever ready
 * or shown, there is no banner view and no option has a value. Each call is written to the
 * Android log under the tag "CMSMain".
 */
package com.kovacnicaCmsLibrary;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;

public class CMSMain {
    private static final String TAG = "CMSMain";

    /** The callbacks through which the CMS reports its events to the activity that resumed it. */
    public interface CMSMainInterface {
        void optionsReady();

        void cmsStarted();

        void takeoverADdisplayedForActionID(String actionID);

        void takeoverADhiddenForActionID(String actionID);

        void nativeAvaiableForActionID(String actionID);

        void bannerAvaiableForActionID(String actionID);

        void bannerUnavaibleForActionID(String actionID);

        void startInterstitialAvaiableForActionID(String actionID);

        void startInterstitialUnavaiableForActionID(String actionID);

        void videoRewardedUnavaiableForActionID(String actionID);

        void videoRewardedAvaiableForActionID(String actionID);

        void nativeUnavaiableForActionID(String actionID);

        void nativeDidClick(String actionID);

        void videoRewardedForActionID(String actionID);
    }

    public static void startCMS(boolean cmsFromServer, boolean crossPromotion) {
        Log.i(TAG, "startCMS " + cmsFromServer + " " + crossPromotion);
    }

    public static void loadingStarted() {
        Log.i(TAG, "loadingStarted");
    }

    public static void loadingHidden() {
        Log.i(TAG, "loadingHidden");
    }

    public static void pause(Activity activity) {
        Log.i(TAG, "pause " + activity.getLocalClassName());
    }

    public static void resume(Activity activity, CMSMainInterface listener) {
        Log.i(TAG, "resume " + activity.getLocalClassName());
    }

    public static boolean isADreadyForActionID(Activity activity, String actionID) {
        return noAd("isADreadyForActionID", actionID);
    }

    public static ViewGroup bannerViewForActionID(Activity activity, String actionID) {
        Log.i(TAG, "bannerViewForActionID " + actionID);
        return null;
    }

    public static boolean showInterstitialForActionID(Activity activity, String actionID) {
        return noAd("showInterstitialForActionID", actionID);
    }

    public static boolean showStartInterstitialForActionID(Activity activity, String actionID) {
        return noAd("showStartInterstitialForActionID", actionID);
    }

    public static boolean showExitInterstitialForActionID(Activity activity, String actionID) {
        return noAd("showExitInterstitialForActionID", actionID);
    }

    public static boolean showVideoRewardlForActionID(Activity activity, String actionID) {
        return noAd("showVideoRewardlForActionID", actionID);
    }

    /** Logs the call; with no ad server there is never an ad. */
    private static boolean noAd(String call, String actionID) {
        Log.i(TAG, call + " " + actionID);
        return false;
    }

    public static String valueOfFieldForOptionID(Activity activity, String optionID, String fieldID) {
        Log.i(TAG, "valueOfFieldForOptionID " + optionID + " " + fieldID);
        return "";
    }
}
