/*
 * Lets the user change their password, email or phone number from a settings screen. Each row
 * click opens an AlertDialog built the same way, whose OK handler hides the keyboard, runs a field
 * validator, checks connectivity, locks orientation and calls the matching request method. Each
 * request method shows the shared progress dialog, reads api_key and user_id from storage and
 * sends them with the new value through RestClient's common service. Both callbacks dismiss the
 * dialog and unlock orientation. On success the response's "message" field is looked up as a
 * string resource name and shown as a toast when one exists.
 */
package com.melnemex.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.melnemex.R;
import com.melnemex.rest.RestClient;
import com.melnemex.util.Constant;
import com.melnemex.util.TransparentProgressDialog;
import com.melnemex.util.Util;

import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SettingsActivity extends BaseActivity {
    @BindView(R.id.llMain)
    LinearLayout llMain;

    /**
     * Shared by all three requests; each shows it before sending and dismisses it in either
     * callback if it is still showing.
     */
    private TransparentProgressDialog progressDialog;

    /**
     * Closes the screen with the same exit animation that onBackPressed uses.
     */
    @OnClick(R.id.rlBack)
    public void back(View v) {
        finish();
        overridePendingTransition(R.anim.hold_top, R.anim.exit_in_left);
    }

    @OnClick(R.id.rlChangePassword)
    public void changePassword(View view) {
        // Opens the dialog with both fields empty; the two arguments only prefill the fields.
        changePasswordDialog("", "");
    }

    @OnClick(R.id.rlChangeEmail)
    public void changeEmail(View view) {
        changeEmailDialog("");
    }

    @OnClick(R.id.rlChangePhone)
    public void changePhone(View view) {
        changePhoneDialog("");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // init() creates the progress dialog that the request methods use; those methods still
        // null-check it before use.
        init();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.hold_top, R.anim.exit_in_left);
    }

    private void init() {
        progressDialog = new TransparentProgressDialog(SettingsActivity.this, R.drawable.progress, false);
    }

    // Show change password dialog
    private void changePasswordDialog(String password, String confirmPassword) {
        final LayoutInflater factory = LayoutInflater.from(SettingsActivity.this);
        // Inflated with no parent because AlertDialog.Builder.setView supplies the container.
        final View alertDialogView = factory.inflate(R.layout.dialog_change_password, null);
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(SettingsActivity.this);
        alertDialog.setView(alertDialogView);
        final EditText etNewPassword = alertDialogView.findViewById(R.id.etNewPassword);
        final EditText etConfirmPassword = alertDialogView.findViewById(R.id.etConfirmPassword);
        TextView tvTitle = alertDialogView.findViewById(R.id.tvTitle);

        // Each createFromAsset call loads the font from Constant.fontPath again, giving both
        // fields and the title the app font.
        etConfirmPassword.setTypeface(Typeface.createFromAsset(getAssets(), Constant.fontPath));
        etNewPassword.setTypeface(Typeface.createFromAsset(getAssets(), Constant.fontPath));
        tvTitle.setTypeface(Typeface.createFromAsset(getAssets(), Constant.fontPath));

        etNewPassword.setText(password);
        etConfirmPassword.setText(confirmPassword);

        // setCancelable(false) stops the back key and outside taps from closing the dialog, so
        // only OK or Cancel end it. The builder's buttons close the dialog after their handler
        // returns, even when validation fails and only a toast is shown.
        alertDialog.setCancelable(false).setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Util.hideKeyboard(SettingsActivity.this);
                // The validator shows its own toast on failure; connectivity is checked only for
                // input that passes.
                if (isValidate(etNewPassword, etConfirmPassword)) {
                    if (Util.isOnline(getApplicationContext())) {
                        // Orientation stays locked until either callback of the request unlocks
                        // it.
                        Util.lockScreenOrientation(SettingsActivity.this);
                        // Resolves to the private String overload, which sends the request; the
                        // View overload only opens this dialog.
                        changePassword(getText(etNewPassword));
                    } else {
                        toast(getResources().getString(R.string.network_error));
                    }
                }
            }
        }).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert = alertDialog.create();
        alert.show();
    }

    // Show change email dialog
    private void changeEmailDialog(String email) {
        final LayoutInflater factory = LayoutInflater.from(SettingsActivity.this);
        final View alertDialogView = factory.inflate(R.layout.dialog_change_email, null);
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(SettingsActivity.this);
        alertDialog.setView(alertDialogView);
        final EditText etEmail = alertDialogView.findViewById(R.id.etEmail);
        TextView tvTitle = alertDialogView.findViewById(R.id.tvTitle);

        tvTitle.setTypeface(Typeface.createFromAsset(getAssets(), Constant.fontPath));
        etEmail.setTypeface(Typeface.createFromAsset(getAssets(), Constant.fontPath));

        etEmail.setText(email);

        // Same button handling as the password dialog, with the email check in place of the
        // password check.
        alertDialog.setCancelable(false).setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Util.hideKeyboard(SettingsActivity.this);
                if (isValidateEmail(etEmail)) {
                    if (Util.isOnline(getApplicationContext())) {
                        Util.lockScreenOrientation(SettingsActivity.this);
                        changeEmail(getText(etEmail));
                    } else {
                        toast(getResources().getString(R.string.network_error));
                    }
                }
            }
        }).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert = alertDialog.create();
        alert.show();
    }

    // Show change phone dialog
    private void changePhoneDialog(String phone) {
        final LayoutInflater factory = LayoutInflater.from(SettingsActivity.this);
        final View alertDialogView = factory.inflate(R.layout.dialog_change_phone, null);
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(SettingsActivity.this);
        alertDialog.setView(alertDialogView);
        final EditText etPhone = alertDialogView.findViewById(R.id.etPhone);
        TextView tvTitle = alertDialogView.findViewById(R.id.tvTitle);

        tvTitle.setTypeface(Typeface.createFromAsset(getAssets(), Constant.fontPath));
        etPhone.setTypeface(Typeface.createFromAsset(getAssets(), Constant.fontPath));

        etPhone.setText(phone);

        // Same button handling again, with only the non-empty phone check before sending.
        alertDialog.setCancelable(false).setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Util.hideKeyboard(SettingsActivity.this);
                if (isValidatePhone(etPhone)) {
                    if (Util.isOnline(getApplicationContext())) {
                        Util.lockScreenOrientation(SettingsActivity.this);
                        changePhone(getText(etPhone));
                    } else {
                        toast(getResources().getString(R.string.network_error));
                    }
                }
            }
        }).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert = alertDialog.create();
        alert.show();
    }

    /*
    *
    * change Password API
    *
    * */

    private void changePassword(String password) {
        // Shows the progress dialog first so it covers the whole request.
        if (progressDialog != null) {
            progressDialog.show();
        }
        // Concatenating with "" gives a String even if read returns null, in which case the text
        // null would be sent.
        String apiKey = "" + read("api_key");
        String userId = "" + read("user_id");

        // Retrofit runs the request in the background and delivers success or failure on the main
        // thread, so the callbacks can touch dialogs and toasts directly.
        RestClient.getCommonService().changePassword(apiKey, userId, password, new Callback<Response>() {
            @Override
            public void success(Response response, Response rawResponse) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                try {
                    // Any read or JSON parse error is printed and skipped; orientation is still
                    // unlocked below because the unlock sits outside the try.
                    JSONObject jsonObject = new JSONObject(Util.getString(rawResponse.getBody().in()));
                    // The server's message is used as a string resource name. getIdentifier
                    // returns 0 when no such resource exists; for example a missing message gives
                    // the empty name, so no toast is shown.
                    int stringId = getResources().getIdentifier(jsonObject.optString("message"), "string", getPackageName());
                    if (stringId > 0) {
                        toast(getResources().getString(stringId));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Util.unlockScreenOrientation(SettingsActivity.this);
            }

            @Override
            public void failure(RetrofitError error) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Every RetrofitError, including an HTTP error status, shows the same network
                // error text.
                toast(getResources().getString(R.string.network_error));
                Util.unlockScreenOrientation(SettingsActivity.this);
            }
        });
    }

    /*
   *
   * change Email API
   *
   * */

    private void changeEmail(String email) {
        // Same flow as changePassword, sending the email in place of the password and showing the
        // server's message the same way.
        if (progressDialog != null) {
            progressDialog.show();
        }
        String apiKey = "" + read("api_key");
        String userId = "" + read("user_id");

        RestClient.getCommonService().changeEmail(apiKey, userId, email, new Callback<Response>() {
            @Override
            public void success(Response response, Response rawResponse) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                try {
                    JSONObject jsonObject = new JSONObject(Util.getString(rawResponse.getBody().in()));
                    int stringId = getResources().getIdentifier(jsonObject.optString("message"), "string", getPackageName());
                    if (stringId > 0) {
                        toast(getResources().getString(stringId));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Util.unlockScreenOrientation(SettingsActivity.this);
            }

            @Override
            public void failure(RetrofitError error) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                toast(getResources().getString(R.string.network_error));
                Util.unlockScreenOrientation(SettingsActivity.this);
            }
        });
    }

   /*
        *
        * change Phone API
        *
        * */

    private void changePhone(String phone) {
        // Same flow again, sending the phone number.
        if (progressDialog != null) {
            progressDialog.show();
        }
        String apiKey = "" + read("api_key");
        String userId = "" + read("user_id");

        RestClient.getCommonService().changePhone(apiKey, userId, phone, new Callback<Response>() {
            @Override
            public void success(Response response, Response rawResponse) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                try {
                    JSONObject jsonObject = new JSONObject(Util.getString(rawResponse.getBody().in()));
                    int stringId = getResources().getIdentifier(jsonObject.optString("message"), "string", getPackageName());
                    if (stringId > 0) {
                        toast(getResources().getString(stringId));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Util.unlockScreenOrientation(SettingsActivity.this);
            }

            @Override
            public void failure(RetrofitError error) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                toast(getResources().getString(R.string.network_error));
                Util.unlockScreenOrientation(SettingsActivity.this);
            }
        });
    }

    // Validate password
    private boolean isValidate(EditText etNewPassword, EditText etConfirmPassword) {
        // Checks run in order and the first failure toasts and returns false. For example, new
        // password abc and confirm abd pass both empty checks and then fail the exact,
        // case-sensitive equals check.
        if (isEmpty(getText(etNewPassword))) {
            toast(getResources().getString(R.string.enter_new_password));
            return false;
        } else if (isEmpty(getText(etConfirmPassword))) {
            toast(getResources().getString(R.string.enter_confirm_password));
            return false;
        } else if (!getText(etNewPassword).equals(getText(etConfirmPassword))) {
            toast(getResources().getString(R.string.passwords_not_match));
            return false;
        }
        return true;
    }

    // Validate email
    private boolean isValidateEmail(EditText etEmail) {
        if (isEmpty(getText(etEmail))) {
            toast(getResources().getString(R.string.err_email_not_blank));
            return false;
        } else if (!Patterns.EMAIL_ADDRESS.matcher(getText(etEmail)).matches()) {
            toast(getResources().getString(R.string.enter_valid_email));
            return false;
        }
        return true;
    }

    // Validate phone
    private boolean isValidatePhone(EditText etPhone) {
        // Only emptiness is checked; any non-empty text, such as abc, is accepted and sent.
        if (isEmpty(getText(etPhone))) {
            toast(getResources().getString(R.string.enter_phone));
            return false;
        }
        return true;
    }
}
