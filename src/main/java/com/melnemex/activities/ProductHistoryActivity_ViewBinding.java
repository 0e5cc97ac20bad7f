/*
 * Binds ProductHistoryActivity's views and click handlers through Butter Knife, and releases them
 * again in unbind. The constructor finds the main layout and the acceptance, claim and
 * claim-status rows, and stores them in the activity's fields. It wires each of those rows, plus
 * the back row, to the matching activity method through a debouncing listener, which ignores rapid
 * repeat taps. Each clicked view is also kept in a field of this binder so that unbind can detach
 * its listener. unbind may run only once per binding, because it nulls the target first.
 */
package com.melnemex.activities;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melnemex.R;

public class ProductHistoryActivity_ViewBinding implements Unbinder {
  private ProductHistoryActivity target;

  private View view2131361952;

  private View view2131361966;

  private View view2131361967;

  private View view2131361958;

  public ProductHistoryActivity_ViewBinding(ProductHistoryActivity target) {
    // Uses the window's decor view as the root, so every lookup searches the whole activity tree.
    // setContentView must already have run, or the required lookups find nothing and throw.
    this(target, target.getWindow().getDecorView());
  }

  public ProductHistoryActivity_ViewBinding(final ProductHistoryActivity target, View source) {
    this.target = target;

    View view;
    target.llMain = Utils.findRequiredViewAsType(source, R.id.llMain, "field 'llMain'", LinearLayout.class);
    // findRequiredView throws when the layout lacks the view, and the quoted description names the
    // field and method in that error.
    view = Utils.findRequiredView(source, R.id.rlAcceptance, "field 'rlAcceptance' and method 'acceptance'");
    target.rlAcceptance = Utils.castView(view, R.id.rlAcceptance, "field 'rlAcceptance'", RelativeLayout.class);
    view2131361952 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.acceptance(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rlClaim, "field 'rlClaim' and method 'claim'");
    target.rlClaim = Utils.castView(view, R.id.rlClaim, "field 'rlClaim'", RelativeLayout.class);
    view2131361966 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.claim(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rlClaimStatus, "field 'rlClaimStatus' and method 'claimStatus'");
    target.rlClaimStatus = Utils.castView(view, R.id.rlClaimStatus, "field 'rlClaimStatus'", RelativeLayout.class);
    view2131361967 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.claimStatus(p0);
      }
    });
    // The back row has no field on the activity, so only this binder holds it, kept so its
    // listener can be removed later.
    view2131361958 = view = Utils.findRequiredView(source, R.id.rlBack, "method 'back'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back(p0);
      }
    });
  }

  @Override
  public void unbind() {
    ProductHistoryActivity target = this.target;
    // A second unbind call fails here, before it can reach the already-nulled view fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llMain = null;
    target.rlAcceptance = null;
    target.rlClaim = null;
    target.rlClaimStatus = null;

    // Each listener is removed before the reference is dropped, so the views no longer call back
    // into a released activity.
    view2131361952.setOnClickListener(null);
    view2131361952 = null;
    view2131361966.setOnClickListener(null);
    view2131361966 = null;
    view2131361967.setOnClickListener(null);
    view2131361967 = null;
    view2131361958.setOnClickListener(null);
    view2131361958 = null;
  }
}
