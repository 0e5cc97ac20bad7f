/*
 * Connects ProductActivity's annotated fields to views in the given layout and wires seven
 * clickable views so each forwards its clicks to the matching handler method; unbind later
 * detaches all of it. Each looked-up view is kept in a field of this object so its listener can be
 * removed during unbind, including views the activity holds no field for.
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

public class ProductActivity_ViewBinding implements Unbinder {
  private ProductActivity target;

  private View view2131361995;

  private View view2131362009;

  private View view2131362002;

  private View view2131361958;

  private View view2131361988;

  private View view2131362020;

  private View view2131362004;

  public ProductActivity_ViewBinding(ProductActivity target) {
    // Uses the window's decor view as the root, so the activity's content view must already be set
    // or the required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  public ProductActivity_ViewBinding(final ProductActivity target, View source) {
    this.target = target;

    View view;
    // A required lookup throws an IllegalStateException naming the quoted field or method when the
    // id is missing or the view has the wrong type.
    target.rlMain = Utils.findRequiredViewAsType(source, R.id.rlMain, "field 'rlMain'", RelativeLayout.class);
    // One lookup serves both the field and the click listener for the same view.
    view = Utils.findRequiredView(source, R.id.rlMaintenance, "field 'rlMaintenance' and method 'maintenance'");
    target.rlMaintenance = Utils.castView(view, R.id.rlMaintenance, "field 'rlMaintenance'", RelativeLayout.class);
    view2131361995 = view;
    // DebouncingOnClickListener drops clicks that arrive before the main thread has processed the
    // previous one, so a quick double tap runs the handler once.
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
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.img = Utils.findRequiredViewAsType(source, R.id.img, "field 'img'", ImageView.class);
    // Back, help, transport damage and product information are bound for clicks only, so only this
    // object keeps a reference to them.
    view = Utils.findRequiredView(source, R.id.rlBack, "method 'back'");
    view2131361958 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back(p0);
      }
    });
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
  }

  @Override
  public void unbind() {
    ProductActivity target = this.target;
    // A second unbind call throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the activity's fields and every listener drops the references between the views and
    // the activity.
    target.rlMain = null;
    target.rlMaintenance = null;
    target.rlReorder = null;
    target.rlProcessProduct = null;
    target.tvTitle = null;
    target.img = null;

    view2131361995.setOnClickListener(null);
    view2131361995 = null;
    view2131362009.setOnClickListener(null);
    view2131362009 = null;
    view2131362002.setOnClickListener(null);
    view2131362002 = null;
    view2131361958.setOnClickListener(null);
    view2131361958 = null;
    view2131361988.setOnClickListener(null);
    view2131361988 = null;
    view2131362020.setOnClickListener(null);
    view2131362020 = null;
    view2131362004.setOnClickListener(null);
    view2131362004 = null;
  }
}
