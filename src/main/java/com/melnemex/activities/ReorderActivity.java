/*
 * Lists the packaging options for the current product so that the user can reorder them. onCreate
 * parses the stored product JSON. onResume fetches the list from the server through RestClient
 * only while the local list is empty; otherwise it shows the saved list, which survives state save
 * and restore. Submit hands the list to the acceptance screen. The fetch callback also reads the
 * raw response as JSON to check isError, and shows server messages looked up as string resources.
 */
package com.melnemex.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.melnemex.R;
import com.melnemex.adapter.ReorderAdapter;
import com.melnemex.model.Package;
import com.melnemex.rest.RestClient;
import com.melnemex.util.TransparentProgressDialog;
import com.melnemex.util.Util;

import java.util.ArrayList;

import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ReorderActivity extends BaseActivity {
    @BindView(R.id.rlMain)
    RelativeLayout rlMain;

    @BindView(R.id.lvOrder)
    ListView lvOrder;

    /**
     * Created in init, and the callbacks check it for null before touching it.
     */
    private TransparentProgressDialog progressDialog;

    JSONObject productDetails;

    /**
     * Starts empty, which makes onResume fetch from the server. It is replaced by the server list
     * on success, or by the saved list on restore.
     */
    private ArrayList<Package> packages = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reorder);
        init();

        try {
            // A parse failure closes the screen.
            productDetails = new JSONObject(read("product"));

        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Writing the list requires each Package element to be serializable at runtime.
        outState.putSerializable("packages", packages);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Replaces the list before onResume runs, so a restored non-empty list is shown without a
        // new request.
        packages = (ArrayList<Package>) savedInstanceState.getSerializable("packages");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Example: on first launch the size is 0 and, when online, a request is sent. After a
        // recreation with 5 restored packages, the adapter is built from them and no request is
        // made.
        if (packages.size() == 0) {
            if (Util.isOnline(getApplicationContext()))
                getPackagingList();
            else
                toast(getResources().getString(R.string.network_error));
        } else {
            lvOrder.setAdapter(new ReorderAdapter(this, packages));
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

    @OnClick(R.id.rlSubmit)
    public void submit(View view) {
        Intent i = new Intent(this, ClientAcceptanceActivity.class);
        // The acceptance screen receives for = 10 together with the current list as a Serializable
        // extra.
        i.putExtra("for", 10);
        i.putExtra("packages", packages);
        startActivity(i);
        overridePendingTransition(R.anim.enter_from_left, R.anim.hold_bottom);
    }


    private void init() {
        // Must exist before onResume calls getPackagingList, which init guarantees by running in
        // onCreate.
        progressDialog = new TransparentProgressDialog(this, R.drawable.progress, false);
        lvOrder.setDivider(null);
        lvOrder.setDividerHeight(0);
    }

    private void getPackagingList() {
        if (progressDialog != null)
            progressDialog.show();
        // Concatenation turns a null result from read into the text null. productDetails is
        // non-null here, because a parse failure calls finish in onCreate and an activity finished
        // there skips onResume.
        String apiKey = "" + read("api_key");
        String userId = "" + read("user_id");
        String serialno = "" + productDetails.optString("serial_number");
        String proid = "" + productDetails.optString("pro_prod_id");

        // Retrofit delivers these callbacks on the Android main thread, so the list view can be
        // updated directly.
        RestClient.getCommonService().getPackagingList(apiKey, userId, serialno, proid, new Callback<ArrayList<Package>>() {
            @Override
            public void success(ArrayList<Package> data, Response response) {
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();

                try {
                    // Reads the raw body to check isError alongside the converted data. optInt
                    // gives 0 when the flag is absent, and that counts as success.
                    JSONObject jObj = new JSONObject(Util.getString(response.getBody().in()));
                    int isError = jObj.optInt("isError");
                    if (isError == 0) {
                        packages = data;
                        lvOrder.setAdapter(new ReorderAdapter(ReorderActivity.this, packages));
                    } else {
                        // the server message is a string resource name
                        String message = jObj.optString("message");
                        // getIdentifier returns 0 when no string resource has that name, so an
                        // unknown message shows nothing.
                        int resId = getResources().getIdentifier(message,
                                "string", getPackageName());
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
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
            }
        });
    }
}
