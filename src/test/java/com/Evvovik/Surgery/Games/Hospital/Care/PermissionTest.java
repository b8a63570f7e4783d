/*
 * Covers the external-storage write permission behind the game's screenshot copy in
 * UnityPlayerActivity. checkPermissionAndRun sends the screenshot message to the game when the
 * permission is held; otherwise it requests WRITE_EXTERNAL_STORAGE with code 102. A result for
 * code 102 works as follows: a grant sends the screenshot message, an empty result does nothing,
 * and a denial shows one of two dialogs, chosen by shouldShowRequestPermissionRationale. One
 * dialog explains the permission and asks again; the other opens this app's details page in
 * Settings. The messages sent to the game are read back through StandInLog.toGame.
 */
package com.Evvovik.Surgery.Games.Hospital.Care;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Method;
import java.util.Collections;

/** The storage permission that the game's screenshot needs. */
@RunWith(RobolectricTestRunner.class)
public class PermissionTest {
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * The message the game must receive, in toGame's "gameObject method message" form.
     */
    private static final String SCREENSHOT = "LevelManager CopyScreenShot yeeey";
    private final UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();

    /** Unity calls the private method through reflection; so does the test. */
    private void checkPermissionAndRun() throws Exception {
        // getDeclaredMethod finds the private method, and setAccessible lets invoke call it.
        // Anything the method throws arrives wrapped in InvocationTargetException, which the
        // throws clause lets through.
        Method method = UnityPlayerActivity.class.getDeclaredMethod("checkPermissionAndRun");
        method.setAccessible(true);
        method.invoke(activity);
    }

    private void denied() {
        // 102 is the request code that checkPermissionAndRun uses, so the activity treats this as
        // the answer to its own request.
        activity.onRequestPermissionsResult(102, new String[]{WRITE}, new int[]{PackageManager.PERMISSION_DENIED});
    }

    private static void assertDialog(AlertDialog dialog, String title, String message, String yes, String no) {
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        assertEquals(yes, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals(no, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
    }

    @Test
    public void grantedCopiesScreenshotOtherwiseRequestsWithCode102() throws Exception {
        // Under Robolectric the permission starts out not granted, so the first call only makes a
        // request and sends nothing to the game.
        checkPermissionAndRun();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(102, request.requestCode);
        assertArrayEquals(new String[]{WRITE}, request.requestedPermissions);
        assertEquals(Collections.emptyList(), StandInLog.toGame());

        // Both storage permissions are granted before the second call. That call must send the
        // screenshot message without a new request.
        shadowOf(activity.getApplication()).grantPermissions(WRITE, Manifest.permission.READ_EXTERNAL_STORAGE);
        checkPermissionAndRun();
        assertEquals(Collections.singletonList(SCREENSHOT), StandInLog.toGame());
    }

    @Test
    public void grantedResultCopiesScreenshotAndEmptyResultDoesNothing() {
        // An empty grantResults array, which Android gives when a request is interrupted, must
        // show no dialog. The singleton list below shows it sent nothing to the game either.
        activity.onRequestPermissionsResult(102, new String[]{WRITE}, new int[0]);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        activity.onRequestPermissionsResult(102, new String[]{WRITE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Collections.singletonList(SCREENSHOT), StandInLog.toGame());
    }

    @Test
    public void deniedWithRationaleExplainsAndAsksAgain() {
        // When the rationale flag is true, the denial dialog explains the need and offers yes or
        // no.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);
        denied();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertDialog(dialog, activity.getString(R.string.permission_denied), activity.getString(R.string.permission_write_storage),
                activity.getString(R.string.yes), activity.getString(R.string.no));
        // AlertDialog delivers button clicks through a handler message, so the looper is idled
        // before checking that "yes" made a new request with code 102.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(102, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void deniedWithoutRationaleOffersThisAppsSettings() {
        // The rationale flag defaults to false here, which selects the dialog that points to
        // Settings.
        denied();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertDialog(dialog, activity.getString(R.string.permission_denied), activity.getString(R.string.permission_write_storage_settings),
                activity.getString(R.string.goToSettings), activity.getString(R.string.cancel));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button must start, for a result, the application-details settings screen
        // for this package's URI, and it must not request the permission again.
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals(Uri.fromParts("package", activity.getPackageName(), null), settings.intent.getData());
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }
}
