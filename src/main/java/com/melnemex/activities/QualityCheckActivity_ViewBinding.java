/*
 * Binds QualityCheckActivity's root layout and image view through Butter Knife, and connects its
 * back, accept and claim rows to the activity's methods with debouncing click listeners. The rows
 * are held only in this binder's fields, so that unbind can remove their listeners. unbind also
 * nulls the activity's two view fields. Lookups throw if a required view is missing, and a second
 * unbind throws as well.
 */
package com.melnemex.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melnemex.R;

public class QualityCheckActivity_ViewBinding implements Unbinder {
  private QualityCheckActivity target;

  private View view2131361958;

  private View view2131361950;

  private View view2131361966;

  public QualityCheckActivity_ViewBinding(QualityCheckActivity target) {
    // The decor view must already hold the content layout when this runs.
    this(target, target.getWindow().getDecorView());
  }

  public QualityCheckActivity_ViewBinding(final QualityCheckActivity target, View source) {
    this.target = target;

    View view;
    target.rlMain = Utils.findRequiredViewAsType(source, R.id.rlMain, "field 'rlMain'", RelativeLayout.class);
    target.img = Utils.findRequiredViewAsType(source, R.id.img, "field 'img'", ImageView.class);
    // The back, accept and claim rows are looked up without casting, because the activity keeps no
    // fields for them.
    view = Utils.findRequiredView(source, R.id.rlBack, "method 'back'");
    view2131361958 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rlAccept, "method 'accept'");
    view2131361950 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.accept(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rlClaim, "method 'claim'");
    view2131361966 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.claim(p0);
      }
    });
  }

  @Override
  public void unbind() {
    QualityCheckActivity target = this.target;
    // Guards against a repeated unbind, since the view fields below are nulled after the first
    // call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rlMain = null;
    target.img = null;

    view2131361958.setOnClickListener(null);
    view2131361958 = null;
    view2131361950.setOnClickListener(null);
    view2131361950 = null;
    view2131361966.setOnClickListener(null);
    view2131361966 = null;
  }
}
