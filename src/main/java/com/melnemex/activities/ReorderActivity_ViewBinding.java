/*
 * Binds ReorderActivity's root layout and list view through Butter Knife, and wires its back and
 * submit rows to the activity's back and submit methods with debouncing listeners. Each row view
 * is kept in a binder field so that unbind can detach its listener after nulling the activity's
 * two view fields. A missing required view throws during binding, and calling unbind twice throws.
 */
package com.melnemex.activities;

import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melnemex.R;

public class ReorderActivity_ViewBinding implements Unbinder {
  private ReorderActivity target;

  private View view2131361958;

  private View view2131362015;

  public ReorderActivity_ViewBinding(ReorderActivity target) {
    // Searches the decor view, so setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  public ReorderActivity_ViewBinding(final ReorderActivity target, View source) {
    this.target = target;

    View view;
    target.rlMain = Utils.findRequiredViewAsType(source, R.id.rlMain, "field 'rlMain'", RelativeLayout.class);
    target.lvOrder = Utils.findRequiredViewAsType(source, R.id.lvOrder, "field 'lvOrder'", ListView.class);
    view = Utils.findRequiredView(source, R.id.rlBack, "method 'back'");
    view2131361958 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back(p0);
      }
    });
    // The submit row has no activity field, so only this binder keeps a reference to it.
    view = Utils.findRequiredView(source, R.id.rlSubmit, "method 'submit'");
    view2131362015 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submit(p0);
      }
    });
  }

  @Override
  public void unbind() {
    ReorderActivity target = this.target;
    // Fails on a second call, because the target was nulled by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rlMain = null;
    target.lvOrder = null;

    view2131361958.setOnClickListener(null);
    view2131361958 = null;
    view2131362015.setOnClickListener(null);
    view2131362015 = null;
  }
}
