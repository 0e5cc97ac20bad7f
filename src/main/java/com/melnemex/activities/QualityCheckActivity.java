/*
 * Shows a quality-check screen for the product stored under the key product. The product image is
 * loaded with Universal Image Loader, and a one-time information dialog appears on the first
 * resume. The showAlert flag is cleared when the dialog shows and is saved and restored with
 * instance state, so recreating the screen does not show the dialog again. The accept and claim
 * rows open the acceptance and claim screens, and back finishes with an exit animation.
 */
package com.melnemex.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.melnemex.R;
import com.melnemex.util.Constant;

import org.json.JSONObject;

public class QualityCheckActivity extends BaseActivity {

    @BindView(R.id.rlMain)
    RelativeLayout rlMain;

    @BindView(R.id.img)
    ImageView img;

    /**
     * Built in init, which onCreate calls before the image is displayed.
     */
    DisplayImageOptions options;
    ImageLoader imageLoader = ImageLoader.getInstance();
    JSONObject productDetails;
    /**
     * True until the dialog has been shown once for this instance or its restored state.
     */
    boolean showAlert = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quality_check);
        init();


        try {
            // Any failure in this block, including stored text that is not valid JSON, finishes
            // the activity.
            productDetails = new JSONObject(read("product"));
            imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
            // optString yields an empty string when prod_img_path is missing, which the loader
            // treats as an empty URI.
            imageLoader.displayImage(productDetails.optString("prod_img_path"), img, options);
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("flag", showAlert);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // getBoolean defaults to false, so a bundle without flag also suppresses the dialog.
        showAlert = savedInstanceState.getBoolean("flag");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs after onRestoreInstanceState, so the restored flag is already in place
        // here.
        if (showAlert) {
            showAlert();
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

    @OnClick(R.id.rlAccept)
    public void accept(View view) {
        startActivity(new Intent(this, ClientAcceptanceActivity.class));
        overridePendingTransition(R.anim.enter_from_left, R.anim.hold_bottom);
    }

    @OnClick(R.id.rlClaim)
    public void claim(View view) {
        Intent i = new Intent(this, ClaimActivity.class);
        // The claim screen reads the for extra, and this screen sends 7.
        i.putExtra("for", 7);
        startActivity(i);
        overridePendingTransition(R.anim.enter_from_left, R.anim.hold_bottom);
    }

    private void init() {
        // Images are cached in memory and on disk. They are decoded as RGB_565, which takes half
        // the memory per pixel of ARGB_8888, and the view is cleared before each load.
        options = new DisplayImageOptions.Builder().showImageOnLoading(0)
                .resetViewBeforeLoading(true).showImageForEmptyUri(0)
                .showImageOnFail(0).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    private void showAlert() {
        // Cleared first, so later resumes of this instance skip the dialog.
        showAlert = false;
        LayoutInflater inflater = LayoutInflater.from(this);
        View v = inflater.inflate(R.layout.dialog_quality_check, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(v);
        EditText etPhone = v.findViewById(R.id.etPhone);
        TextView tvTitle = v.findViewById(R.id.tvTitle);
        // Loads the title font from the app's assets each time the dialog is built.
        tvTitle.setTypeface(Typeface.createFromAsset(getAssets(), Constant.fontPath));
        builder.setCancelable(true)
                .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }


}
