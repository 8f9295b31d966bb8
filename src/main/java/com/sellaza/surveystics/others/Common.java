/*
 * Static and instance helpers shared across screens: a connectivity check, today's date string,
 * dp-to-pixel conversion, table-row styling, a device-ID lookup, error reporting to the server and
 * a blocking error dialog. uploadError depends on isNetworkAvailable and on the local user table
 * for the device ID, then queues a form POST through VolleySingleton. The table helpers work as a
 * pair: addNoDataRow builds its single cell through setTextView. Nothing is held between calls
 * except the static base url.
 */
package com.sellaza.surveystics.others;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.sellaza.surveystics.R;
import com.sellaza.surveystics.database.DatabaseHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@SuppressWarnings("SimpleDateFormat")
public class Common {

    /**
     * Base address that endpoint file names are appended to. It ends with a slash, so callers add
     * just the file name, as uploadError does with "UploadError.php".
     */
    public static String url="https://portal.example/api/";

    /**
     * Returns true only when there is an active network and it reports connected; a device with no
     * active network yields null here and therefore false.
     */
    public boolean isNetworkAvailable(final Activity ac) {

        ConnectivityManager cm = (ConnectivityManager) ac.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();

        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Formats the current time in the device's default time zone as a four-digit year, two-digit
     * month and two-digit day joined by hyphens.
     */
    public String getDate(){
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }


    /**
     * Scales by the screen's horizontal dpi over the default density of 160 and rounds, so 10 dp
     * on a screen with xdpi 320 gives round(10 * 2.0) = 20 px.
     */
    public int dpToPx(int dp, Context ctx){
        DisplayMetrics displayMetrics = null;
        try {
            Log.d("DisplayMetrics", "dpToPx:" );
            displayMetrics=ctx.getResources().getDisplayMetrics();
            Log.d("8888888", ""+Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT)));
        }catch (Exception e){
            e.printStackTrace();
        }
        return Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * Styles a table cell: type 0 gives black text and any other value gives white, with 10 px
     * padding on every side and centred content.
     */
    public void setTextView(String val, TableRow.LayoutParams tp, MyTextView tv, Context ctx, int type){
        tv.setText(val);
        if(type==0){
            tv.setTextColor(ctx.getResources().getColor(R.color.black));
        }else{
            tv.setTextColor(ctx.getResources().getColor(R.color.white));
        }
        tv.setPadding(10, 10, 10, 10);
        tv.setGravity(Gravity.CENTER);
        tv.setLayoutParams(tp);
    }

    /**
     * Deletes rows from the end until one child is left, so a header row at index 0 survives; with
     * 5 rows it removes indices 4, 3, 2 and 1. An empty table skips the loop. One row is then
     * appended, holding a single cell whose weight of 1 with width 0 makes it span the row.
     */
    public void addNoDataRow(TableLayout table, Context ctx){
        while (table.getChildCount()>1){
            table.removeView(table.getChildAt(table.getChildCount()-1));
        }
        TableRow tr = new TableRow(ctx);
        TableRow.LayoutParams tp = new TableRow.LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT);
        tp.weight = 1;
        MyTextView tv = new MyTextView(ctx);
        setTextView("No Enteries", tp, tv, ctx, 0);

        tr.addView(tv);
        table.addView(tr);
    }

    /**
     * Returns null when the phone-state permission is missing, because the SecurityException is
     * caught and logged; other exceptions are not caught.
     */
    public static String getImei(Context context) {
        String imei = null;
        try {
            TelephonyManager mngr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            imei = mngr.getDeviceId();
        } catch (SecurityException e) {
            Log.d("getImei error ", e.toString());
        }
        return imei;
    }

    @SuppressWarnings("deprecation")
    public static void uploadError(final Activity act, final String pageName, final String methodName, final String error){
        try{
            boolean isConnected = new Common().isNetworkAvailable(act);
            if(isConnected) {
                final JSONObject json = new JSONObject();
                json.put("pageName", "" + pageName);
                json.put("methodName", "" + methodName);
                json.put("error", "" + error.replaceAll("'", ""));

                final DatabaseHelper db = new DatabaseHelper(act);
                Cursor cs = db.viewUser();
                if (cs.getCount()>0 && cs.moveToNext()){
                    json.put("deviceid", cs.getString(0));
                }
                // The cursor and database are closed before the request is queued; the JSON
                // already holds the value it needs.
                cs.close();
                db.close();

                Log.d("error json", ""+json.toString());
                StringRequest stringRequest = new StringRequest(Request.Method.POST, Common.url+"UploadError.php", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Log.d("response =", "" + response);
                        }catch (Exception e){
                            Log.d("exception occured", ""+e.toString());
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("error:->", "error Occured" + error.getMessage());
                    }}) {
                    //adding parameters to send
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> map = new HashMap<>();
                        // The whole report travels as one form field named "json".
                        map.put("json",""+json.toString());
                        return map;
                    }};
                VolleySingleton.getInstance(act).addRequestQueue(stringRequest);
            }else{
                try {
                    Toast.makeText(act, "No internet connection.", Toast.LENGTH_SHORT).show();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The dialog cannot be dismissed with back or an outside tap, so the close button is the only
     * way out. It always cancels the dialog, and when isMain is false it also finishes the
     * activity.
     */
    public static void showError(final Activity act, final boolean isMain){
        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(act);
            View formView = LayoutInflater.from(act).inflate(R.layout.error_alert, null);

            final TextView view = formView.findViewById(R.id.errorText);
            final Button closeBtn = formView.findViewById(R.id.closeBtn);


            alertDialogBuilder
                    .setView(formView);
            final AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.setCancelable(false);
            alertDialog.show();
            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(isMain){
                        alertDialog.cancel();
                    }else{
                        alertDialog.cancel();
                        act.finish();
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
