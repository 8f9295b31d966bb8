/*
 * Shows a survey form built from a question list and collects the answers into JSON for the
 * Details screen. onCreate reads the device and client details from the local DatabaseHelper. It
 * then takes the question list from the local cache, or fetches it with getData when the cache is
 * empty. showData groups the flat option rows into questions and splits them into on-screen
 * questions (ja) and the rest (detailsArr). createTable inflates one card per on-screen question
 * and wires its input by option type. Until save, the cards, the selection maps and the recording
 * flags hold the answers. Save walks the cards in the same order as ja, builds optionArr and a
 * header in mainObj, and detail() hands all three to Details.
 */
package com.sellaza.surveystics.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.sellaza.surveystics.R;
import com.sellaza.surveystics.database.DatabaseHelper;
import com.sellaza.surveystics.others.Common;
import com.sellaza.surveystics.others.MultiSelectionSpinner;
import com.sellaza.surveystics.others.MyEditText;
import com.sellaza.surveystics.others.MyTextView;
import com.sellaza.surveystics.others.MyTextView1;
import com.sellaza.surveystics.others.VolleySingleton;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity that owns the whole form. Answers live in the card views and in shared fields until
 * save. The save handler reads card i alongside ja entry i, so the card order must stay the same
 * as ja.
 */
public class QuestionForm extends AppCompatActivity {

    /**
     * Reopened for each use and closed afterwards: once in onCreate and once in the getData
     * response.
     */
    DatabaseHelper db;
    String deviceId = "";
    String clientId = "";
    String refrenceKey = "";
    RelativeLayout question_rl;
    MyTextView heading;
    Activity act;
    ImageButton save;
    ImageView clientLogo;
    MyTextView1 clientName;
    TableLayout questionTable;
    /**
     * JSON maps keyed by QuestionId, each holding the option object the user last tapped for a
     * smiley (type 8) or yes/no (type 1) question. A question with no tap has no key, and save
     * then adds nothing for it.
     */
    JSONObject selectedSmiley, selectedYesorNo;
    ImageButton uploader;

    /**
     * Path of the most recently started recording. It is passed to MediaRecorderReady as the
     * output file and also stored as the tag of the record button that started it.
     */
    String AudioSavePathInDevice;
    String RandomAudioFileName = "ABCDEFGHIJKLMNOP";
    /**
     * True while a recording is running. Only the stop branch of the record handler sets it back
     * to false, so the next tap starts a new recording.
     */
    boolean isRecording = false;
    /**
     * Comma-joined OptionIds from the last multi-select change, or "Select" when nothing is
     * chosen. The text is copied into that card's selectedItems view, and save reads it from
     * there.
     */
    String selectedList = "";
    /**
     * A new MediaRecorder is created by MediaRecorderReady for each recording and released when
     * that recording is stopped or fails.
     */
    public MediaRecorder mediaRecorder;
    /**
     * When true, save reads a type 4 or 5 answer from the details field instead of feedback and
     * leaves out the audio entry.
     */
    public boolean isSecond = false;

    /**
     * One calendar shared by every date question, so the picker opens on the date last chosen in
     * any date field.
     */
    Calendar myCalendar = Calendar.getInstance();
    MyTextView tempDate;

    /**
     * Set together with mIsStarted when a recording starts. Save attaches audio only while
     * recorder is true, and nothing here sets either flag back to false.
     */
    boolean recorder = false;
    boolean mIsStarted = false;
    /**
     * Language code from the "chklang" preferences. "hi", "ma" and "gj" choose the Hindi, Marathi
     * and Gujarati text, and any other value falls back to the English fields.
     */
    String lang = "en";
    /**
     * Flat list of option rows as returned by the server or the cache. Each row repeats its
     * question's fields.
     */
    JSONArray quesarr;
    SharedPreferences chkLang;
    /**
     * ja holds the questions whose QuestionType is "1", which get a card on this screen.
     * detailsArr holds every other question and is passed on to Details untouched.
     */
    JSONArray ja, detailsArr;
    JSONArray itemsArr;
    /**
     * Running sum and count of the positive scores from rating, yes/no and smiley answers. Save
     * turns them into the "average" sent in mainObj.
     */
    float average = 0;
    int count = 0;
    /**
     * Header sent to Details, holding Device, ClientID, RefKey and average as strings.
     */
    public JSONObject mainObj;
    /**
     * One JSON entry per answer, each with ClientQuesId, OptionId, optionValue and Type. Type is
     * "audio" for a recording and "" for everything else.
     */
    JSONArray optionArr;
    /**
     * Subfolder of external storage where recordings are written.
     */
    String folderName = "Feedback";
    ImageButton check;
    ImageButton cancel;

