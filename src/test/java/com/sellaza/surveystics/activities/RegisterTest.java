/*
 * Exercises the Register screen's industry list, its field checks and its registration request
 * against Portal, which setUp restarts before each test. open sets the phone id, builds the screen
 * and waits until the industry spinner holds more than its first entry. fill types the four text
 * fields. Tests then tap the register button and check errors, toasts, dialogs, what was sent to
 * Register.php and whether the button can be pressed again.
 */
package com.sellaza.surveystics.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import cdflynn.android.library.checkview.CheckView;

import com.sellaza.surveystics.Portal;
import com.sellaza.surveystics.R;
import com.sellaza.surveystics.others.Common;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    @Before
    public void setUp() throws Exception {
        Portal.start();
    }

    private static Register open(String imei) throws Exception {
        Portal.phone(imei);
        Register register = Robolectric.buildActivity(Register.class).setup().get();
        Spinner industries = register.findViewById(R.id.industrySpinner);
        // The spinner starts with only its Select entry; more than one item means the portal's
        // industries have been added.
        Portal.waitFor(() -> industries.getCount() > 1);
        return register;
    }

    private static void fill(Register register, String name, String phone, String email, String address) {
        ((EditText) register.findViewById(R.id.etName)).setText(name);
        ((EditText) register.findViewById(R.id.etPhone)).setText(phone);
        ((EditText) register.findViewById(R.id.etEmail)).setText(email);
        ((EditText) register.findViewById(R.id.etAddress)).setText(address);
    }

    @Test
    public void industriesFillTheSpinnerAfterSelect() throws Exception {
        Spinner industries = open("490154203237540").findViewById(R.id.industrySpinner);
        // Select plus four industries, with Select always first.
        assertEquals(5, industries.getCount());
        assertEquals("Select", industries.getItemAtPosition(0));
        assertEquals("Retail", industries.getItemAtPosition(1));
    }

    @Test
    public void registeredDeviceIsWelcomedThenRefusedByTheSubscriptionCheck() throws Exception {
        Register register = open("490154203237541");
        fill(register, "Asha", "9876543210", "asha@shop.in", "Main Street 1");
        ((Spinner) register.findViewById(R.id.industrySpinner)).setSelection(1);
        register.findViewById(R.id.registerBtn).performClick();
        View overlay = register.findViewById(R.id.rlcheck);
        // Success appears on the rlcheck overlay only after the request comes back, so the test
        // waits for it.
        Portal.waitFor(() -> overlay.getVisibility() == View.VISIBLE);
        assertEquals("Registered Successfully!", ((TextView) register.findViewById(R.id.thankyouText)).getText().toString());
        assertTrue(((CheckView) register.findViewById(R.id.mCheckView)).isChecked());
        // The form goes to Register.php as one JSON string in its json field. Industry is the
        // spinner's text at position 1, Retail, not the index.
        JSONObject sent = new JSONObject(Portal.last("Register.php").getString("json"));
        assertEquals("490154203237541", sent.getString("imei"));
        assertEquals("Retail", sent.getString("industry"));

        register.findViewById(R.id.okBtn).performClick();
        // OK moves on to MainActivity, whose subscription check for this device answers with the
        // expired message.
        Survey.next(register, MainActivity.class);
        Portal.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Your Subscription has expired, please contact support team.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        Register again = open("490154203237542");
        // The email differs from the first registration only in letter case, yet it is refused as
        // already present. The button is left enabled for another try.
        fill(again, "Ravi", "9876543211", "ASHA@shop.in", "Main Street 2");
        ((Spinner) again.findViewById(R.id.industrySpinner)).setSelection(2);
        again.findViewById(R.id.registerBtn).performClick();
        Portal.waitFor(() -> "Email id already present!".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        assertTrue(again.findViewById(R.id.registerBtn).isEnabled());
    }

    @Test
    public void registerCanBeTriedAgainAfterAFailedTry() throws Exception {
        Register register = open("490154203237544");
        fill(register, "Meena", "9876543212", "meena@shop.in", "Main Street 3");
        ((Spinner) register.findViewById(R.id.industrySpinner)).setSelection(1);
        View button = register.findViewById(R.id.registerBtn);
        // Pointing Common.url at an address nothing answers makes the request fail. Waiting for
        // the button to be enabled again shows that a failed request re-enables it.
        Common.url = Portal.unreachable();
        button.performClick();
        Portal.waitFor(button::isEnabled);
        // With no active network, the click is turned away before anything is sent: a toast
        // appears and the button stays usable.
        shadowOf(register.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        button.performClick();
        assertEquals("No Internet", ShadowToast.getTextOfLatestToast());
        assertTrue(button.isEnabled());
    }

    @Test
    public void fieldsAreCheckedInOrderBeforeAnythingIsSent() throws Exception {
        Register register = open("490154203237543");
        View button = register.findViewById(R.id.registerBtn);
        EditText[] fields = {register.findViewById(R.id.etName), register.findViewById(R.id.etPhone),
                register.findViewById(R.id.etEmail), register.findViewById(R.id.etAddress)};
        // Checks stop at the first bad field: with every field empty, only name gets an error.
        button.performClick();
        assertEquals("Required", fields[0].getError().toString());

        fill(register, "Asha", "9876543210", "asha@shop", "");
        button.performClick();
        assertNull(fields[1].getError());
        assertEquals("Valid email id is required", fields[2].getError().toString());

        fill(register, "Asha", "9876543210", "asha.k@shop.in", "");
        button.performClick();
        assertEquals("Required", fields[3].getError().toString());

        fill(register, "Asha", "9876543210", "asha.k@shop.in", "Main Street 1");
        button.performClick();
        // With every field valid but the spinner still on Select, the only complaint is a toast,
        // and the button remains enabled.
        assertEquals("Please select industry type!", ShadowToast.getTextOfLatestToast());
        assertTrue(button.isEnabled());
    }
}
