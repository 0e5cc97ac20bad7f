/*
 * Looks up the four child views of a transport damage row by id, casts each to its widget type and
 * stores it on the given view holder. Unbind later nulls those fields, so the holder stops
 * referencing the row's views.
 */
package com.melnemex.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melnemex.R;

public class TransportDamageAdapter$ViewHolder_ViewBinding implements Unbinder {
  private TransportDamageAdapter.ViewHolder target;

  public TransportDamageAdapter$ViewHolder_ViewBinding(TransportDamageAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.img = Utils.findRequiredViewAsType(source, R.id.img, "field 'img'", ImageView.class);
    target.rlMain = Utils.findRequiredViewAsType(source, R.id.rlMain, "field 'rlMain'", RelativeLayout.class);
    target.rlDelete = Utils.findRequiredViewAsType(source, R.id.rlDelete, "field 'rlDelete'", RelativeLayout.class);
    target.tvDesc = Utils.findRequiredViewAsType(source, R.id.tvDesc, "field 'tvDesc'", TextView.class);
  }

  @Override
  public void unbind() {
    TransportDamageAdapter.ViewHolder target = this.target;
    // Unbinding works once only: the target is cleared just below, so a second call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.img = null;
    target.rlMain = null;
    target.rlDelete = null;
    target.tvDesc = null;
  }
}
