/*
 * Hosts the Unity player as the full-screen content view and connects it to the CMSMain ad
 * library, Flurry analytics and the Android alarm service. Lifecycle, key and touch events are
 * forwarded to the UnityPlayer. Pause and resume also go to CMSMain, and start and stop open and
 * close Flurry sessions. The query and show methods answer the Unity side asynchronously through
 * UnityPlayer.UnitySendMessage, either directly or later from the CMSMain callbacks this class
 * implements. Banners live in one LinearLayout added over the player in onCreate, so the banner
 * methods need onCreate to have run first.
 */
package com.Evvovik.Surgery.Games.Hospital.Care;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.facebook.ads.AdSettings;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdRequest;
import com.kovacnicaCmsLibrary.CMSMain;
import com.unity3d.player.UnityPlayer;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements CMSMain.CMSMainInterface so CMSMain can report ad events back here; onResume hands
 * this activity to CMSMain as that receiver.
 */
public class UnityPlayerActivity extends Activity implements CMSMain.CMSMainInterface  {

	protected UnityPlayer mUnityPlayer;
	Bundle extras;
	/**
	 * Holds "0" until startInterstitialAvaiableForActionID stores the real action ID;
	 * takeoverADdisplayedForActionID compares incoming IDs against it case-insensitively.
	 */
	String startInterstitialID = "0";
	/**
	 * Assigned "5" in onCreate; an ad with this action ID either being hidden or failing to show
	 * through ShowExitInterstitial finishes the activity.
	 */
	String exitID;
	/**
	 * Banner container created in onCreate; ShowBanner and HideBanner change it only inside
	 * runOnUiThread, because views must be touched on the UI thread.
	 */
	private LinearLayout layout;
	/**
	 * Holds the action ID of the most recent ShowVideoReward request.
	 */
	private String tmpVideoID;

	/**
	 * Starts true and is cleared by the first CMSLoadingHidden call, so it can only change once
	 * per activity instance.
	 */
	boolean startInterstitialBeforeSplash = true;

	@Override protected void onCreate (Bundle savedInstanceState)
	{
		// Window features must be requested before any content view is set, so this runs ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		super.onCreate(savedInstanceState);
		setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
		getWindow().setFormat(PixelFormat.RGBX_8888);
		mUnityPlayer = new UnityPlayer(this);
		// Reads hide_status_bar from the player's settings; when the key is absent the default
		// true applies and the window goes full screen.
		if (mUnityPlayer.getSettings ().getBoolean ("hide_status_bar", true))
			getWindow ().setFlags (WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);

		layout = new LinearLayout(UnityPlayer.currentActivity);

		// Wrap-content sizing makes the container exactly as tall as the banner inside it, which
		// is the height ShowBanner later reports to Unity.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams
				(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
		layout.setLayoutParams(params);
		// The container is added to the player view before it becomes the content view, so banners
		// are drawn on top of the game surface.
		mUnityPlayer.addView(layout);


		setContentView(mUnityPlayer);
		mUnityPlayer.requestFocus();


		// Registers fixed test device IDs with the ad request builder; AdSettings below does the
		// same for the Facebook audience network SDK.
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
				.addTestDevice("99633A9B9397F32DA5BE37BA14786937")
				.addTestDevice("0EAB152358A5F1232120F3EFB1A0841E")
				.addTestDevice("20F7432278FFD0F9AB5E78B6CB211BAB")
				.addTestDevice("95C3C1E186DF0F9500274EB91FE3A7E7")
				.addTestDevice("7E4B7D82F48244F9C2BCB4C588C031CF")  
				.addTestDevice("B2F714811B11FEA5144FF60BC8F4D8BA") 
				.addTestDevice("53FF8377EE7EA2FF9491AD13AA1B685E")
				.addTestDevice("C6998A1ACB135552A7B11590C6F89142")
				.addTestDevice("73E7A1A1708E4344079B34BBC60FE039")
				.addTestDevice("9A0A4BFF5E63B3A117F835057F3778DE")
				.addTestDevice("DD56A0F0E8E53A98889BDA7C405FFCFC")
				.addTestDevice("14C9A71B00E3EFBF78C393752C4E6258")
				.addTestDevice("CEFA4DC2480F7833B8CB527CA4FC4AAE")          
				.build();
		AdSettings.addTestDevice("3e5941bf6a689d9c4cbe12f3bc844997"); 

		exitID = "5";
		// Starts from the launching intent's extras; onNewIntent replaces them later.
		extras = getIntent().getExtras();

		//inicijalizacija Flurry
		FlurryAgent.setLogEnabled(false);
		// Flurry is initialised here with the key from string resources, ahead of the session that
		// onStart opens.
		FlurryAgent.init(this, getString(R.string.FlurryApiKey));

		// Installs the immersive-mode listener only on KitKat or later, where the sticky immersive
		// flags exist.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			UiChangeListener();
		}

	}

