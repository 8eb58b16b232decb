/*
 * Looks up the chat screen's views in a source view, stores them in ChatActivity's fields and
 * attaches debounced click listeners. The back image calls backPressEvent, and every other
 * clickable view calls btnClickListener with the clicked view. The constructor fills both the
 * activity's fields and this object's private View references, which unbind later uses to detach
 * listeners before clearing everything. unbind works once; a second call finds target null and
 * throws. Views used only for clicks, such as the send and gift buttons, get no field on the
 * activity.
 */
package com.weltatra.yizhiliao.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.weltatra.yizhiliao.R;
import com.weltatra.yizhiliao.view.SwipyRefreshLayout;

public class ChatActivity_ViewBinding implements Unbinder {
  /**
   * Kept so unbind can clear the activity's fields; unbind sets it to null, which marks the
   * binding as released.
   */
  private ChatActivity target;

  /**
   * These View references exist only so unbind can remove click listeners. A view that is both a
   * field and a click target is held here as well as on the activity.
   */
  private View backImgView;

  private View rightImgView;

  private View nicknameView;

  private View sendMessageView;

  private View userImgView;

  private View sendImgBtnView;

  private View sendBtnView;

  private View videoChatBtnView;

  private View giftBtnView;

  private View chargeBtnView;

  private View giftBottomLayoutView;

  @UiThread
  public ChatActivity_ViewBinding(final ChatActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent from source, and the description string names
    // the field and method in that error. The same found view is then cast, kept for unbind and
    // given its listener.
    view = Utils.findRequiredView(source, R.id.top_bar_backImg, "field 'topBarBackImg' and method 'backPressEvent'");
    target.topBarBackImg = Utils.castView(view, R.id.top_bar_backImg, "field 'topBarBackImg'", ImageView.class);
    backImgView = view;
    // DebouncingOnClickListener ignores repeat clicks that arrive before it re-enables itself, so
    // rapid taps collapse into one backPressEvent call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.backPressEvent();
      }
    });
    view = Utils.findRequiredView(source, R.id.top_bar_rightImg, "field 'topBarRightImg' and method 'btnClickListener'");
    target.topBarRightImg = Utils.castView(view, R.id.top_bar_rightImg, "field 'topBarRightImg'", ImageView.class);
    rightImgView = view;
    // The right image, nickname, input box, user image and all click-only views share
    // btnClickListener, which receives the clicked view and must tell them apart by it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.btnClickListener(v);
      }
    });
    // These are plain field bindings with no click handling. findRequiredViewAsType finds and
    // casts in one step, so no View reference is kept here for them.
    target.swipeTarget = Utils.findRequiredViewAsType(source, R.id.swipe_target, "field 'swipeTarget'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.txt_nickname, "field 'txt_nickname' and method 'btnClickListener'");
    target.txt_nickname = Utils.castView(view, R.id.txt_nickname, "field 'txt_nickname'", TextView.class);
    nicknameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.btnClickListener(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.et_sendmessage, "field 'etSendmessage' and method 'btnClickListener'");
    target.etSendmessage = Utils.castView(view, R.id.et_sendmessage, "field 'etSendmessage'", EditText.class);
    sendMessageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.btnClickListener(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_user, "field 'img_user' and method 'btnClickListener'");
    target.img_user = Utils.castView(view, R.id.img_user, "field 'img_user'", ImageView.class);
    userImgView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.btnClickListener(v);
      }
    });
    target.swipyRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipyRefreshLayout, "field 'swipyRefreshLayout'", SwipyRefreshLayout.class);
    // From here on, views are bound only for clicks, and the activity holds no field for them.
    view = Utils.findRequiredView(source, R.id.sendImgBtn, "method 'btnClickListener'");
    sendImgBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.btnClickListener(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.sendBtn, "method 'btnClickListener'");
    sendBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.btnClickListener(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.videoChatBtn, "method 'btnClickListener'");
    videoChatBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.btnClickListener(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.giftBtn, "method 'btnClickListener'");
    giftBtnView = view;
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
    view = Utils.findRequiredView(source, R.id.giftbottomLayout, "method 'btnClickListener'");
    giftBottomLayoutView = view;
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
    ChatActivity target = this.target;
    // A second unbind throws here instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // This is cleared before anything else, so the guard above catches any later call.
    this.target = null;

    target.topBarBackImg = null;
    target.topBarRightImg = null;
    target.swipeTarget = null;
    target.txt_nickname = null;
    target.etSendmessage = null;
    target.img_user = null;
    target.swipyRefreshLayout = null;

    // Removing the listeners drops the anonymous listeners, which reference the activity through
    // target. The views therefore no longer keep the activity reachable.
    backImgView.setOnClickListener(null);
    backImgView = null;
    rightImgView.setOnClickListener(null);
    rightImgView = null;
    nicknameView.setOnClickListener(null);
    nicknameView = null;
    sendMessageView.setOnClickListener(null);
    sendMessageView = null;
    userImgView.setOnClickListener(null);
    userImgView = null;
    sendImgBtnView.setOnClickListener(null);
    sendImgBtnView = null;
    sendBtnView.setOnClickListener(null);
    sendBtnView = null;
    videoChatBtnView.setOnClickListener(null);
    videoChatBtnView = null;
    giftBtnView.setOnClickListener(null);
    giftBtnView = null;
    chargeBtnView.setOnClickListener(null);
    chargeBtnView = null;
    giftBottomLayoutView.setOnClickListener(null);
    giftBottomLayoutView = null;
  }
}
