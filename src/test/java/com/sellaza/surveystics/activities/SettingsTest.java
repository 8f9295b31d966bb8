/*
 * Checks the Settings screen: how its yes/no choice is stored in the config table and affects
 * MainActivity's reference key field. It also covers clearing stored questions, opening the
 * privacy policy and following the credit links. config reads the single config row and returns
 * its second column, so a test can watch the stored choice change after each tap.
 */
package com.sellaza.surveystics.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.sellaza.surveystics.Portal;
import com.sellaza.surveystics.R;
import com.sellaza.surveystics.database.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private static int config(DatabaseHelper db) {
        Cursor cf = db.viewConfig();
        // Exactly one config row is expected; a choice must update that row, not add another.
        assertEquals(1, cf.getCount());
        cf.moveToNext();
        int value = cf.getInt(1);
        cf.close();
        return value;
    }

    @Test
    public void referenceKeyIsShownAndRequiredOnlyOnYes() {
        Portal.phone("490154203237530");
        Portal.user("1001");
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        assertTrue(((RadioButton) settings.findViewById(R.id.rbNo)).isChecked());
        // Yes writes 1 into the config row at once, before MainActivity is opened.
        settings.findViewById(R.id.rbYes).performClick();
        DatabaseHelper db = new DatabaseHelper(settings);
        assertEquals(1, config(db));

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        EditText key = main.findViewById(R.id.edit_referencekey);
        assertEquals(View.VISIBLE, key.getVisibility());
        // With the key field shown and empty, submit stops with an error and starts no other
        // screen.
        main.findViewById(R.id.submit).performClick();
        assertEquals("Reference Key Required", key.getError().toString());
        assertNull(shadowOf(main).getNextStartedActivity());

        settings.findViewById(R.id.rbNo).performClick();
        assertEquals(0, config(db));
        // Pausing and resuming makes MainActivity read the config again, so switching to No hides
        // the key field without rebuilding the screen.
        controller.pause().resume();
        assertEquals(View.GONE, key.getVisibility());
        db.close();
    }

    @Test
    public void clearEmptiesTheQuestions() {
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        DatabaseHelper db = new DatabaseHelper(settings);
        // Any stored set, even an empty JSON array, is a row that clear must remove.
        db.addQuestion("[]");
        settings.findViewById(R.id.clearQuesBtn).performClick();
        assertEquals(0, db.viewQuestion().getCount());
        assertEquals("Cleared!", ShadowToast.getTextOfLatestToast());
        db.close();
    }

    @Test
    public void viewPolicyShowsThePolicy() {
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        settings.findViewById(R.id.viewPolicyBtn).performClick();
        PrivacyPolicy policy = Survey.next(settings, PrivacyPolicy.class);
        // The policy text is the first child of the scroll view that forms the screen's content.
        ViewGroup scroll = (ViewGroup) ((ViewGroup) policy.findViewById(android.R.id.content)).getChildAt(0);
        String text = ((TextView) scroll.getChildAt(0)).getText().toString();
        assertTrue(text.contains("device id (IMEI)"));
        assertTrue(text.contains("records audio only when you press the record button"));
    }

    @Test
    public void creditLinksOpenTheirPagesInABrowser() {
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        TextView credit = settings.findViewById(R.id.creditTitle);
        Spanned text = (Spanned) credit.getText();
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        // Exactly two clickable spans, in text order: the Freepik credit, then the licence credit.
        assertEquals(2, spans.length);
        String[] words = {"Freepik", "CC 3.0 BY"};
        String[] pages = {"https://www.flaticon.com/", "http://creativecommons.org/licenses/by/3.0/"};
        for (int i = 0; i < 2; i++) {
            assertEquals(words[i], text.subSequence(text.getSpanStart(spans[i]), text.getSpanEnd(spans[i])).toString());
            // Each click starts an activity whose data is that span's page, read back from the
            // screen's started intents.
            spans[i].onClick(credit);
            assertEquals(pages[i], shadowOf(settings).getNextStartedActivity().getData().toString());
        }
    }
}
