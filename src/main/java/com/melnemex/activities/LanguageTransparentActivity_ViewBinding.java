/*
 * Binds LanguageTransparentActivity's views and click handlers in Butter Knife's Unbinder form.
 * The constructor looks up rlMain and lvLanguages by id. It wires rlBack to Back and rlDone to
 * done through debouncing listeners, and keeps each clicked view in a field so unbind can detach
 * it. unbind clears the activity's fields and listeners and throws if it is called again.
 */
package com.melnemex.activities;

import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melnemex.R;

public class LanguageTransparentActivity_ViewBinding implements Unbinder {
  private LanguageTransparentActivity target;

  private View view2131361958;

  private View view2131361980;

  /**
   * Uses the window's decor view as the lookup root, so the activity's content view must already
   * be set.
   */
  public LanguageTransparentActivity_ViewBinding(LanguageTransparentActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LanguageTransparentActivity_ViewBinding(final LanguageTransparentActivity target,
      View source) {
    this.target = target;

    View view;
    target.rlMain = Utils.findRequiredViewAsType(source, R.id.rlMain, "field 'rlMain'", RelativeLayout.class);
    target.lvLanguages = Utils.findRequiredViewAsType(source, R.id.lvLanguages, "field 'lvLanguages'", ListView.class);
    // findRequiredView throws if the id is not found under source; the string names the bound
    // member for that error message.
    view = Utils.findRequiredView(source, R.id.rlBack, "method 'Back'");
    view2131361958 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.Back(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rlDone, "method 'done'");
    view2131361980 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.done(p0);
      }
    });
  }

  @Override
  public void unbind() {
    LanguageTransparentActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first means a second unbind reaches the throw above.
    this.target = null;

    target.rlMain = null;
    target.lvLanguages = null;

    view2131361958.setOnClickListener(null);
    view2131361958 = null;
    view2131361980.setOnClickListener(null);
    view2131361980 = null;
  }
}
