package com.sellaza.surveystics.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bumptech.glide.request.Request;
import com.sellaza.surveystics.Portal;
import com.sellaza.surveystics.R;
import com.sellaza.surveystics.database.DatabaseHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Test helper: reaches the survey screens and answers their cards the way a user does. */
class Survey {

    /** The screen that from started last, built from the intent it sent. */
    static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Keeps a question set on the device, as the form keeps the portal's: one row per option, each
     * {QuestionId, QuestionType, optionType, OptionId, optionEng}.
     */
    static void keep(String[]... rows) throws Exception {
        JSONArray set = new JSONArray();
        for (String[] row : rows) {
            set.put(new JSONObject().put("QuestionId", row[0]).put("QuestionType", row[1]).put("optionType", row[2])
                    .put("OptionId", row[3]).put("optionEng", row[4]).put("ClientQuesId", "9" + row[0]).put("optionValue", "1"));
        }
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        db.addQuestion(set.toString());
        db.close();
    }

    /** MainActivity's submit, then QuestionForm once its questions are shown and their pictures loaded. */
    static QuestionForm questionForm() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.submit).performClick();
        QuestionForm form = next(main, QuestionForm.class);
        Portal.waitFor(() -> (form.questionTable.getChildCount() > 0 || ShadowDialog.getLatestDialog() != null)
                && !loading(form.questionTable));
        return form;
    }

    /**
     * Whether a Glide load into view or a view inside it is still running. Glide keeps one load per
     * picture for the whole run; one cut off at a test's end loses its result with the main looper's
     * queue, and later loads of that picture would wait on it for ever.
     */
    private static boolean loading(View view) {
        if (view.getTag() instanceof Request && ((Request) view.getTag()).isRunning()) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (loading(((ViewGroup) view).getChildAt(i))) {
                return true;
            }
        }
        return false;
    }

    /** QuestionForm's submit, then Details. */
    static Details details(QuestionForm form) {
        form.findViewById(R.id.submit).performClick();
        return next(form, Details.class);
    }

    /** Card i of a screen's question table. */
    static View card(Activity screen, int i) {
        return ((ViewGroup) ((ViewGroup) screen.findViewById(R.id.questionTable)).getChildAt(i)).getChildAt(0);
    }

    /** Taps a dialog's positive button; the dialog hands the click on through the main looper. */
    static void press(Dialog dialog) {
        dialog.findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the card's multi-select spinner, ticks the items and confirms. */
    static void pick(View card, int... items) {
        card.findViewById(R.id.itemslist).performClick();
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = dialog.getListView();
        for (int item : items) {
            list.performItemClick(null, item, item);
        }
        press(dialog);
    }

    /** Taps the card's date field and picks the date in the dialog. */
    static void date(View card, int year, int month, int day) {
        card.findViewById(R.id.dateText).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month, day);
        press(dialog);
    }
}
