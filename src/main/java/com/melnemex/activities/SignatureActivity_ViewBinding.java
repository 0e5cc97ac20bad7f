/*
 * Wires SignatureActivity's rlMain and signaturePad fields and six click targets to the activity:
 * back, done, clear and the three pen colors. The constructor finds each view under source, stores
 * the clickable ones, and gives each a debouncing listener that forwards the click to the matching
 * activity method. unbind reverses every step and may run only once.
 */
package com.melnemex.activities;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.melnemex.R;

public class SignatureActivity_ViewBinding implements Unbinder {
  private SignatureActivity target;

  private View view2131361958;

  private View view2131361980;

  private View view2131361969;

  private View view2131361959;

  private View view2131361960;

  private View view2131362007;

  public SignatureActivity_ViewBinding(SignatureActivity target) {
    // Uses the activity window's decor view as the root for every lookup.
    this(target, target.getWindow().getDecorView());
  }

  public SignatureActivity_ViewBinding(final SignatureActivity target, View source) {
    this.target = target;

    View view;
    target.rlMain = Utils.findRequiredViewAsType(source, R.id.rlMain, "field 'rlMain'", RelativeLayout.class);
    // Looked up as a SignaturePad; a view of another class under this id fails with the quoted
    // description.
    target.signaturePad = Utils.findRequiredViewAsType(source, R.id.signature_pad, "field 'signaturePad'", SignaturePad.class);
    view = Utils.findRequiredView(source, R.id.rlBack, "method 'back'");
    view2131361958 = view;
    // The debouncing listener ignores further clicks until it resets on the main thread, so a fast
    // double tap on any target is handled once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rlDone, "method 'done'");
    view2131361980 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.done(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rlClear, "method 'clear'");
    view2131361969 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clear(p0);
      }
    });
    // The three color targets only call the activity; the color values are chosen there.
    view = Utils.findRequiredView(source, R.id.rlBlack, "method 'blackColor'");
    view2131361959 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.blackColor(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rlBlue, "method 'blueColor'");
    view2131361960 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.blueColor(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rlRed, "method 'redColor'");
    view2131362007 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.redColor(p0);
      }
    });
  }

  @Override
  public void unbind() {
    SignatureActivity target = this.target;
    // Clearing target right after this check makes a second call throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rlMain = null;
    // After this the activity's pad field is null, so its click methods must not run later.
    target.signaturePad = null;

    view2131361958.setOnClickListener(null);
    view2131361958 = null;
    view2131361980.setOnClickListener(null);
    view2131361980 = null;
    view2131361969.setOnClickListener(null);
    view2131361969 = null;
    view2131361959.setOnClickListener(null);
    view2131361959 = null;
    view2131361960.setOnClickListener(null);
    view2131361960 = null;
    view2131362007.setOnClickListener(null);
    view2131362007 = null;
  }
}
