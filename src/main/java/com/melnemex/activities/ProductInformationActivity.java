/*
 * Shows product information with two links, assembly and cleaning, whose addresses arrive as
 * intent extras. onCreate copies the extras into fields. The click handlers open each address in
 * an external viewer, or toast a not-found message when the address is absent or empty. The back
 * row and the system back button both finish with the same exit animation.
 */
package com.melnemex.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.melnemex.R;

public class ProductInformationActivity extends BaseActivity {

    @BindView(R.id.llMain)
    LinearLayout llMain;

    /**
     * Both stay null when the intent has no extras or lacks the keys, and both handlers treat null
     * and empty the same way.
     */
    String cleaningInstructions, assemblyInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_information);
        init();

        Bundle bundle = getIntent().getExtras();
        if(bundle!=null)
        {
            cleaningInstructions = bundle.getString("cleaning_instructions");
            assemblyInfo = bundle.getString("assembly_info");
        }

    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // overridePendingTransition must follow finish to replace the default exit animation for
        // this close.
        finish();
        overridePendingTransition(R.anim.hold_top, R.anim.exit_in_left);
    }

    @OnClick(R.id.rlBack)
    public void back(View view) {
        finish();
        overridePendingTransition(R.anim.hold_top, R.anim.exit_in_left);
    }

    @OnClick(R.id.rlAssembly)
    public void assembly(View view) {
        try {

            // Uri.parse accepts any string, so a value that is not a web address still reaches
            // startActivity. If no activity can handle it, the exception is caught below and only
            // logged.
            if(assemblyInfo!=null && assemblyInfo.length()>0) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(assemblyInfo));
                startActivity(browserIntent);
            }
            else
            {
                toast(getResources().getString(R.string.assembly_not_found));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @OnClick(R.id.rlCleaning)
    public void cleaning(View view) {
        try {

            // Example: an extra of "" fails the length check and shows the instructions-not-found
            // toast instead of opening a viewer.
            if(cleaningInstructions!=null&&cleaningInstructions.length()>0)
            {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(cleaningInstructions));
                startActivity(browserIntent);
            }
            else
            {
                toast(getResources().getString(R.string.instructions_not_found));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void init() {

    }

}
