/*
 * Connects a PackagingListCheckActivity to its layout as a ButterKnife Unbinder. The constructor
 * looks up the required views and stores them in the activity's fields. It also wires the back row
 * to the activity's back method through a debouncing click listener. unbind later clears those
 * fields and the listener, and may run only once.
 */
package com.melnemex.activities;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melnemex.R;
import com.melnemex.util.CustomViewPager;

public class PackagingListCheckActivity_ViewBinding implements Unbinder {
  private PackagingListCheckActivity target;

  private View view7f0a00a6;

  public PackagingListCheckActivity_ViewBinding(PackagingListCheckActivity target) {
    // With no explicit root, views are searched from the window's decor view, so the content view
    // must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public PackagingListCheckActivity_ViewBinding(final PackagingListCheckActivity target,
      View source) {
    this.target = target;

    View view;
    target.rlMain = Utils.findRequiredViewAsType(source, R.id.rlMain, "field 'rlMain'", RelativeLayout.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.pager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'pager'", CustomViewPager.class);
    view = Utils.findRequiredView(source, R.id.rlBack, "method 'back'");
    view7f0a00a6 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back(p0);
      }
    });
  }

  @Override
  public void unbind() {
    PackagingListCheckActivity target = this.target;
    // A second unbind finds target already cleared and fails here, so the clearing never runs
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rlMain = null;
    target.tvTitle = null;
    target.pager = null;

    view7f0a00a6.setOnClickListener(null);
    view7f0a00a6 = null;
  }
}
