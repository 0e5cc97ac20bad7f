/*
 * Fills rlMain and gvDamages of ViewTransportDamageActivity from its layout and attaches debounced
 * listeners that call back and add. unbind undoes both steps, and calling it a second time throws.
 */
package com.melnemex.activities;

import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melnemex.R;

/**
 * Binds rlMain and gvDamages and sends taps on rlBack to back() and on rlAdd to add().
 */
public class ViewTransportDamageActivity_ViewBinding implements Unbinder {
  private ViewTransportDamageActivity target;

  private View view2131361958;

  private View view2131361953;

  public ViewTransportDamageActivity_ViewBinding(ViewTransportDamageActivity target) {
    // The decor view is searched, so the layout must already be set. A missing id throws.
    this(target, target.getWindow().getDecorView());
  }

  public ViewTransportDamageActivity_ViewBinding(final ViewTransportDamageActivity target,
      View source) {
    this.target = target;

    View view;
    target.rlMain = Utils.findRequiredViewAsType(source, R.id.rlMain, "field 'rlMain'", RelativeLayout.class);
    target.gvDamages = Utils.findRequiredViewAsType(source, R.id.gvDamages, "field 'gvDamages'", GridView.class);
    view = Utils.findRequiredView(source, R.id.rlBack, "method 'back'");
    // The two listener views are kept as view2131361958 and view2131361953 so that unbind can
    // detach them.
    view2131361958 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rlAdd, "method 'add'");
    view2131361953 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.add(p0);
      }
    });
  }

  @Override
  public void unbind() {
    ViewTransportDamageActivity target = this.target;
    // A null target means the bindings were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rlMain = null;
    target.gvDamages = null;

    // Detaching the listeners stops the views from referencing the activity.
    view2131361958.setOnClickListener(null);
    view2131361958 = null;
    view2131361953.setOnClickListener(null);
    view2131361953 = null;
  }
}
