/*
 * Shows the damages recorded for one product in a ViewPager, one page per damage, and lets the
 * user delete the current damage or add pictures to it. The first list comes from a JSON Damage
 * stored in shared preferences under "damages", and the starting page comes from the "pos" extra.
 * On resume, when the stored "reload" flag is "1", the list is reloaded from the server when
 * online or from local SQLite tables when offline. setData rebuilds the pager from the damages
 * list and currentPos, and every action uses currentPos to pick the current damage. Deleting
 * removes the damage remotely, or locally while storing the request URL and parameters in an
 * offline table, then sets "reload_damages" to "1" and closes the screen.
 */
package com.melnemex.activities;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.melnemex.R;
import com.melnemex.adapter.DamageDetailsAdapter;
import com.melnemex.model.Damage;
import com.melnemex.model.Image;
import com.melnemex.rest.RestClient;
import com.melnemex.util.Constant;
import com.melnemex.util.Constant.DATABASE;
import com.melnemex.util.SQLiteHelper;
import com.melnemex.util.TransparentProgressDialog;
import com.melnemex.util.Util;

import java.util.ArrayList;

import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class DamageDetailsActivity extends BaseActivity {

    @BindView(R.id.rlMain)
    RelativeLayout rlMain;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.pager)
    ViewPager pager;

    /**
     * The product whose damages are shown, parsed from the "product" preference. It supplies
     * serial_number and pro_prod_id to every query and request, and it stays null if parsing
     * fails.
     */
    JSONObject productDetails;

    private TransparentProgressDialog progressDialog;
    /**
     * Damages in page order; currentPos must be a valid index into this list for delete and
     * add-picture to work.
     */
    ArrayList<Damage> damages = new ArrayList<>();
    /**
     * Page count shown in the title, refreshed by setData.
     */
    int total = 0;
    int currentPos = 0;
    /**
     * Maximum pictures per damage: addPicture opens the entry screen only while a damage has fewer
     * than this many.
     */
    int maxLimit = 3;
    /**
     * Local database opened in init and used by the offline load and delete paths.
     */
    private SQLiteDatabase db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_damage_details);

        // Without extras the list stays empty and currentPos stays 0, so setData sets total to 0
        // and the title reads "1/0".
        Bundle extras = getIntent().getExtras();
        if(extras != null){
            currentPos = extras.getInt("pos");
            // The preference holds one Damage wrapper, and its getDamagesList supplies the pages.
            Damage damage = new Gson().fromJson(Util.readSharedPreference(this, "damages"), Damage.class);
            damages.addAll(damage.getDamagesList());
        }
        try {
            productDetails = new JSONObject(read("product"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // init must run before setData, because it creates the progress dialog that setData hands
        // to the adapter.
        init();
        setData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        String reload = read("reload");
        // Reloads only when "reload" is "1". The flag is reset to "0" first, so one setting of the
        // flag causes one reload.
        if (reload.equals("1")) {
            write("reload", "0");
            if (Util.isOnline(getApplicationContext())) {
                // Orientation is locked so that a rotation cannot recreate the activity while the
                // request is in flight; both callbacks unlock it.
                Util.lockScreenOrientation(DamageDetailsActivity.this);
                getDamages();
            } else {
                getDamagesOffline();
            }
        }
    }


    /**
     * Leaves with the same exit animation as the back button.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.hold_top, R.anim.exit_in_left);
    }

    @OnClick(R.id.rlBack)
    public void back(View view) {
        finish();
        overridePendingTransition(R.anim.hold_top, R.anim.exit_in_left);
    }

    @OnClick(R.id.rlDeleteDamage)
    public void deleteDamage(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.confirm_delete));
        builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (Util.isOnline(getApplicationContext())) {
                    Util.lockScreenOrientation(DamageDetailsActivity.this);
                    deleteDamage();
                }else {
                    deleteDamageOffline();
                }
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        builder.create();
        builder.show();
    }

    @OnClick(R.id.rlAddPicture)
    public void addPicture(View view) {
        // A damage with no picture list counts as having none. For example, with 2 pictures the
        // entry screen opens, and with 3 the limit toast shows instead.
        Damage damage = damages.get(currentPos);
        ArrayList<Image> images = new ArrayList<>();
        if (damage.getDamage_picture() != null) {
            images = damage.getDamage_picture();
        }
        if (images.size() < maxLimit) {
            Intent intent = new Intent(this, DamageEntryActivity.class);
            intent.putExtra("from", Constant.fromDamageDetails);
            // The damage id and the 1-based damage number are passed as strings; on the third page
            // (currentPos 2), damage_no is "3".
            intent.putExtra("index",""+damage.getDamage_id());
            intent.putExtra("damage_no",""+(currentPos+1));
            intent.putExtra("images", images);
            startActivity(intent);
            overridePendingTransition(R.anim.enter_from_left, R.anim.hold_bottom);
        } else {
            toast(getResources().getString(R.string.photo_limit_3));
        }
    }

    private void init() {
        // The database is created if needed and then opened; the offline paths below rely on db
        // being set here.
        SQLiteHelper dbHelper = new SQLiteHelper(getApplicationContext(), DATABASE.DatabaseName);
        dbHelper.createDatabase();
        db = dbHelper.openDatabase();
        progressDialog = new TransparentProgressDialog(this, R.drawable.progress, false);
        // Keeps currentPos and the title in step with swipes; swiping to the second of 4 pages
        // sets currentPos to 1 and the title to "2/4".
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPos = position;
                tvTitle.setText((currentPos + 1) + "/" + total);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Fetches the product's damages from the server. When the response's isError is 0, the typed
     * list replaces damages and the pager is rebuilt. Otherwise the response's message key is
     * looked up as a string resource and shown if one exists.
     */
    private void getDamages() {
        if (progressDialog != null) {
            progressDialog.show();
        }
        String api_key = "" + read("api_key");
        String userId = "" + read("user_id");
        RestClient.getCommonService().getDamages(api_key, userId,
                "" + productDetails.optString("serial_number"),
                "" + productDetails.optString("pro_prod_id"),
                new Callback<ArrayList<Damage>>() {
                    @Override
                    public void success(ArrayList<Damage> arrayList, Response response) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        try {
                            // The raw body is read again as JSON to check isError and message,
                            // alongside the typed list Retrofit already parsed.
                            JSONObject json = new JSONObject(Util.getString(response.getBody().in()));
                            Log.e("Response", ">>" + json);
                            if (json.optInt("isError") == 0) {
                                damages = arrayList;
                                setData();
                            } else {
                                // getIdentifier returns 0 for an unknown name, so a message key
                                // without a matching string resource shows no toast.
                                int messageId = getResources().getIdentifier(json.optString("message"), "string", getPackageName());
                                if (messageId > 0) {
                                    toast(getResources().getString(messageId));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Runs even when parsing throws, because the catch above swallows the
                        // exception, so the orientation is always released after a response.
                        Util.unlockScreenOrientation(DamageDetailsActivity.this);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        Util.unlockScreenOrientation(DamageDetailsActivity.this);
                    }
                });
    }

    /**
     * Rebuilds damages from the product's rows in the damages table. With no matching rows, the
     * current list and pager are left unchanged.
     */
    private void getDamagesOffline(){
        String prodID = productDetails.optString("pro_prod_id");
        String query = "select * from "+ DATABASE.tblDamages + " where "+DATABASE.PRODUCT_ID+"=?";
        Cursor cursor = db.rawQuery(query, new String[]{prodID});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                // The list is cleared only once rows are known to exist, so an empty query does
                // not blank the screen.
                damages.clear();
                cursor.moveToFirst();
                do {
                    Damage damage = new Damage();
                    damage.setDamage_id(cursor.getInt(cursor.getColumnIndex(DATABASE.DAMAGE_ID)));
                    damage.setDamage_image_path(cursor.getString(cursor.getColumnIndex(DATABASE.DAMAGE_IMAGE_PATH)));
                    damage.setProduct_id(cursor.getString(cursor.getColumnIndex(DATABASE.PRODUCT_ID)));
                    Log.d("DAMAGE_ID", ">>"+damage.getDamage_id());
                    // fetchImages both loads this damage's pictures and appends the damage to the
                    // list, so rows become pages in cursor order.
                    fetchImages(damage);
                } while (cursor.moveToNext());
                setData();
            }
            cursor.close();
        }
    }

    /**
     * Attaches the damage's pictures from the pictures table, an empty list if there are none,
     * then appends the damage to damages.
     */
    private void fetchImages(Damage damage) {
        ArrayList<Image> images = new ArrayList<>();
        String query = "select * from "+ DATABASE.tblDamagePictures + " where "+DATABASE.DAMAGE_ID+"="+damage.getDamage_id();
        Cursor cursor = db.rawQuery(query, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    Image image = new Image();
                    image.setDamage_picture_id(cursor.getInt(cursor.getColumnIndex(DATABASE.DAMAGE_PIC_ID)));
                    image.setDamage_picture_path(cursor.getString(cursor.getColumnIndex(DATABASE.DAMAGE_PIC_PATH)));
                    image.setDamage_picture_comment(cursor.getString(cursor.getColumnIndex(DATABASE.DAMAGE_PIC_COMMENT)));
                    images.add(image);
                    Log.d("DAMAGE_PIC_ID", ">>"+image.getDamage_picture_id());
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        damage.setDamage_picture(images);
        damages.add(damage);
    }

    /**
     * Sends a delete for the damage at currentPos. A message from the response is shown if its key
     * matches a string resource, whether or not the delete succeeded.
     */
    private void deleteDamage() {
        if (progressDialog != null) {
            progressDialog.show();
        }
        String api_key = "" + read("api_key");
        String userId = "" + read("user_id");
        String damageId = ""+damages.get(currentPos).getDamage_id();
        RestClient.getCommonService().deleteDamage(api_key, userId,
                "" + productDetails.optString("serial_number"),
                "" + productDetails.optString("pro_prod_id"),
                "" + damageId,
                new Callback<Response>() {
                    @Override
                    public void success(Response result, Response response) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        try {
                            JSONObject json = new JSONObject(Util.getString(response.getBody().in()));
                            int messageId = getResources().getIdentifier(json.optString("message"), "string", getPackageName());
                            if (messageId > 0) {
                                toast(getResources().getString(messageId));
                            }
                            // Only on isError 0 is the damage removed from the list,
                            // "reload_damages" set to "1" and the screen closed; on error the user
                            // stays on this page.
                            if(json.optInt("isError") == 0){
                                damages.remove(currentPos);
                                pager.getAdapter().notifyDataSetChanged();
                                write("reload_damages", "1");
                                finish();
                                overridePendingTransition(R.anim.hold_top, R.anim.exit_in_left);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Util.unlockScreenOrientation(DamageDetailsActivity.this);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        Util.unlockScreenOrientation(DamageDetailsActivity.this);
                    }
                });
    }

    void deleteDamageOffline() {
        // A request is recorded only for a damage id above 0. The local picture and damage rows
        // are deleted for any id, and the screen always closes.
        int damageId = damages.get(currentPos).getDamage_id();
        if (damageId > 0){
            String url = Constant.URL + "/api/userapi/deleteDamage";
            // The parameters carry the same key, user, serial number, product and damage ids as
            // the online delete request.
            String params = getParamsForDeleteDamage();

            //insert data in offline table
            String delivery_note_number = read("delivery_note_number");
            // If a delivery note number is stored, the request is saved under it in the
            // delivery-notes offline table; otherwise it is saved under the product's serial
            // number in the serial-numbers table.
            if (delivery_note_number.length()>0){
                ContentValues values = new ContentValues();
                values.put(DATABASE.DNNumber, delivery_note_number);
                values.put(DATABASE.URL, url);
                values.put(DATABASE.PARAMS, params);
                db.insert(DATABASE.tblOfflineDeliveryNotes, null, values);
            }
            //Serial numbers table
            else {
                ContentValues values = new ContentValues();
                values.put(DATABASE.SERIAL_NUM, productDetails.optString("serial_number"));
                values.put(DATABASE.URL, url);
                values.put(DATABASE.PARAMS, params);
                db.insert(DATABASE.tblOfflineSerialNumbers, null, values);
            }
            Log.v("deleteDamageOffline", "row inserted ");
        }

        //delete pictures
        int deletedPictures = db.delete(DATABASE.tblDamagePictures, DATABASE.DAMAGE_ID + " = '" + damageId + "'", null);
        //delete entry
        int d = db.delete(DATABASE.tblDamages, DATABASE.DAMAGE_ID + " = '" + damageId + "'", null);

        // Pictures are deleted before their damage row, both matched on the same id; the two row
        // counts are only logged.
        Log.d("deleted pics & damage: ", ">>" + deletedPictures +" : "+d + " DamageId: " +damageId);
        //update array and reload screen
        damages.remove(currentPos);
        // The damage at currentPos has just been removed from the list, so the adapter is told
        // before the reload flag is set and the screen closes.
        pager.getAdapter().notifyDataSetChanged();
        write("reload_damages", "1");
        finish();
        overridePendingTransition(R.anim.hold_top, R.anim.exit_in_left);
    }

    /**
     * Builds the delete request body as a JSON string; it returns null if building it throws.
     */
    private String getParamsForDeleteDamage() {
        try {
            String api_key = "" + read("api_key");
            String userId = "" + read("user_id");
            String damageId = ""+damages.get(currentPos).getDamage_id();
            JSONObject json = new JSONObject();
            json.put("X-API-KEY", api_key);
            json.put("user_id", userId);
            json.put("serial_number", productDetails.optString("serial_number"));
            json.put("product_id", productDetails.optString("pro_prod_id"));
            json.put("damage_id", damageId);
            return json.toString();
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Creates a new adapter over damages on every call instead of updating the old one, then
     * restores currentPos and the title; 3 damages with currentPos 1 show "2/3".
     */
    private void setData() {
        total = damages.size();
        DamageDetailsAdapter adapter = new DamageDetailsAdapter(this, damages, progressDialog, productDetails);
        pager.setAdapter(adapter);
        pager.setCurrentItem(currentPos);
        tvTitle.setText((currentPos + 1) + "/" + total);
    }

}
