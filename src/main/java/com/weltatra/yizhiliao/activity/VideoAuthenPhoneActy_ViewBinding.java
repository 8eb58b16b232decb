/*
 * Connects VideoAuthenPhoneActy's fields to the views in its layout. Only the back image gets a
 * click listener, which calls backKeyPress; finishLayout is bound as a plain field, and the
 * activity sets its click listener in initEvent. unbind clears the fields and removes the back
 * image's listener. Calling unbind a second time throws.
 */
package com.weltatra.yizhiliao.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.weltatra.yizhiliao.R;

public class VideoAuthenPhoneActy_ViewBinding implements Unbinder {
  private VideoAuthenPhoneActy target;

  /**
   * The back image is kept here only so that unbind can remove its listener.
   */
  private View backImgView;

  @UiThread
  public VideoAuthenPhoneActy_ViewBinding(final VideoAuthenPhoneActy target, View source) {
    this.target = target;

    View view;
    target.topBarTitleTv = Utils.findRequiredViewAsType(source, R.id.top_bar_titleTv, "field 'topBarTitleTv'", TextView.class);
    // The description names both the field and backKeyPress, so an error from a missing id shows
    // both uses of the view.
    view = Utils.findRequiredView(source, R.id.top_bar_backImg, "field 'topBarBackImg' and method 'backKeyPress'");
    target.topBarBackImg = Utils.castView(view, R.id.top_bar_backImg, "field 'topBarBackImg'", ImageView.class);
    backImgView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.backKeyPress();
      }
    });
    // findRequiredViewAsType looks up a view and casts it in one step. It is used for every view
    // that needs no listener.
    target.phoneEditText = Utils.findRequiredViewAsType(source, R.id.editText, "field 'phoneEditText'", EditText.class);
    target.finishLayout = Utils.findRequiredViewAsType(source, R.id.finishLayout, "field 'finishLayout'", LinearLayout.class);
    target.guildEditText = Utils.findRequiredViewAsType(source, R.id.gonghuieditText, "field 'guildEditText'", EditText.class);
    target.bgLayout = Utils.findRequiredViewAsType(source, R.id.bgLayout, "field 'bgLayout'", RelativeLayout.class);
    target.lightImg = Utils.findRequiredViewAsType(source, R.id.lightImg, "field 'lightImg'", ImageView.class);
    target.contentLayout = Utils.findRequiredViewAsType(source, R.id.contentLayout, "field 'contentLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The null check on the old target turns a repeated unbind into an IllegalStateException.
    // Without it, the method would fail on backImgView after that field was nulled.
    VideoAuthenPhoneActy target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.topBarTitleTv = null;
    target.topBarBackImg = null;
    target.phoneEditText = null;
    target.finishLayout = null;
    target.guildEditText = null;
    target.bgLayout = null;
    target.lightImg = null;
    target.contentLayout = null;

    // Removing the listener drops the anonymous class, and with it the reference that class holds
    // to the activity.
    backImgView.setOnClickListener(null);
    backImgView = null;
  }
}
