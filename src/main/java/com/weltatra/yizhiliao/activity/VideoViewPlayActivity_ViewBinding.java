/*
 * Connects VideoViewPlayActivity's player-screen fields to the views of its layout and routes taps
 * on its buttons to the activity's onClick. The constructor looks each view up in the given root
 * and assigns twenty fields, among them the PLVideoView player, the like and rank views and the
 * loading and finish overlays. It also gives each clickable view a debouncing listener. unbind
 * undoes this exactly once: it clears every field and removes every listener, and a second call
 * throws.
 */
package com.weltatra.yizhiliao.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pili.pldroid.player.widget.PLVideoView;
import com.weltatra.yizhiliao.R;

/**
 * All eight clickable views share onClick(v), which branches on the clicked view's id.
 */
public class VideoViewPlayActivity_ViewBinding implements Unbinder {
  /**
   * The bound activity; unbind sets it to null, which is what makes a repeated unbind throw.
   */
  private VideoViewPlayActivity target;

  /**
   * These eight fields keep each clicked view, both the five that also have activity fields and
   * the three that don't, so unbind can reach them after the activity's fields are cleared.
   */
  private View avatarImgView;

  private View imgLikeView;

  private View btnCloseView;

  private View viewRankingListView;

  private View btnReplayView;

  private View btnCallView;

  private View videoChatLayoutView;

  private View messageLayoutView;

  /**
   * Each lookup is required: a view id absent from the layout, or a view of another type, throws
   * with the quoted description, so layout ids and this binding must change together.
   */
  @UiThread
  public VideoViewPlayActivity_ViewBinding(final VideoViewPlayActivity target, View source) {
    this.target = target;

    View view;
    // For views that are both field and click target, one lookup serves both: castView checks the
    // type for the field and the same view gets the listener.
    view = Utils.findRequiredView(source, R.id.avatarImg, "field 'avatarImg' and method 'onClick'");
    target.avatarImg = Utils.castView(view, R.id.avatarImg, "field 'avatarImg'", ImageView.class);
    avatarImgView = view;
    // The debouncing listener ignores a tap on any debounced view until the reset posted by the
    // last accepted tap has run on the main thread, so a fast double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_like, "field 'img_like' and method 'onClick'");
    target.img_like = Utils.castView(view, R.id.img_like, "field 'img_like'", ImageView.class);
    imgLikeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Display-only views: they are found and typed but given no listener.
    target.txt_like = Utils.findRequiredViewAsType(source, R.id.txt_like, "field 'txt_like'", TextView.class);
    target.memberNameTv = Utils.findRequiredViewAsType(source, R.id.memberNameTv, "field 'memberNameTv'", TextView.class);
    target.priceDescTv = Utils.findRequiredViewAsType(source, R.id.priceDescTv, "field 'priceDescTv'", TextView.class);
    target.memeTv = Utils.findRequiredViewAsType(source, R.id.memeTv, "field 'memeTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_close, "field 'btn_close' and method 'onClick'");
    target.btn_close = Utils.castView(view, R.id.btn_close, "field 'btn_close'", ImageView.class);
    btnCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.view_ranking_list, "field 'view_ranking_list' and method 'onClick'");
    target.view_ranking_list = Utils.castView(view, R.id.view_ranking_list, "field 'view_ranking_list'", LinearLayout.class);
    viewRankingListView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.ly_rank = Utils.findRequiredViewAsType(source, R.id.ly_rank, "field 'ly_rank'", LinearLayout.class);
    target.view_info = Utils.findRequiredViewAsType(source, R.id.view_info, "field 'view_info'", LinearLayout.class);
    target.ly_loding = Utils.findRequiredViewAsType(source, R.id.ly_loding, "field 'ly_loding'", RelativeLayout.class);
    target.view_online = Utils.findRequiredViewAsType(source, R.id.view_online, "field 'view_online'", TextView.class);
    target.view_offline = Utils.findRequiredViewAsType(source, R.id.view_offline, "field 'view_offline'", TextView.class);
    target.view_busy = Utils.findRequiredViewAsType(source, R.id.view_busy, "field 'view_busy'", TextView.class);
    // Bound as PLVideoView, so the layout must declare that class at this id or the typed lookup
    // throws.
    target.videoView = Utils.findRequiredViewAsType(source, R.id.videoView, "field 'videoView'", PLVideoView.class);
    target.progressbar_degree = Utils.findRequiredViewAsType(source, R.id.progressbar_degree, "field 'progressbar_degree'", ProgressBar.class);
    target.play_finish = Utils.findRequiredViewAsType(source, R.id.play_finish, "field 'play_finish'", LinearLayout.class);
    target.pb_load = Utils.findRequiredViewAsType(source, R.id.pb_load, "field 'pb_load'", ProgressBar.class);
    target.img_bg = Utils.findRequiredViewAsType(source, R.id.img_bg, "field 'img_bg'", ImageView.class);
    // btn_replay is a LinearLayout, not a button, yet takes clicks the same way; its field type
    // must match the layout's view type.
    view = Utils.findRequiredView(source, R.id.btn_replay, "field 'btn_replay' and method 'onClick'");
    target.btn_replay = Utils.castView(view, R.id.btn_replay, "field 'btn_replay'", LinearLayout.class);
    btnReplayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The call, video-chat and message buttons have no field in the activity; the binding keeps
    // them only so unbind() can detach their listeners.
    view = Utils.findRequiredView(source, R.id.btn_call, "method 'onClick'");
    btnCallView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.videoChat_layout, "method 'onClick'");
    videoChatLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.message_layout, "method 'onClick'");
    messageLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoViewPlayActivity target = this.target;
    // Reading target into a local and nulling the field first means a second unbind fails fast
    // instead of clearing the views twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // All twenty activity fields are cleared, so activity code that runs after unbind sees null
    // views.
    target.avatarImg = null;
    target.img_like = null;
    target.txt_like = null;
    target.memberNameTv = null;
    target.priceDescTv = null;
    target.memeTv = null;
    target.btn_close = null;
    target.view_ranking_list = null;
    target.ly_rank = null;
    target.view_info = null;
    target.ly_loding = null;
    target.view_online = null;
    target.view_offline = null;
    target.view_busy = null;
    target.videoView = null;
    target.progressbar_degree = null;
    target.play_finish = null;
    target.pb_load = null;
    target.img_bg = null;
    target.btn_replay = null;

    // Each listener captures the activity, so removing it drops the view's path back to the
    // activity; all eight stored views are released here in constructor order.
    avatarImgView.setOnClickListener(null);
    avatarImgView = null;
    imgLikeView.setOnClickListener(null);
    imgLikeView = null;
    btnCloseView.setOnClickListener(null);
    btnCloseView = null;
    viewRankingListView.setOnClickListener(null);
    viewRankingListView = null;
    btnReplayView.setOnClickListener(null);
    btnReplayView = null;
    btnCallView.setOnClickListener(null);
    btnCallView = null;
    videoChatLayoutView.setOnClickListener(null);
    videoChatLayoutView = null;
    messageLayoutView.setOnClickListener(null);
    messageLayoutView = null;
  }
}
