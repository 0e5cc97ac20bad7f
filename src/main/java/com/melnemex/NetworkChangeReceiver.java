/*
 * Replays queued offline uploads to the server when connectivity changes. onReceive opens the
 * database into the shared db field, fetchFromDatabase picks distinct numbers, sendToServer starts
 * one background task per queued row, and each task's onPostExecute deletes its row on success.
 * Once a number has no queued rows left, the task also deletes every stored row for that number.
 * The sending set ties these steps together across broadcasts that overlap with tasks still
 * running.
 */
package com.melnemex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.melnemex.util.Constant;
import com.melnemex.util.SQLiteHelper;
import com.melnemex.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * On each connectivity broadcast, opens the local database and, when online, re-sends every queued
 * offline request for serials (7) and delivery notes (8) that is not still being sent.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {
    private Context mContext;
    /**
     * Replaced on every broadcast; each task reads whatever database is current when it finishes.
     */
    private SQLiteDatabase db;
    // Queued rows whose request is under way, as "type:pk"; a later broadcast does not send them again.
    private final Set<String> sending = new HashSet<String>();
    @Override
    public void onReceive(final Context context, final Intent intent) {
        mContext=context;
        SQLiteHelper myDBHelper = new SQLiteHelper(mContext, Constant.DATABASE.DatabaseName);
        myDBHelper.createDatabase();
        db = myDBHelper.openDatabase();
        // When offline nothing is sent, and the queued rows wait for a later broadcast that finds
        // the network up.
        if (Util.isOnline(context)) {
            Log.e("onReceive","internet available...");
            fetchFromDatabase(7);
            fetchFromDatabase(8);
        }

    }

    /**
     * Type 7 walks distinct serial numbers that have queued rows; type 8 walks delivery note
     * numbers marked submitted, whose queued rows live in another table, so a submitted note may
     * have none.
     */
    private void fetchFromDatabase(int from){
        //Serials
        String select = "select distinct "+Constant.DATABASE.SERIAL_NUM+" from "+Constant.DATABASE.tblOfflineSerialNumbers;
        //Delivery Notes
        if(from ==8) {
            select = "select distinct "+Constant.DATABASE.DNNumber+" from "+Constant.DATABASE.tblDownloadDeliveryNoteNumbers+" where "+Constant.DATABASE.SUBMITTED+"=1";
        }
        Cursor c = db.rawQuery(select,null);
        if(c!=null) {
            if(c.getCount()>0){
                // The count check above keeps the do-while body from running on an empty cursor.
                c.moveToFirst();
                do {
                    String number;
                    if(from ==8){
                        number = c.getString(c.getColumnIndex(Constant.DATABASE.DNNumber));
                    }else{
                        number = c.getString(c.getColumnIndex(Constant.DATABASE.SERIAL_NUM));
                    }
                    // Each number is handled on its own, so every number without queued rows
                    // raises its own toast.
                    sendToServer(from,number);
                }while (c.moveToNext());
            }

            c.close();
        }
    }
    private void sendToServer(int from,String number){
        /*
         * From 7 is for Serials
         * From 8 is for Delivery Notes
         */
        String query ="select * from "+Constant.DATABASE.tblOfflineDeliveryNotes+" where "+Constant.DATABASE.DNNumber+" = ?";
        if(from ==7)
            query= "select * from "+Constant.DATABASE.tblOfflineSerialNumbers+" where "+Constant.DATABASE.SERIAL_NUM+" = ?";

        Cursor c = db.rawQuery(query,new String[]{number});
        if(c!=null){
            if(c.getCount()>0) {
                c.moveToFirst();
                do {
                    int pk = c.getInt(c.getColumnIndex(Constant.DATABASE.PK));
                    String params = c.getString(c.getColumnIndex(Constant.DATABASE.PARAMS));
                    String url = c.getString(c.getColumnIndex(Constant.DATABASE.URL));
                    Log.v("sendToServer", "url: " + url + " params is: " + params);
                    // add returns false when the key is already present, so a row whose request is
                    // still running is skipped. Example: serial S1 with queued rows pk 4 and 5
                    // starts two tasks keyed 7:4 and 7:5; a broadcast arriving before either
                    // finishes starts none.
                    if (sending.add(from + ":" + pk))
                        new callAPI(pk, url, params, from,number).execute();
                } while (c.moveToNext());
            }else{
                // For type 7 this is reached only if the rows vanished after the distinct query;
                // for type 8 it appears for each submitted note with no queued rows.
                Toast.makeText(mContext,mContext.getResources().getString(R.string.no_data_to_upload),Toast.LENGTH_SHORT).show();
            }
            c.close();
        }
    }

    private class callAPI extends AsyncTask<Void,String,String> {

        /**
         * type is 7 or 8 and picks the tables used; number is the serial or delivery note the row
         * belongs to.
         */
        private int pk,type;
        private String url,params,number;

        private callAPI(int pk, String url,String params,int type, String number) {
            this.pk=pk;
            this.url=url;
            this.params=params;
            this.type=type;
            this.number=number;
        }

        @Override
        protected String doInBackground(Void... params) {

            String response="";
            try{
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                // The stored params are a JSON object; each top-level key becomes one form field,
                // with getString turning numbers, booleans and nested values into text.
                JSONObject jsonobject = new JSONObject(this.params);
                Iterator<?> keys = jsonobject.keys();
                while( keys.hasNext() ){
                    String key = (String)keys.next();
                    nameValuePairs.add(new BasicNameValuePair(key,jsonobject.getString(key)));
                }
                response=Util.callAPI(this.url,nameValuePairs);
                Log.e("response",">>"+response);


            }catch (Exception e){
                // Any failure, including unparseable params, leaves the response empty, which
                // onPostExecute cannot parse, so the row stays queued.
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            // The key is released before the response is checked, so a failed row can be sent
            // again on the next broadcast.
            sending.remove(type + ":" + pk);
            try {
                JSONObject result = new JSONObject(response);
                // optInt gives 0 when isError is missing or not numeric, so such a response also
                // counts as success.
                int isError=result.optInt("isError");
                if(isError==0){
                    /*
                     * Delete the uploaded offline row; once nothing is left
                     * for this number, delete all of its stored data.
                     */
                    if(type==7){
                        // The single row goes first so isUploadedComplete sees only what is still
                        // pending. Continuing the example: after pk 4 succeeds, pk 5 remains and
                        // nothing else is deleted; after pk 5 succeeds the count is zero and all
                        // stored rows for S1 are removed.
                        db.delete(Constant.DATABASE.tblOfflineSerialNumbers,Constant.DATABASE.PK+"="+pk,null);
                        if(isUploadedComplete(type,number)) {
                            db.delete(Constant.DATABASE.tblDamagePictures, Constant.DATABASE.DNNumber + " = ?", new String[]{number});
                            db.delete(Constant.DATABASE.tblDamages, Constant.DATABASE.DNNumber + " = ?", new String[]{number});
                            db.delete(Constant.DATABASE.tblTransportDamages, Constant.DATABASE.SERIAL_NUM + " = ?", new String[]{number});
                            db.delete(Constant.DATABASE.tblOfflineSerialNumbers, Constant.DATABASE.SERIAL_NUM + " = ?", new String[]{number});
                            db.delete(Constant.DATABASE.tblDownloadSerialNumbers, Constant.DATABASE.SERIAL_NUM + " = ?", new String[]{number});
                        }
                    }else{
                        // Same order as for serials: the row first, then the full cleanup only
                        // when no queued row for the note remains.
                        db.delete(Constant.DATABASE.tblOfflineDeliveryNotes,Constant.DATABASE.PK+"="+pk,null);
                        if(isUploadedComplete(type,number)) {
                            db.delete(Constant.DATABASE.tblDamagePictures, Constant.DATABASE.DNNumber + " = ?", new String[]{number});
                            db.delete(Constant.DATABASE.tblDamages, Constant.DATABASE.DNNumber + " = ?", new String[]{number});
                            db.delete(Constant.DATABASE.tblTransportDamages, Constant.DATABASE.DNNumber + " = ?", new String[]{number});
                            db.delete(Constant.DATABASE.tblOfflineDeliveryNotes, Constant.DATABASE.DNNumber + " = ?", new String[]{number});
                            db.delete(Constant.DATABASE.tblDownloadDeliveryNoteNumbers, Constant.DATABASE.DNNumber + " = ?", new String[]{number});
                        }
                    }
                    Log.v("sendToServer","row is deleted.. pk: "+pk);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
    private void save(String body){

        try {
            File folder = new File(Constant.photoPath);
            folder.mkdir();
            Date currentTime = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
            String currentDateandTime = sdf.format(currentTime);
            File file = new File(folder,currentDateandTime+".txt");
            FileOutputStream f = new FileOutputStream(file);
            f.write(body.getBytes());
            f.close();
            Log.e("file saved",">>"+currentDateandTime);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * True when the queued table for the type holds no rows for the number; a null cursor also
     * counts as complete.
     */
    private boolean isUploadedComplete(int type,String number){
        String query ="select * from "+Constant.DATABASE.tblOfflineDeliveryNotes+" where "+Constant.DATABASE.DNNumber+" = ?";
        if(type ==7)
            query= "select * from "+Constant.DATABASE.tblOfflineSerialNumbers+" where "+Constant.DATABASE.SERIAL_NUM+" = ?";

        Cursor c = db.rawQuery(query,new String[]{number});
        if(c!=null){
            int count = c.getCount();
            // The cursor is closed before returning so neither branch leaves it open.
            c.close();
            if(count>0) {
                return false;
            }
        }
        return true;
    }
}
