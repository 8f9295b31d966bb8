package com.sellaza.surveystics.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.sellaza.surveystics.R;
import com.sellaza.surveystics.activities.PrivacyPolicy;
import com.sellaza.surveystics.pojo.QuestionPojo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QuestionAdapterTest {

    @Test
    public void eachQuestionGetsARowShowingTheWidgetOfItsType() throws Exception {
        Activity act = Robolectric.buildActivity(PrivacyPolicy.class).setup().get();
        JSONArray items = new JSONArray("[{\"optionEng\":\"Clothes\",\"OptionId\":\"51\"},{\"optionEng\":\"Bags\",\"OptionId\":\"53\"}]");
        String[] questions = {"Rate us", "Recommend us?", "Greeted?", "Tell us more", "What did you buy?"};
        String[] types = {"2", "3", "1", "4", "6"};
        int[] widgets = {R.id.fiveStar, R.id.tenStar, R.id.radiogroup, R.id.feedback, R.id.itemslist};
        List<QuestionPojo> pojos = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            pojos.add(new QuestionPojo(questions[i], types[i], i == 4 ? items : new JSONArray()));
        }
        QuestionAdapter adapter = new QuestionAdapter(act, pojos);
        RecyclerView list = new RecyclerView(act);
        list.setLayoutManager(new LinearLayoutManager(act));
        assertEquals(5, adapter.getItemCount());
        for (int i = 0; i < 5; i++) {
            QuestionAdapter.ViewHolder holder = adapter.onCreateViewHolder(list, 0);
            adapter.onBindViewHolder(holder, i);
            View row = holder.itemView;
            assertEquals(questions[i], ((TextView) row.findViewById(R.id.question)).getText().toString());
            for (int w = 0; w < 5; w++) {
                assertEquals(w == i ? View.VISIBLE : View.GONE, row.findViewById(widgets[w]).getVisibility());
            }
        }
    }
}