	@Override protected void onDestroy ()
	{
		// The player is shut down before the superclass destroy runs.
		mUnityPlayer.quit();
		super.onDestroy();
	}

	@Override protected void onNewIntent(Intent intent) {
		// Only the extras are replaced; setIntent is not called, so getIntent() still returns the
		// launching intent.
		extras = intent.getExtras();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Opens a Flurry session that onStop closes, so sessions follow the activity's visible
		// lifetime.
		FlurryAgent.onStartSession(this);


	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override protected void onPause()
	{
		super.onPause();
		// CMSMain is paused before the player. onResume reverses that, resuming CMSMain first.
		CMSMain.pause(this);
		mUnityPlayer.pause ();
	}

	@Override protected void onResume()
	{
		super.onResume();
		// Passes this activity twice: once as the context and once as the callback receiver for ad
		// events.
		CMSMain.resume(this, this);
		mUnityPlayer.resume ();
	}

	@Override public void onConfigurationChanged (Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		mUnityPlayer.configurationChanged(newConfig);
	}

	@Override public void onWindowFocusChanged (boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		mUnityPlayer.windowFocusChanged(hasFocus);
	}

	@Override public boolean dispatchKeyEvent(KeyEvent event)
	{
		// Multi-key events go straight to Unity. Other key events take normal dispatch, which
		// reaches onKeyDown and onKeyUp below, and those also inject into Unity.
		if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
			return mUnityPlayer.injectEvent(event);
		return super.dispatchKeyEvent(event);
	}

	@Override public boolean onKeyUp(int keyCode,  KeyEvent event) {
		// Whatever injectEvent returns is reported as the handled flag, so Unity, not the
		// activity, decides what the back key does.
		return mUnityPlayer.injectEvent(event);
	}

	@Override public boolean onKeyDown(int keyCode,  KeyEvent event) {
		return mUnityPlayer.injectEvent(event);
	}

	@Override public boolean onTouchEvent(MotionEvent event) {
		return mUnityPlayer.injectEvent(event);
	}
	/*API12*/ public boolean onGenericMotionEvent(MotionEvent event) {
		return mUnityPlayer.injectEvent(event);
	}

	void CMSLoadingStarted() {
		CMSMain.loadingStarted();
	}

	void CMSLoadingHidden() {
		CMSMain.loadingHidden();

		if(startInterstitialBeforeSplash) {
			startInterstitialBeforeSplash=false;
		}
	}

	@Override
	public void optionsReady() {
		// Tells the Unity CMS receiver object that server options can now be read, for example
		// through getValueFromServer.
		UnityPlayer.UnitySendMessage("WebelinxCMS", "OnCMSReady", "true");
	}

	@Override
	public void cmsStarted() {

	}

	@Override
	public void takeoverADdisplayedForActionID(String actionID) {

		// Only the display of the start interstitial ends the loading state. It hides CMS loading
		// and asks Unity to drop its fake loading screen.
		if(startInterstitialID.equalsIgnoreCase(actionID)) {
			CMSMain.loadingHidden();
			UnityPlayer.UnitySendMessage("WebelinxCMS", "HideFakeLoadingCallback", "");
		}
	}

	@Override
	public void takeoverADhiddenForActionID(String ID) {
		// When the exit ad closes, the activity finishes. HideFakeLoadingCallback is still sent in
		// every case.
		if(ID.equalsIgnoreCase(exitID))
			this.finish();

		UnityPlayer.UnitySendMessage("WebelinxCMS", "HideFakeLoadingCallback", "");
	}

	@Override
	public void nativeAvaiableForActionID(String actionID) {

	}

	@Override
	public void bannerAvaiableForActionID(String actionID) {
		// Banner status messages carry no action ID, unlike interstitial and video messages, which
		// append "#ID".
		UnityPlayer.UnitySendMessage("WebelinxCMS", "BannerStatus", "Ready");
	}

	@Override
	public void bannerUnavaibleForActionID(String actionID) {
		UnityPlayer.UnitySendMessage("WebelinxCMS", "BannerStatus", "NotReady");
	}

	@Override
	public void startInterstitialAvaiableForActionID(String actionID) {
		// The ID is stored before showing, so the later displayed callback can match it against
		// startInterstitialID.
		startInterstitialID = actionID;
		ShowStartInterstitial(actionID);
	}

	@Override
	public void startInterstitialUnavaiableForActionID(String ID) {

		// With no start interstitial to show, loading is hidden right away so the game is not left
		// waiting behind the fake loading screen.
		CMSMain.loadingHidden();
		UnityPlayer.UnitySendMessage("WebelinxCMS", "HideFakeLoadingCallback", "");
	}

	@Override
	public void videoRewardedUnavaiableForActionID(String ID) {

	}

	@Override
	public void videoRewardedAvaiableForActionID(String ID) {

	}

	@Override
	public void nativeUnavaiableForActionID(String ID) {

	}
	@Override
	public void nativeDidClick(String ID) {

	}

	@Override
	public void videoRewardedForActionID(String ID) {
		// Payload is "Reward#" plus the action ID; ID "3" gives "Reward#3".
		UnityPlayer.UnitySendMessage("WebelinxCMS", "VideoRewardStatus" , "Reward#" + ID);
	}

	// ##### BANNER METODE  ####

	public void IsBannerAvailable(String ID) {

		// Answers with the same ID-less BannerStatus payload that the availability callbacks send.
		if (CMSMain.isADreadyForActionID(this, ID)) {
			UnityPlayer.UnitySendMessage("WebelinxCMS", "BannerStatus", "Ready");
		} else {
			UnityPlayer.UnitySendMessage("WebelinxCMS", "BannerStatus", "NotReady");
		}
	}

	public void ShowBanner(final String ID) {

		// Banner views are created and attached on the UI thread whatever thread the call arrives
		// on.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {

				ViewGroup bannerView = CMSMain.bannerViewForActionID(UnityPlayerActivity.this, ID);
				// A null view means no banner is ready, and Unity is told NotReady instead.
				if (bannerView != null) {

					layout.setVisibility(View.VISIBLE);
					// Clearing first keeps at most one banner in the container when ShowBanner is
					// called repeatedly.
					layout.removeAllViews();
					layout.addView(bannerView);
					bannerView.setVisibility(View.VISIBLE);
					// Reading the height is deferred until after the next layout pass; before
					// layout, getHeight returns 0.
					bannerView.post(new Runnable() {
						@Override
						public void run() {
							UnityPlayer.UnitySendMessage("WebelinxCMS", "SetCMSBannerHeight", String.valueOf(layout.getHeight()));
						}
					});
				} else {
					UnityPlayer.UnitySendMessage("WebelinxCMS", "BannerStatus", "NotReady");
				}

			}
		});
	}

	public void HideBanner() {

		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				// Only the child views are removed and the container stays VISIBLE; the next
				// ShowBanner refills it.
				layout.removeAllViews();

			}
		});
	}

	// ##### INTERSTITIAL METODE  ####

	public void IsInterstitialAvailable(String ID) {
		if (CMSMain.isADreadyForActionID(this, ID)) {
			// Appends the ID so Unity can tell requests apart; ID "7" yields "Ready#7" or
			// "NotReady#7".
			UnityPlayer.UnitySendMessage("WebelinxCMS", "InterstitialStatus", "Ready#" + ID);
		} else {
			UnityPlayer.UnitySendMessage("WebelinxCMS", "InterstitialStatus", "NotReady#" + ID);
		}
	}

	public void ShowInterstitial(final String ID) {
		Log.v("Unity", "Interstitial id for show " + ID);
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {

				// A successful show sends only a ShowMessage text; a failure reuses the
				// InterstitialStatus NotReady payload.
				if (CMSMain.showInterstitialForActionID(UnityPlayerActivity.this, ID) == true) {
					UnityPlayer.UnitySendMessage("WebelinxCMS", "ShowMessage", "Prikazan je interstitial sa ID-jem " + ID);
				}
				else
					UnityPlayer.UnitySendMessage("WebelinxCMS", "InterstitialStatus", "NotReady#" + ID);
			}

		});
	}
