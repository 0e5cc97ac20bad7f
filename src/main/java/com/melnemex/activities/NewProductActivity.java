/*
 * Lets the user identify a product or delivery note, either by scanning a QR code with the
 * embedded camera view or by typing a number into a dialog. It then looks the input up on the
 * server and opens the next screen. The integer flag read from the launching intent selects the
 * behaviour: with 8 the input is sent as a delivery note number and a non-empty result opens
 * DeliveryNoteActivity; otherwise the input is a palette or serial number whose details open
 * ProductActivity, or ClaimActivity when the flag is 12. With flag 12 a delivery note cached in
 * shared preferences also allows an offline lookup by serial number. Each network call locks
 * screen orientation and shows the shared progress dialog, and both Retrofit callbacks dismiss the
 * dialog and unlock orientation again, while results reach the next screen through stored
 * preferences under "product" or "delivery_notes".
 */
package com.melnemex.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.melnemex.R;
import com.melnemex.model.DeliveryNote;
import com.melnemex.model.SerialNumber;
import com.melnemex.rest.RestClient;
import com.melnemex.util.Constant;
import com.melnemex.util.QRCodeReaderView;
import com.melnemex.util.TransparentProgressDialog;
import com.melnemex.util.Util;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Implements the QR reader callbacks so decoded text arrives in onQRCodeRead.
 */
public class NewProductActivity extends BaseActivity implements QRCodeReaderView.OnQRCodeReadListener {

