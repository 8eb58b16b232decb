/*
 * Connects VideoAutenActivity's fields to the views in its layout, and sends clicks on four of
 * those views to the activity's methods. The constructor finds each view by id inside source and
 * casts it to the field's type. It also keeps a private reference to every clickable view, because
 * unbind needs that reference to detach the listener. unbind clears the activity's fields and
 * those references. It can run only once per binding; a second call throws IllegalStateException.
 */
package com.weltatra.yizhiliao.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.weltatra.yizhiliao.R;

public class VideoAutenActivity_ViewBinding implements Unbinder {
  /**
   * The activity that receives the views. It is set to null on unbind, and unbind uses that null
   * to detect a repeated call.
   */
  private VideoAutenActivity target;

  /**
   * Each of these four view fields exists only so that unbind can remove the click listener it
   * set. No other code reads them.
   */
  private View goAuthenLayoutView;

  private View playLayoutView;

  private View backImgView;

  private View jumpLayoutView;

  @UiThread
  public VideoAutenActivity_ViewBinding(final VideoAutenActivity target, View source) {
    this.target = target;

    View view;
    // ButterKnife's findRequiredView throws when the id is missing from source. The description
    // string names the field and the method, so that error shows which binding failed.
    view = Utils.findRequiredView(source, R.id.goAuthenLayout, "field 'goAuthenLayout' and method 'goMediaRecorderActivity'");
    target.goAuthenLayout = Utils.castView(view, R.id.goAuthenLayout, "field 'goAuthenLayout'", LinearLayout.class);
    goAuthenLayoutView = view;
    // ButterKnife's DebouncingOnClickListener drops a click that arrives right after another one,
    // so goMediaRecorderActivity is not started twice by a double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.goMediaRecorderActivity();
      }
    });
    target.imageview = Utils.findRequiredViewAsType(source, R.id.imageview, "field 'imageview'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.playLayout, "field 'playLayout' and method 'playDemoVideo'");
    target.playLayout = Utils.castView(view, R.id.playLayout, "field 'playLayout'", RelativeLayout.class);
    playLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.playDemoVideo();
      }
    });
    // The back image and jumpLayout both call jumpEvent. Each passes the clicked view v, so the
    // two views share a single handler.
    view = Utils.findRequiredView(source, R.id.top_bar_backImg, "field 'top_bar_backImg' and method 'jumpEvent'");
    target.top_bar_backImg = Utils.castView(view, R.id.top_bar_backImg, "field 'top_bar_backImg'", ImageView.class);
    backImgView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.jumpEvent(v);
      }
    });
    target.middleCardView = Utils.findRequiredViewAsType(source, R.id.middleCardview, "field 'middleCardView'", CardView.class);
    target.tempImg = Utils.findRequiredViewAsType(source, R.id.iconimg, "field 'tempImg'", ImageView.class);
    target.bgLayout = Utils.findRequiredViewAsType(source, R.id.bgLayout, "field 'bgLayout'", RelativeLayout.class);
    target.descTv = Utils.findRequiredViewAsType(source, R.id.descTv, "field 'descTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.jumpLayout, "field 'jumpLayout' and method 'jumpEvent'");
    target.jumpLayout = Utils.castView(view, R.id.jumpLayout, "field 'jumpLayout'", LinearLayout.class);
    jumpLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.jumpEvent(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // The local copy lets this.target be set to null first, while the old target's fields are
    // still cleared below.
    VideoAutenActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.goAuthenLayout = null;
    target.imageview = null;
    target.playLayout = null;
    target.top_bar_backImg = null;
    target.middleCardView = null;
    target.tempImg = null;
    target.bgLayout = null;
    target.descTv = null;
    target.jumpLayout = null;

    // Removing each listener drops the anonymous class, and with it the hold that class has on the
    // activity.
    goAuthenLayoutView.setOnClickListener(null);
    goAuthenLayoutView = null;
    playLayoutView.setOnClickListener(null);
    playLayoutView = null;
    backImgView.setOnClickListener(null);
    backImgView = null;
    jumpLayoutView.setOnClickListener(null);
    jumpLayoutView = null;
  }
}
