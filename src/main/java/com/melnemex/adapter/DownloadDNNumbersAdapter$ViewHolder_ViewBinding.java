/*
 * Looks up the five row views of a DownloadDNNumbersAdapter.ViewHolder by resource id inside a row
 * view and stores them in the holder's fields; unbind later drops the holder reference and nulls
 * those same fields.
 */
package com.melnemex.adapter;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melnemex.R;

public class DownloadDNNumbersAdapter$ViewHolder_ViewBinding implements Unbinder {
  private DownloadDNNumbersAdapter.ViewHolder target;

  public DownloadDNNumbersAdapter$ViewHolder_ViewBinding(DownloadDNNumbersAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws, naming the field, if source lacks the id or the view found is not of the
    // given class.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.tvProcessed = Utils.findRequiredViewAsType(source, R.id.tvProcessed, "field 'tvProcessed'", TextView.class);
    target.rlProcess = Utils.findRequiredViewAsType(source, R.id.rlProcess, "field 'rlProcess'", RelativeLayout.class);
    target.rlUpload = Utils.findRequiredViewAsType(source, R.id.rlUpload, "field 'rlUpload'", RelativeLayout.class);
    target.rlDelete = Utils.findRequiredViewAsType(source, R.id.rlDelete, "field 'rlDelete'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    DownloadDNNumbersAdapter.ViewHolder target = this.target;
    // A null target means unbind already ran, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.tvProcessed = null;
    target.rlProcess = null;
    target.rlUpload = null;
    target.rlDelete = null;
  }
}
