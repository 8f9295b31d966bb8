package com.sellaza.surveystics.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.sellaza.surveystics.Portal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        Portal.start();
    }

    @Test
    public void unknownDeviceIsAskedToRegister() throws Exception {
        Portal.phone("490154203237518");
        Robolectric.buildActivity(MainActivity.class).setup();
        Portal.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("You are not registered.", shadowOf(dialog).getMessage().toString());
        assertEquals("Register", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }
}
