package com.melnemex.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.melnemex.R;
import com.melnemex.model.Damage;
import com.melnemex.model.Image;
import com.melnemex.model.Package;
import com.melnemex.model.TransportDamage;
import com.melnemex.rest.RestClient;
import com.melnemex.util.Constant;
import com.melnemex.util.SQLiteHelper;
import com.melnemex.util.TransparentProgressDialog;
import com.melnemex.util.Util;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * read, getText, isEmpty and toast are not declared here and are inherited from BaseActivity;
 * almost every request builder reads its api_key, user_id and note or serial values through read.
 */
public class ClientAcceptanceActivity extends BaseActivity{

    /**
     * Request code for SignatureActivity; onActivityResult accepts a result only when it carries
     * this code and RESULT_OK.
     */
    private static final int SIGNATURE_CODE = 1;
    @BindView(R.id.rlMain) RelativeLayout rlMain;
    @BindView(R.id.rlSignature) RelativeLayout rlSignature;
    @BindView(R.id.img) ImageView img;
    @BindView(R.id.etName) EditText etName;

    /**
     * Base64 image data returned by SignatureActivity. It stays empty until a signature is added,
     * and isValidate blocks submission while its length is 0. The same string goes unchanged into
     * every online and offline request.
     */
    private String signatureBase64 = "";
    private TransparentProgressDialog progressDialog;
    /**
     * Only signature() sends these, in flag 7. They keep their empty initial values only when the
     * intent has no extras bundle at all.
     */
    String assemblerImage="", assemblerName="";
    /**
     * Maintenance picture and comment, filled from the extras only for flags 11 and 14. Both
     * maintenance calls and the offline maintenance JSON send them.
     */
    private String encodedImage, comment;
    /**
     * Product JSON parsed in onCreate. Its serial_number, pro_prod_id and pd_id fields feed most
     * requests and queue keys.
     */
    JSONObject productDetails;
    /**
     * Opened once in init and shared by the offline queue tables, the stored damages and the
     * transport-damage pictures.
     */
    private SQLiteDatabase db;
    // screen mode passed in the "for" extra
    private int flag = 7;
    /**
     * Rebuilt by getDamagesOffline, which clears it first so damages from an earlier call are not
     * queued a second time.
     */
    ArrayList<Damage> damages=new ArrayList<>();
    /**
     * Transport-damage pictures for flag 9, each holding a file path and a comment. They are
     * decoded and Base64-encoded only when a request is built.
     */
    private ArrayList<Image> listPics = new ArrayList<>();
    /**
     * Ordered items for flags 10 and 13. Each package becomes an indexed orderedList product id
     * and quantity pair.
     */
    private ArrayList<Package> packages=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_client_acceptance);
        // init runs before the extras are read, so the database and the progress dialog exist for
        // every later call.
        init();

        Bundle bundle= getIntent().getExtras();
        if(bundle!=null) {
            // Bundle.getInt returns 0 when "for" is absent, so a bundle without that key sets flag
            // to 0, a value that no branch in submit handles. With no bundle at all the default of
            // 7 stays.
            flag = bundle.getInt("for");
            assemblerName = bundle.getString("assemblerName");
            assemblerImage = bundle.getString("assemblerImage");

            // Only the payload that the chosen mode sends is copied from the extras. Flags 7, 8
            // and 17 need nothing beyond the assembler fields.
            switch (flag){
                case 9: listPics=(ArrayList<Image>)getIntent().getSerializableExtra("listPics"); break;
                case 10: packages=(ArrayList<Package>)getIntent().getSerializableExtra("packages"); break;
                case 11: encodedImage=bundle.getString("encodedImage");comment=bundle.getString("comment"); break;
                case 13: packages=(ArrayList<Package>)getIntent().getSerializableExtra("packages"); break;
                case 14: encodedImage=bundle.getString("encodedImage");comment=bundle.getString("comment"); break;
            }
        }

        try
        {
            // If the stored product text is missing or is not valid JSON, the exception is only
            // printed and productDetails stays null.
            productDetails=new JSONObject(read("product"));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the signature is saved by hand; the name EditText keeps its text through the view
        // hierarchy's own saved state.
        outState.putString("signatureBase64", signatureBase64);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        signatureBase64=savedInstanceState.getString("signatureBase64");
        super.onRestoreInstanceState(savedInstanceState);

        // An empty string means no signature has been added yet. Otherwise the preview is rebuilt
        // the same way onActivityResult builds it: Base64 to bytes, bytes to a Bitmap, and then
        // the signature area is shown.
        if(signatureBase64.length()>0)
        {
            byte[] decodedBase64Image = Base64.decode(signatureBase64, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(decodedBase64Image, 0, decodedBase64Image.length);
            img.setImageBitmap(bitmap);
            rlSignature.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        finish();
        // Plays the same slide-out animation that the on-screen back button uses.
        overridePendingTransition(R.anim.hold_top, R.anim.exit_in_left);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled signature screen, or a result for some other request code, leaves the
        // current signature untouched.
        if(requestCode == SIGNATURE_CODE && resultCode == Activity.RESULT_OK)
        {
            // The returned string replaces any earlier signature, so the last signature drawn is
            // the one that gets submitted.
            signatureBase64 = data.getStringExtra("base64");

            byte[] decodedBase64Image = Base64.decode(signatureBase64, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(decodedBase64Image, 0, decodedBase64Image.length);
            img.setImageBitmap(bitmap);
            rlSignature.setVisibility(View.VISIBLE);
        }
    }

    @OnClick(R.id.rlBack)
    public void back(View v)
    {
        finish();
        overridePendingTransition(R.anim.hold_top, R.anim.exit_in_left);
    }

    @OnClick(R.id.rlAddSignature)
    public void addSignature(View v)
    {
        // The "base64" extra sent back by SignatureActivity arrives in onActivityResult under
        // SIGNATURE_CODE.
        startActivityForResult(new Intent(this, SignatureActivity.class),SIGNATURE_CODE);
        overridePendingTransition(R.anim.enter_from_bottom, R.anim.hold_bottom);
    }

    @OnClick(R.id.rlLegalNotice)
    public void legalNotice(View v)
    {
        Intent intent=new Intent(this, LegalNoticeActivity.class);
        // The notice text depends on flag, so the maintenance and reorder modes each show their
        // own wording.
        intent.putExtra("legalNotice_text", getLegalNoticeText());
        startActivity(intent);
        overridePendingTransition(R.anim.enter_from_bottom, R.anim.hold_bottom);
    }

    @OnClick(R.id.rlSubmit)
    public void submit(View v) {
        // Validation comes first, so neither an online call nor an offline queue row is made
        // without both a name and a signature.
        if (isValidate()) {
            // Util.isOnline decides between sending now and queuing in SQLite, and flag then picks
            // the matching online or offline routine.
            if (Util.isOnline(getApplicationContext())) {
                // Orientation stays fixed from here until the request's callback unlocks it. The
                // offline branches finish synchronously and never lock it.
                Util.lockScreenOrientation(this);

                if (flag == 7) {
                    signature();
                } else if (flag == 9) {
                    // Flag 9 posts the transport-damage pictures as form fields from a background
                    // thread, because each picture must first be decoded and re-encoded.
                    new makeBase64().execute();
                } else if (flag == 10) {
                    // Flags 10 and 13 share one reorder task; inside it, flag selects either
                    // serial-number fields or delivery-note fields.
                    new reorderRequest().execute();
                } else if (flag == 13) {
                    new reorderRequest().execute();
                } else if (flag == 11) {
                    maintenanceRequest();
                } else if (flag == 14) {
                    maintenanceRequestDN();
                } else if (flag == 8) deliveryNoteSignature();
                else if (flag == 17) submitDamage();

            }
            else
            {
                // Each offline routine queues its request (one row per stored damage for flag 17)
                // and then leaves the screen the same way the matching online success would.
                if(flag==9)
                {
                    offlineTransportDamage();
                }
                else if(flag==10 || flag==13)
                {
                    reorderRequestOffline();
                }
                else if(flag==11 || flag==14)
                {
                    offlineMaintenance();
                }
                else if(flag==8)
                {
                    deliveryNoteSignatureOffline();
                }
                else if(flag==17)
                {
                    getDamagesOffline();
                }
            }
        }
    }

    private void reorderRequestOffline_webshop() {
        String params=webshopParams_Offline();
        if(flag==10)
        {
            String serialNumber=""+productDetails.optString("serial_number");
            ContentValues cv=new ContentValues();
            cv.put(Constant.DATABASE.SERIAL_NUM,serialNumber);
            cv.put(Constant.DATABASE.URL,"http://shop.example/index.php?route=api/shopping/add");
            cv.put(Constant.DATABASE.PARAMS,params);
            db.insert(Constant.DATABASE.tblOfflineSerialNumbers,null,cv);
            Log.v("offlineReorder","row inserted ");
        }
        else
        {
            String deliveryNoteNumber=read("delivery_note_number");
            ContentValues cv=new ContentValues();
            cv.put(Constant.DATABASE.DNNumber,deliveryNoteNumber);
            cv.put(Constant.DATABASE.URL,"http://shop.example/index.php?route=api/shopping/add");
            cv.put(Constant.DATABASE.PARAMS,params);
            db.insert(Constant.DATABASE.tblOfflineDeliveryNotes,null,cv);
            Log.v("offlineReorder","row inserted ");
        }
    }

    private void init()
    {
        // Prepares and opens the named database that every offline routine writes into, and builds
        // the progress dialog that all online calls share.
        SQLiteHelper helper=new SQLiteHelper(this, Constant.DATABASE.DatabaseName);
        helper.createDatabase();

        db=helper.openDatabase();

        progressDialog=new TransparentProgressDialog(ClientAcceptanceActivity.this, R.drawable.progress, false);
    }

    /**
     * Online flag 7: sends the product serial number and pro_prod_id, the signature, the typed
     * name and the assembler name and image through the Retrofit service.
     */
    private void signature()
    {
        if(progressDialog!=null)
            progressDialog.show();

        // Prefixing "" turns a null from read into the text "null" instead of passing null to the
        // service.
        String apiKey=""+ read("api_key");
        String userId=""+read("user_id");

        RestClient.getCommonService().signature(apiKey, userId, ""+productDetails.optString("serial_number"), ""+productDetails.optString("pro_prod_id"), signatureBase64, getText(etName), assemblerName, assemblerImage, new Callback<Response>() {
            @Override
            public void success(Response response, Response rawResponse) {
                if(progressDialog!=null)
                    if(progressDialog.isShowing())
                        progressDialog.dismiss();

                try
                {
                    // The body is read from the raw response stream and parsed as JSON. A body
                    // that is not JSON falls into the catch, and the screen stays open.
                    JSONObject jsonObject=new JSONObject(Util.getString(rawResponse.getBody().in()));

                    Log.e("jsonObject", ">>" + jsonObject);
                    // The server message is treated as the name of a string resource.
                    // getIdentifier returns 0 when no resource has that name, so unknown messages
                    // are not shown; a message that names an existing string shows that string's
                    // localized text.
                    int id = getResources().getIdentifier(jsonObject.optString("message"), "string", getPackageName());
                    if (id > 0)
                        toast(getResources().getString(id));

                    // optInt returns 0 when isError is missing, so a response without that key
                    // counts as success.
                    if(jsonObject.optInt("isError")==0)
                    {
                        Intent intent=new Intent(ClientAcceptanceActivity.this, PublicMenuActivity.class);
                        intent.putExtra("from", Constant.fromHome);
                        startActivity(intent);
                        finish();
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                // The unlock runs whether or not parsing succeeded, which pairs it with the lock
                // taken in submit.
                Util.unlockScreenOrientation(ClientAcceptanceActivity.this);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                // On a network or HTTP error only the dialog and orientation are restored. The
                // user stays here with the signature kept and can submit again.
                if(progressDialog!=null)
                    if(progressDialog.isShowing())
                        progressDialog.dismiss();

                Util.unlockScreenOrientation(ClientAcceptanceActivity.this);
            }
        });
    }

    /**
     * Online flag 8: the same flow as signature(), but the request is identified by the stored
     * delivery-note number rather than by product fields, and no assembler data is sent.
     */
    private void deliveryNoteSignature() {
        if(progressDialog!=null)
            progressDialog.show();

        String apiKey=""+ read("api_key");
        String userId=""+read("user_id");
        String deliveryNoteNumber=""+read("delivery_note_number");

        RestClient.getCommonService().deliveryNoteSignature(apiKey, userId, deliveryNoteNumber, signatureBase64, getText(etName), new Callback<Response>() {
            @Override
            public void success(Response response, Response rawResponse) {
                if(progressDialog!=null)
                    if(progressDialog.isShowing())
                        progressDialog.dismiss();

                try
                {
                    JSONObject jsonObject=new JSONObject(Util.getString(rawResponse.getBody().in()));

                    Log.e("jsonObject", ">>" + jsonObject);
                    int id = getResources().getIdentifier(jsonObject.optString("message"), "string", getPackageName());
                    if (id > 0)
                        toast(getResources().getString(id));

                    if(jsonObject.optInt("isError")==0)
                    {
                        Intent intent=new Intent(ClientAcceptanceActivity.this, PublicMenuActivity.class);
                        intent.putExtra("from", Constant.fromHome);
                        startActivity(intent);
                        finish();
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                Util.unlockScreenOrientation(ClientAcceptanceActivity.this);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                if(progressDialog!=null)
                    if(progressDialog.isShowing())
                        progressDialog.dismiss();

                Util.unlockScreenOrientation(ClientAcceptanceActivity.this);
            }
        });
    }

    /**
     * Offline flag 8: queues the delivery-note signature, marks the downloaded note as submitted,
     * and returns home as the online success does.
     */
    private void deliveryNoteSignatureOffline()
    {
        String url= Constant.URL+"/api/userapi/deliverynotessignature";
        String params=getParamsForDeliveryNote();
        String deliveryNoteNumber=read("delivery_note_number");

        ContentValues cv=new ContentValues();
        cv.put(Constant.DATABASE.DNNumber,deliveryNoteNumber);
        cv.put(Constant.DATABASE.URL,url);
        cv.put(Constant.DATABASE.PARAMS,params);

        // checkForRecord looks for an existing queue row with the same note number and endpoint.
        // Updating that row means that signing the same note twice while offline leaves one queued
        // request holding the latest signature and name.
        int rowId=checkForRecord(deliveryNoteNumber,url,params);
        if(rowId==-1) {
            db.insert(Constant.DATABASE.tblOfflineDeliveryNotes, null, cv);
            Log.v("deliveryNoteOffline","row inserted ");
        }
        else
        {
            db.update(Constant.DATABASE.tblOfflineDeliveryNotes,cv,Constant.DATABASE.PK+"="+rowId,null);
            Log.v("deliveryNoteOffline","row updated ");
        }

        //for download DeliveryNoteNumbers
        cv=new ContentValues();
        // SUBMITTED is written as the text "1" on every downloaded-note row with this number. If
        // no row matches, the table is left unchanged.
        cv.put(Constant.DATABASE.SUBMITTED,""+1);

        db.update(Constant.DATABASE.tblDownloadDeliveryNoteNumbers,cv, Constant.DATABASE.DNNumber+" = ?",new String[]{String.valueOf(deliveryNoteNumber)});
        Log.v("tblDownloadDNNumbers","row updated ");

        Intent intent=new Intent(ClientAcceptanceActivity.this, PublicMenuActivity.class);
        intent.putExtra("from", Constant.fromHome);
        startActivity(intent);
        finish();
    }

    /**
     * Builds the JSON form fields for the delivery-note signature endpoint from the same values
     * the online call sends. It returns null only if building the JSON throws.
     */
    private String getParamsForDeliveryNote() {
        String apiKey=""+ read("api_key");
        String userId=""+read("user_id");
        String deliveryNoteNumber=""+read("delivery_note_number");

        try
        {
            JSONObject jsonObject=new JSONObject();
            jsonObject.put("X-API-KEY",apiKey);
            jsonObject.put("user_id",userId);
            jsonObject.put("delivery_notes_nr",deliveryNoteNumber);
            jsonObject.put("signatureImage",signatureBase64);
            jsonObject.put("signatureName",getText(etName));
            return jsonObject.toString();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns the primary key of the last row the cursor visits in tblOfflineDeliveryNotes that
     * has this note number and URL, or -1 when no row matches. For example, if rows 4 and 9 both
     * match in that order, the loop ends holding 9.
     */
    private int checkForRecord(String deliveryNoteNumber, String url, String params) {
        String selects="select * from "+ Constant.DATABASE.tblOfflineDeliveryNotes+" where "+ Constant.DATABASE.DNNumber+"= ? AND "+ Constant.DATABASE.URL+"= ?";

        Cursor cursor=db.rawQuery(selects,new String[]{String.valueOf(deliveryNoteNumber), String.valueOf(url)});
        int rowId = -1;
        if(cursor!=null)
        {
            if(cursor.getCount()>0)
            {
                cursor.moveToFirst();

                do
                {
                    rowId=cursor.getInt(cursor.getColumnIndex(Constant.DATABASE.PK));

                }while (cursor.moveToNext());
            }
            cursor.close();
        }
        return rowId;
    }

    /**
     * Online flag 17: sends the product serial number, pro_prod_id, signature and name. Both the
     * success and error replies show the server message when it names a known string resource.
     */
    private void submitDamage() {
        if (progressDialog != null) progressDialog.show();

        String apiKey = "" + read("api_key");
        String userId = "" + read("user_id");
        RestClient.getCommonService().submitDamage(apiKey, userId, "" + productDetails.optString("serial_number"),
                "" + productDetails.optString("pro_prod_id"), signatureBase64, getText(etName), new Callback<Response>() {
                    @Override
                    public void success(Response response, Response rawResponse) {
                        if (progressDialog != null)
                            if (progressDialog.isShowing())
                                progressDialog.dismiss();

                        try {
                            JSONObject jsonObject = new JSONObject(Util.getString(rawResponse.getBody().in()));

                            Log.e("jsonObject", ">>" + jsonObject);
                            // Only isError 0 navigates to PublicMenuActivity; any other value
                            // leaves the user here to try again.
                            if (jsonObject.optInt("isError") == 0) {
                                int id = getResources().getIdentifier(jsonObject.optString("message"), "string", getPackageName());
                                if (id > 0)
                                    toast(getResources().getString(id));

                                Intent intent = new Intent(ClientAcceptanceActivity.this, PublicMenuActivity.class);
                                intent.putExtra("from", Constant.fromHome);
                                startActivity(intent);
                                finish();
                            } else {
                                int id = getResources().getIdentifier(jsonObject.optString("message"), "string", getPackageName());
                                if (id > 0)
                                    toast(getResources().getString(id));
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        Util.unlockScreenOrientation(ClientAcceptanceActivity.this);
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                        if (progressDialog != null)
                            if (progressDialog.isShowing())
                                progressDialog.dismiss();

                        Util.unlockScreenOrientation(ClientAcceptanceActivity.this);
                    }
                });
    }

    /**
     * Offline flag 17: loads every stored damage for this product, fetchImages attaches each one's
     * pictures, and then submitDamageOffline queues and removes them.
     */
    private void getDamagesOffline()
    {
        damages.clear();

        String selects="select * from "+ Constant.DATABASE.tblDamages+" where "+ Constant.DATABASE.PRODUCT_ID+"="+productDetails.optString("pro_prod_id");

        Cursor cursor=db.rawQuery(selects,null);

        if(cursor!=null)
        {
            if(cursor.getCount()>0)
            {
                cursor.moveToFirst();

                do
                {
                    // Only the id, image path and product id are copied from the row. fetchImages
                    // then attaches the pictures and appends the damage to damages.
                    Damage damage=new Damage();
                    damage.setDamage_id(cursor.getInt(cursor.getColumnIndex(Constant.DATABASE.DAMAGE_ID)));
                    damage.setDamage_image_path(cursor.getString(cursor.getColumnIndex(Constant.DATABASE.DAMAGE_IMAGE_PATH)));
                    damage.setProduct_id(cursor.getString(cursor.getColumnIndex(Constant.DATABASE.PRODUCT_ID)));

                    fetchImages(damage);
                }
                while (cursor.moveToNext());
            }
            cursor.close();
        }

        submitDamageOffline();
    }

    /**
     * Collects every picture row whose DAMAGE_ID matches, sets them on the damage and appends the
     * damage to damages. A damage with no pictures is still added, with an empty list.
     */
    private void fetchImages(Damage damage) {
        ArrayList<Image> images=new ArrayList<>();

        String selects="select * from "+ Constant.DATABASE.tblDamagePictures+" where "+Constant.DATABASE.DAMAGE_ID+"="+damage.getDamage_id();
        Cursor cursor=db.rawQuery(selects,null);

        if(cursor!=null)
        {
            if(cursor.getCount()>0)
            {
                cursor.moveToFirst();

                do
                {
                    Image image=new Image();

                    image.setDamage_picture_id(cursor.getInt(cursor.getColumnIndex(Constant.DATABASE.DAMAGE_PIC_ID)));
                    image.setDamage_picture_path(cursor.getString(cursor.getColumnIndex(Constant.DATABASE.DAMAGE_PIC_PATH)));
                    image.setDamage_picture_comment(cursor.getString(cursor.getColumnIndex(Constant.DATABASE.DAMAGE_PIC_COMMENT)));

                    images.add(image);
                }while (cursor.moveToNext());
            }
            cursor.close();
        }

        damage.setDamage_picture(images);
        damages.add(damage);
    }

    /**
     * Queues one request per loaded damage, then deletes the local damage and picture rows for
     * this delivery note or product so they are not submitted again.
     */
    private void submitDamageOffline()
    {
        for(int i=0;i<damages.size();i++)
        {
            saveToDatabase(damages.get(i));
        }

        String deliveryNoteNumber=read("delivery_note_number");
        // An empty delivery-note number switches the delete key to the product serial number. Both
        // deletes match that key against the DNNumber column.
        if(deliveryNoteNumber.length()>0)
        {
            // The deletes run only after every damage has been queued, so the queued JSON already
            // holds the damage data that is being removed here.
            db.delete(Constant.DATABASE.tblDamagePictures, Constant.DATABASE.DNNumber+" = ?", new String[]{deliveryNoteNumber});
            db.delete(Constant.DATABASE.tblDamages, Constant.DATABASE.DNNumber+" = ?", new String[]{deliveryNoteNumber});
        }
        else
        {
            db.delete(Constant.DATABASE.tblDamagePictures, Constant.DATABASE.DNNumber+ " = ?", new String[]{productDetails.optString("serial_number")});
            db.delete(Constant.DATABASE.tblDamages, Constant.DATABASE.DNNumber+ " = ?", new String[]{productDetails.optString("serial_number")});
        }

        // Navigation happens only for flag 17, the mode that reaches this method through
        // getDamagesOffline.
        if(flag==17)
        {
           Intent intent=new Intent(ClientAcceptanceActivity.this, PublicMenuActivity.class);
            intent.putExtra("from",Constant.fromHome);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Writes one queue row keyed by the product serial number, holding the damage endpoint and
     * that damage's JSON form fields.
     */
    private void saveToDatabase(Damage damage)
    {
        String url=Constant.URL+"api/userapi/submitdamageoffline";
        String params=getParamsForSubmitDamage(damage);

        ContentValues cv=new ContentValues();
        cv.put(Constant.DATABASE.SERIAL_NUM,productDetails.optString("serial_number"));
        cv.put(Constant.DATABASE.URL,url);
        cv.put(Constant.DATABASE.PARAMS,params);

        db.insert(Constant.DATABASE.tblOfflineSerialNumbers,null,cv);
        Log.v("submitDamageOffline","row inserted, damageId: "+damage.getDamage_id());
    }

    /**
     * Builds the JSON form fields for one damage, together with the signature and the product
     * identifiers. Returns null if building the JSON throws.
     */
    private String getParamsForSubmitDamage(Damage damage)
    {
        String apiKey=""+ read("api_key");
        String userId=""+read("user_id");
        String deliveryNoteNumber=read("delivery_note_number");
        try
        {
            Gson gson=new Gson();
            JSONObject jsonObject=new JSONObject();

            jsonObject.put("X-API-KEY",apiKey);
            jsonObject.put("user_id",userId);
            jsonObject.put("serial_number",productDetails.optString("serial_number"));
            jsonObject.put("product_id",productDetails.optString("pro_prod_id"));
            jsonObject.put("device_type", "android");
            // Gson output is a String, so the damages field holds JSON text as a string value
            // rather than a nested JSON object.
            jsonObject.put("damages",gson.toJson(damage));
            jsonObject.put("signatureImage",signatureBase64);
            jsonObject.put("signatureName",getText(etName));

            // Every flag other than 7 adds the stored delivery-note number, even when that value
            // is empty.
            if(flag!=7)
            {
                jsonObject.put("delivery_notes_nr",deliveryNoteNumber);
            }

            return jsonObject.toString();
        }
        catch (Exception e){e.printStackTrace();}
        return null;
    }

    /**
     * Online flag 11: the service gets the product serial number and pd_id, an empty delivery-note
     * argument, then the picture, comment, signature and name.
     */
    private void maintenanceRequest() {
        if (progressDialog != null) progressDialog.show();

        String apiKey = "" + read("api_key");
        String userId = "" + read("user_id");
        RestClient.getCommonService().maintenance(apiKey, userId, "" + productDetails.optString("serial_number"),
                "" + productDetails.optString("pd_id"),
                "", encodedImage,
                comment, signatureBase64, getText(etName), new Callback<Response>() {
                    @Override
                    public void success(Response response, Response rawResponse) {
                        if (progressDialog != null)
                            if (progressDialog.isShowing())
                                progressDialog.dismiss();

                        try {
                            JSONObject jsonObject = new JSONObject(Util.getString(rawResponse.getBody().in()));

                            int id = getResources().getIdentifier(jsonObject.optString("message"), "string", getPackageName());
                            if (id > 0)
                                toast(getResources().getString(id));

                            // On success flag 11 goes home. Any other flag finishes
                            // DeliveryProductActivity and MaintenanceActivity through their static
                            // activity fields, when those are set, and then this screen, so the
                            // user lands on whatever lies beneath them.
                            if (jsonObject.optInt("isError") == 0) {
                                if (flag == 11) {
                                    Intent intent = new Intent(ClientAcceptanceActivity.this, PublicMenuActivity.class);
                                    intent.putExtra("from", Constant.fromHome);
                                    startActivity(intent);
                                    finish();
                                } else {
                                    if (DeliveryProductActivity.activity != null)
                                        DeliveryProductActivity.activity.finish();
                                    if (MaintenanceActivity.activity != null)
                                        MaintenanceActivity.activity.finish();

                                    finish();
                                    overridePendingTransition(R.anim.hold_top, R.anim.exit_in_left);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        Util.unlockScreenOrientation(ClientAcceptanceActivity.this);
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                        if (progressDialog != null)
                            if (progressDialog.isShowing())
                                progressDialog.dismiss();

                        Util.unlockScreenOrientation(ClientAcceptanceActivity.this);

                    }
                });
    }

    /**
     * Online flag 14: the same service call as maintenanceRequest, but with an empty serial number
     * and the stored pd_id and delivery-note number in the identifier positions.
     */
    private void maintenanceRequestDN() {
        if (progressDialog != null) progressDialog.show();

        String apiKey = "" + read("api_key");
        String userId = "" + read("user_id");
        String pd_id = read("pd_id");
        String delivery_note_number = read("delivery_note_number");

        // The argument order matches maintenanceRequest: serial number, product id, delivery-note
        // number, picture, comment, signature, name.
        RestClient.getCommonService().maintenance(apiKey, userId, "", pd_id, delivery_note_number,
                encodedImage, comment, signatureBase64, getText(etName),
                new Callback<Response>() {
                    @Override
                    public void success(Response response, Response rawResponse) {
                        if (progressDialog != null)
                            if (progressDialog.isShowing())
                                progressDialog.dismiss();

                        try {
                            JSONObject jsonObject = new JSONObject(Util.getString(rawResponse.getBody().in()));

                            int id = getResources().getIdentifier(jsonObject.optString("message"), "string", getPackageName());
                            if (id > 0)
                                toast(getResources().getString(id));

                            if (jsonObject.optInt("isError") == 0) {
                                if (flag == 11) {
                                    Intent intent = new Intent(ClientAcceptanceActivity.this, PublicMenuActivity.class);
                                    intent.putExtra("from", Constant.fromHome);
                                    startActivity(intent);
                                    finish();
                                } else {
                                    if (DeliveryProductActivity.activity != null)
                                        DeliveryProductActivity.activity.finish();
                                    if (MaintenanceActivity.activity != null)
                                        MaintenanceActivity.activity.finish();

                                    finish();
                                    overridePendingTransition(R.anim.hold_top, R.anim.exit_in_left);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        Util.unlockScreenOrientation(ClientAcceptanceActivity.this);
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                        if (progressDialog != null)
                            if (progressDialog.isShowing())
                                progressDialog.dismiss();

                        Util.unlockScreenOrientation(ClientAcceptanceActivity.this);
                    }
                });
    }

    /**
     * Queues a maintenance request: flag 11 under the product serial number, and any other flag
     * under the delivery-note number. It then leaves the screen as the matching online success
     * would.
     */
    private void offlineMaintenance()
    {
        String url=Constant.URL+"/api/userapi/maintenanceRequest";
        String params=getParamsForMaintenance();

        // Flag 11 returns to PublicMenuActivity. The else branch closes the delivery-note screens
        // and this one, just as the online flag-14 success does.
        if(flag==11)
        {
            String serialNumber=""+productDetails.optString("serial_number");
            ContentValues cv=new ContentValues();
            cv.put(Constant.DATABASE.SERIAL_NUM,serialNumber);
            cv.put(Constant.DATABASE.URL,url);
            cv.put(Constant.DATABASE.PARAMS,params);
            db.insert(Constant.DATABASE.tblOfflineSerialNumbers,null,cv);
            Log.v("offlineMaintenance","row inserted ");
            Intent intent=new Intent(ClientAcceptanceActivity.this, PublicMenuActivity.class);
            intent.putExtra("from", Constant.fromHome);
            startActivity(intent);
            finish();
        }
        else
        {
            String deliveryNoteNumber=read("delivery_note_number");
            ContentValues cv=new ContentValues();
            cv.put(Constant.DATABASE.DNNumber,deliveryNoteNumber);
            cv.put(Constant.DATABASE.URL,url);
            cv.put(Constant.DATABASE.PARAMS,params);
            db.insert(Constant.DATABASE.tblOfflineDeliveryNotes,null,cv);
            Log.v("offlineMaintenance","row inserted ");

            if(DeliveryProductActivity.activity!=null) DeliveryProductActivity.activity.finish();
            if(MaintenanceActivity.activity!=null) MaintenanceActivity.activity.finish();

            finish();
            overridePendingTransition(R.anim.hold_top, R.anim.exit_in_left);
        }
    }

    /**
     * Builds the JSON copy of the maintenance form. It returns null if building the JSON throws.
     */
    private String getParamsForMaintenance()
    {
        String apiKey=""+ read("api_key");
        String userId=""+read("user_id");
        String pd_id=read("pd_id");
        String deliveryNoteNumber=read("delivery_note_number");

        try
        {
            JSONObject jsonObject=new JSONObject();
            jsonObject.put("X-API-KEY",apiKey);
            jsonObject.put("user_id",userId);
            jsonObject.put("maintenanceImage",encodedImage);
            jsonObject.put("comment",comment);
            jsonObject.put("signatureImage",signatureBase64);
            jsonObject.put("signatureName",getText(etName));
            // Flag 11 sends the product serial number and pd_id with an empty note number. Other
            // flags send an empty serial number with the stored pd_id and note number, matching
            // the arguments of the two online calls.
            if(flag==11)
            {
                jsonObject.put("serial_number",productDetails.optString("serial_number"));
                jsonObject.put("product_id",productDetails.optString("pd_id"));
                jsonObject.put("delivery_notes_nr","");
            }
            else
            {
                jsonObject.put("serial_number","");
                jsonObject.put("product_id",pd_id);
                jsonObject.put("delivery_notes_nr",deliveryNoteNumber);
            }
            return jsonObject.toString();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Offline flag 9: queues the full transport-damage form, then saves each picture as its own
     * row in tblTransportDamages before going home.
     */
    private void offlineTransportDamage()
    {
        String serialNumber=""+productDetails.optString("serial_number");
        String url=Constant.URL+"/api/userapi/transportDamage";
        String params=getParamsForTD();
        // A picture that cannot be read leaves no request to queue.
        if(params==null)
        {
            toast(getResources().getString(R.string.err_picture_not_readable));
            return;
        }

        ContentValues cv=new ContentValues();
        cv.put(Constant.DATABASE.SERIAL_NUM,serialNumber);
        cv.put(Constant.DATABASE.URL,url);
        cv.put(Constant.DATABASE.PARAMS,params);
        db.insert(Constant.DATABASE.tblOfflineSerialNumbers,null,cv);

        Log.v("offlineTransportDamage","row inserted ");

        // Pictures are saved only after the queue row has been written. Because of the null check
        // above, an unreadable picture stops the method before either write happens.
        for(int i=0;i<listPics.size();i++)
            saveTransportDamageToDatabase(listPics.get(i));

        Intent intent=new Intent(this, PublicMenuActivity.class);
        intent.putExtra("from",Constant.fromHome);
        startActivity(intent);
        finish();
    }

    /**
     * Builds the JSON copy of the transport-damage form, with each picture as a Base64 JPEG at
     * quality 100 under indexed keys; two pictures give keys for index 0 and index 1. A path that
     * BitmapFactory cannot decode yields a null bitmap, so the compress call throws and the method
     * returns null.
     */
    private String getParamsForTD()
    {
        try
        {
            String apiKey=""+ read("api_key");
            String userId=""+read("user_id");

            JSONObject jsonObject=new JSONObject();
            jsonObject.put("X-API-KEY",apiKey);
            jsonObject.put("user_id",userId);
            jsonObject.put("signatureName",getText(etName));
            jsonObject.put("signatureImage",signatureBase64);
            jsonObject.put("product_id",productDetails.optString("pd_id"));
            jsonObject.put("serial_number",productDetails.optString("serial_number"));

            for(int i=0;i<listPics.size();i++)
            {
                Image image=listPics.get(i);

                // Each picture is read from disk again here, so a file deleted after it was picked
                // makes the whole request fail to build.
                Bitmap bm = BitmapFactory.decodeFile(image.getDamage_picture_path());
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bm.compress(Bitmap.CompressFormat.JPEG, 100, baos); //bm is the bitmap object
                byte[] b = baos.toByteArray();
                String str=Base64.encodeToString(b, Base64.DEFAULT);

                // The "" prefix turns a missing comment into the text "null" instead of leaving
                // the key out.
                jsonObject.put("transportDamageImageList["+i+"][Image_Comment]",""+image.getDamage_picture_comment());
                jsonObject.put("transportDamageImageList["+i+"][Image]",str);
            }

            return jsonObject.toString();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Stores one picture as a separate row: a new negative claim id, a Gson-serialised
     * TransportDamage in DATA, and either delivery-note or product identifiers.
     */
    private void saveTransportDamageToDatabase(Image image)
    {
        ContentValues cv=new ContentValues();
        // The minimum is queried again on each call, so pictures saved in one loop on an empty
        // table get -1, then -2, then -3.
        int claimPicId= getMinTransportDamageId()-1;
        cv.put(Constant.DATABASE.CLAIM_PIC_ID,claimPicId);

        TransportDamage transportDamage=new TransportDamage();
        transportDamage.setClaim_pic_id(""+claimPicId);
        transportDamage.setImage_path(getBase64Image(image.getDamage_picture_path()));
        transportDamage.setDescription(image.getDamage_picture_comment());

        // Flag 12 keys the row by the stored delivery-note number and pd_id; every other flag uses
        // the product's pd_id and serial number.
        if(flag==12)
        {
            String delivery_note_number=""+read("delivery_note_number");
            String pd_id=""+read("pd_id");
            cv.put(Constant.DATABASE.DNNumber,delivery_note_number);
            cv.put(Constant.DATABASE.PRODUCT_ID,pd_id);
            transportDamage.setC_pd_id(pd_id);
        }
        else
        {
            cv.put(Constant.DATABASE.PRODUCT_ID, ""+productDetails.optString("pd_id"));
            cv.put(Constant.DATABASE.SERIAL_NUM, ""+productDetails.optString("serial_number"));
            transportDamage.setC_pd_id(productDetails.optString("pd_id"));
            transportDamage.setSerial_number(productDetails.optString("serial_number"));
        }

        Gson gson=new Gson();
        // The DATA column holds the same claim id, the Base64 picture (or "" if it could not be
        // read) and the comment, all as one JSON string.
        cv.put(Constant.DATABASE.DATA,gson.toJson(transportDamage));

        db.insert(Constant.DATABASE.tblTransportDamages,null,cv);
        Log.d("saveTDToDatabase","row inserted, damageId:"+transportDamage.getClaim_pic_id());
    }

    /**
     * Returns the smallest CLAIM_PIC_ID in tblTransportDamages, but never more than 0. For stored
     * ids 5, -1 and -4 it returns -4, so the next picture gets -5; an empty table returns 0.
     */
    private int getMinTransportDamageId()
    {
        Log.d("print damages:","");
        // Starting at 0 means positive ids never lower the result, so the local ids keep counting
        // down from -1.
        int id=0;
        String selects="select * from "+ Constant.DATABASE.tblTransportDamages;
        Cursor cursor=db.rawQuery(selects,null);

        if(cursor!=null)
        {
            if(cursor.getCount()>0)
            {
                cursor.moveToFirst();
                Log.d("cursor count",">>"+cursor.getCount());
                do
                {
                    // The column is read as text and parsed, so a stored value that is not an
                    // integer string makes parseInt throw.
                    int temp=Integer.parseInt(cursor.getString(cursor.getColumnIndex(Constant.DATABASE.CLAIM_PIC_ID)));
                    id=Math.min(id,temp);
                    Log.v("damage_id",">>"+id);
                }while (cursor.moveToNext());
            }
            cursor.close();
        }
        return id;
    }

    /**
     * Returns the file as a Base64 JPEG at quality 100, or an empty string if the file cannot be
     * decoded or compressed. Base64.DEFAULT inserts line breaks into the output.
     */
    private String getBase64Image(String path)
    {
        try {
            Bitmap bm = BitmapFactory.decodeFile(path);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bm.compress(Bitmap.CompressFormat.JPEG, 100, baos); //bm is the bitmap object
            byte[] b = baos.toByteArray();
            return Base64.encodeToString(b, Base64.DEFAULT);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return "";

    }

    /**
     * Offline reorder for flags 10 and 13. The queued JSON comes from getParamsForReorder, so it
     * carries the same fields that reorderRequest posts.
     */
    private void reorderRequestOffline()
    {
        String params=getParamsForReorder();
        String url=Constant.URL+"api/userapi/reorder";

        // Flag 10 queues under the serial number and goes home. Otherwise the row is keyed by
        // delivery-note number, and DeliveryProductActivity and this screen close, as
        // reorderRequest does on success.
        if(flag==10)
        {
            String serialNumber=""+productDetails.optString("serial_number");
            ContentValues cv=new ContentValues();
            cv.put(Constant.DATABASE.SERIAL_NUM,serialNumber);
            cv.put(Constant.DATABASE.URL,url);
            cv.put(Constant.DATABASE.PARAMS,params);
            db.insert(Constant.DATABASE.tblOfflineSerialNumbers,null,cv);
            Log.v("offlineReorder","row inserted ");

            Intent intent=new Intent(this, PublicMenuActivity.class);
            intent.putExtra("from",Constant.fromHome);
            startActivity(intent);
            finish();
        }
        else
        {
            String deliveryNoteNumber=read("delivery_note_number");
            ContentValues cv=new ContentValues();
            cv.put(Constant.DATABASE.DNNumber,deliveryNoteNumber);
            cv.put(Constant.DATABASE.URL,url);
            cv.put(Constant.DATABASE.PARAMS,params);
            db.insert(Constant.DATABASE.tblOfflineDeliveryNotes,null,cv);
            Log.v("offlineReorder","row inserted ");

            if(DeliveryProductActivity.activity!=null) DeliveryProductActivity.activity.finish();

            finish();
            overridePendingTransition(R.anim.hold_top, R.anim.exit_in_left);
        }

    }

    /**
     * Builds the JSON copy of the reorder form, returning null if building it throws. Each package
     * adds two indexed keys: packages A with quantity 2 and B with quantity 5 give orderedList[0]
     * = A and 2, and orderedList[1] = B and 5.
     */
    private String getParamsForReorder()
    {
        try
        {
            String userId=""+read("user_id");
            String apiKey=""+ read("api_key");

            JSONObject jsonObject=new JSONObject();
            jsonObject.put("X-API-KEY",apiKey);
            jsonObject.put("user_id",userId);
            // Flag 13 takes both the delivery-note number and the serial number from read; other
            // flags take the serial number from productDetails.
            if(flag==13)
            {
                String delivery_note_number=read("delivery_note_number");
                jsonObject.put("delivery_notes_nr",delivery_note_number);

                String serial_number=read("serial_number");
                jsonObject.put("serial_number",serial_number);
            }
            else
            {
                String serial_number=""+productDetails.optString("serial_number");
                jsonObject.put("serial_number",serial_number);
            }
            jsonObject.put("signatureName",getText(etName));
            jsonObject.put("signatureImage",signatureBase64);

            // The pairs use each package's pe_prod_id and quantityPresent, so the quantity ordered
            // is whatever that field holds when this screen submits.
            for(int i=0;i<packages.size();i++)
            {
                Package p=packages.get(i);
                jsonObject.put("orderedList["+i+"][product_id]",""+p.getPe_prod_id());
                jsonObject.put("orderedList["+i+"][quantity_ordered]",""+p.getQuantityPresent());
            }

            return jsonObject.toString();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Background form post used for flag 9. It builds name/value pairs, with each picture as a
     * Base64 JPEG, posts them with Util.callAPI, and handles the JSON reply in onPostExecute on
     * the UI thread.
     */
    @SuppressLint("StaticFieldLeak")
    private class makeBase64 extends AsyncTask<Void,Void,String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog != null)
                progressDialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            // result stays null if building or posting throws. onPostExecute then throws while
            // parsing null, catches it, and only restores the dialog and the orientation.
            String result = null;

            String apiKey = "" + read("api_key");
            String userId = "" + read("user_id");
            String deliveryNoteNumber = "" + read("delivery_note_number");

            try {
                List<NameValuePair> list = new ArrayList<>();
                list.add(new BasicNameValuePair("X-API-KEY", "" + apiKey));
                list.add(new BasicNameValuePair("user_id", "" + userId));
                list.add(new BasicNameValuePair("signatureName", "" + getText(etName)));
                list.add(new BasicNameValuePair("signatureImage", "" + signatureBase64));

                // Flag 8 identifies the request by delivery-note number; every other flag sends
                // the product pd_id and serial number.
                if (flag == 8)
                    list.add(new BasicNameValuePair("delivery_notes_nr", "" + deliveryNoteNumber));
                else {
                    list.add(new BasicNameValuePair("product_id", "" + productDetails.optString("pd_id")));
                    list.add(new BasicNameValuePair("serial_number", "" + productDetails.optString("serial_number")));
                }
                for (int i = 0; i < listPics.size(); i++) {
                    Image image = listPics.get(i);

                    // Decoding and re-encoding each file happens here in doInBackground, so the
                    // large bitmaps are built off the UI thread.
                    Bitmap bm = BitmapFactory.decodeFile(image.getDamage_picture_path());
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bm.compress(Bitmap.CompressFormat.JPEG, 100, baos); //bm is the bitmap object
                    byte[] b = baos.toByteArray();
                    String str = Base64.encodeToString(b, Base64.DEFAULT);

                    // Flag 9 uses the transportDamageImageList key names; other flags put the same
                    // data under packagingListImage keys.
                    if (flag == 9) {
                        list.add(new BasicNameValuePair("transportDamageImageList[" + i + "][Image_Comment]", "" + image.getDamage_picture_comment()));
                        list.add(new BasicNameValuePair("transportDamageImageList[" + i + "][Image]", str));
                    } else {
                        list.add(new BasicNameValuePair("packagingListImage[" + i + "][Image_Comment]", "" + image.getDamage_picture_comment()));
                        list.add(new BasicNameValuePair("packagingListImage[" + i + "][Image]", str));
                    }
                }

                // The endpoint is chosen by flag. A flag without an endpoint leaves result null,
                // so nothing is sent.
                if (flag == 7)
                    result = Util.callAPI(Constant.URL + "/api/userapi/packgingcheck", list);
                else if (flag == 8)
                    result = Util.callAPI(Constant.URL + "/api/userapi/deliverynotespackgingcheck", list);
                else if (flag == 9)
                    result = Util.callAPI(Constant.URL + "/api/userapi/transportDamage", list);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if (progressDialog != null)
                if (progressDialog.isShowing())
                    progressDialog.dismiss();

            Log.e("result", ">>" + s);
            try {
                JSONObject jsonObject = new JSONObject(s);
                // When isError is 0, flag 9 shows the server message and goes home. Any other
                // isError shows only the message, so the user can retry.
                if (jsonObject.optInt("isError") == 0) {
                    if (flag == 7) {
                        startActivity(new Intent(ClientAcceptanceActivity.this, PackagingListCheckActivity.class));
                        overridePendingTransition(R.anim.enter_from_left, R.anim.hold_bottom);
                    } else if (flag == 8) {
                        startActivity(new Intent(ClientAcceptanceActivity.this, DeliveryNoteMenuActivity.class));
                        overridePendingTransition(R.anim.enter_from_left, R.anim.hold_bottom);
                    } else if (flag == 9) {
                        int id = getResources().getIdentifier(jsonObject.optString("message"), "string", getPackageName());
                        if (id > 0)
                            toast(getResources().getString(id));

                        Intent intent = new Intent(ClientAcceptanceActivity.this, PublicMenuActivity.class);
                        intent.putExtra("from", Constant.fromHome);
                        startActivity(intent);
                        finish();
                    }
                } else {
                    int id = getResources().getIdentifier(jsonObject.optString("message"), "string", getPackageName());
                    if (id > 0)
                        toast(getResources().getString(id));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            Util.unlockScreenOrientation(ClientAcceptanceActivity.this);
        }
    }

    /**
     * Background form post for flags 10 and 13 to the reorder endpoint. Its fields match
     * getParamsForReorder, so an online reorder and a queued one carry the same data.
     */
    @SuppressLint("StaticFieldLeak")
    private class reorderRequest extends AsyncTask<Void,Void,String>
    {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if(progressDialog!=null) progressDialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            // result stays null on any exception, and the reply handling then only restores the
            // dialog and the orientation.
            String url="",result=null;

            String userId=""+read("user_id");

            try
            {
                List<NameValuePair> list=new ArrayList<>();
                list.add(new BasicNameValuePair("X-API-KEY",""+ read("api_key")));
                list.add(new BasicNameValuePair("user_id",""+userId));
                // Flag 13 sends the stored delivery-note and serial numbers; flag 10 sends the
                // product serial number.
                if(flag==13)
                {
                    list.add(new BasicNameValuePair("delivery_notes_nr",""+read("delivery_note_number")));

                    String serial_number=read("serial_number");
                    list.add(new BasicNameValuePair("serial_number",""+serial_number));
                }
                else
                {
                    list.add(new BasicNameValuePair("serial_number",""+productDetails.optString("serial_number")));
                }

                list.add(new BasicNameValuePair("signatureName",""+getText(etName)));
                list.add(new BasicNameValuePair("signatureImage",""+signatureBase64));

                for(int i=0;i<packages.size();i++)
                {
                    Package p=packages.get(i);
                    list.add(new BasicNameValuePair("orderedList["+i+"][product_id]",""+p.getPe_prod_id()));
                    list.add(new BasicNameValuePair("orderedList["+i+"][quantity_ordered]",""+p.getQuantityPresent()));
                }
                url=Constant.URL+"api/userapi/reorder";

                result= Util.callAPI(url,list);
            }
            catch (Exception e){e.printStackTrace();}
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if(progressDialog!=null) if(progressDialog.isShowing()) progressDialog.dismiss();
            Log.e("result",">>"+s);
            try
            {
                // The message is shown before isError is checked, so a known message appears on
                // both success and error.
                JSONObject jsonObject=new JSONObject(s);

                int id=getResources().getIdentifier(jsonObject.optString("message"), "string", getPackageName());

                if(id>0)
                    toast(getResources().getString(id));

                // Success with flag 10 returns home. Flag 13 closes DeliveryProductActivity, if it
                // is set, and this screen.
                if(jsonObject.optInt("isError")==0)
                {
                    if(flag == 10)
                    {
                        Intent intent=new Intent(ClientAcceptanceActivity.this, PublicMenuActivity.class);
                        intent.putExtra("from",Constant.fromHome);
                        startActivity(intent);
                        finish();
                    }
                    else
                    {
                        if(DeliveryProductActivity.activity!=null)
                            DeliveryProductActivity.activity.finish();

                        finish();
                        overridePendingTransition(R.anim.hold_top, R.anim.exit_in_left);
                    }
                }
            }
            catch (Exception e){e.printStackTrace();}

            Util.unlockScreenOrientation(ClientAcceptanceActivity.this);
        }
    }

    /**
     * Checks the name before the signature, so when both are missing only the name prompt appears.
     */
    private boolean isValidate() {
        if (isEmpty(getText(etName))) {
            toast(getResources().getString(R.string.enter_name));
            return false;
        }
        else if(signatureBase64.length()==0)
        {
            toast(getResources().getString(R.string.please_add_sign));
            return false;
        }
        return true;
    }

    /**
     * Maintenance modes 11 and 14 and reorder modes 10 and 13 each get their own notice text;
     * every other mode gets the general notice.
     */
    public String getLegalNoticeText()
    {
        if(flag==11 || flag==14) return getResources().getString(R.string.legal_notice_content_for_maintenance);
        else if(flag==10 || flag==13) return getResources().getString(R.string.legal_notice_content_for_reorder);

        return getResources().getString(R.string.legal_notice_content);
    }

    private List<NameValuePair> webshopParams()
    {
        List<NameValuePair> list=new ArrayList<>();
        list.add(new BasicNameValuePair("key",Constant.REORDER_AUTH_KEY));
        list.add(new BasicNameValuePair("user_id", ""+read("user_id")));
        list.add(new BasicNameValuePair("customer_no", ""+ read("customer_no")));
        list.add(new BasicNameValuePair("signatureName",""+getText(etName)));

        for(int i=0;i<packages.size();i++)
        {
            Package p=packages.get(i);
            list.add(new BasicNameValuePair("orderedList["+i+"][product_id]",""+p.getPe_prod_id()));
            list.add(new BasicNameValuePair("orderedList["+i+"][quantity_ordered]",""+p.getQuantityPresent()));
        }
        list.add(new BasicNameValuePair("signatureImage",""+signatureBase64));

        return list;
    }

    private String webshopParams_Offline()
    {
        try
        {
            String userId=""+read("user_id");
            String authKey=""+ read(Constant.REORDER_AUTH_KEY);

            JSONObject jsonObject=new JSONObject();
            jsonObject.put("key",authKey);
            jsonObject.put("user_id",userId);
            jsonObject.put("customer_no",read("customer_no"));
            jsonObject.put("signatureName",getText(etName));
            jsonObject.put("signatureImage",signatureBase64);

            for(int i=0;i<packages.size();i++)
            {
                Package p=packages.get(i);
                jsonObject.put("orderedList["+i+"][product_id]",""+p.getPe_prod_id());
                jsonObject.put("orderedList["+i+"][quantity_ordered]",""+p.getQuantityPresent());
            }

            return jsonObject.toString();
        }
        catch (Exception e){e.printStackTrace();}
        return null;
    }
}
