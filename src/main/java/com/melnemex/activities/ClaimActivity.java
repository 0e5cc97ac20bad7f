/*
 * Lists the recorded damages for one product and submits them online or offline. onCreate reads
 * the "for" extra into flag and takes the serial number and product id from the "product" JSON
 * kept in preferences. onResume fills damages from the server, or from the local damage and
 * picture tables when offline. It does this when the list is empty or when the
 * "reload_all_damages" preference is "1". Submitting with flag 7 opens client acceptance.
 * Otherwise the claim is posted, or it is queued offline with one stored request per damage and
 * the local damage rows are deleted. Afterwards the screen closes, sometimes along with
 * NewProductActivity and DeliveryProductActivity through their static activity fields.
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
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.melnemex.R;
import com.melnemex.model.Damage;
import com.melnemex.model.DeliveryNote;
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

public class ClaimActivity extends BaseActivity {

    @BindView(R.id.llMain)
    LinearLayout llMain;

    private TransparentProgressDialog progressDialog;
    private SQLiteDatabase db;
    /**
     * Defaults to 7 when there are no extras; 12 means a delivery note is loaded from preferences,
     * and any value other than 7 takes the submit path in submitClaim.
     */
    private int flag = 7;
    /**
     * The online load replaces this list with the server's list; the offline load clears and
     * refills it.
     */
    ArrayList<Damage> damages = new ArrayList<>();
    JSONObject productDetails;
    String serialNumber = "", proProdId = "";
    private DeliveryNote deliveryNote;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_claim);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Bundle.getInt gives 0 when "for" is absent, so extras without that key leave flag at
            // 0 rather than 7.
            flag = extras.getInt("for");
        }

        // deliveryNote stays null for every other flag, and the submit paths test for null before
        // checking its serial number.
        if (flag == 12) {
            String deliveryNotes = Util.readSharedPreference(this, "delivery_notes");
            deliveryNote = new Gson().fromJson(deliveryNotes, DeliveryNote.class);
        }

        try {
            // If the "product" preference is not valid JSON, the exception is only printed and
            // serialNumber and proProdId stay "".
            productDetails = new JSONObject(read("product"));
            serialNumber = "" + productDetails.optString("serial_number");
            proProdId = "" + productDetails.optString("pro_prod_id");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // init must open db here, before onResume can run the offline query against it.
        init();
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

        // Loading only when the list is empty keeps an earlier result across resumes; a failed
        // online load leaves it empty, so the next resume tries again.
        if (damages.size() == 0) {
            if (Util.isOnline(getApplicationContext())) {
                // Orientation stays locked while the request runs, and both callbacks of
                // getDamages unlock it.
                Util.lockScreenOrientation(this);
                getDamages();
            } else
                getDamagesOffline();
        }

        // The preference is reset to "0" before loading so that the reload happens once. If the
        // list was also empty, both blocks run; the offline load clears the list first, so rows
        // are not duplicated.
        if(read("reload_all_damages").equals("1")){
            write("reload_all_damages","0");
            if (Util.isOnline(getApplicationContext()))
                getDamages();
            else
                getDamagesOffline();
        }
    }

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

    @OnClick(R.id.rlAddDamage)
    public void addDamage(View view) {
        Intent intent = new Intent(this, PinpointDamageActivity.class);
        // The new damage gets the next number, so with 3 damages listed the extra is "4".
        intent.putExtra("damage_no", "" + (damages.size() + 1));
        intent.putExtra("from", Constant.fromAddDamage);
        startActivity(intent);

        overridePendingTransition(R.anim.enter_from_left, R.anim.hold_bottom);
    }

    @OnClick(R.id.rlEditDamage)
    public void editDamage(View view) {
        if (damages.size() > 0) {
            startActivity(new Intent(this, EditDamagesActivity.class));
            overridePendingTransition(R.anim.enter_from_left, R.anim.hold_bottom);
        } else
            toast(getResources().getString(R.string.please_add_damage));
    }

    @OnClick(R.id.rlSubmitClaim)
    public void submitClaim(View view) {
        if (damages.size() > 0){
            if (Util.isOnline(getApplicationContext())){
                if (flag == 7) // 7 = current delivery note, go on to the client acceptance screen
                    gotoClientAcceptance();
                else { // otherwise submit the damages to the server
                    Util.lockScreenOrientation(this);
                    submitDamage();
                }
            }
            else {
                if (flag == 7)
                    gotoClientAcceptance();
                else
                    submitDamageOffline();
            }
        }
        else
            toast(getResources().getString(R.string.please_add_damage));
    }

    private void init() {
        // createDatabase runs before openDatabase, and the open handle is kept in db for the
        // offline query, insert and delete calls.
        SQLiteHelper helper = new SQLiteHelper(getApplicationContext(), Constant.DATABASE.DatabaseName);
        helper.createDatabase();
        db = helper.openDatabase();
        progressDialog = new TransparentProgressDialog(this, R.drawable.progress, false);
    }

    private void getDamages() {
        if (progressDialog != null)
            progressDialog.show();

        String api = "" + read("api_key");
        String user_id = "" + read("user_id");

        // The request is keyed by the API key and user id from preferences plus the serial number
        // and product id, and success swaps in the server's list.
        RestClient.getCommonService().getDamages(api, user_id, serialNumber, proProdId, new Callback<ArrayList<Damage>>() {
            @Override
            public void success(ArrayList<Damage> currentDamages, Response response) {
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();

                damages = currentDamages;
                Util.unlockScreenOrientation(ClaimActivity.this);
            }

            @Override
            public void failure(RetrofitError error) {
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();

                Util.unlockScreenOrientation(ClaimActivity.this);
            }
        });
    }

    private void getDamagesOffline() {
        damages.clear();

        // Damage rows are matched by product id through a bound argument.
        String query = "select * from " + Constant.DATABASE.tblDamages + " where " + Constant.DATABASE.PRODUCT_ID + "=?";
        Cursor c = db.rawQuery(query, new String[]{proProdId});
        if (c != null) {
            if (c.getCount() > 0) {
                c.moveToFirst();

                do {
                    Damage damage = new Damage();
                    damage.setDamage_id(c.getInt(c.getColumnIndex(Constant.DATABASE.DAMAGE_ID)));
                    damage.setDamage_image_path(c.getString(c.getColumnIndex(Constant.DATABASE.DAMAGE_IMAGE_PATH)));
                    damage.setProduct_id(c.getString(c.getColumnIndex(Constant.DATABASE.PRODUCT_ID)));

                    // fetchImages both attaches the pictures and adds the damage to damages, so
                    // this loop adds nothing itself.
                    fetchImages(damage);
                } while (c.moveToNext());
            }
            c.close();
        }
    }

    private void fetchImages(Damage damage) {
        ArrayList<Image> images = new ArrayList<>();

        // Picture rows are selected by the numeric damage id placed directly in the SQL text.
        String query = "select * from " + Constant.DATABASE.tblDamagePictures + " where " + Constant.DATABASE.DAMAGE_ID + "=" + damage.getDamage_id();
        Cursor c = db.rawQuery(query, null);
        if (c != null) {
            if (c.getCount() > 0) {
                c.moveToFirst();

                do {
                    Image image = new Image();
                    image.setDamage_picture_id(c.getInt(c.getColumnIndex(Constant.DATABASE.DAMAGE_PIC_ID)));
                    image.setDamage_picture_path(c.getString(c.getColumnIndex(Constant.DATABASE.DAMAGE_PIC_PATH)));
                    image.setDamage_picture_comment(c.getString(c.getColumnIndex(Constant.DATABASE.DAMAGE_PIC_COMMENT)));

                    images.add(image);
                } while (c.moveToNext());
            }
            c.close();
        }

        // A damage with no picture rows still gets an empty list and is still added.
        damage.setDamage_picture(images);
        damages.add(damage);
    }

    private void submitDamage() {
        if (progressDialog != null)
            progressDialog.show();

        String api = "" + read("api_key");
        String user_id = "" + read("user_id");

        // Sends the credentials, serial number and product id, with two empty string arguments.
        RestClient.getCommonService().submitDamage(api, user_id, serialNumber, proProdId, "", "", new Callback<Response>() {
            @Override
            public void success(Response apiResponse, Response response) {
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();

                try {
                    // The body is read as JSON; a parse failure is caught and printed, and the
                    // orientation is still unlocked afterwards.
                    JSONObject jsonObject = new JSONObject(Util.getString(response.getBody().in()));

                    Log.e("jsonObject", ">>" + jsonObject);
                    // optInt gives 0 for a missing "isError", so a response without that key is
                    // handled as success.
                    if (jsonObject.optInt("isError") == 0) {
                        if (flag == 7) {
                            // "message" is treated as the name of a string resource; getIdentifier
                            // returns 0 for an unknown name, and then no text is shown.
                            int id = getResources().getIdentifier(jsonObject.optString("message"), "string", getPackageName());
                            if (id > 0)
                                toast(getResources().getString(id));

                            Intent intent = new Intent(ClaimActivity.this, PublicMenuActivity.class);
                            intent.putExtra("from", Constant.fromHome);
                            startActivity(intent);
                            finish();
                        } else {
                            String msg = "";
                            int id = getResources().getIdentifier(jsonObject.optString("message"), "string", getPackageName());
                            if (id > 0)
                                msg = getResources().getString(id);

                            // When a delivery note with a serial number is loaded, the user is
                            // asked whether to scan more; otherwise this screen and its parent
                            // product screens close.
                            if(deliveryNote != null && deliveryNote.getSerial_number().length()>0){
                                confirmDialog(msg);
                            }else {
                                toast(msg);
                                // The parent screens are reached through static activity fields,
                                // and each is checked for null because it may not be open.
                                if(NewProductActivity.activity!=null)
                                    NewProductActivity.activity.finish();
                                if(DeliveryProductActivity.activity!=null)
                                    DeliveryProductActivity.activity.finish();
                                finish();
                                overridePendingTransition(R.anim.hold_top,R.anim.exit_in_left);
                            }
                        }
                    } else {
                        int id = getResources().getIdentifier(jsonObject.optString("message"), "string", getPackageName());
                        if (id > 0)
                            toast(getResources().getString(id));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Util.unlockScreenOrientation(ClaimActivity.this);
            }

            @Override
            public void failure(RetrofitError error) {
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();

                Util.unlockScreenOrientation(ClaimActivity.this);
            }
        });
    }

    private void submitDamageOffline() {
        // Each damage becomes its own queued request row.
        for (int i = 0; i < damages.size(); i++)
            saveToDatabase(damages.get(i));

        String deliveryNoteNum=read("delivery_note_number");
        // Local rows are removed by their DNNumber column, using the delivery note number when one
        // is stored in preferences and the serial number otherwise. This is the same key choice
        // saveToDatabase makes.
        if(deliveryNoteNum.length()>0) {
            db.delete(Constant.DATABASE.tblDamagePictures, Constant.DATABASE.DNNumber + " = ?", new String[]{deliveryNoteNum});
            db.delete(Constant.DATABASE.tblDamages, Constant.DATABASE.DNNumber + " = ?", new String[]{deliveryNoteNum});
        }else {
            db.delete(Constant.DATABASE.tblDamagePictures, Constant.DATABASE.DNNumber + " = ?", new String[]{serialNumber});
            db.delete(Constant.DATABASE.tblDamages, Constant.DATABASE.DNNumber + " = ?", new String[]{serialNumber});
        }

        if (flag == 7) {
            Intent intent = new Intent(ClaimActivity.this, PublicMenuActivity.class);
            intent.putExtra("from", Constant.fromHome);
            startActivity(intent);
            finish();
        } else {
            // This is the same close-or-ask choice as the online path, but with an empty message.
            if(deliveryNote != null && deliveryNote.getSerial_number().length()>0){
                confirmDialog("");
            }else {
                if(NewProductActivity.activity!=null)
                    NewProductActivity.activity.finish();
                if(DeliveryProductActivity.activity!=null)
                    DeliveryProductActivity.activity.finish();
                finish();
                overridePendingTransition(R.anim.hold_top,R.anim.exit_in_left);
            }
        }
    }

    private void saveToDatabase(Damage damage) {
        // The queued row stores the offline endpoint URL and the JSON body, so the request can be
        // sent later.
        String URL = Constant.URL + "api/userapi/submitdamageoffline";
        String PARAMS = getParamsForSubmitDamage(damage);
        String deliveryNoteNum=read("delivery_note_number");

        // A stored delivery note number sends the row to the delivery-note queue table keyed by
        // that number; otherwise it goes to the serial-number queue keyed by serialNumber.
        if(deliveryNoteNum.length()>0){
            ContentValues contentValues = new ContentValues();

            contentValues.put(Constant.DATABASE.DNNumber, deliveryNoteNum);
            contentValues.put(Constant.DATABASE.URL, URL);
            contentValues.put(Constant.DATABASE.PARAMS, PARAMS);

            db.insert(Constant.DATABASE.tblOfflineDeliveryNotes, null, contentValues);
        }else {
            ContentValues contentValues = new ContentValues();

            contentValues.put(Constant.DATABASE.SERIAL_NUM, serialNumber);
            contentValues.put(Constant.DATABASE.URL, URL);
            contentValues.put(Constant.DATABASE.PARAMS, PARAMS);

            db.insert(Constant.DATABASE.tblOfflineSerialNumbers, null, contentValues);
        }

        Log.v("submitDamageOffline", "row inserted, damageId: " + damage.getDamage_id());
    }

    /**
     * Builds the JSON body for one damage; if building fails, the exception is printed and null is
     * returned, and saveToDatabase stores that null as PARAMS.
     */
    private String getParamsForSubmitDamage(Damage damage) {
        String api = "" + read("api_key");
        String user_id = "" + read("user_id");
        String deliveryNoteNum=read("delivery_note_number");

        try {
            Gson gson = new Gson();
            JSONObject o = new JSONObject();

            o.put("X-API-KEY", api);
            o.put("user_id", user_id);
            o.put("serial_number", serialNumber);
            o.put("product_id", proProdId);
            o.put("device_type", "android");
            // Gson output is put in as a string, so "damages" holds a JSON text value rather than
            // a nested object.
            o.put("damages", gson.toJson(damage));

            // The delivery note number is added only outside the flag 7 case, and it is added even
            // when it is empty.
            if(flag!=7)
                o.put("delivery_notes_nr",deliveryNoteNum);

            return o.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private void confirmDialog(String msg){
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        // The optional message comes first, then a line break and the scan-more question, so an
        // empty message leaves a leading blank line.
        alert.setMessage(msg+"\n"+getResources().getString(R.string.scan_more));

        alert.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(final DialogInterface dialog, final int whichButton)
            {
                // Yes closes only this screen and leaves the parent product screens open.
                finish();
                overridePendingTransition(R.anim.hold_top,R.anim.exit_in_left);
            }
        });

        alert.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(final DialogInterface dialog, final int whichButton)
            {
                // No also closes the parent product screens, so both of them close along with this
                // one.
                if(NewProductActivity.activity!=null)
                    NewProductActivity.activity.finish();
                if(DeliveryProductActivity.activity!=null)
                    DeliveryProductActivity.activity.finish();
                finish();
                overridePendingTransition(R.anim.hold_top,R.anim.exit_in_left);
            }
        });

        // The dialog built by create is not kept; show builds and displays its own.
        alert.create();
        alert.show();
    }

    private void gotoClientAcceptance(){
        Intent intent = new Intent(ClaimActivity.this, ClientAcceptanceActivity.class);
        // Client acceptance is opened with "for" set to 17, and this screen stays on the back
        // stack.
        intent.putExtra("for", 17);
        startActivity(intent);
        overridePendingTransition(R.anim.enter_from_left, R.anim.hold_bottom);
    }
}
