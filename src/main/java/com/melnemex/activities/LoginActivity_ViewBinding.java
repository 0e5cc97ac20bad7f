/*
 * Binds LoginActivity's four fields and three click handlers in Butter Knife's Unbinder form:
 * rlBack goes to back, rlLogin to login and rlForogtPassword to forgotPassword(View). Each clicked
 * view is kept in its own field so unbind can remove the listener. unbind nulls the activity's
 * fields and throws if the bindings are already cleared.
 */
package com.melnemex.activities;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melnemex.R;

public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  private View view2131361958;

  private View view2131361992;

  private View view2131361985;

  /**
   * Looks views up from the decor view, so setContentView must have run first.
   */
  public LoginActivity_ViewBinding(LoginActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    target.llMain = Utils.findRequiredViewAsType(source, R.id.llMain, "field 'llMain'", LinearLayout.class);
    target.etEmail = Utils.findRequiredViewAsType(source, R.id.etEmail, "field 'etEmail'", EditText.class);
    target.etPassword = Utils.findRequiredViewAsType(source, R.id.etPassword, "field 'etPassword'", EditText.class);
    // Required lookups throw when an id is missing or has another view type, so a bad layout fails
    // at bind time rather than at first use.
    target.cbRememberMe = Utils.findRequiredViewAsType(source, R.id.cbRememberMe, "field 'cbRememberMe'", ToggleButton.class);
    view = Utils.findRequiredView(source, R.id.rlBack, "method 'back'");
    view2131361958 = view;
    // The debouncing listener ignores clicks that arrive before its posted re-enable runs, so
    // near-simultaneous taps call back, login or forgotPassword only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rlLogin, "method 'login'");
    view2131361992 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.login(p0);
      }
    });
    // The handler is the View overload, which opens the forgot-password dialog rather than sending
    // a request.
    view = Utils.findRequiredView(source, R.id.rlForogtPassword, "method 'forgotPassword'");
    view2131361985 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.forgotPassword(p0);
      }
    });
  }

  @Override
  public void unbind() {
    LoginActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first means a second unbind reaches the throw above.
    this.target = null;

    target.llMain = null;
    target.etEmail = null;
    target.etPassword = null;
    target.cbRememberMe = null;

    view2131361958.setOnClickListener(null);
    view2131361958 = null;
    view2131361992.setOnClickListener(null);
    view2131361992 = null;
    view2131361985.setOnClickListener(null);
    view2131361985 = null;
  }
}
