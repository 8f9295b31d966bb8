/*
 * Runs the app's start screen: it asks for the needed permissions, checks this device with the
 * server, lets the user pick a language and open the question form, and uploads saved feedback.
 * Permissions are checked in onCreate, and once all three are granted callVerifyUser decides
 * whether to call the server. If the stored user row is missing, or its date differs from Common's
 * current getDate value, the device's Common.getImei value is posted to ValidateImei.php, and a
 * good reply replaces the cached user row. The sync menu item uploads saved feedback rows one at a
 * time: each successful upload marks its row and then calls getUploadData again for the next. The
 * db field is reopened and closed by each method that uses it, weekNo carries the server's week
 * value from one upload to the next, and isRef, read from the config table in onResume, decides
 * whether the reference key is required.
 */
package com.sellaza.surveystics.activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.github.javiersantos.appupdater.AppUpdater;
import com.sellaza.surveystics.R;
import com.sellaza.surveystics.database.DatabaseHelper;
import com.sellaza.surveystics.others.Common;
import com.sellaza.surveystics.others.MyButton;
import com.sellaza.surveystics.others.MyEditText;
import com.sellaza.surveystics.others.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MainActivity extends AppCompatActivity
{
    /**
     * Reference key input; onResume hides it when the config flag is not 1, and its text is passed
     * to QuestionForm as the RefKey extra.
     */
    MyEditText tableno;
    MyButton submit;
    ImageButton uploader;
    /**
     * Shared by every method and callback that touches the database; each one creates a fresh
     * helper, assigns it here and closes it before returning, so no open handle is kept between
     * calls.
     */
    DatabaseHelper db;
    SharedPreferences chkLang;
    SharedPreferences.Editor editor;
    /**
     * lang holds the language code chosen from the menu. weekNo starts empty and takes the weekno
     * value from each successful upload reply, so later feedback records that lack a week can be
     * given one.
     */
    String lang,weekNo="";
    Activity act;
    /**
     * Request code for the permission request; onRequestPermissionsResult only handles results
     * carrying 124 and passes any other code to the superclass.
     */
    private final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;
    /**
     * When true, an empty reference key is refused on submit; it stays false until onResume finds
     * a config row whose second column is 1.
     */
    boolean isRef=false;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.language_menu, menu);
        return true;
    }

    /**
     * Each language item only saves its code through changeLang, and nothing here refreshes the
     * views already shown. Settings opens another screen, and sync starts the upload chain. All
     * paths still return the superclass result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            switch (item.getItemId()) {
                case R.id.en:
                    lang = "en";
                    changeLang();
                    break;
                case R.id.hindi:
                    lang = "hi";
                    changeLang();
                    break;
                case R.id.marathi:
                    lang = "ma";
                    changeLang();
                    break;
                case R.id.gujarati:
                    lang = "gj";
                    changeLang();
                    break;
                case R.id.setting:
                    Intent intent = new Intent(act, Settings.class);
                    startActivity(intent);
                    break;
                case R.id.sync:
                    getUploadData();
                    break;
            }
        }
        catch (Exception e)
        {
            // Errors are sent to Common.uploadError with the class and method names as tags, and
            // the menu event still reaches the superclass afterwards.
            Common.uploadError(act, "MainActivity", "onOptionsItemSelected", ""+e.getMessage());
            e.printStackTrace();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Saves lang under the key "language" in the chklang preferences, the same key onCreate reads
     * with "en" as its default. commit writes synchronously before returning.
     */
    private void changeLang() {
        try {
            editor = chkLang.edit();
            editor.putString("language", lang);
            editor.commit();
        }
        catch (Exception e)
        {
            Common.uploadError(act, "MainActivity", "changeLang", ""+e.getMessage());
            Common.showError(act, true);
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        try
        {   act=MainActivity.this;
            tableno = findViewById(R.id.edit_referencekey);
            submit = findViewById(R.id.submit);
            uploader = findViewById(R.id.uploader);
            chkLang = getSharedPreferences("chklang", MODE_PRIVATE);
            // With no saved choice the language is "en" until a menu item changes it.
            lang = chkLang.getString("language", "en");
            submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // An empty key is refused only when isRef is true. When the field is
                        // hidden, isRef is false and QuestionForm receives an empty RefKey.
                        if (tableno.getText().toString().equals("") && isRef)
                            tableno.setError("Reference Key Required");
                        else {
                            Intent i=new Intent(act, QuestionForm.class);
                            i.putExtra("RefKey", "" + tableno.getText().toString());
                            startActivity(i);
                            // The field is cleared after launching, so coming back to this screen
                            // shows an empty key.
                            tableno.setText("");
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        Common.uploadError(act, "MainActivity", "submit.setOnClickListener", ""+e.getMessage());
                        Common.showError(act, true);
                    }
                }
            });
            // If all three permissions are already granted, verification starts at once and no
            // dialog is shown.
            int permissionAudio = ContextCompat.checkSelfPermission(act, android.Manifest.permission.RECORD_AUDIO);
            int permissionPhoneState = ContextCompat.checkSelfPermission(act, Manifest.permission.READ_PHONE_STATE);
            int permissionWriteExternal = ContextCompat.checkSelfPermission(act, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permissionAudio == PackageManager.PERMISSION_GRANTED && permissionPhoneState == PackageManager.PERMISSION_GRANTED && permissionWriteExternal == PackageManager.PERMISSION_GRANTED)
            {
                callVerifyUser();
            }
            else {
                // From API 23 permissions are requested at runtime, and verification then waits
                // for onRequestPermissionsResult. Below that they are granted at install, so
                // verification goes ahead even though the checks failed.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    getPermissions();
                } else {
                    callVerifyUser();
                }
            }
            // The update check runs on every path through onCreate, whatever the permission state.
            checkForUpdate();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Common.uploadError(act, "MainActivity", "onCreate", ""+e.getMessage());
            Common.showError(act, true);
        }
    }

    /**
     * Rereads the config each time the screen comes to the front, so a change made in Settings
     * shows on return. If the config has no rows, isRef and the field's visibility are left as
     * they were.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            db = new DatabaseHelper(act);
            Cursor cf = db.viewConfig();
            if (cf.getCount() > 0) {
                if (cf.moveToNext()) {
                    if (cf.getInt(1) == 1) {
                        isRef = true;
                        tableno.setVisibility(View.VISIBLE);
                    } else {
                        isRef = false;
                        tableno.setVisibility(View.GONE);
                    }
                }
            }
            cf.close();
            db.close();
        }
        catch (Exception e)
        {
            Common.uploadError(act, "MainActivity", "onResume", ""+e.getMessage());
            Common.showError(act, true);
            e.printStackTrace();
        }
    }

    /**
     * Calls the server only when there is no user row, or when the first row's third column
     * differs from the current Common getDate string. verifyUser stores that same getDate value on
     * success, so a second call with an unchanged value makes no request.
     */
    private void callVerifyUser()  {
        try {
            db = new DatabaseHelper(act);
            Cursor cs = db.viewUser();
            if (cs.getCount() > 0) {
                if (cs.moveToNext()) {

                    if (!cs.getString(2).equals("" + new Common().getDate())) {
                        verifyUser();
                    }

                }
            } else {
                verifyUser();
            }
            cs.close();
            db.close();
        }
        catch (Exception e)
        {
            Common.uploadError(act, "MainActivity", "callVerifyUser", ""+e.getMessage());
            Common.showError(act, true);
            e.printStackTrace();
        }
    }

    /**
     * Builds two lists: every missing permission, and a readable label for each missing one the
     * system gives no rationale for. If any label exists, the request waits behind an explanation
     * dialog; otherwise it is made at once. If nothing is missing, the method does nothing and
     * does not start verification.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void getPermissions()
    {
        List<String> permissionsNeeded = new ArrayList<String>();
        final List<String> permissionsList = new ArrayList<String>();
        if (!addPermission(permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            permissionsNeeded.add("Read or write External storage");
        if (!addPermission(permissionsList, Manifest.permission.RECORD_AUDIO))
            permissionsNeeded.add("Audio Recorder");
        if (!addPermission(permissionsList, Manifest.permission.READ_PHONE_STATE))
            permissionsNeeded.add("Phone Status");
        if (permissionsList.size() > 0) {
            if (permissionsNeeded.size() > 0) {
                // Example: storage and audio both missing with no rationale gives "You need to
                // grant access to Read or write External storage, Audio Recorder".
                String message = "You need to grant access to " + permissionsNeeded.get(0);
                for (int i = 1; i < permissionsNeeded.size(); i++)
                    message = message + ", " + permissionsNeeded.get(i);
                showMessageOKCancel(message,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // The request is made only after OK; the answer arrives in
                                // onRequestPermissionsResult with code 124.
                                requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
                                        REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
                            }
                        });
                return;
            }
            requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
                    REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
            return;
        }
    }

    /**
     * Adds the permission to the list when it is not granted. It returns false only when the
     * permission is missing and shouldShowRequestPermissionRationale is false; granted
     * permissions, and missing ones that have a rationale, return true.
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
     * Cancel does not request anything; it shows showAlert, whose OK button closes this activity.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        try {
            new AlertDialog.Builder(act)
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
        }
        catch (Exception e)
        {
            Common.uploadError(act, "MainActivity", "showMessageOKCancel", ""+e.getMessage());
            Common.showError(act, true);
            e.printStackTrace();
        }
    }


    /**
     * Each of the three permissions starts as granted, so one left out of the request because it
     * was already granted still counts. Only the results returned overwrite these defaults. If the
     * arrays come back empty, the defaults stand and verification runs.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS: {
                Map<String, Integer> perms = new HashMap<String, Integer>();
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.RECORD_AUDIO, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.READ_PHONE_STATE, PackageManager.PERMISSION_GRANTED);
                for (int i = 0; i < permissions.length; i++){
                    perms.put(permissions[i], grantResults[i]);
                }
                if (perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && perms.get(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED && perms.get(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    callVerifyUser();
                } else {
                    // showAlert's OK finishes the activity, so the user cannot go on with a denied
                    // permission from this path.
                    showAlert("Some Permissions Denied, the app might not work properly");
                }
            }
            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Works only with a network; without one it shows a toast and leaves the submit button as it
     * was. Otherwise it shows the loader and posts the imei value. StatusCode 100 with regflag "1"
     * caches the user and enables submit. StatusCode 100 with any other regflag shows the expiry
     * dialog without Register. 107 calls Common.showError with false. Any other code offers
     * registration.
     */
    public void verifyUser()
    {
        try {
            if (new Common().isNetworkAvailable(act)) {
                showLoader();
                Log.d("imei",""+Common.getImei(act));
                StringRequest stringRequest = new StringRequest(Request.Method.POST, Common.url + "ValidateImei.php", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            hideLoader();
                            Log.d("response ----", "" + response.trim());
                            // The reply is trimmed before parsing so surrounding whitespace does
                            // not break the JSON. Invalid JSON ends up in the catch below and
                            // reports an error.
                            JSONObject jo = new JSONObject(response.trim());
                            Log.d("ja ----", "" + jo.toString());
                            if (jo.optString("StatusCode").equalsIgnoreCase("100")) {
                                if (jo.optString("regflag").equals("1")) {
                                    db = new DatabaseHelper(act);
                                    // The old row is deleted before adding, so exactly one user
                                    // row remains for callVerifyUser to read as the first row. The
                                    // third value stored is today's getDate value that
                                    // callVerifyUser compares against.
                                    db.deleteUser();
                                    db.addUser(jo.optString("Id"), Common.getImei(act), new Common().getDate(), jo.optString("CLIENTID"), jo.optString("NAME"), jo.optString("LOGO"), jo.optString("PAGE1"), jo.optString("PAGE2"),jo.optString("THANKYOUNOTE"), jo.optString("MODEL_NO"), jo.optString("MANUFACTURER"), jo.optString("BRANCHNAME"));
                                    db.close();
                                    // The only place this class enables the submit button.
                                    submit.setEnabled(true);
                                } else {
                                    showWrongIMEI(0,"Your Subscription has expired, please contact support team.");
                                }
                            }
                        else if (jo.optString("StatusCode").equalsIgnoreCase("107"))
                            {
                                Common.showError(act, false);
                            }
                            else {
                                showWrongIMEI(1, "You are not registered.");
                            }
                        }
                        catch (Exception e)
                        {
                            Common.uploadError(act, "MainActivity", "verifyUser-onResponse", ""+e.getMessage());
                            Common.showError(act, true);
                            e.printStackTrace();
                            Log.d("exception occured", "" + e.toString());
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("error:->", "error Occured" + error.getMessage());
                        try {
                            // The loader is hidden on failure as well; otherwise the window would
                            // keep ignoring touches after FLAG_NOT_TOUCHABLE was set.
                            hideLoader();
                            Common.uploadError(act, "MainActivity", "upload-onResponse", ""+error.getMessage());
                            Common.showError(act, true);
                        }
                        catch (NullPointerException e) {
                            Log.d("error:->", "NullPointerException " + error.getMessage());
                        }
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> map = new HashMap<>();
                        // Volley calls getParams when it builds the body, so the imei is read at
                        // send time rather than when the request object is created.
                        map.put("imei", Common.getImei(act));
                        return map;
                    }
                };
                // Queues the request on the shared Volley queue; the listeners above run later on
                // the main thread, after verifyUser has returned.
                VolleySingleton.getInstance(act).addRequestQueue(stringRequest);
            } else {
                Toast.makeText(act, "No Internet", Toast.LENGTH_SHORT).show();
            }
        }
        catch (Exception e)
        {
            Common.uploadError(act, "MainActivity", "verifyUser", ""+e.getMessage());
            Common.showError(act, true);
            e.printStackTrace();
        }
    }

    /**
     * The dialog cannot be dismissed by back or outside taps. OK closes this activity. Only val 1
     * adds a Register button, which opens Register and then closes this activity; any other value
     * shows OK alone.
     */
    public void showWrongIMEI(int val, String msg)
    {
        try {
            android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(
                    act);
            alertDialogBuilder.setMessage(msg).setCancelable(false);
            alertDialogBuilder.setNegativeButton("OK",new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int id) {
                    dialog.cancel();
                    finish();
                }
            });
            if (val == 1) {
                alertDialogBuilder.setPositiveButton("Register", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        Intent i = new Intent(act, Register.class);
                        startActivity(i);
                        finish();
                    }
                });
            }
            android.app.AlertDialog a = alertDialogBuilder.create();
            a.show();
        }
        catch (Exception e)
        {
            Common.uploadError(act, "MainActivity", "showWrongIMEI", ""+e.getMessage());
            Common.showError(act, true);
            e.printStackTrace();
        }
    }

    /**
     * Non-cancelable message whose only button closes this activity.
     */
    public void showAlert(String msg)
    {
        try {
            android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(
                    act);
            alertDialogBuilder.setMessage(msg).setCancelable(false);
            alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    finish();
                }
            });
            android.app.AlertDialog a = alertDialogBuilder.create();
            a.show();
        }
        catch (Exception e)
        {
            Common.uploadError(act, "MainActivity", "showAlert", ""+e.getMessage());
            Common.showError(act, true);
            e.printStackTrace();
        }
    }
    /**
     * Shows the given id and, on ok, runs verifyUser again.
     */
    public void showIMEI(String id)
    {
        try {
            android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(
                    act);
            alertDialogBuilder.setMessage("Your IMEI is " + id).setCancelable(false);
            alertDialogBuilder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    verifyUser();
                }
            });
            android.app.AlertDialog a = alertDialogBuilder.create();
            a.show();
        }
        catch (Exception e)
        {
            Common.uploadError(act, "MainActivity", "showIMEI", ""+e.getMessage());
            Common.showError(act, true);
            e.printStackTrace();
        }
    }
    /**
     * Plays the loading GIF in the uploader view and makes the whole window ignore touches until
     * hideLoader clears the flag. Both upload paths and the verify path call hideLoader in their
     * success and error listeners.
     */
    private void showLoader(){

        try {
            Glide.with(act).load(R.drawable.loading).asGif().crossFade().into(uploader);
            uploader.setVisibility(View.VISIBLE);
            act.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
        catch (Exception e)
        {
            Common.uploadError(act, "MainActivity", "showLoader", ""+e.getMessage());
            Common.showError(act, true);
            e.printStackTrace();
        }
    }
    private void hideLoader(){
        try {
            uploader.setVisibility(View.GONE);
            act.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
        catch (Exception e)
        {
            Common.uploadError(act, "MainActivity", "hideLoader", ""+e.getMessage());
            Common.showError(act, true);
            e.printStackTrace();
        }
    }

    /**
     * Uploads only the first row the cursor returns; the break stops the loop after one pass. The
     * next row is sent when upload's success callback calls this method again, so rows go out one
     * by one and the chain ends when viewFeedback returns no rows. Any failure stops the chain
     * until sync is chosen again.
     */
    public void getUploadData()
    {
        try {
            db = new DatabaseHelper(act);
            Cursor fdcsr = db.viewFeedback();
            if (fdcsr.getCount() > 0) {
                while (fdcsr.moveToNext()) {
                    // Column 1 holds the feedback JSON text and column 0 its id. If the text is
                    // not valid JSON, the exception reaches the catch below and nothing is sent.
                    upload(new JSONObject(fdcsr.getString(1)),fdcsr.getString(0));
                    break;
                }
            } else {
                Toast.makeText(act, "All data Synced", Toast.LENGTH_SHORT).show();
            }
            fdcsr.close();
            db.close();
        }
        catch (Exception e)
        {
            Common.uploadError(act, "MainActivity", "getUploadData", ""+e.getMessage());
            Common.showError(act, true);
            e.printStackTrace();
        }
    }
    /**
     * optString returns "" both for a missing weekno and for an empty one, and either case is
     * filled from weekNo. Example: first upload, weekNo is "" so the record is sent with ""; the
     * reply carries weekno "12"; the next record without a week is sent with "12".
     */
    public void upload(final JSONObject json,final String fdId) {
        try {
            if (new Common().isNetworkAvailable(act)) {
                if (json.optString("weekno").equals(""))
                    json.put("weekno",""+weekNo);
                showLoader();
                StringRequest stringRequest = new StringRequest(Request.Method.POST, Common.url + "AddFeedback.php", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Log.d("response =", "" + response);
                            hideLoader();
                            JSONObject resJo = new JSONObject(response.trim());
                            // Only StatusCode "100" marks the row with flag "1" and moves on to
                            // the next row; any other reply shows the raw response and stops the
                            // chain.
                            if (resJo.optString("StatusCode").equals("100")) {
                                Toast.makeText(act, "Success", Toast.LENGTH_SHORT).show();
                                if (!weekNo.equals(resJo.optString("weekno"))) {
                                    // If the reply has no weekno, optString gives "" and weekNo is
                                    // reset to empty.
                                    weekNo = resJo.optString("weekno");
                                }
                                db = new DatabaseHelper(act);
                                db.updateDataFlag(fdId, "1");
                                db.close();
                                getUploadData();
                            } else {
                                Toast.makeText(act, "FAIL, " + response, Toast.LENGTH_SHORT).show();
                                Common.showError(act, true);
                            }
                        } catch (Exception e) {
                            Common.uploadError(act, "MainActivity", "upload-onResponse", "" + e.getMessage());
                            Common.showError(act, true);
                            Log.d("exception occured", "" + e.toString());
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("error:->", "error Occured" + error.getMessage());
                        try {
                            hideLoader();
                            Common.uploadError(act, "MainActivity", "upload-onResponse", "" + error.getMessage());
                            Common.showError(act, true);
                        } catch (NullPointerException e) {
                            Log.d("error:->", "NullPointerException " + error.getMessage());
                        }
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> map = new HashMap<>();
                        // The whole record is sent as one JSON string in the feedback form field.
                        map.put("feedback", "" + json.toString());
                        return map;
                    }
                };
                VolleySingleton.getInstance(act).addRequestQueue(stringRequest);
            } else {
                // Without a network only a toast is shown; the loader is not started, so the
                // screen stays touchable.
                try {
                    Toast.makeText(act, "No internet connection", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        catch (Exception e)
        {
            Common.uploadError(act, "MainActivity", "upload", "" + e.getMessage());
            Common.showError(act, true);
            e.printStackTrace();
        }


    }

    /**
     * Sets up an AppUpdater dialog that cannot be cancelled and has no dismiss or
     * do-not-show-again buttons, then starts its check. The update button opens the store page for
     * this package.
     */
    private void checkForUpdate() {
        try {
            AppUpdater appUpdater = new AppUpdater(this)
                    .setTitleOnUpdateAvailable("Update Available")
                    .setContentOnUpdateAvailable("Download latest version.")
                    .setTitleOnUpdateNotAvailable("Update not available")
                    .setContentOnUpdateNotAvailable("No update available. Check for updates again later!")
                    .setButtonUpdate("Update")
                    .setButtonUpdateClickListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            try {
                                String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                                try {
                                    // Tries the store app first through the market scheme.
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                } catch (android.content.ActivityNotFoundException anfe) {
                                    Common.uploadError(act, "MainActivity", "checkForUpdate anfe" , ""+anfe.getMessage());
                                    Common.showError(act, true);
                                    // If no activity handles the market URI, the error is reported
                                    // and the same listing opens through the web URL instead.
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                }
                            }
                            catch (Exception e)
                            {
                                Common.uploadError(act, "MainActivity", "checkForUpdate", "" + e.getMessage());
                                Common.showError(act, true);
                                e.printStackTrace();
                            }
                        }
                    })
                    .setButtonDismiss(null)
                    .setButtonDoNotShowAgain(null)
                    .setCancelable(false); // Dialog could not be canceleable

            appUpdater.start();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Common.uploadError(act, "MainActivity", "checkForUpdate" , ""+e.getMessage());
            Common.showError(act, true);
        }
    }

}
