/*
 * Connects EditDamagesActivity to its layout: it looks up the grid and main container into the
 * activity's fields and routes clicks on rlBack to back(). unbind undoes all of this.
 */
package com.melnemex.activities;

import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melnemex.R;

public class EditDamagesActivity_ViewBinding implements Unbinder {
  private EditDamagesActivity target;

  private View view7f0a00a6;

  public EditDamagesActivity_ViewBinding(EditDamagesActivity target) {
    // Without an explicit root, views are looked up from the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public EditDamagesActivity_ViewBinding(final EditDamagesActivity target, View source) {
    this.target = target;

    View view;
    target.rlMain = Utils.findRequiredViewAsType(source, R.id.rlMain, "field 'rlMain'", RelativeLayout.class);
    target.gvDamages = Utils.findRequiredViewAsType(source, R.id.gvDamages, "field 'gvDamages'", GridView.class);
    view = Utils.findRequiredView(source, R.id.rlBack, "method 'back'");
    view7f0a00a6 = view;
    // The debouncing listener drops taps that follow right after a handled one, so back() is not
    // called twice in a row.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back(p0);
      }
    });
  }

  @Override
  public void unbind() {
    EditDamagesActivity target = this.target;
    // A second unbind throws, because the first call has already cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rlMain = null;
    target.gvDamages = null;

    view7f0a00a6.setOnClickListener(null);
    view7f0a00a6 = null;
  }
}
