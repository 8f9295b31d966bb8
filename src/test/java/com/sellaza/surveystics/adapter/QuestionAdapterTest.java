/*
 * Tests QuestionAdapter by itself, using a PrivacyPolicy activity only as its context. bound gives
 * each position a new RecyclerView parent and a new holder, so every row is created and bound on
 * its own. Tests check which widget each question type shows, that multi-select rows keep their
 * own options, and how the record button behaves after a failed start.
 */
package com.sellaza.surveystics.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sellaza.surveystics.BrokenRecorder;
import com.sellaza.surveystics.R;
import com.sellaza.surveystics.activities.PrivacyPolicy;
import com.sellaza.surveystics.pojo.QuestionPojo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class QuestionAdapterTest {

    @Test
    public void eachQuestionGetsARowShowingTheWidgetOfItsType() throws Exception {
        Activity act = Robolectric.buildActivity(PrivacyPolicy.class).setup().get();
        JSONArray items = new JSONArray("[{\"optionEng\":\"Clothes\",\"OptionId\":\"51\"},{\"optionEng\":\"Bags\",\"OptionId\":\"53\"}]");
        String[] questions = {"Rate us", "Recommend us?", "Greeted?", "Tell us more", "What did you buy?"};
        // Types 2, 3, 1, 4 and 6 map in order to fiveStar, tenStar, radiogroup, feedback and
        // itemslist; only the multi-select question is given options.
        String[] types = {"2", "3", "1", "4", "6"};
        int[] widgets = {R.id.fiveStar, R.id.tenStar, R.id.radiogroup, R.id.feedback, R.id.itemslist};
        List<QuestionPojo> pojos = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            pojos.add(new QuestionPojo(questions[i], types[i], i == 4 ? items : new JSONArray()));
        }
        QuestionAdapter adapter = new QuestionAdapter(act, pojos);
        assertEquals(5, adapter.getItemCount());
        for (int i = 0; i < 5; i++) {
            View row = bound(adapter, i).itemView;
            assertEquals(questions[i], ((TextView) row.findViewById(R.id.question)).getText().toString());
            for (int w = 0; w < 5; w++) {
                // Row i shows only widgets[i]; the other four are gone.
                assertEquals(w == i ? View.VISIBLE : View.GONE, row.findViewById(widgets[w]).getVisibility());
            }
        }
    }

    private static QuestionAdapter.ViewHolder bound(QuestionAdapter adapter, int position) {
        RecyclerView list = new RecyclerView(adapter.act);
        list.setLayoutManager(new LinearLayoutManager(adapter.act));
        // Every row is created with view type 0, so the bound question's type, not the view type,
        // decides which widget shows.
        QuestionAdapter.ViewHolder holder = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(holder, position);
        return holder;
    }

    @Test
    public void eachMultiSelectRowResolvesItsOwnOptions() throws Exception {
        Activity act = Robolectric.buildActivity(PrivacyPolicy.class).setup().get();
        QuestionAdapter adapter = new QuestionAdapter(act, Arrays.asList(
                new QuestionPojo("What did you buy?", "6", new JSONArray("[{\"optionEng\":\"Clothes\",\"OptionId\":\"51\"},{\"optionEng\":\"Bags\",\"OptionId\":\"53\"}]")),
                new QuestionPojo("How did you hear about us?", "6", new JSONArray("[{\"OptionId\":\"101\"},{\"OptionId\":\"102\"},{\"OptionId\":\"103\"}]"))));
        View first = bound(adapter, 0).itemView;
        // Binding a second multi-select row, with three unnamed options, must not replace the
        // first row's options.
        bound(adapter, 1);
        first.findViewById(R.id.itemslist).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 of the first row's list is Bags; confirming must write its OptionId 53, not an id
        // from the second row's list.
        dialog.getListView().performItemClick(null, 1, 1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive click is delivered through the main looper, so the looper is run before
        // selectedItems is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("53", ((TextView) first.findViewById(R.id.selectedItems)).getText().toString());
    }

    @Test
    @Config(shadows = BrokenRecorder.class)
    public void recordingThatCannotStartIsTriedAfresh() {
        Activity act = Robolectric.buildActivity(PrivacyPolicy.class).setup().get();
        QuestionAdapter adapter = new QuestionAdapter(act, Arrays.asList(new QuestionPojo("Tell us more", "4", new JSONArray())));
        ImageButton record = bound(adapter, 0).itemView.findViewById(R.id.record);
        record.performClick();      // the recorder can't be prepared
        record.performClick();      // a fresh try, not a stop of the failed one
        // After the second tap, no colour filter is left on the button.
        assertNull(record.getColorFilter());
    }
}
