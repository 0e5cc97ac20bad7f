/*
 * Connects MaintenanceActivity to its layout: the constructor looks up each annotated view by id
 * and stores it in the matching activity field. It then wires rlBack to back and rlContinue to
 * continue_ through debouncing listeners, which drop clicks that follow too quickly. unbind
 * reverses all of this, clearing the fields and listeners, and may run only once per binding.
 */
package com.melnemex.activities;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melnemex.R;

public class MaintenanceActivity_ViewBinding implements Unbinder {
  private MaintenanceActivity target;

  private View view7f0a00a6;

  private View view7f0a00b5;

  /**
   * Searches from the window's decor view, so the activity's content view must already be set.
   */
  public MaintenanceActivity_ViewBinding(MaintenanceActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public MaintenanceActivity_ViewBinding(final MaintenanceActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws, naming the field in its message, if the id is missing or the
    // view has the wrong type.
    target.rlMain = Utils.findRequiredViewAsType(source, R.id.rlMain, "field 'rlMain'", RelativeLayout.class);
    target.rlMainPinpoint = Utils.findRequiredViewAsType(source, R.id.rlMainPinpoint, "field 'rlMainPinpoint'", RelativeLayout.class);
    target.img = Utils.findRequiredViewAsType(source, R.id.img, "field 'img'", ImageView.class);
    target.tvContinue = Utils.findRequiredViewAsType(source, R.id.tvContinue, "field 'tvContinue'", TextView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.etComment = Utils.findRequiredViewAsType(source, R.id.etComment, "field 'etComment'", EditText.class);
    view = Utils.findRequiredView(source, R.id.rlBack, "method 'back'");
    // Kept so unbind can detach this listener later.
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
    MaintenanceActivity target = this.target;
    // A second unbind throws, because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rlMain = null;
    target.rlMainPinpoint = null;
    target.img = null;
    target.tvContinue = null;
    target.tvTitle = null;
    target.etComment = null;

    // Removing the listeners stops these views from calling back into the activity after
    // unbinding.
    view7f0a00a6.setOnClickListener(null);
    view7f0a00a6 = null;
    view7f0a00b5.setOnClickListener(null);
    view7f0a00b5 = null;
  }
}
