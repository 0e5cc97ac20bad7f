/*
 * Pages full screen through a damage's pictures with a ViewPager and shows the position as
 * "n/total". onCreate reads the start position and damage id from the intent and the picture list
 * from the stored "images" JSON. init then registers the page listener, and setData attaches the
 * adapter and jumps to the start page.
 */
package com.melnemex.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melnemex.R;
import com.melnemex.adapter.ImageDetailAdapter;
import com.melnemex.model.Damage;
import com.melnemex.model.Image;
import com.melnemex.util.TransparentProgressDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONObject;

public class ImageDetailsActivity extends BaseActivity {

    @BindView(R.id.rlMain)
    RelativeLayout rlMain;

    @BindView(R.id.tvTitle)
    TextView tvTitle;

    @BindView(R.id.pager)
    ViewPager pager;

    JSONObject productDetails;

    private TransparentProgressDialog progressDialog;

    /**
     * Without intent extras, damage stays null and images stays empty.
     */
    Damage damage = null;
    ArrayList<Image> images = new ArrayList<>();
    int total = 0;
    int currentPos = 0;

    ArrayList<Damage> damages = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_details);
        Bundle bd = getIntent().getExtras();
        if (null != bd) {
            currentPos = bd.getInt("pos");
            damage = new Damage();
            damage.setDamage_id(getIntent().getIntExtra("damage_id", 0));
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the ArrayList<Image> element type that Gson
            // needs; a plain class literal would lose it.
            Type type = new TypeToken<ArrayList<Image>>() {
            }.getType();
            images = gson.fromJson(read("images"), type);

        }
        try {
            productDetails = new JSONObject(read("product"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        init();
        setData();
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

    private void init() {
        progressDialog = new TransparentProgressDialog(this, R.drawable.progress, false);


        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Titles are 1-based: page index 2 of five pictures shows "3/5".
                currentPos = position;
                tvTitle.setText((currentPos + 1) + "/" + total);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void setData() {
        // total is set here, before the listener first reads it to build the title.
        total = images.size();
        pager.setAdapter(new ImageDetailAdapter(ImageDetailsActivity.this, images, progressDialog, damage, productDetails));
        pager.setCurrentItem(currentPos);
        // The title is also set directly because ViewPager does not call onPageSelected when the
        // page does not change, for example with a start position of 0.
        tvTitle.setText((currentPos + 1) + "/" + total);
    }
}
