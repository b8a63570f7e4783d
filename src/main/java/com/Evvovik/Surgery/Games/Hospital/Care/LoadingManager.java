/*
 * Singleton that lays a full-screen loading overlay (background image plus bottom progress bar) on
 * top of an activity's root view, then removes it. showLoading builds the overlay and starts a
 * 7-second CountDownTimer that fills the bar. The overlay is hidden by whichever comes first: the
 * timer ending, or a CMS report on the start-up interstitial. hideLoading animates the bar to
 * full, optionally shows the interstitial, and then fades the overlay out. clearAll detaches it
 * and resets the isShowing/isHiding flags, and that reset is what allows a later showLoading to
 * build a new overlay.
 */
package com.Evvovik.Surgery.Games.Hospital.Care;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.kovacnicaCmsLibrary.CMSMain;
import com.kovacnicaCmsLibrary.helpers.CMSHelperFunctions;

public class LoadingManager {

    /**
     * Called only when the overlay is hidden without showing an interstitial, or right away when
     * there is no network.
     */
    private LoadingManagerInterface mLoadingManagerInterface;
    private final String TAG = "loading_manager_tag";
    private RelativeLayout loadingContainerR;
    private ImageView loadingBackGroundPreview;
    private ProgressBar progressBar;

    /**
     * Progress is measured in milliseconds: the bar's max becomes loadingDuration, and each 20 ms
     * tick adds 20, giving about 350 steps over 7000 ms.
     */
    private int loadingProgress = 0;
    private int loadingDuration = 7000;
    private int loadingTick = 20;
    private CountDownTimer loadingTimer;

    /**
     * isShowing blocks a second overlay while one is up; isHiding blocks a second hide sequence.
     * clearAll resets both.
     */
    private boolean isHiding = false;
    private boolean isShowing = false;
    private boolean isShowLoadingAfterCMSRestartEnabled = false;

    private String cmsStartInterstitialActionID;

    private Activity activity;

    /**
     * Created lazily by getInstance, so every caller gets the same object and the same overlay
     * state.
     */
    private static LoadingManager mLoadingManagerInstance = null;

    private Bitmap bmp;

    private ViewGroup activityRootView;

    public void setLoadingManagerInterface(LoadingManagerInterface mLoadingManagerInterface) {
        this.mLoadingManagerInterface = mLoadingManagerInterface;
    }

    public interface LoadingManagerInterface {
        void onHide();
    }

    private LoadingManager() {
        isHiding = false;
        isShowing = false;
        isShowLoadingAfterCMSRestartEnabled = false;
    }

    public static LoadingManager getInstance() {
        if (mLoadingManagerInstance == null) {
            mLoadingManagerInstance = new LoadingManager();
        }
        return mLoadingManagerInstance;
    }

    /**
     * Stores the flag and, when it is true, tries to show the overlay again; the isShowing guard
     * in showLoading makes this a no-op while one is already visible.
     */
    public void cmsStarted(Activity activity, String cmsStartInterstitialActionID, boolean isShowLoadingAfterCMSRestartEnabled) {
        this.isShowLoadingAfterCMSRestartEnabled = isShowLoadingAfterCMSRestartEnabled;
        if(this.isShowLoadingAfterCMSRestartEnabled){
            showLoading(activity, cmsStartInterstitialActionID);
        }
    }

    public void onCreate(Activity activity, String cmsStartInterstitialActionID) {
        showLoading(activity, cmsStartInterstitialActionID);
    }

