/*
 * Connects VideoChatAnchorActivity's fields to the views in its layout, and sends clicks on five
 * views to the activity's btnClickListener. Each click passes the clicked view, so a single method
 * handles them all. Three of the clickable views — the local video container, the close image and
 * the charge button — have no field in the activity. This class holds them only so that unbind can
 * detach their listeners. unbind clears the nine activity fields and all five listeners, and
 * throws if the binding was already cleared.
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

public class VideoChatAnchorActivity_ViewBinding implements Unbinder {
  private VideoChatAnchorActivity target;

  /**
   * The binding keeps five view references, one for each clickable view, because unbind must reach
   * every listener it set.
   */
  private View giftImgView;

  private View switchImgView;

  private View localVideoContainerView;

  private View closeImgView;

  private View chargeBtnView;

  @UiThread
  public VideoChatAnchorActivity_ViewBinding(final VideoChatAnchorActivity target, View source) {
    this.target = target;

    View view;
    target.nameTv = Utils.findRequiredViewAsType(source, R.id.nameTv, "field 'nameTv'", TextView.class);
    target.timeTv = Utils.findRequiredViewAsType(source, R.id.timeTv, "field 'timeTv'", TextView.class);
    // The description names both the field and btnClickListener, so an error from a missing id
    // shows both uses of giftImg.
    view = Utils.findRequiredView(source, R.id.giftImg, "field 'giftImg' and method 'btnClickListener'");
    target.giftImg = Utils.castView(view, R.id.giftImg, "field 'giftImg'", ImageView.class);
    giftImgView = view;
    // ButterKnife's DebouncingOnClickListener drops a click that follows another one immediately,
    // so a double tap does not run btnClickListener twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.btnClickListener(v);
      }
    });
    target.giftLayout = Utils.findRequiredViewAsType(source, R.id.giftLayout, "field 'giftLayout'", LinearLayout.class);
    target.llgiftcontent = Utils.findRequiredViewAsType(source, R.id.llgiftcontent, "field 'llgiftcontent'", LinearLayout.class);
    target.giftWholeLayout = Utils.findRequiredViewAsType(source, R.id.giftWholeLayout, "field 'giftWholeLayout'", LinearLayout.class);
    target.warnTv = Utils.findRequiredViewAsType(source, R.id.warnTv, "field 'warnTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.switchImg, "field 'switchImg' and method 'btnClickListener'");
    target.switchImg = Utils.castView(view, R.id.switchImg, "field 'switchImg'", ImageView.class);
    switchImgView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.btnClickListener(v);
      }
    });
    target.ly_loding = Utils.findRequiredViewAsType(source, R.id.ly_loding, "field 'ly_loding'", RelativeLayout.class);
    // This view is looked up only for its click. It is stored in localVideoContainerView rather
    // than in the activity, which has no field for it.
    view = Utils.findRequiredView(source, R.id.local_video_view_container, "method 'btnClickListener'");
    localVideoContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.btnClickListener(v);
      }
    });
    // The close image and the charge button are bound the same way, by click only. The activity
    // sees them solely through the view passed to btnClickListener.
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
  }

  @Override
  @CallSuper
  public void unbind() {
    // The local copy lets this.target be set to null before the old target's fields are cleared. A
    // second call then finds null and throws.
    VideoChatAnchorActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nameTv = null;
    target.timeTv = null;
    target.giftImg = null;
    target.giftLayout = null;
    target.llgiftcontent = null;
    target.giftWholeLayout = null;
    target.warnTv = null;
    target.switchImg = null;
    target.ly_loding = null;

    // Listeners are detached only after the fields are nulled. These five references are separate
    // from the activity's fields, so they are all still valid here.
    giftImgView.setOnClickListener(null);
    giftImgView = null;
    switchImgView.setOnClickListener(null);
    switchImgView = null;
    localVideoContainerView.setOnClickListener(null);
    localVideoContainerView = null;
    closeImgView.setOnClickListener(null);
    closeImgView = null;
    chargeBtnView.setOnClickListener(null);
    chargeBtnView = null;
  }
}
