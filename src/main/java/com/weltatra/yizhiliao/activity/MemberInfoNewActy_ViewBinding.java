/*
 * Binds the view fields of MemberInfoNewActy to views found by id under a source view, and later
 * clears them. The constructor looks up each required view, checks its type, and stores it
 * straight into the target's fields. The ranking-list view also gets a click listener that
 * forwards to target.rankClick(). Call unbind once after construction: it nulls every bound field
 * and detaches that listener, and a second call throws IllegalStateException.
 */
package com.weltatra.yizhiliao.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.weltatra.yizhiliao.R;

public class MemberInfoNewActy_ViewBinding implements Unbinder {
  /**
   * Target activity whose fields are filled in; unbind sets it to null, which is how a repeated
   * unbind is detected.
   */
  private MemberInfoNewActy target;

  /**
   * Kept separately from the target's field so unbind can still reach the view to remove its
   * listener after the target reference is dropped.
   */
  private View rankingListView;

  @UiThread
  public MemberInfoNewActy_ViewBinding(final MemberInfoNewActy target, View source) {
    this.target = target;

    View view;
    // Each lookup is required, so a missing id or a view of another type fails right here at
    // construction. The quoted string names the field in that error.
    target.messageLayout = Utils.findRequiredViewAsType(source, R.id.message_layout, "field 'messageLayout'", LinearLayout.class);
    target.mVideoChatLayout = Utils.findRequiredViewAsType(source, R.id.videoChat_layout, "field 'mVideoChatLayout'", LinearLayout.class);
    target.photoViewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'photoViewPager'", ViewPager.class);
    target.memberNameTv = Utils.findRequiredViewAsType(source, R.id.memberNameTv, "field 'memberNameTv'", TextView.class);
    target.memeTv = Utils.findRequiredViewAsType(source, R.id.memeTv, "field 'memeTv'", TextView.class);
    target.sexTv = Utils.findRequiredViewAsType(source, R.id.sexTv, "field 'sexTv'", TextView.class);
    target.xingzuoTv = Utils.findRequiredViewAsType(source, R.id.xingzuoTv, "field 'xingzuoTv'", TextView.class);
    target.priceDescTv = Utils.findRequiredViewAsType(source, R.id.priceDescTv, "field 'priceDescTv'", TextView.class);
    target.indicators = Utils.findRequiredViewAsType(source, R.id.indicators, "field 'indicators'", LinearLayout.class);
    target.functionLayout = Utils.findRequiredViewAsType(source, R.id.functionLayout, "field 'functionLayout'", LinearLayout.class);
    // cursorLine is stored as a plain View, so it is looked up without a type cast.
    target.cursorLine = Utils.findRequiredView(source, R.id.cursorLine, "field 'cursorLine'");
    target.text1 = Utils.findRequiredViewAsType(source, R.id.text1, "field 'text1'", TextView.class);
    target.text2 = Utils.findRequiredViewAsType(source, R.id.text2, "field 'text2'", TextView.class);
    target.titleLayout = Utils.findRequiredViewAsType(source, R.id.titleLayout, "field 'titleLayout'", LinearLayout.class);
    target.tabChildLayout = Utils.findRequiredViewAsType(source, R.id.tabChildLayout, "field 'tabChildLayout'", RelativeLayout.class);
    target.fragmentviewPager = Utils.findRequiredViewAsType(source, R.id.fragmentviewPager, "field 'fragmentviewPager'", ViewPager.class);
    target.topBarTitleTv = Utils.findRequiredViewAsType(source, R.id.top_bar_titleTv, "field 'topBarTitleTv'", TextView.class);
    target.topBarBackImg = Utils.findRequiredViewAsType(source, R.id.top_bar_backImg, "field 'topBarBackImg'", ImageView.class);
    target.gift_layout = Utils.findRequiredViewAsType(source, R.id.gift_layout, "field 'gift_layout'", ImageView.class);
    target.charge_layout = Utils.findRequiredViewAsType(source, R.id.charge_layout, "field 'charge_layout'", ImageView.class);
    // The field mFavourBtn is bound to the view with id zanCountTv, so the field name and the id
    // do not match.
    target.mFavourBtn = Utils.findRequiredViewAsType(source, R.id.zanCountTv, "field 'mFavourBtn'", TextView.class);
    target.topRightImg = Utils.findRequiredViewAsType(source, R.id.top_bar_rightImg, "field 'topRightImg'", ImageView.class);
    target.bottomLayout = Utils.findRequiredViewAsType(source, R.id.bottomLayout, "field 'bottomLayout'", LinearLayout.class);
    target.topbarLayout = Utils.findRequiredViewAsType(source, R.id.topbarLayout, "field 'topbarLayout'", RelativeLayout.class);
    // The view is found once and used twice, for the typed field and for the click handler. The
    // description names both so either failure is reported clearly.
    view = Utils.findRequiredView(source, R.id.view_ranking_list, "field 'view_ranking_list' and method 'rankClick'");
    target.view_ranking_list = Utils.castView(view, R.id.view_ranking_list, "field 'view_ranking_list'", LinearLayout.class);
    rankingListView = view;
    // The debouncing listener collapses rapid repeated taps so that rankClick is not fired several
    // times in a burst.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.rankClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MemberInfoNewActy target = this.target;
    // Guards against a second unbind, after which the target fields would already be null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.messageLayout = null;
    target.mVideoChatLayout = null;
    target.photoViewPager = null;
    target.memberNameTv = null;
    target.memeTv = null;
    target.sexTv = null;
    target.xingzuoTv = null;
    target.priceDescTv = null;
    target.indicators = null;
    target.functionLayout = null;
    target.cursorLine = null;
    target.text1 = null;
    target.text2 = null;
    target.titleLayout = null;
    target.tabChildLayout = null;
    target.fragmentviewPager = null;
    target.topBarTitleTv = null;
    target.topBarBackImg = null;
    target.gift_layout = null;
    target.charge_layout = null;
    target.mFavourBtn = null;
    target.topRightImg = null;
    target.bottomLayout = null;
    target.topbarLayout = null;
    target.view_ranking_list = null;

    // Removing the listener breaks the view's reference to the anonymous listener, which holds the
    // activity.
    rankingListView.setOnClickListener(null);
    rankingListView = null;
  }
}
