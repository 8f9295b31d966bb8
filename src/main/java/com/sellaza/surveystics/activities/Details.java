/*
 * Shows survey questions passed in as JSON intent extras, one card per question, then collects the
 * answers and posts them with Volley, or stores them locally when offline. onCreate parses the
 * extras, reads the language preference and stored rows, and wires the buttons. It then calls
 * createTable, which builds the cards and copies each question's type into a hidden optionType
 * view. The save handler reads that view to decide which widget holds the answer. Row i of
 * questionTable must match entry i of detailsArr. The date questions share myCalendar and
 * tempDate, and upload blocks touches until a response arrives.
 */
package com.sellaza.surveystics.activities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import cdflynn.android.library.checkview.CheckView;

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
import com.sellaza.surveystics.others.MyTextView1;
import com.sellaza.surveystics.others.VolleySingleton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Details extends AppCompatActivity
{
/**
 * Parsed from the "mainObj" extra. On each save, put replaces its "feedback" and "weekno" keys, so
 * repeated saves overwrite rather than accumulate.
 */
JSONObject mainObj;
    DatabaseHelper db;
    Activity act;
    TableLayout questionTable;
    /**
     * detailsArr holds the questions in the order the cards are built; optionArr starts as the
     * "optionArr" extra's entries and then collects the answer objects built on save.
     */
    JSONArray detailsArr,optionArr;
    ImageButton save, uploader;
    CheckView mCheckView;
    /**
     * Overlays shown by popupSuccess and popupError; they stay visible until one of the OK buttons
     * finishes the activity.
     */
    RelativeLayout rlcheck,rlError;
Button okBtn,okBtn2;
TextView thankyouText, errorText;
ImageView clientLogo;
/**
 * tempDate points at the date TextView last tapped, so updateLabel knows which card to write into;
 * it stays null until a date field is tapped.
 */
TextView clientName, heading, tempDate;
    SharedPreferences chkLang;
/**
 * Overwritten in onCreate from the "language" preference. "hi", "ma" and "gj" pick the Hindi,
 * Marathi and Gujarati JSON fields; any other value falls back to the English fields.
 */
String lang= "en";
/**
 * Empty unless a stored row is found in onCreate; it is sent as "weekno", and while it is empty a
 * successful upload stores the server's weekno.
 */
String weekNo="";
/**
 * One calendar for every date question, so each picker opens at the date picked last, or at today
 * when none has been picked.
 */
Calendar myCalendar = Calendar.getInstance();
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detailcard);
        // All setup runs in one try, so an exception at any step, such as a missing extra or
        // malformed JSON, skips the remaining steps, including wiring the save button and building
        // the table.
        try {
            act=this;
            save=findViewById(R.id.submit);
            questionTable=findViewById(R.id.questionTable);
            uploader= findViewById(R.id.uploader);
            mCheckView= findViewById(R.id.check);
            rlcheck= findViewById(R.id.rlcheck);
            rlError= findViewById(R.id.rlError);
            okBtn=findViewById(R.id.okBtn);
            okBtn2=findViewById(R.id.okBtn2);
            thankyouText=findViewById(R.id.thankyouText);
            errorText=findViewById(R.id.errorText);
            clientLogo= findViewById(R.id.clientLogo);
            clientName= findViewById(R.id.clientName);
            heading= findViewById(R.id.heading);

            // Each of the three extras must be a JSON string; if the intent has no extras, b is
            // null and the exception lands in the catch below.
            Bundle b=getIntent().getExtras();
            mainObj= new JSONObject(b.getString("mainObj"));
            detailsArr=new JSONArray(b.getString("detailsArr"));
            optionArr= new JSONArray(b.getString("optionArr"));
            chkLang=getSharedPreferences("chklang",MODE_PRIVATE);
            lang=chkLang.getString("language","en");
            db= new DatabaseHelper(act);
            // Only column 1 of the first row returned for Common().getDate() is used; with no row,
            // weekNo keeps its empty default.
            Cursor cs=db.viewWeekNo(new Common().getDate());
            if(cs.getCount()>0)
            {
                if(cs.moveToNext())
                    weekNo=cs.getString(1);
            }
            cs.close();

            // Columns 4, 5, 7 and 8 of the first row fill the client name, logo, heading and
            // thank-you text; with no row, the layout's defaults remain.
            Cursor cr=db.viewUser();
            if(cr.getCount()>0)
            {
                if(cr.moveToNext())
                {
                clientName.setText(cr.getString(4));
                }
                heading.setText(cr.getString(7));
                // An empty column 7 hides the heading instead of leaving a blank line.
                if(heading.getText().toString().equals(""))
                    heading.setVisibility(View.GONE);
                thankyouText.setText(cr.getString(8));
                // A non-empty column 5 is appended to Common.url, and the image it points to is
                // loaded as a bitmap scaled to 100 by 100.
                if(!cr.getString(5).equals(""))
                    Glide.with(act).load(Common.url+cr.getString(5)).asBitmap().override(100,100).into(clientLogo);
            }
            cr.close();
            // The helper is closed here; upload opens a new one each time it needs the database.
            db.close();
            // Both OK buttons simply close the activity, whichever overlay, success or error, is
            // showing.
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            okBtn2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            // Rebuilds the answer list from the current widget states, drops empty values, stores
            // the result in mainObj and calls upload.
            save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                            try
                            {
                                // Each save starts from the entries passed in the intent, so a
                                // second save after a failed upload sends each answer once.
                                optionArr= new JSONArray(getIntent().getExtras().getString("optionArr"));
                                // Child i of the table is paired with detailsArr entry i. This
                                // holds because createTable adds exactly one row per question, in
                                // order.
                                int qLen=questionTable.getChildCount();
                                for(int i=0;i<qLen;i++)
                                {
                                    View cardItem=questionTable.getChildAt(i);
                                    // The options of question i. Each answer takes its
                                    // ClientQuesId and OptionId from an entry here, usually entry
                                    // 0.
                                    JSONArray opArr=detailsArr.optJSONObject(i).optJSONArray("optioneng");
                                    // The hidden optionType view holds the question type copied
                                    // from the JSON in createTable. Any unlisted type adds no
                                    // answer.
                                    TextView optionType=cardItem.findViewById(R.id.optionType);
                                    // Types 2 and 3 differ only in which rating bar is read. The
                                    // float rating is stored as text, so three stars gives "3.0",
                                    // and an untouched bar gives "0.0", which the filter below
                                    // drops.
                                    if(optionType.getText().toString().equals("2") || optionType.getText().toString().equals("3"))
                                    {
                                        try 
                                        {
                                            RatingBar rb= cardItem.findViewById(optionType.getText().toString().equals("2") ? R.id.fiveStar : R.id.tenStar);
                                            JSONObject json= new JSONObject();
                                            json.put("ClientQuesId", ""+opArr.optJSONObject(0).optString("ClientQuesId"));
                                            json.put("OptionId",""+opArr.optJSONObject(0).optString("OptionId"));
                                            json.put("optionValue",""+rb.getRating());
                                            json.put("Type","");
                                            optionArr.put(json);
                                        }
                                        catch(Exception e)
                                        {
                                            e.printStackTrace();
                                            Common.uploadError(act,"Details","save.setOnClickListener-optionType:2",""+e.getMessage());
                                            Common.showError(act,false);
                                        }
                                    }
                                    else if(optionType.getText().toString().equals("1"))
                                    {
                                        try 
                                        {
                                            RadioGroup rg=cardItem.findViewById(R.id.radiogroup);
                                            JSONObject json= new JSONObject();
                                            // If no button is checked, getCheckedRadioButtonId
                                            // returns -1, so the else branch runs and sends option
                                            // 1's values.
                                            if(rg.getCheckedRadioButtonId()==R.id.r1)
                                            {
                                                json.put("ClientQuesId", ""+opArr.optJSONObject(0).optString("ClientQuesId"));
                                                json.put("OptionId",""+opArr.optJSONObject(0).optString("OptionId"));
                                                json.put("optionValue", ""+opArr.optJSONObject(0).optString("optionEng"));
                                                json.put("Type","");
                                            }
                                            else
                                            {
                                                json.put("ClientQuesId", ""+opArr.optJSONObject(1).optString("ClientQuesId"));
                                                json.put("OptionId",""+opArr.optJSONObject(1).optString("OptionId"));
                                                json.put("optionValue",""+opArr.optJSONObject(1).optString("optionEng"));
                                                json.put("Type","");
                                            }
                                            optionArr.put(json);
                                        }
                                        catch(Exception e)
                                        {
                                            e.printStackTrace();
                                            Common.uploadError(act,"Details","save.setOnClickListener-optionType:1",""+e.getMessage());
                                            Common.showError(act,false);
                                        }
                                    }
                                    else  if(optionType.getText().toString().equals("4") || optionType.getText().toString().equals("5"))
                                    {
                                        try 
                                        {
                                            // Types 4 and 5 send the typed text as is; an empty
                                            // field gives "", which the filter below removes.
                                            EditText et=cardItem.findViewById(R.id.details);
                                            JSONObject json= new JSONObject();
                                            json.put("ClientQuesId", ""+opArr.optJSONObject(0).optString("ClientQuesId"));
                                            json.put("OptionId",""+opArr.optJSONObject(0).optString("OptionId"));
                                            json.put("optionValue", ""+et.getText().toString());
                                            json.put("Type","");
                                            optionArr.put(json);
                                        }
                                        catch(Exception e)
                                        {
                                            e.printStackTrace();
                                            Common.uploadError(act,"Details","save.setOnClickListener-optionType:4,5",""+e.getMessage());
                                            Common.showError(act,false);
                                        }
                                    }
                                    else if(optionType.getText().toString().equals("6"))
                                    {
                                        try 
                                        {
                                            // The text holds OptionIds joined by commas, for
                                            // example "12,14". Each id is matched against the
                                            // options, and only the first option with that id adds
                                            // an entry. A text matching no OptionId, such as
                                            // "Select", adds nothing.
                                            TextView tv=cardItem.findViewById(R.id.selectedItems);
                                            String[] seletedOptions=tv.getText().toString().split(",");
                                            int n=seletedOptions.length;
                                            for(int m=0;m<n;m++)
                                            {
                                                int l=opArr.length();
                                                for(int k=0;k<l;k++)
                                                {
                                                    JSONObject jo=opArr.optJSONObject(k);
                                                    if(jo.optString("OptionId").equals(seletedOptions[m]))
                                                    {
                                                        JSONObject json= new JSONObject();
                                                        json.put("ClientQuesId", ""+opArr.optJSONObject(k).optString("ClientQuesId"));
                                                        json.put("OptionId",""+opArr.optJSONObject(k).optString("OptionId"));
                                                        json.put("optionValue", ""+opArr.optJSONObject(k).optString("optionEng"));
                                                        json.put("Type","");
                                                        optionArr.put(json);
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                        catch(Exception e)
                                        {
                                            e.printStackTrace();
                                            Common.uploadError(act,"Details","save.setOnClickListener-optionType:6",""+e.getMessage());
                                            Common.showError(act,false);
                                        }
                                    }
                                    else if(optionType.getText().toString().equals("7"))
                                    {
                                        try 
                                        {
                                            // Sends the displayed text. Once a date is picked,
                                            // updateLabel has set it to yyyy-MM-dd; otherwise the
                                            // layout's default text is sent.
                                            TextView tv=cardItem.findViewById(R.id.dateText);
                                            JSONObject json= new JSONObject();
                                            json.put("ClientQuesId", ""+opArr.optJSONObject(0).optString("ClientQuesId"));
                                            json.put("OptionId",""+opArr.optJSONObject(0).optString("OptionId"));
                                            json.put("optionValue", ""+tv.getText().toString());
                                            json.put("Type","");
                                            optionArr.put(json);
                                        }
                                        catch(Exception e)
                                        {
                                            e.printStackTrace();
                                            Common.uploadError(act,"Details","save.setOnClickListener-optionType:7",""+e.getMessage());
                                            Common.showError(act,false);
                                        }
                                    }
                                }
                                // Keeps only answers whose optionValue is neither "" nor "0.0".
                                // This applies to the entries from the intent as well, and a typed
                                // "0.0" is dropped too.
                                JSONArray jsonArray= new JSONArray();
                                int l=optionArr.length();
                                for(int i=0;i<l;i++)
                                {
                                    try
                                    {
                                        JSONObject obj=optionArr.optJSONObject(i);
                                        if(!obj.optString("optionValue").equals("") && !obj.optString("optionValue").equals("0.0"))
                                            jsonArray.put(obj);
                                    }
                                    catch (Exception e)
                                    {
                                        e.printStackTrace();
                                        Common.uploadError(act,"Details","save.setOnClickListener",""+e.getMessage());
                                        Common.showError(act,false);
                                    }
                                }
                                // The filtered answers and weekNo are added to the intent's
                                // object, and the whole object becomes the upload payload.
                                mainObj.put("feedback",jsonArray);
                                mainObj.put("weekno",weekNo);
                                Log.d("mainObj",""+mainObj);
                                upload(mainObj);
                            }
                            catch(Exception e)
                            {
                                e.printStackTrace();
                                Common.uploadError(act,"Details","save.setOnClickListener",""+e.getMessage());
                                Common.showError(act,false);
                            }
                }
            });
            createTable();

        }
        catch(Exception e)
        {
            e.printStackTrace();
            Common.uploadError(act,"Details","onCreate",""+e.getMessage());
            Common.showError(act,false);
        }
    }

    /**
     * Formats myCalendar as yyyy-MM-dd with Locale.US, so the digits stay ASCII on any device
     * locale. For example, month index 2 and day 5 print as "-03-05".
     */
    private void updateLabel() {
        try
        {
            String myFormat = "yyyy-MM-dd";
            SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
            // If no date field has been tapped, tempDate is null and the exception is caught
            // below.
            tempDate.setText(sdf.format(myCalendar.getTime()));

        }
        catch(Exception e)
        {
            e.printStackTrace();
            Common.uploadError(act,"Details","updateLabel",""+e.getMessage());
            Common.showError(act,false);
        }
    }

    /**
     * DatePicker months are zero-based, as are Calendar.MONTH values, so monthOfYear is stored
     * unchanged and updateLabel adds one when it prints.
     */
    DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateLabel();
        }

    };

    /**
     * With a network, POSTs the JSON as the form field "feedback" and reacts to the server's
     * StatusCode. Without one, it saves the JSON string through addFeedback and shows the success
     * overlay as if sent.
     */
    public void upload(final JSONObject json)
    {
        if(new Common().isNetworkAvailable(act))
        {
            // showLoader makes the window ignore touches, which blocks a second save while this
            // request runs; both callbacks call hideLoader first to undo it.
            showLoader();
            StringRequest stringRequest = new StringRequest(Request.Method.POST, Common.url+"AddFeedback.php",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try{
                                hideLoader();
                                Log.d("response =", ""+response);
                                JSONObject resJo=new JSONObject(response.trim());
                                // "100" counts as success. Any other code shows the server's
                                // Message text in the error overlay.
                                if(resJo.optString("StatusCode").equals("100"))
                                {
                                    // A weekno is stored only when none was found in onCreate: old
                                    // rows are deleted first, then the server's value is added
                                    // with the value of Common().getDate().
                                    if(weekNo.equals(""))
                                    {
                                        db=new DatabaseHelper(act);
                                        db.deleteWeekNo();
                                        db.addWeekNo(resJo.optString("weekno"),new Common().getDate());
                                        db.close();
                                    }
                                    popupSuccess();
                                }
                                else
                                {
                                    errorText.setText(""+resJo.optString("Message"));
                                    popupError();
                                }

                            }catch(Exception e)
                            {
                                // Output that is not JSON is shown raw in the error overlay, so
                                // the user still sees what the server returned.
                                Log.d("exception occured",""+e.toString());
                                e.printStackTrace();
                                errorText.setText(""+response);
                                popupError();
                                Common.uploadError(act, "Details", "upload-onResponse", "" + e.getMessage());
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
                                Common.uploadError(act, "Details", "upload-ErrorListener", "" + error.getMessage());
                                Common.showError(act, false);

                            } catch (NullPointerException ne) {
                                Log.d("error:->", "NullPointerException " + error.getMessage());
                            }

                        }
                    }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> map = new HashMap<>();
                    map.put("feedback", "" + json.toString());
                    return map;
                }
            };
            // Queued on the app-wide queue from VolleySingleton; Volley delivers both callbacks on
            // the main thread, so they may touch views.
            VolleySingleton.getInstance(act).addRequestQueue(stringRequest);

        }
        else
        {
            try
            {
                // Offline path: the same JSON that would have been posted is kept as a single
                // string for a later send.
                db=new DatabaseHelper(act);
                db.addFeedback(json.toString());
                db.close();
                Toast.makeText(act, "No internet connection.Data stored offline.", Toast.LENGTH_SHORT).show();
                popupSuccess();
            }
            catch(Exception e)
            {
                e.printStackTrace();
                Common.uploadError(act,"Details","upload-else",""+e.getMessage());
                Common.showError(act,false);
            }
        }
    }
    /**
     * Shows the success overlay and plays the check animation; errors are reported but never shown
     * to the user.
     */
    public void popupSuccess()
    {
        try
        {
            rlcheck.setVisibility(View.VISIBLE);
            mCheckView.check();

        }
        catch(Exception e)
        {
            e.printStackTrace();
            Common.uploadError(act,"Details","popupSuccess",""+e.getMessage());
        }
    }
    /**
     * Shows the error overlay, whose text upload has already set.
     */
    public void popupError()
    {
        try
        {
            rlError.setVisibility(View.VISIBLE);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            Common.uploadError(act,"Details","popupError",""+e.getMessage());
        }
    }
    /**
     * Plays the loading GIF in the uploader button and sets FLAG_NOT_TOUCHABLE, so the window
     * ignores all touches until hideLoader clears it.
     */
    private void showLoader()
    {
        try
        {
            Glide.with(act).load(R.drawable.loading).asGif().crossFade().into(uploader);
            uploader.setVisibility(View.VISIBLE);
            act.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            Common.uploadError(act,"Details","showLoader",""+e.getMessage());
            Common.showError(act,false);
        }
    }
    /**
     * Hides the loader and clears FLAG_NOT_TOUCHABLE; it must run on every response path, or the
     * screen stays unresponsive.
     */
    private void hideLoader() {
        try
        {
            uploader.setVisibility(View.GONE);
            act.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            Common.uploadError(act,"Details","hideLoader",""+e.getMessage());
            Common.showError(act,false);
        }
    }
    /**
     * Builds one TableRow with one inflated card per question, in detailsArr order, showing only
     * the widget that matches the question's optionType.
     */
    public void createTable()
    {
        try
        {
            // Clearing first means a second call rebuilds the rows instead of adding duplicates,
            // which keeps row i aligned with detailsArr i.
            questionTable.removeAllViews();
            int len=detailsArr.length();
            TableLayout.LayoutParams tl=new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,TableLayout.LayoutParams.WRAP_CONTENT);
            // The loop runs inside a single try, so an exception in one question, such as a
            // missing "optioneng" array on a type 6 question, stops all later rows from being
            // built.
            for(int i=0; i<len; i++)
            {
                JSONObject jo=detailsArr.getJSONObject(i);
                TableRow tr= new TableRow(act);
                // Width 0 with weight 1 makes the single card fill the row's width.
                TableRow.LayoutParams tp= new TableRow.LayoutParams(0,TableRow.LayoutParams.MATCH_PARENT);
                tr.setLayoutParams(tl);
                tp.weight=1;
                // Inflated with no parent, so the root layout params in the XML are dropped; the
                // row params set on the next line replace them.
                View cardItem=getLayoutInflater().inflate(R.layout.personcard,null);
                cardItem.setLayoutParams(tp);
                MyTextView1 question=cardItem.findViewById(R.id.question);
                Chronometer counterTime=cardItem.findViewById(R.id.counterTime);
                RatingBar fivestar =cardItem.findViewById(R.id.fiveStar);
                RatingBar tenstar=cardItem.findViewById(R.id.tenStar);
                MultiSelectionSpinner spinner=cardItem.findViewById(R.id.itemslist);
                RadioGroup radioGroup = cardItem.findViewById(R.id.radiogroup);
                EditText feedback=cardItem.findViewById(R.id.details);
                ImageButton record=cardItem.findViewById(R.id.record);
                TableLayout layout=cardItem.findViewById(R.id.smileyTable);
                TextView selectedItems=cardItem.findViewById(R.id.selectedItems);
                final TextView optionType=cardItem.findViewById(R.id.optionType);
                final TextView dateText=cardItem.findViewById(R.id.dateText);
                // Parallel lists: the label at index k and the OptionId at index k belong to the
                // same option, which lets the spinner's indices map back to ids.
                ArrayList<String> spinnerListId = new ArrayList<String>();
                ArrayList<String> spinnerList = new ArrayList<String>();
               	if(lang.equals("hi"))
                    question.setText(jo.optString("QuestionHindi"));
                else if(lang.equals("ma"))
                    question.setText(jo.optString("QuestionMarathi"));
                else if(lang.equals("gj"))
                    question.setText(jo.optString("QuestionGujarati"));
                else
                    question.setText(jo.optString("QuestionEng"));

                // The hidden copy of the type that the save handler reads to find the answer
                // widget; the types handled here and on save are "1" to "7".
                optionType.setText(jo.optString("optionType"));
                JSONArray opJa=jo.optJSONArray("optioneng");

                // Each branch hides the other answer widgets; a type not listed keeps the layout's
                // default visibility.
                if(jo.optString("optionType").equals("2")) //fivestar
                {
                    fivestar.setVisibility(View.VISIBLE);
                    tenstar.setVisibility(View.GONE);
                    spinner.setVisibility(View.GONE);
                    radioGroup.setVisibility(View.GONE);
                    feedback.setVisibility(View.GONE);
                    record.setVisibility(View.GONE);
                    selectedItems.setVisibility(View.GONE);
                }
                else if(jo.optString("optionType").equals("3"))
                {
                    radioGroup.setVisibility(View.GONE);
                    fivestar.setVisibility(View.GONE);
                    tenstar.setVisibility(View.VISIBLE);
                    spinner.setVisibility(View.GONE);
                    feedback.setVisibility(View.GONE);
                    record.setVisibility(View.GONE);
                    selectedItems.setVisibility(View.GONE);
                }

                else if(jo.optString("optionType").equals("1"))
                {
                    radioGroup.setVisibility(View.VISIBLE);
                    fivestar.setVisibility(View.GONE);
                    tenstar.setVisibility(View.GONE);
                    spinner.setVisibility(View.GONE);
                    feedback.setVisibility(View.GONE);
                    record.setVisibility(View.GONE);
                    selectedItems.setVisibility(View.GONE);
                }
                else if(jo.optString("optionType").equals("7")) //date
                {
                    radioGroup.setVisibility(View.GONE);
                    fivestar.setVisibility(View.GONE);
                    tenstar.setVisibility(View.GONE);
                    spinner.setVisibility(View.GONE);
                    feedback.setVisibility(View.GONE);
                    record.setVisibility(View.GONE);
                    selectedItems.setVisibility(View.GONE);
                    dateText.setVisibility(View.VISIBLE);
                    // Sets tempDate to this card's field before opening the picker, so the shared
                    // date listener writes into the card that was tapped.
                    dateText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try
                            {
                                tempDate = dateText;
                                new DatePickerDialog(act,date,myCalendar.get(Calendar.YEAR),myCalendar.get(Calendar.MONTH),myCalendar.get(Calendar.DAY_OF_MONTH)).show();
                            }
                            catch(Exception e)
                            {
                                e.printStackTrace();
                                Common.uploadError(act,"Details","createTable-optionType:7",""+e.getMessage());
                                Common.showError(act,false);
                            }
                        }
                    });

                }
                else if(jo.optString("optionType").equals("4") || jo.optString("optionType").equals("5")) //feedback
                {

                    feedback.setVisibility(View.VISIBLE);
                    record.setVisibility(View.GONE);
                    counterTime.setVisibility(View.GONE);
                    radioGroup.setVisibility(View.GONE);
                    fivestar.setVisibility(View.GONE);
                    tenstar.setVisibility(View.GONE);
                    spinner.setVisibility(View.GONE);
                    selectedItems.setVisibility(View.GONE);
                    // the first question takes a number of at most 10 digits
                    if(i==0)
                    {
                        feedback.setInputType(InputType.TYPE_CLASS_NUMBER);
                        feedback.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
                    }
                }
                else if(jo.optString("optionType").equals("6")) //selectItems  & spinner
                {
                    feedback.setVisibility(View.GONE);
                    record.setVisibility(View.GONE);
                    radioGroup.setVisibility(View.GONE);
                    fivestar.setVisibility(View.GONE);
                    tenstar.setVisibility(View.GONE);
                    spinner.setVisibility(View.VISIBLE);
                    selectedItems.setVisibility(View.VISIBLE);

                    // With no options, both lists stay empty and the spinner receives an empty
                    // list.
                    int ln=opJa.length();
                    if(ln>0)
                    {
                        spinnerList.clear();spinnerListId.clear();
                        for(int m=0;m<ln;m++)
                        {
                            JSONObject optJo=opJa.optJSONObject(m);
                            if(lang.equals("hi"))
                                spinnerList.add(optJo.optString("optionHindi"));
                            else if(lang.equals("ma"))
                                spinnerList.add(optJo.optString("optionMarathi"));
                            else if(lang.equals("gj"))
                                spinnerList.add(optJo.optString("optionGujarati"));
                            else
                                spinnerList.add(optJo.optString("optionEng"));
                            spinnerListId.add(optJo.optString("OptionId"));
                        }
                    }
                    spinner.setItems(spinnerList);
                    // As on QuestionForm: the chosen OptionIds go into selectedItems, e.g. "11,13",
                    // or "Select" when none is chosen.
                    spinner.setListener(new MultiSelectionSpinner.OnMultipleItemsSelectedListener() {
                        @Override
                        public void selectedIndices(List<Integer> indices)
                        {
                            // For ids "11", "12", "13", indices [1] give "12"; an empty selection
                            // resets the text to "Select".
                            String selectedList="Select";
                            if(indices.size()>0)
                                selectedList="";
                            for(int k=0,sz=indices.size();k<sz;k++)
                                selectedList+=spinnerListId.get(indices.get(k))+(k==sz-1 ? "" : ",");
                            selectedItems.setText(selectedList);
                            // The id list is hidden once anything is chosen and shown again when
                            // the selection is cleared.
                            selectedItems.setVisibility(indices.size()>0 ? View.GONE : View.VISIBLE);
                        }

                        @Override
                        public void selectedStrings(List<String> strings)
                        {
                        }
                    });
                }

                // Exactly one row per question is added, which keeps the table's child index equal
                // to the detailsArr index the save handler relies on.
                tr.addView(cardItem);
                questionTable.addView(tr);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            Common.uploadError(act,"Details","createTable",""+e.getMessage());
            Common.showError(act,false);
        }
    }
}
