/*
 * Binds a PinpointDamageActivity to its layout as a ButterKnife Unbinder. The constructor fills
 * the activity's five view fields and attaches debouncing click listeners: the back row calls back
 * and the continue row calls continue_. Both clicked views are kept so unbind can detach them.
 * unbind clears everything and throws if called a second time.
 */
package com.melnemex.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melnemex.R;

public class PinpointDamageActivity_ViewBinding implements Unbinder {
  private PinpointDamageActivity target;

  private View view7f0a00a6;

  /**
   * Held only so unbind can remove the continue row's listener.
   */
  private View view7f0a00b5;

  public PinpointDamageActivity_ViewBinding(PinpointDamageActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each lookup throws if its id is missing from source or has the wrong type, so the layout must
   * contain all seven ids.
   */
  public PinpointDamageActivity_ViewBinding(final PinpointDamageActivity target, View source) {
    this.target = target;

    View view;
    target.rlMain = Utils.findRequiredViewAsType(source, R.id.rlMain, "field 'rlMain'", RelativeLayout.class);
    target.rlMainPinpoint = Utils.findRequiredViewAsType(source, R.id.rlMainPinpoint, "field 'rlMainPinpoint'", RelativeLayout.class);
    target.img = Utils.findRequiredViewAsType(source, R.id.img, "field 'img'", ImageView.class);
    target.tvContinue = Utils.findRequiredViewAsType(source, R.id.tvContinue, "field 'tvContinue'", TextView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.rlBack, "method 'back'");
    view7f0a00a6 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rlContinue, "method 'continue_'");
    view7f0a00b5 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.continue_(p0);
      }
    });
  }

  @Override
  public void unbind() {
    PinpointDamageActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind hit the exception above.
    this.target = null;

    target.rlMain = null;
    target.rlMainPinpoint = null;
    target.img = null;
    target.tvContinue = null;
    target.tvTitle = null;

    view7f0a00a6.setOnClickListener(null);
    view7f0a00a6 = null;
    view7f0a00b5.setOnClickListener(null);
    view7f0a00b5 = null;
  }
}
