/*
 * Shows the damages recorded for the product stored under "product" in a grid. They come from the
 * REST service when Util.isOnline reports a connection, and from the local SQLite tables
 * otherwise. onCreate prepares the database, progress dialog and grid columns, then parses the
 * product; onResume then decides whether to load or only rebind. Both load paths fill the shared
 * damages list, then either finish the screen when it is empty or pass it to a new DamageAdapter
 * through setAdapter.
 */
package com.melnemex.activities;

import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.melnemex.R;
import com.melnemex.adapter.DamageAdapter;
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

public class EditDamagesActivity extends BaseActivity {

    @BindView(R.id.rlMain)
    RelativeLayout rlMain;

    @BindView(R.id.gvDamages)
    GridView gvDamages;

    /**
     * Parsed in onCreate from the stored "product" JSON; its serial_number and pro_prod_id select
     * which damages are loaded. It stays null if parsing fails.
     */
    JSONObject productDetails;

    private TransparentProgressDialog progressDialog;
    private SQLiteDatabase db;

    /**
     * Shared result list: replaced wholesale by the online callback, cleared and refilled by the
     * offline path, and read by setAdapter.
     */
    ArrayList<Damage> damages = new ArrayList<>();
    DamageAdapter mDamageAdapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_damages);
        init();
        try {
            productDetails = new JSONObject(read("product"));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // An empty list means nothing has been loaded yet. A non-empty one, for example when
        // coming back from another screen, is only rebound to a fresh adapter, with no new
        // request.
        if (damages.size() == 0) {
            if (Util.isOnline(getApplicationContext())) {
                // Orientation stays locked while the request runs; both callbacks in getDamages
                // unlock it.
                Util.lockScreenOrientation(this);
                getDamages();
            } else {
                getDamagesOffline();
            }
        } else {
            setAdapter();
        }
        // A stored "reload_damages" of "1" asks for one refresh: it is reset to "0" so the refresh
        // does not repeat, and "reload_all_damages" is raised to "1".
        String reload = read("reload_damages");
        if (reload.equals("1")) {
            write("reload_all_damages", "1");
            write("reload_damages", "0");
            if (Util.isOnline(getApplicationContext())) {
                // With an empty list the request above is already under way.
                if (damages.size() > 0)
                    getDamages();
            } else {
                getDamagesOffline();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.hold_top, R.anim.exit_in_left);
    }

    @OnClick(R.id.rlBack)
    public void back(View v) {
        finish();
        overridePendingTransition(R.anim.hold_top, R.anim.exit_in_left);
    }

    private void init() {
        // initialize db
        SQLiteHelper db_helper = new SQLiteHelper(getApplicationContext(), Constant.DATABASE.DatabaseName);
        db_helper.createDatabase();
        db = db_helper.openDatabase();

        progressDialog = new TransparentProgressDialog(this, R.drawable.progress, false);

        // Column count depends on device class and orientation: a tablet gets 3 in portrait and 4
        // in landscape, a phone gets 2 and 3.
        if (getResources().getBoolean(R.bool.isTablet)) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                gvDamages.setNumColumns(3);
            } else {
                gvDamages.setNumColumns(4);
            }
        } else {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                gvDamages.setNumColumns(2);
            } else {
                gvDamages.setNumColumns(3);
            }
        }

    }

    /**
     * Requests the damage list for the product using the stored api_key and user_id, with the
     * progress dialog shown until a callback runs.
     */
    private void getDamages() {

        if (null != progressDialog)
            progressDialog.show();

        String key = "" + read("api_key");
        String user_id = "" + read("user_id");
        String serial_num = "" + productDetails.optString("serial_number");
        String pro_prod_id = "" + productDetails.optString("pro_prod_id");

        RestClient.getCommonService().getDamages(key, user_id, serial_num, pro_prod_id, new Callback<ArrayList<Damage>>() {
            @Override
            public void success(ArrayList<Damage> result, Response response) {
                if (null != progressDialog && progressDialog.isShowing())
                    progressDialog.dismiss();

                try {
                    // The body is read again as raw JSON only to check isError. optInt yields 0
                    // when the key is missing, so a reply without it counts as success.
                    JSONObject output = new JSONObject(Util.getString(response.getBody().in()));
                    Log.e("Response", ">>" + output);

                    // The returned list replaces the shared one before the error check, so an
                    // error reply also leaves damages set to the returned result.
                    damages = result;
                    if (output.optInt("isError") == 0) {
                        if (damages.size() == 0) {
                            finish();

                        } else {
                            setAdapter();
                        }
                    } else {
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Placed after the try block so the lock is released even when reading or parsing
                // the body throws.
                Util.unlockScreenOrientation(EditDamagesActivity.this);
            }

            @Override
            public void failure(RetrofitError error) {
                // On failure the existing list and grid are left as they were.
                if (null != progressDialog && progressDialog.isShowing())
                    progressDialog.dismiss();
                Util.unlockScreenOrientation(EditDamagesActivity.this);
            }

        });
    }

    /**
     * Each call builds a new adapter over the current damages list.
     */
    public void setAdapter() {
        mDamageAdapter = new DamageAdapter(this, damages);
        gvDamages.setAdapter(mDamageAdapter);
    }

    private void getDamagesOffline() {
        // Cleared first so repeated offline loads, such as the reload in onResume, do not append
        // duplicates.
        damages.clear();

        String product_id = productDetails.optString("pro_prod_id");
        String query = "select * from " + Constant.DATABASE.tblDamages + " where " + Constant.DATABASE.PRODUCT_ID + "=?";
        Cursor cursor = db.rawQuery(query, new String[]{product_id});
        if (cursor != null) {
            // getCount is checked before moveToFirst because the do-while body reads a row before
            // the first moveToNext test.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    Damage damage = new Damage();
                    damage.setDamage_id(cursor.getInt(cursor.getColumnIndex(Constant.DATABASE.DAMAGE_ID)));
                    damage.setDamage_image_path(cursor.getString(cursor.getColumnIndex(Constant.DATABASE.DAMAGE_IMAGE_PATH)));
                    damage.setProduct_id(cursor.getString(cursor.getColumnIndex(Constant.DATABASE.PRODUCT_ID)));

                    Log.d("Damage:", ">>" + damage.getDamage_id() + " : " + damage.getDamage_image_path());

                    // fetchImages both attaches the pictures and appends the damage to damages, so
                    // the list keeps the cursor's row order.
                    fetchImages(damage);

                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        if (damages.size() == 0) {
            finish();

        } else {
            setAdapter();
        }
    }

    /**
     * Loads the picture rows with a matching damage id and builds one Image per row with id, path
     * and comment, then stores the list on the damage. A damage with no pictures gets an empty
     * list and is still added to damages.
     */
    private void fetchImages(Damage damage) {
        ArrayList<Image> images = new ArrayList<>();
        String query = "select * from " + Constant.DATABASE.tblDamagePictures + " where " + Constant.DATABASE.DAMAGE_ID + "=" + damage.getDamage_id();
        Cursor cursor = db.rawQuery(query, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    Image image = new Image();
                    image.setDamage_picture_id(cursor.getInt(cursor.getColumnIndex(Constant.DATABASE.DAMAGE_PIC_ID)));
                    image.setDamage_picture_path(cursor.getString(cursor.getColumnIndex(Constant.DATABASE.DAMAGE_PIC_PATH)));
                    image.setDamage_picture_comment(cursor.getString(cursor.getColumnIndex(Constant.DATABASE.DAMAGE_PIC_COMMENT)));


                    images.add(image);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        damage.setDamage_picture(images);
        damages.add(damage);
    }
}
