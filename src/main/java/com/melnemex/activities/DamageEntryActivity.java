package com.melnemex.activities;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.melnemex.R;
import com.melnemex.model.Image;
import com.melnemex.util.Constant;
import com.melnemex.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Photos with comments for one pinpointed damage: the photo screen of TransportDamageActivity with
 * a limit of 3 per damage. Continue uploads them for a damage the server knows, and otherwise
 * stores them with the damage in tblDamagePictures. The screens underneath then reload.
 */
public class DamageEntryActivity extends TransportDamageActivity {

    /**
     * Id of the damage: from the server, or 0 and below for a damage stored only on the device.
     */
    String index = "";
    int from;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();
        index = bundle.getString("index");
        from = bundle.getInt("from");
        // Pictures the damage already has count against the limit. Pinpoint sends none.
        ArrayList<Image> images = (ArrayList<Image>) getIntent().getSerializableExtra("images");
        maxLimit = 3;
        prevCount = images == null ? 0 : images.size();

        tvHeader.setText(getResources().getString(R.string.pinpoint) + " " + bundle.getString("damage_no"));
        tvCount.setText(listPics.size() + prevCount + "/" + maxLimit);
    }

    @Override
    public void takePicture(View v) {
        if ((listPics.size() + prevCount) < maxLimit) {
            super.takePicture(v);
        } else {
            toast(getResources().getString(R.string.photo_limit_3));
        }
    }

    @Override
    public void continue_(View v) {
        if (listPics.size() > 0) {
            if (Util.isOnline(getApplicationContext()) && Integer.parseInt(index) > 0) {
                Util.lockScreenOrientation(this);
                new uploadPictures().execute();
            } else {
                savePicturesOffline();
                afterSave();
            }
        } else {
            toast(getResources().getString(R.string.select_one_pic));
        }
    }

    /**
     * Flags for the screens underneath: ClaimActivity reloads all damages, and when opened from
     * the damage details, those details and EditDamagesActivity reload too.
     */
    private void afterSave() {
        write("reload_all_damages", "1");
        if (from == Constant.fromDamageDetails) {
            write("reload", "1");
            write("reload_damages", "1");
        }
        finish();
        overridePendingTransition(R.anim.hold_top, R.anim.exit_in_left);
    }

    private void savePicturesOffline() {
        // Same key as the damage itself: the delivery note number, or the serial number without one.
        String note_no = read("delivery_note_number");
        if (note_no.length() == 0)
            note_no = productDetails.optString("serial_number");

        for (int i = 0; i < listPics.size(); i++) {
            Image image = listPics.get(i);
            ContentValues cv = new ContentValues();
            // Ids of pictures never uploaded count down from the smallest stored one, below 0.
            cv.put(Constant.DATABASE.DAMAGE_PIC_ID, getMinDamagePictureId() - 1);
            cv.put(Constant.DATABASE.DAMAGE_PIC_PATH, getBase64Image(image.getDamage_picture_path()));
            cv.put(Constant.DATABASE.DAMAGE_PIC_COMMENT, image.getDamage_picture_comment());
            cv.put(Constant.DATABASE.DAMAGE_ID, index);
            cv.put(Constant.DATABASE.DNNumber, note_no);
            cv.put(Constant.DATABASE.PRODUCT_ID, "" + productDetails.optString("pro_prod_id"));
            db.insert(Constant.DATABASE.tblDamagePictures, null, cv);
        }
    }

    private int getMinDamagePictureId() {
        int id = 0;
        Cursor c = db.rawQuery("select min(" + Constant.DATABASE.DAMAGE_PIC_ID + ") from " + Constant.DATABASE.tblDamagePictures, null);
        if (c != null) {
            if (c.moveToFirst()) {
                id = Math.min(id, c.getInt(0));
            }
            c.close();
        }
        return id;
    }

    private class uploadPictures extends AsyncTask<Void, Void, String> {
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
            try {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("X-API-KEY", "" + read("api_key")));
                nameValuePairs.add(new BasicNameValuePair("user_id", "" + read("user_id")));
                nameValuePairs.add(new BasicNameValuePair("serial_number", "" + productDetails.optString("serial_number")));
                nameValuePairs.add(new BasicNameValuePair("product_id", "" + productDetails.optString("pro_prod_id")));
                nameValuePairs.add(new BasicNameValuePair("damage_id", "" + index));
                for (int i = 0; i < listPics.size(); i++) {
                    Image pics = listPics.get(i);
                    nameValuePairs.add(new BasicNameValuePair("damagePictureList[" + i + "][Image_Comment]", "" + pics.getDamage_picture_comment()));
                    nameValuePairs.add(new BasicNameValuePair("damagePictureList[" + i + "][Image]", getBase64Image(pics.getDamage_picture_path())));
                }
                str = Util.callAPI(Constant.URL + "/api/userapi/adddamagepicture", nameValuePairs);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return str;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            try {
                JSONObject jsonObject = new JSONObject(result);
                // The message names a string resource; an unknown name shows no toast.
                int resId = getResources().getIdentifier(jsonObject.optString("message"), "string", getPackageName());
                if (resId > 0) {
                    toast(getResources().getString(resId));
                }
                if (jsonObject.optInt("isError") == 0) {
                    afterSave();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Util.unlockScreenOrientation(DamageEntryActivity.this);
        }
    }
}
