/*
 * Runs the sign-up screen: onCreate binds the views, wires two buttons and fetches the industry
 * list, and bindIndustry fills the spinner behind a fixed "Select" entry. Register goes through a
 * permission check, runtime requests on API 23 and up, and field validation in checkData. Only
 * then does registerUser post the form, with the device id, as one JSON string. Each network call
 * shows a loader that also blocks touches, and its callbacks hide it again. registerBtn is
 * disabled while a request is pending and enabled again on every outcome except success, which
 * shows the check animation and the okBtn route onward.
 */
package com.sellaza.surveystics.activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import cdflynn.android.library.checkview.CheckView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.sellaza.surveystics.R;
import com.sellaza.surveystics.others.Common;
import com.sellaza.surveystics.others.MyButton;
import com.sellaza.surveystics.others.MyEditText;
import com.sellaza.surveystics.others.MyTextView1;
import com.sellaza.surveystics.others.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class Register extends AppCompatActivity {
    /**
     * Set to this activity in onCreate and used as the Context for views, dialogs, toasts, Volley
     * and the Common helpers; it stays null if setContentView throws first.
     */
    Activity act;
    MyEditText etName, etPhone, etEmail, etAddress;
    MyButton registerBtn, okBtn;
    Spinner industrySpinner;
    ImageButton uploader;
    /**
     * Backing list of industryAdapter; index 0 is always the "Select" placeholder, which checkData
     * treats as no choice.
     */
    ArrayList<String> industryList;
    MyTextView1 thankyouText;
    CheckView mCheckView;
    RelativeLayout rlcheck;
    ArrayAdapter<String> industryAdapter;
    /**
     * Passed to requestPermissions and matched in onRequestPermissionsResult, so the result is
     * routed back to this screen's flow.
     */
    private final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        try {
            act = this;
            etName = findViewById(R.id.etName);
            etPhone = findViewById(R.id.etPhone);
            etEmail = findViewById(R.id.etEmail);
            etAddress = findViewById(R.id.etAddress);
            registerBtn = findViewById(R.id.registerBtn);
            uploader = findViewById(R.id.uploader);
            thankyouText = findViewById(R.id.thankyouText);
            rlcheck = findViewById(R.id.rlcheck);
            okBtn = findViewById(R.id.okBtn);
            mCheckView = findViewById(R.id.mCheckView);
            industrySpinner = findViewById(R.id.industrySpinner);
            industryList = new ArrayList<String>();
            industryList.add("Select");
            // The adapter keeps a reference to industryList, so bindIndustry can change the list
            // and only call notifyDataSetChanged.
            industryAdapter = new ArrayAdapter<>(act, android.R.layout.simple_spinner_item, industryList);
            industryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            industrySpinner.setAdapter(industryAdapter);

            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent i = new Intent(act, MainActivity.class);
                        startActivity(i);
                        // Finishing removes the form from the back stack, so Back from
                        // MainActivity does not return to a completed registration.
                        finish();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        Common.uploadError(act, "Register", "okBtn click", "" + e.getMessage());
                        Common.showError(act, true);
                    }

                }
            });

            registerBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // All three permissions must already be granted to go straight to
                        // validation; otherwise, on API 23 and up, they are requested and
                        // onRequestPermissionsResult calls checkData once every one is granted.
                        int permissionAudio = ContextCompat.checkSelfPermission(act, Manifest.permission.RECORD_AUDIO);
                        int permissionPhoneState = ContextCompat.checkSelfPermission(act, Manifest.permission.READ_PHONE_STATE);
                        int permissionWriteExternal = ContextCompat.checkSelfPermission(act, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        if (permissionAudio == PackageManager.PERMISSION_GRANTED &&
                                permissionPhoneState == PackageManager.PERMISSION_GRANTED &&
                                permissionWriteExternal == PackageManager.PERMISSION_GRANTED)
                            checkData();
                        else {
                            // Below API 23 permissions are granted at install time, so validation
                            // runs without a runtime request.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                                getPermissions();
                            else
                                checkData();
                        }
                    }
                    catch (Exception e)
                    {
                        Common.uploadError(act,"Register","registerBtn onclick",""+e.getMessage());
                        Common.showError(act, true);
                        e.printStackTrace();
                    }
                }

            });

            // Started last, once industryAdapter exists, because its callback writes through the
            // adapter.
            getIndustry();

        } catch (Exception e) {
            Common.uploadError(act, "Register", "oncreate", "" + e.getMessage());
            Common.showError(act, true);
            e.printStackTrace();
        }
    }

    /**
     * Checks the fields in screen order and stops at the first failure, putting the error and
     * focus on that field. Only when name, phone, a valid email, address and a real industry are
     * all present does it disable the button and send. Disabling happens before registerUser so a
     * second tap cannot queue a duplicate request.
     */
    private void checkData() {
        try {
            if (etName.getText().toString().equals("")) {
                etName.setError("Required");
                etName.requestFocus();
            } else if (etPhone.getText().toString().equals("")) {
                etPhone.setError("Required");
                etPhone.requestFocus();
            } else if (etEmail.getText().toString().equals("") || !isEmailValid(etEmail.getText().toString())) {
                etEmail.setError("Valid email id is required");
                etEmail.requestFocus();
            } else if (etAddress.getText().toString().equals("")) {
                etAddress.setError("Required");
                etAddress.requestFocus();
            } else if (industrySpinner.getSelectedItem().toString().equals("Select")) {
                Toast.makeText(act, "Please select industry type!", Toast.LENGTH_SHORT).show();
            } else {
                registerBtn.setEnabled(false);
                registerUser();
            }
        } catch (Exception e) {
            Common.uploadError(act, "Register", "checkData", "" + e.getMessage());
            Common.showError(act, true);
            e.printStackTrace();
        }
    }

    public static boolean isEmailValid(String email) {
        boolean isValid = false;
        try {
            // A local part of word characters, dots and hyphens, then one or more "label." groups,
            // then a final label of two or more letters; CASE_INSENSITIVE lets [A-Z] match
            // lowercase too.
            String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$";
            Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(email);
            isValid = matcher.matches();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isValid;
    }

    /**
     * Sends the device id and the form fields as one JSON object. With no network, only a toast is
     * shown, nothing is sent and the button is enabled again.
     */
    public void registerUser() {
        try {
            // Without a network the button is enabled again here, because checkData disabled it
            // before calling.
            if (new Common().isNetworkAvailable(act)) {
                JSONObject jo = new JSONObject();
                // Only the inner jo built here is sent; the jo declared in onResponse is a
                // separate local parsed from the reply.
                jo.put("imei", Common.getImei(act));
                jo.put("name", etName.getText().toString());
                jo.put("phone", etPhone.getText().toString());
                jo.put("email", etEmail.getText().toString());
                jo.put("address", etAddress.getText().toString());
                jo.put("industry", industrySpinner.getSelectedItem().toString());

                Log.d("json", "" + jo.toString());
                // The loader must be hidden in both callbacks below, or the window stays
                // untouchable.
                showLoader();
                StringRequest stringRequest = new StringRequest(Request.Method.POST, Common.url + "Register.php",
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    hideLoader();
                                    Log.d("response ----", "" + response.trim());
                                    JSONObject jo = new JSONObject(response.trim());
                                    Log.d("ja ----", "" + jo.toString());
                                    // StatusCode "100" means the server handled the request.
                                    // Message "yes" then marks an email that is already
                                    // registered, and anything else means success. "106" shows the
                                    // generic error, and any other code shows a retry dialog. The
                                    // button is enabled again on every branch except success,
                                    // where the form is done.
                                    if (jo.optString("StatusCode").equalsIgnoreCase("100")) {
                                        if (jo.optString("Message").equalsIgnoreCase("yes")) {
                                            //email id already used
                                            registerBtn.setEnabled(true);
                                            showWrongIMEI("Email id already present!", false);
                                        } else {
                                            // The button stays disabled here; the user moves on
                                            // through okBtn.
                                            popupSuccess();
                                        }
                                    } else if (jo.optString("StatusCode").equalsIgnoreCase("106")) {
                                        Common.showError(act, true);
                                        registerBtn.setEnabled(true);
                                    } else {
                                        registerBtn.setEnabled(true);
                                        showWrongIMEI("Registeration failed.Try again!", false);
                                    }

                                } catch (Exception e) {
                                    // A reply that is not valid JSON lands here, so the button is
                                    // enabled again for another try.
                                    registerBtn.setEnabled(true);
                                    Common.uploadError(act, "Register", "registerUser-onResponse", "" + e.getMessage());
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
                            hideLoader();
                            registerBtn.setEnabled(true);
                            Common.uploadError(act, "Register", "upload-ErrorListener", "" + error.getMessage());
                            Common.showError(act, false);
                        } catch (NullPointerException e) {
                            Log.d("error:->", "NullPointerException " + error.getMessage());
                        }
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {

                        Map<String, String> map = new HashMap<String, String>();
                        // The whole form goes in a single POST field named "json", holding the
                        // JSON text built above.
                        map.put("json", jo.toString());

                        return map;
                    }
                };
                VolleySingleton.getInstance(act).addRequestQueue(stringRequest);
            }
            else {
                registerBtn.setEnabled(true);
                Toast.makeText(act, "No Internet", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Common.uploadError(act, "Register", "registerUser", "" + e.getMessage());
            Common.showError(act, true);
            e.printStackTrace();
        }
    }

    /**
     * Posts an empty form to the industry endpoint and passes the reply's "data" array to
     * bindIndustry. Without a network only a toast is shown, and the spinner keeps just "Select",
     * so checkData will refuse every attempt.
     */
    public void getIndustry() {
        try {
            if (new Common().isNetworkAvailable(act)) {
                showLoader();
                StringRequest stringRequest = new StringRequest(Request.Method.POST, Common.url + "GetIndustry.php",
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    hideLoader();
                                    Log.d("response ----", "" + response.trim());
                                    JSONObject jo = new JSONObject(response.trim());
                                    Log.d("ja ----", "" + jo.toString());
                                    if (jo.optString("StatusCode").equalsIgnoreCase("100")) {
                                        // optJSONArray gives null when "data" is missing or not an
                                        // array; bindIndustry's outer catch then reports the
                                        // failure.
                                        JSONArray jaList = jo.optJSONArray("data");
                                        bindIndustry(jaList);
                                    } else {
                                        Common.showError(act, true);
                                    }
                                } catch (Exception e) {
                                    Common.uploadError(act, "Register", "getIndustry-onResponse", "" + e.getMessage());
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
                            hideLoader();
                            Common.uploadError(act, "Register", "getIndustry-ErrorListener", "" + error.getMessage());
                            Common.showError(act, false);
                        } catch (NullPointerException e) {
                            Log.d("error:->", "NullPointerException " + error.getMessage());
                        }
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {

                        // No parameters are sent; the map is returned empty.
                        Map<String, String> map = new HashMap<String, String>();

                        return map;
                    }
                };
                VolleySingleton.getInstance(act).addRequestQueue(stringRequest);
            }
            else {
                Toast.makeText(act, "No Internet", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Common.uploadError(act, "Register", "getIndustry", "" + e.getMessage());
            Common.showError(act, true);
            e.printStackTrace();
        }
    }


    /**
     * Rebuilds the spinner list from the array, putting the placeholder back first. For example,
     * ["Retail","Food"] becomes ["Select","Retail","Food"]. Each element is read with optString,
     * so non-string entries become their text form. An empty array only shows a toast and leaves
     * the current list as it is.
     */
    private void bindIndustry(JSONArray ja) {
        try {
            if (ja.length() > 0) {
                int ln = ja.length();
                if (ln > 0) {
                    try {
                        // Cleared first so a repeated call does not append a second copy of the
                        // industries.
                        industryList.clear();
                        industryList.add("Select");
                        for (int i = 0; i < ln; i++) {
                            industryList.add(ja.optString(i));

                        }
                        industryAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                Toast.makeText(act, "No industry found.", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Common.uploadError(act, "Register", "bindIndustry", "" + e.getMessage());
            Common.showError(act, true);
            e.printStackTrace();
        }
    }

    private void showLoader() {
        try {
            // Glide plays the loading GIF in the uploader button, which doubles as the progress
            // indicator.
            Glide.with(act).load(R.drawable.loading).asGif().crossFade().into(uploader);
            uploader.setVisibility(View.VISIBLE);
            // FLAG_NOT_TOUCHABLE blocks all touches on the window, including buttons, until
            // hideLoader clears it.
            act.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        } catch (Exception e) {
            Common.uploadError(act, "Register", "showLoader", "" + e.getMessage());
            Common.showError(act, true);
            e.printStackTrace();
        }
    }

    private void hideLoader() {
        try {
            uploader.setVisibility(View.GONE);
            act.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        } catch (Exception e) {
            Common.uploadError(act, "MainActivity", "hideLoader", "" + e.getMessage());
            Common.showError(act, true);
            e.printStackTrace();
        }
    }

    /**
     * Success state: the overlay with the animated check is shown, and okBtn inside it continues
     * to MainActivity.
     */
    public void popupSuccess() {
        try {
            thankyouText.setText("Registered Successfully!");
            rlcheck.setVisibility(View.VISIBLE);
            mCheckView.check();
        } catch (Exception e) {
            e.printStackTrace();
            Common.uploadError(act, "Register", "popupSuccess", "" + e.getMessage());
        }
    }

    /**
     * Shows msg in a dialog that cannot be dismissed by tapping outside. With isDone true, OK also
     * opens MainActivity and finishes this screen; each call in this file passes false, so OK only
     * closes the dialog.
     */
    public void showWrongIMEI(String msg, final boolean isDone) {
        try {
            AlertDialog.Builder alertDialogBuilder =
                    new AlertDialog.Builder(act);
            alertDialogBuilder
                    .setMessage(msg)
                    .setCancelable(false)
            ;
            alertDialogBuilder.setPositiveButton("OK",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            if (isDone) {
                                Intent i = new Intent(act, MainActivity.class);
                                startActivity(i);
                                finish();
                            }
                        }
                    });

            AlertDialog a = alertDialogBuilder.create();
            a.show();
        } catch (Exception e) {
            Common.uploadError(act, "Register", "showWrongIMEI", "" + e.getMessage());
            Common.showError(act, true);
            e.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void getPermissions() {
        List<String> permissionsNeeded = new ArrayList<String>();
        final List<String> permissionsList = new ArrayList<String>();
        if (!addPermission(permissionsList, android.Manifest.permission.WRITE_EXTERNAL_STORAGE))
            permissionsNeeded.add("Read or write External storage");
        if (!addPermission(permissionsList, android.Manifest.permission.RECORD_AUDIO))
            permissionsNeeded.add("Audio Recorder");
        if (!addPermission(permissionsList, android.Manifest.permission.READ_PHONE_STATE))
            permissionsNeeded.add("Phone Status");

        if (permissionsList.size() > 0) {
            if (permissionsNeeded.size() > 0) {
                // Joins the labels with ", ", e.g. "You need to grant access to Audio Recorder,
                // Phone Status".
                String message = "You need to grant access to " + permissionsNeeded.get(0);
                for (int i = 1; i < permissionsNeeded.size(); i++)
                    message = message + ", " + permissionsNeeded.get(i);
                showMessageOKCancel(message,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
                                return;
                            }
                        });
                return;
            }
            requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
            return;
        }
    }

    /**
     * Adds the permission to permissionsList if it is not granted. It returns false only in that
     * case when no rationale should be shown; a granted permission, or one with a rationale,
     * returns true.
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

    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        try {
            new android.support.v7.app.AlertDialog.Builder(act)
                    .setMessage(message)
                    .setPositiveButton("OK", okListener)
                    .setNegativeButton("Cancel", null)
                    .create()
                    .show();
        } catch (Exception e) {
            Common.uploadError(act, "MainActivity", "showMessageOKCancel", "" + e.getMessage());
            Common.showError(act, true);
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS: {
                Map<String, Integer> perms = new HashMap<>();
                perms.put(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(android.Manifest.permission.RECORD_AUDIO, PackageManager.PERMISSION_GRANTED);
                perms.put(android.Manifest.permission.READ_PHONE_STATE, PackageManager.PERMISSION_GRANTED);

                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);
                if (perms.get(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && perms.get(android.Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
                        && perms.get(android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                        checkData();
                } else {
                    showWrongIMEI("Some Permissions Denied, the app might not work properly", false);
                }
            }
            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

}
