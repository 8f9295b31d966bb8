/*
 * Exercises the Details screen against the local portal. Each test starts the portal, grants
 * permissions with an IMEI and stores a user row dated today, then builds Details through the
 * Survey helpers. Tests read question cards by position, fill in answers, press submit and idle
 * the main looper until the check panel or the error panel shows. They then inspect the feedback
 * JSON of the latest AddFeedback.php request, the database, the toast or the views. Answers are
 * compared as a map from id to value, built by QuestionFormTest.answers.
 */
package com.sellaza.surveystics.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.net.ConnectivityManager;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import cdflynn.android.library.checkview.CheckView;

import com.sellaza.surveystics.Portal;
import com.sellaza.surveystics.R;
import com.sellaza.surveystics.database.DatabaseHelper;
import com.sellaza.surveystics.others.Common;

import java.time.LocalDate;
import java.time.temporal.IsoFields;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DetailsTest {

    @Before
    public void setUp() throws Exception {
        Portal.start();
        Portal.phone("490154203237560");
        // This row supplies the client name, heading and thank-you text the first test expects on
        // screen, and the device id 1001 that an offline survey records.
        Portal.user("1001");
    }

    /**
     * Assumes the id exists under view and is a TextView; otherwise this throws.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void passedQuestionsAreShownWithTheClientsTexts() throws Exception {
        Details details = Survey.details(Survey.questionForm());
        // This form yields four cards, in order: a number field, a text field, a multi-choice list
        // and a date.
        assertEquals(4, ((ViewGroup) details.findViewById(R.id.questionTable)).getChildCount());
        assertEquals("Your phone number", text(Survey.card(details, 0), R.id.question));
        EditText phone = Survey.card(details, 0).findViewById(R.id.details);
        assertEquals(InputType.TYPE_CLASS_NUMBER, phone.getInputType());
        phone.setText("123456789012");
        // Twelve digits are typed but ten are kept, so the field is capped at ten characters.
        assertEquals("1234567890", phone.getText().toString());
        assertNotEquals(InputType.TYPE_CLASS_NUMBER, ((EditText) Survey.card(details, 1).findViewById(R.id.details)).getInputType());
        assertEquals(View.VISIBLE, Survey.card(details, 2).findViewById(R.id.itemslist).getVisibility());
        assertEquals(View.VISIBLE, Survey.card(details, 3).findViewById(R.id.dateText).getVisibility());
        assertEquals("City Mart", text(details.getWindow().getDecorView(), R.id.clientName));
        assertEquals("A few details, please", text(details.getWindow().getDecorView(), R.id.heading));
        assertEquals("Thank you for your time!", text(details.getWindow().getDecorView(), R.id.thankyouText));
    }

    @Test
    public void surveyIsSentWithoutEmptyAnswersAndTheWeekIsKept() throws Exception {
        Details details = Survey.details(Survey.questionForm());
        ((EditText) Survey.card(details, 0).findViewById(R.id.details)).setText("9876543210");
        // The picks here come back below as ids 101 and 103.
        Survey.pick(Survey.card(details, 2), 0, 2);
        // The month is zero-based, so 0 is January and the sent value is 1990-01-31.
        Survey.date(Survey.card(details, 3), 1990, 0, 31);
        details.findViewById(R.id.submit).performClick();
        Portal.waitFor(() -> details.findViewById(R.id.rlcheck).getVisibility() == View.VISIBLE);
        assertTrue(((CheckView) details.findViewById(R.id.check)).isChecked());

        JSONObject survey = new JSONObject(Portal.last("AddFeedback.php").getString("feedback"));
        // The sent weekno is empty, while the device stores the current ISO week for today's date,
        // as checked at the end.
        assertEquals("", survey.getString("weekno"));
        Map<String, String> values = QuestionFormTest.answers(survey.getJSONArray("feedback"));
        assertEquals("9876543210", values.get("81"));
        assertEquals("Friends", values.get("101"));
        assertEquals("Internet", values.get("103"));
        assertEquals("1990-01-31", values.get("111"));
        assertFalse(values.containsKey("91"));          // the name left empty
        assertFalse(values.containsValue("0.0"));       // unrated stars, and "No"
        assertFalse(values.containsValue(""));

        DatabaseHelper db = new DatabaseHelper(details);
        Cursor week = db.viewWeekNo(new Common().getDate());
        assertTrue(week.moveToNext());
        // The stored week is the ISO week number of today's date, compared as a string.
        assertEquals("" + LocalDate.now().get(IsoFields.WEEK_OF_WEEK_BASED_YEAR), week.getString(1));
        week.close();
        db.close();
    }

    @Test
    public void refusedSurveyShowsThePortalsMessage() throws Exception {
        Survey.questionForm();      // keeps the questions on the device
        DatabaseHelper db = new DatabaseHelper(org.robolectric.RuntimeEnvironment.getApplication());
        // Removing the stored user first means the survey below is sent for device 999.
        db.deleteUser();
        db.close();
        Portal.user("999");         // a device that the portal doesn't know
        Details details = Survey.details(Survey.questionForm());
        ((EditText) Survey.card(details, 0).findViewById(R.id.details)).setText("9876543210");
        details.findViewById(R.id.submit).performClick();
        // The portal's refusal text ends up in the error panel, not the check panel.
        Portal.waitFor(() -> details.findViewById(R.id.rlError).getVisibility() == View.VISIBLE);
        assertEquals("This device is not known to the portal.", text(details.getWindow().getDecorView(), R.id.errorText));

        // Sent again from behind the error panel: each answer goes once.
        int sent = Portal.received("AddFeedback.php").size();
        details.findViewById(R.id.submit).performClick();
        Portal.waitFor(() -> Portal.received("AddFeedback.php").size() > sent);
        // A length of 1 shows the phone answer was not appended a second time to the earlier list.
        assertEquals(1, new JSONObject(Portal.last("AddFeedback.php").getString("feedback")).getJSONArray("feedback").length());
    }

    @Test
    public void starAndYesNoQuestionsAreShownAndSent() throws Exception {
        // These rows make three cards, read below as a yes/no group, a five-star bar and a
        // ten-star bar; their option ids 21, 22, 31 and 41 are the keys checked after sending.
        Survey.keep(new String[]{"1", "1", "2", "11", "Stars"},
                new String[]{"2", "2", "1", "21", "Yes"}, new String[]{"2", "2", "1", "22", "No"},
                new String[]{"3", "2", "2", "31", "Stars"}, new String[]{"4", "2", "3", "41", "Stars"});
        Details details = Survey.details(Survey.questionForm());
        View yesNo = Survey.card(details, 0).findViewById(R.id.radiogroup);
        RatingBar fiveStar = Survey.card(details, 1).findViewById(R.id.fiveStar);
        RatingBar tenStar = Survey.card(details, 2).findViewById(R.id.tenStar);
        assertEquals(View.VISIBLE, yesNo.getVisibility());
        assertEquals(View.VISIBLE, fiveStar.getVisibility());
        assertEquals(View.VISIBLE, tenStar.getVisibility());
        // Choosing r1 sends "Yes" under 21 and nothing under 22, the option not chosen.
        yesNo.findViewById(R.id.r1).performClick();
        fiveStar.setRating(4);
        tenStar.setRating(8);
        details.findViewById(R.id.submit).performClick();
        Portal.waitFor(() -> details.findViewById(R.id.rlcheck).getVisibility() == View.VISIBLE);

        Map<String, String> values = QuestionFormTest.answers(
                new JSONObject(Portal.last("AddFeedback.php").getString("feedback")).getJSONArray("feedback"));
        assertEquals("Yes", values.get("21"));
        assertFalse(values.containsKey("22"));
        // Ratings are sent as float strings, so 4 stars arrive as "4.0".
        assertEquals("4.0", values.get("31"));
        assertEquals("8.0", values.get("41"));
    }

    @Test
    public void surveyIsKeptOnTheDeviceWhenOffline() throws Exception {
        Details details = Survey.details(Survey.questionForm());
        // With no active network, submit stores the survey instead of sending it and still shows
        // the check panel; the request count compared at the end proves nothing was sent.
        shadowOf(details.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        int sent = Portal.received("AddFeedback.php").size();
        details.findViewById(R.id.submit).performClick();
        assertEquals("No internet connection.Data stored offline.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, details.findViewById(R.id.rlcheck).getVisibility());
        DatabaseHelper db = new DatabaseHelper(details);
        Cursor pending = db.viewFeedback();
        assertTrue(pending.moveToNext());
        // The stored row is the survey JSON itself, carrying the device id from the user row.
        assertEquals("1001", new JSONObject(pending.getString(1)).getString("Device"));
        pending.close();
        db.close();
        assertEquals(sent, Portal.received("AddFeedback.php").size());
    }
}
