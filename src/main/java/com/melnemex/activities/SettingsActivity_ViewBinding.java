/*
 * Wires SettingsActivity's llMain field and its four clickable rows to the activity. The
 * constructor looks up each view under source, keeps the clickable ones in fields, and gives each
 * a debouncing listener that calls the matching activity method. unbind releases all of these and
 * may run only once.
 */
package com.melnemex.activities;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melnemex.R;

public class SettingsActivity_ViewBinding implements Unbinder {
  private SettingsActivity target;

  private View view2131361958;

  private View view2131361964;

  private View view2131361963;

  private View view2131361965;

  public SettingsActivity_ViewBinding(SettingsActivity target) {
    // Uses the activity window's decor view as the root for every lookup.
    this(target, target.getWindow().getDecorView());
  }

  public SettingsActivity_ViewBinding(final SettingsActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup fails with the quoted description if the view is absent.
    target.llMain = Utils.findRequiredViewAsType(source, R.id.llMain, "field 'llMain'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.rlBack, "method 'back'");
    view2131361958 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rlChangePassword, "method 'changePassword'");
    view2131361964 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Calls the public View overload, which opens the password dialog.
        target.changePassword(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rlChangeEmail, "method 'changeEmail'");
    view2131361963 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changeEmail(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rlChangePhone, "method 'changePhone'");
    view2131361965 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changePhone(p0);
      }
    });
  }

  @Override
  public void unbind() {
    SettingsActivity target = this.target;
    // target is cleared right after this check, so a second unbind throws instead of clearing
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llMain = null;

    view2131361958.setOnClickListener(null);
    view2131361958 = null;
    view2131361964.setOnClickListener(null);
    view2131361964 = null;
    view2131361963.setOnClickListener(null);
    view2131361963 = null;
    view2131361965.setOnClickListener(null);
    view2131361965 = null;
  }
}