// ##### VideoReward METODE   ################
	public void IsVideoRewardAvailable(String ID) {
		if (CMSMain.isADreadyForActionID(this, ID)) {
			UnityPlayer.UnitySendMessage("WebelinxCMS", "VideoRewardStatus", "Ready#"+ID);
		} else {
			UnityPlayer.UnitySendMessage("WebelinxCMS", "VideoRewardStatus", "NotReady#"+ID);
		}
	}

	public void ShowVideoReward(final String ID) {

		// Recorded on the calling thread before the show is posted to the UI thread.
		tmpVideoID = ID;
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {

				// Success sends a ShowMessage text, and failure reports VideoRewardStatus NotReady
				// with the ID; the reward itself arrives later through videoRewardedForActionID.
				if (CMSMain.showVideoRewardlForActionID(UnityPlayerActivity.this, ID) == true) {
					UnityPlayer.UnitySendMessage("WebelinxCMS", "ShowMessage", "Prikazan je VideoReward sa ID-jem " + ID);
				}
				else
					UnityPlayer.UnitySendMessage("WebelinxCMS", "VideoRewardStatus", "NotReady#" + ID);
			}

		});

	}
	// ##### STICKEE ADS METODE   ################
	public void IsStickeeAdsAvailable(String ID) {
		if (CMSMain.isADreadyForActionID(this, ID)) {
			// Same Ready#ID or NotReady#ID format as the other checks, under the StickeeStatus
			// method name.
			UnityPlayer.UnitySendMessage("WebelinxCMS", "StickeeStatus", "Ready#"+ID);
		} else {
			UnityPlayer.UnitySendMessage("WebelinxCMS", "StickeeStatus", "NotReady#"+ID);
		}
	}

	// ##### GENERALNE METODE ####
	public void IsADreadyForActionForID(String ID) {

		if (CMSMain.isADreadyForActionID(this, ID)) {
			// General check for any action ID, reported under ADstatus.
			UnityPlayer.UnitySendMessage("WebelinxCMS", "ADstatus", "Ready#"+ID);
		} else {
			UnityPlayer.UnitySendMessage("WebelinxCMS", "ADstatus", "NotReady#"+ID);
		}
	}

	public void getValueFromServer(String optionID, String fieldID) {
		String value = CMSMain.valueOfFieldForOptionID(this, optionID, fieldID);
		// Result format is value#optionID#fieldID; value "on" for option "1" and field "x" gives
		// "on#1#x", and a null value becomes the text "null" through string concatenation.
		UnityPlayer.UnitySendMessage("WebelinxCMS", "ReturnedValueFromServer", value + "#" + optionID + "#" + fieldID);
	}

	public void ShowStartInterstitial(final String ID) {

		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {

				// On failure this reports under InterstitialStatus, the same channel as ordinary
				// interstitials.
				if (CMSMain.showStartInterstitialForActionID(UnityPlayerActivity.this, ID) == true) {
					UnityPlayer.UnitySendMessage("WebelinxCMS", "ShowMessage", "Prikazan je start interstitial sa ID-jem " + ID);
				}
				else
					UnityPlayer.UnitySendMessage("WebelinxCMS", "InterstitialStatus", "NotReady#" + ID);
			}

		});
	}

	public void ShowExitInterstitial(final String ID) {

		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {

				if (CMSMain.showExitInterstitialForActionID(UnityPlayerActivity.this, ID) == true) {
					UnityPlayer.UnitySendMessage("WebelinxCMS", "ShowMessage", "Prikazan je interstitial sa ID-jem "+ID );
				}
				else {
					UnityPlayer.UnitySendMessage("WebelinxCMS", "InterstitialStatus", "NotReady#" + ID);
					// When the exit ad cannot be shown, the activity finishes here directly, so
					// leaving does not depend on an ad ever appearing.
					if(ID.equalsIgnoreCase(exitID))
						finish();
				}
			}

		});
	}

	//notifications

	void SendNotification(String timeInSeconds, String msg, int _id) {

		NotificationManager mManager;
		mManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.MINUTE, 1);

		Uri myUri = Uri.parse("www.google.com");
		// The action, data and receiver class must match those in CancelNotification, because
		// PendingIntent matching compares these fields together with the request code.
		Intent myIntent = new Intent("stopBugging", myUri, getApplicationContext(), AlarmReceiver.class);
		myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);


		myIntent.putExtra("alarm_message", msg);
		// The request code _id tells alarms apart. With FLAG_UPDATE_CURRENT, scheduling an
		// existing _id again replaces its extras, and the message and ID travel to AlarmReceiver
		// as extras.
		myIntent.putExtra("alarm_id", _id);



		// create a pendingIntent from it.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, _id,
				myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		// get the alarmManager reference
		AlarmManager aManager = (AlarmManager) getSystemService(Service.ALARM_SERVICE);

		// 1000 * seconds
		aManager.set(AlarmManager.RTC_WAKEUP,System.currentTimeMillis() + (Integer.parseInt(timeInSeconds) * 1000L),pendingIntent);

		@SuppressLint("SimpleDateFormat") SimpleDateFormat formatter = new SimpleDateFormat(
				"MMM dd, yyyy HH:mm:ss");
		// Uses the same trigger time as the alarm: "90" gives now plus 90,000 ms. The 1000L factor
		// keeps the product in long range, and a non-integer string makes parseInt throw
		// NumberFormatException.
		Date date = new Date(System.currentTimeMillis() + (Integer.parseInt(timeInSeconds) * 1000L));
	}

	void CancelNotification(int _id){
		NotificationManager mManager;
		mManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.MINUTE, 1);

		Uri myUri = Uri.parse("www.google.com");
		// Rebuilds the same intent without extras. Extras play no part in PendingIntent matching,
		// so the request code _id alone selects the alarm.
		Intent myIntent = new Intent("stopBugging", myUri, getApplicationContext(), AlarmReceiver.class);
		myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, _id,
				myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		// get the alarmManager reference
		AlarmManager aManager = (AlarmManager) getSystemService(Service.ALARM_SERVICE);

		// Removes any alarm still pending for that matching intent and request code.
		aManager.cancel(pendingIntent);
	}


	//flurry
	public void FlurryEvent(String actionName, String parameterName, String parameterValue) {
		Map<String, String> parameters = new HashMap<String, String>();
		// Each event carries exactly one parameter pair.
		parameters.put(parameterName, parameterValue);
		FlurryAgent.logEvent(actionName, parameters);
	}

	//immersive mode
	public void UiChangeListener() {
		// Once installed, the listener re-applies the immersive flags whenever the system clears
		// the fullscreen bit, for example after a swipe reveals the system bars.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			final View decorView = getWindow().getDecorView();
			decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
				@Override
				public void onSystemUiVisibilityChange(int visibility) {
					// A zero bit means the status bar became visible again.
					if((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {

						if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
							int newUiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
									| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
									| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
									| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN;

							decorView.setSystemUiVisibility(newUiOptions);
						}
					}
				}
			});
		}
	}

	/**
	 * From Android M onward, without write permission it requests the permission with
	 * WRITE_EXTERNAL_STORAGE_CODE. If write is granted and read is granted too, it tells
	 * LevelManager to copy the screenshot. Below M it tells LevelManager directly, since
	 * permissions are granted at install time there.
	 */
	private void checkPermissionAndRun(){
		Log.d("Unity", "USAO U CHECK PERMISSION");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
					ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_EXTERNAL_STORAGE_CODE);
				}
			} else {
				Log.d("Unity", "VEC PRIHVACENA PERMISIJA");
				if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

					UnityPlayer.UnitySendMessage("LevelManager", "CopyScreenShot", "yeeey");
				}
			}
		}else{
			UnityPlayer.UnitySendMessage("LevelManager", "CopyScreenShot", "yeeey");
		}
	}

	/**
	 * Request code shared by the permission requests and by the settings screen launched after a
	 * permanent denial.
	 */
	static final int WRITE_EXTERNAL_STORAGE_CODE = 102;

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// An empty results array comes when the permission dialog is interrupted; nothing happens
		// then.
		if (grantResults.length > 0) {
			// Only the first result is examined because each request here asks for one permission.
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

				UnityPlayer.UnitySendMessage("LevelManager", "CopyScreenShot", "yeeey");
			} else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
				// Should we show an explanation?
				if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					// The rationale case, where the user declined but can still be asked, shows a
					// dialog whose positive button repeats the request.
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
					alertDialogBuilder.setTitle(getString(R.string.permission_denied));
					alertDialogBuilder.setMessage(getString(R.string.permission_write_storage));
					alertDialogBuilder.setPositiveButton(getString(R.string.yes),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									// The repeated request returns through this same method.
									ActivityCompat.requestPermissions(UnityPlayerActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
											WRITE_EXTERNAL_STORAGE_CODE);
								}
							});

					// A null listener makes the negative button just dismiss the dialog.
					alertDialogBuilder.setNegativeButton(getString(R.string.no), null);

					AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.show();
				} else {
					// Without a rationale, the system no longer shows the prompt, so the user is
					// sent to the app's settings instead.
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
					alertDialogBuilder.setTitle(getString(R.string.permission_denied));
					alertDialogBuilder.setMessage(getString(R.string.permission_write_storage_settings));

					alertDialogBuilder.setPositiveButton(getString(R.string.goToSettings),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									Intent intent = new Intent(
											android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
									// The package URI opens the details page of this application.
									Uri uri = Uri.fromParts("package", getPackageName(), null);
									intent.setData(uri);
									// The settings screen is started with the same request code
									// used for the permission requests.
									startActivityForResult(intent, WRITE_EXTERNAL_STORAGE_CODE);
								}
							});

					alertDialogBuilder.setNegativeButton(getString(R.string.cancel), null);

					AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.show();
				}
			}
		}
	}
}
