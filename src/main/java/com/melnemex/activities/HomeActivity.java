/*
 * Home menu. It hides the settings entry for non-permanent users and, after a camera and storage
 * permission check, opens NewProductActivity in one of two modes. The menu button stores a reload
 * marker and closes this screen.
 */
package com.melnemex.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.melnemex.R;
import com.melnemex.util.Util;

import org.json.JSONObject;

public class HomeActivity extends BaseActivity {

    @BindView(R.id.llMain)
    LinearLayout llMain;

    @BindView(R.id.rlSettings)
    RelativeLayout rlSettings;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        init();
        try {
            JSONObject userData = new JSONObject(read("user_data"));
            // Only an isPermanentUser of exactly "0" hides settings; a missing key gives "" and
            // shows it. If user_data fails to parse, visibility stays as the layout sets it.
            if (userData.optString("isPermanentUser").equals("0")) {
                rlSettings.setVisibility(View.GONE);
            } else {
                rlSettings.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onBackPressed() {
        // Sends the app to the home screen instead of finishing, so this activity stays on the
        // back stack.
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMain);
    }

    @OnClick(R.id.rlNewProduct)
    public void newProduct(View v) {
        // Nothing opens while Util.isCameraStoragePermission returns false.
        if (Util.isCameraStoragePermission(this, 0)) {
            Intent intent = new Intent(HomeActivity.this, NewProductActivity.class);
            // Mode 7 here and mode 8 in deliveryNote tell the same activity which flow to run.
            intent.putExtra("for", 7);
            startActivity(intent);
            overridePendingTransition(R.anim.enter_from_left, R.anim.hold_bottom);

        }
    }

    @OnClick(R.id.rlDeliveryNote)
    public void deliveryNote(View v) {
        if (Util.isCameraStoragePermission(this, 0)) {
            Intent intent = new Intent(HomeActivity.this, NewProductActivity.class);
            intent.putExtra("for", 8);
            startActivity(intent);
            overridePendingTransition(R.anim.enter_from_left, R.anim.hold_bottom);

        }
    }

    @OnClick(R.id.rlSettings)
    public void settings(View v) {
        startActivity(new Intent(HomeActivity.this, SettingsActivity.class));
        overridePendingTransition(R.anim.enter_from_left, R.anim.hold_bottom);
    }

    @OnClick(R.id.rlMenu)
    public void menu(View v) {
        // "reload" is set to "2" before finish() is called.
        write("reload", "2");
        finish();
        overridePendingTransition(R.anim.hold_top, R.anim.exit_in_left);
    }

    private void init() {
    }
}
