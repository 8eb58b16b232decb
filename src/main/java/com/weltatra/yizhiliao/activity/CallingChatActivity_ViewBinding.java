/*
 * Connects CallingChatActivity's view fields to the views of its layout and routes taps on the
 * call screen's buttons to the activity. The constructor looks each view up by id in the given
 * root, assigns seven fields and gives each clickable view a debouncing listener. unbind undoes
 * this exactly once: it clears the fields and removes the listeners, and a second call throws.
 */
package com.weltatra.yizhiliao.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.weltatra.yizhiliao.R;

/**
 * All six clickable views share btnClickListener(v), which branches on the clicked view's id.
 */
public class CallingChatActivity_ViewBinding implements Unbinder {
  /**
   * The bound activity; unbind sets it to null, which is how a repeated unbind is detected.
   */
  private CallingChatActivity target;

  /**
   * These six fields keep each clicked view, including switchImg, so unbind can still reach them
   * after the activity's fields are cleared.
   */
  private View switchImgView;

  private View closeImgView;

  private View chargeBtnView;

  private View localVideoContainerView;

  private View refuseImgView;

  private View giftImgView;

  /**
   * Every lookup is required: a view id absent from the layout, or a view of another type, throws
   * with the quoted description, so layout ids and this binding must change together.
   */
  @UiThread
  public CallingChatActivity_ViewBinding(final CallingChatActivity target, View source) {
    this.target = target;

    View view;
    target.timeTv = Utils.findRequiredViewAsType(source, R.id.timeTv, "field 'timeTv'", TextView.class);
    // switchImg is both a field and a click target, so one lookup serves both: castView checks the
    // type for the field and the same view gets the listener.
    view = Utils.findRequiredView(source, R.id.switchImg, "field 'switchImg' and method 'btnClickListener'");
    target.switchImg = Utils.castView(view, R.id.switchImg, "field 'switchImg'", ImageView.class);
    switchImgView = view;
    // The debouncing listener ignores a tap on any debounced view until the reset posted by the
    // last accepted tap has run on the main thread, so a fast double tap reaches btnClickListener
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.btnClickListener(v);
      }
    });
    target.warnTv = Utils.findRequiredViewAsType(source, R.id.warnTv, "field 'warnTv'", TextView.class);
    target.nameTv = Utils.findRequiredViewAsType(source, R.id.nameTv, "field 'nameTv'", TextView.class);
    target.giftWholeLayout = Utils.findRequiredViewAsType(source, R.id.giftWholeLayout, "field 'giftWholeLayout'", LinearLayout.class);
    target.llgiftcontent = Utils.findRequiredViewAsType(source, R.id.llgiftcontent, "field 'llgiftcontent'", LinearLayout.class);
    target.refuseLayout = Utils.findRequiredViewAsType(source, R.id.refuseLayout, "field 'refuseLayout'", LinearLayout.class);
    // These five have no field in the activity; the binding keeps them only so unbind() can
    // detach their listeners.
    view = Utils.findRequiredView(source, R.id.img_close, "method 'btnClickListener'");
    closeImgView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.btnClickListener(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.chargeBtn, "method 'btnClickListener'");
    chargeBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.btnClickListener(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.local_video_view_container, "method 'btnClickListener'");
    localVideoContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.btnClickListener(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.refuseImg, "method 'btnClickListener'");
    refuseImgView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.btnClickListener(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.giftImg, "method 'btnClickListener'");
    giftImgView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.btnClickListener(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CallingChatActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.timeTv = null;
    target.switchImg = null;
    target.warnTv = null;
    target.nameTv = null;
    target.giftWholeLayout = null;
    target.llgiftcontent = null;
    target.refuseLayout = null;

    // Each listener captures the activity, so removing it drops the view's path back to the
    // activity.
    switchImgView.setOnClickListener(null);
    switchImgView = null;
    closeImgView.setOnClickListener(null);
    closeImgView = null;
    chargeBtnView.setOnClickListener(null);
    chargeBtnView = null;
    localVideoContainerView.setOnClickListener(null);
    localVideoContainerView = null;
    refuseImgView.setOnClickListener(null);
    refuseImgView = null;
    giftImgView.setOnClickListener(null);
    giftImgView = null;
  }
}
