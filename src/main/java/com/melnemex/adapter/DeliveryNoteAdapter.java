/*
 * Shows the products of a delivery note, one row each, and lets the user approve (tick) or claim
 * (cross) each one. The status code in each note drives the row's icons and text: "1" is approved,
 * and any other non-empty value is shown as claimed. Codes "2" to "5" ask for confirmation before
 * approving. Online, the action goes to the REST service and the row changes only on a success
 * reply; offline, the request is queued in a local SQLite table and the row changes at once.
 * Claims, online or offline, also save the note as JSON in preferences and open
 * DeliveryProductActivity.
 */
package com.melnemex.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.melnemex.R;
import com.melnemex.activities.DeliveryProductActivity;
import com.melnemex.activities.ImageDialogFragment;
import com.melnemex.model.DeliveryNote;
import com.melnemex.rest.RestClient;
import com.melnemex.util.Constant;
import com.melnemex.util.SQLiteHelper;
import com.melnemex.util.TransparentProgressDialog;
import com.melnemex.util.Util;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Row adapter whose click handlers share the activity, progress dialog and database kept here.
 */
public class DeliveryNoteAdapter extends BaseAdapter {

    /**
     * Each adapter inflates its rows with the inflater of its own activity.
     */
    private static final String TAG = MenuAdapter.class.getSimpleName();
    private LayoutInflater inflater = null;
    /**
     * The caller's list object itself, not a copy; positions in getView and in the click handlers
     * index into it.
     */
    ArrayList<DeliveryNote> locallist;
    ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions options;
    /**
     * Used for resources, the fragment manager, starting the next screen and orientation locking,
     * so it must be an Activity.
     */
    private Activity mContext;
    private int lastFocussedPosition = -1;
    /**
     * May be null; every show and dismiss checks for that first.
     */
    private TransparentProgressDialog progressDialog;
    private Handler handler;


    /**
     * Opened once in the constructor and used by the offline paths to queue requests.
     */
    private SQLiteDatabase db;
    /**
     * Drawable ids and status texts are read once in the constructor so that getView does not look
     * them up for every row.
     */
    int checked;
    int checkbox_disable;
    int cross_disable;
    int cross_enable;
    String claimed;
    String approved;


    public DeliveryNoteAdapter(Activity activity, ArrayList<DeliveryNote> localDeliveryNoteList, TransparentProgressDialog progressDialog) {
        mContext = activity;
        this.locallist = localDeliveryNoteList;
        this.progressDialog = progressDialog;


        inflater = (LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
        // No placeholder image (id 0) for loading, empty or failed loads; images are cached in
        // memory and on disk and decoded as RGB_565, two bytes per pixel instead of four.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(0)
                .resetViewBeforeLoading(true)
                .showImageForEmptyUri(0)
                .showImageOnFail(0)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));


        handler = new Handler();
        // The helper creates the database before it is opened; db then stays open for the
        // adapter's lifetime.
        SQLiteHelper sqlh = new SQLiteHelper(mContext, Constant.DATABASE.DatabaseName);
        sqlh.createDatabase();
        db = sqlh.openDatabase();

        checked =R.drawable.check__enable;
         checkbox_disable=R.drawable.check__disable;
        cross_disable=R.drawable.cross__disable;
        cross_enable=R.drawable.cross__enable;

