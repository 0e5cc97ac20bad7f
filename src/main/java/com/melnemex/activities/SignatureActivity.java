/*
 * Captures a handwritten signature on a SignaturePad and returns it to the caller as Base64 PNG
 * text in the "base64" result extra. A listener on the pad keeps isSigned current, and done() acts
 * only when it is set. The bitmap is scaled to 500 by 500 and compressed, and the result is
 * returned only if it is under the size limit; otherwise the pad is cleared and a toast shown. The
 * color buttons change the pen for later strokes.
 */
package com.melnemex.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.melnemex.R;

import java.io.ByteArrayOutputStream;

public class SignatureActivity extends BaseActivity {

    @BindView(R.id.rlMain)
    RelativeLayout rlMain;
    @BindView(R.id.signature_pad)
    SignaturePad signaturePad;

    /**
     * Set true by the pad's onSigned and false by onClear, through the listener registered in
     * init.
     */
    private boolean isSigned = false;

    @OnClick(R.id.rlBack)
    public void back(View v) {
        finish();
        overridePendingTransition(R.anim.hold_top, R.anim.exit_in_bottom);
    }

    @OnClick(R.id.rlDone)
    public void done(View v) {
        if (isSigned) {

            // Scales to exactly 500 by 500 pixels whatever the pad's size, so the aspect ratio can
            // change.
            Bitmap bitmap = Bitmap.createScaledBitmap(signaturePad.getSignatureBitmap(), 500, 500, true);
            ByteArrayOutputStream bao = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bao);
            byte[] ba = bao.toByteArray();
            long bitmapSize = ba.length;

            Log.e("Signature Size>>>>>>", ">>>>>" + bitmapSize);

            // Integer division truncates: 184,319 bytes gives 179 and passes, while 184,320 gives
            // 180 and is rejected.
            if (bitmapSize / 1024 < 180) {
                // Base64.DEFAULT inserts line breaks into the encoded text returned under
                // "base64".
                String encodedImage = Base64.encodeToString(ba, Base64.DEFAULT);

                Intent returnIntent = new Intent();
                returnIntent.putExtra("base64", encodedImage);
                setResult(RESULT_OK, returnIntent);
                finish();
                overridePendingTransition(R.anim.hold_top, R.anim.exit_in_bottom);
            } else {
                // An oversized signature is wiped, so the user must draw it again.
                signaturePad.clear();
                toast(getResources().getString(R.string.signature_limit_exceed));
            }
        } else {
            toast(getResources().getString(R.string.please_add_sign));
        }
    }

    @OnClick(R.id.rlClear)
    public void clear(View v) {
        signaturePad.clear();
    }

    @OnClick(R.id.rlBlack)
    public void blackColor(View v) {
        signaturePad.setPenColor(getResources().getColor(R.color.black_paint));
    }

    @OnClick(R.id.rlBlue)
    public void blueColor(View v) {
        signaturePad.setPenColor(getResources().getColor(R.color.blue));
    }

    @OnClick(R.id.rlRed)
    public void redColor(View v) {
        signaturePad.setPenColor(getResources().getColor(R.color.red));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signature);
        init();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.hold_top, R.anim.exit_in_bottom);
    }

    private void init() {
        // Starts with the same pen color that the black button sets.
        signaturePad.setPenColor(getResources().getColor(R.color.black_paint));
        signaturePad.setOnSignedListener(new SignaturePad.OnSignedListener() {
            @Override
            public void onStartSigning() {
            }

            @Override
            public void onSigned() {
                isSigned = true;
            }

            @Override
            public void onClear() {
                isSigned = false;
            }
        });
    }
}
