/*
 * Binds a DeliveryProductActivity to its layout. An image and two text views are stored in
 * activity fields. Three relative layouts (maintenance, reorder and process product) are both
 * stored and made clickable. Four more views (help, transport damage, product information and
 * quantity) only get click listeners. Every listener passes the tapped view to the activity method
 * of the matching name, and the seven clicked views are kept in fields for unbind.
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

public class DeliveryProductActivity_ViewBinding implements Unbinder {
  private DeliveryProductActivity target;

  private View view2131361995;

  private View view2131362009;

  private View view2131362002;

  private View view2131361988;

  private View view2131362020;

  private View view2131362004;

  private View view2131362006;

  public DeliveryProductActivity_ViewBinding(DeliveryProductActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public DeliveryProductActivity_ViewBinding(final DeliveryProductActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup names its field in the message string, so a view that is missing or of the wrong
    // type fails with that name in the error.
    target.img = Utils.findRequiredViewAsType(source, R.id.img, "field 'img'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.tvDesc = Utils.findRequiredViewAsType(source, R.id.tvDesc, "field 'tvDesc'", TextView.class);
    // The view is looked up once and used twice: it is cast to RelativeLayout for the activity
    // field and kept untyped for the listener, so the field and the clickable view are the same
    // object.
    view = Utils.findRequiredView(source, R.id.rlMaintenance, "field 'rlMaintenance' and method 'maintenance'");
    target.rlMaintenance = Utils.castView(view, R.id.rlMaintenance, "field 'rlMaintenance'", RelativeLayout.class);
    view2131361995 = view;
    // The debouncing listener filters rapid repeat taps before maintenance is called.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.maintenance(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rlReorder, "field 'rlReorder' and method 'reorder'");
    target.rlReorder = Utils.castView(view, R.id.rlReorder, "field 'rlReorder'", RelativeLayout.class);
    view2131362009 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.reorder(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rlProcessProduct, "field 'rlProcessProduct' and method 'processProduct'");
    target.rlProcessProduct = Utils.castView(view, R.id.rlProcessProduct, "field 'rlProcessProduct'", RelativeLayout.class);
    view2131362002 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.processProduct(p0);
      }
    });
    // From here on the views are click-only: no activity field receives them, which is why unbind
    // nulls just six activity fields.
    view = Utils.findRequiredView(source, R.id.rlHelp, "method 'help'");
    view2131361988 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.help(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rlTransportDamage, "method 'transportDamage'");
    view2131362020 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.transportDamage(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rlProductInformation, "method 'productInformation'");
    view2131362004 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.productInformation(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rlQuantity, "method 'quantity'");
    view2131362006 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.quantity(p0);
      }
    });
  }

  @Override
  public void unbind() {
    DeliveryProductActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first turns a second unbind into an IllegalStateException rather than a
    // repeat of the cleanup.
    this.target = null;

    // Only the fields assigned in the constructor are reset. Code that reads them after unbind
    // gets null.
    target.img = null;
    target.tvTitle = null;
    target.tvDesc = null;
    target.rlMaintenance = null;
    target.rlReorder = null;
    target.rlProcessProduct = null;

    // Each of the seven listeners captured the final target. Detaching them stops the views from
    // keeping the activity reachable.
    view2131361995.setOnClickListener(null);
    view2131361995 = null;
    view2131362009.setOnClickListener(null);
    view2131362009 = null;
    view2131362002.setOnClickListener(null);
    view2131362002 = null;
    view2131361988.setOnClickListener(null);
    view2131361988 = null;
    view2131362020.setOnClickListener(null);
    view2131362020 = null;
    view2131362004.setOnClickListener(null);
    view2131362004 = null;
    view2131362006.setOnClickListener(null);
    view2131362006 = null;
  }
}
