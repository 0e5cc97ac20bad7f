/*
 * Binds PublicMenuActivity's list view field through Butter Knife from the given root, throwing if
 * the layout lacks it, and clears that field on unbind. With no click handlers, unbind has no
 * listeners to remove, and a second unbind call throws.
 */
package com.melnemex.activities;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melnemex.R;

public class PublicMenuActivity_ViewBinding implements Unbinder {
  private PublicMenuActivity target;

  public PublicMenuActivity_ViewBinding(PublicMenuActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public PublicMenuActivity_ViewBinding(PublicMenuActivity target, View source) {
    this.target = target;

    target.lvMenus = Utils.findRequiredViewAsType(source, R.id.lvMenus, "field 'lvMenus'", ListView.class);
  }

  @Override
  public void unbind() {
    PublicMenuActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lvMenus = null;
  }
}
