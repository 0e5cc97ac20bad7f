/*
 * Runs the sign-in screen: it checks the email and password fields and posts them with the stored
 * api_key through RestClient's common service. When the JSON reply has isError 0, it saves the
 * user data and, if chosen, the remember-me credentials, then opens HomeActivity. A
 * forgot-password dialog takes an email, checks it against Android's email pattern and sends it
 * the same way. Each request shows the progress dialog and locks screen orientation first, and
 * both callbacks dismiss the dialog and unlock orientation. Server messages arrive as string
 * resource names and are looked up at runtime.
 */
package com.melnemex.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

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

public class LoginActivity extends BaseActivity {

	@BindView(R.id.llMain) LinearLayout llMain;
	@BindView(R.id.etEmail) EditText etEmail;
	@BindView(R.id.etPassword) EditText etPassword;
	@BindView(R.id.cbRememberMe) ToggleButton cbRememberMe;

	public int code = 101;
	/**
	 * Created in init; every show and dismiss checks it for null first.
	 */
	private TransparentProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		init();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.hold_top, R.anim.exit_in_left); 
	}

	@OnClick(R.id.rlBack)
	public void back(View v){
		finish();
		overridePendingTransition(R.anim.hold_top, R.anim.exit_in_left); 
	}

	@OnClick(R.id.rlLogin)
	public void login(View v){
		Util.hideKeyboard(this);
		// Field checks run before the network check, so an empty-field toast appears instead of
		// the network error.
		if (isValidate()) {
			if(Util.isOnline(getApplicationContext())){
				// Stays locked until a callback of login() unlocks it, so a rotation cannot
				// recreate the activity while the request is running.
				Util.lockScreenOrientation(LoginActivity.this);
				login();
			}
			else{
				toast(getResources().getString(R.string.network_error));
			}
		}
	}

	@OnClick(R.id.rlForogtPassword)
	public void forgotPassword(View v){
		forgotPasswordDialog("");
	}

	private void init(){
		progressDialog = new TransparentProgressDialog(LoginActivity.this, R.drawable.progress, false);

		// The flag is written as "1" only by a successful login with remember me checked.
		if (read("remember_me").equals("1")) {
			cbRememberMe.setChecked(true);

			etEmail.setText(""+read("username"));
			etPassword.setText(""+read("password"));	
		} else {
			cbRememberMe.setChecked(false);
		}
	}

	/**
	 * The dialog's own etEmail shadows the activity's field, and validation and sending both use
	 * the dialog's one. setCancelable(false) keeps back and outside taps from closing it.
	 */
	private void forgotPasswordDialog(String email){
		@SuppressLint("InflateParams") 
		final View view = LayoutInflater.from(this).inflate(R.layout.dialog_forgot_password, null);
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(view);

		final EditText etEmail = view.findViewById(R.id.etEmail);
		TextView tvTitle = view.findViewById(R.id.tvTitle);

		Typeface face = Typeface.createFromAsset(getAssets(), Constant.fontPath);
		tvTitle.setTypeface(face);
		etEmail.setTypeface(face);
		etEmail.setText(email);
		builder.setCancelable(false)
		.setPositiveButton(getResources().getString(R.string.send),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						Util.hideKeyboard(LoginActivity.this);
						if(isValidateEmail(etEmail)){
							if(Util.isOnline(getApplicationContext())){
								Util.lockScreenOrientation(LoginActivity.this);
								// Calls the String overload, not the click handler
								// forgotPassword(View).
								forgotPassword(getText(etEmail));
							}
							else{
								toast(getResources().getString(R.string.network_error));
							}
						}

					}
				})

				.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				});

		AlertDialog alert = builder.create();
		alert.show();
	}

	private void forgotPassword(String email){
		if(progressDialog!=null){
			progressDialog.show();
		}

		String api_key = ""+read("api_key");	

		RestClient.getCommonService().forgotPassword(api_key, email, new Callback<Response>() {
			@Override
			public void success(Response t, Response response) {
				if(progressDialog!=null){
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				}
				try {
					JSONObject json = new JSONObject(Util.getString(response
							.getBody().in()));

					// The server returns a string resource name as its message
					int message = getResources().getIdentifier(
							json.optString("message"), "string", LoginActivity.this.getPackageName());
					// getIdentifier returns 0 when no string resource has that name. A message
					// equal to one of the app's string names shows that string; any other text, or
					// none, shows no toast.
					if(message > 0){
						toast(getResources().getString(message));
					}																
				} catch (Exception e) {
					// Parse errors are only logged; the unlock below still runs because the catch
					// swallows them.
					e.printStackTrace();
				}
				Util.unlockScreenOrientation(LoginActivity.this);
			}

			@Override
			public void failure(RetrofitError error) {
				if(progressDialog!=null){
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				}

				Util.unlockScreenOrientation(LoginActivity.this);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data); 

	}

	private void login(){
		if(progressDialog!=null){
			progressDialog.show();
		}

		String api_key = ""+read("api_key");	

		RestClient.getCommonService().login(api_key, getText(etEmail), getText(etPassword), new Callback<Response>() {
			@Override
			public void success(Response t, Response response) {
				if(progressDialog!=null){
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				}
				try {
					JSONObject json = new JSONObject(Util.getString(response
							.getBody().in()));

					// optInt gives 0 when isError is absent, so a reply without that key counts as
					// success.
					if(json.optInt("isError")==0){
						// UserData is stored whole as JSON text, and its user_id and customer_no
						// are also stored under their own keys.
						write("user_data", ""+json.optString("UserData"));
						write("user_id",""+json.optJSONObject("UserData").optString("user_id"));
						write("customer_no",""+json.optJSONObject("UserData").optString("customer_no"));
						// With remember me off only the flag is reset to "0"; init checks that
						// flag, so earlier saved credentials are not filled in again.
						if (cbRememberMe.isChecked()) {
							write("remember_me", "1");
							write("username", getText(etEmail));
							write("password", getText(etPassword));
						} else {
							write("remember_me", "0");
						}
						startActivity(new Intent(LoginActivity.this, HomeActivity.class));
						// Finishing here removes the login screen, so back from HomeActivity does
						// not return to it.
						finish();
						overridePendingTransition(R.anim.enter_from_left,
								R.anim.hold_bottom);
					}
					else{
						int message = getResources().getIdentifier(
								json.optString("message"), "string", LoginActivity.this.getPackageName());
						if(message > 0){
							toast(getResources().getString(message));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				Util.unlockScreenOrientation(LoginActivity.this);
			}

			@Override
			public void failure(RetrofitError error) {
				if(progressDialog!=null){
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				}
				Util.unlockScreenOrientation(LoginActivity.this);
			}
		});
	}

	/**
	 * Email is checked first, so one toast shows per attempt; this field is not matched against
	 * the email pattern, unlike the forgot-password field.
	 */
	private boolean isValidate(){
		if (isEmpty(getText(etEmail))) {
			toast(getResources().getString(R.string.enter_valid_userid));
			return false;
		}else if(isEmpty(getText(etPassword))) {
			toast(getResources().getString(R.string.enter_password));
			return false;
		}

		return true;
	}

	private boolean isValidateEmail(EditText et){

		if (isEmpty(getText(et))) {
			toast(getResources().getString(R.string.err_email_not_blank));
			return false;
		} else if (!Patterns.EMAIL_ADDRESS.matcher(getText(et)).matches()) {
			toast(getResources().getString(R.string.enter_valid_email));
			return false;
		}

		return true;

	}
}
