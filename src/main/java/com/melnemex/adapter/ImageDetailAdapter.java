/*
 * Pages through damage pictures in a ViewPager, one page per Image with the picture, a scrollable
 * comment and a delete button. instantiateItem inflates and adds a page, and destroyItem removes
 * it. Pictures whose path starts with "http" load through Universal Image Loader and others
 * through loadImage. Delete asks for confirmation and then either calls the REST service when
 * online or, when offline, queues the call in SQLite and deletes the local picture row. After a
 * delete succeeds, the item is removed, reload flags are written to shared preferences and the
 * hosting activity is finished instead of the pager being updated.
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
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.melnemex.R;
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

public class ImageDetailAdapter extends PagerAdapter {
    private Activity mContext;
    private String damage_id = "";
    /**
     * The caller's list; a successful delete removes from it just before the activity closes.
     */
    ArrayList<Image> images;
    /**
     * May be null; every show and dismiss checks for that first.
     */
    private TransparentProgressDialog progressDialog;
    private static final String TAG = DamageDetailsAdapter.class.getSimpleName();
    /**
     * The inflater of this adapter's own activity.
     */
    private LayoutInflater inflater = null;
    private Damage damage;
    /**
     * Supplies "serial_number" and "pro_prod_id" for the delete request and the offline queue.
     */
    JSONObject productDetails;

    /**
     * Opened in the constructor and used only by deleteImageOffline.
     */
    private SQLiteDatabase db;

    /**
     * Besides storing its arguments, this configures the shared image loader and opens the SQLite
     * database.
     */
    public ImageDetailAdapter(Activity context, ArrayList<Image> images,TransparentProgressDialog progressDialog, Damage damage, JSONObject productDetails) {
        mContext = context;
        this.images = images;
        this.progressDialog = progressDialog;
        this.damage = damage;
        this.productDetails = productDetails;

        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A 0 resource shows no placeholder while loading, for an empty path or on failure.
        // RGB_565 halves memory per pixel compared with ARGB_8888.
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
        // imageLoader already holds the singleton here because field initializers run before the
        // constructor body.
        imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));

        SQLiteHelper sql = new SQLiteHelper(context, Constant.DATABASE.DatabaseName);
        sql.createDatabase();
        db = sql.openDatabase();
    }

    @Override
    public int getCount() {
        // Tracks the live list; the pager reads it when the adapter is set or notified.
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so an identity test is enough.
        return view == object;
    }

    /**
     * Initialized with the instance before the constructor body runs, despite being declared below
     * it.
     */
    ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions options;
    @Override
    public Object instantiateItem(ViewGroup container, final int position)
    {
        // attachToRoot is false because the page is added explicitly at the end of this method;
        // attaching here as well would add it twice.
        View vi = inflater.inflate(R.layout.image_detail_raw, container,false);
        ImageView img = vi.findViewById(R.id.img);
        RelativeLayout rlDeleteImage = vi.findViewById(R.id.rlDeleteImage);

        TextView tvComment = vi.findViewById(R.id.tvComment);
        // Lets a comment longer than the view scroll inside the TextView.
        tvComment.setMovementMethod(new ScrollingMovementMethod());
        Image image = images.get(position);
        // Prefixing with "" shows a null comment as the text "null".
        tvComment.setText("" + image.getDamage_picture_comment());

        // The path must not be null, because startsWith below would throw.
        String imagePath = image.getDamage_picture_path();
        Log.d("imagePath", ">>" + imagePath);
        // remote pictures go through the image loader, local ones are decoded in the background
        if(imagePath.startsWith("http")) {
            imageLoader.displayImage(imagePath, img, options);
        }else {
            // Each page gets a newly inflated view, so no tag check or cancelling of an earlier
            // load is done here.
            new loadImage(img, imagePath).execute();
        }

        // The button deletes the picture at this page's position, captured when the page was
        // created.
        rlDeleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setMessage(mContext.getResources().getString(R.string.confirm_delete));
                builder.setPositiveButton(mContext.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (Util.isOnline(mContext)) {
                            // Locked so a rotation does not recreate the activity during the
                            // request; both callbacks unlock it.
                            Util.lockScreenOrientation(mContext);
                            deleteDamagePicture(position);
                        } else  {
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
            }
        });

        // The page must be in the container before the pager receives it as the key from this
        // method.
        container.addView(vi);
        return vi;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The key is the page view, so removing it from the container is all that is needed.
        container.removeView((View)object);
    }


    /**
     * Sends the ids with the stored credentials. Each callback dismisses the dialog and unlocks
     * orientation; only a response with isError 0 removes the item and closes the screen.
     */
    private void deleteDamagePicture(final int currentPos) {
        if(progressDialog!=null) {
            progressDialog.show();
        }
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
                    // A read or parse failure lands in the catch below, and orientation is still
                    // unlocked afterwards.
                    String json = Util.getString(response.getBody().in());
                    JSONObject result = new JSONObject(json);

                    // the server message is the name of a string resource
                    int id = mContext.getResources().getIdentifier(result.optString("message"), "string",
                            mContext.getPackageName());

                    if(id>0) {
                        Toast.makeText(mContext, mContext.getResources().getString(id), Toast.LENGTH_SHORT).show();
                    }

                    // optInt gives 0 when "isError" is missing, so such a response counts as
                    // success.
                    if(result.optInt("isError") == 0){
                        images.remove(currentPos);
                        Util.writeSharedPreference(mContext, "reload", "1");
                        Util.writeSharedPreference(mContext, "reload_damages", "1");
                        // The activity closes right after the removal, so the pager is never
                        // notified of the shorter list.
                        mContext.finish();
                        mContext.overridePendingTransition(R.anim.hold_top, R.anim.exit_in_left);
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
     * Deletes without a network: queues the server call for pictures with a positive id, deletes
     * the local picture row, then closes the screen as the online path does.
     */
    void deleteImageOffline(int position) {
        int image_id = images.get(position).getDamage_picture_id();

        // pictures already on the server are queued for deletion once online
        if(image_id > 0) {
            String api = Constant.URL + "/api/userapi/deleteDamagePicture";
            String params = getParamsForDeleteImage(position);
            String dn_number = Util.readSharedPreference(mContext, "delivery_note_number");

            // A stored delivery note number routes the queued call to the delivery-note table,
            // otherwise to the serial-number table. The preference read must return non-null for
            // length() to work.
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

        // Runs for every picture, so one with an id of 0 or less is only removed locally.
        int deleted = db.delete(Constant.DATABASE.tblDamagePictures, Constant.DATABASE.DAMAGE_PIC_ID + " = '" + image_id + "'", null);
        Log.d("deleted pics: ", ">>" + deleted + " image_Id: "+image_id);

        try {
            images.remove(position);
            Util.writeSharedPreference(mContext, "reload", "1");
            Util.writeSharedPreference(mContext, "reload_damages", "1");
            // Closing happens whatever the delete count above was, even 0.
            mContext.finish();
            mContext.overridePendingTransition(R.anim.hold_top, R.anim.exit_in_left);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same JSON fields as the online request, with the key under "X-API-KEY"; returns null if
     * building fails.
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
     * Decodes a local picture with Util.stringToBitmap off the main thread and sets the result on
     * the page's ImageView; a null result clears the image.
     */
    private class loadImage extends AsyncTask<Void,Void,Bitmap>
    {

        private String imagePath;
        private ImageView imageView;

        private loadImage(ImageView imageView, String path) {
            this.imageView = imageView;
            this.imagePath = path;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            // Runs on a worker thread; the bitmap reaches onPostExecute on the main thread.
            return Util.stringToBitmap(imagePath);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);

                // Each page has its own ImageView, so the result goes straight to the view that
                // started the task.
                imageView.setImageBitmap(bitmap);

        }
    }

}
