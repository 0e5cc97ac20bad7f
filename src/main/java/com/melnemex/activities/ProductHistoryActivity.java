/*
 * Shows the history actions for the product stored as JSON under the key "product". onCreate
 * parses it and keeps its report_path, then init hides buttons according to the prod_accepted
 * flag. An accepted product shows only acceptance; any other shows claim and claim status.
 * Acceptance and claim both open the report path in an external viewer, and claim status opens a
 * dialog showing the product's claim_status text.
 */
package com.melnemex.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.melnemex.R;
import com.melnemex.util.Constant;

import org.json.JSONObject;

@SuppressWarnings("unused")
public class ProductHistoryActivity extends BaseActivity {
    @BindView(R.id.llMain)
    LinearLayout llMain;
    @BindView(R.id.rlAcceptance)
    RelativeLayout rlAcceptance;
    @BindView(R.id.rlClaim)
    RelativeLayout rlClaim;
    @BindView(R.id.rlClaimStatus)
    RelativeLayout rlClaimStatus;

    JSONObject productDetails;
    String reportPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_history);

        try {
            productDetails = new JSONObject(read("product"));
            reportPath = productDetails.optString("report_path");
        } catch (Exception e) {
            e.printStackTrace();
            finish();
            // Returns early so that init never runs with a null productDetails.
            return;
        }

        init();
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

    @OnClick(R.id.rlAcceptance)
    public void acceptance(View view) {
        try {
            // optString gives an empty string for a missing report_path, which leads to the
            // not-available toast instead.
            if (reportPath != null && reportPath.length() > 0) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(reportPath));
                // If no installed app handles the URI, startActivity throws, and the catch only
                // logs it.
                startActivity(intent);
            } else {
                toast(getResources().getString(R.string.product_history_not_available));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @OnClick(R.id.rlClaim)
    public void claim(View view) {
        try {
            // Behaves the same as acceptance: both open the same report path.
            if (reportPath != null && reportPath.length() > 0) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(reportPath));
                startActivity(intent);
            } else {
                toast(getResources().getString(R.string.product_history_not_available));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @OnClick(R.id.rlClaimStatus)
    public void claimStatus(View view) {
        showAlert();
    }

    private void init() {
        // Only the exact string "1" counts as accepted; anything else, including a missing key,
        // hides acceptance.
        if (productDetails.optString("prod_accepted").equals("1")) {
            rlClaim.setVisibility(View.GONE);
            rlClaimStatus.setVisibility(View.GONE);
        } else {
            rlAcceptance.setVisibility(View.GONE);
        }
    }

    private void showAlert() {

        LayoutInflater li = LayoutInflater.from(this);
        View promptsView = li.inflate(R.layout.dialog_quality_check, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(promptsView);

        EditText etPhone = promptsView.findViewById(R.id.etPhone);
        TextView tvTitle = promptsView.findViewById(R.id.tvTitle);
        tvTitle.setTypeface(Typeface.createFromAsset(getAssets(), Constant.fontPath));
        // The title line carries the product's claim status; an absent value shows an empty title.
        tvTitle.setText("" + productDetails.optString("claim_status"));

        // Cancelable, so back or an outside tap also closes it. The OK button closes it through
        // the dialog's default dismissal.
        alertDialogBuilder.setCancelable(true).setPositiveButton(getResources().getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }
}
