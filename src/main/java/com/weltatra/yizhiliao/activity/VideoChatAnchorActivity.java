/*
 * Runs the anchor side of a one-to-one video call. It reads the channel, join key and remote user
 * from the launching intent, configures and joins the call engine, and accepts the signalling
 * invite once the channel is joined. Engine callbacks are moved to the main thread. The remote
 * user's first decoded frame places the two video views and starts CallTimerTask, which ticks once
 * a second through callHandler and renews the join key every sixty ticks. HTTP replies are posted
 * to uiHandler under codes that doHandler handles; code 10305 saves the call, leaves the channel
 * and opens CallingEnd. Gift rows in llgiftcontent come from showGiftItem and are drained by two
 * Timers: one replays giftQueue, one removes stale rows.
 */
package com.weltatra.yizhiliao.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.google.gson.JsonSyntaxException;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.weltatra.web.http.HttpCallback;
import com.weltatra.yizhiliao.R;
import com.weltatra.yizhiliao.net.ApiClient;
import com.weltatra.yizhiliao.base.BaseHttpTask;
import com.weltatra.yizhiliao.base.MyApplication;
import com.weltatra.yizhiliao.broadcast.NoEnouthMoneyReceiver;
import com.weltatra.yizhiliao.db.ChatRecordDao;
import com.weltatra.yizhiliao.entity.Broadcaster;
import com.weltatra.yizhiliao.entity.ChatRecord;
import com.weltatra.yizhiliao.entity.Gifts;
import com.weltatra.yizhiliao.entity.VideoCallRecordEntity;
import com.weltatra.yizhiliao.util.ApiUrls;
import com.weltatra.yizhiliao.util.AppConfig;
import com.weltatra.yizhiliao.util.DensityUtil;
import com.weltatra.yizhiliao.util.DialogUtil;
import com.weltatra.yizhiliao.util.JsonUtil;
import com.weltatra.yizhiliao.util.LogUtil;
import com.weltatra.yizhiliao.util.PrefsUtil;
import com.weltatra.yizhiliao.util.ScreenInfo;
import com.weltatra.yizhiliao.model.agora.AgoraOnlySignal;
import com.weltatra.yizhiliao.result.BroadcasterInfoResult;
import com.weltatra.yizhiliao.result.GiftInfoResult;
import com.weltatra.yizhiliao.result.JoinKeyResult;
import com.weltatra.yizhiliao.result.SendGiftResult;
import com.weltatra.yizhiliao.result.data.JoinKey;
import com.weltatra.yizhiliao.view.CustomRoundView;
import com.weltatra.yizhiliao.view.GiftPanel;
import com.weltatra.yizhiliao.view.MagicTextView;

import io.agora.openvcall.model.AGEventHandler;
import io.agora.openvcall.model.ConstantApp;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;
import io.agora.videoprp.AgoraYuvEnhancer;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements AGEventHandler so that event().addEventHandler(this) in initUIandEvent routes engine
 * callbacks here; deInitUIandEvent removes the handler again.
 */
public class VideoChatAnchorActivity extends VideoChatBaseActivity implements AGEventHandler {

    /**
     * Small overlay container. Its tag is read by the tap handler: "LOCAL" means the local camera
     * is small, so the next tap moves the remote feed here; any other tag makes the next tap
     * restore the local camera here.
     */
    private FrameLayout localContainer;
    /**
     * Full-screen container; it holds the local preview while waiting for the remote user and
     * while the blur toggle is selected.
     */
    private FrameLayout remoteContainer;
    /**
     * Animated with startTransAnimation by CallTimerTask at the fifth tick and at each key
     * renewal.
     */
    @BindView(R.id.warnTv)
    TextView warnTv;
    /**
     * Made visible only once the remote user's first frame has decoded.
     */
    @BindView(R.id.switchImg)
    ImageView switchImg;
    /**
     * 远程用户ID
     */
    private int remoteUid;
    private LinearLayout restTimeLayout;
    private TextView accountText, restTimeText;

    /**
     * 本地用户ID
     */
    private int myUid;
    /**
     * 视频流默认4：3
     */
    float videoAspectRatio = (float) 4 / 3;
    /**
     * Set when engine event 19 starts a key renewal and cleared after the 20104 reply is parsed,
     * so repeated event 19 callbacks don't send more renewKey requests while one is pending.
     */
    private boolean rejoinPending = false;

    @BindView(R.id.ly_loding)
    RelativeLayout ly_loding; // 界面loding

    /**
     * Gift rows are added, merged and removed here by showGiftItem and the two Timers;
     * adjustGiftListMargin sets its top margin.
     */
    @BindView(R.id.llgiftcontent)
    LinearLayout llgiftcontent;


    /**
     * Preprocessing is started in initUIandEvent with lightening 0.7 and smoothness 1.0, and
     * stopped in onDestroy.
     */
    private AgoraYuvEnhancer yuvEnhancer = null;

    private NoEnouthMoneyReceiver noMoneyReceiver;
    /**
     * Created in initUIandEvent and given its selection listener in initEvent.
     */
    private GiftPanel giftPanel;


    //其他参数
    private String broadcasterNickname;
    /**
     * Formatted form of elapsedSeconds shown in timeTv; finishToCallingEnd reads the text of
     * timeTv, not this field.
     */
    private String callTimeText;
    /**
     * Balance taken from a renewed join key or a send-gift reply; passed as a string to
     * AccountActivity when the charge button is pressed.
     */
    private int deposit; //余额
    /**
     * Comes from CallTimerTask's counter, which starts at 1, so it reads 1 at the first tick, 1000
     * ms after the first remote frame, and n at the nth tick.
     */
    private int elapsedSeconds;//接通通话后，通话的秒数
    private String channelId;

    /**
     * Created once in initUIandEvent and first posted from onFirstRemoteVideoDecoded;
     * cancelCallTimer sets it to null, after which the ticks stop for good.
     */
    private CallTimerTask callTimer;
    /**
     * Read only for the peer sustain warning at start; renewed keys go to applyJoinKey through its
     * parameter, not this field.
     */
    private JoinKey joinKey;


    /**
     * Hidden until the first tick; its text is what finishToCallingEnd reports as the call time.
     */
    @BindView(R.id.timeTv)
    TextView timeTv;
    @BindView(R.id.nameTv)
    TextView nameTv;

