/*
 * Lets the user mark where a product is damaged by long-pressing its picture, then saves a
 * snapshot of the marked picture as a new or edited damage. onCreate loads the product's image and
 * waits until the container has been measured. It then makes the container square, enables its
 * drawing cache and attaches the touch listener. A long press calls drawViews, which redraws the
 * container with a fresh image and a marker and sets flagAdd. continue_ then Base64-encodes a JPEG
 * of the container's drawing cache and sends it through addDamage or editDamage, or stores it
 * locally through damageOffline when offline; success paths write reload flags and finish.
 */
package com.melnemex.activities;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.melnemex.R;
import com.melnemex.model.Point;
import com.melnemex.rest.RestClient;
import com.melnemex.util.Constant;
import com.melnemex.util.SQLiteHelper;
import com.melnemex.util.TransparentProgressDialog;
import com.melnemex.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PinpointDamageActivity extends BaseActivity {
    @BindView(R.id.rlMain)
    RelativeLayout rlMain;
    private static String TAG = "PinpointDamageActivity";
    @BindView(R.id.rlMainPinpoint)
    RelativeLayout rlMainPinpoint;
    @BindView(R.id.img)
    ImageView img;
    /**
     * This is the shared ImageLoader singleton, and it is initialised in onCreate before the first
     * display call.
     */
    ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions options;
    /**
     * Product record parsed in onCreate from the stored "product" value; its prod_img_path,
     * serial_number and pro_prod_id feed image loading and every save.
     */
    JSONObject productDetails;
    @BindView(R.id.tvContinue)
    TextView tvContinue;
    private TransparentProgressDialog progressDialog;
    /**
     * Minimum press length, in milliseconds, before a touch places a marker.
     */
    private long LONG_CLICK_DURATION = 1000;
    long then = 0;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    /**
     * Set only by drawViews, so continue_ refuses to save until a marker has been placed.
     */
    private boolean flagAdd = false;
    /**
     * Add mode by default; the launching intent switches to edit with Constant.fromEditDamage,
     * which selects editDamage and the update branch of damageOffline.
     */
    int from = Constant.fromAddDamage;
    /**
     * Id of the damage being edited; it stays -1 when adding.
     */
    long damageIndex = -1;
    private SQLiteDatabase db;
    String damageNo = "";
    /**
     * The tap instructions show on the first onResume only; each flag is cleared before its dialog
     * is shown, so later resumes skip it.
     */
    boolean showTapAlert = true;
    boolean showPinpointAlert = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pinpoint_damage);
        init();

        // Without extras the screen stays in add mode with damageNo empty.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            from = extras.getInt("from");
            damageNo = extras.getString("damage_no");

            if (from == Constant.fromEditDamage) {
                tvTitle.setText(getResources().getString(R.string.edit_pinpoint_damage_header));
                tvContinue.setText(getResources().getString(R.string.done_));
                // Bundle.getInt returns 0 when no int is stored under "index", so an edit launch
                // must supply the id as an int.
                damageIndex = extras.getInt("index");
            }
        }
        Log.e("index", ">>" + damageIndex);
        try {
            // Any failure here, such as a missing or malformed product record, ends the screen,
            // because nothing can be pinpointed without the image.
            productDetails = new JSONObject(read("product"));
            imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
            String imagePath = productDetails.optString("prod_img_path");
            Log.d("imagePath", ">>" + imagePath);
            // Paths starting with http are fetched and cached by ImageLoader; any other value is
            // turned into a Bitmap by Util.stringToBitmap inside loadImage, off the UI thread.
            if (imagePath.startsWith("http"))
                imageLoader.displayImage(imagePath, img, options);
            else
                new loadImage(img, imagePath).execute();
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }

        ViewTreeObserver vto = rlMainPinpoint.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removing the listener first makes this run once, after the first layout pass has
                // given the container its measured size.
                rlMainPinpoint.getViewTreeObserver().removeOnPreDrawListener(this);
                int height = rlMainPinpoint.getMeasuredHeight();
                int width = rlMainPinpoint.getMeasuredWidth();
                Log.e("Height: ", height + " Width: " + width);
                // make the pinpoint area square
                ViewGroup.LayoutParams lp = rlMainPinpoint.getLayoutParams();
                // The height is set to the measured width, e.g. a 1080 px wide container becomes
                // 1080 x 1080, so the saved snapshot is square.
                lp.height = width;
                rlMainPinpoint.setLayoutParams(lp);
                // Caching must be on before getDrawingCache is read in addDamage, editDamage and
                // getBase64Image.
                rlMainPinpoint.setDrawingCacheEnabled(true);
                // The touch listener is attached only now, so no marker can be placed before the
                // container has its final size.
                touchEvent(img);
                return true;
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The pinpoint flag is always saved as true, so after a restore such as a rotation
        // onResume shows the pinpoint prompt again. The tap prompt returns only if it had not yet
        // been shown.
        outState.putBoolean("showTapAlrt", showTapAlert);
        outState.putBoolean("showPinpointAlrt", true);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        showTapAlert = savedInstanceState.getBoolean("showTapAlrt");
        showPinpointAlert = savedInstanceState.getBoolean("showPinpointAlrt");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (showTapAlert) {
            showTapAlert = false;
            showAlert(true);
        }
        if (showPinpointAlert) {
            showPinpointAlert = false;
            showAlert(false);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // Both back routes finish with the same exit animation.
        overridePendingTransition(R.anim.hold_top, R.anim.exit_in_left);
    }

    @OnClick(R.id.rlBack)
    public void back(View view) {
        finish();
        overridePendingTransition(R.anim.hold_top, R.anim.exit_in_left);
    }

    @OnClick(R.id.rlContinue)
    public void continue_(View view) {
        // flagAdd shows that a marker exists. Orientation is locked during a network request so a
        // rotation cannot recreate the activity before the callback, and both callbacks unlock it.
        if (flagAdd) {
            if (Util.isOnline(getApplicationContext())) {
                Util.lockScreenOrientation(PinpointDamageActivity.this);
                if (from == Constant.fromAddDamage)
                    addDamage();
                else
                    editDamage();
            } else damageOffline();
        } else
            toast(getResources().getString(R.string.err_damage_pinpoint_image_not_available));
    }

    private void init() {
        // Prepares and opens the local database used by damageOffline and getMinDamageId.
        SQLiteHelper sqLiteHelper = new SQLiteHelper(PinpointDamageActivity.this, Constant.DATABASE.DatabaseName);
        sqLiteHelper.createDatabase();
        db = sqLiteHelper.openDatabase();

        // Caches images in memory and on disk and decodes them as RGB_565, which uses two bytes
        // per pixel instead of four.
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
        progressDialog = new TransparentProgressDialog(PinpointDamageActivity.this, R.drawable.progress, false);
    }

    // a press longer than LONG_CLICK_DURATION places the damage marker
    private void touchEvent(final ImageView img) {
        // Returning true on ACTION_DOWN is what makes the view receive the later MOVE and UP
        // events of the same gesture.
        img.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        then = System.currentTimeMillis();
                        return true;

                    case MotionEvent.ACTION_MOVE:
                        then = System.currentTimeMillis();
                        return true;

                    case MotionEvent.ACTION_UP:
                        // The duration runs from the original down event, so moving the finger
                        // does not restart it. A press held 1500 ms gives 1500 > 1000 and places a
                        // marker at the release point, while a 600 ms tap is ignored.
                        long duration = event.getEventTime() - event.getDownTime();
                        if (duration > LONG_CLICK_DURATION) {
                            then = 0;
                            Point point = new Point();
                            // getX and getY are relative to the touched view and are used directly
                            // as the marker's translation in drawViews.
                            point.setX(event.getX());
                            point.setY(event.getY());
                            drawViews(point);
                            return true;
                        } else {
                            then = System.currentTimeMillis();
                            return true;
                        }
                }
                return false;
            }
        });
    }

    /**
     * Replaces the container's contents so only one marker exists at a time. A fresh ImageView is
     * taken from a newly inflated copy of this screen's layout, loaded with the same image and
     * given the touch listener. The marker is then added on top at the touch point.
     */
    private void drawViews(Point point) {
        LayoutInflater inflater = LayoutInflater.from(PinpointDamageActivity.this);
        View view = inflater.inflate(R.layout.activity_pinpoint_damage, null);
        final ImageView imgT = view.findViewById(R.id.img);
        // A view that has a parent cannot be added elsewhere, so it is detached from the inflated
        // copy first.
        if (imgT.getParent() != null)
            ((ViewGroup) imgT.getParent()).removeView(imgT);
        rlMainPinpoint.removeAllViews();
        rlMainPinpoint.addView(imgT);
        String imagePath = productDetails.optString("prod_img_path");
        Log.d("imagePath", ">>" + imagePath);
        if (imagePath.startsWith("http"))
            imageLoader.displayImage(imagePath, imgT, options);
        else
            new loadImage(imgT, imagePath).execute();
        touchEvent(imgT);

        // Inflating with the container as root but not attaching gives the marker layout params
        // from the container. The translation offsets the marker's top-left corner from the
        // container's top-left corner.
        View marker = LayoutInflater.from(PinpointDamageActivity.this).inflate(R.layout.marker, rlMainPinpoint, false);
        marker.setTranslationX(point.getX());
        marker.setTranslationY(point.getY());
        rlMainPinpoint.addView(marker);

        flagAdd = true;
    }

    /**
     * Writes the bitmap into a new file from getOutputMediaFile and returns its path. It returns
     * null when the folder cannot be created or writing fails.
     */
    private String storeImage(Bitmap bitmap) {
        File pictureFile = getOutputMediaFile();
        if (pictureFile == null) {
            Log.d(TAG,
                    "Error creating media file, check storage permissions: ");
            return null;
        }
        try {
            FileOutputStream fos = new FileOutputStream(pictureFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.close();
            return pictureFile.toString();
        } catch (FileNotFoundException e) {
            Log.d(TAG, "File not found: " + e.getMessage());
        } catch (IOException e) {
            Log.d(TAG, "Error accessing file: " + e.getMessage());
        }
        return null;
    }

    /** Create a File for saving an image */
    private File getOutputMediaFile() {
        // Creates Constant.photoPath if needed; returning null signals that the folder could not
        // be made.
        File mediaStorageDir = new File(Constant.photoPath);

        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }

        String ts = new SimpleDateFormat("ddMMyyyy_HHmmss").format(new Date());
        String mImageName = "IMG_" + ts + ".jpg";
        return new File(mediaStorageDir.getPath() + File.separator + mImageName);
    }

    /**
     * Turns a non-URL image value into a Bitmap with Util.stringToBitmap on a background thread,
     * then sets it on the given view on the UI thread. It serves both the first image and the
     * copies made by drawViews.
     */
    private class loadImage extends AsyncTask<Void, Void, Bitmap> {
        private ImageView imageView;
        private String imagePath = "";

        private loadImage(ImageView imageView, String imagePath) {
            this.imageView = imageView;
            this.imagePath = imagePath;
        }

        @Override
        protected Bitmap doInBackground(Void... voids) {
            return Util.stringToBitmap(imagePath);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Online add: snapshots the container with its marker and sends it with the user's credentials
     * and the product's serial number and id. On success it opens DamageEntryActivity for the
     * server's new damage id.
     */
    private void addDamage() {
        if (progressDialog != null)
            progressDialog.show();
        Bitmap bmp = rlMainPinpoint.getDrawingCache();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality 100 is JPEG's least lossy setting. DEFAULT encoding inserts line breaks every 76
        // characters, unlike the NO_WRAP string stored offline.
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);

        byte[] imageData = baos.toByteArray();
        String encodedImage = Base64.encodeToString(imageData, Base64.DEFAULT);

        // Concatenating with an empty string turns a null from read into the text "null" instead
        // of passing null on.
        String api_key = "" + read("api_key");
        String user_id = "" + read("user_id");
        RestClient.getCommonService().addDamage(api_key, user_id, "" + productDetails.optString("serial_number"),
                "" + productDetails.optString("pro_prod_id"), encodedImage, new Callback<Response>() {
                    @Override
                    public void success(Response response, Response rawResponse) {
                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(Util.getString(rawResponse.getBody().in()));
                            // isError 0 marks success; optInt also returns 0 for a missing key, so
                            // a reply without isError is treated as success.
                            if (jsonObject.optInt("isError") == 0) {
                                // This flag tells other screens to reload their damage lists, and
                                // DamageEntryActivity receives the new id as a string extra.
                                write("reload_all_damages", "1");
                                Intent intent = new Intent(PinpointDamageActivity.this, DamageEntryActivity.class);
                                intent.putExtra("index", "" + jsonObject.optString("damage_id"));
                                intent.putExtra("from", Constant.fromPinpointDamage);
                                intent.putExtra("damage_no", "" + damageNo);
                                startActivity(intent);
                                overridePendingTransition(R.anim.enter_from_left, R.anim.hold_bottom);
                                finish();
                            } else {
                                // The server's message is used as the name of a string resource.
                                // getIdentifier returns 0 when no such resource exists, so unknown
                                // messages show nothing.
                                int resId = getResources().getIdentifier(jsonObject.optString("message"), "string", getPackageName());
                                if (resId > 0)
                                    toast(getResources().getString(resId));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Runs whether or not parsing succeeded, releasing the lock taken in
                        // continue_.
                        Util.unlockScreenOrientation(PinpointDamageActivity.this);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.dismiss();
                        // Network or HTTP failures only close the dialog and unlock orientation;
                        // no message is shown and the screen stays open.
                        Util.unlockScreenOrientation(PinpointDamageActivity.this);
                    }
                });
    }

    /**
     * Offline save into the local damages table. The snapshot goes into the image column as a
     * NO_WRAP Base64 string, keyed by the stored delivery note number, or by the product's serial
     * number when that number is empty.
     */
    private void damageOffline() {
        String note_no = read("delivery_note_number");
        if (note_no.length() == 0)
            note_no = productDetails.optString("serial_number");
        String damageImage = getBase64Image();
        if (from == Constant.fromAddDamage) {
            // offline damages get negative ids below the smallest stored one
            int damageId = getMinDamageId();
            damageId = damageId - 1;
            ContentValues cv = new ContentValues();
            cv.put(Constant.DATABASE.DAMAGE_ID, damageId);
            cv.put(Constant.DATABASE.PRODUCT_ID, "" + productDetails.optString("pro_prod_id"));
            cv.put(Constant.DATABASE.DNNumber, note_no);
            cv.put(Constant.DATABASE.DAMAGE_IMAGE_PATH, damageImage);
            db.insert(Constant.DATABASE.tblDamages, null, cv);
            Log.v("Damage", "row inserted " + damageId);

            write("reload_all_damages", "1");
            Intent intent = new Intent(PinpointDamageActivity.this, DamageEntryActivity.class);
            // The local id goes into the same index extra that the online path fills with the
            // server id.
            intent.putExtra("index", "" + damageId);
            intent.putExtra("from", Constant.fromPinpointDamage);
            intent.putExtra("damage_no", "" + damageNo);
            startActivity(intent);
            overridePendingTransition(R.anim.enter_from_left, R.anim.hold_bottom);
            finish();
        } else {
            // Edit: the row whose id equals damageIndex is overwritten; if no row matches, update
            // changes nothing and the screen still finishes.
            ContentValues cv = new ContentValues();
            cv.put(Constant.DATABASE.DAMAGE_ID, damageIndex);
            cv.put(Constant.DATABASE.PRODUCT_ID, "" + productDetails.optString("pro_prod_id"));
            cv.put(Constant.DATABASE.DNNumber, note_no);
            cv.put(Constant.DATABASE.DAMAGE_IMAGE_PATH, damageImage);
            db.update(Constant.DATABASE.tblDamages, cv, Constant.DATABASE.DAMAGE_ID + "=" + damageIndex, null);
            Log.v("Damage", "row updated " + damageIndex);

            // Edit paths set reload and reload_damages instead of reload_all_damages, and return
            // to the previous screen instead of opening DamageEntryActivity.
            write("reload", "1");
            write("reload_damages", "1");
            finish();
            overridePendingTransition(R.anim.hold_top, R.anim.exit_in_left);
        }
    }

    /**
     * Produces the same JPEG snapshot as the online paths, but encoded without line breaks.
     */
    private String getBase64Image() {
        Bitmap bmp = rlMainPinpoint.getDrawingCache();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] imageData = baos.toByteArray();
        return Base64.encodeToString(imageData, Base64.NO_WRAP);
    }

    /**
     * Scans every damage row for the smallest id, starting from 0 so the result is never positive.
     */
    private int getMinDamageId() {
        int min = 0;
        Log.d("print damages:", "");
        String query = "select * from " + Constant.DATABASE.tblDamages;
        Cursor sqlCur = db.rawQuery(query, null);
        // With an empty table the loop is skipped and 0 is returned.
        if (sqlCur != null) {
            if (sqlCur.getCount() > 0) {
                sqlCur.moveToFirst();
                Log.d("cursor count", ">>" + sqlCur.getCount());
                do {
                    min = Math.min(min, sqlCur.getInt(sqlCur.getColumnIndex(Constant.DATABASE.DAMAGE_ID)));
                    Log.v("damage_id", ">>" + min);
                } while (sqlCur.moveToNext());
            }
            sqlCur.close();
        }
        return min;
    }

    /**
     * Online edit: sends the new snapshot with damageIndex as text. The server's message is shown
     * before isError is checked, so both success and error messages appear, and only success sets
     * reload flags and finishes.
     */
    private void editDamage() {
        if (progressDialog != null)
            progressDialog.show();
        Bitmap bmp = rlMainPinpoint.getDrawingCache();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);

        byte[] imageData = baos.toByteArray();
        String encodedImage = Base64.encodeToString(imageData, Base64.DEFAULT);

        String api_key = "" + read("api_key");
        String user_id = "" + read("user_id");
        RestClient.getCommonService().editDamage(api_key, user_id, "" + productDetails.optString("serial_number"),
                "" + productDetails.optString("pro_prod_id"), "" + damageIndex, encodedImage, new Callback<Response>() {
                    @Override
                    public void success(Response response, Response rawResponse) {
                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(Util.getString(rawResponse.getBody().in()));
                            int resId = getResources().getIdentifier(jsonObject.optString("message"), "string", getPackageName());
                            if (resId > 0)
                                toast(getResources().getString(resId));
                            if (jsonObject.optInt("isError") == 0) {
                                write("reload", "1");
                                write("reload_damages", "1");
                                finish();
                                overridePendingTransition(R.anim.hold_top, R.anim.exit_in_left);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Unlocks orientation after every parsed or unparsed reply, as addDamage
                        // does.
                        Util.unlockScreenOrientation(PinpointDamageActivity.this);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.dismiss();
                        Util.unlockScreenOrientation(PinpointDamageActivity.this);
                    }
                });
    }

    /**
     * Shows an instruction dialog built from the quality check dialog layout: true explains
     * tapping the image, false asks for the pinpoint to be selected. The OK button has no action
     * of its own, and the dialog closes on any button press; because it is cancelable, back or an
     * outside touch also closes it.
     */
    private void showAlert(boolean tapAlert) {
        View view = LayoutInflater.from(PinpointDamageActivity.this).inflate(R.layout.dialog_quality_check, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(PinpointDamageActivity.this);
        builder.setView(view);

        final EditText edComment = view.findViewById(R.id.etPhone);
        final TextView textView = view.findViewById(R.id.tvTitle);
        Typeface tf = Typeface.createFromAsset(getAssets(), Constant.fontPath);
        textView.setTypeface(tf);
        if (tapAlert)
            textView.setText(getResources().getString(R.string.tap_on_screen));
        else
            textView.setText(getResources().getString(R.string.select_pinpoint));
        builder.setCancelable(true).setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
}
