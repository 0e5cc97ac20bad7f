/*
 * Connects DownloadDNNumbersActivity's annotated fields to layout views and routes clicks on the
 * help and add views to its help and add methods through debouncing listeners. The constructors
 * look views up under a root view, and unbind later detaches everything.
 */
package com.melnemex.activities;

import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melnemex.R;

public class DownloadDNNumbersActivity_ViewBinding implements Unbinder {
  private DownloadDNNumbersActivity target;

  private View view2131361988;

  private View view2131361953;

  public DownloadDNNumbersActivity_ViewBinding(DownloadDNNumbersActivity target) {
    // The window's decor view serves as the root, so every view id is searched in the whole
    // activity layout.
    this(target, target.getWindow().getDecorView());
  }

  public DownloadDNNumbersActivity_ViewBinding(final DownloadDNNumbersActivity target,
      View source) {
    this.target = target;

    View view;
    target.rlMain = Utils.findRequiredViewAsType(source, R.id.rlMain, "field 'rlMain'", RelativeLayout.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.lvDeliveryNotes = Utils.findRequiredViewAsType(source, R.id.lvDeliveryNotes, "field 'lvDeliveryNotes'", ListView.class);
    // rlHelp is fetched once and used both as the field and as the click source for help.
    view = Utils.findRequiredView(source, R.id.rlHelp, "field 'rlHelp' and method 'help'");
    target.rlHelp = Utils.castView(view, R.id.rlHelp, "field 'rlHelp'", RelativeLayout.class);
    view2131361988 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.help(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rlAdd, "method 'add'");
    view2131361953 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.add(p0);
      }
    });
  }

  @Override
  public void unbind() {
    DownloadDNNumbersActivity target = this.target;
    // Clearing target first means a second unbind call throws instead of touching cleared views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rlMain = null;
    target.tvTitle = null;
    target.lvDeliveryNotes = null;
    target.rlHelp = null;

    // Listeners are removed from the stored views so they no longer call the activity's help and
    // add methods.
    view2131361988.setOnClickListener(null);
    view2131361988 = null;
    view2131361953.setOnClickListener(null);
    view2131361953 = null;
  }
}
