/*
 * Connects the photo screen's views to the fields of TransportDamageActivity and routes taps on
 * five views to back, takePicture, continue_, save and add. The constructor needs the layout
 * already set, and unbind undoes every step exactly once. Calls go through the
 * TransportDamageActivity type, so when DamageEntryActivity is shown its own takePicture and
 * continue_ receive the taps.
 */
package com.melnemex.activities;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melnemex.R;

/**
 * ButterKnife binding for the photo screen (layout activity_packaging_check). DamageEntryActivity
 * has no binding of its own, so ButterKnife uses this one for it as well.
 */
public class TransportDamageActivity_ViewBinding implements Unbinder {
  private TransportDamageActivity target;

  private View viewImgBack;

  private View viewImgTakePic;

  private View viewTvClose;

  private View viewTvSave;

  private View view2131361953;

  /**
   * Binds against the window's decor view, so setContentView must already have run.
   */
  public TransportDamageActivity_ViewBinding(TransportDamageActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public TransportDamageActivity_ViewBinding(final TransportDamageActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws when the id is missing from the layout or the view has another
    // type. The quoted text names the field in that error.
    target.img = Utils.findRequiredViewAsType(source, R.id.img, "field 'img'", ImageView.class);
    target.etComment = Utils.findRequiredViewAsType(source, R.id.etComment, "field 'etComment'", EditText.class);
    target.rlMain = Utils.findRequiredViewAsType(source, R.id.rlMain, "field 'rlMain'", RelativeLayout.class);
    target.tvCount = Utils.findRequiredViewAsType(source, R.id.tvCount, "field 'tvCount'", TextView.class);
    target.tvHeader = Utils.findRequiredViewAsType(source, R.id.tvHeader, "field 'tvHeader'", TextView.class);
    target.rlInsertPaletteNum = Utils.findRequiredViewAsType(source, R.id.rlInsertPaletteNum, "field 'rlInsertPaletteNum'", RelativeLayout.class);
    target.tvPaletteNum = Utils.findRequiredViewAsType(source, R.id.tvPaletteNum, "field 'tvPaletteNum'", TextView.class);
    // Each clickable view is kept in a field so that unbind can detach its listener later.
    view = Utils.findRequiredView(source, R.id.img_back, "method 'back'");
    viewImgBack = view;
    // DebouncingOnClickListener drops a tap that comes right after one it already accepted. A
    // quick double tap therefore does not, for example, start the camera twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.imgTakePic, "method 'takePicture'");
    viewImgTakePic = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.takePicture(p0);
      }
    });
    // The tvClose view is wired to continue_, not to back.
    view = Utils.findRequiredView(source, R.id.tvClose, "method 'continue_'");
    viewTvClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.continue_(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvSave, "method 'save'");
    viewTvSave = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.save(p0);
      }
    });
    // The rlAdd view is held in view2131361953 and detached in unbind like the others.
    view = Utils.findRequiredView(source, R.id.rlAdd, "method 'add'");
    view2131361953 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.add(p0);
      }
    });
  }

  @Override
  public void unbind() {
    TransportDamageActivity target = this.target;
    // target is nulled on the first call, so a second unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields releases the views the activity holds. Any later use of these fields
    // fails with a NullPointerException.
    target.img = null;
    target.etComment = null;
    target.rlMain = null;
    target.tvCount = null;
    target.tvHeader = null;
    target.rlInsertPaletteNum = null;
    target.tvPaletteNum = null;

    // Removing the listeners drops the anonymous classes that still reference target.
    viewImgBack.setOnClickListener(null);
    viewImgBack = null;
    viewImgTakePic.setOnClickListener(null);
    viewImgTakePic = null;
    viewTvClose.setOnClickListener(null);
    viewTvClose = null;
    viewTvSave.setOnClickListener(null);
    viewTvSave = null;
    view2131361953.setOnClickListener(null);
    view2131361953 = null;
  }
}
