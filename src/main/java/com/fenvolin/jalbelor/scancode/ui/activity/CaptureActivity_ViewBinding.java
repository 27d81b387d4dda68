/*
 * Binds CaptureActivity's toolbar row and scanner frame to their layout views and releases them
 * again. The one-argument constructor searches the window's decor view, while the two-argument one
 * searches under any given root; findRequiredViewAsType fails when an id is missing or has the
 * wrong view type. unbind clears both fields.
 */
package com.fenvolin.jalbelor.scancode.ui.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenvolin.jalbelor.scancode.R;

public class CaptureActivity_ViewBinding implements Unbinder {
  private CaptureActivity target;

  public CaptureActivity_ViewBinding(CaptureActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public CaptureActivity_ViewBinding(CaptureActivity target, View source) {
    this.target = target;

    target.scanToolLayout = Utils.findRequiredViewAsType(source, R.id.scan_tool_layout, "field 'scanToolLayout'", LinearLayout.class);
    target.mFrameLayout = Utils.findRequiredViewAsType(source, R.id.rim, "field 'mFrameLayout'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    CaptureActivity target = this.target;
    // A second unbind throws, because the first one clears the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.scanToolLayout = null;
    target.mFrameLayout = null;
  }
}
