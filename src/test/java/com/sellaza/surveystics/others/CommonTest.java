/*
 * Robolectric tests for Common's error reporting, its error dialog and its empty-table helper.
 * Each test builds a PrivacyPolicy activity to act as the host context. The upload test also
 * starts the fake Portal server and sets its user before reporting, then reads back the JSON that
 * the app posted.
 */
package com.sellaza.surveystics.others;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.sellaza.surveystics.Portal;
import com.sellaza.surveystics.R;
import com.sellaza.surveystics.activities.PrivacyPolicy;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CommonTest {

    @Test
    public void errorIsReportedToThePortalWithTheDeviceId() throws Exception {
        Portal.start();
        Portal.user("1001");
        Activity act = Robolectric.buildActivity(PrivacyPolicy.class).setup().get();
        Common.uploadError(act, "Details", "upload", "it's broken");
        // The upload finishes off the test thread, so this polls until it arrives. Matching
        // methodName "upload" skips any other error report the portal may already hold.
        Portal.waitFor(() -> !Portal.received("UploadError.php").isEmpty()
                && Portal.last("UploadError.php").optString("json").contains("\"methodName\":\"upload\""));
        JSONObject sent = new JSONObject(Portal.last("UploadError.php").getString("json"));
        assertEquals("Details", sent.getString("pageName"));
        // The apostrophe in the passed text does not survive the trip to the portal, so the
        // expected value differs from the input.
        assertEquals("its broken", sent.getString("error"));
        assertEquals("1001", sent.getString("deviceid"));
    }

    @Test
    public void errorDialogOnTheMainScreenOnlyCloses() {
        Activity act = Robolectric.buildActivity(PrivacyPolicy.class).setup().get();
        Common.showError(act, true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.closeBtn).performClick();
        assertFalse(dialog.isShowing());
        // With true passed in, closing only dismisses the dialog and leaves the host activity
        // running.
        assertFalse(act.isFinishing());
    }

    @Test
    public void noDataRowReplacesAllRowsButTheHeader() {
        Activity act = Robolectric.buildActivity(PrivacyPolicy.class).setup().get();
        TableLayout table = new TableLayout(act);
        for (int i = 0; i < 3; i++) {
            table.addView(new TableRow(act));
        }
        TableRow header = (TableRow) table.getChildAt(0);
        new Common().addNoDataRow(table, act);
        // Three rows go in: the header is kept, the other two are removed and one message row is
        // added, which gives two.
        assertEquals(2, table.getChildCount());
        assertEquals(header, table.getChildAt(0));
        assertEquals("No Enteries", ((TextView) ((TableRow) table.getChildAt(1)).getChildAt(0)).getText().toString());
    }
}
