/*
 * ButterKnife view binding for VideoUpLoadActivity. The constructor looks up each required view by
 * id and stores it in the activity's fields. It also routes clicks on the back image, upload area
 * and play area to one clickListener through debouncing listeners. unbind clears those fields and
 * listeners, and a second unbind throws.
 */
package com.weltatra.yizhiliao.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.weltatra.yizhiliao.R;

public class VideoUpLoadActivity_ViewBinding implements Unbinder {
  private VideoUpLoadActivity target;

  /**
   * The clickable views are kept here so unbind can detach their listeners after the activity
   * fields are nulled.
   */
  private View viewTopBarBackImg;

  private View viewUploadLayout;

  private View viewPlayVideoLayout;

  /**
   * findRequiredView fails with an IllegalStateException naming the field when an id is missing
   * from the inflated layout.
   */
  @UiThread
  public VideoUpLoadActivity_ViewBinding(final VideoUpLoadActivity target, View source) {
    this.target = target;

    View view;
    target.topBarTitleTv = Utils.findRequiredViewAsType(source, R.id.top_bar_titleTv, "field 'topBarTitleTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.top_bar_backImg, "field 'topBarBackImg' and method 'clickListener'");
    target.topBarBackImg = Utils.castView(view, R.id.top_bar_backImg, "field 'topBarBackImg'", ImageView.class);
    viewTopBarBackImg = view;
    // DebouncingOnClickListener drops a second click that arrives before the first has been
    // handled, so a double tap does not start two uploads.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.clickListener(clicked);
      }
    });
    target.videoView = Utils.findRequiredViewAsType(source, R.id.videoView, "field 'videoView'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.uploadLayout, "field 'uploadLayout' and method 'clickListener'");
    target.uploadLayout = Utils.castView(view, R.id.uploadLayout, "field 'uploadLayout'", LinearLayout.class);
    viewUploadLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.clickListener(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.playVideoLayout, "field 'playVideoLayout' and method 'clickListener'");
    target.playVideoLayout = Utils.castView(view, R.id.playVideoLayout, "field 'playVideoLayout'", RelativeLayout.class);
    viewPlayVideoLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.clickListener(clicked);
      }
    });
    target.bgLayout = Utils.findRequiredViewAsType(source, R.id.bgLayout, "field 'bgLayout'", RelativeLayout.class);
    target.lightImg = Utils.findRequiredViewAsType(source, R.id.lightImg, "field 'lightImg'", ImageView.class);
    target.contentLayout = Utils.findRequiredViewAsType(source, R.id.contentLayout, "field 'contentLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoUpLoadActivity target = this.target;
    // Calling unbind twice is an error, since target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.topBarTitleTv = null;
    target.topBarBackImg = null;
    target.videoView = null;
    target.uploadLayout = null;
    target.playVideoLayout = null;
    target.bgLayout = null;
    target.lightImg = null;
    target.contentLayout = null;

    // Listeners are removed so the detached views no longer hold a reference to the activity.
    viewTopBarBackImg.setOnClickListener(null);
    viewTopBarBackImg = null;
    viewUploadLayout.setOnClickListener(null);
    viewUploadLayout = null;
    viewPlayVideoLayout.setOnClickListener(null);
    viewPlayVideoLayout = null;
  }
}
