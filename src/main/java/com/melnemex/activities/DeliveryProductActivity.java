/*
 * Shows one product of a delivery note, parsed from JSON kept in shared preferences, with its
 * image and an HTML description, and offers actions that are gated by permission flags read from
 * the stored user data. init must run before setData and before any click handler, because it
 * opens the SQLite database, builds the progress dialog and loads the permission strings. onResume
 * loads the transport damage list, from the REST service when online or from a local table when
 * offline, and that list later decides which damage screen opens. A quantity update goes to the
 * server when online; offline it is queued as a row holding note number, URL and JSON parameters,
 * and the screen then closes. Processing a product fetches product details online, or looks them
 * up among the note's serial numbers offline, stores them under "product" and opens the claim
 * screen.
 */
package com.melnemex.activities;

import android.app.Activity;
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
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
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
import com.melnemex.model.DeliveryNote;
import com.melnemex.model.Package;
import com.melnemex.model.PalatteNumber;
import com.melnemex.model.SerialNumber;
import com.melnemex.model.TransportDamage;
import com.melnemex.model.TransportDamageDetails;
import com.melnemex.rest.RestClient;
import com.melnemex.util.Constant;
import com.melnemex.util.SQLiteHelper;
import com.melnemex.util.TransparentProgressDialog;
import com.melnemex.util.Util;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Every action is a click handler bound by ButterKnife; the three permission strings decide
 * whether maintenance, reorder and process product go ahead or show the access-denied alert.
 */
public class DeliveryProductActivity extends BaseActivity {

