/*
 * Connects NewProductActivity's annotated fields and click handlers to the views in its layout and
 * detaches them again on unbind. The constructor looks up each required view by id, assigns it to
 * the activity's field and, for clickable views, installs a debouncing listener that calls the
 * matching activity method. Views that carry listeners are also kept in this object's own fields,
 * so unbind can remove the listeners after clearing the activity's references.
 */
package com.melnemex.activities;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melnemex.R;
import com.melnemex.util.QRCodeReaderView;

public class NewProductActivity_ViewBinding implements Unbinder {
  private NewProductActivity target;

  private View rlInsertPaletteNumView;
  private View rlDownloadView;
  private View rlBackView;
  private View rlScanView;

  /**
   * Uses the window's decor view as the search root, so the activity's content view must be set
   * before this runs.
   */
  public NewProductActivity_ViewBinding(NewProductActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public NewProductActivity_ViewBinding(final NewProductActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup fails with the given description when the id is missing or the view has
    // another type.
    target.rlMain = Utils.findRequiredViewAsType(source, R.id.rlMain, "field 'rlMain'", RelativeLayout.class);
    target.qrDecoderView = Utils.findRequiredViewAsType(source, R.id.qrDecoderView, "field 'qrDecoderView'", QRCodeReaderView.class);
    target.rlQRCodeView = Utils.findRequiredViewAsType(source, R.id.rlQRCodeView, "field 'rlQRCodeView'", RelativeLayout.class);
    target.tvScan = Utils.findRequiredViewAsType(source, R.id.tvScan, "field 'tvScan'", TextView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.tvScanning = Utils.findRequiredViewAsType(source, R.id.tvScanning, "field 'tvScanning'", TextView.class);
    view = Utils.findRequiredView(source, R.id.rlInsertPaletteNum, "field 'rlInsertPaletteNum' and method 'insertPaletteNum'");
    target.rlInsertPaletteNum = Utils.castView(view, R.id.rlInsertPaletteNum, "field 'rlInsertPaletteNum'", RelativeLayout.class);
    rlInsertPaletteNumView = view;
    // DebouncingOnClickListener drops rapid repeat clicks, so a quick double tap runs
    // insertPaletteNum once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.insertPaletteNum(p0);
      }
    });
    target.tvNumber = Utils.findRequiredViewAsType(source, R.id.tvNumber, "field 'tvNumber'", TextView.class);
    target.tvDownload = Utils.findRequiredViewAsType(source, R.id.tvDownload, "field 'tvDownload'", TextView.class);
    view = Utils.findRequiredView(source, R.id.rlDownload, "field 'rlDownload' and method 'download'");
    target.rlDownload = Utils.castView(view, R.id.rlDownload, "field 'rlDownload'", RelativeLayout.class);
    rlDownloadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.download(p0);
      }
    });
    // rlBack and rlScan only receive listeners; the activity has no fields for them.
    view = Utils.findRequiredView(source, R.id.rlBack, "method 'back'");
    rlBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rlScan, "method 'scan'");
    rlScanView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.scan(p0);
      }
    });
  }

  @Override
  public void unbind() {
    NewProductActivity target = this.target;
    // A second unbind call throws, because the first one clears the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rlMain = null;
    target.qrDecoderView = null;
    target.rlQRCodeView = null;
    target.tvScan = null;
    target.tvTitle = null;
    target.tvScanning = null;
    target.rlInsertPaletteNum = null;
    target.tvNumber = null;
    target.tvDownload = null;
    target.rlDownload = null;

    // Listeners are removed so these views no longer hold callbacks into the activity.
    rlInsertPaletteNumView.setOnClickListener(null);
    rlInsertPaletteNumView = null;
    rlDownloadView.setOnClickListener(null);
    rlDownloadView = null;
    rlBackView.setOnClickListener(null);
    rlBackView = null;
    rlScanView.setOnClickListener(null);
    rlScanView = null;
  }
}
