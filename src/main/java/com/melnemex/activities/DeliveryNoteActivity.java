package com.melnemex.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melnemex.R;
import com.melnemex.adapter.DeliveryNoteAdapter;
import com.melnemex.model.DeliveryNote;
import com.melnemex.util.Constant;
import com.melnemex.util.SQLiteHelper;
import com.melnemex.util.TransparentProgressDialog;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Lists the stored delivery notes and lets the user accept them all, open help, or confirm and go
 * on to client acceptance.
 */
public class DeliveryNoteActivity extends BaseActivity {
    private TransparentProgressDialog progressDialog;//Transparent progress dialog handed to the list adapter
    private SQLiteDatabase db;//SQLite database object for calling the sql lite database and fetch the data
    /**
     * Replaced by the parsed list in init(); starts empty so size() is safe if that never happens.
     */
    private ArrayList<DeliveryNote> deliveryNotes = new ArrayList<>();
    @BindView(R.id.rlMain) RelativeLayout rlMain;
    @BindView(R.id.lvDeliveryNotes) ListView lvDeliveryNotes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delivery_note);
        init();//Method call to initialize the controls.
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // Placed after finish() so the exit animation applies to this screen's closing.
        overridePendingTransition(R.anim.hold_top, R.anim.exit_in_left);
    }

    @OnClick(R.id.rlHelp)
    public void help(View v){
        Intent i = new Intent(DeliveryNoteActivity.this, HelpActivity.class);
        // The same "for" value 8 is also passed to ClientAcceptanceActivity when submitting.
        i.putExtra("for", 8);
        startActivity(i);
        overridePendingTransition(R.anim.enter_from_bottom, R.anim.hold_bottom);//Apply animations
    }

    @OnClick(R.id.rlSubmit)
    public void submit(View v){
        showDialog();
    }

    /**
     * Sets every note to "1" except those already at "2", which keep their value.
     */
    @OnClick(R.id.rlAcceptAll)
    public void acceptAll(View v){
        for(int i = 0; i < deliveryNotes.size(); i++){
            if(!deliveryNotes.get(i).getProd_accepted().equals("2"))
                deliveryNotes.get(i).setProd_accepted("1");
        }
        // A new adapter is set so the list redraws with the changed values.
        lvDeliveryNotes.setAdapter(new DeliveryNoteAdapter(DeliveryNoteActivity.this, deliveryNotes, progressDialog));
    }

    /**
     * Must run after setContentView, since it uses the bound list view.
     */
    private void init(){
        SQLiteHelper sqLiteHelper = new SQLiteHelper(this.getApplicationContext(), Constant.DATABASE.DatabaseName);
        sqLiteHelper.createDatabase();//Creates sqlite database
        db = sqLiteHelper.openDatabase();//Gets database object in db
        progressDialog = new TransparentProgressDialog(DeliveryNoteActivity.this, R.drawable.progress, false);//Initialize progress dialog
        try{
            String data = read("delivery_notes");
            Gson gson = new Gson();

            // Any failure while reading or parsing the stored notes is caught below and closes the
            // screen.
            deliveryNotes = gson.fromJson(data, new TypeToken<ArrayList<DeliveryNote>>() {}.getType());
            // With an empty list nothing is written, so any earlier "delivery_note_number" stays
            // as it was.
            if(deliveryNotes.size() > 0){
                write("delivery_note_number", deliveryNotes.get(0).getShipping_list_nr());
            }
        }catch (Exception e){
            e.printStackTrace();
            finish();
        }
        lvDeliveryNotes.setDivider(null);//Remove divider from list view
        lvDeliveryNotes.setDividerHeight(0);//Set the divider height
        lvDeliveryNotes.setAdapter(new DeliveryNoteAdapter(DeliveryNoteActivity.this, deliveryNotes, progressDialog));
    }

    /*This function is to check whether the offline delivery notes table has any records; if so it will return true
    otherwise false.
     * It has no argument.
     * It return boolean true or false.*/
    private boolean checkRecords(){
        String selectQuery = "select * from "+ Constant.DATABASE.tblOfflineDeliveryNotes;//select query
        Cursor c = db.rawQuery(selectQuery, null);//cursor holds the records fetched.
        return c != null && c.getCount() > 0;//check whether records exists
    }

    //This function is to create alert to confirm submitting the delivery note with the approved and claimed counts.
    private void showDialog(){
        // Claimed is the remainder: every note not counted as approved, including "2" and any
        // other value. Example: 5 notes with 3 approved gives 2 claimed.
        int approvedDelivery = calculateApprovedItems();
        int claimedDelivery = deliveryNotes.size() - approvedDelivery;

        String message = getResources().getString(R.string.delivery_note_submit_instruction) + "\n\n";
        message += getResources().getString(R.string.approved_items) + "" + approvedDelivery + "\n";
        message += getResources().getString(R.string.claimed_items) + "" + claimedDelivery;

        AlertDialog.Builder builder = new AlertDialog.Builder(DeliveryNoteActivity.this);
        builder.setMessage(message);
        builder.setPositiveButton(getResources().getString(R.string.submit), new DialogInterface.OnClickListener() {
            // Submitting only opens the next screen; nothing is saved or sent from here.
            public void onClick(DialogInterface dialog, int id) {

                Intent intent = new Intent(DeliveryNoteActivity.this, ClientAcceptanceActivity.class);
                intent.putExtra("for", 8);
                startActivity(intent);
                overridePendingTransition(R.anim.enter_from_left, R.anim.hold_bottom);
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.create();
        builder.show();
    }

    /**
     * Counts notes whose prod_accepted is "" or "1", so a note that was never changed counts as
     * approved.
     */
    private int calculateApprovedItems(){
        int approvedDelivery = 0;
        for (int i = 0; i < deliveryNotes.size(); i++){
            String[] accp = new String[]{"", "1"};
            String acceptance = deliveryNotes.get(i).getProd_accepted();
            if(Arrays.asList(accp).contains(acceptance)){
                approvedDelivery ++;
            }
        }
        return approvedDelivery;
    }
}
