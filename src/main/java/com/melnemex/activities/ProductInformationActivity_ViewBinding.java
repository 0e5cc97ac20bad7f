/*
 * Binds ProductInformationActivity's main layout field through Butter Knife and connects the back,
 * assembly and cleaning rows to its click methods. Those three rows have no activity fields. Each
 * found view is kept in a binder field only so that unbind can detach its listener. unbind nulls
 * the activity's field, removes each listener, and fails if called twice.
 */
package com.melnemex.activities;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melnemex.R;

public class ProductInformationActivity_ViewBinding implements Unbinder {
  private ProductInformationActivity target;

  private View view2131361958;

  private View view2131361957;

  private View view2131361968;

  public ProductInformationActivity_ViewBinding(ProductInformationActivity target) {
    // Binds against the decor view, so the content layout must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public ProductInformationActivity_ViewBinding(final ProductInformationActivity target,
      View source) {
    this.target = target;

    View view;
    target.llMain = Utils.findRequiredViewAsType(source, R.id.llMain, "field 'llMain'", LinearLayout.class);
    // Throws if the layout has no such view, naming the quoted method in the message.
    view = Utils.findRequiredView(source, R.id.rlBack, "method 'back'");
    view2131361958 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rlAssembly, "method 'assembly'");
    view2131361957 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.assembly(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rlCleaning, "method 'cleaning'");
    view2131361968 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cleaning(p0);
      }
    });
  }

  @Override
  public void unbind() {
    ProductInformationActivity target = this.target;
    // Clearing this.target first makes any later unbind call hit this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llMain = null;

    view2131361958.setOnClickListener(null);
    view2131361958 = null;
    view2131361957.setOnClickListener(null);
    view2131361957 = null;
    view2131361968.setOnClickListener(null);
    view2131361968 = null;
  }
}