    /**
     * Called when the user confirms a date in the picker opened by a type 7 card. It writes the
     * chosen date into the shared calendar and then into whichever date field tempDate points at.
     */
    DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            // monthOfYear is zero-based, the same as Calendar.MONTH, so it is stored without
            // change.
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateLabel();
        }

    };

    /**
     * Sets up the form. It reads the user row from the database, loads or fetches the questions
     * and installs the save handler. Every failure is caught, reported through Common.uploadError
     * and shown with Common.showError.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rating_bar);

        try {
            act = this;

            question_rl = findViewById(R.id.questionrl);

            // RefKey is optional. Without it refrenceKey stays "" and is still sent as the RefKey
            // field in mainObj.
            if (getIntent().getStringExtra("RefKey") != null) {
                refrenceKey = getIntent().getStringExtra("RefKey");
            }
            save = findViewById(R.id.submit);

            clientLogo = findViewById(R.id.clientLogo);
            clientName = findViewById(R.id.clientName);
            heading = findViewById(R.id.heading);

            selectedSmiley = new JSONObject();
            selectedYesorNo = new JSONObject();
            questionTable = findViewById(R.id.questionTable);
            uploader = findViewById(R.id.uploader);

            // The animated loading image sits in the uploader view, which becomes visible only
            // while showLoader is in effect.
            Glide.with(act)
                    .load(R.drawable.loading)
                    .asGif().crossFade()
                    .into(uploader);


            // The language is read once here, so a change made elsewhere takes effect on the next
            // launch of this screen.
            chkLang = getSharedPreferences("chklang", MODE_PRIVATE);
            lang = chkLang.getString("language", "en");
            // mainObj and optionArr are created once per activity. Save adds to optionArr on every
            // tap, and detail() finishes the activity after a successful pass.
            mainObj = new JSONObject();
            optionArr = new JSONArray();
            db = new DatabaseHelper(act);
            // Only the first user row is read. Column 0 gives the device id, 3 the client id, 4
            // the client name, 5 the logo path and 6 the heading text.
            Cursor cs = db.viewUser();
            if (cs.getCount() > 0) {

                if (cs.moveToNext()) {
                    deviceId = cs.getString(0);
                    clientId = cs.getString(3);
                    clientName.setText(cs.getString(4));
                    heading.setText(cs.getString(6));
                    // An empty heading is hidden so it takes up no space in the layout.
                    if (heading.getText().toString().equals("")) {
                        heading.setVisibility(View.GONE);
                    }
                    // The logo path is relative and is joined to Common.url. Glide loads it as a
                    // 100 by 100 bitmap, and an empty path shows no logo.
                    if (!cs.getString(5).equals("")) {
                        Glide.with(act).load(Common.url + cs.getString(5)).asBitmap().override(100, 100).into(clientLogo);
                    }
                }
            }
            cs.close();

            // Only column 1 of the first cached row is read, as the JSON text of the whole
            // question list. The server is asked only when the cache has no rows, so once cached
            // the list is reused on later launches.
            Cursor cq = db.viewQuestion();
            if (cq.getCount() > 0) {
                if (cq.moveToNext()) {
                    quesarr = new JSONArray(cq.getString(1));
                    // On the cached path the cards are built at once. On the network path showData
                    // runs later, from the getData response callback.
                    showData();
                }
            } else {
                getData();
            }
            cq.close();
            // The database is closed here. The getData callback opens its own helper to store the
            // fetched list.
            db.close();

            // Builds the answers from the current card views. Each card's hidden optionType text
            // chooses how it is read, and each type has its own try block, so one failing card
            // does not stop the others.
            save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        // Card i was built from ja entry i by createTable, so opArr is the option
                        // list of the same question.
                        int qLen = questionTable.getChildCount();
                        for (int i = 0; i < qLen; i++) {
                            View cardItem = questionTable.getChildAt(i);
                            JSONArray opArr = ja.optJSONObject(i).optJSONArray("optioneng");

                            TextView optionType = cardItem.findViewById(R.id.optionType);

                            // Star ratings. Type 2 uses the five-star bar and type 3 the ten-star
                            // bar, and both send only the question's first option.
                            if (optionType.getText().toString().equals("2") || optionType.getText().toString().equals("3")) {

                                try {
                                    RatingBar rb = cardItem.findViewById(optionType.getText().toString().equals("2") ? R.id.fiveStar : R.id.tenStar);

                                    JSONObject json = new JSONObject();
                                    json.put("ClientQuesId", "" + opArr.optJSONObject(0).optString("ClientQuesId"));
                                    json.put("OptionId", "" + opArr.optJSONObject(0).optString("OptionId"));
                                    // The score is the first option's optionValue times the stars
                                    // given. For example, optionValue 2 and a rating of 3.5 give
                                    // 7.0. A missing or non-numeric optionValue reads as 0.
                                    float val = opArr.optJSONObject(0).optInt("optionValue") * rb.getRating();
                                    // Zero scores, such as an unrated bar, are still sent but are
                                    // kept out of the average.
                                    if (val > 0) {
                                        average = average + val;
                                        count++;
                                    }
                                    json.put("optionValue", "" + val);
                                    json.put("Type", "");
                                    optionArr.put(json);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Common.uploadError(act, "QuestionForm", "save.setOnClickListener-optionType:2", "" + e.getMessage());
                                    Common.showError(act, false);
                                }

                            } else if (optionType.getText().toString().equals("1")) {

                                try {
                                    JSONObject json = new JSONObject();
                                    if (selectedYesorNo != null) {
                                        // The yes/no choice is looked up by this question's
                                        // QuestionId in the map that setBack1 fills.
                                        JSONObject selopt = selectedYesorNo.optJSONObject(ja.optJSONObject(i).optString("QuestionId"));

                                        if (selopt != null) {
                                            json.put("ClientQuesId", "" + selopt.optString("ClientQuesId"));
                                            json.put("OptionId", "" + selopt.optString("OptionId"));
                                            // optValue was stored as a string, and optInt parses
                                            // it. A non-numeric value reads as 0 and so is left
                                            // out of the average.
                                            float val = selopt.optInt("optionValue");

                                            if (val > 0) {
                                                average = average + val;
                                                count++;
                                            }
                                            json.put("optionValue", "" + val);
                                            json.put("Type", "");
                                            optionArr.put(json);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Common.uploadError(act, "QuestionForm", "save.setOnClickListener-optionType:1", "" + e.getMessage());
                                    Common.showError(act, false);
                                }

                            } else if (optionType.getText().toString().equals("4")
                                    || optionType.getText().toString().equals("5")) {

                                try {

                                    // A typed answer comes from the feedback field, or from the
                                    // details field when isSecond is set.
                                    EditText et = cardItem.findViewById(R.id.feedback);
                                    if (isSecond) {
                                        et = cardItem.findViewById(R.id.details);
                                    }
                                    JSONObject json = new JSONObject();
                                    // The text answer uses the first option's ids, and optionValue
                                    // carries the typed text.
                                    json.put("ClientQuesId", "" + opArr.optJSONObject(0).optString("ClientQuesId"));
                                    json.put("OptionId", "" + opArr.optJSONObject(0).optString("OptionId"));
                                    json.put("optionValue", "" + et.getText().toString());
                                    json.put("Type", "");
                                    optionArr.put(json);

                                    // The audio answer uses the question's second option, so a
                                    // type 4 or 5 question needs at least two options for this
                                    // entry. The file sent is the latest recording started on this
                                    // question's own record button, which keeps its path as a tag.
                                    Object recording = cardItem.findViewById(R.id.record).getTag();
                                    // The tag is set only after a recording on this card has
                                    // started, so a card that never recorded sends text only.
                                    if (recorder && !isSecond && recording != null) {
                                        // convertAudio returns "" if the file cannot be read, and
                                        // that empty value is still sent as the audio entry.
                                        String audio = convertAudio((String) recording);

                                        JSONObject json1 = new JSONObject();
                                        json1.put("ClientQuesId", "" + opArr.optJSONObject(1).optString("ClientQuesId"));
                                        json1.put("OptionId", "" + opArr.optJSONObject(1).optString("OptionId"));
                                        json1.put("optionValue", "" + audio);
                                        json1.put("Type", "audio");
                                        optionArr.put(json1);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Common.uploadError(act, "QuestionForm", "save.setOnClickListener-optionType:4,5", "" + e.getMessage());
                                    Common.showError(act, false);
                                }

                            } else if (optionType.getText().toString().equals("6")) {

                                try {
                                    TextView tv = cardItem.findViewById(R.id.selectedItems);
                                    // selectedItems holds comma-joined OptionIds, for example
                                    // "11,13" gives two ids to match.
                                    String selectedOptions[] = tv.getText().toString().split(",");

                                    for (int m = 0, n = selectedOptions.length; m < n; m++) {

                                        for (int k = 0, l = opArr.length(); k < l; k++) {
                                            JSONObject jo = opArr.optJSONObject(k);
                                            // Each selected id is matched against this question's
                                            // options, and the loop stops at the first match. The
                                            // placeholder text "Select" matches no OptionId, so an
                                            // empty selection adds nothing.
                                            if (jo.optString("OptionId").equals(selectedOptions[m])) {

                                                JSONObject json = new JSONObject();
                                                json.put("ClientQuesId", "" + opArr.optJSONObject(k).optString("ClientQuesId"));
                                                json.put("OptionId", "" + opArr.optJSONObject(k).optString("OptionId"));
                                                // For a multi-select answer the value sent is the
                                                // option's English text, whatever the display
                                                // language.
                                                json.put("optionValue", "" + opArr.optJSONObject(k).optString("optionEng"));
                                                json.put("Type", "");
                                                optionArr.put(json);
                                                break;
                                            }
                                        }

                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Common.uploadError(act, "QuestionForm", "save.setOnClickListener-optionType:6", "" + e.getMessage());
                                    Common.showError(act, false);

                                }


                            } else if (optionType.getText().toString().equals("7")) {

                                try {

                                    // The value sent is whatever text the date field shows, which
                                    // after a pick is in yyyy-MM-dd form.
                                    TextView tv = cardItem.findViewById(R.id.dateText);

                                    JSONObject json = new JSONObject();
                                    json.put("ClientQuesId", "" + opArr.optJSONObject(0).optString("ClientQuesId"));
                                    json.put("OptionId", "" + opArr.optJSONObject(0).optString("OptionId"));
                                    json.put("optionValue", "" + tv.getText().toString());
                                    json.put("Type", "");
                                    optionArr.put(json);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Common.uploadError(act, "QuestionForm", "save.setOnClickListener-optionType:7", "" + e.getMessage());
                                    Common.showError(act, false);

                                }


                            } else if (optionType.getText().toString().equals("8")) {
                                try {

                                    JSONObject json = new JSONObject();
                                    if (selectedSmiley != null) {
                                        // Read the same way as yes/no, but from the map that
                                        // setBack fills for smiley taps.
                                        JSONObject selopt = selectedSmiley.optJSONObject(ja.optJSONObject(i).optString("QuestionId"));

                                        if (selopt != null) {
                                            json.put("ClientQuesId", "" + selopt.optString("ClientQuesId"));
                                            json.put("OptionId", "" + selopt.optString("OptionId"));
                                            float val = selopt.optInt("optionValue");

                                            if (val > 0) {
                                                average = average + val;
                                                count++;
                                            }
                                            json.put("optionValue", "" + val);
                                            json.put("Type", "");
                                            optionArr.put(json);
                                        }
                                    }


                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Common.uploadError(act, "QuestionForm", "save.setOnClickListener-optionType:8", "" + e.getMessage());
                                    Common.showError(act, false);

                                }


                            }
                        }

                        // With no positive score, count stays 0 and the division is skipped, which
                        // avoids the NaN that 0/0 gives in float. For example, scores 4, 0 and 8
                        // give sum 12 and count 2, so the average is 6.
                        if (count > 0) {
                            average = average / count;
                        }
                        // Every header value is sent as a string, including the average.
                        mainObj.put("Device", "" + deviceId);
                        mainObj.put("ClientID", "" + clientId);
                        mainObj.put("RefKey", "" + refrenceKey);
                        mainObj.put("average", "" + average);

                        Log.d("mainObj", "" + mainObj);


                        // Hands mainObj, optionArr and detailsArr to Details and closes this
                        // screen.
                        detail();

                    } catch (Exception e) {
                        e.printStackTrace();
                        Common.uploadError(act, "QuestionForm", "save.setOnClickListener", "" + e.getMessage());
                        Common.showError(act, false);
                    }

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            Common.uploadError(act, "QuestionForm", "onCreate", "" + e.getMessage());
            Common.showError(act, false);
        }
    }

    /**
     * Fetches the question list with a Volley POST carrying the device id. On success it replaces
     * the local cache and builds the form. On failure it reports the error, and with no network it
     * only shows a toast.
     */
    public void getData() {
        try {
            if (new Common().isNetworkAvailable(act)) {

                // Touch is blocked while the request runs. Both the success and the error
                // callbacks call hideLoader to release it.
                showLoader();
                StringRequest stringRequest = new StringRequest(Request.Method.POST, Common.url + "GetQuestion.php",
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    hideLoader();
                                    Log.d("response =", "" + response);

                                    // The response must be a JSON array. Anything else throws
                                    // here, gets reported, and leaves the cache as it was.
                                    quesarr = new JSONArray(response);

                                    db = new DatabaseHelper(act);
                                    // The old cached rows are deleted before the new list is
                                    // stored, so the cache holds only the latest response.
                                    db.deletequestion();
                                    db.addQuestion(quesarr.toString());
                                    db.close();
                                    showData();

                                } catch (Exception e) {
                                    Log.d("exception occured", "" + e.toString());
                                    e.printStackTrace();
                                    Common.uploadError(act, "QuestionForm", "getData-onResponse", "" + e.getMessage());
                                    Common.showError(act, false);
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.d("error:->", "error Occured" + error.getMessage());
                                try {
                                    hideLoader();
                                    Common.uploadError(act, "QuestionForm", "getData-ErrorListener", "" + error.getMessage());
                                    Common.showError(act, false);

                                } catch (NullPointerException e) {
                                    Log.d("error:->", "NullPointerException " + error.getMessage());
                                }
                            }
                        }
                ) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> param = new HashMap<String, String>();

                        param.put("id", "" + deviceId);
                        return param;
                    }
                };

                // Volley delivers both callbacks on the main thread, so they can touch views
                // directly.
                VolleySingleton.getInstance(act).addRequestQueue(stringRequest);

            } else {
                try {
                    Toast.makeText(act, "No internet connection.", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Common.uploadError(act, "QuestionForm", "getData", "" + e.getMessage());
            Common.showError(act, false);
        }
    }

    /**
     * Turns the flat rows in quesarr into one JSON object per question with an "optioneng" array
     * of its options, then builds the cards. Grouping only joins adjacent rows, so rows of one
     * question that are split up by another question become separate entries.
     */
    public void showData() {
        try {
            int len = quesarr.length();

            // Both arrays are rebuilt from scratch, so calling showData again gives no duplicates.
            ja = new JSONArray();
            detailsArr = new JSONArray();

            try {
                // An empty list shows an alert whose OK button closes the activity.
                if (len > 0) {

                    for (int m = 0; m < len; m++) {
                        // The first row of a group supplies the question fields and also its own
                        // first option.
                        JSONObject jo = quesarr.getJSONObject(m);

                        JSONArray ja1 = new JSONArray();
                        JSONObject ques = new JSONObject();
                        ques.put("QuestionEng", "" + jo.optString("QuestionEng"));
                        ques.put("QuestionHindi", "" + jo.optString("QuestionHindi"));
                        ques.put("QuestionMarathi", "" + jo.optString("QuestionMarathi"));
                        ques.put("QuestionGujarati", "" + jo.optString("QuestionGujarati"));
                        ques.put("optionType", "" + jo.optString("optionType"));
                        ques.put("QuestionId", "" + jo.optString("QuestionId"));
                        ques.put("QuestionType", "" + jo.optString("QuestionType"));
                        JSONObject opJo = new JSONObject();
                        opJo.put("optionEng", "" + jo.optString("optionEng"));
                        opJo.put("optionHindi", "" + jo.optString("optionHindi"));
                        opJo.put("optionMarathi", "" + jo.optString("optionMarathi"));
                        opJo.put("optionGujarati", "" + jo.optString("optionGujarati"));
                        opJo.put("OptionId", "" + jo.optString("OptionId"));
                        opJo.put("optionImage", "" + jo.optString("optionImage"));
                        opJo.put("ClientQuesId", "" + jo.optString("ClientQuesId"));
                        opJo.put("optionValue", "" + jo.optString("optionValue"));
                        ja1.put(opJo);

                        // consecutive rows with the same QuestionId are options of one question
                        for (int n = m + 1; n < len; n++) {
                            JSONObject jo1 = quesarr.getJSONObject(n);
                            if (jo1.optString("QuestionId").equals(jo.optString("QuestionId"))) {
                                opJo = new JSONObject();
                                opJo.put("optionEng", "" + jo1.optString("optionEng"));
                                opJo.put("optionHindi", "" + jo1.optString("optionHindi"));
                                opJo.put("optionMarathi", "" + jo1.optString("optionMarathi"));
                                opJo.put("optionGujarati", "" + jo1.optString("optionGujarati"));
                                opJo.put("OptionId", "" + jo1.optString("OptionId"));
                                opJo.put("optionImage", "" + jo1.optString("optionImage"));
                                opJo.put("ClientQuesId", "" + jo1.optString("ClientQuesId"));
                                opJo.put("optionValue", "" + jo1.optString("optionValue"));
                                ja1.put(opJo);
                                // Moving m past each joined row keeps the outer loop from starting
                                // a new question at it. For example, rows with QuestionIds 5, 5, 7
                                // give question 5 with two options and then question 7.
                                m++;
                            } else {
                                break;
                            }
                        }

                        ques.put("optioneng", ja1);
                        // Only QuestionType "1" gets a card here. The rest go to Details through
                        // detailsArr.
                        if (jo.optString("QuestionType").equals("1")) {
                            ja.put(ques);
                        } else {
                            detailsArr.put(ques);
                        }

                    }

                    Log.d("realjson", "" + ja.toString());
                    Log.d("detailsArr", "" + detailsArr.toString());

                    // createTable reads ja, so it must run after ja is filled.
                    createTable();
                } else {
                    showAlert("No questions found.");
                }
            } catch (Exception e) {
                e.printStackTrace();
                Common.uploadError(act, "QuestionForm", "showData", "" + e.getMessage());
                Common.showError(act, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Common.uploadError(act, "QuestionForm", "showData", "" + e.getMessage());
            Common.showError(act, false);
        }
    }

    /**
     * Shows a message the user must confirm. Its OK button finishes the activity, so each caller's
     * alert ends this screen.
     */
    public void showAlert(String msg) {
        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(act);
            alertDialogBuilder.setMessage(msg)
                    .setCancelable(false); // alert will not close on outside click or back click

            alertDialogBuilder.setPositiveButton("OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // if this button is clicked, close
                            // current activity
                            dialog.cancel();
                            finish();

                        }
                    });

            AlertDialog a = alertDialogBuilder.create();
            a.show();
        } catch (Exception e) {

            Common.uploadError(act, "MainActivity", "showAlert", "" + e.getMessage());
            Common.showError(act, true);

            e.printStackTrace();
        }
    }

    /**
     * Builds one card per entry in ja, in order, and shows only the input that fits its
     * optionType. It also wires the listeners that fill the selection maps, the recording fields
     * and the date fields.
     */
    public void createTable() {
        try {
            // Old cards are cleared first, so rebuilding after a second showData does not double
            // the list.
            questionTable.removeAllViews();
            int len = ja.length();

            TableLayout.LayoutParams tl = new TableLayout.LayoutParams(
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT);

            for (int i = 0; i < len; i++) {
                final JSONObject jo = ja.getJSONObject(i);

                // Each card sits in its own table row. Width 0 with weight 1 makes the card fill
                // the row.
                TableRow tr = new TableRow(act);
                TableRow.LayoutParams tp = new TableRow.LayoutParams(0,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                tr.setLayoutParams(tl);
                tp.weight = 1;
                View cardItem = getLayoutInflater().inflate(R.layout.question_item, null);
                cardItem.setLayoutParams(tp);
                CardView view1 = cardItem.findViewById(R.id.card_view);
                LinearLayout br = cardItem.findViewById(R.id.br);
                MyTextView1 question = cardItem.findViewById(R.id.question);
                final Chronometer counterTime = cardItem.findViewById(R.id.counterTime);

                RatingBar fivestar = cardItem.findViewById(R.id.fiveStar);
                RatingBar tenstar = cardItem.findViewById(R.id.tenStar);
                final MultiSelectionSpinner spinner = cardItem.findViewById(R.id.itemslist);
                RadioGroup radioGroup = cardItem.findViewById(R.id.radiogroup);
                TableLayout yesnoTable = cardItem.findViewById(R.id.yesnoTable);
                final MyEditText feedback = cardItem.findViewById(R.id.feedback);
                final ImageButton record = cardItem.findViewById(R.id.record);
                TableLayout smileyTable = cardItem.findViewById(R.id.smileyTable);
                final MyTextView selectedItems = cardItem.findViewById(R.id.selectedItems);
                MyTextView optionType = cardItem.findViewById(R.id.optionType);

                // A fresh pair of lists is made per card and captured by that card's spinner
                // listener, so the labels and ids stay with their own question.
                final ArrayList<String> spinnerListId = new ArrayList<>();
                final ArrayList<String> spinnerList = new ArrayList<>();


                if (lang.equals("hi")) {
                    question.setText(jo.optString("QuestionHindi"));
                } else if (lang.equals("ma")) {
                    question.setText(jo.optString("QuestionMarathi"));
                } else if (lang.equals("gj")) {
                    question.setText(jo.optString("QuestionGujarati"));
                } else {
                    question.setText(jo.optString("QuestionEng"));
                }

                // The type is stored as hidden text in the card, which the save handler reads back
                // to decide how to collect the answer.
                optionType.setText(jo.optString("optionType"));

                JSONArray opJa = jo.optJSONArray("optioneng");

                // The separator below the last card is hidden.
                if (i == len - 1) {
                    br.setVisibility(View.GONE);
                }

                // Each branch sets the visibility of the inputs it names. Views a branch does not
                // name keep their visibility from the question_item layout.
                if (jo.optString("optionType").equals("2")) {
                    fivestar.setVisibility(View.VISIBLE);
                    tenstar.setVisibility(View.GONE);
                    spinner.setVisibility(View.GONE);
                    radioGroup.setVisibility(View.GONE);
                    feedback.setVisibility(View.GONE);
                    record.setVisibility(View.GONE);
                    selectedItems.setVisibility(View.GONE);

                } else if (jo.optString("optionType").equals("3")) {
                    radioGroup.setVisibility(View.GONE);
                    fivestar.setVisibility(View.GONE);
                    tenstar.setVisibility(View.VISIBLE);
                    spinner.setVisibility(View.GONE);
                    feedback.setVisibility(View.GONE);
                    record.setVisibility(View.GONE);
                    selectedItems.setVisibility(View.GONE);

                }
                // Yes or No
                else if (jo.optString("optionType").equals("1")) {
                    radioGroup.setVisibility(View.GONE);
                    yesnoTable.setVisibility(View.VISIBLE);
                    fivestar.setVisibility(View.GONE);
                    tenstar.setVisibility(View.GONE);
                    spinner.setVisibility(View.GONE);
                    feedback.setVisibility(View.GONE);
                    record.setVisibility(View.GONE);
                    selectedItems.setVisibility(View.GONE);

                    final TableLayout.LayoutParams tl1 = new TableLayout.LayoutParams(
                            android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                            android.view.ViewGroup.LayoutParams.WRAP_CONTENT);

                    // Each image and label cell is 40 dp tall after conversion by dpToPx. Width 0
                    // with weight 1 splits the row evenly among the options.
                    TableRow.LayoutParams tp1 = new TableRow.LayoutParams(0,
                            dpToPx(40, act));

                    final JSONArray opt = jo.optJSONArray("optioneng");

                    Log.d("opt", "" + opt.toString());
                    TableRow tr1 = new TableRow(act);
                    TableRow tr2 = new TableRow(act);
                    tr1.setLayoutParams(tl1);
                    tr2.setLayoutParams(tl1);
                    tp1.weight = 1;
                    final ArrayList<ImageView> smileyList = new ArrayList<>();

                    // Each option adds an image to the first row and its label to the second, so
                    // label a sits under image a.
                    for (int a = 0, l1 = opt.length(); a < l1; a++) {
                        ImageView smiley = new ImageView(act);
                        MyTextView tvOption = new MyTextView(act);

                        tvOption.setTextColor(getResources().getColor(R.color.black));
                        tvOption.setTypeface(tvOption.getTypeface(), Typeface.BOLD);

                        final JSONObject optJo = opt.optJSONObject(a);
                        Log.d("optionImage", "" + optJo.optString("optionImage"));
                        if (optJo.optString("optionImage") != null && !optJo.optString("optionImage").equals("")) {
                            Glide.with(act).load(Common.url + optJo.optString("optionImage")).into(smiley);
                        }
                        if (lang.equals("hi")) {
                            tvOption.setText(optJo.optString("optionHindi"));
                        } else if (lang.equals("ma")) {
                            tvOption.setText(optJo.optString("optionMarathi"));
                        } else if (lang.equals("gj")) {
                            tvOption.setText(optJo.optString("optionGujarati"));
                        } else {
                            tvOption.setText(optJo.optString("optionEng"));
                        }
                        smiley.setLayoutParams(tp1);
                        // Yes/no images get ids 10, 20, 30 and so on, and their labels get
                        // (a*10+1)*9, for example 9 and 99. Selection itself goes through
                        // smileyList, not these ids.
                        smiley.setId((a + 1) * 10);
                        final int b = a;
                        // All yes/no images start dimmed to 0.3. setBack1 raises the tapped one to
                        // full opacity.
                        smiley.setAlpha(0.3f);
                        smileyList.add(smiley);
                        smiley.setOnClickListener(new View.OnClickListener() {
                            @Override
                            @SuppressLint("NewApi")
                            public void onClick(View v) {
                                // The listener passes this card's own image list and QuestionId,
                                // so a tap changes only its own question's choice.
                                setBack1(opt, b, jo.optString("QuestionId"), smileyList);
                            }
                        });
                        tvOption.setLayoutParams(tp1);
                        tvOption.setId((a * 10 + 1) * 9);
                        tvOption.setGravity(Gravity.CENTER);
                        tvOption.setTextSize(15);
                        tvOption.setPadding(5, 5, 5, 5);

                        tr1.addView(smiley);

                        tr2.addView(tvOption);
                    }

                    yesnoTable.addView(tr1);
                    yesnoTable.addView(tr2);

                }
                // Feedback with voice recorder
                else if (jo.optString("optionType").equals("4")
                        || jo.optString("optionType").equals("5")) {
                    feedback.setVisibility(View.VISIBLE);
                    record.setVisibility(View.VISIBLE);
                    counterTime.setVisibility(View.VISIBLE);
                    radioGroup.setVisibility(View.GONE);
                    fivestar.setVisibility(View.GONE);
                    tenstar.setVisibility(View.GONE);
                    spinner.setVisibility(View.GONE);
                    selectedItems.setVisibility(View.GONE);

                    // Toggles recording for this card. A tap starts a new recording unless one is
                    // running, and otherwise stops it. Every card shares the same recorder and
                    // flags.
                    record.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Once a recording is stopped, isRecording is false, so the next tap
                            // on any card starts a new one.
                            if (!isRecording || !recorder || !mIsStarted) {

                                // The storage and microphone permissions are checked before
                                // recording. When either is missing, the permission flow runs and
                                // this tap records nothing.
                                int permissionWriteExternal = ContextCompat.checkSelfPermission(act, Manifest.permission.WRITE_EXTERNAL_STORAGE);

                                if (permissionWriteExternal == PackageManager.PERMISSION_GRANTED
                                        && ContextCompat.checkSelfPermission(act, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                                    isRecording = true;

                                    recorder = true;
                                    mIsStarted = true;

                                    // The file name is the current time to the second in
                                    // yyyyMMddHHmmss form, with ".3gp" added.
                                    String aname = new SimpleDateFormat("yyyyMMddHHmmss").format(System.currentTimeMillis());
                                    // The Feedback folder is created if missing. mkdir makes only
                                    // this one level under external storage.
                                    if (!new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + folderName).exists()) {
                                        new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + folderName).mkdir();
                                    }
                                    AudioSavePathInDevice =
                                            Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + folderName + "/"
                                                    + "AudioRecording" + aname + ".3gp";
                                    // MediaRecorderReady must come first, because it creates the
                                    // recorder and sets the output path that prepare and start
                                    // use.
                                    MediaRecorderReady();
                                    try {
                                        mediaRecorder.prepare();
                                        mediaRecorder.start();
                                        record.setColorFilter(Color.RED, PorterDuff.Mode.SRC_IN);
                                        isRecording = true;
                                        record.setEnabled(true);
                                        // The chronometer counts from the moment recording starts.
                                        counterTime.setBase(SystemClock.elapsedRealtime());
                                        counterTime.start();
                                        mIsStarted = true;
                                        // The path is tagged on this card's button only after
                                        // start succeeds, so a failed start leaves the card's
                                        // earlier tag in place.
                                        record.setTag(AudioSavePathInDevice);
                                    } catch (IllegalStateException e) {
                                        // On failure the recorder is released and isRecording
                                        // cleared, while recorder and mIsStarted keep their
                                        // values.
                                        e.printStackTrace();
                                        isRecording = false;
                                        mediaRecorder.release();
                                        Common.uploadError(act, "QuestionForm", "record.setOnClickListener", "" + e.getMessage());
                                        Common.showError(act, false);

                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        isRecording = false;
                                        mediaRecorder.release();
                                        Common.uploadError(act, "QuestionForm", "record.setOnClickListener", "" + e.getMessage());
                                        Common.showError(act, false);
                                    }
                                } else {
                                    getPermissions();
                                }
                            } else {
                                // Stops and releases the recorder, stops the timer and clears the
                                // red tint. The file on disk and this button's tag are kept for
                                // save.
                                mediaRecorder.stop();
                                mediaRecorder.release();
                                counterTime.stop();
                                counterTime.clearFocus();
                                record.clearColorFilter();
                                isRecording = false;
                            }

                        }
                    });
                } else if (jo.optString("optionType").equals("6")) {
                    feedback.setVisibility(View.GONE);
                    record.setVisibility(View.GONE);
                    radioGroup.setVisibility(View.GONE);
                    fivestar.setVisibility(View.GONE);
                    tenstar.setVisibility(View.GONE);
                    spinner.setVisibility(View.VISIBLE);
                    selectedItems.setVisibility(View.VISIBLE);

                    // The labels follow the chosen language and the ids follow the same order, so
                    // index k in both lists is one option.
                    int ln = opJa.length();

                    if (ln > 0) {
                        spinnerList.clear();
                        spinnerListId.clear();
                        for (int m = 0; m < ln; m++) {
                            JSONObject optJo = opJa.optJSONObject(m);
                            if (lang.equals("hi")) {
                                spinnerList.add(optJo.optString("optionHindi"));
                            } else if (lang.equals("ma")) {
                                spinnerList.add(optJo.optString("optionMarathi"));
                            } else if (lang.equals("gj")) {
                                spinnerList.add(optJo.optString("optionGujarati"));
                            } else {
                                spinnerList.add(optJo.optString("optionEng"));
                            }
                            spinnerListId.add(optJo.optString("OptionId"));

                        }
                    }

                    spinner.setItems(spinnerList);
                    spinner.setListener(new MultiSelectionSpinner.OnMultipleItemsSelectedListener() {
                        @Override
                        public void selectedIndices(List<Integer> indices) {
                            try {
                                if (indices.size() > 0) {

                                    selectedList = "";
                                    for (int i = 0, sz = indices.size(); i < sz && spinnerListId.size() > 0; i++) {
                                        if (i == sz - 1) {
                                            selectedList += spinnerListId.get(indices.get(i));
                                        } else {
                                            selectedList += spinnerListId.get(indices.get(i)) + ",";
                                        }
                                    }
                                    selectedItems.setText("" + selectedList);
                                    // Once something is chosen the id text is hidden. An empty
                                    // choice shows the "Select" placeholder instead.
                                    selectedItems.setVisibility(View.GONE);
                                } else {
                                    selectedList = "Select";
                                    selectedItems.setText("" + selectedList);
                                    selectedItems.setVisibility(View.VISIBLE);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                Common.uploadError(act, "QuestionForm", "spinner.setListener", "" + e.getMessage());
                                Common.showError(act, false);
                            }

                        }

                        @Override
                        public void selectedStrings(List<String> strings) {

                        }
                    });

                } else if (jo.optString("optionType").equals("7")) {
                    // Looked up only for type 7, since this is the only branch that uses it.
                    final MyTextView dateText = cardItem.findViewById(R.id.dateText);
                    radioGroup.setVisibility(View.GONE);
                    fivestar.setVisibility(View.GONE);
                    tenstar.setVisibility(View.GONE);
                    spinner.setVisibility(View.GONE);
                    feedback.setVisibility(View.GONE);
                    record.setVisibility(View.GONE);
                    selectedItems.setVisibility(View.GONE);
                    dateText.setVisibility(View.VISIBLE);
                    // tempDate points at the tapped field, so the picked date lands on it.
                    dateText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                tempDate = dateText;
                                // The picker starts on the shared calendar's date, which is today
                                // until some date field has been set.
                                new DatePickerDialog(act, date, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH)).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                                Common.uploadError(act, "QuestionForm", "createTable-optionType:7", "" + e.getMessage());
                                Common.showError(act, false);
                            }
                        }
                    });

                } else if (jo.optString("optionType").equals("8")) {
                    feedback.setVisibility(View.GONE);
                    record.setVisibility(View.GONE);
                    counterTime.setVisibility(View.GONE);
                    radioGroup.setVisibility(View.GONE);
                    fivestar.setVisibility(View.GONE);
                    tenstar.setVisibility(View.GONE);
                    spinner.setVisibility(View.GONE);
                    selectedItems.setVisibility(View.GONE);
                    smileyTable.setVisibility(View.VISIBLE);

                    final TableLayout.LayoutParams tl1 = new TableLayout.LayoutParams(
                            android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                            android.view.ViewGroup.LayoutParams.WRAP_CONTENT);

                    TableRow.LayoutParams tp1 = new TableRow.LayoutParams(0,
                            dpToPx(40, act));

                    final JSONArray opt = jo.optJSONArray("optioneng");

                    Log.d("opt", "" + opt.toString());
                    TableRow tr1 = new TableRow(act);
                    TableRow tr2 = new TableRow(act);
                    tr1.setLayoutParams(tl1);
                    tr2.setLayoutParams(tl1);
                    tp1.weight = 1;
                    final ArrayList<ImageView> smileyList = new ArrayList<>();

                    for (int a = 0, l1 = opt.length(); a < l1; a++) {
                        ImageView smiley = new ImageView(act);
                        MyTextView tvOption = new MyTextView(act);

                        tvOption.setTextColor(getResources().getColor(R.color.black));
                        tvOption.setTypeface(tvOption.getTypeface(), Typeface.BOLD);

                        final JSONObject optJo = opt.optJSONObject(a);
                        Log.d("optionImage", "" + optJo.optString("optionImage"));
                        if (optJo.optString("optionImage") != null && !optJo.optString("optionImage").equals("")) {
                            Glide.with(act).load(Common.url + optJo.optString("optionImage")).into(smiley);
                        }
                        if (lang.equals("hi")) {
                            tvOption.setText(optJo.optString("optionHindi"));
                        } else if (lang.equals("ma")) {
                            tvOption.setText(optJo.optString("optionMarathi"));
                        } else if (lang.equals("gj")) {
                            tvOption.setText(optJo.optString("optionGujarati"));
                        } else {
                            tvOption.setText(optJo.optString("optionEng"));
                        }
                        smiley.setLayoutParams(tp1);
                        smiley.setId(a + 1);
                        final int b = a;
                        smiley.setAlpha(0.5f);
                        smileyList.add(smiley);
                        smiley.setOnClickListener(new View.OnClickListener() {
                            @Override
                            @SuppressLint("NewApi")
                            public void onClick(View v) {
                                // The tap records this question's choice in selectedSmiley through
                                // setBack, using this card's own image list.
                                setBack(opt, b, jo.optString("QuestionId"), smileyList);
                            }
                        });
                        tvOption.setLayoutParams(tp1);
                        tvOption.setId((a + 1) * 9);
                        tvOption.setGravity(Gravity.CENTER);
                        tvOption.setTextSize(15);
                        tvOption.setPadding(5, 5, 5, 5);

                        tr1.addView(smiley);

                        tr2.addView(tvOption);
                    }

                    smileyTable.addView(tr1);
                    smileyTable.addView(tr2);
                }

                // Cards are added in ja order, which the save handler relies on when it pairs card
                // i with ja entry i.
                tr.addView(cardItem);
                questionTable.addView(tr);

            }

        } catch (Exception e) {
            e.printStackTrace();
            Common.uploadError(act, "QuestionForm", "createTable", "" + e.getMessage());
            Common.showError(act, false);
        }
    }

    /**
     * Highlights option b by finding images through the activity-wide ids a+1 and dims the others
     * to 0.5. It stores the chosen option as the whole selectedSmiley object, not keyed by
     * question.
     */
    public void setBackold(JSONArray opt, int b) {
        try {
            Log.d("inside", "setBack");
            int l1 = opt.length();
            for (int a = 0; a < l1; a++) {
                int i = a + 1;
                try {
                    // findViewById searches the whole activity, so it returns the first view with
                    // this id in the view tree.
                    ImageView imgBtn = findViewById(i);
                    if (a == b) {
                        Log.d("inside a=", "" + a);
                        imgBtn.setAlpha(1f);
                        selectedSmiley = opt.optJSONObject(a);
                        Log.d("selectedSmiley", "" + selectedSmiley.toString());
                    } else {
                        imgBtn.setAlpha(0.5f);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Common.uploadError(act, "QuestionForm", "setBack", "" + e.getMessage());
                    Common.showError(act, false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Common.uploadError(act, "QuestionForm", "setBack", "" + e.getMessage());
            Common.showError(act, false);
        }
    }

    /**
     * Marks option b as the smiley choice for quesId. It brightens that image, dims the card's
     * other images to 0.5, and stores the option under quesId in selectedSmiley. Each index has
     * its own try block, so one failing image does not stop the rest.
     */
    public void setBack(JSONArray opt, int b, String quesId, ArrayList<ImageView> smileyList) {
        try {
            Log.d("inside", "setBack");
            int l1 = opt.length();
            for (int a = 0; a < l1; a++) {
                try {
                    if (a == b) {
                        Log.d("inside a=", "" + a);
                        smileyList.get(a).setAlpha(1f);
                        // put replaces any earlier choice for the same question, so only the last
                        // tap is sent.
                        selectedSmiley.put(quesId, opt.optJSONObject(a));
                        Log.d("selectedSmiley", "" + selectedSmiley.toString());
                    } else {
                        smileyList.get(a).setAlpha(0.5f);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Common.uploadError(act, "QuestionForm", "setBack", "" + e.getMessage());
                    Common.showError(act, false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Common.uploadError(act, "QuestionForm", "setBack", "" + e.getMessage());
            Common.showError(act, false);
        }
    }

    /**
     * Yes/no version of setBackold. It finds images by the ids (a+1)*10, dims to 0.3, and stores
     * the chosen option as the whole selectedYesorNo object.
     */
    public void setBack1old(JSONArray opt, int b, String quesID) {
        try {
            Log.d("inside", "setBack");
            int l1 = opt.length();
            for (int a = 0; a < l1; a++) {
                int i = (a + 1) * 10;
                try {
                    ImageView imgBtn = findViewById(i);
                    if (a == b) {
                        Log.d("inside a=", "" + a);
                        imgBtn.setAlpha(1f);
                        selectedYesorNo = opt.optJSONObject(a);
                        Log.d("selectedYesorNo", "" + selectedYesorNo.toString());
                    } else {
                        imgBtn.setAlpha(0.3f);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Common.uploadError(act, "QuestionForm", "setBack1", "" + e.getMessage());
                    Common.showError(act, false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Common.uploadError(act, "QuestionForm", "setBack1", "" + e.getMessage());
            Common.showError(act, false);
        }
    }

    /**
     * Yes/no version of setBack. It stores the tapped option under quesID in selectedYesorNo and
     * dims the card's other images to 0.3.
     */
    public void setBack1(JSONArray opt, int b, String quesID, ArrayList<ImageView> smileyList) {
        try {
            Log.d("inside", "setBack");
            int l1 = opt.length();
            for (int a = 0; a < l1; a++) {
                try {
                    if (a == b) {
                        Log.d("inside a=", "" + a);
                        smileyList.get(a).setAlpha(1f);
                        selectedYesorNo.put(quesID, opt.optJSONObject(a));
                        Log.d("selectedYesorNo", "" + selectedYesorNo.toString());
                    } else {
                        smileyList.get(a).setAlpha(0.3f);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Common.uploadError(act, "QuestionForm", "setBack1", "" + e.getMessage());
                    Common.showError(act, false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Common.uploadError(act, "QuestionForm", "setBack1", "" + e.getMessage());
            Common.showError(act, false);
        }
    }


    /**
     * Creates a new MediaRecorder that records the microphone to a 3GP file with AAC audio at
     * AudioSavePathInDevice. MediaRecorder needs the source set before the format, and the format
     * before the encoder and output file. The caller must still call prepare and start.
     */
    public void MediaRecorderReady() {
        try {
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setOutputFile(AudioSavePathInDevice);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            Common.uploadError(act, "QuestionForm", "MediaRecorderReady", "" + e.getMessage());
            Common.showError(act, false);
        }
    }

    /**
     * Formats the shared calendar as yyyy-MM-dd with the US locale, so the digits do not depend on
     * the device language. It writes into tempDate, which must have been set by a date field tap.
     */
    private void updateLabel() {
        try {
            String myFormat = "yyyy-MM-dd";
            SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
            tempDate.setText(sdf.format(myCalendar.getTime()));
        } catch (Exception e) {
            e.printStackTrace();
            Common.uploadError(act, "QuestionForm", "updateLabel", "" + e.getMessage());
            Common.showError(act, false);
        }
    }


    /**
     * Reads the whole file at path in 1024-byte chunks and returns it as Base64 text. It returns
     * "" if the file cannot be opened or read. Base64.DEFAULT inserts line breaks into long
     * output.
     */
    public String convertAudio(String path) {

        String audioText = "";
        try (FileInputStream fis = new FileInputStream(path)) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] b = new byte[1024];
            int readNum;
            while ((readNum = fis.read(b)) != -1) {
                bos.write(b, 0, readNum);
            }
            audioText = Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);


        } catch (IOException e) {
            e.printStackTrace();
            Common.uploadError(act, "QuestionForm", "convertAudio", "" + e.getMessage());
            Common.showError(act, false);
        }
        return audioText;
    }

    /**
     * Shows the loading image and makes the window ignore touches until hideLoader clears the
     * flag.
     */
    private void showLoader() {
        try {
            uploader.setVisibility(View.VISIBLE);
            act.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        } catch (Exception e) {
            e.printStackTrace();
            Common.uploadError(act, "QuestionForm", "showLoader", "" + e.getMessage());
            Common.showError(act, false);
        }
    }

    private void hideLoader() {
        try {
            uploader.setVisibility(View.GONE);
            act.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        } catch (Exception e) {
            e.printStackTrace();
            Common.uploadError(act, "QuestionForm", "hideLoader", "" + e.getMessage());
            Common.showError(act, false);
        }
    }

    /**
     * Passes the three JSON strings to Details in one bundle, then finishes this activity so Back
     * does not return to the filled form.
     */
    public void detail() {
        try {
            Intent intent = new Intent(act, Details.class);
            Bundle b = new Bundle();
            b.putString("mainObj", mainObj.toString());
            b.putString("optionArr", optionArr.toString());
            b.putString("detailsArr", detailsArr.toString());
            intent.putExtras(b);
            startActivity(intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
            Common.uploadError(act, "QuestionForm", "detail", "" + e.getMessage());
            Common.showError(act, false);
        }

    }


    /**
     * Converts dp to pixels using the screen's horizontal dpi over the 160 dpi baseline. For
     * example, at xdpi 320, 40 dp gives round(40 * 2.0) = 80 px.
     */
    public int dpToPx(int dp, Context ctx) {
        DisplayMetrics displayMetrics = ctx.getResources().getDisplayMetrics();
        int px = Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
        return px;
    }

    /************ PERMISSION CODE ****************/

    private final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;

    /**
     * Asks for storage, microphone and phone-state access. Permissions that are missing and have
     * no rationale to show first get an explanation dialog. Otherwise the missing ones are
     * requested directly, and nothing happens when all are granted.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void getPermissions() {

        List<String> permissionsNeeded = new ArrayList<String>();

        final List<String> permissionsList = new ArrayList<String>();
        // addPermission adds any missing permission to permissionsList. It returns false only when
        // the permission is missing and no rationale is to be shown, and only then is a label
        // added for the dialog.
        if (!addPermission(permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            permissionsNeeded.add("Read or write External storage");
        if (!addPermission(permissionsList, Manifest.permission.RECORD_AUDIO))
            permissionsNeeded.add("Audio Recorder");
        if (!addPermission(permissionsList, Manifest.permission.READ_PHONE_STATE))
            permissionsNeeded.add("Phone Status");

        if (permissionsList.size() > 0) {
            if (permissionsNeeded.size() > 0) {
                // Need Rationale
                String message = "You need to grant access to " + permissionsNeeded.get(0);
                for (int i = 1; i < permissionsNeeded.size(); i++)
                    message = message + ", " + permissionsNeeded.get(i);
                showMessageOKCancel(message,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The system request runs only after the user taps OK. Cancel
                                // leads to showAlert, which closes the screen.
                                requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
                                        REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
                            }
                        });
                return;
            } else {
                requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
                        REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
            }
        }
    }


    /**
     * Returns true when the permission is already granted, or when it is missing but the system
     * says a rationale should be shown.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean addPermission(List<String> permissionsList, String permission) {

        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            if (!shouldShowRequestPermissionRationale(permission))
                return false;
        }
        return true;
    }

    /**
     * Shows the permission explanation. OK runs okListener, and Cancel dismisses the dialog and
     * shows an alert whose OK finishes the activity.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        try {
            new android.support.v7.app.AlertDialog.Builder(act)
                    .setMessage(message)
                    .setPositiveButton("OK", okListener)
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.cancel();
                            showAlert("Some Permissions Denied, the app might not work properly");
                        }
                    })
                    .create()
                    .show();
        } catch (Exception e) {

            Common.uploadError(act, "MainActivity", "showMessageOKCancel", "" + e.getMessage());
            Common.showError(act, true);

            e.printStackTrace();
        }
    }

    /**
     * Handles the answer to the request made by getPermissions. If any of the three permissions
     * ends up denied, an alert is shown whose OK finishes the activity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS: {
                Map<String, Integer> perms = new HashMap<String, Integer>();
                // Initial
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.RECORD_AUDIO, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.READ_PHONE_STATE, PackageManager.PERMISSION_GRANTED);

                // Fill with results
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);


                if (perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                        || perms.get(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
                        || perms.get(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
                        ) {
                    showAlert("Some Permissions Denied, the app might not work properly");
                }
            }
            break;
            default:
                // Results for any other request code go to the superclass unchanged.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

}
