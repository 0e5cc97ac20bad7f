/*
 * Connects a DamageDetailsActivity to its layout by storing the main layout, the title text and
 * the pager in the activity's fields. Taps on the back, delete and add-picture views go through
 * debounced listeners to the matching activity methods. The three clickable views are kept so
 * unbind can detach their listeners before it nulls the activity fields. A second unbind throws
 * IllegalStateException.
 */
package com.melnemex.activities;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melnemex.R;

public class DamageDetailsActivity_ViewBinding implements Unbinder {
  private DamageDetailsActivity target;

  private View rlBack;

  private View rlDeleteDamage;

  private View rlAddPicture;

  /**
   * Searches the decor view, so it works only after the activity has set its content view.
   */
  public DamageDetailsActivity_ViewBinding(DamageDetailsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public DamageDetailsActivity_ViewBinding(final DamageDetailsActivity target, View source) {
    this.target = target;

    View view;
    target.rlMain = Utils.findRequiredViewAsType(source, R.id.rlMain, "field 'rlMain'", RelativeLayout.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    // The typed lookup requires the element to be a ViewPager, and its error text names the
    // 'pager' field.
    target.pager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'pager'", ViewPager.class);
    view = Utils.findRequiredView(source, R.id.rlBack, "method 'back'");
    rlBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.back(v);
      }
    });
    // Tapping here only opens the activity's confirmation dialog; no damage is removed until the
    // user confirms.
    view = Utils.findRequiredView(source, R.id.rlDeleteDamage, "method 'deleteDamage'");
    rlDeleteDamage = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.deleteDamage(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rlAddPicture, "method 'addPicture'");
    rlAddPicture = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.addPicture(v);
      }
    });
  }

  @Override
  public void unbind() {
    DamageDetailsActivity target = this.target;
    // target is nulled right after this check, so any repeated unbind fails here instead of
    // reaching the cleared views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rlMain = null;
    target.tvTitle = null;
    target.pager = null;

    // Removing each listener releases the anonymous listeners that hold the activity before the
    // view references are dropped.
    rlBack.setOnClickListener(null);
    rlBack = null;
    rlDeleteDamage.setOnClickListener(null);
    rlDeleteDamage = null;
    rlAddPicture.setOnClickListener(null);
    rlAddPicture = null;
  }
}
