/*
 * Creates a SQLite database with five tables and gives insert, query and delete helpers over them.
 * The tables hold a device and client profile, stored question payloads, feedback payloads with a
 * flag, week numbers keyed by date text, and a config integer. Every call opens the writable
 * database through the helper. Feedback rows are inserted with FLAG 0, viewFeedback returns the
 * oldest of those one at a time, and updateDataFlag changes that row's flag by id, so the next
 * call moves on to the following row.
 */
package com.sellaza.surveystics.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper
{
    public static final String DATABASENAME = "feedback";
    public static final String USER = "user";
    public static final String QUESTIONS = "questions";
    public static final String FEEDBACKDATA = "feedbackdata";
    public static final String WEEKDATA = "weekdata";
    public static final String REFCONFIG = "refconfig";

    public DatabaseHelper(Context context)
    {
        // At version 1, onCreate runs only when no database file exists yet. Raising the number
        // would call onUpgrade, whose body is empty.
        super(context,DATABASENAME,null,1);
        Log.d("inside","DatabaseHelper ctr");
    }
    @Override
    public void onCreate(SQLiteDatabase db)
    {
        makeDB(db);
    }
    public void makeDB(SQLiteDatabase db)
    {
        // Each INTEGER PRIMARY KEY aliases SQLite's rowid, so an insert that leaves it out gets
        // the next id automatically. In the helpers below, only USERID is supplied by the caller.
        db.execSQL("create table user(USERID INTEGER PRIMARY KEY," +
                "IMEI TEXT,DATE TEXT,CLIENTID TEXT," +
                "NAME TEXT,LOGO TEXT,PAGE1 TEXT," +
                "PAGE2 TEXT,THANKYOUNOTE TEXT,MODELNO TEXT," +
                "MANUFACTURER TEXT,BRANCHNAME TEXT)");

        db.execSQL("create table questions(QUESTIONID INTEGER PRIMARY KEY, QDATA TEXT)");
        db.execSQL("create table feedbackdata(FEEDBACKID INTEGER PRIMARY KEY, FDATA TEXT,FLAG INTEGER)");
        db.execSQL("create table weekdata(ID INTEGER PRIMARY KEY, WEEKNO INTEGER,DATE TEXT)");
        db.execSQL("create table refconfig(ID INTEGER PRIMARY KEY, CONFIG INTEGER)");
    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {

    }

    public long addUser(String data,String imei,String dt,String clientId,
                        String name, String logo,String page1, String page2,
                        String thankyounote,String modelno,String manufacturer,String branch)
    {
        Log.d("inside","addUser sqlite");
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues content = new ContentValues();
        // data must parse as an int, or NumberFormatException is thrown before the insert. A
        // USERID already in the table makes insert return -1 instead of throwing.
        content.put("USERID",Integer.parseInt(data));
        content.put("IMEI",imei);
        content.put("DATE",dt);
        content.put("CLIENTID",clientId);
        content.put("NAME",name);
        content.put("LOGO",logo);
        content.put("PAGE1",page1);
        content.put("PAGE2",page2);
        content.put("THANKYOUNOTE",thankyounote);
        content.put("MODELNO",modelno);
        content.put("MANUFACTURER",manufacturer);
        content.put("BRANCHNAME",branch);
        long res = db.insert("user",null,content);
        return res ;
    }

    public long addWeekNo(String data,String date)
    {
        Log.d("inside","addUser sqlite");
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues content = new ContentValues();
        // data must parse as an int. Each call adds a new row, so one date can collect several
        // rows, and viewWeekNo lists them newest first.
        content.put("WEEKNO",Integer.parseInt(data));
        content.put("DATE",date);
        long res = db.insert("weekdata",null,content);
        return res ;
    }

    public long addConfig(String data)
    {
        Log.d("inside","addUser sqlite");
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues content = new ContentValues();
        // data must parse as an int, and each call adds a row. viewConfig puts the most recent
        // insert first.
        content.put("CONFIG",Integer.parseInt(data));
        long res = db.insert("refconfig",null,content);
        return res ;
    }

    public boolean deleteUser()
    {
        Log.d("inside","deleteUser sqlite");
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes every row but keeps the table. Always returns true, because execSQL throws on
        // failure instead of reporting it.
        db.execSQL("DELETE FROM "+USER);
        return true;
    }

    public boolean deleteWeekNo()
    {
        Log.d("inside","deleteUser sqlite");
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM "+WEEKDATA);
        return true;
    }

    public boolean deleteConfig()
    {
        Log.d("inside","deleteUser sqlite");
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM "+REFCONFIG);
        return true;
    }

    public Cursor viewUser()
    {
        Log.d("inside","viewUser sqlite");
        SQLiteDatabase db = this.getWritableDatabase();
        // The caller owns the returned Cursor and must close it. getCount has already run the
        // query once here.
        Cursor res = db.rawQuery("select * FROM "+USER+ " ORDER BY USERID DESC",null);
        Log.d("viewData ","res count = "+res.getCount());
        return res;
    }

    public Cursor viewWeekNo(String date)
    {
        Log.d("inside","viewUser sqlite");
        SQLiteDatabase db = this.getWritableDatabase();
        // DATE is bound as an argument and matched as exact text, so callers must pass the same
        // format they used in addWeekNo.
        Cursor res = db.rawQuery("select * FROM "+WEEKDATA+ " WHERE DATE = ? ORDER BY ID DESC",new String[] {date});

        Log.d("viewData ","res count = "+res.getCount());
        return res;
    }

    public Cursor viewConfig()
    {
        Log.d("inside","viewUser sqlite");
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor res = db.rawQuery("select * FROM "+REFCONFIG+ " ORDER BY ID DESC",null);
        Log.d("viewData ","res count = "+res.getCount());
        return res;
    }

    public long addQuestion(String data)
    {
        Log.d("inside","addQuestion sqlite");
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues content = new ContentValues();
        content.put("QDATA",data);
        long res = db.insert(QUESTIONS,null,content);
        return res ;
    }

    public Cursor viewQuestion()
    {
        Log.d("inside","viewQuestion sqlite");
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor res = db.rawQuery("select * FROM "+QUESTIONS+ " ORDER BY QUESTIONID DESC",null);
        Log.d("viewData ","res count = "+res.getCount());
        return res;
    }

    public boolean deletequestion()
    {
        Log.d("inside","deletequestion sqlite");
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM "+QUESTIONS);
        return true;

    }

    public long addFeedback(String data)
    {
        Log.d("inside","addFeedback sqlite");
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues content = new ContentValues();
        content.put("FDATA",data);
        // FLAG is put as the string "0". The column's INTEGER affinity stores it as the number 0,
        // which matches viewFeedback's FLAG = 0.
        content.put("FLAG","0");
        long res = db.insert(FEEDBACKDATA,null,content);
        return res ;
    }

    public Cursor viewFeedback()
    {
        Log.d("inside","viewFeedback sqlite");
        SQLiteDatabase db = this.getWritableDatabase();
        // Returns at most one row: the lowest FEEDBACKID still at FLAG 0, so rows come out in
        // insert order. An empty cursor means no row has FLAG 0.
        Cursor res = db.rawQuery("select * FROM "+FEEDBACKDATA+ " WHERE FLAG = 0 ORDER BY FEEDBACKID ASC LIMIT 1",null);
        Log.d("viewData ","res count = "+res.getCount());
        return res;
    }
    public boolean updateDataFlag(String id,String flag)
    {
        Log.d("inside ","updateDataFlag");
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues content = new ContentValues();
        content.put("FLAG",flag);
        // id is bound as text against the integer key. Returns true only when at least one row
        // matched. Example: an id with no row updates 0 rows and returns false.
        int temp = db.update(FEEDBACKDATA,content,"FEEDBACKID = ?",new String[] {id});
        Log.d("integer-->",""+temp);
        return (temp>0);
    }
}
