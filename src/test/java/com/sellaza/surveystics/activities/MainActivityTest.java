/*
 * Checks MainActivity's start-up and its menu against the local portal. Each test starts the
 * portal. Most also grant permissions with their own IMEI, and those that want no device check
 * store a user row dated today. Tests build the activity, then wait on the main looper for a
 * dialog, a toast or a view state, and read what the portal received for each page. The cases run
 * from the device check at start to the menu's language and sync items and the update offer.
 */
package com.sellaza.surveystics.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.github.javiersantos.appupdater.AppUpdater;
import com.sellaza.surveystics.Portal;
import com.sellaza.surveystics.R;
import com.sellaza.surveystics.database.DatabaseHelper;
import com.sellaza.surveystics.others.Common;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        Portal.start();
    }

    /**
     * Reads the message text that the shadow recorded; this works only for
     * android.app.AlertDialog, not the v7 dialog used for permissions.
     */
    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void unknownDeviceIsAskedToRegister() throws Exception {
        // There is no user row, so start-up must ask the portal, which does not know this IMEI.
        Portal.phone("490154203237518");
        Robolectric.buildActivity(MainActivity.class).setup();
        Portal.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("You are not registered.", message(dialog));
        assertEquals("Register", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // Proves the IMEI set on the telephony shadow is what reached ValidateImei.php.
        assertEquals("490154203237518", Portal.last("ValidateImei.php").getString("imei"));
    }

    @Test
    public void deviceIsCheckedOnlyWhenTheUserRowIsNotFromToday() throws Exception {
        Portal.phone("490154203237519");
        Portal.user("1001");
        MainActivity today = Robolectric.buildActivity(MainActivity.class).setup().get();
        // verifyUser shows the loader before its call: none was made, and no update is offered.
        assertEquals(View.GONE, today.findViewById(R.id.uploader).getVisibility());
        assertNull(ShadowDialog.getLatestDialog());

        DatabaseHelper db = new DatabaseHelper(today);
        db.deleteUser();
        // A row with a past date is not from today, so the next start calls the portal again and
        // gets the unregistered answer.
        db.addUser("1001", "x", "2020-01-01", "7", "City Mart", "", "", "", "", "", "", "");
        db.close();
        Robolectric.buildActivity(MainActivity.class).setup();
        Portal.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("You are not registered.", message(ShadowAlertDialog.getLatestAlertDialog()));
    }

    @Test
    public void deviceCheckErrorShowsTheErrorDialogWhoseCloseEndsTheScreen() throws Exception {
        Portal.phone("");   // no device id: the portal answers 107
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Portal.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Something went wrong. The error has been reported; please try again.",
                ((android.widget.TextView) dialog.findViewById(R.id.errorText)).getText().toString());
        // Closing the error dialog both dismisses it and finishes MainActivity.
        dialog.findViewById(R.id.closeBtn).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(main.isFinishing());
    }

    @Test
    public void missingPermissionsAreAskedForAndDenialIsShown() {
        // No Portal.phone call here, so permissions are missing and start-up shows a v7 dialog
        // about them; pressing its button makes the request.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        android.support.v7.app.AlertDialog ask = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        Survey.press(ask);
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        // All three permissions are requested together, phone state among them.
        assertEquals(3, asked.length);
        assertTrue(java.util.Arrays.asList(asked).contains(Manifest.permission.READ_PHONE_STATE));

        // One denial among three results is enough for the warning dialog.
        main.onRequestPermissionsResult(124, asked, new int[]{PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertEquals("Some Permissions Denied, the app might not work properly", message(ShadowAlertDialog.getLatestAlertDialog()));
    }

    @Test
    public void chosenLanguageIsStoredAndQuestionsShowInIt() throws Exception {
        Portal.phone("490154203237520");
        Portal.user("1001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The Hindi menu item stores "hi" under "language" in the chklang preferences, and the
        // question form built next shows its text in that language.
        shadowOf(main).clickMenuItem(R.id.hindi);
        assertEquals("hi", main.getSharedPreferences("chklang", 0).getString("language", ""));

        QuestionForm form = Survey.questionForm();
        assertEquals("क्या आपके आने पर आपका स्वागत किया गया?",
                ((android.widget.TextView) Survey.card(form, 0).findViewById(R.id.question)).getText().toString());
    }

    @Test
    public void submitOpensTheSurveyWithTheKeyAndClearsIt() {
        Portal.phone("490154203237521");
        Portal.user("1001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        EditText key = main.findViewById(R.id.edit_referencekey);
        key.setText("T5");
        // The typed key goes to QuestionForm as the RefKey extra, and the field is emptied.
        main.findViewById(R.id.submit).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(QuestionForm.class.getName(), started.getComponent().getClassName());
        assertEquals("T5", started.getStringExtra("RefKey"));
        assertEquals("", key.getText().toString());
    }

    @Test
    public void syncSendsPendingRowsOneByOneAndReportsFailure() throws Exception {
        Portal.phone("490154203237522");
        Portal.user("1001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DatabaseHelper db = new DatabaseHelper(main);
        db.addFeedback("{\"Device\":\"1001\",\"RefKey\":\"sync-1\",\"feedback\":[]}");
        db.addFeedback("{\"Device\":\"1001\",\"RefKey\":\"sync-2\",\"feedback\":[]}");
        shadowOf(main).clickMenuItem(R.id.sync);
        Portal.waitFor(() -> "All data Synced".equals(ShadowToast.getTextOfLatestToast()));
        int sent = Portal.received("AddFeedback.php").size();
        // sync-1 arrives before sync-2, so stored rows go out in the order they were added, each
        // as its own request.
        assertEquals("sync-2", new JSONObject(Portal.received("AddFeedback.php").get(sent - 1).getString("feedback")).getString("RefKey"));
        assertEquals("sync-1", new JSONObject(Portal.received("AddFeedback.php").get(sent - 2).getString("feedback")).getString("RefKey"));
        // Both rows were accepted, so the pending table ends empty.
        assertEquals(0, db.viewFeedback().getCount());

        // A device the portal doesn't know: the row is refused and stays pending.
        db.addFeedback("{\"Device\":\"999\",\"feedback\":[]}");
        shadowOf(main).clickMenuItem(R.id.sync);
        // The wait matches only the "FAIL, " prefix of the toast.
        Portal.waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("FAIL, "));
        assertEquals(1, db.viewFeedback().getCount());
        db.close();

        // A portal that answers with an error page: the loader goes and the screen takes touches again.
        Common.url = Portal.broken();
        shadowOf(main).clickMenuItem(R.id.sync);
        View loader = main.findViewById(R.id.uploader);
        Portal.waitFor(() -> loader.getVisibility() == View.GONE);
        // A cleared FLAG_NOT_TOUCHABLE shows the window accepts touches again after the failed
        // answer.
        assertEquals(0, main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    @Test
    public void updateIsOfferedOnlyWhenTheStoreKnowsANewerVersion() {
        Portal.phone("490154203237523");
        Portal.user("1001");
        // The store version is static state shared across tests, so the finally block resets it
        // even when an assertion fails.
        AppUpdater.setStoreVersionCode(2);
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // With a newer store version, the offer appears at start without any waiting; pressing
            // it opens the store link for this package.
            assertEquals("Download latest version.", message(dialog));
            Survey.press(dialog);
            assertEquals("market://details?id=com.sellaza.surveystics",
                    shadowOf(main).getNextStartedActivity().getData().toString());
        } finally {
            AppUpdater.setStoreVersionCode(-1);
        }
    }
}
