/*
 * Shows damage pictures in a ListView, one row per Image with its picture and comment, and lets
 * the user open or delete a picture. getView loads pictures whose path starts with "http" through
 * the shared Universal Image Loader and all others through the loadImage background task. A long
 * press asks for confirmation and then deletes. When online it calls the REST service; when
 * offline it queues that call in SQLite (only for pictures with a positive id) and deletes the
 * local picture row. After a delete succeeds, the item is removed from the shared images list, a
 * fresh adapter is set on the ListView and "reload" flags are written to shared preferences. A tap
 * saves the whole list as JSON in shared preferences and opens ImageDetailsActivity at that
 * position.
 */
package com.melnemex.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.melnemex.R;
import com.melnemex.activities.ImageDetailsActivity;
import com.melnemex.model.Damage;
import com.melnemex.model.Image;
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

public class ImageAdapter extends BaseAdapter {
    private static final String TAG = ImageAdapter.class.getSimpleName();
    private Activity mContext;
    /**
     * The caller's list, not a copy: deletes remove from it, and the same list is handed to the
     * replacement adapter.
     */
    ArrayList<Image> images;
    /**
     * The adapter replaces itself on this ListView after each delete, so it must be the view that
     * shows this adapter.
     */
    ListView lvImages;
    Damage damage;
    /**
     * May be null; every show and dismiss below checks for that first.
     */
    private TransparentProgressDialog progressDialog;
    /**
     * The inflater of this adapter's own activity.
     */
    private LayoutInflater inflater = null;
    /**
     * Supplies "serial_number" and "pro_prod_id" for the delete requests and the offline queue;
     * optString yields "" when a key is missing.
     */
    JSONObject productDetails;

    /**
     * Opened once per adapter in the constructor and used only by deleteImageOffline.
     */
    private SQLiteDatabase db;

