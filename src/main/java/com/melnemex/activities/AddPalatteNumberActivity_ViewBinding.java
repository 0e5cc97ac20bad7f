/*
 * Binds AddPalatteNumberActivity's rlMain and lvPalattes fields and routes clicks on rlDone to
 * done through a debouncing listener. unbind clears the fields and the listener, and it may run
 * only once.
 */
package com.melnemex.activities;

import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melnemex.R;

public class AddPalatteNumberActivity_ViewBinding implements Unbinder {
  private AddPalatteNumberActivity target;

  private View view2131361980;

  public AddPalatteNumberActivity_ViewBinding(AddPalatteNumberActivity target) {
    // Defaults the lookup root to the window's decor view, so setContentView must already have
    // run.
    this(target, target.getWindow().getDecorView());
  }

  public AddPalatteNumberActivity_ViewBinding(final AddPalatteNumberActivity target, View source) {
    this.target = target;

    View view;
    target.rlMain = Utils.findRequiredViewAsType(source, R.id.rlMain, "field 'rlMain'", RelativeLayout.class);
    target.lvPalattes = Utils.findRequiredViewAsType(source, R.id.lvPalattes, "field 'lvPalattes'", ListView.class);
    view = Utils.findRequiredView(source, R.id.rlDone, "method 'done'");
    view2131361980 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.done(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    AddPalatteNumberActivity target = this.target;
    // The target is nulled first, so a repeated unbind fails here instead of touching cleared
    // views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rlMain = null;
    target.lvPalattes = null;

    // Detaching the listener drops the handler's reference to the activity.
    view2131361980.setOnClickListener(null);
    view2131361980 = null;
  }
}
