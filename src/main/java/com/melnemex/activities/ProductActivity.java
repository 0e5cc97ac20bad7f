/*
 * Shows one product, parsed from the JSON string stored under the key "product", with its title
 * and image, and routes the user to maintenance, reorder, claim, history, information and
 * transport-damage screens. init runs first in onCreate. It builds the image options, opens the
 * local database that later steps use, and reads permission flags from "user_data" that gate three
 * of the actions. onResume then fills transportDamages, from the REST service when online or from
 * a local table otherwise. Whether that list is empty decides which transport-damage screen a
 * click opens.
 */
package com.melnemex.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.melnemex.R;
import com.melnemex.model.TransportDamage;
import com.melnemex.model.TransportDamageDetails;
import com.melnemex.rest.RestClient;
import com.melnemex.util.Constant;
import com.melnemex.util.SQLiteHelper;
import com.melnemex.util.TransparentProgressDialog;
import com.melnemex.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@SuppressWarnings("unused")
public class ProductActivity extends BaseActivity {
    @BindView(R.id.rlMain)
    RelativeLayout rlMain;
    @BindView(R.id.rlMaintenance)
    RelativeLayout rlMaintenance;
    @BindView(R.id.rlReorder)
    RelativeLayout rlReorder;
    @BindView(R.id.rlProcessProduct)
    RelativeLayout rlProcessProduct;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.img)
    ImageView img;

    /**
     * Parsed in onCreate. The click handlers read pd_id, serial_number, prod_img_path and other
     * keys from it with optString, which yields an empty string for a missing key.
     */
    JSONObject productDetails;
    private TransparentProgressDialog progressDialog;

    /**
     * Built in init, which onCreate calls before displayImage uses it. Resource id 0 is passed for
     * the loading, empty-URI and failure images, and loaded images are cached in memory and on
     * disk.
     */
    DisplayImageOptions options;
    ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Permission values copied from user_data in init. Each action treats its flag as granted only
     * when it equals "yes" ignoring case, so the initial empty strings and the "No" used for an
     * absent key both deny.
     */
    private String MR = "", Reorder = "", ProcessProduct = "";
    /**
     * Transport damages recorded for this product's serial number and id. An empty list means none
     * are known: onResume then fetches again, and transportDamage opens the screen for recording a
     * new damage instead of the list.
     */
    private ArrayList<TransportDamage> transportDamages = new ArrayList<>();

    /**
     * Opened in init and queried by getTransportDamageSerialNumberOffline.
     */
    private SQLiteDatabase db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product);

        // init must come first: it builds options, used just below, and opens db, which onResume
        // may query.
        init();
        try {
            // A missing or malformed value throws and lands in the catch, which finishes the
            // activity. Finishing inside onCreate skips onStart and onResume, so no damage lookup
            // runs with a null productDetails.
            productDetails = new JSONObject(read("product"));
            tvTitle.setText("" + productDetails.optString("pd_bez"));
            imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
            String imagePath = productDetails.optString("prod_img_path");
            Log.d("imagePath", ">>" + imagePath);
            // A value starting with "http" is loaded as a URL by the image loader. Anything else
            // is treated as an encoded image string and decoded off the UI thread by loadImage.
            if (imagePath.startsWith("http")) {
                imageLoader.displayImage(imagePath, img, options);
            } else {
                new loadImage(img, imagePath).execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // An empty list triggers a lookup each time the screen resumes, for example on first
        // display or after returning from recording a damage when none was known before.
        if (transportDamages.size() == 0)
            if (Util.isOnline(getApplicationContext())) {
                // Orientation stays locked while the request is in flight; both callbacks of
                // getTransportDamageSerialNumber unlock it.
                Util.lockScreenOrientation(this);
                getTransportDamageSerialNumber();
            } else
                getTransportDamageSerialNumberOffline();

        // Another screen can set reload_all_damages to "1" to force a fresh lookup even when the
        // list already has entries. The flag is reset to "0" first, so it triggers only once.
        if (read("reload_all_damages").equals("1")) {
            write("reload_all_damages", "0");
            if (Util.isOnline(getApplicationContext())) {
                Util.lockScreenOrientation(this);
                getTransportDamageSerialNumber();
            } else
                getTransportDamageSerialNumberOffline();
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

    @OnClick(R.id.rlHelp)
    public void help(View view) {
        // The "for" extra is passed as a plain number here and in the other launches; its meaning
        // lies with the receiving screen.
        Intent intent = new Intent(this, HelpActivity.class);
        intent.putExtra("for", 7);
        startActivity(intent);
        overridePendingTransition(R.anim.enter_from_bottom, R.anim.hold_bottom);
    }

    @OnClick(R.id.rlTransportDamage)
    public void transportDamage(View view) {
        // With no damage loaded, the user records a new one. With one or more, the list screen
        // opens, keyed by this product's id and serial number.
        if (transportDamages.size() == 0) {
            Intent intent = new Intent(this, TransportDamageActivity.class);
            intent.putExtra("for", 9);
            startActivity(intent);
            overridePendingTransition(R.anim.enter_from_left, R.anim.hold_bottom);
        } else {
            Intent intent = new Intent(this, ViewTransportDamageActivity.class);
            intent.putExtra("for", 9);
            intent.putExtra("product_id", productDetails.optString("pd_id"));
            intent.putExtra("serial_number", productDetails.optString("serial_number"));
            startActivity(intent);
            overridePendingTransition(R.anim.enter_from_left, R.anim.hold_bottom);
        }
    }

    @OnClick(R.id.rlReorder)
    public void reorder(View view) {
        reorderDialog();
    }

    @OnClick(R.id.rlMaintenance)
    public void maintenance(View view) {
        // The greyed background set in init does not block the click, so permission is checked
        // again here. "Yes" or "YES" pass; anything else shows the access-denied dialog.
        if (MR.toLowerCase().equals("yes")) {
            Intent intent = new Intent(this, MaintenanceActivity.class);
            intent.putExtra("imgPath", productDetails.optString("prod_img_path"));
            intent.putExtra("for", 7);
            startActivity(intent);
            overridePendingTransition(R.anim.enter_from_left, R.anim.hold_bottom);
        } else {
            showAlert();
        }
    }

    @OnClick(R.id.rlProductInformation)
    public void productInformation(View view) {

        Intent intent = new Intent(this, ProductInformationActivity.class);
        // Both texts go to the information screen as strings; a missing key gives an empty string.
        intent.putExtra("assembly_info", "" + productDetails.optString("assembly_info"));
        intent.putExtra("cleaning_instructions", "" + productDetails.optString("cleaning_instructions"));
        startActivity(intent);
        overridePendingTransition(R.anim.enter_from_left, R.anim.hold_bottom);
    }

    @OnClick(R.id.rlProcessProduct)
    public void processProduct(View view) {
        // Two gates apply: first the claim permission, mapped to ProcessProduct in init, then the
        // product's is_scanned flag.
        if (ProcessProduct.toLowerCase().equals("yes")) {
            // Only the exact value "No" opens ClaimActivity. "no", a missing key (empty string) or
            // any other value opens ProductHistoryActivity instead.
            if (productDetails.optString("is_scanned").equals("No")) {

                Intent intent = new Intent(this, ClaimActivity.class);
                intent.putExtra("for", 7);
                startActivity(intent);
                overridePendingTransition(R.anim.enter_from_left, R.anim.hold_bottom);
            } else {
                startActivity(new Intent(this, ProductHistoryActivity.class));
                overridePendingTransition(R.anim.enter_from_left, R.anim.hold_bottom);
            }
        } else {
            showAlert();
        }
    }


    private void init() {

        // Created once, then shown and dismissed around network work.
        progressDialog = new TransparentProgressDialog(this, R.drawable.progress, false);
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

        // createDatabase is called before openDatabase, and the opened handle is kept in db for
        // the offline lookups.
        SQLiteHelper sqLiteHelper = new SQLiteHelper(ProductActivity.this, Constant.DATABASE.DatabaseName);
        sqLiteHelper.createDatabase();
        db = sqLiteHelper.openDatabase();

        // Clears any delivery note number left in storage each time this screen is set up.
        write("delivery_note_number", "");
        try {
            JSONObject jsonObject = new JSONObject(read("user_data"));
            JSONObject permission = jsonObject.optJSONObject("permission");
            // A flag that is absent becomes "No"; a present flag keeps its text, so "yes" grants
            // and "no" denies. The claim key feeds ProcessProduct.
            MR = permission.has("MR") ? permission.optString("MR") : "No";
            Reorder = permission.has("Reorder") ? permission.optString("Reorder") : "No";
            ProcessProduct = permission.has("claim") ? permission.optString("claim") : "No";

            // Denied actions are only tinted with bt_disable. Their click handlers still run and
            // show the access-denied dialog.
            if (!MR.toLowerCase().equals("yes")) {
                rlMaintenance.setBackgroundColor(getResources().getColor(R.color.bt_disable));
            }

            if (!Reorder.toLowerCase().equals("yes")) {
                rlReorder.setBackgroundColor(getResources().getColor(R.color.bt_disable));
            }

            if (!ProcessProduct.toLowerCase().equals("yes")) {
                rlProcessProduct.setBackgroundColor(getResources().getColor(R.color.bt_disable));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void reorderDialog() {
        // Uses the same permission test as the other gated actions; denial shows showAlert instead
        // of the quantity dialog.
        if (Reorder.toLowerCase().equals("yes")) {

            LayoutInflater li = LayoutInflater.from(this);
            View promptsView = li.inflate(R.layout.dialog_reorder, null);
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setView(promptsView);

            final EditText etQuantity = promptsView.findViewById(R.id.etQuantity);
            TextView tvTitle = promptsView.findViewById(R.id.tvTitle);
            tvTitle.setTypeface(Typeface.createFromAsset(getAssets(), Constant.fontPath));
            etQuantity.setTypeface(Typeface.createFromAsset(getAssets(), Constant.fontPath));

            // Not cancelable, so back or an outside tap does not close it; only OK or Cancel does.
            alertDialogBuilder.setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Util.hideKeyboard(ProductActivity.this);
                                    // The dialog closes on OK either way. An empty quantity only
                                    // shows a toast, and nothing is ordered.
                                    if (isValidateqty(etQuantity)) {

                                        String productId = "" + productDetails.optString("pd_id");
                                        // The order is handed to ClientAcceptanceActivity as a
                                        // one-element list holding this product's id and the
                                        // quantity text as typed.
                                        ArrayList<com.melnemex.model.Package> packages = new ArrayList<>();
                                        com.melnemex.model.Package p = new com.melnemex.model.Package();
                                        p.setPe_prod_id(productId);
                                        p.setQuantityPresent(getText(etQuantity));
                                        packages.add(p);
                                        Intent intent = new Intent(ProductActivity.this, ClientAcceptanceActivity.class);
                                        intent.putExtra("for", 10);
                                        intent.putExtra("packages", packages);
                                        startActivity(intent);
                                        overridePendingTransition(R.anim.enter_from_left, R.anim.hold_bottom);
                                    }
                                }
                            })
                    .setNegativeButton(getResources().getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Keeps the soft keyboard hidden after cancelling.
                                    getWindow().setSoftInputMode(
                                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                                    dialog.cancel();
                                }
                            });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        } else {
            showAlert();
        }
    }

    private boolean isValidateqty(EditText etQuantity) {
        // Only emptiness is checked here; no numeric range or format test is applied.
        if (isEmpty(getText(etQuantity))) {
            toast(getResources().getString(R.string.enter_qty));
            return false;
        }
        return true;
    }

    // Decodes a locally stored image string off the UI thread
    private class loadImage extends AsyncTask<Void, Void, Bitmap> {
        private ImageView imageView;
        private String path;

        private loadImage(ImageView imageView, String path) {
            this.imageView = imageView;
            this.path = path;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            // Runs on a worker thread so that decoding a large string does not block the UI.
            return Util.stringToBitmap(path);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // onPostExecute runs on the UI thread, where the view may be updated.
            imageView.setImageBitmap(bitmap);
        }
    }

    private class reorderRequest extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog != null)
                progressDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {

            String response = null;
            String userId = "" + read("user_id");
            String productId = "" + read("pd_id");

            try {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("key", Constant.REORDER_AUTH_KEY));
                nameValuePairs.add(new BasicNameValuePair("user_id", "" + userId));
                nameValuePairs.add(new BasicNameValuePair("orderedList[0][product_id]", "" + productId));
                nameValuePairs.add(new BasicNameValuePair("orderedList[1][quantity_ordered]", "" + strings[0]));
                response = Util.callAPI("http://webshop.example/index.php?route=api/shopping/add", nameValuePairs);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
            Log.e("result", ">>" + s);

            try {
                JSONObject jsonObject = new JSONObject(s);
                int id = getResources().getIdentifier(jsonObject.optString("message"), "string", ProductActivity.this.getPackageName());

                if (id > 0) {
                    toast(getResources().getString(id));
                }
                if (jsonObject.optInt("isError") == 0) {
                    if (NewProductActivity.activity != null)
                        NewProductActivity.activity.finish();
                    finish();
                    overridePendingTransition(R.anim.hold_top, R.anim.exit_in_left);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Util.unlockScreenOrientation(ProductActivity.this);
        }
    }

    private void getTransportDamageSerialNumber() {

        // Shown here and dismissed in both callbacks, but only if it is still showing.
        if (progressDialog != null)
            progressDialog.show();

        String apiKey = "" + read("api_key");
        String userId = "" + read("user_id");

        // The lookup is keyed by the api key and user id from storage plus this product's serial
        // number and id. Retrofit delivers the callback asynchronously on the main thread.
        RestClient.getCommonService().getTransportDamageSerialNumber(apiKey, userId, productDetails.optString("serial_number"), productDetails.optString("pd_id"), new Callback<TransportDamageDetails>() {
            @Override
            public void success(TransportDamageDetails transportDamageDetails, Response response) {
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                // On success the list is replaced, not merged, and a missing list counts as
                // empty. On failure the previous list is kept.
                transportDamages = transportDamageDetails.getTransportDamages() != null ? transportDamageDetails.getTransportDamages() : new ArrayList<TransportDamage>();
                Util.unlockScreenOrientation(ProductActivity.this);
            }

            @Override
            public void failure(RetrofitError error) {
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                // Failure leaves transportDamages as it was, so an empty list is fetched again on
                // the next onResume.
                Util.unlockScreenOrientation(ProductActivity.this);
            }
        });
    }

    private void getTransportDamageSerialNumberOffline() {

        // The list is rebuilt from scratch. Zero matching rows leave it empty, so transportDamage
        // will open the recording screen.
        transportDamages.clear();
        String serial_number = productDetails.optString("serial_number");
        String product_id = productDetails.optString("pd_id");

        String query = "select * from " + Constant.DATABASE.tblTransportDamages +
                " where " + Constant.DATABASE.SERIAL_NUM + " = ? and " + Constant.DATABASE.PRODUCT_ID + "= ?";
        // Both values are bound through ? placeholders, and a row must match both the serial
        // number and the product id.
        Cursor cursor = db.rawQuery(query, new String[]{serial_number, product_id});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    Gson gson = new Gson();
                    // Each row's DATA column holds one TransportDamage as JSON, decoded by Gson.
                    String data = cursor.getString(cursor.getColumnIndex(Constant.DATABASE.DATA));
                    transportDamages.add(gson.fromJson(data, TransportDamage.class));
                } while (cursor.moveToNext());
            }
            // Closed after reading, including when the query matched no rows.
            cursor.close();
        }
    }

    /**
     * Shared access-denied dialog for maintenance, reorder and process-product when the user's
     * permission is not "yes".
     */
    private void showAlert() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.err_access_denied));
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.create().show();
    }
}