    /**
     * Besides storing its arguments, this opens the SQLite database and configures the image
     * loader. Since every delete builds a new adapter, both steps run again after each delete.
     */
    public ImageAdapter(Activity context, Damage damage, ArrayList<Image> objects, ListView listView, TransparentProgressDialog progressDialog, JSONObject productDetails) {
        this.mContext = context;
        this.damage = damage;
        this.images = objects;
        this.lvImages = listView;
        this.progressDialog = progressDialog;
        this.productDetails = productDetails;

        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A 0 resource for the loading, empty and failure images shows no placeholder, and
        // resetViewBeforeLoading clears a recycled row first. RGB_565 takes 2 bytes per pixel
        // instead of 4, so a 1000 x 1000 picture needs about 2 MB rather than 4 MB.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(0)
                .resetViewBeforeLoading(true)
                .showImageForEmptyUri(0)
                .showImageOnFail(0)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // imageLoader is already set here because field initializers run before the constructor
        // body, even though the field is declared further down.
        imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));

        SQLiteHelper sql = new SQLiteHelper(context, Constant.DATABASE.DatabaseName);
        sql.createDatabase();
        db = sql.openDatabase();
    }

    @Override
    public int getCount() {
        // Tracks the live list, so a removal changes the count the next time the list asks.
        return images.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions options;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        com.melnemex.adapter.ImageAdapter.ViewHolder holder;
        // A recycled row already carries its ViewHolder as its tag, so only new rows are inflated
        // and bound.
        if (vi == null)
        {
            // Inflating with a null parent means the layout_* attributes on the root of image_raw
            // are not applied.
            vi = inflater.inflate(R.layout.image_raw, null);
            holder = new com.melnemex.adapter.ImageAdapter.ViewHolder(vi);
            vi.setTag(holder);
        } else
        {
            holder = (ViewHolder) vi.getTag();
        }

        Image image = images.get(position);
        // The path must not be null, because startsWith below would throw.
        String imagePath = image.getDamage_picture_path();
        Log.d("imagePath", ">>" + imagePath);
        // remote pictures go through the image loader, local ones are decoded in the background;
        // the view keeps the path it shows, so a late load for an earlier row is dropped
        holder.img.setTag(imagePath);
        if(imagePath.startsWith("http")) {
            imageLoader.displayImage(imagePath, holder.img, options);
        }else {
            // A recycled row may still have a remote load pending; cancelling it keeps that load
            // from overwriting the local picture.
            imageLoader.cancelDisplayTask(holder.img);
            new loadImage(holder.img, imagePath).execute();
        }


        // Prefixing with "" makes a null comment show as the text "null" instead of throwing.
        holder.tvComment.setText("" + image.getDamage_picture_comment());

        // The position is captured when the row is bound. Each delete sets a new adapter, which
        // rebinds every row, so captured positions stay in step with the shortened list.
        vi.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setMessage(mContext.getResources().getString(R.string.confirm_delete));
                builder.setPositiveButton(mContext.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (Util.isOnline(mContext)) {
                            // Locked so a rotation does not recreate the activity while the
                            // request is running; both callbacks of deleteDamagePicture unlock it
                            // again.
                            Util.lockScreenOrientation(mContext);
                            deleteDamagePicture(position);
                        } else  {
                            // The offline path needs no orientation lock because it finishes
                            // synchronously.
                            deleteImageOffline(position);
                        }
                    }
                });
                builder.setNegativeButton(mContext.getResources().getString(R.string.no), new  DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                    }
                });

                builder.create();
                builder.show();
                // Returning true consumes the long press, so the click listener below does not
                // also run when the finger is lifted.
                return true;
            }
        });

        vi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The detail screen is given the whole list plus an index, so "pos" must index
                // this exact list as saved here.
                Util.writeSharedPreference(mContext,"images",new Gson().toJson(images));
                Intent intent = new Intent(mContext, ImageDetailsActivity.class);
                intent.putExtra("damage_id",damage.getDamage_id());
                intent.putExtra("pos",position);
                mContext.startActivity(intent);
                mContext.overridePendingTransition(R.anim.enter_from_left, R.anim.hold_bottom);
            }
        });
        return vi;
    }

    /**
     * Sends the damage and picture ids with the stored credentials. Each callback dismisses the
     * progress dialog and unlocks orientation; only a response with isError 0 changes the list.
     */
    private void deleteDamagePicture(final int currentPos) {
        if(progressDialog!=null) {
            progressDialog.show();
        }
        // A missing preference becomes the text "null" through the "" prefix rather than a null
        // argument.
        String apiKey = "" + Util.readSharedPreference(mContext, "api_key");
        String userId = "" + Util.readSharedPreference(mContext, "user_id");
        String damage_id = ""+ damage.getDamage_id();
        String images_id = ""+ images.get(currentPos).getDamage_picture_id();

        RestClient.getCommonService().deleteDamagePicture(apiKey, userId, ""+productDetails.optString("serial_number"), ""+productDetails.optString("pro_prod_id"), "" + damage_id, images_id,  new Callback<Response>() {
            @Override
            public void success(Response o, Response response) {
                if(progressDialog!=null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                try {
                    // Any read or parse failure falls to the outer catch, and because the unlock
                    // sits after the try it still runs.
                    String json = Util.getString(response.getBody().in());
                    JSONObject result = new JSONObject(json);

                    // the server message is the name of a string resource
                    int id = mContext.getResources().getIdentifier(result.optString("message"), "string",
                            mContext.getPackageName());

                    if(id>0) {
                        Toast.makeText(mContext, mContext.getResources().getString(id), Toast.LENGTH_SHORT).show();
                    }

                    // optInt gives 0 when "isError" is missing or not a number, so such a response
                    // counts as success.
                    if(result.optInt("isError") == 0){
                        try {
                            // Removes by the index captured at bind time.
                            images.remove(currentPos);
                            // A new adapter, rather than a refresh, rebinds every row so the
                            // positions captured in the listeners match the new indexes.
                            lvImages.setAdapter(new ImageAdapter(mContext,damage, images, lvImages, progressDialog, productDetails));
                            // Called after the new adapter is set so it measures the reduced row
                            // count.
                            Util.setListViewHeightBasedOnChildren(lvImages);
                            Util.writeSharedPreference(mContext, "reload", "1");
                            Util.writeSharedPreference(mContext, "reload_damages", "1");
                        }catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Util.unlockScreenOrientation(mContext);
            }
            @Override
            public void failure(RetrofitError error) {
                if(progressDialog!=null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Util.unlockScreenOrientation(mContext);
            }
        });
    }

    /**
     * Deletes without a network: queues the server call if needed, deletes the local picture row,
     * then updates the list as the online path does.
     */
    void deleteImageOffline(int position) {
        int image_id = images.get(position).getDamage_picture_id();

        // pictures already on the server are queued for deletion once online
        if(image_id > 0) {
            // The full URL and a JSON parameter string are stored together so the call can be
            // replayed later.
            String api = Constant.URL + "/api/userapi/deleteDamagePicture";
            String params = getParamsForDeleteImage(position);
            String dn_number = Util.readSharedPreference(mContext, "delivery_note_number");

            // A stored delivery note number routes the queued call to the delivery-note table;
            // otherwise it goes to the serial-number table keyed by the product's serial. length()
            // requires the preference read to return non-null.
            if(dn_number.length()>0){
                ContentValues cv = new ContentValues();
                cv.put(Constant.DATABASE.DNNumber, dn_number);
                cv.put(Constant.DATABASE.URL, api);
                cv.put(Constant.DATABASE.PARAMS, params);
                db.insert(Constant.DATABASE.tblOfflineDeliveryNotes, null, cv);
            }else{
                ContentValues cv = new ContentValues();
                cv.put(Constant.DATABASE.SERIAL_NUM, productDetails.optString("serial_number"));
                cv.put(Constant.DATABASE.URL, api);
                cv.put(Constant.DATABASE.PARAMS, params);
                db.insert(Constant.DATABASE.tblOfflineSerialNumbers, null, cv);
            }

            Log.v("deleteImageOffline", "row inserted ");

        }

        // Runs for every picture, so one with an id of 0 or less is only removed locally and never
        // queued.
        int deleted = db.delete(Constant.DATABASE.tblDamagePictures, Constant.DATABASE.DAMAGE_PIC_ID + " = '" + image_id + "'", null);
        Log.d("deleted pics: ", ">>" + deleted + " image_Id: "+image_id);

        try {
            images.remove(position);
            // Same replacement of the adapter as in deleteDamagePicture, so captured row positions
            // are rebound.
            lvImages.setAdapter(new ImageAdapter(mContext,damage, images, lvImages, progressDialog, productDetails));
            Util.setListViewHeightBasedOnChildren(lvImages);
            Util.writeSharedPreference(mContext, "reload", "1");
            Util.writeSharedPreference(mContext, "reload_damages", "1");
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the same fields as the online call as a JSON string, with the key under "X-API-KEY".
     * It returns null if building fails, and that null is then stored as the params.
     */
    private String getParamsForDeleteImage(int position){
        String params = null;

        try {
            String apiKey = "" + Util.readSharedPreference(mContext, "api_key");
            String userId = "" + Util.readSharedPreference(mContext, "user_id");
            String damage_id = ""+ damage.getDamage_id();
            String images_id = ""+ images.get(position).getDamage_picture_id();
            JSONObject json = new JSONObject();
            json.put("X-API-KEY", apiKey);
            json.put("user_id", userId);
            json.put("serial_number", productDetails.optString("serial_number"));
            json.put("product_id", productDetails.optString("pro_prod_id"));
            json.put("damage_id", damage_id);
            json.put("damage_picture_id", images_id);

            params = json.toString();

        }catch (Exception e){
            e.printStackTrace();
        }
        return params;
    }

    /**
     * Decodes a local picture with Util.stringToBitmap off the main thread and sets it on the main
     * thread if the view still shows that picture; a null result clears the image.
     */
    private class loadImage extends AsyncTask<Void,Void,Bitmap>
    {
        private ImageView imageView;
        private String imagePath;

        private loadImage(ImageView imageView, String path) {
            this.imageView = imageView;
            this.imagePath = path;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            // Runs on a worker thread; the result is handed to onPostExecute on the main thread.
            return Util.stringToBitmap(imagePath);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);

                if (imagePath.equals(imageView.getTag()))
                    imageView.setImageBitmap(bitmap);

        }
    }
    /**
     * Its constructor fills img and tvComment through ButterKnife.bind, which uses
     * ImageAdapter$ViewHolder_ViewBinding to look up the views by id.
     */
    public class ViewHolder
    {
        @BindView(R.id.img) ImageView img;
        @BindView(R.id.tvComment) TextView tvComment;

        public ViewHolder(View v) {
            ButterKnife.bind(this,v);
        }
    }

}
