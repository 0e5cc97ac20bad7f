/*
 * Shows a product's packaging list in a paging view. The product details stored as JSON under
 * "product" supply the serial_number and pro_prod_id for the request, which runs in onResume only
 * while the list is empty. The fetched list, or one restored from saved state, is handed to a
 * CustomPagerAdapter together with the pager and the shared progress dialog. Saving the list in
 * the instance state lets a recreated screen rebuild its pages without fetching again.
 */
package com.melnemex.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.melnemex.R;
import com.melnemex.adapter.CustomPagerAdapter;
import com.melnemex.model.Package;
import com.melnemex.rest.RestClient;
import com.melnemex.util.CustomViewPager;
import com.melnemex.util.TransparentProgressDialog;
import com.melnemex.util.Util;

import java.util.ArrayList;

import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PackagingListCheckActivity extends BaseActivity {

    @BindView(R.id.rlMain)
    RelativeLayout rlMain;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.pager)
    CustomViewPager pager;

    private TransparentProgressDialog progressDialog;
    private ArrayList<Package> packages = new ArrayList<>();
    /**
     * Parsed in onCreate; getPackagingList reads its fields for the request parameters.
     */
    JSONObject productDetails;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_packaging_list_check);
        // init runs first so the progress dialog exists before onResume may start a fetch.
        init();

        try {
            productDetails = new JSONObject(read("product"));
        } catch (Exception e) {
            e.printStackTrace();
            // Product details that fail to parse close the screen.
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saving the list requires Package to be serializable when the bundle is written.
        outState.putSerializable("packages", packages);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onStart and before onResume, so the restored list is in place when onResume
        // decides whether to fetch.
        packages = (ArrayList<Package>) savedInstanceState.getSerializable("packages");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // An empty list, including after a fetch that returned no packages, triggers a new request
        // on each resume while online.
        if (packages.size() == 0) {
            if (Util.isOnline(getApplicationContext())) {
                Util.lockScreenOrientation(PackagingListCheckActivity.this);
                getPackagingList();
            } else {
                toast(getResources().getString(R.string.network_error));
            }
        } else {
            pager.setAdapter(new CustomPagerAdapter(PackagingListCheckActivity.this, packages, pager, progressDialog));
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.hold_top, R.anim.exit_in_left);
    }

    @OnClick(R.id.rlBack)
    public void back(View v) {
        finish();
        overridePendingTransition(R.anim.hold_top, R.anim.exit_in_left);
    }

    private void init() {
        progressDialog = new TransparentProgressDialog(PackagingListCheckActivity.this, R.drawable.progress, false);
    }

    private void getPackagingList() {
        if (progressDialog != null)
            progressDialog.show();
        String accessToken = "" + read("api_key");
        String userId = "" + read("user_id");

        // optString gives an empty string for a missing key, so absent fields are sent as empty
        // values.
        RestClient.getCommonService().getPackagingList(accessToken, userId, "" + productDetails.optString("serial_number"),
                "" + productDetails.optString("pro_prod_id"), new Callback<ArrayList<Package>>() {
                    @Override
                    public void success(ArrayList<Package> packageArrayList, Response response) {
                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.dismiss();

                        try {
                            // The raw body is also parsed to read isError; a missing isError
                            // counts as success.
                            JSONObject responseObj = new JSONObject(Util.getString(response.getBody().in()));

                            if (responseObj.optInt("isError") == 0) {
                                // Replaces the list rather than appending, so a repeated fetch
                                // does not duplicate pages.
                                packages = packageArrayList;
                                pager.setAdapter(new CustomPagerAdapter(PackagingListCheckActivity.this, packages, pager, progressDialog));
                            } else {
                                // The server message is looked up as a string resource name; an
                                // unknown name gives 0 and no toast.
                                int resourceId = getResources().getIdentifier(responseObj.optString("message"), "string", getPackageName());
                                if (resourceId > 0)
                                    toast(getResources().getString(resourceId));
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Util.unlockScreenOrientation(PackagingListCheckActivity.this);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.dismiss();
                        Util.unlockScreenOrientation(PackagingListCheckActivity.this);
                    }
                });
    }

    /**
     * Asks for confirmation before leaving: yes finishes with the same exit animation as back, no
     * only closes the dialog.
     */
    private void confirmDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(PackagingListCheckActivity.this);
        alertDialog.setMessage(getResources().getString(R.string.confirm_back));
        alertDialog.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                finish();
                overridePendingTransition(R.anim.hold_top, R.anim.exit_in_left);
            }
        });

        alertDialog.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog.create();
        alertDialog.show();
    }
}