        approved = mContext.getResources().getString(R.string.approved);
         claimed = mContext.getResources().getString(R.string.claimed);

    }

    public int getCount() {
        return locallist.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    /**
     * Reuses a recycled row and takes its holder from the view tag, then rebinds text, icons and
     * all three click listeners for this position.
     */
    public View getView(final int position, View vi, ViewGroup parent) {
        final ViewHolder holder;
        if (vi == null){
            vi = inflater.inflate(R.layout.delivery_note_raw, null);
            holder=new ViewHolder(vi);
            vi.setTag(holder);
        }
        else
            holder=(ViewHolder)vi.getTag();

        // Rows alternate in colour: positions 0, 2, 4 get bg_light, and 1, 3, 5 get white.
        holder.rlMain.setBackgroundColor((position%2== 0) ? mContext.getResources().getColor(R.color.bg_light) : mContext.getResources().getColor(R.color.white));

        // get delivery note from locallist at position
        final DeliveryNote deliveryNote = locallist.get(position);

        /*delivery note details*/
        holder.tvDeliveryNoteNr.setText(deliveryNote.getPd_bez() + "");
        // Appending "" turns each value into text; a null value shows as "null".
        holder.tvPaletts.setText(deliveryNote.getArticle_number() + "");
        holder.tvProducts.setText(deliveryNote.getQuantity() + "");


        // prod_accepted empty or null gives a blank status with both icons off; "1" gives approved
        // with the tick on; any other value, say "3", gives claimed with the tick off and the
        // cross on.
        holder.btnTick.setBackgroundResource(TextUtils.isEmpty(deliveryNote.getProd_accepted()) ? checkbox_disable : deliveryNote.getProd_accepted().equals("1")? checked: checkbox_disable);
        holder.tvStatus.setText(!TextUtils.isEmpty(deliveryNote.getProd_accepted()) ? deliveryNote.getProd_accepted().equals("1") ? approved : claimed : "");
        holder.btnCross.setBackgroundResource(!TextUtils.isEmpty(deliveryNote.getProd_accepted()) && !deliveryNote.getProd_accepted().equalsIgnoreCase("1") ? cross_enable : cross_disable);

        // Approve handler; the online branch locks the screen orientation, which the REST
        // callbacks or the dialog's No button later release.
        holder.rlTick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Util.isOnline(mContext)) {
                    Util.lockScreenOrientation(mContext);
                    // Codes "2" to "5" go through a confirmation dialog first; anything else,
                    // including null and "1", approves directly.
                    if (Arrays.asList("2", "3","4","5").contains(deliveryNote.getProd_accepted()))
                        showAlertDialog(deliveryNote, holder, position,true);
                    else
                        deliveryNoteAccept(locallist.get(position), holder.btnTick, holder.btnCross, holder.tvStatus);
                } else {
                    // Offline no orientation lock is taken, so the dialog gets isOnline false and
                    // has nothing to unlock.
                    if (Arrays.asList("2", "3","4","5").contains(deliveryNote.getProd_accepted()))
                        showAlertDialog(deliveryNote, holder, position,false);
                    else {
                        // Any exception from the offline write is printed and otherwise ignored.
                        try {
                            deliveryNoteAcceptOffline(locallist.get(position), holder.btnTick, holder.btnCross, holder.tvStatus);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

        vi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the row opens a dialog for this product's image path.
                ImageDialogFragment imageDialogFragment = new ImageDialogFragment(deliveryNote.getProd_img_path());
                imageDialogFragment.show(mContext.getFragmentManager(), "ImageDialogFragment");
            }
        });

        holder.rlCross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The serial number is saved before either claim path runs.
                Util.writeSharedPreference(mContext, "serial_number", locallist.get(position).getSerial_number());
                if(Util.isOnline(mContext)) {
                    Util.lockScreenOrientation(mContext);
                    deliveryNoteClaim(locallist.get(position), holder.btnTick, holder.btnCross, holder.tvStatus);
                }

                else
                {
                    try {
                        deliveryNoteClaimOffline(locallist.get(position), holder.btnTick, holder.btnCross, holder.tvStatus);
                    }catch (Exception ex){ex.printStackTrace();}
                }

            }
        });
        return vi;
    }

    /**
     * Chooses the warning by code: "4" or "5" gives err_delete_damage, "3" gives err_transport,
     * and anything else ("2" when called from getView) gives err_claimed. Yes approves through the
     * path that matches isOnline; the return value is always 0.
     */
    public int showAlertDialog(final DeliveryNote deliveryNote, final ViewHolder holder, final int position, final boolean isOnline) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
        if (Arrays.asList("4","5").contains(deliveryNote.getProd_accepted())) {
            alertDialog.setMessage(mContext.getResources().getString(R.string.err_delete_damage));
        }
        else if(deliveryNote.getProd_accepted().equals("3")) {
            alertDialog.setMessage(mContext.getResources().getString(R.string.err_transport));
        } else {
            alertDialog.setMessage(mContext.getResources().getString(R.string.err_claimed));
        }

        alertDialog.setPositiveButton(mContext.getResources().getString(R.string.yes),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (isOnline) {
                            // Reads the note from locallist at click time, the same one getView
                            // captured unless the list has changed since.
                            deliveryNoteAccept(locallist.get(position), holder.btnTick, holder.btnCross, holder.tvStatus);
                        } else {
                            try {
                                deliveryNoteAcceptOffline(locallist.get(position), holder.btnTick, holder.btnCross, holder.tvStatus);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                });

        alertDialog.setNegativeButton(mContext.getResources().getString(R.string.no),
                new DialogInterface.OnClickListener() {
                    // The dialog closes itself on either button; "No" undoes the online lock.
                    public void onClick(DialogInterface dialog, int which) {
                        if (isOnline) Util.unlockScreenOrientation(mContext);
                    }
                });
        alertDialog.create();
        alertDialog.show();

        return 0;
    }

    /**
     * Sends the approval with the stored API key, user id and delivery note number plus this
     * product's pd_id and pd_num. The row changes only if the reply body parses as JSON with
     * isError 0; optInt yields 0 when the key is absent, so a JSON reply without isError also
     * counts as success. The caller's orientation lock is released on success, on a parse error
     * and on failure alike.
     */
    private void deliveryNoteAccept(final DeliveryNote deliveryNote, final ImageButton btnTick, final ImageButton btnCross, final TextView tvStatus) {
        if (progressDialog != null) {
            progressDialog.show();
        }

        // Concatenating with "" turns whatever readSharedPreference returns into a String; a null
        // becomes "null".
        String apiKey = "" + Util.readSharedPreference(mContext, "api_key");
        String userId = "" + Util.readSharedPreference(mContext, "user_id");
        String deliveryNumber = "" + Util.readSharedPreference(mContext, "delivery_note_number");
        RestClient.getCommonService().deliveryNoteAccept(apiKey, userId, deliveryNumber, deliveryNote.getPd_id(), deliveryNote.getPd_num(), new Callback<Response>() {

                    @Override
                    public void success(Response response, Response rawResponse) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        try {
                            // Reads the raw body stream; a body that cannot be read or is not JSON
                            // lands in the catch and leaves the row as it was.
                            JSONObject jsonObject = new JSONObject(Util.getString(rawResponse.getBody().in()));
                            if (jsonObject.optInt("isError") == 0) {
                                // The note object is updated as well, so the next getView for this
                                // position draws it as approved.
                                deliveryNote.setProd_accepted("1");
                                tvStatus.setText(mContext.getResources().getString(R.string.approved));
                                btnTick.setBackgroundResource(R.drawable.check__enable);
                                btnCross.setBackgroundResource(R.drawable.cross__disable);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        Util.unlockScreenOrientation(mContext);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        Util.unlockScreenOrientation(mContext);
                    }
                }
        );
    }

    /**
     * Same request pattern as deliveryNoteAccept, against the claim call; success sets code "2"
     * and moves on to the product screen.
     */
    private void deliveryNoteClaim(final DeliveryNote deliveryNote, final ImageButton btnTick, final ImageButton btnCross, final TextView tvStatus) {
        if (progressDialog != null) {
            progressDialog.show();
        }

        String apiKey = "" + Util.readSharedPreference(mContext, "api_key");
        String userId = "" + Util.readSharedPreference(mContext, "user_id");
        String deliveryNumber = "" + Util.readSharedPreference(mContext, "delivery_note_number");
        RestClient.getCommonService().deliveryNoteClaim(apiKey, userId, deliveryNumber, deliveryNote.getPd_id(), deliveryNote.getPd_num(), new Callback<Response>() {

                    @Override
                    public void success(Response response, Response rawResponse) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        try {
                            JSONObject jsonObject = new JSONObject(Util.getString(rawResponse.getBody().in()));
                            if (jsonObject.optInt("isError") == 0) {
                                deliveryNote.setProd_accepted("2");
                                tvStatus.setText(mContext.getResources().getString(R.string.claimed));
                                btnTick.setBackgroundResource(R.drawable.check__disable);
                                btnCross.setBackgroundResource(R.drawable.cross__enable);

                                Intent intent = new Intent(mContext, DeliveryProductActivity.class);
                                // The claimed note is stored as JSON under delivery_notes before
                                // DeliveryProductActivity starts.
                                Util.writeSharedPreference(mContext, "delivery_notes", new Gson().toJson(deliveryNote));
                                mContext.startActivity(intent);
                                // Called right after startActivity so that enter_from_left and
                                // hold_bottom apply to this transition.
                                mContext.overridePendingTransition(R.anim.enter_from_left, R.anim.hold_bottom);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        Util.unlockScreenOrientation(mContext);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        Util.unlockScreenOrientation(mContext);
                    }
                }
        );
    }

    /**
     * Queues the approval instead of calling the service: PARAMS holds the same values the online
     * call sends, and URL holds the accept endpoint. If a row with identical PARAMS exists, only
     * its URL is rewritten, so each parameter set keeps one pending row and the latest action
     * wins. For example, claim then accept offline for the same pd_id leaves one row pointing at
     * deliverynotesaccepted.
     */
    private void deliveryNoteAcceptOffline(final DeliveryNote deliveryNote, final ImageButton btnTick, final ImageButton btnCross, final TextView tvStatus) throws Exception {

        String deliveryNumber = "" + Util.readSharedPreference(mContext, "delivery_note_number");
        String params = getParams(deliveryNote);
        String url = Constant.URL + "/api/userapi/deliverynotesaccepted";
        Log.v("deliveryNumber", ">>" + deliveryNumber);

        int pk=checkDB(params);
        if(pk==-1) {
            ContentValues cv = new ContentValues();
            cv.put(Constant.DATABASE.DNNumber, deliveryNumber);
            cv.put(Constant.DATABASE.URL, url);
            cv.put(Constant.DATABASE.PARAMS, params);
            db.insert(Constant.DATABASE.tblOfflineDeliveryNotes, null, cv);
            Log.v("DNAcceptOffline", "row inserted ");
        }else{
            ContentValues cv = new ContentValues();
            cv.put(Constant.DATABASE.URL, url);
            // Only URL changes; DNNumber and PARAMS stay as first inserted.
            db.update(Constant.DATABASE.tblOfflineDeliveryNotes, cv,Constant.DATABASE.PK + "="+pk,null);
            Log.v("DNAcceptOffline", "row updated ");
        }

        // The row shows as approved at once, before anything is sent.
        deliveryNote.setProd_accepted("1");
        tvStatus.setText(mContext.getResources().getString(R.string.approved));
        btnTick.setBackgroundResource(R.drawable.check__enable);
        btnCross.setBackgroundResource(R.drawable.cross__disable);


    }
    /**
     * Scans every queued row and compares PARAMS as exact strings; returns the PK of the first
     * match, or -1 when the table is empty or nothing matches. The cursor is closed on both
     * outcomes.
     */
    private int checkDB(String param){


        int pk=-1;
        String query="select * from "+Constant.DATABASE.tblOfflineDeliveryNotes;
        Cursor cursor = db.rawQuery(query, null);
        if(cursor!=null){
            if(cursor.getCount()>0){
                cursor.moveToFirst();
                do {
                   String par= cursor.getString(cursor.getColumnIndex(Constant.DATABASE.PARAMS));
                    if(param.equals(par))
                    {
                        pk= cursor.getInt(cursor.getColumnIndex(Constant.DATABASE.PK));
                        break;
                    }


                }while (cursor.moveToNext());
            }
            cursor.close();
        }
        return pk;
    }

    /**
     * Offline counterpart of deliveryNoteClaim: it queues or retargets the request as
     * deliveryNoteAcceptOffline does, but with the claim URL, then updates the row and opens the
     * product screen just as a successful online claim does.
     */
    private void deliveryNoteClaimOffline(final DeliveryNote deliveryNote, final ImageButton btnTick, final ImageButton btnCross, final TextView tvStatus) throws Exception {
        String deliveryNumber = "" + Util.readSharedPreference(mContext, "delivery_note_number");
        String params = getParams(deliveryNote);
        String url = Constant.URL + "/api/userapi/deliverynotesclaim";
        Log.v("deliveryNumber", ">>" + deliveryNumber);

        int pk=checkDB(params);
        if(pk==-1) {
            ContentValues cv = new ContentValues();
            cv.put(Constant.DATABASE.DNNumber, deliveryNumber);
            cv.put(Constant.DATABASE.URL, url);
            cv.put(Constant.DATABASE.PARAMS, params);
            db.insert(Constant.DATABASE.tblOfflineDeliveryNotes, null, cv);
            Log.v("DNClaimOffline", "row inserted ");
        }
        else{
            ContentValues cv = new ContentValues();
            cv.put(Constant.DATABASE.URL, url);
            db.update(Constant.DATABASE.tblOfflineDeliveryNotes, cv,Constant.DATABASE.PK + "="+pk,null);
            Log.v("DNClaimOffline", "row updated ");
        }

        // Set right away and before the note is serialised, so the stored JSON already carries
        // code "2".
        deliveryNote.setProd_accepted("2");
        tvStatus.setText(mContext.getResources().getString(R.string.claimed));
        btnTick.setBackgroundResource(R.drawable.check__disable);
        btnCross.setBackgroundResource(R.drawable.cross__enable);

        Intent intent = new Intent(mContext, DeliveryProductActivity.class);
        Util.writeSharedPreference(mContext, "delivery_notes", new Gson().toJson(deliveryNote));
        mContext.startActivity(intent);
        mContext.overridePendingTransition(R.anim.enter_from_left, R.anim.hold_bottom);
    }



    /**
     * Builds the JSON stored as PARAMS, with keys X-API-KEY, user_id, delivery_notes_nr, pd_id and
     * pd_num; the same string is the lookup key in checkDB. Returns null if building it throws.
     */
    private String getParams(DeliveryNote deliveryNote){
        try{
            String apiKey = "" + Util.readSharedPreference(mContext, "api_key");
            String userId = "" + Util.readSharedPreference(mContext, "user_id");
            String deliveryNoteNumber = "" + Util.readSharedPreference(mContext, "delivery_note_number");
            String pdId=deliveryNote.getPd_id();
            String pdNum=deliveryNote.getPd_num();

            JSONObject jsonObjectParam = new JSONObject();
            jsonObjectParam.put("X-API-KEY", apiKey);
            jsonObjectParam.put("user_id", userId);
            jsonObjectParam.put("delivery_notes_nr", deliveryNoteNumber);
            jsonObjectParam.put("pd_id", pdId);
            jsonObjectParam.put("pd_num", pdNum);
            return jsonObjectParam.toString();
        }catch (Exception ex){ex.printStackTrace();}
        return null;
    }

    /**
     * Views of one delivery_note_raw row, filled through the generated
     * DeliveryNoteAdapter$ViewHolder_ViewBinding; one holder is made per inflated row and kept in
     * its tag.
     */
    public class ViewHolder {
        @BindView(R.id.tvDeliveryNoteNr)
        TextView tvDeliveryNoteNr;
        @BindView(R.id.tvPaletts)
        TextView tvPaletts;
        @BindView(R.id.tvProducts)
        TextView tvProducts;
        @BindView(R.id.tvStatus)
        TextView tvStatus;
        @BindView(R.id.rlTick)
        RelativeLayout rlTick;
        @BindView(R.id.rlCross)
        RelativeLayout rlCross;
        @BindView(R.id.rlAdd)
        RelativeLayout rlAdd;
        @BindView(R.id.btnTick)
        ImageButton btnTick;
        @BindView(R.id.btnCross)
        ImageButton btnCross;
        @BindView(R.id.rlMain)
        RelativeLayout rlMain;

        public ViewHolder(View v) {
            // Throws if any annotated id is missing from v or has a different view type.
            ButterKnife.bind(this, v);
        }
    }
}
