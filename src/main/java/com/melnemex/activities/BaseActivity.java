/*
 * Base activity that binds ButterKnife whenever a layout is set, so a subclass's annotated fields
 * and click methods work right after its setContentView call. It also offers shared helpers for
 * short toasts, starting activities by class, reading trimmed EditText text, shared-preference
 * access and hiding the soft keyboard.
 */
package com.melnemex.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;

import com.melnemex.util.Util;

public class BaseActivity extends AppCompatActivity {

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Binding must follow super.setContentView, because the views being looked up exist only
        // after the layout is inflated.
        ButterKnife.bind(this);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The app's language setting is applied again before state is saved.
        Util.setLocalLanguage(getApplicationContext());
        super.onSaveInstanceState(outState);
    }

    protected void toast(CharSequence charSequence) {
        Toast.makeText(this, charSequence, Toast.LENGTH_SHORT).show();
    }

    protected void toast(int resId) {
        toast(getResources().getText(resId));
    }

    protected void startActivity(Class className) {
        startActivity(new Intent(this, className));
    }

    protected String getText(EditText editText) {
        if (editText == null)
            return "";
        // The text is trimmed and each "d-" is changed to "D-" anywhere in it, so " ad-12 "
        // becomes "aD-12".
        return editText.getText().toString().trim().replace("d-", "D-");
    }

    protected boolean isEmpty(String string) {
        return string == null || string.isEmpty();
    }

    protected void write(String key, String value) {
        Util.writeSharedPreference(this, key, value);
    }

    protected String read(String key) {
        return Util.readSharedPreference(this, key);
    }

    protected void hideKeyboard() {
        View view = getCurrentFocus();
        // With no focused view there is no window token, so nothing is hidden.
        if (view != null) {
            InputMethodManager inMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inMgr.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
