/*
 * Lists downloaded numbers, which are delivery note numbers or, when the type is 7, serial
 * numbers, and gives each row buttons to open, upload or delete it. Opening writes the entry's
 * number and stored response to shared preferences and then starts an activity. Uploading reads
 * the number's queued rows from an offline table and starts one callAPI task per row. Each task
 * deletes its own row by PK when the server answers without error, and the success toast appears
 * only once no queued rows remain for the number. Deleting asks for confirmation, removes the
 * number's rows from several tables, drops the list entry and redraws. Every step goes through the
 * one database opened in the constructor.
 */
package com.melnemex.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melnemex.R;
import com.melnemex.activities.DeliveryNoteActivity;
import com.melnemex.activities.ProductActivity;
import com.melnemex.model.DownloadNumber;
import com.melnemex.util.Constant;
import com.melnemex.util.SQLiteHelper;
import com.melnemex.util.TransparentProgressDialog;
import com.melnemex.util.Util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class DownloadDNNumbersAdapter extends BaseAdapter {
    private static final String TAG = MenuAdapter.class.getSimpleName();
    /**
     * Kept as an Activity rather than a plain Context so that the click handlers can start
     * activities and set their transitions.
     */
    private Activity mContext;
    private LayoutInflater inflater = null;
    private SQLiteDatabase db;
    /**
     * The caller's list is stored by reference, so the removal in clearData changes that same
     * list.
     */
    private ArrayList<DownloadNumber> downloadNumbers;
    /**
     * One dialog is shared by every upload task and may be null; each use checks for null first.
     */
    private TransparentProgressDialog progressDialog;


    public DownloadDNNumbersAdapter(Activity c, ArrayList<DownloadNumber> downloadNumbers, TransparentProgressDialog progressDialog) {
        super();
        mContext = c;
        this.downloadNumbers = downloadNumbers;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.progressDialog = progressDialog;

        // The database is created if needed and then opened once. Nothing here closes it, because
        // the click handlers and the upload tasks use it for as long as the adapter lives.
        SQLiteHelper helper = new SQLiteHelper(c, Constant.DATABASE.DatabaseName);
        helper.createDatabase();
        db = helper.openDatabase();
    }


    @Override
    public int getCount() {
        return downloadNumbers.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A row is inflated only when there is no recycled view; the holder travels in the view's
        // tag so that findViewById lookups run once per row view.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.download_dnnum_row, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final DownloadNumber downloadNumber = downloadNumbers.get(position);
        viewHolder.tvTitle.setText(downloadNumber.getNumber());

        // Type 7 rows never show the processed label. Other rows show it only when getSubmitted,
        // turned into text, is exactly "1": a value of 1 shows it and a value of 0 hides it.
        if (downloadNumber.getType() == 7) {
            viewHolder.tvProcessed.setVisibility(View.GONE);
        } else if ((downloadNumber.getSubmitted() + "").equals("1")) {
            viewHolder.tvProcessed.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tvProcessed.setVisibility(View.GONE);
        }

        // The listeners are set again on every bind, replacing those left by the position the
        // recycled view showed before.
        viewHolder.rlProcess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For a serial number the response goes under "product", and the delivery note key
                // is written empty before ProductActivity starts.
                if (downloadNumber.getType() == 7) {
                    Util.writeSharedPreference(mContext, "product", downloadNumbers.get(position).getResponse());
                    Util.writeSharedPreference(mContext, "delivery_note_number", "");

                    Intent intent = new Intent(mContext, ProductActivity.class);
                    mContext.startActivity(intent);
                    mContext.overridePendingTransition(R.anim.enter_from_left, R.anim.hold_bottom);
                } else {
                    try {
                        // Both preference values are written before DeliveryNoteActivity starts.
                        Util.writeSharedPreference(mContext, "delivery_note_number", downloadNumbers.get(position).getNumber());
                        Util.writeSharedPreference(mContext, "delivery_notes", downloadNumbers.get(position).getResponse());

                        Intent intent = new Intent(mContext, DeliveryNoteActivity.class);
                        mContext.startActivity(intent);
                        mContext.overridePendingTransition(R.anim.enter_from_left, R.anim.hold_bottom);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        });

        viewHolder.rlUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When offline, only a toast appears and the queue is not read.
                if (Util.isOnline(mContext)) {
                    sendToServer(downloadNumbers.get(position).getType(), downloadNumbers.get(position).getNumber());
                } else {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                }
            }
        });

        viewHolder.rlDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the Yes button leads to clearData; No just cancels the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setMessage(mContext.getResources().getString(R.string.confirm_delete));
                builder.setPositiveButton(mContext.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        clearData(downloadNumbers.get(position), position);
                    }
                });
                builder.setNegativeButton(mContext.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        arg0.cancel();
                    }
                });
                builder.create();
                builder.show();

            }
        });

        return convertView;
    }

    /**
     * Chooses the queue by type: for type 7 the offline serial numbers table matched on
     * SERIAL_NUM, otherwise the offline delivery notes table matched on DNNumber. Each matching
     * row starts its own task, so three queued rows for a number give three parallel uploads, each
     * removing only its own PK. No rows at all gives a "nothing to upload" toast.
     */
    private void sendToServer(int type, String number) {
        String selectQuery = "select * from " + Constant.DATABASE.tblOfflineDeliveryNotes + " where " + Constant.DATABASE.DNNumber + " = ?";
        if (type == 7) {
            selectQuery = "select * from " + Constant.DATABASE.tblOfflineSerialNumbers + " where " + Constant.DATABASE.SERIAL_NUM + " = ?";
        }
        // The number is passed as a bound argument, not placed inside the SQL.
        Cursor cur = db.rawQuery(selectQuery, new String[]{String.valueOf(number)});
        if (cur != null) {
            if (cur.getCount() > 0) {
                cur.moveToFirst();
                do {
                    int pk = cur.getInt(cur.getColumnIndex(Constant.DATABASE.PK));
                    String params = cur.getString(cur.getColumnIndex(Constant.DATABASE.PARAMS));
                    String url = cur.getString(cur.getColumnIndex(Constant.DATABASE.URL));
                    Log.v("sendToServer", "url: " + url + " params is: " + params);
                    // The task receives the column values as plain values, so the cursor can be
                    // closed before the task runs.
                    new callAPI(pk, url, params, type, number).execute();
                } while (cur.moveToNext());
            } else {
                Toast.makeText(mContext, mContext.getResources().getString(R.string.no_data_to_upload), Toast.LENGTH_SHORT).show();
            }
            cur.close();
        }
    }

    /**
     * Removes every local record for the number. Damage pictures and damages are deleted in both
     * branches, then the transport damages, queue and download tables that match the type. After that the list entry
     * is dropped and the view refreshed.
     */
    private void clearData(DownloadNumber downloadNumber, int position) {
        Log.v("deleted number: ", ">>" + downloadNumber.getNumber());
        String[] whereArgs = new String[]{String.valueOf(downloadNumber.getNumber())};

        if (downloadNumber.getType() == 7) {
            // For type 7 the damage tables are still matched on DNNumber, with the serial number
            // as the argument; transport damages are matched on SERIAL_NUM.
            db.delete(Constant.DATABASE.tblDamagePictures, Constant.DATABASE.DNNumber + " = ?", whereArgs);
            db.delete(Constant.DATABASE.tblDamages, Constant.DATABASE.DNNumber + " = ?", whereArgs);
            db.delete(Constant.DATABASE.tblTransportDamages, Constant.DATABASE.SERIAL_NUM + " = ?", whereArgs);
            db.delete(Constant.DATABASE.tblOfflineSerialNumbers, Constant.DATABASE.SERIAL_NUM + " = ?", whereArgs);
            db.delete(Constant.DATABASE.tblDownloadSerialNumbers, Constant.DATABASE.SERIAL_NUM + " = ?", whereArgs);
        } else {
            db.delete(Constant.DATABASE.tblDamagePictures, Constant.DATABASE.DNNumber + " = ?", whereArgs);
            db.delete(Constant.DATABASE.tblDamages, Constant.DATABASE.DNNumber + " = ?", whereArgs);
            db.delete(Constant.DATABASE.tblTransportDamages, Constant.DATABASE.DNNumber + " = ?", whereArgs);
            db.delete(Constant.DATABASE.tblOfflineDeliveryNotes, Constant.DATABASE.DNNumber + " = ?", whereArgs);
            db.delete(Constant.DATABASE.tblDownloadDeliveryNoteNumbers, Constant.DATABASE.DNNumber + " = ?", whereArgs);
        }

        // Removing shifts every later entry down by one, and notifyDataSetChanged makes the list
        // rebind its rows to the new positions.
        downloadNumbers.remove(position);
        notifyDataSetChanged();

    }

    public class ViewHolder {
        @BindView(R.id.tvTitle)
        TextView tvTitle;
        @BindView(R.id.tvProcessed)
        TextView tvProcessed;
        @BindView(R.id.rlProcess)
        RelativeLayout rlProcess;
        @BindView(R.id.rlUpload)
        RelativeLayout rlUpload;
        @BindView(R.id.rlDelete)
        RelativeLayout rlDelete;

        public ViewHolder(View convertView) {
            ButterKnife.bind(this, convertView);
        }
    }

    /**
     * Uploads one queued row. onPreExecute shows the shared dialog, doInBackground sends the row's
     * stored params to its stored url, and onPostExecute, on the main thread, deletes the row or
     * reports the error.
     */
    private class callAPI extends AsyncTask<Void, String, String> {
        private int pk;
        private String url;
        private String params;
        private int type;
        private String number;

        private callAPI(int pk, String url, String params, int type, String number) {
            this.pk = pk;
            this.url = url;
            this.params = params;
            this.type = type;
            this.number = number;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // When several tasks start together, only the first one shows the dialog; the rest
            // find it already showing.
            if (progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.show();
            }
        }

        @Override
        protected String doInBackground(Void... voids) {
            // The response stays empty if anything fails, so the JSONObject parse in onPostExecute
            // throws and the catch there reports a network error.
            String response = "";
            try {
                List<NameValuePair> valuePairs = new ArrayList<>();
                // The params column holds a JSON object; each top-level key becomes one form pair
                // with its value read as a string, so {"qty":2} is sent as qty="2".
                JSONObject jsonObject = new JSONObject(params);
                Iterator iterator = jsonObject.keys();
                String key = null;
                while (iterator.hasNext()) {
                    key = iterator.next().toString();
                    String value = jsonObject.getString(key);

                    valuePairs.add(new BasicNameValuePair(key, value));
                }
                response = Util.callAPI(url, valuePairs);
                Log.e("response", ">>" + response);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            try {
                JSONObject jsonObject = new JSONObject(response);
                // optInt returns 0 when isError is missing or not a number, so such a reply counts
                // as success.
                int isError = jsonObject.optInt("isError");
                if (isError == 0) {
                    if (type == 7) {
                        // Removes only this task's row; the other rows queued for the same number
                        // stay until their own tasks succeed.
                        db.delete(Constant.DATABASE.tblOfflineSerialNumbers, Constant.DATABASE.PK + "=" + pk, null);

                        // Only the task that finds no rows left for the number shows the success
                        // toast and closes the dialog; tasks that finish earlier leave it showing.
                        if (isUploadedComplete(type, number)) {
                            Toast.makeText(mContext, mContext.getResources().getString(R.string.upload_success), Toast.LENGTH_SHORT).show();
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }

                    } else {
                        db.delete(Constant.DATABASE.tblOfflineDeliveryNotes, Constant.DATABASE.PK + "=" + pk, null);

                        if (isUploadedComplete(type, number)) {
                            Toast.makeText(mContext, mContext.getResources().getString(R.string.upload_success), Toast.LENGTH_SHORT).show();
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                    }

                    Log.v("sendToServer", "row is deleted.. pk: " + pk);
                } else {
                    // The row stays queued; the server's message is the name of a string resource.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // getIdentifier returns 0 when the message matches no string resource, and in
                    // that case the dialog closes without a toast.
                    int resourceId = mContext.getResources().getIdentifier(jsonObject.optString("message"), "string", mContext.getPackageName());
                    if (resourceId > 0) {
                        Toast.makeText(mContext, mContext.getResources().getString(resourceId), Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {
                // This also catches a reply that is not JSON, including the empty string left by a
                // failed request.
                e.printStackTrace();
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Toast.makeText(mContext, mContext.getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Uses the same table choice as sendToServer and returns true when no queued rows remain for
     * the number, or when the query gives no cursor.
     */
    private boolean isUploadedComplete(int type, String number) {
        String query = "select * from " + Constant.DATABASE.tblOfflineDeliveryNotes + " where " + Constant.DATABASE.DNNumber + " = ?";
        if (type == 7) {
            query = "select * from " + Constant.DATABASE.tblOfflineSerialNumbers + " where " + Constant.DATABASE.SERIAL_NUM + " = ?";
        }
        Cursor cur = db.rawQuery(query, new String[]{String.valueOf(number)});
        if (cur != null) {
            int count = cur.getCount();
            cur.close();
            if (count > 0) {
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }
}
