/*
 * Connects DeliveryNoteMenuActivity's acceptance and claim views to its acceptance and claim
 * methods through debouncing click listeners. No activity fields are assigned. Only the two
 * clicked views are stored, so that unbind can clear their listeners.
 */
package com.melnemex.activities;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melnemex.R;

public class DeliveryNoteMenuActivity_ViewBinding implements Unbinder {
  private DeliveryNoteMenuActivity target;

  private View view2131361952;

  private View view2131361966;

  public DeliveryNoteMenuActivity_ViewBinding(DeliveryNoteMenuActivity target) {
    // Binds against the activity's decor view, so setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  public DeliveryNoteMenuActivity_ViewBinding(final DeliveryNoteMenuActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.rlAcceptance, "method 'acceptance'");
    view2131361952 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.acceptance(p0);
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
    DeliveryNoteMenuActivity target = this.target;
    // Target is nulled on the first call, so calling unbind again throws instead of touching
    // already-cleared views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping the listeners releases the activity reference each one captured.
    view2131361952.setOnClickListener(null);
    view2131361952 = null;
    view2131361966.setOnClickListener(null);
    view2131361966 = null;
  }
}
