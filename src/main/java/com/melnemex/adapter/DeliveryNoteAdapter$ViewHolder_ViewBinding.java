/*
 * Fills the view fields of a DeliveryNoteAdapter.ViewHolder from a row's layout and clears them
 * again. The constructor looks up each id under the source view with Utils.findRequiredViewAsType,
 * which fails when a view is missing or has the wrong type. unbind nulls every field and works
 * only once, because a second call finds target already null and throws.
 */
package com.melnemex.adapter;

import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melnemex.R;

public class DeliveryNoteAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind; null afterwards marks the bindings as cleared.
   */
  private DeliveryNoteAdapter.ViewHolder target;

  public DeliveryNoteAdapter$ViewHolder_ViewBinding(DeliveryNoteAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // The quoted description only names the field in the error raised when the id is absent or has
    // another view type.
    target.tvDeliveryNoteNr = Utils.findRequiredViewAsType(source, R.id.tvDeliveryNoteNr, "field 'tvDeliveryNoteNr'", TextView.class);
    target.tvPaletts = Utils.findRequiredViewAsType(source, R.id.tvPaletts, "field 'tvPaletts'", TextView.class);
    target.tvProducts = Utils.findRequiredViewAsType(source, R.id.tvProducts, "field 'tvProducts'", TextView.class);
    target.tvStatus = Utils.findRequiredViewAsType(source, R.id.tvStatus, "field 'tvStatus'", TextView.class);
    target.rlTick = Utils.findRequiredViewAsType(source, R.id.rlTick, "field 'rlTick'", RelativeLayout.class);
    target.rlCross = Utils.findRequiredViewAsType(source, R.id.rlCross, "field 'rlCross'", RelativeLayout.class);
    target.rlAdd = Utils.findRequiredViewAsType(source, R.id.rlAdd, "field 'rlAdd'", RelativeLayout.class);
    target.btnTick = Utils.findRequiredViewAsType(source, R.id.btnTick, "field 'btnTick'", ImageButton.class);
    target.btnCross = Utils.findRequiredViewAsType(source, R.id.btnCross, "field 'btnCross'", ImageButton.class);
    target.rlMain = Utils.findRequiredViewAsType(source, R.id.rlMain, "field 'rlMain'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    DeliveryNoteAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so that a repeated unbind fails at the check above.
    this.target = null;

    target.tvDeliveryNoteNr = null;
    target.tvPaletts = null;
    target.tvProducts = null;
    target.tvStatus = null;
    target.rlTick = null;
    target.rlCross = null;
    target.rlAdd = null;
    target.btnTick = null;
    target.btnCross = null;
    target.rlMain = null;
  }
}
