/*
 * Connects a ClaimActivity to its layout. The constructor finds the main LinearLayout and stores
 * it in the activity's llMain field. It also gives four clickable views debounced listeners that
 * pass taps to the activity's back, addDamage, editDamage and submitClaim methods. Those views are
 * kept in fields so that unbind can detach their listeners.
 */
package com.melnemex.activities;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melnemex.R;

public class ClaimActivity_ViewBinding implements Unbinder {
  private ClaimActivity target;

  private View rlBack;

  private View rlAddDamage;

  private View rlEditDamage;

  private View rlSubmitClaim;

  /**
   * Binds against the window's decor view, so the activity's content view must already be set, or
   * the required lookups fail.
   */
  public ClaimActivity_ViewBinding(ClaimActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ClaimActivity_ViewBinding(final ClaimActivity target, View source) {
    this.target = target;

    // One holder is reused for each clickable view; the view is also copied into its own field
    // before the next lookup replaces it.
    View view;
    target.llMain = Utils.findRequiredViewAsType(source, R.id.llMain, "field 'llMain'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.rlBack, "method 'back'");
    rlBack = view;
    // The debouncing listener filters rapid repeat taps before forwarding to the activity method.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.back(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rlAddDamage, "method 'addDamage'");
    rlAddDamage = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.addDamage(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rlEditDamage, "method 'editDamage'");
    rlEditDamage = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.editDamage(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rlSubmitClaim, "method 'submitClaim'");
    rlSubmitClaim = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.submitClaim(v);
      }
    });
  }

  @Override
  public void unbind() {
    ClaimActivity target = this.target;
    // A second unbind call throws here instead of touching fields that are already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llMain = null;

    // Each listener is removed before its view reference is dropped, because the anonymous
    // listeners capture the activity.
    rlBack.setOnClickListener(null);
    rlBack = null;
    rlAddDamage.setOnClickListener(null);
    rlAddDamage = null;
    rlEditDamage.setOnClickListener(null);
    rlEditDamage = null;
    rlSubmitClaim.setOnClickListener(null);
    rlSubmitClaim = null;
  }
}
