/*
 * Lets a user photograph damage, attach a comment to each photo and submit the set either as a
 * packaging check (flag 7) or as a transport damage tied to selected pallet numbers (flag 12).
 * Flag 9 instead passes the saved pictures on to the client acceptance screen. Each camera shot is
 * downscaled to fit 612x816, rotated by its EXIF orientation and written as a JPEG whose path
 * becomes the pending picture until Save adds it to the list. On Continue, the list is sent as
 * Base64 form fields on a background task when online. When offline, the same fields are queued as
 * JSON in SQLite, and transport damages are also stored locally under negative ids.
 */
package com.melnemex.activities;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.melnemex.R;
import com.melnemex.model.Image;
import com.melnemex.model.PalatteNumber;
import com.melnemex.model.TransportDamage;
import com.melnemex.rest.RestClient;
import com.melnemex.util.Constant;
import com.melnemex.util.SQLiteHelper;
import com.melnemex.util.TransparentProgressDialog;
import com.melnemex.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Picture state lives in two places: filePath holds the one compressed photo not yet saved, and
 * listPics holds the saved ones with their comments.
 */
public class TransportDamageActivity extends BaseActivity
{
    @BindView(R.id.img)
    ImageView img;
    @BindView(R.id.etComment)
    EditText etComment;
    @BindView(R.id.rlMain)
    RelativeLayout rlMain;
    @BindView(R.id.tvCount)
    TextView tvCount;
    @BindView(R.id.tvHeader)
    TextView tvHeader;
    @BindView(R.id.rlInsertPaletteNum)
    RelativeLayout rlInsertPaletteNum;
    @BindView(R.id.tvPaletteNum)
    TextView tvPaletteNum;

    /**
     * Shared by getPalattes and makeBase64; each shows it before its work and dismisses it only if
     * it is still showing.
     */
    TransparentProgressDialog progressDialog;

    /**
     * Set by createImageFile to "content:" plus the absolute path of the camera output file, and
     * read back when the camera result arrives.
     */
    String mCurrentPhotoPath = "";

    /**
     * Path of the compressed JPEG now shown in the preview; empty means there is nothing to save.
     */
    String filePath = "";
    /**
     * Pictures confirmed with Save, in order; their positions become the indices of the image
     * fields in every request.
     */
    ArrayList<Image> listPics = new ArrayList<>();
    /**
     * Pallet choices with their selected state, round-tripped through AddPalatteNumberActivity.
     */
    private ArrayList<PalatteNumber> palatteNumbers = new ArrayList<>();

    /**
     * The limit counts pictures from this screen plus prevCount, so the two together may not pass
     * 5.
     */
    int maxLimit = 5;
    /**
     * Number of pictures already taken before this screen, from the "count" extra.
     */
    int prevCount = 0;

    /**
     * Request codes that onActivityResult uses to tell the camera result from the pallet selection
     * result.
     */
    private static final int cameraPhoto = 101;
    private static final int palatteNumber = 102;
    private Uri uri;

    /**
     * Chooses the mode: 7 packaging check (the default when no extras arrive), 9 hand-off to
     * client acceptance, 12 transport damage with pallet numbers.
     */
    private int flag = 7;

    SQLiteDatabase db;

    /**
     * Stored product record; supplies product and serial number fields for every flag other than
     * 12. It stays null if parsing fails.
     */
    JSONObject productDetails;