    @BindView(R.id.img)
    ImageView img;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.tvDesc)
    TextView tvDesc;
    @BindView(R.id.rlMaintenance)
    RelativeLayout rlMaintenance;
    @BindView(R.id.rlReorder)
    RelativeLayout rlReorder;
    @BindView(R.id.rlProcessProduct)
    RelativeLayout rlProcessProduct;


    /**
     * Parsed once in onCreate and read by nearly every handler afterwards, so the code expects it
     * to be non-null for the whole life of the screen.
     */
    private DeliveryNote deliveryNote;

    private TransparentProgressDialog progressDialog;
    /**
     * These three start empty, so any "yes" check made before init has filled them fails. init
     * replaces them with the permission values or "No"; ProcessProduct takes the value of the
     * "claim" key.
     */
    private String MR = "";
    private String Reorder = "";
    private String ProcessProduct = "";

    /**
     * Set in init to the instance being created, so it refers to the most recently created screen
     * of this type.
     */
    public static Activity activity;
    DisplayImageOptions options;

    private SQLiteDatabase db;
    ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * A non-empty list sends the user to the damage viewer, an empty one to the damage entry
     * screen. The online load replaces this object, while the offline load clears and refills it
     * in place.
     */
    private ArrayList<TransportDamage> transportDamages = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delivery_product);

        String jsonProductDetails = Util.readSharedPreference(DeliveryProductActivity.this, "delivery_notes");
        Gson gs = new Gson();
        deliveryNote = gs.fromJson(jsonProductDetails, DeliveryNote.class);
        Log.d("DeliveryProductActivity", "deliveryNote: " + Util.readSharedPreference(DeliveryProductActivity.this, "delivery_notes"));
        // pd_id and pd_number are copied to preferences because updateQuantity,
        // getParamsForUpdateQty, getProductDetails and the reorder dialog read them back through
        // read() rather than from deliveryNote.
        write("pd_id", deliveryNote.getPd_id());
        write("pd_number", deliveryNote.getPd_num());
        // init has to come first: setData uses the image options, image loader and views that init
        // prepares.
        init();
        setData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading only when the list is empty keeps a return from another screen from fetching
        // again, except when the reload flag below is set. On the first resume after onCreate the
        // list is empty, so a load always starts.
        if (transportDamages == null || transportDamages.size() == 0) {
            if (Util.isOnline(getApplicationContext())) {
                // Each orientation lock is paired with an unlock in both the success and the
                // failure callback of the request.
                Util.lockScreenOrientation(this);
                getTransportDamageDeliveryNote();
            } else {
                getTransportDamageDeliveryNoteOffline();
            }
        }
        // Checked independently of the empty-list case above. The flag is reset to "0" before
        // loading, so a single "1" triggers exactly one reload.
        if (read("reload_all_damages").equals("1")) {
            write("reload_all_damages", "0");
            if (Util.isOnline(getApplicationContext())) {
                Util.lockScreenOrientation(this);
                getTransportDamageDeliveryNote();
            } else {
                getTransportDamageDeliveryNoteOffline();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // Applies the exit animation to this screen's closing transition.
        overridePendingTransition(R.anim.hold_top, R.anim.exit_in_left);
    }

    @OnClick(R.id.rlHelp)
    public void help(View view) {
        Intent intent = new Intent(this, HelpActivity.class);
        // The value 12 is the "for" extra this screen passes to every target it opens except
        // ClientAcceptanceActivity, which gets 13 from the reorder dialog.
        intent.putExtra("for", 12);
        startActivity(intent);
        overridePendingTransition(R.anim.enter_from_bottom, R.anim.hold_bottom);
    }

    @OnClick(R.id.rlTransportDamage)
    public void transportDamage(View view) {
        // Each palette number is turned into text with "" + and marked unselected. Any exception,
        // for example from a missing list, is only logged; the list stays empty or partly filled
        // and navigation still goes ahead.
        ArrayList<PalatteNumber> listPalatteNumbers = new ArrayList<>();
        try {
            Log.d("DeliveryProductActivity", "deliveryNote Palettenumbers: " + deliveryNote.getPalettenumbers().toString());
            for (int i = 0; i < deliveryNote.getPalettenumbers().size(); i++) {
                PalatteNumber number = new PalatteNumber();
                number.setPalatteNumber("" + deliveryNote.getPalettenumbers().get(i));
                number.setSelected(false);
                listPalatteNumbers.add(number);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Damages already known for this product open the viewer, with the product id. Otherwise
        // the entry screen opens with count 0. For example, two offline rows for this note and
        // product give size 2 and the viewer.
        if (transportDamages != null && transportDamages.size() != 0) {
            Intent intent = new Intent(DeliveryProductActivity.this, ViewTransportDamageActivity.class);
            intent.putExtra("for", 12);
            intent.putExtra("palatteNumbers", listPalatteNumbers);
            intent.putExtra("product_id", deliveryNote.getPd_id());
            startActivity(intent);
            overridePendingTransition(R.anim.enter_from_left, R.anim.hold_bottom);
        } else {
            Intent intent = new Intent(DeliveryProductActivity.this, TransportDamageActivity.class);
            intent.putExtra("for", 12);
            intent.putExtra("palatteNumbers", listPalatteNumbers);
            intent.putExtra("count", 0);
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
        // The comparison is on the lower-cased value, so "Yes" and "YES" pass. Any other value,
        // including the "No" default or the empty initial string, shows the access-denied alert
        // and stops.
        if (!MR.toLowerCase().equals("yes")) {
            showAlert();
            return;
        }

        Intent intent = new Intent(DeliveryProductActivity.this, MaintenanceActivity.class);
        intent.putExtra("for", 12);
        intent.putExtra("imgPath", deliveryNote.getProd_img_path());
        startActivity(intent);
        overridePendingTransition(R.anim.enter_from_left, R.anim.hold_bottom);
    }


    @OnClick(R.id.rlProductInformation)
    public void productInformation(View view) {
        Intent intent = new Intent(DeliveryProductActivity.this, ProductInformationActivity.class);
        // String concatenation turns a null value into the text "null", so the target screen
        // always receives a non-null string.
        intent.putExtra("assembly_info", "" + deliveryNote.getAssembly_info());
        intent.putExtra("cleaning_instructions", "" + deliveryNote.getCleaning_instructions());
        startActivity(intent);
        overridePendingTransition(R.anim.enter_from_left, R.anim.hold_bottom);
    }

    @OnClick(R.id.rlProcessProduct)
    public void processProduct(View view) {
        if (!ProcessProduct.toLowerCase().equals("yes")) {
            showAlert();
            return;
        }

        // An empty serial number means details must be fetched: online with an empty palette
        // number, offline by pd_id among the note's serial numbers. Otherwise NewProductActivity
        // opens straight away.
        if (deliveryNote.getSerial_number().length() == 0) {
            if (Util.isOnline(getApplicationContext())) {
                Util.lockScreenOrientation(this);
                // The empty palette number leaves the delivery note number and pd_id, which
                // getProductDetails reads from preferences, to identify the product.
                getProductDetails("");
            } else {
                getProductDetailsOffline(deliveryNote.getPd_id());
            }
        } else {
            Intent intent = new Intent(DeliveryProductActivity.this, NewProductActivity.class);
            intent.putExtra("for", 12);
            startActivity(intent);
            overridePendingTransition(R.anim.enter_from_left, R.anim.hold_bottom);
        }
    }

    @OnClick(R.id.rlQuantity)
    public void quantity(View view) {
        quantityDialog();
    }

    private void init() {
        activity = this;
        // Callbacks and handlers check progressDialog for null before using it.
        progressDialog = new TransparentProgressDialog(this, R.drawable.progress, false);

        // resetViewBeforeLoading clears the ImageView before a new load, and considerExifParams
        // makes the loader honour EXIF orientation data.
        options = new DisplayImageOptions.Builder().showImageOnLoading(0).resetViewBeforeLoading(true).showImageForEmptyUri(0).showImageOnFail(0).considerExifParams(true).build();
        // Configures the shared ImageLoader singleton with its default settings before setData
        // first uses it.
        imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));

        // Lets the description scroll when the HTML text is longer than the view.
        tvDesc.setMovementMethod(new ScrollingMovementMethod());

        // The database is created if needed and then opened; db serves the offline quantity queue
        // and the offline transport damage query.
        SQLiteHelper sqLiteHelper = new SQLiteHelper(DeliveryProductActivity.this, Constant.DATABASE.DatabaseName);
        sqLiteHelper.createDatabase();
        db = sqLiteHelper.openDatabase();

        //Setting Permissions
        try {
            // Permissions come from the "permission" object inside the stored "user_data" JSON,
            // and a missing key counts as "No". If the JSON cannot be parsed, all three stay
            // empty, so every gated action is denied but no background is greyed out.
            JSONObject jobData = new JSONObject(read("user_data"));
            JSONObject jobPermission = jobData.optJSONObject("permission");

            MR = jobPermission.has("MR") ? jobPermission.optString("MR") : "No";
            Reorder = jobPermission.has("Reorder") ? jobPermission.optString("Reorder") : "No";
            ProcessProduct = jobPermission.has("claim") ? jobPermission.optString("claim") : "No";

            // Only the background colour changes here; the views stay clickable, and the handlers
            // show the denied alert instead.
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

    private void setData() {

        tvTitle.setText(deliveryNote.getPd_bez());

        String imagePath = deliveryNote.getProd_img_path();
        Log.d("imagePath", ">>" + imagePath);
        // A path starting with "http" is loaded over the network by the image loader. Any other
        // value is passed to Util.stringToBitmap on a background thread by loadImage.
        if (imagePath.startsWith("http")) {
            imageLoader.displayImage(imagePath, img, options);
        } else {
            new loadImage(img, imagePath).execute();
        }

        String des;
        // The description is built as HTML, with bold labels and <br> line breaks, and rendered
        // through Html.fromHtml.
        des = "<b>" + getResources().getString(R.string.article_number) + "</b> " + deliveryNote.getArticle_number();
        des = des + "<br>" + "<b>" + getResources().getString(R.string.short_desc) + "</b> " + deliveryNote.getShort_description();

        String dimensions;
        // An empty dimensions value is replaced by the marker "L:B:H:", which selects the
        // labels-only branch below.
        if (!TextUtils.isEmpty(deliveryNote.getDimensions())) {
            dimensions = deliveryNote.getDimensions().trim();
        } else {
            dimensions = "L:B:H:";
        }

        String surface = "";
        // A surface equal to the text "null", ignoring case, is shown as empty, just like a
        // missing one.
        surface = surface + "<b>" + getResources().getString(R.string.surface) + "</b> " + (!TextUtils.isEmpty(deliveryNote.getSurface()) && !deliveryNote.getSurface().equalsIgnoreCase("null") ? deliveryNote.getSurface() : "");

        String desc;
        // The text between the markers is cut out. For "L:120B:60H:75", length is substring(2, 5)
        // = "120", breadth is substring(7, 9) = "60" and height is substring(11) = "75". Any value
        // other than the marker must contain "L:", "B:" and "H:" in that order.
        if (!dimensions.equalsIgnoreCase("L:B:H:")) {
            String len = "<b>" + getResources().getString(R.string.length) + "</b> " + dimensions.substring(dimensions.indexOf("L:") + 2, dimensions.indexOf("B"));
            String bre = "<b>" + getResources().getString(R.string.breadth) + "</b> " + dimensions.substring(dimensions.indexOf("B:") + 2, dimensions.indexOf("H"));
            String hei = "<b>" + getResources().getString(R.string.height) + "</b> " + dimensions.substring(dimensions.indexOf("H:") + 2, dimensions.length());
            desc = des + "<br>" + len + "<br>" + bre + "<br>" + hei + "<br>" + surface;
        } else {
            // Without dimensions, only the three labels are shown, with no values.
            desc = des + "<br>" + getResources().getString(R.string.length) + "<br>" + getResources().getString(R.string.breadth) + "<br>" + getResources().getString(R.string.height) + "<br>" + surface;
        }

        tvDesc.setText(Html.fromHtml(desc));

        // The font is loaded from assets on each call and applied only to the description view.
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/OpenSans_Regular.ttf");
        tvDesc.setTypeface(font);
    }

    /**
     * Converts a non-http image string to a bitmap off the main thread. The bitmap is then set on
     * the ImageView in onPostExecute, which runs on the main thread.
     */
    private class loadImage extends AsyncTask<Void, Void, Bitmap> {
        private ImageView imageView;
        private String imagePath;

        private loadImage(ImageView imageView, String imagePath) {
            this.imageView = imageView;
            this.imagePath = imagePath;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            return Util.stringToBitmap(imagePath);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            imageView.setImageBitmap(bitmap);
        }
    }

    private void reorderDialog() {
        // Reorder requires the "Reorder" permission, compared case-insensitively with "yes";
        // otherwise the access-denied alert appears.
        if (Reorder.toLowerCase().equals("yes")) {
            LayoutInflater inflater = LayoutInflater.from(this);
            View alertView = inflater.inflate(R.layout.dialog_reorder, null);

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setView(alertView);

            final EditText etQuantity = alertView.findViewById(R.id.etQuantity);
            TextView tvTitle = alertView.findViewById(R.id.tvTitle);
            Typeface font = Typeface.createFromAsset(getAssets(), Constant.fontPath);
            tvTitle.setTypeface(font);
            etQuantity.setTypeface(font);

            // Not cancelable, so only OK or Cancel closes it. A standard AlertDialog button also
            // closes it after OK when validation fails, so the user has to open it again.
            alertDialogBuilder
                    .setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.ok),
                            new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int id) {
                                    Util.hideKeyboard(DeliveryProductActivity.this);
                                    if (isValidateqty(etQuantity)) {

                                        // The reorder is sent as a single Package holding pd_id
                                        // from preferences and the entered quantity as
                                        // quantityPresent. ClientAcceptanceActivity receives it
                                        // with "for" set to 13.
                                        String pdId = "" + read("pd_id");
                                        ArrayList<Package> listPackages = new ArrayList<>();
                                        Package pack = new Package();
                                        pack.setPe_prod_id(pdId);
                                        pack.setQuantityPresent(getText(etQuantity));

                                        listPackages.add(pack);

                                        Intent intentClientAcceptance = new Intent(DeliveryProductActivity.this, ClientAcceptanceActivity.class);
                                        intentClientAcceptance.putExtra("for", 13);
                                        intentClientAcceptance.putExtra("packages", listPackages);
                                        startActivity(intentClientAcceptance);
                                        overridePendingTransition(R.anim.enter_from_left, R.anim.hold_bottom);
                                    }
                                }

                            })
                    .setNegativeButton(
                            getResources().getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Keeps the soft keyboard hidden for the activity window after
                                    // the dialog is cancelled.
                                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                                    dialog.cancel();
                                }
                            });
            // create alert dialog
            AlertDialog alertDialog = alertDialogBuilder.create();
            // show it
            alertDialog.show();
        } else {
            showAlert();
        }
    }

    private void quantityDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View alertView = inflater.inflate(R.layout.dialog_add_quantity, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(alertView);

        final EditText etQuantity = alertView.findViewById(R.id.etQuantity);
        TextView tvTitle = alertView.findViewById(R.id.tvTitle);
        Typeface font = Typeface.createFromAsset(getAssets(), Constant.fontPath);
        tvTitle.setTypeface(font);
        etQuantity.setTypeface(font);
        // The title shows the expected quantity from the note next to the label, so the user can
        // compare it with the quantity received.
        tvTitle.setText(getResources().getString(R.string.qty) + " " + deliveryNote.getQuantity());

        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.ok),
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int id) {
                                Util.hideKeyboard(DeliveryProductActivity.this);
                                // Validation only rejects empty input. Online, the value goes to
                                // the server; offline, it is queued in the local database, and
                                // either path can close the screen.
                                if (isValidateqtyPresent(etQuantity)) {
                                    if (Util.isOnline(getApplicationContext())) {
                                        Util.lockScreenOrientation(DeliveryProductActivity.this);
                                        updateQuantity(getText(etQuantity));
                                    } else {
                                        updateQuantityOffline(getText(etQuantity));
                                    }
                                }
                            }

                        })
                .setNegativeButton(
                        getResources().getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                                dialog.cancel();
                            }
                        });
        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
        // show it
        alertDialog.show();
    }

    /**
     * Sends the note's expected quantity together with the received quantity, identified by the
     * note number, pd_id and pd_number from preferences.
     */
    private void updateQuantity(String receivedQuantity) {
        if (progressDialog != null) {
            progressDialog.show();
        }

        String apiKey = "" + read("api_key");
        String userId = "" + read("user_id");
        String dnNumber = "" + read("delivery_note_number");
        String pdId = "" + read("pd_id");
        String pdNumber = "" + read("pd_number");

        RestClient.getCommonService().updateQuantity(apiKey, userId, dnNumber, pdId, pdNumber, deliveryNote.getQuantity(), receivedQuantity, new Callback<Response>() {
            @Override
            public void success(Response ob, Response response) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                try {
                    JSONObject jobRoot = new JSONObject(Util.getString(response.getBody().in()));
                    // The server message is used as the name of a string resource. getIdentifier
                    // returns 0 when no such resource exists, so an unknown message shows no
                    // toast.
                    int id = getResources().getIdentifier(jobRoot.optString("message"), "string", getPackageName());
                    if (id > 0) {
                        toast(getResources().getString(id));
                    }
                    // optInt returns 0 when "isError" is missing, so a response without that key
                    // counts as success and closes the screen.
                    if (jobRoot.optInt("isError") == 0) {
                        finish();
                        overridePendingTransition(R.anim.hold_top, R.anim.exit_in_left);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Reached after any outcome of parsing, since exceptions are caught above, so the
                // orientation is always unlocked after a successful call.
                Util.unlockScreenOrientation(DeliveryProductActivity.this);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Util.unlockScreenOrientation(DeliveryProductActivity.this);
            }
        });
    }

    private void updateQuantityOffline(String receivedQuantity) {
        // Each queued row holds everything a request needs: the note number, the endpoint URL and
        // the JSON parameters from getParamsForUpdateQty. The screen closes right after the
        // insert, just as it does after a successful online update.
        String dnNumber = "" + read("delivery_note_number");
        String params = getParamsForUpdateQty(receivedQuantity);
        String url = Constant.URL + "/api/userapi/deliverynotesquantity";

        ContentValues cv = new ContentValues();
        cv.put(Constant.DATABASE.DNNumber, dnNumber);
        cv.put(Constant.DATABASE.URL, url);
        cv.put(Constant.DATABASE.PARAMS, params);
        db.insert(Constant.DATABASE.tblOfflineDeliveryNotes, null, cv);
        Log.v("offlineUpdateQty", "row inserted ");
        finish();
        overridePendingTransition(R.anim.hold_top, R.anim.exit_in_left);
    }

    /**
     * Builds the same fields the online call sends, with the API key under "X-API-KEY". It returns
     * null if building the JSON throws, and that null is then stored as the params value.
     */
    private String getParamsForUpdateQty(String receivedQuantity) {
        String apiKey = "" + read("api_key");
        String userId = "" + read("user_id");
        String dnNumber = "" + read("delivery_note_number");
        String pdId = "" + read("pd_id");
        String pdNumber = "" + read("pd_number");

        try {
            JSONObject jobRoot = new JSONObject();
            jobRoot.put("X-API-KEY", apiKey);
            jobRoot.put("user_id", userId);
            jobRoot.put("delivery_notes_nr", dnNumber);
            jobRoot.put("pd_id", pdId);
            jobRoot.put("pd_num", pdNumber);
            jobRoot.put("quantity", deliveryNote.getQuantity());
            jobRoot.put("received_quantity", receivedQuantity);

            return jobRoot.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    private void getProductDetails(String paletteNumber) {
        if (progressDialog != null) {
            progressDialog.show();
        }

        String apiKey = "" + read("api_key");
        String userId = "" + read("user_id");
        // Unlike apiKey and userId, these two are passed exactly as read() returns them, without
        // the "" + conversion.
        String deliveryNoteNumber = read("delivery_note_number");
        String pdId = read("pd_id");

        RestClient.getCommonService().getProductDetails(apiKey, userId, paletteNumber, deliveryNoteNumber, pdId, new Callback<Response>() {
            @Override
            public void success(Response ob, Response response) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                try {
                    JSONObject jobRoot = new JSONObject(Util.getString(response.getBody().in()));
                    if (jobRoot.optInt("isError") == 0) {
                        // The raw "ProductDetails" text is stored under "product", the same key
                        // the offline path fills with Gson JSON, and ClaimActivity is then opened.
                        write("product", "" + jobRoot.optString("ProductDetails"));

                        Intent intent = new Intent(DeliveryProductActivity.this, ClaimActivity.class);
                        intent.putExtra("for", 12);
                        startActivity(intent);
                        overridePendingTransition(R.anim.enter_from_left, R.anim.hold_bottom);
                    } else {
                        // On an error response, the message is shown only when it names an
                        // existing string resource; the screen stays open.
                        int id = getResources().getIdentifier(jobRoot.optString("message"), "string", getPackageName());
                        if (id > 0) {
                            toast(getResources().getString(id));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Util.unlockScreenOrientation(DeliveryProductActivity.this);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Util.unlockScreenOrientation(DeliveryProductActivity.this);
            }
        });
    }

    /**
     * The offline counterpart of getProductDetails: a matching serial number is serialized with
     * Gson under "product" before the claim screen opens. No match shows the
     * invalid-palette-number toast.
     */
    private void getProductDetailsOffline(String pdId) {
        SerialNumber serialNumber = checkPD_IdExist(pdId);
        if (serialNumber != null) {
            Gson gs = new Gson();
            String serialData = gs.toJson(serialNumber);
            write("product", serialData);

            Intent intent = new Intent(DeliveryProductActivity.this, ClaimActivity.class);
            intent.putExtra("for", 12);
            startActivity(intent);
            overridePendingTransition(R.anim.enter_from_left, R.anim.hold_bottom);
        } else {
            toast(getResources().getString(R.string.err_paletter_number_not_valid));
        }
    }


    /**
     * A linear search that returns the first serial number whose pdId equals the argument, or
     * null. For pdIds "7" and "9", searching "9" returns the second. The match gets the note's
     * image path set on the element itself before it is returned.
     */
    private SerialNumber checkPD_IdExist(String pdId) {

        ArrayList<SerialNumber> listSerials = deliveryNote.getSerial_numbers();
        Log.e("serial num size:", ">>" + deliveryNote.getSerial_numbers().size());
        for (int i = 0; i < listSerials.size(); i++) {
            SerialNumber num = listSerials.get(i);
            Log.e("serial num:", ">>" + num.getSerialNumber());
            if (num.getPdId().equals(pdId)) {
                num.setProdImgPath(deliveryNote.getProd_img_path());
                return num;
            }
        }

        return null;
    }

    /**
     * Used by the reorder dialog. It differs from isValidateqtyPresent only in the toast text
     * shown for empty input.
     */
    private boolean isValidateqty(EditText et) {
        if (isEmpty(getText(et))) {
            toast(getResources().getString(R.string.enter_qty));
            return false;
        }
        return true;
    }

    /**
     * Used by the quantity dialog, with the "quantity present" prompt as the toast text.
     */
    private boolean isValidateqtyPresent(EditText et) {
        if (isEmpty(getText(et))) {
            toast(getResources().getString(R.string.enter_qty_present));
            return false;
        }
        return true;
    }

    /**
     * On failure only the dialog and the orientation lock are released, and the current list is
     * kept.
     */
    private void getTransportDamageDeliveryNote() {
        if (progressDialog != null) {
            progressDialog.show();
        }

        String apiKey = "" + read("api_key");
        String userId = "" + read("user_id");
        String deliveryNoteNumber = "" + read("delivery_note_number");

        RestClient.getCommonService().getTransportDamageDeliveryNote(apiKey, userId, deliveryNoteNumber, deliveryNote.getPd_id(), new Callback<TransportDamageDetails>() {
            @Override
            public void success(TransportDamageDetails ob, Response response) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // The online result replaces the list object itself; a missing list counts as
                // empty, so the offline load can still clear it.
                transportDamages = ob.getTransportDamages() != null ? ob.getTransportDamages() : new ArrayList<TransportDamage>();

                Util.unlockScreenOrientation(DeliveryProductActivity.this);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Util.unlockScreenOrientation(DeliveryProductActivity.this);
            }
        });
    }

    /**
     * Clears the existing list in place, then adds one TransportDamage for each row matching this
     * note number and product id, parsed from the DATA column's JSON. Zero rows leave the list
     * empty, so the entry screen opens next.
     */
    private void getTransportDamageDeliveryNoteOffline() {
        transportDamages.clear();
        String dnNumber = "" + read("delivery_note_number");
        String query = "select * from " + Constant.DATABASE.tblTransportDamages + " where " + Constant.DATABASE.DNNumber + " = ? and " + Constant.DATABASE.PRODUCT_ID + " = ?";
        // The values are bound as query arguments rather than joined into the SQL text, and pd_id
        // is converted with String.valueOf.
        Cursor cur = db.rawQuery(query, new String[]{dnNumber, String.valueOf(deliveryNote.getPd_id())});
        if (cur != null) {
            if (cur.getCount() > 0) {
                cur.moveToFirst();
                do {
                    Gson gs = new Gson();
                    String dat = cur.getString(cur.getColumnIndex(Constant.DATABASE.DATA));
                    TransportDamage transportDamageOffline = gs.fromJson(dat, TransportDamage.class);
                    transportDamages.add(transportDamageOffline);
                } while (cur.moveToNext());
            }
            cur.close();
        }
    }

    /**
     * The single access-denied dialog shared by the maintenance, reorder and process-product
     * permission checks; its one button only closes it.
     */
    private void showAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.err_access_denied));
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
}