    @BindView(R.id.rlMain)
    RelativeLayout rlMain;
    @BindView(R.id.qrDecoderView)
    QRCodeReaderView qrDecoderView;
    @BindView(R.id.rlQRCodeView)
    RelativeLayout rlQRCodeView;
    @BindView(R.id.tvScan)
    TextView tvScan;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.tvScanning)
    TextView tvScanning;
    @BindView(R.id.rlInsertPaletteNum)
    RelativeLayout rlInsertPaletteNum;
    @BindView(R.id.tvNumber)
    TextView tvNumber;
    @BindView(R.id.tvDownload)
    TextView tvDownload;
    @BindView(R.id.rlDownload)
    RelativeLayout rlDownload;

    /**
     * Set to the running instance in init, so it refers to the most recently created screen of
     * this type.
     */
    public static Activity activity;

    private TransparentProgressDialog progressDialog;
    /**
     * Stays 7 only when the intent has no extras; Bundle.getInt returns 0 for a missing "for" key,
     * so extras without it give 0, which takes the same non-8, non-12 paths as 7.
     */
    private int flag = 7;
    /**
     * Loaded only when flag is 12; the offline serial lookup reads it, and that lookup is reached
     * only under flag 12.
     */
    private DeliveryNote deliveryNote;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_product);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            flag = bundle.getInt("for");
        }

        // The cached note is parsed before init so offline lookups can use it, and the download
        // button is hidden in this mode.
        if (flag == 12) {
            Gson gson = new Gson();
            deliveryNote = gson.fromJson(Util.readSharedPreference(NewProductActivity.this, "delivery_notes"), DeliveryNote.class);
            rlDownload.setVisibility(View.GONE);
        }
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Preview runs only while the activity is in the foreground; onPause stops it again when
        // another screen covers this one.
        qrDecoderView.getCameraManager().startPreview();
    }

    @Override
    protected void onPause() {
        super.onPause();
        qrDecoderView.getCameraManager().stopPreview();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // Applies the same slide-out animation as the back button in the header.
        overridePendingTransition(R.anim.hold_top, R.anim.exit_in_left);
    }

    @OnClick(R.id.rlBack)
    public void back(View v) {
        finish();
        overridePendingTransition(R.anim.hold_top, R.anim.exit_in_left);
    }

    @Override
    public void onQRCodeRead(String text, PointF[] points) {
        Log.e("text", ">>" + text);

        // With flag 8 the whole decoded text is the delivery note number, with no further format
        // check; setButtons first hides the scanner view and restores the idle buttons.
        if (flag == 8) {
            setButtons();
            if (Util.isOnline(getApplicationContext())) {
                Util.lockScreenOrientation(NewProductActivity.this);
                deliveryNote(text);
            } else {
                toast(getResources().getString(R.string.network_error));
            }
        } else {
            setButtons();
            if (text.length() > 0) {
                // Other codes must be "<number> <auth>": for "P12345 X" where X equals
                // Constant.QRCODE_AUTH, textArr is ["P12345", "X"] and P12345 is looked up; a code
                // without a space yields one element and the error toast.
                String[] textArr = text.split(" ");

                if (textArr.length > 1) {
                    if (textArr[1].equals(Constant.QRCODE_AUTH)) {
                        setButtons();

                        if (Util.isOnline(getApplicationContext())) {
                            Util.lockScreenOrientation(NewProductActivity.this);
                            getProductDetails(textArr[0]);
                        } else {
                            // Offline, only flag 12 can proceed, by searching the serial numbers
                            // of the cached delivery note.
                            if (flag == 12) {
                                getProductDetailsOffline(textArr[0]);
                            } else {
                                toast(getResources().getString(R.string.network_error));
                            }
                        }
                    } else {
                        toast(getResources().getString(R.string.err_paletter_number_not_valid));
                    }
                } else {
                    toast(getResources().getString(R.string.err_paletter_number_not_valid));
                }
            } else {
                toast(getResources().getString(R.string.err_paletter_number_not_valid));
            }
        }
    }

    /**
     * No action is taken when a frame holds no code or no camera is found.
     */
    @Override
    public void QRCodeNotFoundOnCamImage() {

    }

    @Override
    public void cameraNotFound() {

    }

    @OnClick(R.id.rlScan)
    public void scan(View v) {
        // The tvScan label doubles as the toggle state: while it reads the scan text a tap shows
        // the camera view and switches it to stop, otherwise the scanner is hidden. Nothing
        // happens when Util.isCameraPermission returns false.
        if (Util.isCameraPermission(this, 0)) {
            if (tvScan.getText().toString().equals(getResources().getString(R.string.scan))) {
                tvScan.setText(getResources().getString(R.string.stop));
                qrDecoderView.setVisibility(View.VISIBLE);
                tvScanning.setVisibility(View.GONE);
                // Manual entry is disabled and dimmed to half opacity while the camera view is
                // visible.
                rlInsertPaletteNum.setEnabled(false);
                rlInsertPaletteNum.setAlpha(0.5f);
            } else {
                tvScan.setText(getResources().getString(R.string.scan));
                qrDecoderView.setVisibility(View.GONE);
                tvScanning.setVisibility(View.VISIBLE);
                rlInsertPaletteNum.setEnabled(true);
                rlInsertPaletteNum.setAlpha(1f);
            }
        }
    }

    @OnClick(R.id.rlInsertPaletteNum)
    public void insertPaletteNum(View v) {
        // Hides the scanner before the dialog opens; the entry button is already enabled here,
        // since a disabled view receives no clicks.
        tvScan.setText(getResources().getString(R.string.scan));
        qrDecoderView.setVisibility(View.GONE);
        tvScanning.setVisibility(View.VISIBLE);

        showPaletteDialog();
    }

    @OnClick(R.id.rlDownload)
    public void download(View v) {
        Intent intent = new Intent(NewProductActivity.this, DownloadDNNumbersActivity.class);
        // Passes the current flag on as "for" so the download screen receives the same mode.
        intent.putExtra("for", flag);
        startActivity(intent);
        overridePendingTransition(R.anim.enter_from_left, R.anim.hold_bottom);
    }

    /**
     * Runs once from onCreate after any cached note is loaded; the single progress dialog created
     * here is reused by both network requests.
     */
    private void init() {
        activity = NewProductActivity.this;
        progressDialog = new TransparentProgressDialog(NewProductActivity.this, R.drawable.progress, false);

        qrDecoderView.setOnQRCodeReadListener(this);

        // Flag 8 relabels the entry, download and title texts for delivery notes; other flags keep
        // the layout's texts.
        if (flag == 8) {
            tvNumber.setText(getResources().getString(R.string.insert_delivery_note_num));
            tvDownload.setText(getResources().getString(R.string.download_delivery_note_number));
            tvTitle.setText(getResources().getString(R.string.delivery_note_menu_header));
        }

        // Clears the photo directory each time this screen is created.
        deleteData();
    }

    private void showPaletteDialog() {
        LayoutInflater li = LayoutInflater.from(NewProductActivity.this);
        View promptsView = li.inflate(R.layout.dialog_palette_number, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(NewProductActivity.this);
        alertDialogBuilder.setView(promptsView);

        final EditText etPaletteNum = promptsView.findViewById(R.id.etPaletteNum);
        TextView tvDialogTitle = promptsView.findViewById(R.id.tvTitle);
        TextView tvDeliveryNoteNumber = promptsView.findViewById(R.id.tvDeliveryNoteNumber);

        tvDialogTitle.setTypeface(Typeface.createFromAsset(getAssets(), Constant.fontPath));
        etPaletteNum.setTypeface(Typeface.createFromAsset(getAssets(), Constant.fontPath));

        // With flag 8 the dialog shows delivery note wording and reveals tvDeliveryNoteNumber.
        if (flag == 8) {
            tvDialogTitle.setText(getResources().getString(R.string.delivery_note_dialog));
            etPaletteNum.setHint(getResources().getString(R.string.delivery_note_number));
            tvDeliveryNoteNumber.setVisibility(View.VISIBLE);
        }

        // Not cancelable, so only the buttons close it; AlertDialog dismisses after either
        // listener runs, so an empty entry shows a toast and the dialog still closes.
        alertDialogBuilder.setCancelable(false).setPositiveButton(getResources().getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Util.hideKeyboard(NewProductActivity.this);
                        if (isValidNumber(etPaletteNum)) {
                            if (Util.isOnline(getApplicationContext())) {
                                Util.lockScreenOrientation(NewProductActivity.this);

                                if (flag == 8) {

                                    // The typed number gets a "D-" prefix: entering 4711 sends
                                    // "D-4711". Scanned delivery note codes are sent as read,
                                    // without this prefix.
                                    deliveryNote("" + "D-" + getText(etPaletteNum));

                                } else {
                                    getProductDetails(getText(etPaletteNum));
                                }
                            } else {
                                // Same offline rule as scanning: only flag 12 falls back to the
                                // cached note.
                                if (flag == 12) {
                                    getProductDetailsOffline(getText(etPaletteNum));
                                } else {
                                    toast(getResources().getString(R.string.network_error));
                                }
                            }
                        }
                    }
                }).setNegativeButton(getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Keeps the soft keyboard hidden after cancelling.
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        dialog.cancel();
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Sends the palette or serial number with the stored api_key and user_id; the delivery note
     * number and pd_id are sent only for flag 12, empty strings otherwise.
     */
    private void getProductDetails(String paletteNum) {
        if (progressDialog != null)
            progressDialog.show();
        String accessToken = "" + read("api_key");
        String userId = "" + read("user_id");

        String deliveryNoteNumber = "";
        String proProdId = "";

        if (flag == 12) {
            deliveryNoteNumber = read("delivery_note_number");
            proProdId = read("pd_id");
        }

        RestClient.getCommonService().getProductDetails(accessToken, userId, paletteNum,
                deliveryNoteNumber, proProdId, new Callback<Response>() {
                    @Override
                    public void success(Response result, Response response) {
                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.dismiss();

                        try {
                            // The callback is typed Response, so the raw body stream is read and
                            // parsed here; optInt yields 0 when isError is absent, which counts as
                            // success.
                            JSONObject responseObj = new JSONObject(Util.getString(response.getBody().in()));

                            if (responseObj.optInt("isError") == 0) {

                                // Product details are stored as a string under "product" for the
                                // next screen, which is started right after.
                                write("product", "" + responseObj.optString("ProductDetails"));

                                Intent intent = new Intent(NewProductActivity.this, ProductActivity.class);

                                if (flag == 12) {
                                    intent = new Intent(NewProductActivity.this, ClaimActivity.class);

                                    intent.putExtra("for", 12);
                                } else {
                                    // Outside flag 12 the stored delivery_note_number is reset to
                                    // empty.
                                    write("delivery_note_number", "");
                                }
                                startActivity(intent);
                                overridePendingTransition(R.anim.enter_from_left, R.anim.hold_bottom);
                            } else {
                                // The server message is used as a string resource name;
                                // getIdentifier returns 0 for an unknown name, and then no toast
                                // appears.
                                int resourceId = getResources().getIdentifier(responseObj.optString("message"), "string", getPackageName());
                                if (resourceId > 0)
                                    toast(getResources().getString(resourceId));
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Reached after success, a server error or a caught exception, so
                        // orientation is unlocked in each of those cases.
                        Util.unlockScreenOrientation(NewProductActivity.this);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // A transport failure dismisses the dialog and unlocks orientation without
                        // showing any message.
                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.dismiss();
                        Util.unlockScreenOrientation(NewProductActivity.this);
                    }
                });
    }

    /**
     * Offline path: stores the matched serial entry as JSON under the same "product" key the
     * online path writes and opens ClaimActivity with flag 12; no match gives the invalid-number
     * toast.
     */
    private void getProductDetailsOffline(String serialNumber) {
        SerialNumber number = checkSerialNumberExist(serialNumber);
        if (number != null) {
            Gson gson = new Gson();
            write("product", gson.toJson(number));

            Intent intent = new Intent(NewProductActivity.this, ClaimActivity.class);
            intent.putExtra("for", 12);
            startActivity(intent);
            overridePendingTransition(R.anim.enter_from_left, R.anim.hold_bottom);
        } else {
            toast(getResources().getString(R.string.err_paletter_number_not_valid));
        }
    }

    /**
     * Linear search for the first entry whose serial number equals the input exactly,
     * case-sensitive; entries with a null serial are skipped. Needs deliveryNote loaded, which
     * happens only with flag 12.
     */
    private SerialNumber checkSerialNumberExist(String serialNumber) {
        ArrayList<SerialNumber> numbers = deliveryNote.getSerial_numbers();

        Log.e("serial num size:", ">>" + deliveryNote.getSerial_numbers().size());

        for (int i = 0; i < numbers.size(); i++) {
            SerialNumber number = numbers.get(i);
            Log.e("serial num:", ">>" + number.getSerialNumber());
            if (number.getSerialNumber() != null && number.getSerialNumber().equals(serialNumber)) {
                // Copies the note's product image path onto the match, changing the cached object,
                // so the stored product JSON carries that path.
                number.setProdImgPath(deliveryNote.getProd_img_path());
                return number;
            }
        }
        return null;
    }

    /**
     * Retrofit parses the body into the notes list, and the same body is also parsed as JSON here
     * to read isError and message.
     */
    private void deliveryNote(String deliveryNoteNumber) {
        if (progressDialog != null)
            progressDialog.show();
        String accessToken = "" + read("api_key");
        String userId = "" + read("user_id");

        RestClient.getCommonService().deliverynote(accessToken, userId, deliveryNoteNumber, new Callback<ArrayList<DeliveryNote>>() {
            @Override
            public void success(ArrayList<DeliveryNote> notes, Response response) {
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();

                try {
                    JSONObject responseObj = new JSONObject(Util.getString(response.getBody().in()));

                    if (responseObj.optInt("isError") == 0) {
                        // Only a non-empty list is stored and opens DeliveryNoteActivity; an empty
                        // list leaves the user on this screen with no message.
                        if (notes.size() > 0) {
                            Gson gson = new Gson();
                            write("delivery_notes", gson.toJson(notes));

                            startActivity(new Intent(NewProductActivity.this, DeliveryNoteActivity.class));
                            overridePendingTransition(R.anim.enter_from_left, R.anim.hold_bottom);
                        }
                    } else {
                        int resourceId = getResources().getIdentifier(responseObj.optString("message"), "string", getPackageName());
                        if (resourceId > 0)
                            toast(getResources().getString(resourceId));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Util.unlockScreenOrientation(NewProductActivity.this);
            }

            @Override
            public void failure(RetrofitError error) {
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                Util.unlockScreenOrientation(NewProductActivity.this);
            }
        });
    }

    private void deleteData() {
        // Deletes only the direct children of Constant.photoPath; File.delete fails on non-empty
        // subdirectories, so those remain.
        File fileOrDirectory = new File(Constant.photoPath);
        if (fileOrDirectory.isDirectory()) {
            String[] children = fileOrDirectory.list();
            for (int i = 0; i < children.length; i++) {
                new File(fileOrDirectory, children[i]).delete();
            }
        }
    }

    // Checks that a palette or delivery note number was entered
    private boolean isValidNumber(EditText et) {
        // getText and isEmpty are inherited from BaseActivity; the toast wording follows the flag.
        if (isEmpty(getText(et))) {

            if (flag == 8) {
                toast(getResources().getString(R.string.err_delivery_nr_not_valid));
            } else {
                toast(getResources().getString(R.string.enter_palette_num));
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns the screen to its idle state, the same as the stop branch of scan: scanner hidden,
     * label back to scan, manual entry enabled at full opacity.
     */
    private void setButtons() {
        tvScan.setText(getResources().getString(R.string.scan));
        qrDecoderView.setVisibility(View.GONE);
        tvScanning.setVisibility(View.VISIBLE);
        rlInsertPaletteNum.setEnabled(true);
        rlInsertPaletteNum.setAlpha(1f);
    }
}
