/*
 * Shows a list of PalatteNumber items taken from the launching intent, and hands that list back as
 * the activity result when Done is tapped. The list lives under the key "palatteNumbers" in the
 * intent extras, in saved state and in the result intent. The list object given to
 * PalatteNumAdapter in init is the same one that done returns, unless a state restore has replaced
 * the reference.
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
import com.melnemex.adapter.PalatteNumAdapter;
import com.melnemex.model.PalatteNumber;
import com.melnemex.util.TransparentProgressDialog;

import java.util.ArrayList;

public class AddPalatteNumberActivity extends BaseActivity {

    @BindView(R.id.rlMain)
    RelativeLayout rlMain;
    @BindView(R.id.lvPalattes)
    ListView lvPalattes;

    private TransparentProgressDialog progressDialog;
    private ArrayList<PalatteNumber> palatteNumbers=new ArrayList<>();
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_palatte_number);

        // When extras exist, the default empty list is replaced by the extra; if that key is
        // missing, the value becomes null.
        if(getIntent().getExtras()!=null){
            palatteNumbers= (ArrayList<PalatteNumber>) getIntent().getSerializableExtra("palatteNumbers");
        }
        init();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("palatteNumbers",palatteNumbers);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // This runs after onCreate, so init has already given the adapter the earlier list before
        // this reference is swapped.
        palatteNumbers= (ArrayList<PalatteNumber>) savedInstanceState.getSerializable("palatteNumbers");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.hold_top, R.anim.exit_in_bottom);
    }

    @OnClick(R.id.rlDone)
    public void done(View view){
        Intent intent=new Intent();
        intent.putExtra("palatteNumbers",palatteNumbers);
        // The caller reads the list back from the result under "palatteNumbers" with RESULT_OK;
        // the back button sets no result.
        setResult(RESULT_OK,intent);
        finish();
        overridePendingTransition(R.anim.hold_top, R.anim.exit_in_bottom);
    }

    private void init(){
        progressDialog = new TransparentProgressDialog(this, R.drawable.progress, false);
        // Setting both the divider and its height clears the default separators between rows.
        lvPalattes.setDivider(null);
        lvPalattes.setDividerHeight(0);

        lvPalattes.setAdapter(new PalatteNumAdapter(this,palatteNumbers));
    }

}
