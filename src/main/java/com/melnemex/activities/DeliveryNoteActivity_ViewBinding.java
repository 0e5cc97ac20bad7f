/*
 * Binds a DeliveryNoteActivity to its layout. The constructor stores the main layout and the
 * delivery notes list in the activity's fields, then puts debouncing click listeners on the help,
 * submit and accept-all views, and each listener passes the tapped view to the activity method of
 * the same name. The three clicked views are kept in fields so that unbind can detach their
 * listeners later.
 */
package com.melnemex.activities;

import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melnemex.R;

public class DeliveryNoteActivity_ViewBinding implements Unbinder {
  private DeliveryNoteActivity target;

  private View view2131361988;

  private View view2131362015;

  private View view2131361951;

  public DeliveryNoteActivity_ViewBinding(DeliveryNoteActivity target) {
    // Uses the window's decor view as the search root, so the activity's content view must already
    // be set before binding, or the required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  public DeliveryNoteActivity_ViewBinding(final DeliveryNoteActivity target, View source) {
    this.target = target;

    View view;
    target.rlMain = Utils.findRequiredViewAsType(source, R.id.rlMain, "field 'rlMain'", RelativeLayout.class);
    target.lvDeliveryNotes = Utils.findRequiredViewAsType(source, R.id.lvDeliveryNotes, "field 'lvDeliveryNotes'", ListView.class);
    view = Utils.findRequiredView(source, R.id.rlHelp, "method 'help'");
    view2131361988 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.help(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rlSubmit, "method 'submit'");
    view2131362015 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submit(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rlAcceptAll, "method 'acceptAll'");
    view2131361951 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.acceptAll(p0);
      }
    });
  }

  @Override
  public void unbind() {
    DeliveryNoteActivity target = this.target;
    // Nulling target on the first call makes any second unbind throw here, before fields are
    // cleared twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rlMain = null;
    target.lvDeliveryNotes = null;

    // Each listener captured the final target, so removing it stops the views from keeping the
    // activity reachable.
    view2131361988.setOnClickListener(null);
    view2131361988 = null;
    view2131362015.setOnClickListener(null);
    view2131362015 = null;
    view2131361951.setOnClickListener(null);
    view2131361951 = null;
  }
}
