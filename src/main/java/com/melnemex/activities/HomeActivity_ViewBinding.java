/*
 * Wires HomeActivity to its layout. It binds the main container and the settings entry into
 * fields, and sends clicks on the settings, new product, delivery note and menu views to the
 * matching methods. Each clicked view is kept in a field so unbind can remove its listener.
 */
package com.melnemex.activities;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melnemex.R;

public class HomeActivity_ViewBinding implements Unbinder {
  private HomeActivity target;

  private View view7f0a00dd;

  private View view7f0a00ce;

  private View view7f0a00ba;

  private View view7f0a00cc;

  public HomeActivity_ViewBinding(HomeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public HomeActivity_ViewBinding(final HomeActivity target, View source) {
    this.target = target;

    View view;
    target.llMain = Utils.findRequiredViewAsType(source, R.id.llMain, "field 'llMain'", LinearLayout.class);
    // rlSettings is both a field and a click target, so it is found once as a plain View, cast for
    // the field and reused for the listener.
    view = Utils.findRequiredView(source, R.id.rlSettings, "field 'rlSettings' and method 'settings'");
    target.rlSettings = Utils.castView(view, R.id.rlSettings, "field 'rlSettings'", RelativeLayout.class);
    view7f0a00dd = view;
    // Debouncing listeners keep rapid repeat taps from running a handler twice, for example
    // starting NewProductActivity twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.settings(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rlNewProduct, "method 'newProduct'");
    view7f0a00ce = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.newProduct(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rlDeliveryNote, "method 'deliveryNote'");
    view7f0a00ba = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.deliveryNote(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rlMenu, "method 'menu'");
    view7f0a00cc = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.menu(p0);
      }
    });
  }

  @Override
  public void unbind() {
    HomeActivity target = this.target;
    // Throws on a second call, since the first call clears the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llMain = null;
    target.rlSettings = null;

    // Each of the four stored views has its listener removed before it is dropped, so those views
    // no longer reference the activity through the handlers.
    view7f0a00dd.setOnClickListener(null);
    view7f0a00dd = null;
    view7f0a00ce.setOnClickListener(null);
    view7f0a00ce = null;
    view7f0a00ba.setOnClickListener(null);
    view7f0a00ba = null;
    view7f0a00cc.setOnClickListener(null);
    view7f0a00cc = null;
  }
}
