/*
 * Lists the transport damages recorded for one product in a grid. They come from the server when
 * online and from tblTransportDamages otherwise. The "for" extra picks the key: 12 uses the stored
 * delivery note number and the pallet numbers passed in, and any other value uses the serial
 * number. onResume fetches again after a reload_damages flag or while the list is empty; otherwise
 * it only rebuilds the adapter. The same list feeds the adapter and gives the count passed to the
 * add screen.
 */
package com.melnemex.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.melnemex.R;
import com.melnemex.adapter.TransportDamageAdapter;
import com.melnemex.model.PalatteNumber;
import com.melnemex.model.TransportDamage;
import com.melnemex.model.TransportDamageDetails;
import com.melnemex.rest.RestClient;
import com.melnemex.util.Constant;
import com.melnemex.util.SQLiteHelper;
import com.melnemex.util.TransparentProgressDialog;
import com.melnemex.util.Util;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Transport damages already recorded, for a product by serial number ("for" 9) or for a
 * delivery-note line by delivery note number ("for" 12). Rows are deleted through
 * TransportDamageAdapter; Add opens TransportDamageActivity for more pictures.
 */
public class ViewTransportDamageActivity extends BaseActivity {

    @BindView(R.id.rlMain)
    RelativeLayout rlMain;

    @BindView(R.id.gvDamages)
    GridView gvDamages;

    private TransparentProgressDialog progressDialog;
    /**
     * Opened in init; only the offline path reads it.
     */
    private SQLiteDatabase db;

    /**
     * Value of the "for" extra. It is 12 for the delivery-note case; anything else, including 0
     * when the extra is absent, means serial number.
     */
    int flag;
    String productId = "";
    String serialNumber = "";
    /**
     * Filled only when flag is 12, and passed on unchanged by add.
     */
    ArrayList<PalatteNumber> palatteNumbers = new ArrayList<>();

    /**
     * Replaced as a whole by every fetch, whether online or offline.
     */
    ArrayList<TransportDamage> transportDamages = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_transport_damage);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            flag = bundle.getInt("for");
            productId = "" + bundle.getString("product_id");
            if (flag == 12) {
                palatteNumbers = (ArrayList<PalatteNumber>) getIntent().getSerializableExtra("palatteNumbers");
            } else {
                serialNumber = "" + bundle.getString("serial_number");
            }
        }
        // init runs before the first onResume, so db and the dialog exist before any fetch.
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // TransportDamageActivity raises reload_damages after adding; the screens underneath
        // reload through reload_all_damages.
        if (read("reload_damages").equals("1")) {
            write("reload_all_damages", "1");
            // Cleared at once so that a later return to this screen does not fetch again.
            write("reload_damages", "0");
            getTransportDamages();
        } else if (transportDamages.size() == 0) {
            getTransportDamages();
        } else {
            // Otherwise the list already held is shown again without any network or database
            // access.
            setAdapter();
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

    @OnClick(R.id.rlAdd)
    public void add(View v) {
        Intent intent = new Intent(this, TransportDamageActivity.class);
        // Passes the same "for" value so the add screen works on the same key. With 12, the pallet
        // numbers are passed as well.
        intent.putExtra("for", flag);
        if (flag == 12) {
            intent.putExtra("palatteNumbers", palatteNumbers);
        }
        // Pictures already recorded count against the limit of the next screen.
        intent.putExtra("count", transportDamages.size());
        startActivity(intent);
        overridePendingTransition(R.anim.enter_from_left, R.anim.hold_bottom);
    }

    private void init() {
        SQLiteHelper dbHelper = new SQLiteHelper(getApplicationContext(), Constant.DATABASE.DatabaseName);
        // createDatabase runs before openDatabase so that there is a database file to open.
        dbHelper.createDatabase();
        db = dbHelper.openDatabase();

        progressDialog = new TransparentProgressDialog(this, R.drawable.progress, false);

        // Tablets get 3 columns in portrait and 4 in landscape; phones get 2 and 3. The choice is
        // made once, here in init.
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

    private void setAdapter() {
        // A new adapter is built on every call. It receives the shared list and the progress
        // dialog.
        gvDamages.setAdapter(new TransportDamageAdapter(this, transportDamages, progressDialog));
    }

    private void getTransportDamages() {
        // The offline path returns before the orientation lock and the dialog, so neither is left
        // set.
        if (!Util.isOnline(getApplicationContext())) {
            getTransportDamagesOffline();
            return;
        }
        // Orientation stays locked until one of the two callbacks unlocks it.
        Util.lockScreenOrientation(this);
        if (progressDialog != null)
            progressDialog.show();

        String apiKey = "" + read("api_key");
        String userId = "" + read("user_id");
        Callback<TransportDamageDetails> callback = new Callback<TransportDamageDetails>() {
            @Override
            public void success(TransportDamageDetails transportDamageDetails, Response response) {
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                // A response without a list becomes an empty list, so the adapter never gets null.
                // That empty list makes the next onResume fetch again.
                transportDamages = transportDamageDetails.getTransportDamages();
                if (transportDamages == null)
                    transportDamages = new ArrayList<>();
                setAdapter();
                Util.unlockScreenOrientation(ViewTransportDamageActivity.this);
            }

            @Override
            public void failure(RetrofitError error) {
                // On failure the previous list and adapter stay as they were, and no message is
                // shown.
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                Util.unlockScreenOrientation(ViewTransportDamageActivity.this);
            }
        };
        // Flag 12 queries by the stored delivery note number and any other flag by the serial
        // number, both together with productId.
        if (flag == 12) {
            RestClient.getCommonService().getTransportDamageDeliveryNote(apiKey, userId, "" + read("delivery_note_number"), productId, callback);
        } else {
            RestClient.getCommonService().getTransportDamageSerialNumber(apiKey, userId, serialNumber, productId, callback);
        }
    }

    private void getTransportDamagesOffline() {
        transportDamages = new ArrayList<>();
        Cursor cursor;
        if (flag == 12) {
            // The values are bound as ? parameters, while the table and column names come from
            // constants.
            String query = "select * from " + Constant.DATABASE.tblTransportDamages + " where " + Constant.DATABASE.DNNumber + " = ? and " + Constant.DATABASE.PRODUCT_ID + " = ?";
            cursor = db.rawQuery(query, new String[]{"" + read("delivery_note_number"), productId});
        } else {
            String query = "select * from " + Constant.DATABASE.tblTransportDamages + " where " + Constant.DATABASE.SERIAL_NUM + " = ? and " + Constant.DATABASE.PRODUCT_ID + " = ?";
            cursor = db.rawQuery(query, new String[]{serialNumber, productId});
        }
        if (cursor != null) {
            // The count check keeps an empty cursor out of the loop. moveToFirst is needed because
            // the do-while reads before it advances.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    // Each row stores one damage as JSON in DATA, which Gson turns back into a
                    // TransportDamage.
                    String data = cursor.getString(cursor.getColumnIndex(Constant.DATABASE.DATA));
                    transportDamages.add(new Gson().fromJson(data, TransportDamage.class));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        // The adapter is set even when no rows match, so the grid shows as empty.
        setAdapter();
    }
}
