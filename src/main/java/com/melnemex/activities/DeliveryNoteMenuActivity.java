/*
 * Menu screen with two routes. Acceptance opens ClientAcceptanceActivity with the same "for" value
 * 8 that DeliveryNoteActivity's submit dialog passes, and leaves this screen on the back stack.
 * Claim opens PublicMenuActivity marked as coming from home.
 */
package com.melnemex.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.OnClick;

import com.melnemex.R;
import com.melnemex.util.Constant;

public class DeliveryNoteMenuActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delivery_note_menu);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.hold_top, R.anim.exit_in_left);
    }

    @OnClick(R.id.rlAcceptance)
    public void acceptance(View v){
        Intent intent = new Intent(DeliveryNoteMenuActivity.this, ClientAcceptanceActivity.class);
        intent.putExtra("for", 8);
        startActivity(intent);
        overridePendingTransition(R.anim.enter_from_left, R.anim.hold_bottom);
    }

    @OnClick(R.id.rlClaim)
    public void claim(View v){
        Intent intent = new Intent(DeliveryNoteMenuActivity.this, PublicMenuActivity.class);
        intent.putExtra("from", Constant.fromHome);
        startActivity(intent);
        // Finishing here removes the menu from the back stack, so pressing back in the public menu
        // does not return to it.
        finish();
    }
}