    /**
     * Comma-joined selected pallet numbers, sent as "palettennummer" and stored with offline
     * damages.
     */
    String palattes = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_packaging_check);

        // The extras are read again on each recreation, so flag and prevCount need no saved state
        // of their own.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            flag = bundle.getInt("for");
            if (flag == 12) {
                // Only the transport damage mode receives a pallet list up front; other modes
                // start with an empty list.
                palatteNumbers = (ArrayList<PalatteNumber>) getIntent().getSerializableExtra("palatteNumbers");
            }
            prevCount = bundle.getInt("count");
        }

        // init must run first, because it opens the database and sets the header and counter that
        // depend on flag and prevCount.
        init();

        try{
            // A missing or malformed stored product leaves productDetails null; it is only read
            // later, when a request is built or a damage is stored.
            productDetails = new JSONObject(read("product"));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.hold_top, R.anim.exit_in_left);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Keeps the camera URI, the saved and pending pictures and the pallet choices, so they
        // survive recreation while another activity is in front.
        savedInstanceState.putParcelable("file_uri", uri);
        savedInstanceState.putSerializable("pics", listPics);
        savedInstanceState.putString("filePath", filePath);
        savedInstanceState.putSerializable("palatteNumbers", palatteNumbers);
        savedInstanceState.putString("palattes", palattes);
        savedInstanceState.putString("mCurrentPhotoPath", mCurrentPhotoPath);


        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // This runs after onCreate has called init, so setRestoreData has to refresh the counter,
        // the pallet text and the preview from the restored values.
        uri = savedInstanceState.getParcelable("file_uri");
        listPics = (ArrayList<Image>) savedInstanceState.getSerializable("pics");
        filePath = savedInstanceState.getString("filePath");
        palatteNumbers = (ArrayList<PalatteNumber>) savedInstanceState.getSerializable("palatteNumbers");
        palattes = savedInstanceState.getString("palattes");
        mCurrentPhotoPath = savedInstanceState.getString("mCurrentPhotoPath");

        super.onRestoreInstanceState(savedInstanceState);

        setRestoreData();
    }

    @OnClick(R.id.img_back)
    public void back(View v)
    {
        finish();
        overridePendingTransition(R.anim.hold_top, R.anim.exit_in_left);
    }

    @OnClick(R.id.imgTakePic)
    public void takePicture(View v)
    {
        // Example: prevCount 3 with 2 saved pictures gives 5, which is not below 5, so the limit
        // toast shows and the camera does not open.
        if((listPics.size() + prevCount) < maxLimit)
        {
            // The camera opens from this click only when the helper reports that the permissions
            // are granted.
            if (Util.isCameraStoragePermission(TransportDamageActivity.this, cameraPhoto)) {
                try {
                    dispatchTakePictureIntent();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        else
        {
            toast(getResources().getString(R.string.photo_limit_5));
        }
    }

    @OnClick(R.id.tvClose)
    public void continue_(View v)
    {
        // Needs at least one saved picture; a pending picture that was never saved is not
        // included.
        if(listPics.size() > 0)
        {
            // Flag 9 sends nothing itself and forwards the saved pictures to the next screen.
            if(flag == 9)
            {
                Intent i = new Intent(TransportDamageActivity.this, ClientAcceptanceActivity.class);
                i.putExtra("for", 9);
                i.putExtra("listPics", listPics);
                startActivity(i);
                overridePendingTransition(R.anim.enter_from_left,R.anim.hold_bottom);
            }
            else if(Util.isOnline(getApplicationContext()))
            {
                Util.lockScreenOrientation(TransportDamageActivity.this);
                // Orientation stays locked while the upload runs; makeBase64.onPostExecute unlocks
                // it.
                new makeBase64().execute();
            }
            else
            {
                // With no connection, the request is queued in SQLite and the screen closes.
                offlineTransportDamageForDN();
            }
        }
        else
        {
            toast(getResources().getString(R.string.select_one_pic));
        }
    }

    @OnClick(R.id.tvSave)
    public void save(View v)
    {
        // A picture is kept only after a photo has been compressed into filePath. Clearing
        // filePath and the preview afterward stops the same photo from being added twice.
        if(isValidate())
        {
            Image pic = new Image();
            pic.setDamage_picture_path("" + filePath);
            pic.setDamage_picture_comment("" + getText(etComment));
            listPics.add(pic);
            etComment.setText("");
            filePath = "";
            img.setImageBitmap(null);
            // Example: 2 saved pictures with prevCount 1 shows "3/5".
            tvCount.setText(listPics.size() + prevCount + "/" + maxLimit);
            toast(getResources().getString(R.string.pic_saved));
        }
    }

    @OnClick(R.id.rlAdd)
    public void add(View v)
    {
        // Pallet numbers are fetched once; after that the cached list, with its selections, goes
        // straight to the picker.
        if(palatteNumbers.size() > 0)
        {
            Intent i = new Intent(TransportDamageActivity.this, AddPalatteNumberActivity.class);
            i.putExtra("palatteNumbers", palatteNumbers);
            startActivityForResult(i, palatteNumber);
            overridePendingTransition(R.anim.enter_from_bottom, R.anim.hold_bottom);
        }
        else
        {
            if(Util.isOnline(getApplicationContext()))
            {
                // getPalattes fills the list and then opens the picker itself.
                getPalattes();
            }
            else
            {
                toast(getResources().getString(R.string.network_error));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("resultCode", ">>" + resultCode + ">>" + data + ">>" + requestCode);
        // Any result other than RESULT_OK, such as a cancelled camera, falls through and leaves
        // every field unchanged.
        switch (resultCode)
        {
            case Activity.RESULT_OK:

                switch (requestCode)
                {
                    case cameraPhoto:

                        // Uri.parse turns "content:/dir/JPEG_x.jpg" into a hierarchical URI whose
                        // getPath is "/dir/JPEG_x.jpg", which removes the prefix that
                        // createImageFile added.
                        new ImageCompressionAsyncTask(false).execute(Uri.parse(mCurrentPhotoPath).getPath());

                        break;

                    case palatteNumber:
                        // The picker returns the whole list with its selection flags, and it
                        // replaces the local copy.
                        palatteNumbers = (ArrayList<PalatteNumber>) data.getSerializableExtra("palatteNumbers");
                        palattes = "";
                        // Example: with A and C selected out of A, B and C, the first selected
                        // value starts the string and later ones are added after commas, giving
                        // "A,C".
                        for(int i =0 ; i < palatteNumbers.size(); i++)
                        {
                            PalatteNumber p = palatteNumbers.get(i);
                            if(p.isSelected())
                            {
                                if(palattes.length() == 0)
                                {
                                    palattes = p.getPalatteNumber();
                                }
                                else
                                {
                                    palattes = palattes + "," + p.getPalatteNumber();
                                }
                            }
                        }
                        tvPaletteNum.setText(palattes);
                        break;
                }
                break;
        }
    }

    /* ---------- General  Method ---------- */

    private void init()
    {
        // The database is opened once here and kept for the offline inserts and the damage id
        // lookup.
        SQLiteHelper dbHelper = new SQLiteHelper(this, Constant.DATABASE.DatabaseName);
        dbHelper.createDatabase();
        db = dbHelper.openDatabase();

        progressDialog = new TransparentProgressDialog(this, R.drawable.progress, false);
        // Shows the combined count against the limit, for example "0/5" when nothing has been
        // taken yet.
        tvCount.setText(listPics.size() + prevCount + "/" + maxLimit);
        // Every mode except the packaging check uses the transport damage header.
        if(flag != 7)
        {
            tvHeader.setText(getResources().getString(R.string.transport_damage_header));
        }
        // The pallet number row only appears in the transport damage mode.
        if(flag == 12)
        {
            rlInsertPaletteNum.setVisibility(View.VISIBLE);
        }
        else
        {
            rlInsertPaletteNum.setVisibility(View.GONE);
        }
    }

    /**
     * Creates an empty JPEG file in the app's external files subfolder for the camera app to write
     * into.
     */
    private File createImageFile() throws IOException
    {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Constant.photoPath);
        // createTempFile adds a unique part between the prefix and the ".jpg" suffix, so files
        // made in the same second do not collide.
        File image = File.createTempFile(imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Save a file: path for use with ACTION_VIEW intents
        mCurrentPhotoPath = "content:" + image.getAbsolutePath();
        return image;
    }

    /**
     * Opens the camera only if some activity can handle the capture intent. The output goes to a
     * FileProvider URI, so the camera app writes to an app-owned file.
     */
    private void dispatchTakePictureIntent() throws IOException
    {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null)
        {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File

            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The authority is the package name plus ".provider", so a provider declared with
                // that authority has to cover the photo directory.
                Uri photoURI = FileProvider.getUriForFile(getApplicationContext(),
                        getApplicationContext().getPackageName() + ".provider",
                        createImageFile());
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, cameraPhoto);
            }
        }
    }

    /**
     * Capture variant that writes to a file: URI from getOutputMediaFileUri and stores it in uri,
     * which is saved with the instance state.
     */
    private void captureImage() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        uri = getOutputMediaFileUri(cameraPhoto);

        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

        startActivityForResult(intent, cameraPhoto);
    }

    //Create a File for saving an image
    public Uri getOutputMediaFileUri(int type) {
        return Uri.fromFile(getOutputMediaFile(type));
    }

    //Returning file after create a file for saving an image
    private File getOutputMediaFile(int type) {

        // Here Constant.photoPath is used directly as a filesystem path, whereas createImageFile
        // passes it to getExternalFilesDir.
        File mediaStorageDir = new File(Constant.photoPath);

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            // If the directory cannot be created, null is returned and the caller gets no output
            // file.
            if (!mediaStorageDir.mkdirs()) {
                Log.d(Constant.AppName, "Oops! Failed create " + Constant.AppName + " directory");
                return null;
            }
        }

        //Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        File mediaFile;
        // Only the camera photo type yields a file; any other type returns null.
        if (type == cameraPhoto) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
        } else {
            return null;
        }

        return mediaFile;
    }

    /**
     * Decodes a preview bitmap downsampled by a power of two. Returns null on an IOException.
     */
    private Bitmap decodeFile(File f) {
        try {
            // decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            // The first pass reads only the dimensions, without allocating pixels.
            o.inJustDecodeBounds = true;
            FileInputStream in = new FileInputStream(f);
            BitmapFactory.decodeStream(in, null, o);
            in.close();

            // Find the correct scale value. It should be the power of 2.
            final int REQUIRED_SIZE = 512;
            int width_tmp = o.outWidth, height_tmp = o.outHeight;
            int scale = 1;

            // Halves while both halves stay at least 512. Example: 3000x2000 becomes 1500x1000
            // with scale 2; the next halving would give a height of 500, so the loop stops.
            while (true) {
                if (width_tmp / 2 < REQUIRED_SIZE
                        || height_tmp / 2 < REQUIRED_SIZE) {
                    break;
                }
                width_tmp /= 2;
                height_tmp /= 2;
                scale *= 2;
            }

            // decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            // The second pass decodes at 1/scale, giving about 1500x1000 in that example.
            o2.inSampleSize = scale;
            in = new FileInputStream(f);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, o2);
            in.close();
            return bitmap;
        }
        catch (IOException e){
            return null;
        }
    }

    /**
     * Redraws the state restored after recreation. An empty filePath names no existing file, so
     * the preview stays blank.
     */
    private void setRestoreData()
    {
        tvPaletteNum.setText(palattes);
        tvCount.setText(listPics.size() + prevCount + "/" + maxLimit);
        File f = new File(filePath);
        if (f.exists()) {
            Bitmap myBitmap = decodeFile(f);
            img.setImageBitmap(myBitmap);
        }
    }

    /**
     * Only checks that a compressed photo is pending; the comment may be empty.
     */
    private boolean isValidate()
    {
        if(filePath.length() == 0)
        {
            toast(getResources().getString(R.string.err_damage_image_not_available));
            return false;
        }
        return true;
    }

    /**
     * Loads the pallet numbers for the stored product and delivery note, and opens the picker on
     * success.
     */
    private void getPalattes()
    {
        if (progressDialog != null) {
            progressDialog.show();
        }
        String key = "" + read("api_key");
        String userId = "" + read("user_id");
        String pd_id = "" + read("pd_id");
        String delivery_note_number = "" + read("delivery_note_number");

        RestClient.getCommonService().getPalattes(key, userId, pd_id, delivery_note_number, new Callback<Response>() {
            @Override
            public void success(Response result, Response response) {
                if (progressDialog != null) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }

                try {
                    // The body has to be JSON with "isError"; any parse or read error is caught
                    // and only printed, so the picker does not open.
                    JSONObject jsonObject = new JSONObject(Util.getString(result.getBody().in()));
                    if (jsonObject.optInt("isError") == 0) {
                        // If "Palettenumbers" is missing, optJSONArray gives null and the loop
                        // throws, which the catch below handles.
                        JSONArray jsonArray = jsonObject.optJSONArray("Palettenumbers");
                        for(int i  =0 ;i < jsonArray.length(); i++)
                        {
                            PalatteNumber p = new PalatteNumber();
                            p.setPalatteNumber("" + jsonArray.get(i));
                            p.setSelected(false);
                            // Entries are added to the existing list unselected; add only calls
                            // this while the list is empty.
                            palatteNumbers.add(p);
                        }
                        Intent i = new Intent(TransportDamageActivity.this, AddPalatteNumberActivity.class);
                        i.putExtra("palatteNumbers", palatteNumbers);
                        startActivityForResult(i, palatteNumber);
                        overridePendingTransition(R.anim.enter_from_bottom, R.anim.hold_bottom);
                    } else {
                        // The server message is looked up as a string resource name; if no such
                        // resource exists the id is 0 and no toast appears.
                        int resId = getResources().getIdentifier(jsonObject.optString("message"), "string", getPackageName());
                        if (resId > 0) {
                            toast(getResources().getString(resId));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (progressDialog != null)
                {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            }
        });
    }

    /**
     * Builds the upload form on a background thread and posts it. The result string is parsed on
     * the UI thread.
     */
    private class makeBase64 extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog != null) {
                progressDialog.show();
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            String str = null;
            String key = "" + read("api_key");
            String userId = "" + read("user_id");
            String delivery_note_number = "" + read("delivery_note_number");
            String pd_id = "" + read("pd_id");

            try {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("X-API-KEY", "" + key));
                nameValuePairs.add(new BasicNameValuePair("user_id", "" + userId));
                // Transport damage is keyed by delivery note, product id and the joined pallet
                // numbers.
                if(flag == 12)
                {
                    nameValuePairs.add(new BasicNameValuePair("delivery_notes_nr", "" + delivery_note_number));
                    nameValuePairs.add(new BasicNameValuePair("product_id", "" + pd_id));
                    nameValuePairs.add(new BasicNameValuePair("palettennummer", "" + palattes));
                }
                else
                {
                    // Every other flag reads the product id and serial number from productDetails.
                    nameValuePairs.add(new BasicNameValuePair("product_id", "" + productDetails.optString("pro_prod_id")));
                    nameValuePairs.add(new BasicNameValuePair("serial_number", "" + productDetails.optString("serial_number")));
                }
                for (int i = 0; i < listPics.size(); i++) {
                    Image pics = listPics.get(i);

                    // Each saved file is decoded in full and re-encoded at quality 100, so the
                    // payload grows with the number and size of the pictures.
                    Bitmap bitmap = BitmapFactory.decodeFile(pics.getDamage_picture_path());
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
                    byte[] byteArray = byteArrayOutputStream.toByteArray();
                    String encodedImage = Base64.encodeToString(byteArray, Base64.DEFAULT);

                    // Field names carry the list index. Example: the second picture in the
                    // packaging check becomes "packagingListImage[1][Image_Comment]" and
                    // "packagingListImage[1][Image]".
                    if(flag == 7)
                    {
                        nameValuePairs.add(new BasicNameValuePair("packagingListImage[" + i + "][Image_Comment]", "" + pics.getDamage_picture_comment()));
                        nameValuePairs.add(new BasicNameValuePair("packagingListImage[" + i + "][Image]", encodedImage));
                    }
                    else
                    {
                        nameValuePairs.add(new BasicNameValuePair("transportDamageImageList[" + i + "][Image_Comment]", "" + pics.getDamage_picture_comment()));
                        nameValuePairs.add(new BasicNameValuePair("transportDamageImageList[" + i + "][Image]", encodedImage));
                    }
                }
                // Only flags 7 and 12 have an endpoint; for any other flag no request is sent and
                // null is returned.
                if(flag == 7)
                {
                    str = Util.callAPI(Constant.URL + "/api/userapi/packgingcheck", nameValuePairs);
                }
                else if(flag == 12)
                {
                    str = Util.callAPI(Constant.URL + "/api/userapi/transportDamage", nameValuePairs);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return str;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
            Log.e("result", ">>" + result);
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.optInt("isError") == 0) {
                    if(flag == 7)
                    {
                        // The packaging check moves on to the quality check screen without
                        // finishing this one.
                        startActivity(new Intent(TransportDamageActivity.this, QualityCheckActivity.class));
                        overridePendingTransition(R.anim.enter_from_left,R.anim.hold_bottom);
                    }
                    else if(flag == 12)
                    {
                        // Both reload markers are set so that damage lists elsewhere know to
                        // refresh after the new upload.
                        write("reload_damages", "1");
                        write("reload_all_damages", "1");

                        int resId = getResources().getIdentifier(jsonObject.optString("message"), "string", getPackageName());
                        if (resId > 0) {
                            toast(getResources().getString(resId));
                        }
                        finish();
                        overridePendingTransition(R.anim.hold_top, R.anim.exit_in_left);
                    }

                } else {
                    int resId = getResources().getIdentifier(jsonObject.optString("message"), "string", getPackageName());
                    if (resId > 0) {
                        toast(getResources().getString(resId));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs after every outcome, matching the lock taken in continue_.
            Util.unlockScreenOrientation(TransportDamageActivity.this);
        }
    }

    /**
     * Compresses one photo off the UI thread and returns the path of the new JPEG, or "" when no
     * output file could be made.
     */
    class ImageCompressionAsyncTask extends AsyncTask<String, Void, String> {

        /**
         * When false, the result becomes the pending picture and is shown; this screen only
         * creates the task with false.
         */
        private boolean fromGallery;

        public ImageCompressionAsyncTask(boolean fromGallery){
            this.fromGallery = fromGallery;
        }

        @Override
        protected String doInBackground(String... params)
        {
            return compressImage(params[0]);
        }

        /**
         * Resolves the input to a file path, scales it to fit 612x816, applies the EXIF rotation
         * and writes a JPEG at quality 80 under a new IMG_ name.
         */
        public String compressImage(String imageUri)
        {
            // This local filePath shadows the activity field of the same name, so nothing here
            // changes the pending picture.
            String filePath = getRealPathFromURI(imageUri);
            Bitmap scaledBitmap = null;

            BitmapFactory.Options options = new BitmapFactory.Options();

            // A bounds-only decode fills outWidth and outHeight; bmp is null after this call.
            options.inJustDecodeBounds = true;
            Bitmap bmp = BitmapFactory.decodeFile(filePath, options);

            int actualHeight = options.outHeight;
            int actualWidth = options.outWidth;

            float maxHeight = 816.0f;
            float maxWidth = 612.0f;
            float imgRatio = (float) actualWidth / actualHeight;
            float maxRatio = maxWidth / maxHeight;

            // Keeps the aspect ratio within 612x816. Example: 4000x3000 has ratio 1.33, above
            // 0.75, so it becomes 612x459; 2000x4000 has ratio 0.5, so it becomes 408x816;
            // 3000x4000 equals 0.75 and becomes 612x816.
            if (actualHeight > maxHeight || actualWidth > maxWidth) {
                if (imgRatio < maxRatio) {
                    imgRatio = maxHeight / actualHeight;
                    actualWidth = (int) (imgRatio * actualWidth);
                    actualHeight = (int) maxHeight;
                } else if (imgRatio > maxRatio) {
                    imgRatio = maxWidth / actualWidth;
                    actualHeight = (int) (imgRatio * actualHeight);
                    actualWidth = (int) maxWidth;
                } else {
                    actualHeight = (int) maxHeight;
                    actualWidth = (int) maxWidth;

                }
            }

            // Target sizes go to the shared helper, which picks the decode sample size for the
            // real decode below.
            options.inSampleSize = Util.calculateInSampleSize(options, actualWidth, actualHeight);
            options.inJustDecodeBounds = false;
            options.inDither = false;
            options.inPurgeable = true;
            options.inInputShareable = true;
            // Supplies a 16 KB scratch buffer for the decoder.
            options.inTempStorage = new byte[16 * 1024];

            try {
                //load the bitmap from its path
                bmp = BitmapFactory.decodeFile(filePath, options);
            } catch (OutOfMemoryError exception) {
                exception.printStackTrace();

            }
            try {
                scaledBitmap = Bitmap.createBitmap(actualWidth, actualHeight, Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError exception) {
                exception.printStackTrace();
            }

            // After the real decode, outWidth and outHeight hold the sampled size, so these ratios
            // stretch the decoded bitmap exactly onto the target size.
            float ratioX = actualWidth / (float) options.outWidth;
            float ratioY = actualHeight / (float) options.outHeight;
            float middleX = actualWidth / 2.0f;
            float middleY = actualHeight / 2.0f;

            Matrix scaleMatrix = new Matrix();
            scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

            Canvas canvas = new Canvas(scaledBitmap);
            canvas.setMatrix(scaleMatrix);
            canvas.drawBitmap(bmp, middleX - bmp.getWidth() / 2, middleY - bmp.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));

            //check the rotation of the image and display it properly
            ExifInterface exif;
            try {
                exif = new ExifInterface(filePath);

                // Only rotations of 90, 180 and 270 are corrected; any other orientation leaves
                // the identity matrix, and the copy below is unrotated.
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
                Log.d("EXIF", "Exif: " + orientation);
                Matrix matrix = new Matrix();
                if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                    matrix.postRotate(90);
                    Log.d("EXIF", "Exif: " + orientation);
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                    matrix.postRotate(180);
                    Log.d("EXIF", "Exif: " + orientation);
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                    matrix.postRotate(270);
                    Log.d("EXIF", "Exif: " + orientation);
                }
                // Makes a rotated copy; for 90 or 270 the width and height swap, so 612x459
                // becomes 459x612.
                scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0,
                        scaledBitmap.getWidth(), scaledBitmap.getHeight(),
                        matrix, true);
            }
            catch (IOException e) {
                e.printStackTrace();
            }
            FileOutputStream out = null;
            String path = "";
            File file = null;

            // The output file lives in the Constant.photoPath directory, not in the temp file the
            // camera wrote.
            file = getOutputMediaFile(cameraPhoto);
            if(file != null)
            {
                path = file.toString();
                try {
                    out = new FileOutputStream(path);
                    scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Empty when getOutputMediaFile returned null; the caller then finds no file, and
            // filePath stays empty.
            return path;
        }
        /**
         * Asks the content resolver for the DATA column. When the query gives no cursor, the
         * parsed path is used directly, which is the case for the plain path passed in from
         * onActivityResult.
         */
        private String getRealPathFromURI(String contentURI) {
            Uri contentUri = Uri.parse(contentURI);
            Cursor cursor = getContentResolver().query(contentUri, null, null, null, null);
            if (cursor == null) {
                return contentUri.getPath();
            } else {
                // Only the first row is read.
                cursor.moveToFirst();
                int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                return cursor.getString(index);
            }
        }

        @Override
        protected void onPostExecute(String filePath) {
            super.onPostExecute(filePath);

            if(!fromGallery)
            {
                TransportDamageActivity.this.filePath = filePath;

                File f = new File(TransportDamageActivity.this.filePath);
                if (f.exists()) {
                    Bitmap myBitmap = decodeFile(f);
                    img.setImageBitmap(myBitmap);
                }
            }
        }
    }

    /**
     * Queues the request the online path would send. The packaging check (flag 7) goes to the
     * packgingcheck endpoint under the product's serial number; any other flag goes to the
     * transportDamage endpoint under the delivery note number, and its pictures are also stored
     * as transport damages.
     */
    private void offlineTransportDamageForDN()
    {
        String delivery_note_number = "" + read("delivery_note_number");
        // The endpoint is chosen the same way the online task chooses it, except that every flag
        // other than 7 uses transportDamage.
        String url = Constant.URL + (flag == 7 ? "/api/userapi/packgingcheck" : "/api/userapi/transportDamage");
        String params = getParamsForDN();
        // A picture that cannot be read leaves no request to queue.
        if(params == null)
        {
            toast(getResources().getString(R.string.err_picture_not_readable));
            return;
        }

        ContentValues cv = new ContentValues();
        // The queue row is keyed by serial number for the packaging check and by delivery note
        // otherwise, and it goes to the matching offline table.
        if(flag == 7)
            cv.put(Constant.DATABASE.SERIAL_NUM, "" + productDetails.optString("serial_number"));
        else
            cv.put(Constant.DATABASE.DNNumber, delivery_note_number);
        cv.put(Constant.DATABASE.URL, url);
        cv.put(Constant.DATABASE.PARAMS, params);

        db.insert(flag == 7 ? Constant.DATABASE.tblOfflineSerialNumbers : Constant.DATABASE.tblOfflineDeliveryNotes, null, cv);
        Log.v("offlineTransportDamage", "row inserted ");

        // Only non-packaging pictures are also stored as local transport damages, one row each.
        if(flag != 7)
        {
            for(int i =0; i < listPics.size(); i++)
            {
                Image image = listPics.get(i);
                saveTransportDamageToDatabase(image);
            }
        }

        // The reload markers are set here too, so lists pick up the queued damages before any
        // upload happens.
        write("reload_damages", "1");
        write("reload_all_damages", "1");
        finish();
        overridePendingTransition(R.anim.hold_top, R.anim.exit_in_left);
    }

    /**
     * Builds the same fields as the online request of the flag (7 or 12), but as one JSON object
     * string. Returns null if any step throws.
     */
    private String getParamsForDN()
    {
        try
        {
            String key = "" + read("api_key");
            String userId = "" + read("user_id");
            String delivery_note_number = "" + read("delivery_note_number");
            String pd_id = "" + read("pd_id");

            JSONObject j = new JSONObject();
            j.put("X-API-KEY", key);
            j.put("user_id", userId);
            if(flag == 7)
            {
                j.put("product_id", "" + productDetails.optString("pro_prod_id"));
                j.put("serial_number", "" + productDetails.optString("serial_number"));
            }
            else
            {
                j.put("delivery_notes_nr", delivery_note_number);
                j.put("product_id", pd_id);
                j.put("palettennummer", palattes);
            }

            // A file that cannot be decoded gives a null bitmap; compress then throws, which the
            // catch turns into a null result.
            for (int i = 0; i < listPics.size(); i++)
            {
                Image pics = listPics.get(i);
                Bitmap bitmap = BitmapFactory.decodeFile(pics.getDamage_picture_path());
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
                byte[] byteArray = byteArrayOutputStream.toByteArray();
                String encodedImage = Base64.encodeToString(byteArray, Base64.DEFAULT);
                if(flag == 7)
                {
                    j.put("packagingListImage[" + i + "][Image_Comment]", "" + pics.getDamage_picture_comment());
                    j.put("packagingListImage[" + i + "][Image]", encodedImage);
                }
                else
                {
                    j.put("transportDamageImageList[" + i + "][Image_Comment]", "" + pics.getDamage_picture_comment());
                    j.put("transportDamageImageList[" + i + "][Image]", encodedImage);
                }
            }
            // The keys keep the bracketed form-field names, so the object is flat, for example
            // "transportDamageImageList[0][Image]".
            return j.toString();
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Stores one picture as a local transport damage, with a negative id and its details as Gson
     * JSON. The row also gets columns to match it by delivery note or serial number.
     */
    private void saveTransportDamageToDatabase(Image image)
    {
        ContentValues cv = new ContentValues();
        // Local ids count down from -1. Example: an empty table gives min 0 and id -1; with
        // existing ids -1 and -3 the next id is -4.
        int claim_pic_id = getMinTransportDamageId() - 1;
        cv.put(Constant.DATABASE.CLAIM_PIC_ID, claim_pic_id);

        TransportDamage damage = new TransportDamage();
        damage.setClaim_pic_id("" + claim_pic_id);

        // The image path field holds the Base64 JPEG itself, or "" when the file cannot be read.
        damage.setImage_path(getBase64Image(image.getDamage_picture_path()));
        damage.setDescription(image.getDamage_picture_comment());

        // Transport damage rows record the delivery note, pallet numbers and product id; the else
        // branch covers any other flag.
        if(flag == 12)
        {
            String delivery_note_number = "" + read("delivery_note_number");
            String pd_id = "" + read("pd_id");

            cv.put(Constant.DATABASE.DNNumber, delivery_note_number);
            cv.put(Constant.DATABASE.PALETTE_NUMBERS, palattes);
            cv.put(Constant.DATABASE.PRODUCT_ID, pd_id);

            damage.setC_pd_id(pd_id);
        }
        else
        {
            cv.put(Constant.DATABASE.PRODUCT_ID, "" + productDetails.optString("pd_id"));
            cv.put(Constant.DATABASE.SERIAL_NUM, "" + productDetails.optString("serial_number"));

            damage.setC_pd_id(productDetails.optString("pro_prod_id"));
            damage.setSerial_number(productDetails.optString("serial_number"));
        }
        Gson gson = new Gson();
        // The whole damage object is kept as JSON in the DATA column beside the key columns.
        cv.put(Constant.DATABASE.DATA, gson.toJson(damage));
        db.insert(Constant.DATABASE.tblTransportDamages, null, cv);
        Log.d("saveTDToDatabase", "row inserted, damageId:" + damage.getClaim_pic_id());
    }

    /**
     * Scans every stored damage and returns the smallest CLAIM_PIC_ID, but never more than 0,
     * because the running minimum starts at 0.
     */
    private int getMinTransportDamageId()
    {
        int damage_id = 0;
        Log.d("print damages:", "");
        String query = "select * from " + Constant.DATABASE.tblTransportDamages;

        Cursor  c = db.rawQuery(query, null);
        if (c != null) {
            if (c.getCount() > 0) {
                c.moveToFirst();
                Log.d("cursor count", ">>"+c.getCount());
                do {
                    try {
                        // Positive server ids never lower the result. A value that does not parse
                        // as an int is printed and skipped.
                        damage_id = Math.min(damage_id, Integer.parseInt(c.getString(c.getColumnIndex(Constant.DATABASE.CLAIM_PIC_ID))));
                        Log.v("damage_id", ">>" + damage_id);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                } while (c.moveToNext());
            }
            c.close();
        }
        return damage_id;
    }

    /**
     * Re-encodes the file as a full-quality JPEG in Base64 using the default flags, which include
     * line breaks.
     */
    String getBase64Image(String imagePath)
    {
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
            byte[] byteArray = byteArrayOutputStream.toByteArray();
            return Base64.encodeToString(byteArray, Base64.DEFAULT);
        }catch (Exception e){
            e.printStackTrace();
        }
        // Any decode or encode failure gives an empty string instead of an exception.
        return "";
    }
}
