/*
 * Binds the four view fields of a DamageAdapter.ViewHolder from a row view, and clears them again
 * on unbind.
 */
package com.melnemex.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melnemex.R;

public class DamageAdapter$ViewHolder_ViewBinding implements Unbinder {

  private DamageAdapter.ViewHolder target;

  public DamageAdapter$ViewHolder_ViewBinding(DamageAdapter.ViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if a view with this id is missing or has a different type,
    // naming the field in the message.
    target.img = Utils.findRequiredViewAsType(source, R.id.img, "field 'img'", ImageView.class);
    target.rlMain = Utils.findRequiredViewAsType(source, R.id.rlMain, "field 'rlMain'", RelativeLayout.class);
    target.tvPinpoint = Utils.findRequiredViewAsType(source, R.id.tvPinpoint, "field 'tvPinpoint'", TextView.class);
    target.tvImages = Utils.findRequiredViewAsType(source, R.id.tvImages, "field 'tvImages'", TextView.class);
  }

  @Override
  public void unbind() {
    DamageAdapter.ViewHolder target = this.target;
    // Unbinding twice throws, because the first call nulls the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.img = null;
    target.rlMain = null;
    target.tvPinpoint = null;
    target.tvImages = null;
  }
}
