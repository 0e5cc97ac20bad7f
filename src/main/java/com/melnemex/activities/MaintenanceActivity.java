/*
 * Lets the user mark points on a picture. The image comes from a URL or a local source, a long
 * press on it drops a numbered marker, and tapping a marker removes it and renumbers the rest.
 * Continue snapshots the square marked area as a Base64 JPEG and sends it to
 * ClientAcceptanceActivity. The pinpoint container is made square, and the touch listener is
 * attached, in a one-shot pre-draw callback, so marking only works after the first layout. The
 * points list and flagAdd are shared by the touch handler, drawViews and continue_, and two
 * one-time prompt dialogs are shown from onResume.
 */
package com.melnemex.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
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
import com.melnemex.model.Point;
import com.melnemex.util.Constant;
import com.melnemex.util.TransparentProgressDialog;
import com.melnemex.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MaintenanceActivity extends BaseActivity {

    /**
     * Static handle to the live instance, set in init and cleared in onDestroy only when it still
     * points at this instance, so destroying an older instance cannot null out a newer one's
     * reference.
     */
    public static Activity activity;
    ImageLoader imageLoader = ImageLoader.getInstance(); // Get singleton instance
    DisplayImageOptions options;
    @BindView(R.id.rlMain)
    RelativeLayout rlMain;
    @BindView(R.id.rlMainPinpoint)
    RelativeLayout rlMainPinpoint;
    @BindView(R.id.img)
    ImageView img;
    @BindView(R.id.tvContinue)
    TextView tvContinue;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.etComment)
    EditText etComment;
    private TransparentProgressDialog progressDialog;
    /**
     * Minimum press length in milliseconds for a touch to place a marker; the touch handler
     * compares the event's up time minus its down time against it.
     */
    private long LONG_CLICK_DURATION = 1000;
    long then = 0;
    private boolean flagAdd = false;
    /**
     * Prompt flags read by onResume; each is reset before its dialog is shown, so a dialog appears
     * once each time its flag is set.
     */
    boolean showTapAlert = true;
    boolean showPinpointAlert = false;
    /**
     * Marker positions in placement order; a marker's label is its list position plus one, and its
     * click handler relies on that to remove the right entry.
     */
    private ArrayList<Point> points = new ArrayList<>();
    /**
     * Mode taken from the "for" extra; 7, the default, forwards 11 to ClientAcceptanceActivity,
     * and any other value forwards 14.
     */
    private int flag = 7;
    /**
     * Image source: values starting with "http" go through the image loader, and anything else is
     * passed to Util.stringToBitmap off the main thread.
     */
    private String imgPath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maintenance);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            flag = bundle.getInt("for");
            imgPath = bundle.getString("imgPath");
        }

        init();

        rlMainPinpoint.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removed first so the resize below, which causes another layout pass, does not
                // run this callback again.
                rlMainPinpoint.getViewTreeObserver().removeOnPreDrawListener(this);
                int finalHeight = rlMainPinpoint.getMeasuredHeight();
                int finalWidth = rlMainPinpoint.getMeasuredWidth();
                Log.e("Height: ", finalHeight + " Width: " + finalWidth);
                // Make the pinpoint area square
                ViewGroup.LayoutParams layoutParams = rlMainPinpoint.getLayoutParams();
                // Height is set to the measured width, e.g. 1080x600 becomes 1080x1080; the
                // drawing cache is enabled so continue_ can read the area as a bitmap.
                layoutParams.height=finalWidth;
                rlMainPinpoint.setLayoutParams(layoutParams);
                rlMainPinpoint.setDrawingCacheEnabled(true);
                // Touch handling is attached only now, so marker coordinates are taken against the
                // laid-out image.
                touchEvent(img);

                return true;
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("showTapAlrt", showTapAlert);
        // Always stores true, so an instance restored from this state shows the pinpoint prompt on
        // its next resume, while the tap prompt keeps its current value.
        outState.putBoolean("showPinpointAlrt", true);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        showTapAlert = savedInstanceState.getBoolean("showTapAlrt");
        showPinpointAlert = savedInstanceState.getBoolean("showPinpointAlrt");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (showTapAlert) {
            showTapAlert = false;
            showAlert(true);
        }
        if (showPinpointAlert) {
            showPinpointAlert = false;
            showAlert(false);
        }
    }

    @Override
    protected void onDestroy() {
        if (activity == this)
            activity = null;
        super.onDestroy();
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

    @OnClick(R.id.rlContinue)
    public void continue_(View v) {
        // flagAdd is true only while at least one marker is on screen; with no marker, an error
        // toast is shown and nothing is sent.
        if (flagAdd) {
            // The cache covers the whole square container, so the snapshot includes the image and
            // every marker drawn on it.
            Bitmap b = rlMainPinpoint.getDrawingCache();
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // JPEG at quality 100, then Base64 with default flags, which include line breaks,
            // passed on as a string extra.
            b.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
            byte[] byteArray = byteArrayOutputStream.toByteArray();
            String encodedImage = Base64.encodeToString(byteArray, Base64.DEFAULT);
            String comment = getText(etComment);
            // The two branches differ only in the "for" value: 11 when opened with 7, otherwise
            // 14.
            if (flag == 7) {
                Intent intent = new Intent(this, ClientAcceptanceActivity.class);
                intent.putExtra("for", 11);
                intent.putExtra("encodedImage", encodedImage);
                intent.putExtra("comment", comment);
                startActivity(intent);
                overridePendingTransition(R.anim.enter_from_left, R.anim.hold_bottom);
            } else {
                Intent intent = new Intent(this, ClientAcceptanceActivity.class);
                intent.putExtra("for", 14);
                intent.putExtra("encodedImage", encodedImage);
                intent.putExtra("comment", comment);
                startActivity(intent);
                overridePendingTransition(R.anim.enter_from_left, R.anim.hold_bottom);
            }
        } else {
            toast(getResources().getString(R.string.err_damage_pinpoint_image_not_available));
        }
    }

    private void init() {
        activity = this;
        progressDialog = new TransparentProgressDialog(this, R.drawable.progress, false);
        // Loading, empty-URI and failure images are all 0, so no placeholder drawable is shown;
        // bitmaps are cached in memory and on disk, decoded as RGB_565 and rotated by their EXIF
        // data.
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
        imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));

        if (imgPath.startsWith("http")) {
            imageLoader.displayImage(imgPath, img, options);
        } else {
            new loadImage(img, imgPath).execute();
        }
    }

    /**
     * Decodes a non-http image source in the background and sets the result on the given view on
     * the main thread; it serves both the first image and the fresh image view built when a marker
     * is removed.
     */
    private class loadImage extends AsyncTask<Void, Void, Bitmap> {
        private ImageView imageView;
        private String imagePath;

        private loadImage(ImageView imageView, String imagePath) {
            this.imageView = imageView;
            this.imagePath = imagePath;
        }

        @Override
        protected Bitmap doInBackground(Void... voids) {
            return Util.stringToBitmap(imagePath);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            imageView.setImageBitmap(bitmap);
        }
    }

    private void touchEvent(ImageView imageView) {
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {

                    // Returning true here keeps the rest of the gesture, including ACTION_UP,
                    // coming to this view.
                    case MotionEvent.ACTION_DOWN:
                        then = System.currentTimeMillis();
                        return true;
                    case MotionEvent.ACTION_UP:
                        // A long press places a new numbered marker
                        if (event.getEventTime() - event.getDownTime() > LONG_CLICK_DURATION) {
                            // Example: a press held 1200 ms exceeds 1000 and adds a point at the
                            // touch coordinates, labelled with points.size() after the add, so the
                            // first marker shows 1; an 800 ms press returns false and places
                            // nothing.
                            then = 0;
                            Point point = new Point();
                            point.setX(event.getX());
                            point.setY(event.getY());
                            points.add(point);
                            drawViews(point, points.size());
                            return true;
                        }
                        return false;
                    case MotionEvent.ACTION_MOVE:
                        then = System.currentTimeMillis();
                        return true;
                }

                return false;
            }
        });
    }

    /**
     * Inflates one marker labelled with the 1-based index, offsets it by the point's coordinates
     * inside the pinpoint container, and sets flagAdd; its click handler removes that point and
     * rebuilds all markers.
     */
    private void drawViews(final Point point, final int index) {
        View v = LayoutInflater.from(this).inflate(R.layout.marker, rlMainPinpoint, false);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Remove the tapped marker and redraw the remaining ones
                points.remove(index - 1);
                // A fresh copy of the screen layout supplies a new image view, which is detached
                // from that copy so it can be added here; removeAllViews below also drops the old
                // image and every marker.
                View view = LayoutInflater.from(MaintenanceActivity.this).inflate(R.layout.activity_maintenance, null);
                ImageView imgViewCurrent = view.findViewById(R.id.img);
                if (imgViewCurrent.getParent() != null) {
                    ((ViewGroup) imgViewCurrent.getParent()).removeView(imgViewCurrent);
                }
                rlMainPinpoint.removeAllViews();
                rlMainPinpoint.addView(imgViewCurrent);
                // drawViews sets it again for each marker that remains.
                flagAdd = false;
                if (imgPath.startsWith("http")) {
                    imageLoader.displayImage(imgPath, imgViewCurrent, options);
                } else {
                    new loadImage(imgViewCurrent, imgPath).execute();
                }
                // The new image view needs its own long-press listener, since the earlier one
                // belonged to the removed view.
                touchEvent(imgViewCurrent);
                // Remaining markers are renumbered from 1 in list order, e.g. removing marker 2 of
                // 3 relabels the old third marker as 2, which keeps index - 1 equal to its list
                // position for the next removal.
                for (int i = 0; i < points.size(); i++) {
                    Point point = points.get(i);
                    drawViews(point, i + 1);
                }
            }
        });
        TextView tvCounter = v.findViewById(R.id.tvCounter);
        tvCounter.setTypeface(Typeface.createFromAsset(getAssets(), Constant.fontPath));
        tvCounter.setText(index + "");
        v.setTranslationX(point.getX());
        v.setTranslationY(point.getY());
        rlMainPinpoint.addView(v);
        flagAdd = true;
    }

    /**
     * Builds a JPEG path under Constant.photoPath named IMG_ plus day, month, year, an underscore,
     * then hours, minutes and seconds; returns null if the folder is missing and cannot be
     * created.
     */
    private File getOutputMediaFile() {
        File mediaStorageDir = new File(Constant.photoPath);
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }
        String timeStamp = new SimpleDateFormat("ddMMyyyy_HHmmss").format(new Date());
        String photoName = "IMG_" + timeStamp + ".jpg";
        return new File(mediaStorageDir.getPath() + File.separator + photoName);
    }

    /**
     * true shows the tap-for-maintenance prompt and false the select-pinpoint prompt; the OK
     * button does nothing beyond closing the dialog.
     */
    private void showAlert(boolean type) {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_quality_check, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setView(dialogView);
        final EditText etPhone = dialogView.findViewById(R.id.etPhone);

        final TextView tvTitle = dialogView.findViewById(R.id.tvTitle);
        tvTitle.setTypeface(Typeface.createFromAsset(getAssets(), Constant.fontPath));
        if (type) {
            tvTitle.setText(getResources().getString(R.string.tap_for_maintenance));
        } else {
            tvTitle.setText(getResources().getString(R.string.select_pinpoint));
        }
        alertDialogBuilder
                .setCancelable(true)
                .setPositiveButton(getResources().getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }
}
