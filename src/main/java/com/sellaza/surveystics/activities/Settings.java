/*
 * Runs the settings screen: a credit line with two tappable phrases, a button that clears stored
 * questions, a link to the privacy policy, and a Yes/No choice saved in a config table. The saved
 * choice is read back into the radio buttons before the change listener is attached, so restoring
 * it writes nothing. Each database action opens its own DatabaseHelper and closes it when done.
 */
package com.sellaza.surveystics.activities;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.util.Linkify;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.sellaza.surveystics.R;
import com.sellaza.surveystics.database.DatabaseHelper;
import com.sellaza.surveystics.others.Common;
import com.sellaza.surveystics.others.MyButton;
import com.sellaza.surveystics.others.MyRadioButton;
import com.sellaza.surveystics.others.MyTextView1;

public class Settings extends AppCompatActivity {
    Activity act;
    MyTextView1 clearQues, creditTitle;
    MyButton clearQuesBtn,viewPolicyBtn;
    MyRadioButton rbNo, rbYes;
    RadioGroup rg;
    /**
     * Reassigned by each action that touches the database rather than held open for the activity's
     * lifetime.
     */
    DatabaseHelper db;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        try {
            act = this;
            clearQues = findViewById(R.id.clearQues);
            clearQuesBtn = findViewById(R.id.clearQuesBtn);
            rg = findViewById(R.id.rg);
            rbYes = findViewById(R.id.rbYes);
            rbNo = findViewById(R.id.rbNo);
            creditTitle = findViewById(R.id.creditTitle);
            viewPolicyBtn=findViewById(R.id.viewPolicyBtn);
            // LinkMovementMethod makes the ClickableSpans set below respond to taps; without it
            // the spans would only be drawn.
            creditTitle.setMovementMethod(LinkMovementMethod.getInstance());
            Linkify.addLinks(creditTitle, Linkify.ALL);

            SpannableString ss = new SpannableString("Icons made by Freepik from www.flaticon.com");
            SpannableString ss1 = new SpannableString(" is licensed by CC 3.0 BY ");
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View textView) {

                    try {
                        Uri uri = Uri.parse("https://www.flaticon.com/");
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Common.uploadError(act, "Settings", "clickable span click1", "" + e.getMessage());
                        Common.showError(act, false);
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // Keeps the tappable phrase from being underlined.
                    ds.setUnderlineText(false);

                }
            };
            ClickableSpan clickableSpan1 = new ClickableSpan() {
                @Override
                public void onClick(View textView) {

                    try {
                        Uri uri = Uri.parse("http://creativecommons.org/licenses/by/3.0/");
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Common.uploadError(act, "Settings", "clickable span click2", "" + e.getMessage());
                        Common.showError(act, false);
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);

                }
            };
            // Offsets 14 to 21 cover "Freepik" in the first string, and 16 to 25 cover "CC 3.0 BY"
            // in the second. Editing either string means updating these offsets, or the wrong
            // characters become tappable.
            ss.setSpan(clickableSpan, 14, 21, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss1.setSpan(clickableSpan1, 16, 25, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            creditTitle.setText(TextUtils.concat(ss, ss1));
            // Transparent highlight avoids a colored flash over the phrase when it is tapped.
            creditTitle.setHighlightColor(Color.TRANSPARENT);


            //restore the saved radio button choice
            db = new DatabaseHelper(act);
            // Column 1 of the first config row holds the saved choice: 1 checks Yes and any other
            // value checks No. An empty table also defaults to No.
            Cursor cf = db.viewConfig();
            if (cf.getCount() > 0) {
                if (cf.moveToNext()) {
                    if (cf.getInt(1) == 1) {
                        rbYes.setChecked(true);
                    } else {
                        rbNo.setChecked(true);
                    }
                }
            } else {
                rbNo.setChecked(true);
            }
            // Cursor and helper are closed here because the listeners below open their own helper.
            cf.close();
            db.close();

            clearQuesBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        db = new DatabaseHelper(act);
                        // Runs at once with no confirmation step.
                        db.deletequestion();
                        db.close();
                        Toast.makeText(act, "Cleared!", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Common.uploadError(act, "Settings", "clearQuesBtn.click", "" + e.getMessage());
                        Common.showError(act, false);
                    }
                }
            });

            viewPolicyBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent i=new Intent(act,PrivacyPolicy.class);
                        startActivity(i);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Common.uploadError(act, "Settings", "viewPolicyBtn.click", "" + e.getMessage());
                        Common.showError(act, false);
                    }
                }
            });

            rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                    try {
                        db = new DatabaseHelper(act);
                        // Deleting before adding keeps a single config row, which the restore code
                        // above reads as the first row. It stores "1" for Yes and "0" for No.
                        db.deleteConfig();
                        if (checkedId == R.id.rbYes) {
                            db.addConfig("1");
                        } else {
                            db.addConfig("0");
                        }
                        db.close();

                    } catch (Exception e) {
                        e.printStackTrace();
                        Common.uploadError(act, "Settings", "rg.changelistener", "" + e.getMessage());
                        Common.showError(act, false);
                    }

                }
            });

        } catch (Exception e)
        {
            e.printStackTrace();
            Common.uploadError(act,"Settings","onCreate",""+e.getMessage());
            Common.showError(act,false);
        }
    }
}
