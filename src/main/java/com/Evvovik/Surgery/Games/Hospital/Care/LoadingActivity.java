/*
 * Runs the start-up screen. It starts the CMS library, asks the LoadingManager singleton to draw a
 * progress overlay over this layout, and forwards the CMS ad callbacks to that manager.
 * UnityPlayerActivity is launched exactly once, in one of two ways: the manager's onHide callback
 * fires (no network, or no start-up interstitial), or the start-up interstitial is dismissed.
 */
package com.Evvovik.Surgery.Games.Hospital.Care;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.kovacnicaCmsLibrary.CMSActivity;
import com.kovacnicaCmsLibrary.CMSMain;

public class LoadingActivity extends CMSActivity {


    /**
     * Both onHide and takeoverADhiddenForActionID can lead to startUnityActivity, so this flag
     * stops a second launch.
     */
    boolean startUnityCalled = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading_activity);

        UiChangeListener();

        // Each string resource turns its flag on only when it equals "YES", ignoring case; any
        // other value passes false.
        CMSMain.startCMS(getString(R.string.CMSfromServer).equalsIgnoreCase("YES"), getString(R.string.crossPromotion).equalsIgnoreCase("YES"));

        // The listener must be registered before onCreate below, because showLoading calls onHide
        // right away when there is no network.
        LoadingManager.getInstance().setLoadingManagerInterface(new LoadingManager.LoadingManagerInterface() {
            @Override
            public void onHide() {
                startUnityActivity();
            }
        });
        LoadingManager.getInstance().onCreate(this, getString(R.string.cms_app_start_id));
    }

    /**
     * Immersive full-screen flags exist from KITKAT on, so older versions keep the default system
     * bars.
     */
    public void UiChangeListener() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void cmsStarted() {
        super.cmsStarted();
        // Callbacks can arrive after finish() has been called, and touching the overlay then would
        // act on a dying window.
        if(!this.isFinishing()){
            // Passing true makes the manager show the overlay again each time the CMS reports a
            // start; this does nothing if an overlay is already showing.
            LoadingManager.getInstance().cmsStarted(this, getString(R.string.cms_app_start_id), true);
        }
    }

    @Override
    public void startInterstitialAvaiableForActionID(String cmsActionID) {
        super.startInterstitialAvaiableForActionID(cmsActionID);
        if(!this.isFinishing()){
            LoadingManager.getInstance().startInterstitialAvaiableForActionID();
        }
    }

    @Override
    public void startInterstitialUnavaiableForActionID(String cmsActionID) {
        super.startInterstitialUnavaiableForActionID(cmsActionID);
        if(!this.isFinishing()){
            LoadingManager.getInstance().startInterstitialUnavaiableForActionID();
        }
    }

    /**
     * Both guards must pass: the activity is still alive and no launch has happened yet. The
     * activity then finishes so that Back does not return to the loading screen.
     */
    private void startUnityActivity(){
        if(!this.isFinishing() && !startUnityCalled){
            startUnityCalled = true;
            Intent i = new Intent(LoadingActivity.this, UnityPlayerActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            // Extras this activity was started with are passed on to the game activity as they
            // are.
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                i.putExtras(extras);
            }
            startActivity(i);
            LoadingActivity.this.finish();
        }
    }

    @Override
    public void takeoverADhiddenForActionID(String cmsActionID) {
        super.takeoverADhiddenForActionID(cmsActionID);
        // Only the start-up action id counts here; an ad hidden for any other action does not
        // launch the game. On the interstitial path LoadingManager never calls onHide, so this is
        // the only route to the game.
        if(cmsActionID.equalsIgnoreCase(getString(R.string.cms_app_start_id))){
            startUnityActivity();
        }
    }
}
