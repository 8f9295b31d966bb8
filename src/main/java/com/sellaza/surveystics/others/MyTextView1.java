package com.sellaza.surveystics.others;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * The app's own TextView, used by the layouts and created in code.
 */
public class MyTextView1 extends AppCompatTextView {

    public MyTextView1(Context context) {
        super(context);
    }

    public MyTextView1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyTextView1(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
