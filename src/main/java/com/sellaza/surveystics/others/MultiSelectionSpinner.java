/*
 * Turns a spinner into a multi-choice picker: a tap opens a checkbox dialog over items and
 * selection instead of the usual dropdown. Each tick is written straight into the shared selection
 * array. OK then walks that array in index order, shows the chosen strings joined by commas as the
 * adapter's only entry, and passes both lists to the listener if one is set. setItems must run
 * before a tap for the dialog to list anything.
 */
package com.sellaza.surveystics.others;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.AppCompatSpinner;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A spinner whose tap opens a multi-choice list of its items. When the user confirms, the
 * listener gets the chosen indices in order and their strings, and the spinner shows the chosen
 * strings.
 */
public class MultiSelectionSpinner extends AppCompatSpinner implements DialogInterface.OnMultiChoiceClickListener {

    /**
     * On each OK both callbacks fire, indices first, with lists of equal length in matching order.
     */
    public interface OnMultipleItemsSelectedListener {
        void selectedIndices(List<Integer> indices);

        void selectedStrings(List<String> strings);
    }

    /**
     * Both start empty, so a tap before setItems finds no rows instead of null; setItems keeps the
     * two arrays the same length.
     */
    String[] items = new String[0];
    boolean[] selection = new boolean[0];
    ArrayAdapter<String> adapter;
    OnMultipleItemsSelectedListener listener;

    public MultiSelectionSpinner(Context context) {
        super(context);
        init(context);
    }

    public MultiSelectionSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item);
        // One blank entry gives the closed spinner a row to display before anything is chosen.
        adapter.add("");
        super.setAdapter(adapter);
    }

    public void setListener(OnMultipleItemsSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the items and clears the selection.
     */
    public void setItems(List<String> items) {
        this.items = items.toArray(new String[items.size()]);
        // A fresh all-false array, so no ticks from the previous list carry over.
        selection = new boolean[this.items.length];
        showSelection(new ArrayList<String>());
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        // The tick is stored at once; the array is only read when OK is pressed.
        selection[which] = isChecked;
    }

    @Override
    public boolean performClick() {
        new AlertDialog.Builder(getContext())
                .setMultiChoiceItems(items, selection, this)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        List<Integer> indices = new ArrayList<>();
                        List<String> strings = new ArrayList<>();
                        // E.g. items {"A","B","C"} with B and C ticked give indices [1,2], strings
                        // ["B","C"] and the text "B, C".
                        for (int i = 0; i < items.length; i++) {
                            if (selection[i]) {
                                indices.add(i);
                                strings.add(items[i]);
                            }
                        }
                        showSelection(strings);
                        if (listener != null) {
                            listener.selectedIndices(indices);
                            listener.selectedStrings(strings);
                        }
                    }
                })
                .show();
        // Returning true reports the click as handled, so the spinner's own dropdown is not
        // opened.
        return true;
    }

    private void showSelection(List<String> strings) {
        // Clearing first keeps the adapter at exactly one entry, the joined text.
        adapter.clear();
        adapter.add(TextUtils.join(", ", strings));
    }
}
