/*
 * Binds LegalNoticeActivity's tvContent view and sends debounced clicks on rlBack to its back
 * method. The constructor does the lookups against a root view, which defaults to the window's
 * decor view. unbind clears the field and the listener once and throws if the bindings are already
 * cleared.
 */
package com.melnemex.activities;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melnemex.R;

public class LegalNoticeActivity_ViewBinding implements Unbinder {
  private LegalNoticeActivity target;

  private View view2131361958;

  public LegalNoticeActivity_ViewBinding(LegalNoticeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LegalNoticeActivity_ViewBinding(final LegalNoticeActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if tvContent is missing or is not a TextView, so binding fails
    // at once on a layout without it.
    target.tvContent = Utils.findRequiredViewAsType(source, R.id.tvContent, "field 'tvContent'", TextView.class);
    view = Utils.findRequiredView(source, R.id.rlBack, "method 'back'");
    view2131361958 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back(p0);
      }
    });
  }

  @Override
  public void unbind() {
    LegalNoticeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvContent = null;

    // The click view is kept in its own field so its listener can be removed here after target has
    // been nulled.
    view2131361958.setOnClickListener(null);
    view2131361958 = null;
  }
}
