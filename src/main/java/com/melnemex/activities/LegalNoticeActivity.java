/*
 * Shows the legal notice text passed in the "legalNotice_text" extra, and closes with a slide-out
 * animation on back or on the rlBack button.
 */
package com.melnemex.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.melnemex.R;

public class LegalNoticeActivity extends BaseActivity {

	@BindView(R.id.tvContent)
	TextView tvContent;
	
	/**
	 * Stays empty when the activity is started with no extras.
	 */
	String legalNotice_content="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_legal_notice);

		Bundle bundle = getIntent().getExtras();
		if(bundle!=null){
			legalNotice_content = bundle.getString("legalNotice_text");
		}

		tvContent.setText(legalNotice_content);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		// Applied after finish so this closing animation replaces the default transition.
		overridePendingTransition(R.anim.hold_top, R.anim.exit_in_bottom);
	}

	@OnClick(R.id.rlBack)
	public void back(View v){
		finish();
		overridePendingTransition(R.anim.hold_top, R.anim.exit_in_bottom); 
	}
}
