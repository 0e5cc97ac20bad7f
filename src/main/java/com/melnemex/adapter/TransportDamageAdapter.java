/*
 * Backs a list of transport damage photos, where each row shows an image, a description and a
 * delete button, and is sized to a square from its measured width. Remote image URLs load through
 * Universal Image Loader with memory and disk caching, and any other path is converted on a
 * background task. Deleting asks for confirmation. When the device is online it calls the server
 * through RestClient; otherwise it queues the request in the local SQLite database and removes the
 * local record. Both delete paths set the reload_all_damages preference to 1, remove the item from
 * the list and refresh the rows.
 */
package com.melnemex.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.melnemex.R;
import com.melnemex.model.Damage;
import com.melnemex.model.TransportDamage;
import com.melnemex.rest.RestClient;
import com.melnemex.util.Constant;
import com.melnemex.util.SQLiteHelper;
import com.melnemex.util.TransparentProgressDialog;
import com.melnemex.util.Util;

import java.util.ArrayList;

import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class TransportDamageAdapter extends BaseAdapter {
    private static final String TAG = DamageAdapter.class.getSimpleName();
    /**
     * This list is static, so every instance shares it. Each constructor call replaces it with the
     * list passed in, and the count, the rows and both deletes read and change that one list.
     */
    public static ArrayList<TransportDamage> transportDamages = new ArrayList<>();
    ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions options;
    private SQLiteDatabase db;
    private Activity mContext;
    /**
     * May be null, so every show and dismiss checks for that first.
     */
    private TransparentProgressDialog progressDialog;
    private LayoutInflater inflater = null;

    public TransportDamageAdapter(Activity mContext, ArrayList<TransportDamage> transportDamages, TransparentProgressDialog progressDialog) {
        this.mContext = mContext;
        this.transportDamages = transportDamages;
        this.progressDialog = progressDialog;
        inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A resource id of 0 for the loading, empty-URI and failure images means no placeholder is
        // drawn. Resetting clears a recycled row's old picture before the new one arrives. RGB_565
        // stores two bytes per pixel instead of four.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(0)
                .resetViewBeforeLoading(true)
                .showImageForEmptyUri(0)
                .showImageOnFail(0)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        // The loader has to be configured before any displayImage call in getView.
        imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));

        // The open database handle is kept for the offline delete path.
        SQLiteHelper sqLiteHelper = new SQLiteHelper(mContext, Constant.DATABASE.DatabaseName);
        sqLiteHelper.createDatabase();
        db = sqLiteHelper.openDatabase();
    }

    public static void setDamages(ArrayList<Damage> damages) {
        DamageAdapter.damages = damages;
    }

    @Override
    public int getCount() {
        return transportDamages.size();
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
    public View getView(final int position, View view, ViewGroup parent) {
        final ViewHolder holder;
        // A new row is inflated only when the list hands over no recycled view, and the holder
        // travels with the view in its tag.
        if (view == null) {
            view = inflater.inflate(R.layout.transport_damage_row, parent, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // A new listener is added on each bind and removes itself after its first layout pass.
        // Replacing the layout params with a fresh RelativeLayout.LayoutParams also drops any
        // rules or margins the row had, so a measured width of 320 px gives a bare 320 by 320
        // layout.
        holder.rlMain.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // once measured, make the row square using its width
                holder.rlMain.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int width = holder.rlMain.getMeasuredWidth();
                int height = holder.rlMain.getMeasuredHeight();
                holder.rlMain
                        .setLayoutParams(new RelativeLayout.LayoutParams(width,
                                width));
            }
        });

        TransportDamage transportDamage = transportDamages.get(position);

        String imagePath = transportDamage.getImage_path();
        // Remote URLs go through the caching loader. Any other value is decoded off the UI thread
        // by LoadImage. The view keeps the path it shows, so a late load for an earlier row of a
        // recycled view is dropped.
        holder.img.setTag(imagePath);
        // startsWith also matches https URLs, since both begin with http.
        if (imagePath.startsWith("http")) {
            imageLoader.displayImage(imagePath, holder.img, options);
        } else {
            // Stops any pending loader request for this recycled view, so a remote image requested
            // for an earlier row cannot land on top of the locally loaded one.
            imageLoader.cancelDisplayTask(holder.img);
            new LoadImage(holder.img, imagePath).execute();
        }

        holder.tvDesc.setText(transportDamage.getDescription());

        // The position is captured when the row is bound, so the dialog acts on the row index this
        // view had at that moment.
        holder.rlDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setMessage(mContext.getResources().getString(R.string.confirm_delete));
                builder.setPositiveButton(mContext.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, final int id) {
                        // An online delete locks the screen orientation while its request runs,
                        // and the callbacks unlock it. An offline delete runs synchronously and
                        // takes no lock.
                        boolean online = Util.isOnline(mContext);
                        if (online) {
                            Util.lockScreenOrientation(mContext);
                            deleteTransportDamage(position);
                        } else {
                            deleteTransportDamageOffline(position);
                        }
                    }
                });
                builder.setNegativeButton(mContext.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
                builder.create();
                builder.show();
            }
        });

        return view;
    }

    /**
     * Shows the progress dialog, then sends the API key, the user id and the item's claim_pic_id
     * to the server asynchronously. The list changes only in the success callback, and only when
     * the reply reports no error.
     */
    private void deleteTransportDamage(final int currentPos) {
        if (progressDialog != null) {
            progressDialog.show();
        }
        // Prefixing with an empty string turns a null preference into the text null instead of
        // passing null on.
        String apiKey = "" + Util.readSharedPreference(mContext, "api_key");
        String id = "" + Util.readSharedPreference(mContext, "user_id");
        String transportDamageID = "" + transportDamages.get(currentPos).getClaim_pic_id();

        RestClient.getCommonService().deleteTransportDamage(apiKey, id, transportDamageID, new Callback<Response>() {
            @Override
            public void success(Response response, Response rawResponse) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                try {
                    JSONObject jObject = new JSONObject(Util.getString(rawResponse.getBody().in()));
                    // The reply's message is used as the name of a string resource. getIdentifier
                    // returns 0 when no such resource exists, so an unknown message shows no
                    // toast.
                    int resourceId = mContext.getResources().getIdentifier(jObject.optString("message"), "string", mContext.getPackageName());
                    if (resourceId > 0) {
                        Toast.makeText(mContext, mContext.getResources().getString(resourceId), Toast.LENGTH_SHORT).show();
                    }
                    // optInt yields 0 when isError is missing or not a number, so such a reply
                    // counts as success.
                    int isError = jObject.optInt("isError");
                    if (isError == 0) {
                        try {
                            // The reload flag is written first, so it stays set even if removing
                            // the row throws and is caught below.
                            Util.writeSharedPreference(mContext, "reload_all_damages", "1");
                            transportDamages.remove(currentPos);
                            notifyDataSetChanged();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This runs after success or after any caught parsing error, so the orientation
                // lock taken before the request is released either way.
                Util.unlockScreenOrientation(mContext);
            }

            @Override
            public void failure(RetrofitError error) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Util.unlockScreenOrientation(mContext);
            }
        });
    }

    /**
     * Works entirely on the device. For a positive claim_pic_id it stores the delete request in an
     * offline queue table; then it deletes the matching local record and removes the row.
     */
    private void deleteTransportDamageOffline(int position) {
        int claim_pic_id = Integer.parseInt(transportDamages.get(position).getClaim_pic_id());
        if (claim_pic_id > 0) {
            String url = Constant.URL + "/api/userapi/deleteTransportDamage";
            String params = getParamsForDeleteTransportDamage(position);
            String delivery_notes_number = Util.readSharedPreference(mContext, "delivery_note_number");
            String serialNumber = transportDamages.get(position).getSerial_number();
            // The queue row is keyed by the current delivery note number when that preference is
            // non-empty, and otherwise by the item's serial number. Both variants store the same
            // endpoint URL and JSON parameters.
            if (delivery_notes_number.length() > 0) {
                ContentValues cv = new ContentValues();
                cv.put(Constant.DATABASE.DNNumber, delivery_notes_number);
                cv.put(Constant.DATABASE.URL, url);
                cv.put(Constant.DATABASE.PARAMS, params);
                db.insert(Constant.DATABASE.tblOfflineDeliveryNotes, null, cv);
            } else {
                ContentValues cv = new ContentValues();
                cv.put(Constant.DATABASE.SERIAL_NUM, serialNumber);
                cv.put(Constant.DATABASE.URL, url);
                cv.put(Constant.DATABASE.PARAMS, params);
                db.insert(Constant.DATABASE.tblOfflineSerialNumbers, null, cv);
            }
            Log.v("deleteTDOffline", "row inserted ");
        }
        // The local record is deleted whether or not a request was queued, so an item with a zero
        // or negative id is removed only on the device.
        int deletedRow = db.delete(Constant.DATABASE.tblTransportDamages, Constant.DATABASE.CLAIM_PIC_ID + " = '" + claim_pic_id + "'", null);
        Log.d("deleted pics: ", ">>" + deletedRow + " claim_pic_id: " + claim_pic_id);
        try {
            Util.writeSharedPreference(mContext, "reload_all_damages", "1");
            transportDamages.remove(position);
            notifyDataSetChanged();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds the same three values the online delete sends as a JSON string, for example
     * {"X-API-KEY":"...","user_id":"7","transportDamageId":"12"}. Returns null if building it
     * throws.
     */
    private String getParamsForDeleteTransportDamage(int position) {
        try {
            String apiKey = "" + Util.readSharedPreference(mContext, "api_key");
            String id = "" + Util.readSharedPreference(mContext, "user_id");
            String transportDamageID = "" + transportDamages.get(position).getClaim_pic_id();
            JSONObject jObject = new JSONObject();
            jObject.put("X-API-KEY", apiKey);
            jObject.put("user_id", id);
            jObject.put("transportDamageId", transportDamageID);
            return jObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Decodes a non-URL image path on a background thread and sets the result on the UI thread,
     * if the view still shows that path.
     */
    private class LoadImage extends AsyncTask<Void, Void, Bitmap> {

        private ImageView imageView;
        private String imagePath;

        private LoadImage(ImageView imageView, String path) {
            this.imageView = imageView;
            this.imagePath = path;
        }

        @Override
        protected Bitmap doInBackground(Void... voids) {
            return Util.stringToBitmap(imagePath);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // For example, if a recycled view's tag changed from row 3's path to row 7's while row
            // 3 was loading, row 3's bitmap is discarded here.
            if (imagePath.equals(imageView.getTag()))
                imageView.setImageBitmap(bitmap);
        }
    }

    public class ViewHolder {
        @BindView(R.id.img)
        ImageView img;
        @BindView(R.id.rlMain)
        RelativeLayout rlMain;
        @BindView(R.id.rlDelete)
        RelativeLayout rlDelete;
        @BindView(R.id.tvDesc)
        TextView tvDesc;

        /**
         * ButterKnife.bind finds the generated TransportDamageAdapter$ViewHolder_ViewBinding and
         * fills the four annotated fields from the row view.
         */
        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
