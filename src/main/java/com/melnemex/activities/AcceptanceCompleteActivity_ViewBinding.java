/*
 * Binds a ClientAcceptanceActivity's views and click handlers to its layout, and later undoes that
 * binding. The constructor looks up four fields and four clickable views inside a source view,
 * which is the window's decor view by default. Each click is routed to a target method through a
 * debouncing listener, and the clickable views are kept so that unbind can detach their listeners.
 * unbind may run only once; a second call throws IllegalStateException.
 */
package com.melnemex.activities;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melnemex.R;

public class AcceptanceCompleteActivity_ViewBinding implements Unbinder {
  private ClientAcceptanceActivity target;

  private View view2131361958;

  private View view2131361956;

  private View view2131361991;

  private View view2131362015;

  public AcceptanceCompleteActivity_ViewBinding(ClientAcceptanceActivity target) {
    // With no source given, lookups search the whole window, so the activity's content view must
    // already be set.
    this(target, target.getWindow().getDecorView());
  }

  public AcceptanceCompleteActivity_ViewBinding(final ClientAcceptanceActivity target,
      View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the id is absent from source or has another type, and the
    // message names the field or method in the quoted text.
    target.rlMain = Utils.findRequiredViewAsType(source, R.id.rlMain, "field 'rlMain'", RelativeLayout.class);
    target.img = Utils.findRequiredViewAsType(source, R.id.img, "field 'img'", ImageView.class);
    target.etName = Utils.findRequiredViewAsType(source, R.id.etName, "field 'etName'", EditText.class);
    target.rlSignature = Utils.findRequiredViewAsType(source, R.id.rlSignature, "field 'rlSignature'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.rlBack, "method 'back'");
    view2131361958 = view;
    // The debouncing listener filters rapid repeat clicks so that back is not called twice for one
    // burst of taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.back(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.rlAddSignature, "method 'addSignature'");
    view2131361956 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.addSignature(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.rlLegalNotice, "method 'legalNotice'");
    view2131361991 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.legalNotice(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.rlSubmit, "method 'submit'");
    view2131362015 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.submit(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    ClientAcceptanceActivity target = this.target;
    // Clearing target before the fields makes a second unbind hit this check instead of running
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rlMain = null;
    target.img = null;
    target.etName = null;
    target.rlSignature = null;

    // Removing the listeners drops the anonymous handlers, which hold the activity, from views
    // that may outlive it.
    view2131361958.setOnClickListener(null);
    view2131361958 = null;
    view2131361956.setOnClickListener(null);
    view2131361956 = null;
    view2131361991.setOnClickListener(null);
    view2131361991 = null;
    view2131362015.setOnClickListener(null);
    view2131362015 = null;
  }
}
