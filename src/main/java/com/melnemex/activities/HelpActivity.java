/*
 * Shows help for a screen chosen by the integer extra "for". The values 16 and 15 each show a
 * single offline help text, and 8 shows the alert view alone. Any other value shows an icon list
 * whose entries depend on whether the value is 7. onCreate reads the extra, init removes the list
 * dividers, and setData picks the content.
 */
package com.melnemex.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.melnemex.R;
import com.melnemex.adapter.HelpAdapter;

public class HelpActivity extends BaseActivity {

    @BindView(R.id.rlMain)
    RelativeLayout rlMain;

    @BindView(R.id.tvAlert)
    TextView tvAlert;

    @BindView(R.id.lvHelp)
    ListView lvHelp;

    /**
     * Used when the activity starts without extras. With extras but no "for" key, getInt returns
     * 0, which falls through to the six-entry list.
     */
    private int flag = 7;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        Bundle bd = getIntent().getExtras();
        if (bd != null) {
            flag = bd.getInt("for");
        }
        init();
        setData();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.hold_top, R.anim.exit_in_bottom);
    }

    private void init() {
        lvHelp.setDivider(null);
        lvHelp.setDividerHeight(0);
    }

    private void setData() {

        if (flag == 16) {
            lvHelp.setVisibility(View.GONE);
            tvAlert.setVisibility(View.VISIBLE);
            tvAlert.setText(getResources().getString(R.string.offline_serial_num_help_text));

        } else if (flag == 15) {
            lvHelp.setVisibility(View.GONE);
            tvAlert.setVisibility(View.VISIBLE);
            tvAlert.setText(getResources().getString(R.string.offline_delivery_note_help_text));
        } else if (flag == 8) {
            // For 8 only the visibility changes; the alert shows whatever text its layout gives
            // it.
            lvHelp.setVisibility(View.GONE);
            tvAlert.setVisibility(View.VISIBLE);
        } else {
            lvHelp.setVisibility(View.VISIBLE);
            tvAlert.setVisibility(View.GONE);
            // 7 gives five entries, and any other value adds the quantity entry in third place,
            // for six. Texts and icons are passed in the same order, one icon per text, so the two
            // arrays must change together.
            if (flag == 7) {
                String[] texts = {getResources().getString(R.string.help_td), getResources().getString(R.string.help_pp),
                        getResources().getString(R.string.help_pi), getResources().getString(R.string.help_pr),
                        getResources().getString(R.string.help_pm)};
                lvHelp.setAdapter(new HelpAdapter(this, texts,
                        new int[]{R.drawable.transport_damage_icon, R.drawable.product_process_icon,
                                R.drawable.product_information_icon, R.drawable.product_reorder_icon,
                                R.drawable.maintenance_icon}));
            } else {
                String[] texts = {getResources().getString(R.string.help_td), getResources().getString(R.string.help_pp),
                        getResources().getString(R.string.help_pq), getResources().getString(R.string.help_pi),
                        getResources().getString(R.string.help_pr),
                        getResources().getString(R.string.help_pm)};
                lvHelp.setAdapter(new HelpAdapter(this, texts,
                        new int[]{R.drawable.transport_damage_icon, R.drawable.product_process_icon, R.drawable.icon_quantity,
                                R.drawable.product_information_icon,
                                R.drawable.product_reorder_icon, R.drawable.maintenance_icon}));
            }
        }
    }
}