    /**
     * 点击 mohuImg 时切换本地与远端视图的显示
     */
    View.OnClickListener blurToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Selected means the local camera fills remoteContainer and the small window is
            // hidden. Both containers are emptied first because setupRemoteView leaves any
            // container that already has a child untouched. Deselecting restores the remote feed
            // full screen and the local camera small, tagged "LOCAL".
            if (blurImg.isSelected()) {
                blurImg.setSelected(false);
                blurImg.setImageResource(R.mipmap.icon_mohu_open);
                localContainer.removeAllViews();
                remoteContainer.removeAllViews();
                localContainer.setTag("LOCAL");
                setupRemoteView(remoteContainer, remoteUid);
                setupLocalView(localContainer);
                localContainer.setVisibility(View.VISIBLE);
            } else {
                blurImg.setSelected(true);
                blurImg.setImageResource(R.mipmap.icon_mohu_close);
                localContainer.removeAllViews();
                remoteContainer.removeAllViews();
                localContainer.setTag("REMOTE");
                localContainer.setVisibility(View.GONE);
                setupLocalView(remoteContainer);
            }
        }
    };

    @Override
    protected void preAttachEvent() {
        FullScreen(true);
    }

    @BindView(R.id.giftLayout)
    LinearLayout giftLayout;
    @BindView(R.id.giftImg)
    ImageView giftImg;

    @BindView(R.id.giftWholeLayout)
    LinearLayout giftWholeLayout;


    /**
     * 初始化UI 和 事件
     */
    @Override
    protected void initUIandEvent() {
        //防止息屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE); //防止录屏和截屏

        localContainer = (FrameLayout) findViewById(R.id.local_video_view_container);
        remoteContainer = (FrameLayout) findViewById(R.id.remote_video_view_container);
        restTimeLayout = (LinearLayout) findViewById(R.id.chargeLayout);
        accountText = (TextView) findViewById(R.id.accountTv);
        restTimeText = (TextView) findViewById(R.id.ResttimeTv);

        giftBottomLayout = (RelativeLayout) findViewById(R.id.giftbottomLayout);
        giftPager = (ViewPager) findViewById(R.id.toolbox_pagers_face);
        dotLayout = (LinearLayout) findViewById(R.id.face_dots_container);

        balanceText = (TextView) findViewById(R.id.banlanceTv);
        rechargeText = (TextView) findViewById(R.id.chargeTv);

        blurImg = (ImageView) findViewById(R.id.mohuImg);

        chargeLayout = (LinearLayout) findViewById(R.id.jingbiLayout);
        coinText = (TextView) findViewById(R.id.jingbiTv);

        // Registers this activity for engine callbacks; deInitUIandEvent removes it, so the two
        // calls stay paired.
        event().addEventHandler(this);
        final Intent intent = getIntent();

        yuvEnhancer = new AgoraYuvEnhancer(this);
        yuvEnhancer.SetLighteningFactor(0.7f);       // 0 - 1
        yuvEnhancer.SetSmoothnessFactor(1.0f);       // 0 - 1
        yuvEnhancer.StartPreProcess();


        config().mUid = Integer.valueOf(PrefsUtil.getInstance().getString("my_userid"));
        channelId = intent.getStringExtra("ecHANEL");

        callTimer = new CallTimerTask();

        // The join key and remote user extras are required: a null join key, or a null or
        // non-numeric remote_user extra, throws here before the engine is configured.
        joinKey = (JoinKey) intent.getSerializableExtra("join_entity");
        remoteUid = Integer.parseInt(intent.getStringExtra("remote_user"));
        // -1 skips the warning; any other peer sustain of 1 or less, for example 1, shows the
        // short_one_mintues toast. applyJoinKey repeats this check for each renewed key.
        if (joinKey.getPeerSustain() != -1) {
            if (joinKey.getPeerSustain() <= 1) {
                showToastMSg(getResources().getString(R.string.short_one_mintues));
            }
        }

        // Configuration is done before the join below; the two extras are handed to configEngine
        // as encrKey and encrMode.
        configureEngine(getIntent().getStringExtra("xdL_encr_key_"), getIntent().getStringExtra("tOK_edsx_Mode"));
        myUid = Integer.valueOf(PrefsUtil.getInstance().getString("my_userid"));
        config().mChannel = channelId;
        config().mUid = myUid;
        giftPanel = new GiftPanel(this);



        // A successful join reaches onJoinChannelSuccess, which accepts the signalling invite; the
        // remote user's first frame later arrives through onFirstRemoteVideoDecoded.
        worker().joinChannel(channelId, config().mUid);

        registerNoMoneyReceiver();


        // A Broadcaster passed in the intent is shown at once; otherwise it is fetched by remote
        // uid and shown when BroadcasterInfoTask succeeds, leaving broadcaster unset until then.
        if (getIntent().getSerializableExtra("Object_data") != null) {
            broadcaster = (Broadcaster) getIntent().getSerializableExtra("Object_data");
            showBroadcasterInfo();
        } else {
            loadBroadcasterInfo(String.valueOf(remoteUid));
        }

        MyApplication.getInstance().addActivity(this);

        // The cleanup timer fires every 3000 ms and the replay timer every queueMaxdelay, 500 ms;
        // each runs on its own background thread and both are cancelled in finishToCallingEnd and
        // in onDestroy.
        startGiftCleanupTimer();

        giftQueue.clear();

        startGiftQueueTimer();
    }

    /**
     * 定时从礼物队列中取出礼物显示
     */
    private void startGiftQueueTimer() {

        // Runs on the Timer thread and takes at most one entry per run, so a burst of queued gifts
        // is replayed at no more than two per second.
        TimerTask giftQueueTask = new TimerTask() {
            @Override
            public void run() {
                if (giftQueue.size() > 0) {

                    int childCount = llgiftcontent.getChildCount();

                    // With no rows on screen the head entry stays queued until a row is added.
                    if (childCount < 1) return;

                    String tag = llgiftcontent.getChildAt(childCount - 1).getTag().toString();

                    // The head is replayed when fewer than two rows are shown or when it matches
                    // the last row, where it merges as an extra count. Example: with rows "5:1"
                    // and "7:2", head "7:2" is replayed and the last row becomes x2, while head
                    // "9:2" waits until the cleanup timer leaves one row.
                    if (childCount < 2 || giftQueue.get(0).get("tag").equals(tag)) {

                        HashMap<String, Object> map = giftQueue.get(0);
                        final String queuedTag = (String) map.get("tag");
                        final int gifttype = (int) map.get("gifttype");
                        final Gifts gifts = (Gifts) map.get("gifts");

                        // The entry is removed on the Timer thread before the post, so the next
                        // run already sees the following entry even if this row isn't drawn yet.
                        giftQueue.remove(0);

                        // View changes must happen on the main thread, so the replay is posted
                        // there with safe false, which never puts it back in the queue.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showGiftItem(queuedTag, gifts, gifttype, false);
                            }
                        });

                    }


                }
            }
        };

        giftQueueTimer = new Timer();
        giftQueueTimer.schedule(giftQueueTask, 0L, queueMaxdelay);
    }

    /**
     * Plays giftOutAnim on the row at index on the main thread and removes the child at the same
     * index once the animation ends. The listener on the shared animation is replaced at each
     * call.
     */
    private void animateOutGift(final int index) {

        final View childAt = llgiftcontent.getChildAt(index);

        giftOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                llgiftcontent.removeViewAt(index);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                childAt.startAnimation(giftOutAnim);

            }
        });
    }

    /**
     * Timers for gift cleanup and gift replay; a cancelled java.util.Timer can't be scheduled
     * again, so each is created only in its start method.
     */
    private Timer giftCleanupTimer, giftQueueTimer;

    /**
     * 定时移除显示超过3秒的礼物条目
     */
    private void startGiftCleanupTimer() {
        // Checks rows from the top and animates out the first whose avatar timestamp, refreshed
        // whenever the row's count grows, is at least 3000 ms old; returning after one match
        // limits removal to one row per run.
        TimerTask giftCleanupTask = new TimerTask() {
            @Override
            public void run() {
                if (llgiftcontent == null) {
                    giftCleanupTimer.cancel();
                }
                int childCount = llgiftcontent != null ? llgiftcontent.getChildCount() : 0;
                for (int i = 0; i < childCount; i++) {

                    CustomRoundView rv = (CustomRoundView) llgiftcontent.getChildAt(i).findViewById(R.id.crvheadimage);
                    long time = (long) rv.getTag();

                    long delay = System.currentTimeMillis() - time;

                    // Example: a row last updated 3200 ms ago is removed now; one updated 2900 ms
                    // ago waits for the next run, about 5900 ms after its update.
                    if (delay >= 3000L) {

                        animateOutGift(i);

                        return;
                    }
                }

            }
        };

        giftCleanupTimer = new Timer();
        giftCleanupTimer.schedule(giftCleanupTask, 0L, 3000L);
    }

    /**
     * An empty uid is ignored; otherwise BroadcasterInfoTask runs a GET on the broadcaster info
     * URL for that uid.
     */
    private void loadBroadcasterInfo(String uid) {
        if (TextUtils.isEmpty(uid)) return;
        new BroadcasterInfoTask(
                this, null).execute(ApiUrls.getBroadcasterInfoUrl(uid));
    }

    /**
     * Keeps the nickname in broadcasterNickname and shows it in nameTv; used on the intent path
     * and after a successful BroadcasterInfoTask fetch.
     */
    private void showBroadcasterInfo() {
        broadcaster.getPortrait();
        broadcasterNickname = broadcaster.getNickname();
        nameTv.setText(broadcaster.getNickname());


        String tipMsg = String.format(getResources().getString(R.string.video_witch), broadcasterNickname);

    }

    /**
     * Listens for the "no_enouth_money" broadcast; when it arrives a prompt dialog is shown whose
     * button stops the call timer and asks the server to end the call. The receiver is
     * unregistered in onDestroy.
     */
    private void registerNoMoneyReceiver() {
        noMoneyReceiver = new NoEnouthMoneyReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("no_enouth_money");
        registerReceiver(noMoneyReceiver, intentFilter);
        noMoneyReceiver.setNoMoneyListener(new NoEnouthMoneyReceiver.NoMoneyListener() {
            @Override
            public void onNoMoney() {
                DialogUtil.showPromptDialog(VideoChatAnchorActivity.this, getResources().getString(R.string.prompt),
                        getResources().getString(R.string.custom_not_enough),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                cancelCallTimer();//为了防止，计时导致余额一直减少
                                requestEndCall();
                            }
                        });
            }
        });
    }

    /**
     * The success and the failure callback both post message 10305, so the local hang-up in
     * doHandler runs whether or not the server accepted the request; a failure posts an empty
     * string as the message object.
     */
    private void requestEndCall() {
        ApiClient.getInstance().endCall(channelId, new HttpCallback() {
            @Override
            public void onSuccess(String message) {
                uiHandler.obtainMessage(10305, message).sendToTarget();
            }

            @Override
            public void onFailure(Map<String, ?> error) {
                uiHandler.obtainMessage(10305, "").sendToTarget();
            }
        });
    }

    /**
     * 配置声网引擎
     *
     * @param encrKey
     * @param encrMode
     */
    private void configureEngine(String encrKey, String encrMode) {
        // 配置视频模块
        int profile_index = ConstantApp.VIDEO_PROFILES[3];
        // A deviceLevel above 1 picks VIDEO_PROFILES[2] instead of the default VIDEO_PROFILES[3]:
        // level 2 uses index 2, levels 0 and 1 use index 3.
        if (MyApplication.deviceLevel > 1) {
            profile_index = ConstantApp.VIDEO_PROFILES[2];
        }

        worker().configEngine(profile_index, encrKey, encrMode);
    }

    /**
     * Leaves the channel, stops the preview and removes the engine callbacks added in
     * initUIandEvent.
     */
    @Override
    protected void deInitUIandEvent() {
        leaveAgoraChannel();
        event().removeEventHandler(this);
    }

    @Override
    protected int layoutRes() {
        return R.layout.activity_video_chat_anchor;
    }

    /**
     * Releases what this activity started: the receiver, the call timer, both gift timers, the
     * channel, any DialogUtil dialog, the signalling handler and the YUV preprocessing; resumed
     * goes back to false.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (noMoneyReceiver != null) {
            unregisterReceiver(noMoneyReceiver);
        }
        // noMoneyReceiver is always assigned in registerNoMoneyReceiver before this runs.
        noMoneyReceiver.clearListener();

        cancelCallTimer();
        if (giftCleanupTimer != null) {
            giftCleanupTimer.cancel();
        }
        if (giftQueueTimer != null) {
            giftQueueTimer.cancel();
        }
        rtcEngine().leaveChannel();
        DialogUtil.dismissDialog();
        AgoraOnlySignal.getInstance().removeHandler();
        if (yuvEnhancer != null) {
            yuvEnhancer.StopPreProcess();
        }
        resumed = false;
    }

    /**
     * Sends the gift's uid, the second argument (remoteUid at both call sites) and count as
     * strings. On success the raw reply becomes message 20107, with the gift serialized to JSON in
     * the message data so doHandler can rebuild the Gifts object and show its row.
     */
    private void sendGift(final Gifts gift, int gifttype, int count) {

        ApiClient.getInstance().sendGift(String.valueOf(gift.getUid()),
                String.valueOf(gifttype), String.valueOf(count), new HttpCallback() {
                    @Override
                    public void onSuccess(String message) {

                        Message msg = new Message();

                        msg.what = 20107;
                        msg.obj = message;

                        Bundle data = new Bundle();

                        String jstr = JsonUtil.toJson(gift);

                        data.putString("gift", jstr);
                        msg.setData(data);
                        uiHandler.sendMessage(msg);

                    }
                });
    }


    /**
     * Starts the local preview, wires gift selection, panel closing and the blur toggle, and
     * zeroes the two price totals; giftDiamondTotal is static and would otherwise keep its value
     * from an earlier instance.
     */
    @Override
    protected void initEvent() {
        super.initEvent();

        startLocalPreview();

        giftPanel.setGiftSelectListener(new GiftPanel.GiftSelectListener() {
            @Override
            public void onGiftClick(int position) {
                // position indexes the shared MyApplication.giftList, which is checked only for
                // being non-empty; each click sends one gift to remoteUid.
                if (MyApplication.giftList.size() > 0) {
                    Gifts gifts = MyApplication.giftList.get(position);
                    sendGift(gifts,
                            remoteUid, 1);
                }

            }
        });

        // Tapping the panel background hides it and moves the gift list back to radix 2, undoing
        // the radix 3 set when the gift button opened it.
        giftBottomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                giftBottomLayout.setVisibility(View.GONE);
                adjustGiftListMargin(2);
            }
        });

        blurImg.setOnClickListener(blurToggleListener);

        priceOffset = 0;
        giftDiamondTotal = 0;

    }


    /**
     * Set to 1 when the gift button opens the panel; showGiftItem and message 20102 set it from
     * the gift uid, 0 for uid -1 and 1 otherwise. Only 1 makes showGiftItem fill a row's icon and
     * description.
     */
    private int giftType = -1;

    @OnClick({R.id.img_close, R.id.local_video_view_container, R.id.giftImg,
            R.id.switchImg, R.id.chargeBtn})
    public void btnClickListener(View view) {
        switch (view.getId()) {
            case R.id.img_close:                      //关闭按钮
                showLeaveDialog();

                break;

            case R.id.local_video_view_container:

                // Tapping the small window swaps the feeds. Both containers are emptied first
                // since setupRemoteView skips an occupied container. With tag "LOCAL" the remote
                // feed moves into the small window, the local camera goes full screen and the tag
                // becomes "REMOTE"; any other tag swaps back.
                localContainer.removeAllViews();
                remoteContainer.removeAllViews();

                if (localContainer.getTag().equals("LOCAL")) {
                    localContainer.setTag("REMOTE");
                    setupRemoteView(localContainer, remoteUid);
                    setupLocalView(remoteContainer);
                } else {
                    localContainer.setTag("LOCAL");
                    setupRemoteView(remoteContainer, remoteUid);
                    setupLocalView(localContainer);
                }

                break;
            case R.id.giftImg:
                giftType = 1;
                // Radix 3 lifts the gift list while the panel is open; on a 1920-pixel screen the
                // top margin goes from 960 to 640 pixels, each minus 50 dp in pixels.
                adjustGiftListMargin(3);
                giftBottomLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.switchImg:
                rtcEngine().switchCamera();
                break;

            case R.id.chargeBtn:
                intentActivity(AccountActivity.class, deposit + "");
                break;
            default:
                break;
        }
    }

    /**
     * Back opens the leave dialog; false is returned for every key and the superclass method isn't
     * called.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {//返回按钮
            showLeaveDialog();
        }
        return false;
    }

    /**
     * 显示提示挂断通话dialog
     */
    private void showLeaveDialog() {
        // Confirming asks the server to end the call, which reaches message 10305 either way; the
        // cancel button only closes the dialog.
        DialogUtil.showConfirmDialog(VideoChatAnchorActivity.this, true,
                R.string.prompt, R.string.loginout_chat, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestEndCall();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
    }


    /**
     * Any remote video state change shows the weak-signal toast, posted to the main thread because
     * it touches the UI.
     */
    @Override
    public void onRemoteVideoStateChanged(int uid) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToastMSg(getString(R.string.the_signal_is_not_good));
            }
        });
    }


    /**
     * With the gift layout showing, back hides it; otherwise the end screen is opened directly,
     * without the server end request the leave dialog makes.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (giftWholeLayout.getVisibility() == View.VISIBLE) {
            giftWholeLayout.setVisibility(View.GONE);
        } else {
            finishToCallingEnd();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }

    /**
     * Diamonds of gifts sent during this call, added in message 20107 and included in the diamond
     * total in finishToCallingEnd; zeroed in initEvent because the field is static.
     */
    private static int giftDiamondTotal;//礼物增加了的钱

    /**
     * Reuses the first view in recycledGiftViews when there is one; otherwise inflates
     * item_gift_recv without a parent and gives it wrap-content layout with a 10-pixel top margin.
     * The caller sets its tag, count and timestamp again.
     */
    private View obtainGiftView() {
        View rootView;

        if (recycledGiftViews.size() > 0) {
            rootView = recycledGiftViews.get(0);
            recycledGiftViews.remove(rootView);
        } else {
            rootView = LayoutInflater.from(this).inflate(R.layout.item_gift_recv, null);

            LinearLayout bgLayout = (LinearLayout) rootView.findViewById(R.id.bgLayout);

            // A language setting of 2 swaps in the bg_radius_top_black_ar background; it is
            // applied only at inflation, so a reused view keeps the background it was created
            // with.
            if (PrefsUtil.getInstance().getInt("language") == 2) {

                bgLayout.setBackground(getResources().getDrawable(R.drawable.bg_radius_top_black_ar));

            }

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.topMargin = 10;
            rootView.setLayoutParams(layoutParams);

            llgiftcontent.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {

                @Override
                public void onViewAttachedToWindow(View v) {

                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    recycledGiftViews.add(v);
                }
            });
        }
        return rootView;

    }

    /**
     * 在礼物界面显示一个礼物
     *
     * @param tag
     * @param gifts
     */
    private void showGiftItem(String tag, final Gifts gifts, int gifttype, boolean safe) {
        // Tags are the gift uid plus ":1" for a gift this user sent or ":2" for one received; each
        // row keeps its count in the giftNum tag and its last update time in the avatar tag. A
        // gift matching the last row merges into it; otherwise a new row is added, unless two or
        // more rows exist and safe is true, when it waits in giftQueue. Example: with rows "3:1"
        // and "7:2" and an empty queue, a new "7:2" becomes x2 while "9:2" is queued.
        View existingRow = llgiftcontent.findViewWithTag(tag);

        final LinearLayout viewGroup = llgiftcontent;
        // A non-null existingRow means at least one child exists, so childAt is non-null inside the
        // first branch.
        View childAt = viewGroup.getChildAt(viewGroup.getChildCount() - 1);
        // Merging needs the matching row to be the last child; a match higher up falls to the else
        // branch, where a fresh gift is queued and a replayed one gets a new row with the same
        // tag.
        if (existingRow != null && existingRow.getTag().equals(childAt.getTag())) {

            String lastTag = childAt != null ? childAt.getTag().toString() : "";

            // A fresh gift merges only while the queue is empty, so it can't overtake gifts
            // already waiting; a replayed gift always merges because its tag equals the last
            // row's.
            if (giftQueue.size() == 0 || (tag.equals(lastTag) && !safe)) {

                //获取对应的条目
                final CustomRoundView crvheadimage;
                final MagicTextView giftnum;

                crvheadimage = ((CustomRoundView) childAt.findViewById(R.id.crvheadimage));
                giftnum = ((MagicTextView) childAt.findViewById(R.id.giftNum));
                // The count tag is an Integer set to 1 when the row is created; for example 3
                // becomes 4 and the label reads "x4".
                int num = (int) giftnum.getTag();
                num = num + 1;
                giftnum.setText("x" + num);
                giftnum.setTag(num);

                // Refreshing the timestamp gives the row another 3000 ms before the cleanup timer
                // removes it.
                crvheadimage.setTag(System.currentTimeMillis());

                animHelper.playScaleAnimation(giftnum);
            } else {

                if (safe) {
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("tag", tag);
                    map.put("gifttype", gifttype);
                    map.put("gifts", gifts);
                    giftQueue.add(map);
                }
            }

        } else {

            // With two or more rows a fresh gift waits in the queue; the replay timer shows it
            // once it can merge or a row has gone.
            if (llgiftcontent.getChildCount() > 1 && safe) {

                HashMap<String, Object> map = new HashMap<>();
                map.put("tag", tag);
                map.put("gifttype", gifttype);
                map.put("gifts", gifts);
                giftQueue.add(map);

                return;
            }

            View rootView = obtainGiftView();
            rootView.setTag(tag);

            CustomRoundView crvheadimage;
            TextView descTv;
            TextView priceTv;

            ImageView ivgift;


            crvheadimage = ((CustomRoundView) rootView.findViewById(R.id.crvheadimage));
            descTv = ((TextView) rootView.findViewById(R.id.descTv));
            priceTv = ((TextView) rootView.findViewById(R.id.priceTv));
            ivgift = ((ImageView) rootView.findViewById(R.id.ivgift));

            priceTv.setText(gifts.getDiamonds() + "");
            // Gift uid -1 gives type 0, which leaves the icon and description unset on this row;
            // any other uid gives type 1.
            if (gifts.getUid() == -1) {
                giftType = 0;
            } else {
                giftType = 1;
            }
            switch (giftType) {
                case 1: {
                    String tipMsg = "";

                    if (!TextUtils.isEmpty(gifts.getIcon())) {
                        Glide.with(this)
                                .load(gifts.getIcon())
                                .into(ivgift);
                    }
                    // gifttype 1, used for the reply to this user's own send, takes send_gift_to;
                    // other values, such as 2 for gift info from onGiftBroadcast, take
                    // recv_gift_to.
                    if (gifttype == 1) {
                        tipMsg = String.format(getResources().getString(R.string.send_gift_to), gifts.getName());
                    } else {
                        tipMsg = String.format(getResources().getString(R.string.recv_gift_to), gifts.getName());
                    }
                    descTv.setText(tipMsg);

                }
                break;

                default:
                    break;
            }

            final MagicTextView giftnum;
            giftnum = ((MagicTextView) rootView.findViewById(R.id.giftNum));

            giftnum.setText("x" + 1);
            crvheadimage.setTag(System.currentTimeMillis());// 毫秒单位
            giftnum.setTag(1);

            viewGroup.addView(rootView);
            viewGroup.invalidate();
            // The shared giftInAnim is started on the new row; the listener set right after plays
            // the scale animation on this row's count when the slide-in ends.
            rootView.startAnimation(giftInAnim);

            giftInAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    animHelper.playScaleAnimation(giftnum);

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

        }


    }

    /**
     * Puts the decoded user's feed full screen with the local camera small, then starts the call:
     * the loading view is hidden, the gift list moves to radix 2, CallTimerTask is posted for 1000
     * ms later and the gift and camera-switch controls appear.
     */
    @Override
    public void onFirstRemoteVideoDecoded(final int uid, int width, int height, int elapsed) {

        // Width over height of the remote stream: 640 by 480 gives about 1.33 and 480 by 640 gives
        // 0.75; sizeLocalView multiplies the small window's width by it to get the height.
        videoAspectRatio = (float) width / (float) height;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // The callback can arrive after the activity began finishing; the views are left
                // alone then.
                if (isFinishing()) {
                    return;
                }
                localContainer.setTag("LOCAL");
                remoteContainer.removeAllViews();
                localContainer.removeAllViews();
                setupRemoteView(remoteContainer, uid);
                setupLocalView(localContainer);

                try {
                    if (Integer.valueOf(remoteUid) == uid) {
                        ly_loding.setVisibility(View.GONE); //关闭loding
                        adjustGiftListMargin(2);
                        callHandler.postDelayed(callTimer, 1000);
                        giftWholeLayout.setVisibility(View.VISIBLE);
                        switchImg.setVisibility(View.VISIBLE);
                   }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The signalling layer accepts the invite for this channel and remote uid only after the
     * channel join has succeeded.
     */
    @Override
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (isFinishing()) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        AgoraOnlySignal.getInstance().InviteAccept(channelId,String.valueOf(remoteUid));

                    }
                });
            }
        });
    }

    /**
     * Only the remote user's departure ends the call: the timer stops and the end request leads to
     * message 10305 and the end screen.
     */
    @Override
    public void onUserOffline(final int uid, int reason) {

        if (Integer.valueOf(remoteUid) == uid) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToastMSg(getResources().getString(R.string.user_loginout));
                    cancelCallTimer();
                    requestEndCall();
                }
            });
        }
    }

    /**
     * Extra engine events are handled on the main thread and dropped once the activity is
     * finishing.
     */
    @Override
    public void onExtraCallback(final int type, final Object... data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (isFinishing()) {
                    return;
                }

                handleEngineEvent(type, data);
            }
        });
    }

    /**
     * EngineEventHandler事件 引擎事件处理程序
     *
     * @param type
     * @param data
     */
    private void handleEngineEvent(int type, Object... data) {
        // Types 8, 13, 14 and 19 are handled; any other type is ignored.
        switch (type) {
            case 8: {

                IRtcEngineEventHandler.AudioVolumeInfo[] volumeInfos = (IRtcEngineEventHandler.AudioVolumeInfo[]) data[0];
                if (volumeInfos.length == 1) {

                    int uid = volumeInfos[0].uid;

                }

                break;
            }
            // Tears the call down locally, broadcasts the network-error action and notifies the
            // server, whose reply (10305) opens the end screen.
            case 14: {

                leaveAgoraChannel();
                cancelCallTimer();

                Intent cancelCall = new Intent();
                cancelCall.setAction("com.miumiu.yizhiliao.agora.net.error");
                sendBroadcast(cancelCall);

                requestEndCall();//通知服务端结束

                showToastMSg(getResources().getString(R.string.quit_by_net));

            }

            break;
            case 13:
                // Only a data[0] of 3 shows the no-network toast; other values do nothing.
                if ((int) data[0] == 3) {
                    showLongToast(getString(R.string.msg_no_network_connection));
                }
                break;
            case 19:
                // While a renewal is pending, further events of this type return at once.
                if (rejoinPending) {
                    return;
                }
                rejoinPending = true;
                requestJoinKey();

                break;


            default:
                break;
        }
    }


    /**
     * Static, so shared by all instances: set true in onResume and false only in onDestroy, not on
     * pause.
     */
    public static  volatile boolean resumed = false;//标志这个 activity 是否活着 ，true 表示活着

    /**
     * Created with the activity on the main thread, so the ticks posted by CallTimerTask update
     * views directly; message 2 carries the tick count in arg1.
     */
    @SuppressLint("HandlerLeak")
    private Handler callHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2:


                    timeTv.setVisibility(View.VISIBLE);
                    // Each tick shows the formatted time and saves a call record, so the stored
                    // duration follows the call second by second.
                    elapsedSeconds = msg.arg1;
                    callTimeText = AppConfig.formatCallTime(elapsedSeconds);
                    timeTv.setText(callTimeText);

                    recordCallEnd();

                    break;

                case 5:

                    adjustGiftListMargin(2);


                    break;
            }
        }
    };


    /**
     * Places the gift list at screenHeight / radix minus 50 dp. If 50 dp is 150 pixels on a
     * 1920-pixel screen, radix 2 gives 810 and radix 3 gives 490; integer division rounds down, so
     * 1921 / 2 is 960.
     */
    private void adjustGiftListMargin(int radix) {
        int h = DensityUtil.dp2px(VideoChatAnchorActivity.this, 50);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) llgiftcontent.getLayoutParams();
        //获取当前控件的布局对象

        layoutParams.topMargin = ScreenInfo.getInstance().screenHeight / radix - h;
        llgiftcontent.setLayoutParams(layoutParams);
    }

    /**
     * Asks the server for a fresh key for this channel; success posts the reply as message 20104
     * and failure posts 20105, which ends the call.
     */
    private void requestJoinKey() {
        ApiClient.getInstance().renewKey(channelId, new HttpCallback() {
            @Override
            public void onSuccess(String message) {
                uiHandler.obtainMessage(20104, message).sendToTarget();
            }

            @Override
            public void onFailure(Map<String, ?> error) {
                uiHandler.sendEmptyMessage(20105);
            }
        });

    }

    /**
     * 保存通话记录，通话第一秒时发送计时费用
     */
    private void recordCallEnd() {
        // Runs on every tick: stores the channel id, which must be numeric, the duration in
        // milliseconds (75 seconds gives 75000) and the current time through saveCallRecord. At
        // the first second only, it also calls updatePrice with the user's charge value when that
        // is non-empty.
        VideoCallRecordEntity entity = new VideoCallRecordEntity();
        entity.setChannelId(Integer.valueOf(channelId));
        entity.setDuration(elapsedSeconds * 1000);
        entity.setEndedAt(new Date().getTime());
        saveCallRecord(entity);
        if (MyApplication.getUserInfo() != null) {
            String cv = MyApplication.getUserInfo().getChargeValues(MyApplication.getUserInfo().getCharge());
            if (!cv.isEmpty()) {
                if (elapsedSeconds == 1) {
                    updatePrice(elapsedSeconds, Integer.parseInt(cv));
                }
            }
        }
    }


    /**
     * Null selections are ignored; otherwise one gift goes to remoteUid through sendGift.
     */
    @Override
    public void onGiftSelected(Gifts gift) {
        super.onGiftSelected(gift);

        if (gift == null) return;

        sendGift(gift,
                remoteUid, 1);

    }

    /**
     * gifts is passed as given to getGiftInfo; only a successful reply posts a message, 20102,
     * which shows the row for a received gift.
     */
    @Override
    public void onGiftBroadcast(final String gifts) {
        super.onGiftBroadcast(gifts);

        ApiClient.getInstance().getGiftInfo(gifts, new HttpCallback() {
            @Override
            public void onSuccess(String message) {
                uiHandler.obtainMessage(20102, message).sendToTarget();
            }
        });
    }

    /**
     * Gift row views kept for reuse by obtainGiftView.
     */
    private List<View> recycledGiftViews = new ArrayList<>();

    /**
     * Next tick number sent by CallTimerTask; starting at 1 makes the first message 2 carry 1.
     */
    int callTickCount = 1;

    /**
     * Waiting gift rows, each a map with "tag", "gifttype" and "gifts"; read and changed by both
     * the main thread and the replay Timer thread.
     */
    private List<HashMap<String, Object>> giftQueue = new ArrayList<>();

    /**
     * Replay period of the gift queue timer in milliseconds.
     */
    private long queueMaxdelay = 500;

    /**
     * Handles the codes posted by the HTTP callbacks: 20104 and 20105 for key renewal, 20102 for a
     * received gift, 20107 for a sent gift and 10305 for hanging up.
     */
    @Override
    public void doHandler(Message msg) {
        switch (msg.what) {
            case 20104: {

                try {
                    JoinKeyResult result = JsonUtil.fromJson((String) msg.obj, JoinKeyResult.class);
                    if (result != null && result.getResult() == 0) {
                        // The new key goes to the engine before the balance is stored under
                        // "diamond" and applied; a non-zero result or a JSON error ends the call
                        // instead.
                        rtcEngine().renewToken(result.getData().getKey());
                        PrefsUtil.getInstance().putInt("diamond", result.getData().getDeposit());
                        applyJoinKey(result.getData());//更新key
                    } else {

                        showToastMSg(getResources().getString(R.string.connect_wrong));
                        requestEndCall();
                    }

                    rejoinPending = false;
                } catch (JsonSyntaxException e) {
                    showToastMSg(getResources().getString(R.string.connect_wrong));
                    requestEndCall();
                }
                break;
            }

            case 20105:

                requestEndCall();
                break;
            case 20102: {

                GiftInfoResult result = JsonUtil.fromJson((String) msg.obj, GiftInfoResult.class);
                if (result != null && result.getResult() == 0) {
                    // Same rule as in showGiftItem, which sets giftType again from the same uid.
                    if (result.getData().getUid() == -1) {
                        giftType = 0;
                    } else {
                        giftType = 1;
                    }
                    Gifts gifts = result.getData();

                    if (gifts != null) {
                        // Received gifts use tag uid + ":2", type 2 and safe true, so they may be
                        // queued.
                        showGiftItem(gifts.getUid() + ":2", gifts, 2, true);
                    }
                    if (authPassed) {
                        chargeLayout.setVisibility(View.VISIBLE);

                        // With authPassed, the gift's diamonds are added to priceOffset and the
                        // price display is refreshed for the current elapsed seconds;
                        // finishToCallingEnd later reports priceOffset times 10.
                        priceOffset += result.getData().getDiamonds();
                        String cv = MyApplication.getUserInfo().getChargeValues(MyApplication.getUserInfo().getCharge());
                        if (!cv.isEmpty()) {
                            updatePrice(elapsedSeconds, Integer.parseInt(cv));
                        }

                    }

                }

            }
            break;
            case 20107: {
                SendGiftResult result = JsonUtil.fromJson((String) msg.obj, SendGiftResult.class);
                if (result != null && result.getResult() == 0) {

                    String giftStr = msg.getData().getString("gift");
                    Gifts gifts = JsonUtil.fromJson(giftStr, Gifts.class);
                    if (gifts != null) {

                        // Sent gifts use tag uid + ":1" and type 1; sendGiftMessage gets the uid
                        // from the reply and remoteUid, and the gift's diamonds are added to
                        // giftDiamondTotal.
                        showGiftItem(gifts.getUid() + ":1", gifts, 1, true);
                        sendGiftMessage(result.getData().getUid() + "", String.valueOf(remoteUid));
                        giftDiamondTotal += gifts.getDiamonds();
                    }
                    // The balance from the reply updates deposit, the stored user and balanceText
                    // even when the gift couldn't be parsed back.
                    deposit = result.getData().getDeposit();
                    MyApplication.getUserInfo().setDeposit(deposit);
                    MyApplication.setUser(MyApplication.getUserInfo());
                    balanceText.setText(String.valueOf(deposit));

                } else if (result != null && result.getResult() == 8) {

                    // Result 8 opens a non-cancelable dialog whose positive button opens
                    // AccountActivity with "0"; the negative button only closes it. Any other
                    // non-null result shows the server's message.
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                    alertDialog.setCancelable(false);
                    alertDialog.setTitle(R.string.prompt_buy);
                    alertDialog.setMessage(R.string.not_enough_pay);
                    alertDialog.setPositiveButton(getResources().getString(R.string.dialog_chage),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    intentActivity(AccountActivity.class, "0");
                                }
                            });
                    alertDialog.setNegativeButton(getResources().getString(R.string.not_now),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                    alertDialog.show();
                } else if (result != null) {
                    showToastMSg(result.getMessage());
                } else {
                    showToastMSg(getString(R.string.request_net_err));
                }
                break;
            }


            // Each hang-up through requestEndCall ends here: the call is logged as a chat message,
            // records are uploaded, the channel is left and the end screen opened.
            case 10305: //挂断
                saveCallChatRecord();
                uploadCallRecords();
                leaveAgoraChannel();//离开Agora视频通话
                finishToCallingEnd();

                break;

            default:
                break;
        }
    }

    /**
     * 记录通话消息
     */
    private void saveCallChatRecord() {
        // Stores a read chat message with the call_with_time text for the remote user; the id
        // joins the stored user id and the current time in ms, for example user 42 at time 1234
        // gives "42_1234".
        long time = new Date().getTime();
        String messageId = PrefsUtil.getInstance().getString("my_userid") + "_" + time;
        String callMsg = getString(R.string.call_with_time);

        ChatRecord chatRecord = new ChatRecord();
        chatRecord.setLtime(new Date().getTime());
        chatRecord.setMessageID(messageId);
        chatRecord.setUid(String.valueOf(remoteUid));
        chatRecord.setMessage(callMsg);
        chatRecord.setReadState(1);
        chatRecord.setChatType(0);
        chatRecord.setSendState(0);
        chatRecord.setExtra("tag_chat_msg");
        ChatRecordDao.getInstance().insert(chatRecord);
    }


    /**
     * 应用 joinKey 中的余额与可用时长
     *
     * @param joinKey
     */
    private void applyJoinKey(JoinKey joinKey) {
        // A null key does nothing. Otherwise the new balance is shown and stored, then remaining
        // time is checked: a sustain of 2 or less, say 2, is formatted into the rest-time layout
        // and faded in, and a peerSustain of 1 or less shows a toast; -1 skips each check. With
        // authPassed and a non-empty charge value the charge layout is shown and the price
        // refreshed.
        if (joinKey != null) {
            int sustain = joinKey.getSustain();//可用时长
            int peerSustain = joinKey.getPeerSustain();//对端可用时长

            deposit = joinKey.getDeposit();
            accountText.setText(String.format(getResources().getString(R.string.my_count2), "" + deposit));//余额
            MyApplication.getUserInfo().setDeposit(deposit);//初始化个人拥有的钻石余额
            MyApplication.setUser(MyApplication.getUserInfo());
            balanceText.setText("" + deposit); // 余额
            try {
                if (sustain != -1) {
                    if (sustain <= 2) {
                        String sustainTime = AppConfig.formatSustainTime(sustain);
                        String warnMsg = String.format(getResources().getString(R.string.video_chat_time), sustainTime);
                        restTimeText.setText(warnMsg);
                        fadeRestTimeLayout();
                    }
                }
                if (peerSustain != -1) {//对端的可用时长
                    if (peerSustain <= 1) {
                        showToastMSg(getResources().getString(R.string.short_one_mintues));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (authPassed) {
                    String cv = MyApplication.getUserInfo().getChargeValues(MyApplication.getUserInfo().getCharge());

                    if (!TextUtils.isEmpty(cv)) {
                        chargeLayout.setVisibility(View.VISIBLE);
                        updatePrice(elapsedSeconds, Integer.valueOf(cv));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fades restTimeLayout in over 2000 ms, and out over 3000 ms after 2000 ms more. It is made
     * visible at animation start so the alpha change can be seen.
     */
    private void fadeRestTimeLayout() {
        // Played one after another, the layout is on screen for about 7000 ms: 2000 fading in,
        // 2000 at full alpha, 3000 fading out, then INVISIBLE.
        AnimatorSet set = new AnimatorSet();


        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(restTimeLayout, "alpha", 0.0f, 1.0f);
        fadeIn.setDuration(2000);
        fadeIn.setInterpolator(new DecelerateInterpolator());
        fadeIn.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                restTimeLayout.setVisibility(View.VISIBLE);
            }
        });


        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(restTimeLayout, "alpha", 1.0f, 0.0f);
        fadeOut.setDuration(3000);
        fadeOut.setStartDelay(2000);
        fadeOut.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                restTimeLayout.setVisibility(View.INVISIBLE);

            }
        });

        set.playSequentially(fadeIn, fadeOut);
        set.start();
    }

    /**
     * 返回到通话结束界面
     */
    private void finishToCallingEnd() {
        // Stops all timers, finishes, and opens CallingEnd with the user's auth value as call type
        // and the timeTv text. Auth 2 sends priceOffset times 10 and coinText as an integer; other
        // auth values send the broadcaster's portrait, nickname and a diamond total.
        if (giftCleanupTimer != null) {
            giftCleanupTimer.cancel();
        }
        if (giftQueueTimer != null) {
            giftQueueTimer.cancel();
        }
        cancelCallTimer();
        finish();
        Intent intent = new Intent(this, CallingEnd.class);
        intent.putExtra("calltype", MyApplication.getUserInfo().getAuth());
        intent.putExtra("calltime", timeTv.getText().toString());
        if (MyApplication.getUserInfo().getAuth() == 2) {
            intent.putExtra("giftCandy", priceOffset * 10);
            if (coinText.getText().toString().equals("")) {
                coinText.setText("0");
            }
            // parseInt needs digits, so empty text is first set to "0".
            intent.putExtra("allCandy", Integer.parseInt(coinText.getText().toString()));
        } else {
            intent.putExtra("portrait", broadcaster.getPortrait());
            intent.putExtra("nickname", broadcaster.getNickname());
            LogUtil.d("主播资料：", broadcaster.toString());

            String cq = broadcaster.getChargeValues(broadcaster.getCharge());
            // Minutes round up with a two-second allowance: 57 seconds gives 1 + 59 / 60 = 1, 58
            // seconds gives 2, and 0 seconds still counts as 1.
            int minuts = 1 + (elapsedSeconds + 2) / 60;
            LogUtil.d("通话单价：", minuts + "|" + cq);
            if (!TextUtils.isEmpty(cq)) {
                // Example: 30 gift diamonds, 2 minutes and a charge of 50 give 130; an empty
                // charge value sends 0.
                intent.putExtra("diamonds", giftDiamondTotal + minuts * Integer.parseInt(cq));
            } else {
                intent.putExtra("diamonds", 0);
            }
        }

        startActivity(intent);

    }

    /**
     * 关闭计时
     */
    private void cancelCallTimer() {
        // Removes any pending tick and drops the task, so later calls do nothing.
        if (callTimer != null) {
            callHandler.removeCallbacks(callTimer);
            callTimer = null;
        }
    }

    /**
     * 开启本地摄像头
     */
    private void startLocalPreview() {

        // The local camera first fills remoteContainer while waiting for the remote user; the
        // "REMOTE" tag makes a tap on the small window restore the normal layout.
        localContainer.setTag("REMOTE");

        joinTestChannel(); //网络测试
        // The local view is attached and the preview started 200 ms later, on the main
        // thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setupLocalView(remoteContainer);
                rtcEngine().startPreview();
            }
        }, 200);

    }

    /**
     * 离开Agora视频通话
     */
    private void leaveAgoraChannel() {
        // Called from deInitUIandEvent, engine event 14 and message 10305, so it may run more than
        // once per call; onDestroy also calls rtcEngine().leaveChannel directly.
        worker().leaveChannel(config().mChannel);//离开频道，结束通话/直播

        worker().preview(false, null, 0);//关闭本地视频的预览
    }

    /**
     * 设置本地视图
     * 设置本地视频
     */
    private void setupLocalView(FrameLayout container) {
        // Creates a new surface each call, so callers empty the container first. In localContainer
        // the surface gets setZOrderMediaOverlay(true) to draw above the full-screen surface and
        // is sized from videoAspectRatio; elsewhere sizeSurface enlarges it. The canvas uses uid
        // 0.
        SurfaceView surface = RtcEngine.CreateRendererView(getApplicationContext());
        if (container == localContainer) surface.setZOrderMediaOverlay(true);

        container.addView(surface);
        if (container == localContainer) {
            sizeLocalView();//处理本地视频的窗口展示
        } else {
            sizeSurface(container);
        }

        rtcEngine().setupLocalVideo(new VideoCanvas(surface,
                3, 0));//本地视图
    }

    /**
     * 开启网络测试
     */
    private void joinTestChannel() {
        // Only enables the last-mile test: the call's own channel is joined in initUIandEvent.
        rtcEngine().enableLastmileTest();
    }

    /**
     * 设置远程视图
     *
     * @param container 远程视图容器
     * @param uid       远程用户ID
     */
    private void setupRemoteView(FrameLayout container, int uid) {
        // Stores uid as remoteUid even when returning early; an occupied container is left as it
        // is, so callers empty it first. The new surface is tagged with the uid.
        remoteUid = uid;

        if (container.getChildCount() >= 1) {
            return;
        }
        SurfaceView surface = RtcEngine.CreateRendererView(getApplicationContext());
        if (container == localContainer) surface.setZOrderMediaOverlay(true);
        container.addView(surface);

        //配置远程视频
        rtcEngine().setupRemoteVideo(new VideoCanvas(surface, 3, uid));
        if (container == localContainer) {
            sizeLocalView();
        } else {
            sizeSurface(container);
        }
        surface.setTag(uid);//远端视频唯一ID
    }

    /**
     * 处理视频分辨率
     *
     * @param container
     */
    private void sizeSurface(FrameLayout container) {
        // Makes the first child 1.4 times the container in both directions and centers it, so the
        // picture extends past the edges: a 1080 by 1920 container gives 1512 by 2688.
        SurfaceView surface = (SurfaceView) container.getChildAt(0);

        FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(
                (int) (container.getWidth() * 1.4),
                (int) (container.getHeight() * 1.4));
        layout.gravity = Gravity.CENTER;
        surface.setLayoutParams(layout);
    }

    /**
     * 处理本地视频的窗口展示
     */
    private void sizeLocalView() {
        // Uses the container's width, and that width times videoAspectRatio as height, centered:
        // 300 pixels wide with the default 4/3 gives 400 high.
        SurfaceView surface = (SurfaceView) localContainer.getChildAt(0);
        FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(localContainer.getWidth(), (int) (localContainer.getWidth() * videoAspectRatio));
        layout.gravity = Gravity.CENTER;
        surface.setLayoutParams(layout);
    }

    /**
     * 每秒执行一次的通话计时任务
     */
    class CallTimerTask implements Runnable {
        /**
         * Reposts itself before sending, keeping a 1000 ms cadence on callHandler. The tick
         * carrying 5 raises the counter to 6 and plays the warnTv animation; whenever the counter
         * reaches a multiple of 60, after the ticks carrying 59, 119 and so on, the join key is
         * renewed and the animation plays again.
         */
        @Override
        public void run() {
            callHandler.postDelayed(this, 1000L);
            Message msg = callHandler.obtainMessage(2);
            msg.arg1 = callTickCount;
            msg.sendToTarget();
            callTickCount++;
            if (callTickCount == 6) {
                startTransAnimation(warnTv);
            }
            if (callTickCount % 60 == 0) {
                requestJoinKey();
                startTransAnimation(warnTv);
            }
        }
    }

    /**
     * 获取主播资料
     */
    class BroadcasterInfoTask extends BaseHttpTask {
        public BroadcasterInfoTask(Context context, String params) {
            super(context, params);
        }

        /**
         * On result 0 the data replaces broadcaster and is shown; a null or non-zero result leaves
         * broadcaster unchanged.
         */
        @Override
        protected void parseServerResult(String response) {
            BroadcasterInfoResult result = JsonUtil.fromJson(response, BroadcasterInfoResult.class);
            if (result != null && result.getResult() == 0) {
                broadcaster = result.getData();
                showBroadcasterInfo();
            }
        }

        @Override
        protected int getRequestType() {
            return HTTP_GET;
        }
    }
}