    /**
     * The activity and action id are saved even when no overlay is built, because later hide and
     * clear steps read them. With a network and no overlay showing, the overlay is built. With a
     * network but an overlay already showing, nothing happens. Without a network, the hide is
     * reported at once and onHide fires.
     */
    private void showLoading(Activity activity, String cmsStartInterstitialActionID){
        this.activity = activity;
        this.cmsStartInterstitialActionID = cmsStartInterstitialActionID;

        if (CMSHelperFunctions.isNetworkAvailable(activity) && !isShowing) {
            isShowing = true;
            // Must run first: it sets scale, which dipToPixels uses, and WIDTH/HEIGHT, which
            // bitmap scaling and bar positioning use.
            getScreenSizeInInches(activity);

            loadingContainerR = new RelativeLayout(activity);
            loadingContainerR.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Setting a click listener, even a null one, marks the view clickable, so the overlay
            // swallows touches meant for the views beneath it.
            loadingContainerR.setOnClickListener(null);
            loadingContainerR.setOnTouchListener(null);
            loadingContainerR.setTag(TAG);

            loadingBackGroundPreview = new ImageView(activity);
            loadingBackGroundPreview.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            loadingBackGroundPreview.setScaleType(ImageView.ScaleType.FIT_XY);
            loadingBackGroundPreview.setOnClickListener(null);
            loadingBackGroundPreview.setOnTouchListener(null);

            progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            // With scale 1.0 on a density-3 phone, 30 dip becomes 90 px.
            final int marginBottomInPixels = dipToPixels(activity, 30.0f);
            params.setMargins(0, 0, 0, marginBottomInPixels);
            progressBar.setLayoutParams(params);
            final int paddingInPixels = dipToPixels(activity, 20.0f);
            progressBar.setPadding(paddingInPixels, 0, paddingInPixels, 0);
            progressBar.setIndeterminate(false);
            progressBar.setMax(100);
            progressBar.setProgress(0);
            progressBar.setProgressDrawable(activity.getResources().getDrawable(R.drawable.loading_style_horizontal));
            progressBar.setOnClickListener(null);
            progressBar.setOnTouchListener(null);

            loadingContainerR.addView(loadingBackGroundPreview);
            loadingContainerR.addView(progressBar);

            // The overlay goes into the first child of the content frame and is added last, so it
            // is drawn above that layout's other children.
            activityRootView = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
            activityRootView.addView(loadingContainerR);

            // The bar's height is known only after layout, so its position is set in a posted
            // runnable. Example: HEIGHT 1920, bar height 40, margin 90 gives y = 1790.
            progressBar.post(new Runnable() {
                @Override
                public void run() {
                    progressBar.setY(HEIGHT - progressBar.getHeight() - marginBottomInPixels);
                }
            });

            CMSMain.loadingStarted();

            if (loadingBackGroundPreview != null) {
                // Tries the drawable loading_splash first, then android_v, and falls back to a
                // plain black background if neither resource exists.
                if (activity != null && activity.getResources().getIdentifier("loading_splash", "drawable", activity.getPackageName()) != 0) {
                    loadResourceToImageView("loading_splash");
                } else if (activity != null && activity.getResources().getIdentifier("android_v", "drawable", activity.getPackageName()) != 0) {
                    loadResourceToImageView("android_v");
                } else {
                    loadingBackGroundPreview.setBackgroundColor(Color.parseColor("#000000"));
                }
            }
            startAnimationOfProgress();
        }else if(!CMSHelperFunctions.isNetworkAvailable(activity)){
            CMSMain.loadingHidden();
            if(mLoadingManagerInterface != null){
                mLoadingManagerInterface.onHide();
            }
        }
    }

    /**
     * Scales the bitmap by the larger of the two screen ratios so it covers both dimensions.
     * Example: a 1080x1920 screen with an 800x1280 image gives scaleX 1.35 and scaleY 1.5, so the
     * image becomes 1200x1920. WIDTH is a float, so these divisions are not integer divisions.
     */
    private void loadResourceToImageView(String identifierName) {
        bmp = BitmapFactory.decodeResource(activity.getResources(), activity.getResources().getIdentifier(identifierName, "drawable", activity.getPackageName()));
        if (bmp != null) {
            float scaleX = WIDTH / bmp.getWidth();
            float scaleY = HEIGHT / bmp.getHeight();
            float scaleXY = Math.max(scaleX, scaleY);

            bmp = Bitmap.createScaledBitmap(bmp, (int) (bmp.getWidth() * scaleXY),
                    (int) (bmp.getHeight() * scaleXY), true);
            loadingBackGroundPreview.setImageBitmap(bmp);
        } else {
            loadingBackGroundPreview.setBackgroundColor(Color.parseColor("#000000"));
        }
    }

    private void startAnimationOfProgress() {

        if (progressBar != null && loadingContainerR != null) {

            // This replaces the max of 100 set in showLoading, so progress values are in
            // milliseconds.
            progressBar.setMax(loadingDuration);
            loadingProgress = 0;

            loadingTimer = new CountDownTimer(loadingDuration, loadingTick) {
                public void onTick(long millisUntilFinished) {
                    // Progress is counted from ticks rather than from millisUntilFinished, and it
                    // stops updating once it would pass loadingDuration.
                    loadingProgress += loadingTick;
                    if (loadingProgress <= loadingDuration) {
                        if (progressBar != null) {
                            progressBar.setProgress(loadingProgress);
                        }
                    }
                }

                // If no CMS answer has arrived after 7 s, the overlay hides without an
                // interstitial, which also triggers onHide.
                public void onFinish() {
                    if (!isHiding) {
                        hideLoading(false);
                    }
                }
            }.start();
        }
    }

    public void startInterstitialAvaiableForActionID(){
        hideLoading(true);
    }

    public void startInterstitialUnavaiableForActionID(){
        hideLoading(false);
    }

