/*
 * Connects a ClientAcceptanceActivity to its layout. Four views are found and stored in the
 * activity's fields: the main layout, the image, the name field and the signature container. Four
 * more views get debounced listeners that pass taps to back, addSignature, legalNotice and submit.
 * unbind clears the four fields, removes every listener and nulls the stored views, and calling it
 * twice throws IllegalStateException.
 */
package com.melnemex.activities;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melnemex.R;

public class ClientAcceptanceActivity_ViewBinding implements Unbinder {
  private ClientAcceptanceActivity target;

  private View rlBack;

  private View rlAddSignature;

  private View rlLegalNotice;

  private View rlSubmit;

  /**
   * Uses the decor view as the search root, so it works only after the activity has set its
   * content view.
   */
  public ClientAcceptanceActivity_ViewBinding(ClientAcceptanceActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ClientAcceptanceActivity_ViewBinding(final ClientAcceptanceActivity target, View source) {
    this.target = target;

    View view;
    // Each typed lookup checks that the id exists and casts to the given class. The quoted text
    // names the field in the error raised when the view is missing.
    target.rlMain = Utils.findRequiredViewAsType(source, R.id.rlMain, "field 'rlMain'", RelativeLayout.class);
    target.img = Utils.findRequiredViewAsType(source, R.id.img, "field 'img'", ImageView.class);
    target.etName = Utils.findRequiredViewAsType(source, R.id.etName, "field 'etName'", EditText.class);
    target.rlSignature = Utils.findRequiredViewAsType(source, R.id.rlSignature, "field 'rlSignature'", RelativeLayout.class);
    // Clickable views are stored only so unbind can remove their listeners later; the activity
    // gets no field for them.
    view = Utils.findRequiredView(source, R.id.rlBack, "method 'back'");
    rlBack = view;
    // The debouncing listener filters rapid repeat taps, so a fast double tap is less likely to
    // call back twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.back(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rlAddSignature, "method 'addSignature'");
    rlAddSignature = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.addSignature(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rlLegalNotice, "method 'legalNotice'");
    rlLegalNotice = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.legalNotice(v);
      }
    });
    // submit receives the tapped view; reading the name and signature is left to the activity's
    // own fields bound above.
    view = Utils.findRequiredView(source, R.id.rlSubmit, "method 'submit'");
    rlSubmit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.submit(v);
      }
    });
  }

  @Override
  public void unbind() {
    ClientAcceptanceActivity target = this.target;
    // Guard against double unbinding: target is nulled right after this check, so any later call
    // throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rlMain = null;
    target.img = null;
    target.etName = null;
    target.rlSignature = null;

    // Listeners are detached before the references are dropped, because each anonymous listener
    // holds the activity.
    rlBack.setOnClickListener(null);
    rlBack = null;
    rlAddSignature.setOnClickListener(null);
    rlAddSignature = null;
    rlLegalNotice.setOnClickListener(null);
    rlLegalNotice = null;
    rlSubmit.setOnClickListener(null);
    rlSubmit = null;
  }
}
