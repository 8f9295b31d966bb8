/*
 * Drives QuestionForm the way a user would, through the Survey helpers, and checks what it
 * fetches, stores, shows and passes on to Details. Before each test, setUp restarts Portal and
 * sets a known phone id. Each test then picks a user and opens the form, which waits until cards
 * are shown or a dialog appears. It then reads either the card widgets or the JSON extras of the
 * Details intent. answers flattens the optionArr extra into OptionId-to-optionValue pairs, so
 * single answers can be looked up by option id.
 */
package com.sellaza.surveystics.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.sellaza.surveystics.BrokenRecorder;
import com.sellaza.surveystics.Portal;
import com.sellaza.surveystics.R;
import com.sellaza.surveystics.database.DatabaseHelper;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class QuestionFormTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each one starts with a fresh Portal before the phone id is
        // set.
        Portal.start();
        Portal.phone("490154203237550");
    }

    /** OptionId to optionValue of the answers handed on to Details. */
    static Map<String, String> answers(JSONArray optionArr) {
        Map<String, String> values = new HashMap<>();
        for (int i = 0; i < optionArr.length(); i++) {
            // A later entry with the same OptionId overwrites an earlier one, so each option id
            // maps to one value; optString gives an empty string for a missing key.
            values.put(optionArr.optJSONObject(i).optString("OptionId"), optionArr.optJSONObject(i).optString("optionValue"));
        }
        return values;
    }

    @Test
    public void fetchedQuestionsAreKeptAndShownAsCardsByType() throws Exception {
        Portal.user("1001");
        QuestionForm form = Survey.questionForm();
        // The last GetQuestion.php request the portal received carries the chosen user in its id
        // field.
        assertEquals("1001", Portal.last("GetQuestion.php").getString("id"));
        DatabaseHelper db = new DatabaseHelper(form);
        // The fetched set is kept on the device as a single row of the question table.
        assertEquals(1, db.viewQuestion().getCount());
        db.close();
        assertEquals("City Mart", ((TextView) form.findViewById(R.id.clientName)).getText().toString());
        assertEquals("Tell us how we did", ((TextView) form.findViewById(R.id.heading)).getText().toString());

        // optionType 1, 2, 3, 4, 6, 7, 8 in the stand-in's order
        int[] widgets = {R.id.yesnoTable, R.id.fiveStar, R.id.tenStar, R.id.feedback, R.id.itemslist, R.id.dateText, R.id.smileyTable};
        // One card per question: seven widgets, so seven children of questionTable.
        assertEquals(widgets.length, ((ViewGroup) form.findViewById(R.id.questionTable)).getChildCount());
        for (int i = 0; i < widgets.length; i++) {
            View card = Survey.card(form, i);
            // Each card shows only the widget of its own optionType and hides the other six; card
            // 3, for example, shows only feedback.
            for (int w = 0; w < widgets.length; w++) {
                assertEquals(w == i ? View.VISIBLE : View.GONE, card.findViewById(widgets[w]).getVisibility());
            }
            // Only the text-feedback card, index 3, also shows the record button.
            assertEquals(i == 3 ? View.VISIBLE : View.GONE, card.findViewById(R.id.record).getVisibility());
        }
        assertEquals("Were you greeted when you came in?", ((TextView) Survey.card(form, 0).findViewById(R.id.question)).getText().toString());
        // View id 10 is looked up inside the yes/no card; the check needs only that Glide set some
        // drawable, which Survey.questionForm waits for.
        assertNotNull(((ImageView) Survey.card(form, 0).findViewById(10)).getDrawable());   // the "Yes" picture the portal names
    }

    @Test
    public void emptyQuestionSetIsToldAndClosesTheForm() throws Exception {
        Portal.user("999");
        QuestionForm form = Survey.questionForm();
        assertEquals("No questions found.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        Survey.press(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(form.isFinishing());
    }

    @Test
    public void onlyConsecutiveRowsOfAQuestionAreGroupedFromTheLocalCopy() throws Exception {
        Portal.user("1001");
        // The rows run A, A, B, A. Only neighbouring rows of one question merge, so A's first two
        // options form one card and B forms another. The trailing A becomes a third card instead
        // of joining the first, which gives 2, 1 and 1 smileys.
        Survey.keep(new String[]{"A", "1", "8", "1", ""}, new String[]{"A", "1", "8", "2", ""},
                new String[]{"B", "1", "8", "3", ""}, new String[]{"A", "1", "8", "4", ""});
        int asked = Portal.received("GetQuestion.php").size();
        QuestionForm form = Survey.questionForm();
        // The request count is unchanged, so the stored question set is used instead of asking the
        // portal again.
        assertEquals(asked, Portal.received("GetQuestion.php").size());
        int[] options = {2, 1, 1};
        assertEquals(options.length, ((ViewGroup) form.findViewById(R.id.questionTable)).getChildCount());
        for (int i = 0; i < options.length; i++) {
            // The smiley row is the first child of smileyTable; its child count is the number of
            // options on that card.
            ViewGroup smileys = (ViewGroup) ((ViewGroup) Survey.card(form, i).findViewById(R.id.smileyTable)).getChildAt(0);
            assertEquals(options[i], smileys.getChildCount());
        }
    }

    @Test
    public void voiceAnswerIsRecordedAndHandedOnAsBase64() throws Exception {
        Portal.user("1001");
        QuestionForm form = Survey.questionForm();
        // Card 3 is the feedback card whose record button was shown visible in the first test.
        View card = Survey.card(form, 3);
        // The first tap starts recording and sets the save path: a Feedback folder, then
        // AudioRecording plus a 14-digit stamp.
        card.findViewById(R.id.record).performClick();
        assertTrue(form.AudioSavePathInDevice, form.AudioSavePathInDevice.matches(".*/Feedback/AudioRecording\\d{14}\\.3gp"));
        try (FileOutputStream out = new FileOutputStream(form.AudioSavePathInDevice)) {
            out.write("voice".getBytes());   // what the device's microphone would have written
        }
        // The second tap stops recording; the file's bytes at that point are what get
        // Base64-encoded into the answer.
        card.findViewById(R.id.record).performClick();
        ((EditText) card.findViewById(R.id.feedback)).setText("Nice shop");

        Details details = Survey.details(form);
        JSONArray optionArr = new JSONArray(details.getIntent().getStringExtra("optionArr"));
        Map<String, String> values = answers(optionArr);
        // Option 41 carries the typed text and option 42 the recording, whose entry is also marked
        // with Type audio.
        assertEquals("Nice shop", values.get("41"));
        assertEquals(Base64.encodeToString("voice".getBytes(), Base64.DEFAULT), values.get("42"));
        assertTrue(optionArr.toString().contains("\"Type\":\"audio\""));
    }

    @Test
    public void eachVoiceAnswerGoesWithItsOwnQuestion() throws Exception {
        Portal.user("1001");
        // Two questions of optionType 4, each with a comment option and a voice option: A has
        // options 1 and 2, B has 3 and 4.
        Survey.keep(new String[]{"A", "1", "4", "1", "Comment"}, new String[]{"A", "1", "4", "2", "Voice"},
                new String[]{"B", "1", "4", "3", "Comment"}, new String[]{"B", "1", "4", "4", "Voice"});
        QuestionForm form = Survey.questionForm();
        // Card 1 is question B, so its recording must land on option 4 and not on A's option 2.
        View record = Survey.card(form, 1).findViewById(R.id.record);
        record.performClick();
        Files.write(Paths.get(form.AudioSavePathInDevice), "voice".getBytes());
        record.performClick();

        Map<String, String> values = answers(new JSONArray(Survey.details(form).getIntent().getStringExtra("optionArr")));
        assertEquals(Base64.encodeToString("voice".getBytes(), Base64.DEFAULT), values.get("4"));
        assertFalse(values.containsKey("2"));      // nothing was recorded for A
    }

    @Test
    @Config(shadows = BrokenRecorder.class)
    public void recordingThatCannotStartAsksForTheMicrophoneOrIsTriedAfresh() throws Exception {
        Portal.user("1001");
        QuestionForm form = Survey.questionForm();
        View record = Survey.card(form, 3).findViewById(R.id.record);
        // With RECORD_AUDIO denied, the tap sets no save path and shows a dialog naming the Audio
        // Recorder instead.
        shadowOf(form.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        record.performClick();
        assertNull(form.AudioSavePathInDevice);
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString()
                .contains("Audio Recorder"));

        shadowOf(form.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        record.performClick();      // the recorder can't be prepared: the error dialog
        record.performClick();      // a fresh try, not a stop of the failed one
        Map<String, String> values = answers(new JSONArray(Survey.details(form).getIntent().getStringExtra("optionArr")));
        assertFalse(values.containsKey("42"));     // no voice answer from a file that was never written
    }

    @Test
    public void answersAreHandedOnWithTheAverageOfPositiveScores() throws Exception {
        Portal.user("1001");
        QuestionForm form = Survey.questionForm();
        Survey.card(form, 0).findViewById(20).performClick();      // "No", scored 0
        ((RatingBar) Survey.card(form, 1).findViewById(R.id.fiveStar)).setRating(4);
        RatingBar tenStar = Survey.card(form, 2).findViewById(R.id.tenStar);
        // MEASURED_STATE_TOO_SMALL is set when a view got less width than it asked for; zero means
        // the ten-star bar fitted.
        assertEquals(0, tenStar.getMeasuredWidthAndState() & View.MEASURED_STATE_TOO_SMALL);   // all ten stars fit
        tenStar.setRating(7);
        // Ticks list items 0 and 2, which come back as the options Clothes (51) and Bags (53).
        Survey.pick(Survey.card(form, 4), 0, 2);
        // DatePicker months count from zero, so month 2 appears as 03 in the stored answer.
        Survey.date(Survey.card(form, 5), 2024, 2, 5);
        Survey.card(form, 6).findViewById(3).performClick();       // "Happy", scored 5

        Details details = Survey.details(form);
        JSONObject mainObj = new JSONObject(details.getIntent().getStringExtra("mainObj"));
        // Only positive scores enter the average. The No answer scored 0 is left out, giving (4 +
        // 7 + 5) / 3, about 5.333.
        assertEquals((4 + 7 + 5) / 3f, Float.parseFloat(mainObj.getString("average")), 1e-5);
        assertEquals("1001", mainObj.getString("Device"));
        Map<String, String> values = answers(new JSONArray(details.getIntent().getStringExtra("optionArr")));
        // Scores are passed as float strings, and the No answer is still listed under option 12
        // even though it is not averaged.
        assertEquals("0.0", values.get("12"));
        assertEquals("4.0", values.get("21"));
        assertEquals("7.0", values.get("31"));
        assertEquals("Clothes", values.get("51"));
        assertEquals("Bags", values.get("53"));
        assertEquals("2024-03-05", values.get("61"));
        assertEquals("5.0", values.get("73"));
        assertEquals(4, new JSONArray(details.getIntent().getStringExtra("detailsArr")).length());
    }
}