    /**
     * The isHiding check makes repeat calls (timer end plus a CMS callback) run only once.
     * Cancelling the timer stops its onFinish from calling again. The bar is animated from its
     * current value to max in 300 ms, and then one of two things happens. If an interstitial is
     * ready, it is shown and the fade starts 500 ms later, without calling onHide. Otherwise the
     * fade starts at once and onHide fires.
     */
    private void hideLoading(final boolean isInterstitialLoaded) {
        if (!isHiding) {
            isHiding = true;
            if (loadingTimer != null) {
                loadingTimer.cancel();
            }
            if (progressBar != null) {
                int currentProgress = progressBar.getProgress();
                int maxProgress = progressBar.getMax();

                final ValueAnimator animator = ValueAnimator.ofInt(currentProgress, maxProgress);
                animator.setDuration(300);
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // The parameter shadows the outer animator; it refers to the same object,
                        // so this clears the listeners that were just added.
                        animator.removeAllListeners();

                        if (isInterstitialLoaded) {
                            CMSMain.showStartInterstitialForActionID(activity, cmsStartInterstitialActionID);
                            new CountDownTimer(500, 100) {
                                public void onTick(long millisUntilFinished) {
                                }

                                public void onFinish() {
                                    animateLoadingContainer();
                                }
                            }.start();
                        } else {
                            animateLoadingContainer();
                            if(mLoadingManagerInterface != null){
                                mLoadingManagerInterface.onHide();
                            }
                        }

                        // Runs on both branches, right after the interstitial request or the hide
                        // callback.
                        CMSMain.loadingHidden();
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }
                });
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        int value = (Integer) valueAnimator.getAnimatedValue();
                        progressBar.setProgress(value);
                    }
                });
                animator.start();
            } else {
                // With no bar, nothing animates: the overlay only fades if a container exists.
                animateLoadingContainer();
                // No overlay was built, so no clearAll will reset the flag for a later overlay.
                isHiding = false;
            }
        }
    }

    /**
     * Fades the overlay over 300 ms and runs clearAll whether the fade ends or is cancelled. With
     * no container nothing happens, so the flags keep their current values.
     */
    private void animateLoadingContainer() {
        if (loadingContainerR != null) {
            loadingContainerR.animate().alpha(0).setDuration(300).setInterpolator(new LinearInterpolator()).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // The view's animator is shared and keeps its listener, so clearing it stops a
                    // later animation on this view from calling clearAll again.
                    loadingContainerR.animate().setListener(null);
                    clearAll();
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                    clearAll();
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            }).start();
        }
    }

    /**
     * Assumes a container exists, since it is only called from the fade listeners. Recycling the
     * bitmap frees its pixels; the view is already GONE by then. Resetting both flags allows
     * showLoading to build a new overlay after a CMS restart.
     */
    private void clearAll() {
        loadingContainerR.setOnClickListener(null);
        loadingContainerR.setOnTouchListener(null);
        loadingContainerR.setVisibility(View.GONE);

        if (bmp != null) {
            bmp.recycle();
            bmp = null;
        }

        if(activityRootView == null){
            activityRootView = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        }
        // The tag lookup makes removal happen only while the overlay is still attached under this
        // root.
        if(activity != null && activityRootView != null && activityRootView.findViewWithTag(TAG) != null){
            activityRootView.removeView(loadingContainerR);
        }

        isHiding = false;
        isShowing = false;
    }

    /**
     * Static, so they keep the values measured on the last showLoading call; bar positioning and
     * bitmap scaling read them.
     */
    public static float HEIGHT, WIDTH;
    private double inches;
    private float scale;

    /**
     * Computes the screen diagonal in inches and picks an extra multiplier for dipToPixels.
     * Example: 1080x1920 at 480 dpi gives sqrt(4852800) ≈ 2203 px, and 2203 / 480 ≈ 4.6 inches, so
     * scale = 1.0. A 7-inch screen at density 1.5 gives scale 2.25; one over 9 inches at that
     * density gives scale 3.0.
     */
    public void getScreenSizeInInches(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        Display display = windowManager.getDefaultDisplay();
        WIDTH = display.getWidth(); // deprecated
        HEIGHT = display.getHeight(); // deprecated
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        inches = Math.sqrt(metrics.widthPixels * metrics.widthPixels + metrics.heightPixels * metrics.heightPixels) / metrics.densityDpi;
        scale = metrics.density;

        if (inches > 9) {
            scale *= 2.0;
        } else if (inches > 6) {
            scale *= 1.5;
        } else {
            scale = 1.0f;
        }
    }

    /**
     * applyDimension already applies density, so scale is applied on top of it. Example: at
     * density 1.5 with scale 2.25, 30 dip gives 45 px, then round(101.25) = 101 px.
     */
    private int dipToPixels(Context context, float dipValue) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return Math.round(scale * TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics));
    }
}
