/*
 * Connects SelfNewFragment's view fields to the views in an inflated layout and later releases
 * them. The constructor looks up each field's ID in source and casts the view to the field's type.
 * unbind sets every field back to null so the fragment stops holding its views. The binding keeps
 * its target only until unbind, so it can be unbound just once.
 */
package com.weltatra.yizhiliao.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weltatra.yizhiliao.R;

public class SelfNewFragment_ViewBinding implements Unbinder {
  private SelfNewFragment target;

  /**
   * Each lookup fails with an error naming the field from its description string when the ID is
   * absent from source or the view has another type; such a failure stops the constructor, leaving
   * later fields unset.
   */
  @UiThread
  public SelfNewFragment_ViewBinding(SelfNewFragment target, View source) {
    this.target = target;

    target.avatarImg = Utils.findRequiredViewAsType(source, R.id.avatarImg, "field 'avatarImg'", ImageView.class);
    target.memeTv = Utils.findRequiredViewAsType(source, R.id.memeTv, "field 'memeTv'", TextView.class);
    target.memeIDTv = Utils.findRequiredViewAsType(source, R.id.memeIDTv, "field 'memeIDTv'", TextView.class);
    target.bgLayout = Utils.findRequiredViewAsType(source, R.id.bgLayout, "field 'bgLayout'", RelativeLayout.class);
    target.tabVideoLayout = Utils.findRequiredViewAsType(source, R.id.tabVideoLayout, "field 'tabVideoLayout'", LinearLayout.class);
    target.tabPicLayout = Utils.findRequiredViewAsType(source, R.id.tabPicLayout, "field 'tabPicLayout'", LinearLayout.class);
    target.tabInfoLayout = Utils.findRequiredViewAsType(source, R.id.tabInfoLayout, "field 'tabInfoLayout'", LinearLayout.class);
    target.cursorImg = Utils.findRequiredViewAsType(source, R.id.cursorImg, "field 'cursorImg'", ImageView.class);
    target.cursorLayout = Utils.findRequiredViewAsType(source, R.id.cursorLayout, "field 'cursorLayout'", LinearLayout.class);
    target.fragmentviewPager = Utils.findRequiredViewAsType(source, R.id.fragmentviewPager, "field 'fragmentviewPager'", ViewPager.class);
    target.contentLayout = Utils.findRequiredViewAsType(source, R.id.contentLayout, "field 'contentLayout'", LinearLayout.class);
    target.settingImg = Utils.findRequiredViewAsType(source, R.id.settingImg, "field 'settingImg'", ImageView.class);
    target.editImg = Utils.findRequiredViewAsType(source, R.id.editImg, "field 'editImg'", ImageView.class);
    target.topLayoutt = Utils.findRequiredViewAsType(source, R.id.topLayoutt, "field 'topLayoutt'", RelativeLayout.class);
    target.viewpagerLayout = Utils.findRequiredViewAsType(source, R.id.viewpagerLayout, "field 'viewpagerLayout'", LinearLayout.class);
    target.whoLayout = Utils.findRequiredViewAsType(source, R.id.whoLayout, "field 'whoLayout'", LinearLayout.class);
    target.imagebg = Utils.findRequiredViewAsType(source, R.id.imagebg, "field 'imagebg'", ImageView.class);
    target.img_level = Utils.findRequiredViewAsType(source, R.id.img_level, "field 'img_level'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SelfNewFragment target = this.target;
    // A second call finds target null and throws, so double unbinding is reported rather than
    // ignored.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields so the guard above catches any repeat call.
    this.target = null;

    // After this every view field reads null; code that may run later has to check the fragment's
    // state before touching them.
    target.avatarImg = null;
    target.memeTv = null;
    target.memeIDTv = null;
    target.bgLayout = null;
    target.tabVideoLayout = null;
    target.tabPicLayout = null;
    target.tabInfoLayout = null;
    target.cursorImg = null;
    target.cursorLayout = null;
    target.fragmentviewPager = null;
    target.contentLayout = null;
    target.settingImg = null;
    target.editImg = null;
    target.topLayoutt = null;
    target.viewpagerLayout = null;
    target.whoLayout = null;
    target.imagebg = null;
    target.img_level = null;
  }
}
