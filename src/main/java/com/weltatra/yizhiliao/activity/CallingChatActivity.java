/*
 * Drives an outgoing one-to-one video call, from invitation through billing to a summary screen.
 * Startup fetches the broadcaster's info, then a channel, invites the user by signaling and starts
 * an idle check. Signaling replies arrive on callHandler, and HTTP replies are posted to uiHandler
 * as codes that doHandler switches on. Acceptance fetches a join key and joins the channel, and
 * the first remote frame starts a per-second tick that saves the record and renews the key every
 * 59 ticks. Most endings request endCall or cancelCall and tear down when the reply arrives; gift
 * rows are fed by two timers.
 */
package com.weltatra.yizhiliao.activity;

import android.annotation.SuppressLint;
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

import com.nineoldandroids.animation.ObjectAnimator;
import com.weltatra.web.http.HttpCallback;
import com.weltatra.yizhiliao.R;
import com.weltatra.yizhiliao.base.MyApplication;
import com.weltatra.yizhiliao.broadcast.NoEnouthMoneyReceiver;
import com.weltatra.yizhiliao.db.ChatRecordDao;
import com.weltatra.yizhiliao.entity.ChatRecord;
import com.weltatra.yizhiliao.entity.Gifts;
import com.weltatra.yizhiliao.entity.MessageBase;
import com.weltatra.yizhiliao.entity.VideoCallRecordEntity;
import com.weltatra.yizhiliao.model.agora.AgoraOnlySignal;
import com.weltatra.yizhiliao.net.ApiClient;
import com.weltatra.yizhiliao.result.BaseResult;
import com.weltatra.yizhiliao.result.BroadcasterInfoResult;
import com.weltatra.yizhiliao.result.ChannelResult;
import com.weltatra.yizhiliao.result.GiftInfoResult;
import com.weltatra.yizhiliao.result.JoinKeyResult;
import com.weltatra.yizhiliao.result.SendGiftResult;
import com.weltatra.yizhiliao.result.data.JoinKey;
import com.weltatra.yizhiliao.util.AppConfig;
import com.weltatra.yizhiliao.util.CallTimer;
import com.weltatra.yizhiliao.util.DensityUtil;
import com.weltatra.yizhiliao.util.DialogUtil;
import com.weltatra.yizhiliao.util.ImageLoader;
import com.weltatra.yizhiliao.util.JsonUtil;
import com.weltatra.yizhiliao.util.LogUtil;
import com.weltatra.yizhiliao.util.PrefsUtil;
import com.weltatra.yizhiliao.util.ScreenInfo;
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

public class CallingChatActivity extends VideoChatBaseActivity implements AGEventHandler {

    /** --------------------页面控件组--------------------- */
    @BindView(R.id.timeTv)
    TextView timeTv;
    @BindView(R.id.switchImg)
    ImageView switchImg;
    @BindView(R.id.warnTv)
    TextView warnTv;
    @BindView(R.id.nameTv)
    TextView nameTv;
    @BindView(R.id.giftWholeLayout)
    LinearLayout giftWholeLayout;
    @BindView(R.id.llgiftcontent)
    LinearLayout llgiftcontent;
    @BindView(R.id.refuseLayout)
    LinearLayout refuseLayout;

    private FrameLayout localContainer;
    private FrameLayout remoteContainer;
    private TextView accountText;
    private TextView restTimeText;
    private LinearLayout restTimeLayout;
    private NoEnouthMoneyReceiver noMoneyReceiver;
    private AgoraYuvEnhancer beautyEnhancer = null;
    /**
     * Set to true only by the signaling refusal case; the 10305 handler reads it to skip writing
     * the chat record and uploading records.
     */
    private boolean cutDown = false;
    /**
     * Pool of gift row views that obtainGiftView takes from before it inflates a new row.
     */
    private List<View> recycledGiftViews = new ArrayList<>();
    /** 系统时间相隔秒数 */
    int elapsedTicks = 1;
    private String timeText;
    private String channelName;
    /**
     * Last second count shown by the timer; saveCallRecord and the charge calculations in
     * finishCallAndReport and applyJoinKey read it.
     */
    private int elapsedSeconds;
    private int balance;
    /**
     * Becomes true when the signaling accept arrives; the close and refuse buttons use it to
     * choose endCall over cancelCall, and finishCallAndReport opens the summary screen only when
     * it is true.
     */
    private boolean callAccepted;
    /**
     * Static and shared by every instance; requestEndCall clears it and a successful key renewal
     * (20104) sets it again.
     */
    private static boolean callActive = true;
    /**
     * Parsed from the launch intent, then overwritten by attachRemoteVideo with the uid it binds.
     */
    private int remoteUid;
    private String remoteName;
    private CallTickTask timeTickTask;
    private IdleCheckTask idleTask;
    private CallTimer callTimer;
    private GiftPanel giftPanel;
    private final static int MSG_CHECK_IDLE = 1;
    private final static int MSG_UPDATE_TIME = 2;
    /**
     * Static running total of diamonds for gifts sent in this call; initEvent resets it to 0 so
     * that an earlier call's total does not carry over.
     */
    private static int giftDiamonds;
    private Timer giftExpireTimer;
    private Timer giftQueueTimer;
    /**
     * -1 until a gift is shown; rows for a gift whose uid is -1 set 0 and other gifts set 1. The
     * 20107 handler uses it to choose the low-balance message.
     */
    private int giftType = -1;
    /**
     * Gifts that could not be shown at once; each map holds "tag", "gifttype" and "gifts", and the
     * queue timer replays them from the front.
     */
    private List<HashMap<String, Object>> pendingGifts = new ArrayList<>();

    /**
     * Remote width divided by height; it stays at 4/3 until the first remote frame reports real
     * sizes.
     */
    float aspectRatio = 4f / 3;

    /**
     * Used by requestBroadcasterInfo. A null body is treated like a failure and sent as 100014,
     * which ends the call and finishes.
     */
    HttpCallback channelCallback = new HttpCallback() {
        @Override
        public void onFailure(Map<String, ?> map) {
            uiHandler.sendEmptyMessage(100014);
        }

        @Override
        public void onSuccess(String s) {
            if (s != null) {
                uiHandler.obtainMessage(100010, s).sendToTarget();
            } else {
                uiHandler.sendEmptyMessage(100014);
            }
        }
    };

    /**
     * Both outcomes post 10305, so teardown and finishing run even when the server call fails; on
     * failure msg.obj is null.
     */
    HttpCallback endCallCallback = new HttpCallback() {
        @Override
        public void onFailure(Map<String, ?> map) {
            uiHandler.obtainMessage(10305).sendToTarget();
        }

        @Override
        public void onSuccess(String s) {
            LogUtil.d("结束通话：", s);
            uiHandler.obtainMessage(10305, s).sendToTarget();
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler callHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 不动 30秒自动挂断电话
                case MSG_CHECK_IDLE:
                    // idleSeconds comes from IdleCheckTask, which sends 0 on its first run a
                    // second after posting. The check passes on the 32nd run, about 32 seconds
                    // after posting, and the cancel request follows one second later.
                    int idleSeconds = msg.arg1;
                    LogUtil.d("custom", "--->>>" + idleSeconds);
                    if (idleSeconds > 30) {
                        // The idle task is stopped before the toast so later runs cannot schedule
                        // a second cancel.
                        stopIdleTask();
                        showToastMSg(getResources().getString(R.string.not_move));
                        callHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                requestCancelCall();
                            }
                        }, 1000);
                    }
                    break;

                // 设置通话计时00:00格式
                case MSG_UPDATE_TIME:
                    try {
                        timeTv.setVisibility(View.VISIBLE);
                        // saveCallRecord runs on every tick, so the stored record always holds the
                        // latest duration. Any exception, such as a channel name that is not
                        // numeric, is caught so the tick keeps going.
                        elapsedSeconds = msg.arg1;
                        timeText = AppConfig.formatTime(elapsedSeconds);
                        timeTv.setText(timeText);
                        saveCallRecord();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                // 邀请的用户拒绝接听
                case 101:
                    showToastMSg(getResources().getString(R.string.cut_down_call));
                    // This marks the call as refused so that the 10305 reply skips the chat
                    // record. requestEndCall, not this case, sends endCall and leads to finishing.
                    cutDown = true;
                    if (callTimer != null) {
                        callTimer.stop(1);
                    }
                    requestEndCall();
                    break;

                case 100:
                    // 主播同意接听
                    LogUtil.d("custom", "对方同意接听--->>>");
                    // From here on, leaving ends a connected call instead of cancelling the
                    // invitation.
                    callAccepted = true;
                    if (callTimer != null) {
                        callTimer.stop(1);
                    }
                    // Stopping the idle check keeps the 30-second auto-cancel from firing after
                    // the callee has answered.
                    stopIdleTask();
                    String acceptInfo = (String) msg.obj;
                    // Joining the channel waits until the join-key reply arrives as 20106.
                    requestJoinKey(acceptInfo);
                    break;
                case 5:
                    // Sets the gift rows' top margin to half the screen height less 50 dp.
                    adjustGiftLayoutMargin(2);
                    break;
            }
        }
    };

    @Override
    protected void initUIandEvent() {
        // FLAG_SECURE keeps the window out of screenshots and screen recording.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        localContainer = (FrameLayout) findViewById(R.id.local_video_view_container);
        remoteContainer = (FrameLayout) findViewById(R.id.remote_video_view_container);
        blurImg = (ImageView) findViewById(R.id.mohuImg);
        restTimeLayout = (LinearLayout) findViewById(R.id.chargeLayout);
        accountText = (TextView) findViewById(R.id.accountTv);
        restTimeText = (TextView) findViewById(R.id.ResttimeTv);
        // Camera frames are brightened by a factor of 0.7 and fully smoothed before they reach the
        // engine.
        beautyEnhancer = new AgoraYuvEnhancer(this);
        beautyEnhancer.SetLighteningFactor(0.7f);
        beautyEnhancer.SetSmoothnessFactor(1.0f);
        beautyEnhancer.StartPreProcess();
        giftBottomLayout = (RelativeLayout) findViewById(R.id.giftbottomLayout);
        giftPager = (ViewPager) findViewById(R.id.toolbox_pagers_face);
        dotLayout = (LinearLayout) findViewById(R.id.face_dots_container);
        balanceText = (TextView) findViewById(R.id.banlanceTv);
        rechargeText = (TextView) findViewById(R.id.chargeTv);
        chargeLayout = (LinearLayout) findViewById(R.id.jingbiLayout);
        coinText = (TextView) findViewById(R.id.jingbiTv);
        final Intent intent = getIntent();
        callTimer = new CallTimer(this);
        timeTickTask = new CallTickTask();
        // Both uids must be numeric strings: Integer.valueOf and parseInt throw on a missing or
        // non-numeric value, which would stop the activity during setup.
        config().mUid = Integer.valueOf(PrefsUtil.getInstance().getString("my_userid"));
        remoteUid = Integer.parseInt(intent.getStringExtra("remote_user"));
        config().mUid = Integer.valueOf(PrefsUtil.getInstance().getString("my_userid"));
        AgoraOnlySignal.getInstance().setMyHandler(callHandler);
        String encryptionKey = getIntent().getStringExtra("xdL_encr_key_");
        String encryptionMode = getIntent().getStringExtra("tOK_edsx_Mode");
        configureEngine(encryptionKey, encryptionMode);
        // "REMOTE" means the small container is not holding the local preview; the preview goes
        // full screen into remoteContainer until remote video arrives.
        localContainer.setTag("REMOTE");
        giftPanel = new GiftPanel(this);
        // The receiver is registered before any request starts, so a low-balance broadcast can
        // reach this screen at any stage of the call.
        registerNoMoneyReceiver();
        // This request starts the whole chain: broadcaster info (100010), then channel (20103),
        // then invitation.
        requestBroadcasterInfo(String.valueOf(remoteUid));
        startCallTimer();
        MyApplication.getInstance().addActivity(this);
        // 礼物特效始终存在
        startGiftExpireTimer();
        pendingGifts.clear();
        // 启动礼物队列
        startGiftQueueTimer();
        rtcEngine().enableLastmileTest();
    }

    /**
     * Creates a surface for the local camera and binds it with uid 0. Callers clear the container
     * first, because sizeLocalView and fitRemoteVideo size child 0 only.
     */
    private void attachVideoView(FrameLayout container){
        SurfaceView localSurface = RtcEngine.CreateRendererView(getApplicationContext());
        if (container == localContainer) {
            // In the small container the surface is marked as a media overlay so it draws over the
            // full-screen remote surface.
            localSurface.setZOrderMediaOverlay(true);
        }
        container.addView(localSurface);
        if (container == localContainer) {
            sizeLocalView();
        } else {
            fitRemoteVideo(container);
        }
        rtcEngine().setupLocalVideo(new VideoCanvas(localSurface, 3, 0));
    }

    // 按远端视频宽高比调整本地视图
    private void sizeLocalView() {
        SurfaceView view = (SurfaceView) localContainer.getChildAt(0);
        // The width is kept and the height is width times aspectRatio. For example, a 640x480
        // remote frame gives 1.333, so a 300-pixel-wide container gets a 400-pixel-tall view; a
        // 480x640 frame gives 0.75 and a 225-pixel view.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(localContainer.getWidth(), (int) (localContainer.getWidth() * aspectRatio));
        lp.gravity = Gravity.CENTER;
        view.setLayoutParams(lp);
    }

    // 一秒后启动呼叫计时
    private void startCallTimer() {
        callHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The delayed start is skipped once the activity is finishing, because onDestroy
                // sets callTimer to null.
                if (isFinishing()) {
                    return;
                }
                callTimer.start(1, -1);
            }
        }, 1000);
    }

    private void configureEngine(String encryptionKey, String encryptionMode) {
        int defaultProfile = ConstantApp.VIDEO_PROFILES[3];
        // A deviceLevel above 1 selects profile index 2; every other level uses index 3.
        int videoProfile = MyApplication.deviceLevel > 1 ? ConstantApp.VIDEO_PROFILES[2] : defaultProfile;
        worker().configEngine(videoProfile, encryptionKey, encryptionMode);
    }

    private void requestChannel() {
        // The reply is handled as 20103, which stores the channel and sends the invitation.
        ApiClient.getInstance().getChannel(String.valueOf(remoteUid), new HttpCallback() {
            @Override
            public void onSuccess(String s) {
                uiHandler.obtainMessage(20103, s).sendToTarget();
            }
        });
    }

    @Override
    protected void deInitUIandEvent() {
        // Leaves the channel named in config().mChannel and stops the local preview, then detaches
        // this activity from engine events.
        leaveChannelAndPreview();
        event().removeEventHandler(this);
        inForeground = false;
    }

    @Override
    protected void initEvent(){
        super.initEvent();
        giftPanel.setListener(new GiftPanel.GiftSelectListener() {
            @Override
            public void onSelected(int i) {
                // An empty global gift list makes a selection do nothing; otherwise the chosen
                // gift is paid with pay type 1 to the remote user.
                if (MyApplication.giftList.size() > 0) {
                    Gifts gifts = MyApplication.giftList.get(i);
                    postGift(gifts, remoteUid, 1);
                }
            }
        });
        giftBottomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                giftBottomLayout.setVisibility(View.GONE);
                // Hiding the panel puts the gift rows back at half the screen height.
                adjustGiftLayoutMargin(2);
            }
        });
        blurImg.setOnClickListener(blurToggleListener);
        // After UI is initialized, enable video
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                attachVideoView(remoteContainer);
                rtcEngine().startPreview();
            }
        }, 200);
        priceOffset = 0;
        giftDiamonds = 0;
        // From here on, engine callbacks such as onFirstRemoteVideoDecoded and onUserOffline reach
        // this activity.
        event().addEventHandler(this);
    }

    private void requestEndCall() {
        // The loading dialog stays until the endCall reply arrives as 10305; onDestroy dismisses
        // it.
        callActive = false;
        DialogUtil.showLoading(CallingChatActivity.this);
        // 结束通话时，结束计时等操作需要后台拿到结果，才可以结束。所以在请求的时候不可调用 finishCallAndReport() 方法
        ApiClient.getInstance().endCall(channelName, endCallCallback);
    }

    @Override
    protected void preAttachEvent() {
        FullScreen(true);
    }

    @Override
    public void onFirstRemoteVideoDecoded(final int uid, int width, int height, int elapsed) {
        // This is written on the engine's thread before the UI work is posted. sizeLocalView
        // then reads it as the height-to-width factor of the small local view.
        aspectRatio = width * (float) 1.0 / height;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Skipped once finishing, because the views are being torn down.
                if (isFinishing()) {
                    return;
                }
                // Switches to the normal layout, with remote video full screen in remoteContainer
                // and the local preview in the small container. Both containers are cleared first
                // because attachRemoteVideo returns early when a container already has a child.
                localContainer.setTag("LOCAL");
                remoteContainer.removeAllViews();
                localContainer.removeAllViews();
                attachRemoteVideo(remoteContainer, uid);
                attachVideoView(localContainer);
                try {
                    // attachRemoteVideo has already stored uid in remoteUid, so this passes for
                    // the frame that triggered the callback. Call timing therefore starts at the
                    // first remote frame, not at the accept or the join.
                    if (Integer.valueOf(remoteUid) == uid) {
                        adjustGiftLayoutMargin(2);
                        callHandler.postDelayed(timeTickTask, 1000);
                        giftWholeLayout.setVisibility(View.VISIBLE);
                        switchImg.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onJoinChannelSuccess(String channel, final int uid, int elapsed) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
            }
        });
    }

    @Override
    public void onUserOffline(final int uid, final int reason) {
        // Only the call partner going offline matters; other uids are ignored.
        if (Integer.valueOf(remoteUid) == uid) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToastMSg(getResources().getString(R.string.user_loginout));
                    // The tick stops first so the timer and saved duration freeze at the moment
                    // the partner left.
                    stopTimeTick();
                    requestEndCall();
                }
            });
        }
    }

    @Override
    public void onRemoteVideoStateChanged(final int state) {
        // Every state change shows the weak-signal toast, whatever the new state is.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToastMSg(getString(R.string.the_signal_is_not_good));
            }
        });
    }

    @Override
    public void onExtraCallback(final int type, final Object... data) {
        // Engine extras arrive off the UI thread and are moved onto it; they are dropped once the
        // activity is finishing.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                handleExtraCallback(type, data);
            }
        });
    }

    private void handleExtraCallback(int type, Object... data) {
        switch (type) {
            case 13:
                int errorType = ((int) data[0]);
                // Only error subtype 3 is acted on, with the no-network toast; other subtypes are
                // ignored.
                switch (errorType) {
                    case 3:
                        showLongToast(getString(R.string.msg_no_network_connection));
                        break;
                }
                break;
            case 8:
                IRtcEngineEventHandler.AudioVolumeInfo[] infos = (IRtcEngineEventHandler.AudioVolumeInfo[]) data[0];
                if (infos.length == 1) {
                    int muid = infos[0].uid;
                }
                break;
            case 14:
                // This broadcasts the network-error action for other listeners, then ends the
                // call; the endCall reply (10305) finishes.
                leaveChannelAndPreview();
                stopTimeTick();
                stopIdleTask();
                Intent disconnectIntent = new Intent();
                disconnectIntent.setAction("com.miumiu.yizhiliao.agora.net.error");
                sendBroadcast(disconnectIntent);
                requestEndCall();
                break;
            case 19:
                // The engine asked for a new key. requestRenewKey requests it, with the reply
                // handled as 20104 or 20105.
                requestRenewKey();
                break;
        }
    }

    private void requestRenewKey() {
        // On failure, 20105 stops the tick and ends the call; on success, 20104 hands the new key
        // to the engine.
        ApiClient.getInstance().renewKey(channelName, new HttpCallback() {
            @Override
            public void onFailure(Map<String, ?> map) {
                uiHandler.sendEmptyMessage(20105);
            }

            @Override
            public void onSuccess(String s) {
                uiHandler.obtainMessage(20104, s).sendToTarget();
            }
        });
    }

    private void leaveChannelAndPreview() {
        // config().mChannel was set when the channel reply (20103) arrived.
        worker().leaveChannel(config().mChannel);
        worker().preview(false, null, 0);
    }

    private void requestJoinKey(final String acceptInfo) {
        // The reply is handled as 20106, which joins the channel and applies the deposit and
        // time-left values.
        ApiClient.getInstance().getJoinKey(channelName, new HttpCallback() {
            @Override
            public void onSuccess(String s) {
                uiHandler.obtainMessage(20106, s).sendToTarget();
            }
        });
    }

    @OnClick({R.id.img_close, R.id.chargeBtn, R.id.local_video_view_container, R.id.refuseImg, R.id.switchImg, R.id.giftImg})
    public void btnClickListener(View view) {
        switch (view.getId()) {
            case R.id.img_close:
                confirmLeave();
                break;
            case R.id.chargeBtn:
                // The current balance is passed as text to the account screen.
                intentActivity(AccountActivity.class, "" + balance);
                break;
            case R.id.local_video_view_container: {
                localContainer.removeAllViews();
                remoteContainer.removeAllViews();
                // "LOCAL" means the small container shows the local preview; a tap swaps the two
                // feeds, and the tag records which layout is now showing.
                if (localContainer.getTag().equals("LOCAL")) {
                    localContainer.setTag("REMOTE");
                    attachRemoteVideo(localContainer, remoteUid);
                    attachVideoView(remoteContainer);
                } else {
                    localContainer.setTag("LOCAL");
                    attachRemoteVideo(remoteContainer, remoteUid);
                    attachVideoView(localContainer);
                }
                break;
            }
            case R.id.refuseImg:
                // Before acceptance the invitation is cancelled (20108); after it, the connected
                // call is ended (10305).
                if (callAccepted) {
                    requestEndCall();
                } else {
                    requestCancelCall();
                }
                break;
            // 切换摄像头
            case R.id.switchImg:
                rtcEngine().switchCamera();
                break;
            case R.id.giftImg:
                // Marks the selection as a paid gift, then raises the gift rows to a third of the
                // screen height so the open panel does not cover them.
                giftType = 1;
                adjustGiftLayoutMargin(3);
                giftBottomLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 绑定远端
     */
    private void attachRemoteVideo(FrameLayout container, final int uid) {
        // Whatever uid is bound becomes remoteUid. A container that already has a child is left as
        // it is, so callers must call removeAllViews first.
        remoteUid = uid;
        if (container.getChildCount() >= 1) {
            return;
        }

        SurfaceView surface = RtcEngine.CreateRendererView(getApplicationContext());
        if (container == localContainer) {
            surface.setZOrderMediaOverlay(true);
        }
        container.addView(surface);
        rtcEngine().setupRemoteVideo(new VideoCanvas(surface, 3, uid));
        // The surface is tagged with the uid it renders.
        surface.setTag(uid);
        if (container == localContainer) {
            sizeLocalView();
        } else {
            fitRemoteVideo(container);
        }
    }

    private void fitRemoteVideo(FrameLayout container){
        SurfaceView view = (SurfaceView) container.getChildAt(0);
        // The surface is made 1.4 times the container in both directions and centred, so the edges
        // are cropped; for example, a 1080x1920 container gets a 1512x2688 surface.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int) (container.getWidth() * 1.4), (int) (container.getHeight() * 1.4));
        lp.gravity = Gravity.CENTER;
        view.setLayoutParams(lp);
    }

    private void requestCancelCall() {
        ApiClient.getInstance().cancelCall(channelName, new HttpCallback() {
            @Override
            public void onFailure(Map<String, ?> map) {
                // A failure sends the text "err" instead of JSON; the 20108 handler catches the
                // parse or check failure and still ends the invitation.
                uiHandler.obtainMessage(20108, "err").sendToTarget();
            }

            @Override
            public void onSuccess(String s) {
                uiHandler.obtainMessage(20108, s).sendToTarget();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back does not leave directly; it asks first and then ends or cancels the call like
            // the close button.
            confirmLeave();
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, the gift row area is hidden if it is showing.
        if (giftWholeLayout.getVisibility() == View.VISIBLE) {
            giftWholeLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Teardown order: stop the tick, dismiss loading, unregister the low-balance receiver,
        // stop the call timer, cancel both gift timers, leave the channel, detach from signaling,
        // then stop beauty processing.
        stopTimeTick();
        DialogUtil.dismissLoading();
        noMoneyReceiver.release();
        if (noMoneyReceiver != null) {
            unregisterReceiver(noMoneyReceiver);
        }
        // callTimer is nulled after stopping. The delayed start in startCallTimer only avoids
        // it by checking isFinishing.
        callTimer.stop(1);
        callTimer = null;
        if (giftExpireTimer != null) {
            giftExpireTimer.cancel();
        }
        // The queue timer's thread keeps running until it is cancelled, so it must be stopped here
        // as well as in finishCallAndReport.
        giftQueueTimer.cancel();
        worker().getRtcEngine().leaveChannel();
        AgoraOnlySignal.getInstance().removeHandler();
        if (beautyEnhancer != null) {
            beautyEnhancer.StopPreProcess();
        }
    }

    /**
     * Static flag shared across instances; the 20103 handler shows the buy dialog only when it is
     * true.
     */
    public volatile static boolean inForeground;

    @Override
    protected void onResume() {
        super.onResume();
        inForeground = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        inForeground = false;
    }

    /**
     * Stops timers and the finish path, then opens the summary screen only for an answered call,
     * with extras chosen by the user's auth value.
     */
    private void finishCallAndReport() {
        if (giftExpireTimer != null) {
            giftExpireTimer.cancel();
        }
        giftQueueTimer.cancel();
        stopIdleTask();
        stopTimeTick();
        finish();
        // 如果已接通，跳转结束页
        if (callAccepted) {
            Intent intent = new Intent(CallingChatActivity.this, CallingEnd.class);
            intent.putExtra("calltype", MyApplication.getUserInfo().getAuth());
            intent.putExtra("calltime", timeTv.getText().toString());
            if (MyApplication.getUserInfo().getAuth() == 2) {
                // 提交纯礼物金额
                intent.putExtra("giftCandy", priceOffset * 10);
                // 提交所有金额
                int coinTotal = Integer.parseInt(coinText.getText().toString());
                intent.putExtra("allCandy", coinTotal);
            } else {
                intent.putExtra("portrait", broadcaster.getPortrait());
                intent.putExtra("nickname", broadcaster.getNickname());
                String charge = broadcaster.getChargeValues(broadcaster.getCharge());
                // 通话秒数换算为计费分钟数
                int minutes = (elapsedSeconds + 2) / 60 + 1;
                if (!TextUtils.isEmpty(charge)) {
                    int allDiamond = minutes * Integer.parseInt(charge);
                    // 提交礼物与通话总金额
                    intent.putExtra("diamonds", giftDiamonds + allDiamond);
                } else {
                    intent.putExtra("diamonds", 0);
                }
            }
            startActivity(intent);
        }
    }

    private void stopIdleTask() {
        if (idleTask != null) {
            // Nulling the field makes repeated calls no-ops and lets the 20103 handler create a
            // fresh task.
            callHandler.removeCallbacks(idleTask);
            idleTask = null;
        }
    }

    private void stopTimeTick() {
        if (timeTickTask != null) {
            callHandler.removeCallbacks(timeTickTask);
            timeTickTask = null;
        }
    }

    /**
     * Each instance counts from 0, so a new task after a stop restarts the 30-second idle window.
     */
    class IdleCheckTask implements Runnable {
        private int idleSeconds;

        @Override
        public void run() {
            // The task reposts itself before sending, keeping a one-second cadence until
            // stopIdleTask removes it.
            callHandler.postDelayed(this, 1000);
            Message msg = callHandler.obtainMessage(MSG_CHECK_IDLE);
            msg.arg1 = idleSeconds++;
            msg.sendToTarget();
        }
    }

    class CallTickTask implements Runnable {
        @Override
        public void run() {
            // Runs once a second on callHandler. The hint animates at tick 6, and both hint and
            // key renewal run at ticks 59, 118, 177 and so on, so renewal happens about once a
            // minute.
            callHandler.postDelayed(this, 1000);
            Message msg = callHandler.obtainMessage(MSG_UPDATE_TIME);
            msg.arg1 = elapsedTicks;
            msg.sendToTarget();
            // 6秒后出现提示
            if (elapsedTicks == 6) {
                startTransAnimation(warnTv);
            }
            // 每59秒出现提示并更新密钥
            if (elapsedTicks % 59 == 0) {
                startTransAnimation(warnTv);
                requestRenewKey();
            }
            elapsedTicks++;
        }
    }

    private void requestBroadcasterInfo(String uid) {
        // With an empty uid nothing is requested, so the call never moves on to channel creation.
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        ApiClient.getInstance().getBroadcasterInfo(uid, channelCallback);
    }

    @Override
    public void doHandler(Message msg) {
        switch (msg.what) {
            case 100010:
                BroadcasterInfoResult bResult = JsonUtil.fromJson((String) msg.obj, BroadcasterInfoResult.class);
                // Only a success result with data continues; other replies stop the chain silently
                // here.
                if (bResult != null && bResult.getResult() == 0 && bResult.getData() != null) {
                    broadcaster = bResult.getData();
                    String avatar = bResult.getData().getPortrait();
                    // 对方用户名
                    remoteName = bResult.getData().getNickname();
                    String title = String.format(getResources().getString(R.string.video_calling), remoteName);
                    if (nameTv != null && bResult.getData().getNickname() != null) {
                        nameTv.setText(bResult.getData().getNickname());
                    }
                    // A broadcaster in state 2 gets the busy toast and the unanswered ending; any
                    // other state goes on to request a channel.
                    if (broadcaster.getState() != 2) {
                        requestChannel();
                    } else {
                        showToastMSg(getResources().getString(R.string.is_busy));
                        endUnanswered();
                    }

                }
                break;
            case 20103:
                ChannelResult result = JsonUtil.fromJson((String) msg.obj, ChannelResult.class);
                if (result != null && result.getResult() == 0 && result.getData() != null) {
                    channelName = result.getData().getChannel();
                    // The channel is stored in the engine config for later joins and leaves, and
                    // in prefs under "channel".
                    config().mChannel = channelName;
                    /** 邀请主播 */
                    PrefsUtil.getInstance().put("channel", channelName);
                    AgoraOnlySignal.getInstance().InviteUser(channelName, String.valueOf(remoteUid));
                    // The idle check is started once per invitation; the accept case stops it.
                    if (idleTask == null) {
                        idleTask = new IdleCheckTask();
                        callHandler.postDelayed(idleTask, 1000);
                    }
                } else if (result != null && result.getResult() == 8) {
                    if (inForeground) {
                        DialogUtil.showDialog(this, R.string.prompt_buy, R.string.dialog_buy_diamond, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                intentActivity(AccountActivity.class, "0");
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // 结束通话时，结束计时等操作需要后台拿到结果，才可以结束。所以在请求的时候不可调用 finishCallAndReport() 方法
                                requestEndCall();
                            }
                        });
                    }
                } else if (result != null) {
                    showToastMSg(result.getMessage());
                }
                break;

            case 20105:
                stopTimeTick();
                requestEndCall();
                break;

            case 100014:
                // Unlike the other endings, this finishes right away instead of waiting for the
                // endCall reply.
                requestEndCall();
                finishCallAndReport();
                showToastMSg(getResources().getString(R.string.quit_by_net));
                break;

            case 20106: {
                JoinKeyResult kResult = JsonUtil.fromJson((String) msg.obj, JoinKeyResult.class);
                // On success the key and deposit are stored in prefs, the channel is joined with
                // this user's uid, balance and time-left values are applied, and the refuse bar is
                // hidden.
                if (kResult != null && kResult.getResult() == 0) {
                    String key = kResult.getData().getKey();
                    PrefsUtil.getInstance().put("joinKey", key);
                    PrefsUtil.getInstance().put("diamond", kResult.getData().getDeposit());
                    JoinKey joinKey = kResult.getData();
                    worker().joinChannel(channelName, config().mUid);
                    applyJoinKey(joinKey);
                    refuseLayout.setVisibility(View.GONE);
                }
                break;
            }
            case 20104:
                JoinKeyResult kResult = JsonUtil.fromJson((String) msg.obj, JoinKeyResult.class);
                if (kResult != null && kResult.getResult() == 0) {
                    // The engine gets the renewed token first; balance and time-left warnings then
                    // update from the same reply, and callActive is set again because the call
                    // goes on.
                    worker().getRtcEngine().renewToken(kResult.getData().getKey());
                    PrefsUtil.getInstance().put("diamond", kResult.getData().getDeposit());
                    applyJoinKey(kResult.getData());
                    callActive = true;
                } else {
                    requestEndCall();
                }
                break;

            case 20107: {
                SendGiftResult rResult = JsonUtil.fromJson((String) msg.obj, SendGiftResult.class);
                if (rResult != null && rResult.getResult() == 0) {
                    // The reply has no gift details, so postGift puts the gift JSON in the message
                    // bundle for this step.
                    Bundle bundle = msg.getData();
                    String json = bundle.getString("gift");
                    Gifts post = JsonUtil.fromJson(json, Gifts.class);
                    if (post != null) {
                        // The ":1" suffix separates sent rows from received ones (":2"), so the
                        // same gift sent and received never merges into one row.
                        showGiftItem(post.getUid() + ":1", post, 1, true);
                        sendGiftMessage(rResult.getData().getUid() + "", String.valueOf(remoteUid));
                        giftDiamonds += post.getDiamonds();
                    }
                    // The balance from the reply becomes the user's stored deposit and the shown
                    // balance.
                    balance = rResult.getData().getDeposit();
                    MyApplication.getUserInfo().setDeposit(balance);
                    MyApplication.setUser(MyApplication.getUserInfo());
                    balanceText.setText("" + balance);
                } else if (rResult != null && rResult.getResult() == 8) {

                    // The negative button only closes the dialog; the call goes on.
                    DialogUtil.showDialog(this, R.string.prompt_buy, giftType == 1 ? R.string.not_enough_pay : R.string.not_enough_reward, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            intentActivity(AccountActivity.class, "0");
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    });
                } else if (rResult != null) {
                    showToastMSg(rResult.getMessage());
                }
                break;
            }
            case 20108: {
                try {
                    BaseResult cancelResult = JsonUtil.fromJson((String) msg.obj, BaseResult.class);
                    // Any exception while parsing or checking is caught, so endUnanswered runs on
                    // every 20108 reply whether or not the invitation was withdrawn.
                    if (cancelResult != null & cancelResult.getResult() == 0 && !TextUtils.isEmpty(channelName)) {
                        AgoraOnlySignal.getInstance().cutDownInvite(channelName, "" + remoteUid);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                endUnanswered();
                break;
            }
            // 结束通话
            case 10305: {
                // cutDown is set only when the callee refuses. A refused call then writes no chat
                // record and skips uploadCallRecords, but the cleanup below still runs.
                if (!cutDown) {
                    saveCallChatMessage();
                    uploadCallRecords();
                }
                leaveChannelAndPreview();
                stopIdleTask();
                stopTimeTick();
                finishCallAndReport();
                break;
            }
            // 礼物的HTTP请求结果
            case 20102: {
                // A received gift: a uid of -1 marks it as type 0, and its row uses the ":2"
                // suffix.
                GiftInfoResult gResult = JsonUtil.fromJson((String) msg.obj, GiftInfoResult.class);
                if (gResult != null && gResult.getResult() == 0 && gResult.getData() != null) {
                    if (gResult.getData().getUid() == -1) {
                        giftType = 0;
                    } else {
                        giftType = 1;
                    }
                    Gifts gifts = gResult.getData();
                    showGiftItem(gifts.getUid() + ":2", gifts, 2, true);
                    // When authPassed is set, the gift's diamonds are added to priceOffset and the
                    // price is recomputed from the current seconds and this user's charge.
                    if (authPassed) {
                        chargeLayout.setVisibility(View.VISIBLE);
                        priceOffset += gResult.getData().getDiamonds();
                        String charge = MyApplication.getUserInfo().getChargeValues(MyApplication.getUserInfo().getCharge());
                        if (!TextUtils.isEmpty(charge)) {
                            updatePrice(elapsedSeconds, Integer.parseInt(charge));
                        }
                    }
                }
            }

        }
    }

    /**
     * Applies a join or renewal reply: shows the deposit in both balance views and stores it on
     * the user, then checks the time-left warnings and refreshes the price.
     */
    private void applyJoinKey(JoinKey joinKey) {
        if (joinKey != null) {
            int newSecond = joinKey.getSustain();
            int newMinute = joinKey.getPeerSustain();
            balance = joinKey.getDeposit();
            String balanceStr = "" + balance;
            accountText.setText(String.format(getResources().getString(R.string.my_count2), balanceStr));
            MyApplication.getUserInfo().setDeposit(balance);
            MyApplication.setUser(MyApplication.getUserInfo());
            balanceText.setText(balanceStr);
            try {
                // -1 skips each check. A sustain of 2 or less shows the remaining time and fades
                // the charge hint in and out. A peerSustain of 1 or less shows the one-minute
                // toast.
                if (newSecond != -1 && newSecond <= 2) {
                    String time = AppConfig.formatRemainTime(newSecond);
                    String video_chat_time = String.format(getResources().getString(R.string.video_chat_time), time);
                    restTimeText.setText(video_chat_time);
                    fadeRestTimeLayout();
                }
                if (newMinute != -1 && newMinute <= 1) {
                    showToastMSg(getResources().getString(R.string.short_one_mintues));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // The price is refreshed only when authPassed is set and the user has a non-empty
                // charge value, which must parse as an integer.
                if (authPassed) {
                    chargeLayout.setVisibility(View.VISIBLE);
                    String charge = MyApplication.getUserInfo().getChargeValues(MyApplication.getUserInfo().getCharge());
                    if (!TextUtils.isEmpty(charge)) {
                        updatePrice(elapsedSeconds, Integer.parseInt(charge));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void confirmLeave() {
        // The negative button only closes the dialog.
        DialogUtil.showDialog(CallingChatActivity.this, true, R.string.prompt, R.string.loginout_chat, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (callAccepted) {
                    requestEndCall();
                } else {
                    requestCancelCall();
                }
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
    }

    /**
     * Used for a busy callee and for every cancel reply. The missed-call message is sent first,
     * and finishing waits 200 ms after it.
     */
    private void endUnanswered() {
        sendMissedCallMessage();
        callHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                stopIdleTask();
                finishCallAndReport();
            }
        }, 200);
    }


    /**
     * The charge hint fades in over 2 s, stays 2 s, then fades out over 3 s and becomes invisible,
     * about 7 s in all; fade-in makes it visible again for repeat runs.
     */
    private void fadeRestTimeLayout() {
        com.nineoldandroids.animation.AnimatorSet animatorSet = new com.nineoldandroids.animation.AnimatorSet();
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(restTimeLayout, "alpha", 0f, 1f);
        fadeIn.setDuration(2000);
        fadeIn.setInterpolator(new DecelerateInterpolator());
        fadeIn.addListener(new com.nineoldandroids.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(com.nineoldandroids.animation.Animator animator) {
                super.onAnimationEnd(animator);
            }

            @Override
            public void onAnimationStart(com.nineoldandroids.animation.Animator animator) {
                super.onAnimationStart(animator);
                restTimeLayout.setVisibility(View.VISIBLE);
            }
        });
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(restTimeLayout, "alpha", 1f, 0f);
        fadeOut.setDuration(3000);
        // 延迟显示
        fadeOut.setStartDelay(2000);
        fadeOut.addListener(new com.nineoldandroids.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(com.nineoldandroids.animation.Animator animator) {
                super.onAnimationEnd(animator);
                restTimeLayout.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationStart(com.nineoldandroids.animation.Animator animator) {
                super.onAnimationStart(animator);
            }
        });
        animatorSet.playSequentially(fadeIn, fadeOut);
        animatorSet.start();
    }

    private void registerNoMoneyReceiver() {
        noMoneyReceiver = new NoEnouthMoneyReceiver();
        IntentFilter filter = new IntentFilter();
        // The listener shows a dialog whose button stops the idle check and ends the call;
        // onDestroy unregisters the receiver.
        filter.addAction("no_enouth_money");
        registerReceiver(noMoneyReceiver, filter);
        noMoneyReceiver.setListener(new NoEnouthMoneyReceiver.NoMoneyListener() {
            @Override
            public void onNoMoney() {
                DialogUtil.showDialog(CallingChatActivity.this, getResources().getString(R.string.prompt), getResources().getString(R.string.custom_not_enough), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        stopIdleTask();
                        requestEndCall();
                    }
                });
            }
        });
    }

    private void saveCallRecord() {
        VideoCallRecordEntity record = new VideoCallRecordEntity();
        // Integer.valueOf requires the channel name to be numeric; the exception is caught by the
        // tick handler that calls this method.
        record.setChannelId(Integer.valueOf(channelName));
        // 保持秒到毫秒，显示时再除换
        record.setDuration(elapsedSeconds * 1000);
        record.setEndedAt(new Date().getTime());
        saveCallRecord(record);
        String charge = MyApplication.getUserInfo().getChargeValues(MyApplication.getUserInfo().getCharge());
        if (!TextUtils.isEmpty(charge)) {
            // The price is set from this method only on the first tick; later updates come from
            // applyJoinKey and received gifts.
            if (elapsedSeconds == 1) {
                updatePrice(elapsedSeconds, Integer.parseInt(charge));
            }
        }
    }


    private void saveCallChatMessage() {
        long ltime = new Date().getTime();
        // The message id is this user's id, an underscore and the current milliseconds, the same
        // form sendMissedCallMessage uses.
        String messageId = PrefsUtil.getInstance().getString("my_userid") + "_" + ltime;
        String msgText = getString(R.string.call_with_time);
        ChatRecord record = new ChatRecord();
        record.setLtime(new Date().getTime());
        record.setMessageID(messageId);
        record.setUid(String.valueOf(remoteUid));
        record.setMessage(msgText);
        // The entry is stored as read, with chat type 0, send state 0 and the "tag_chat_msg"
        // extra.
        record.setReadState(1);
        record.setChatType(0);
        record.setSendState(0);
        record.setExtra("tag_chat_msg");
        ChatRecordDao.getInstance().insert(record);
    }

    private void sendMissedCallMessage() {
        final long ltime = new Date().getTime();
        final String messageId = PrefsUtil.getInstance().getString("my_userid") + "_" + ltime;
        String txt = getString(R.string.call_miss1);
        MessageBase messageBase = new MessageBase(messageId, txt, ltime);
        com.weltatra.yizhiliao.entity.Message msg = new com.weltatra.yizhiliao.entity.Message(messageBase);
        final String json = JsonUtil.toJson(msg);
        // The JSON is built on the calling thread and handed to signaling on the UI thread, with
        // the same id that is in the body.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AgoraOnlySignal.getInstance().sendMessage(String.valueOf(remoteUid), json, messageId);
            }
        });

    }

    @Override
    public void onForbidCutdown() {
        super.onForbidCutdown();
        // Handled like any other ending: endCall, then teardown on the 10305 reply.
        requestEndCall();
    }

    private void adjustGiftLayoutMargin(int screen) {
        int height = DensityUtil.dp2px(this, 50);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) llgiftcontent.getLayoutParams();
        // The top margin is screenHeight / screen less 50 dp, using integer division. At 1920
        // pixels and a density of 3, screen 2 gives 960 - 150 = 810, and screen 3 gives 640 - 150
        // = 490.
        params.topMargin = ScreenInfo.getInstance().screenHeight / screen - height;
        llgiftcontent.setLayoutParams(params);
    }

    /**
     * 显示礼物
     *
     * @param tag
     * @param gift
     * @param type   1 赠出礼物， 2 获得礼物
     * @param putint 新礼物是否放入等待队列
     */
    private void showGiftItem(String tag, final Gifts gift, int type, boolean putint) {
        // The gift merges only when a row with the same tag is the bottom row. Because the tags
        // then match, it merges when the queue is empty or the call comes from the queue.
        View sameView = llgiftcontent.findViewWithTag(tag);
        View topView = llgiftcontent.getChildAt(llgiftcontent.getChildCount() - 1);
        if (sameView != null && sameView.getTag().equals(topView.getTag())) {
            String lastTag = topView.getTag().toString();
            if (pendingGifts.size() == 0 || (tag.equals(lastTag) && !putint)) {
                CustomRoundView avatar = (CustomRoundView) topView.findViewById(R.id.crvheadimage);
                MagicTextView num = (MagicTextView) topView.findViewById(R.id.giftNum);
                // The count is kept as an int tag on the number view; for example, a third quick
                // send of the same gift moves "x2" to "x3".
                int i = (int) num.getTag();
                int n = i + 1;
                num.setText("x" + n);
                num.setTag(n);
                // Setting a new time on the avatar tag restarts the row's 3-second expiry that the
                // expire timer checks.
                avatar.setTag(System.currentTimeMillis());
                animHelper.playScaleAnimation(num);
            } else {
                if (putint) {
                    HashMap<String, Object> h = new HashMap<>();
                    h.put("tag", tag);
                    h.put("gifttype", type);
                    h.put("gifts", gift);
                    pendingGifts.add(h);
                }
            }
        } else {
            // With two or more rows on screen, a new gift waits in the queue; a replay from the
            // queue (putint false) skips this and adds a row.
            if (llgiftcontent.getChildCount() > 1 && putint) {
                HashMap<String, Object> h = new HashMap<>();
                h.put("tag", tag);
                h.put("gifttype", type);
                h.put("gifts", gift);
                pendingGifts.add(h);
                return;
            }
            int quantity = 1;
            View giftItemView = obtainGiftView();
            giftItemView.setTag(tag);
            CustomRoundView avatar = (CustomRoundView) giftItemView.findViewById(R.id.crvheadimage);
            ImageView gicon = (ImageView) giftItemView.findViewById(R.id.ivgift);
            TextView nickname = (TextView) giftItemView.findViewById(R.id.nameTv);
            TextView desc = (TextView) giftItemView.findViewById(R.id.descTv);
            TextView diamond = (TextView) giftItemView.findViewById(R.id.priceTv);
            diamond.setText("" + gift.getDiamonds());
            // Also sets the giftType field, which the low-balance dialog for the next send reads.
            if (gift.getUid() == -1) {
                giftType = 0;
            } else {
                giftType = 1;
            }
            if (giftType == 0) {
                // Gifts with uid -1 show their own quantity and message, falling back to a default
                // text; other gifts count from 1 and show a sent or received caption.
                quantity = gift.getQuantity();
                gicon.setImageResource(R.mipmap.icon_redpackage);
                String msg = gift.getMessage();
                if (TextUtils.isEmpty(msg)) {
                    msg = getResources().getString(R.string.gift_content);
                }
                if (type == 1) {
                    nickname.setVisibility(View.GONE);
                    desc.setText(msg);
                } else {
                    nickname.setVisibility(View.GONE);
                    desc.setText(msg);
                }
            } else if (giftType == 1) {
                if (!TextUtils.isEmpty(gift.getIcon())) {
                    ImageLoader.load(this, gift.getIcon(), gicon, R.mipmap.icon_message_gift);
                }
                if (type == 1) {
                    nickname.setText(String.format(getResources().getString(R.string.send_gift_to), gift.getName()));
                } else if (type == 2) {
                    nickname.setText(String.format(getResources().getString(R.string.recv_gift_to), gift.getName()));
                }
                desc.setVisibility(View.GONE);
            }
            MagicTextView giftNum = (MagicTextView) giftItemView.findViewById(R.id.giftNum);
            giftNum.setText("x" + quantity);
            // The avatar tag holds the show time in milliseconds, which the expire timer casts to
            // Long; the number tag holds the count.
            avatar.setTag(System.currentTimeMillis());
            giftNum.setTag(quantity);
            llgiftcontent.addView(giftItemView);
            llgiftcontent.invalidate();
            giftItemView.startAnimation(giftInAnim);
            giftInAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    animHelper.playScaleAnimation(giftNum);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
    }

    private void removeGiftItem(final int i) {
        // Called from the expire timer's thread, so the animation is started on the UI thread. The
        // row at index i is removed when it ends, and each call replaces the shared
        // out-animation's listener.
        final View view = llgiftcontent.getChildAt(i);
        giftOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                llgiftcontent.removeViewAt(i);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.startAnimation(giftOutAnim);
            }
        });

    }

    private View obtainGiftView() {
        View giftItem;
        // The first pooled view is reused before a new row is inflated.
        if (recycledGiftViews.size() > 0) {
            giftItem = recycledGiftViews.get(0);
            recycledGiftViews.remove(giftItem);
        } else {
            // 加载模板
            giftItem = LayoutInflater.from(this).inflate(R.layout.item_gift, null);
            LinearLayout bgLayout = (LinearLayout) giftItem.findViewById(R.id.bgLayout);
            // A language setting of 2 gives new rows an alternate background drawable.
            if (PrefsUtil.getInstance().getInt("language") == 2) {
                bgLayout.setBackground(getResources().getDrawable(R.drawable.bg_radius_top_black_ar));
            }

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // New rows are spaced 10 pixels apart in the vertical row list.
            params.topMargin = 10;
            giftItem.setLayoutParams(params);
            llgiftcontent.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View view) {

                }

                @Override
                public void onViewDetachedFromWindow(View view) {
                    recycledGiftViews.add(view);
                }
            });
        }
        return giftItem;
    }

    /**
     * Runs every 500 ms from the start on a Timer thread. It reads row tags there and posts
     * showGiftItem to the UI thread.
     */
    private void startGiftQueueTimer() {
        TimerTask queueTask = new TimerTask() {
            @Override
            public void run() {
                if (pendingGifts.size() > 0) {
                    int childCount = llgiftcontent.getChildCount();
                    if (childCount < 1) {
                        return;
                    }
                    String lastTag = llgiftcontent.getChildAt(childCount - 1).getTag().toString();
                    // Pending gifts are replayed one per 500 ms tick, and only while exactly one
                    // row is on screen or the first one matches the bottom row. With no rows, the
                    // return above leaves the queue waiting until a gift is shown directly.
                    if (childCount < 2 || pendingGifts.get(0).get("tag").equals(lastTag)) {
                        HashMap<String, Object> g = pendingGifts.get(0);
                        final String tag = (String) g.get("tag");
                        final int type = (int) g.get("gifttype");
                        final Gifts gift = (Gifts) g.get("gifts");
                        // The head is removed before the post, and replays use putint false, so a
                        // replayed gift is never queued again.
                        pendingGifts.remove(0);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showGiftItem(tag, gift, type, false);
                            }
                        });
                    }
                }
            }
        };
        giftQueueTimer = new Timer();
        giftQueueTimer.schedule(queueTask, 0, 500);
    }

    private void startGiftExpireTimer() {
        // Every 3 seconds it removes at most one row: the first whose show time is 3 s old. Rows
        // shown at 0.5 s and 1 s survive the run at 3 s, and the runs at 6 s and 9 s remove them
        // one at a time.
        TimerTask expireTask = new TimerTask() {
            @Override
            public void run() {
                // When the row container is gone, the timer cancels itself.
                if (llgiftcontent == null) {
                    giftExpireTimer.cancel();
                    return;
                }
                int childCount = llgiftcontent.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View itemView = llgiftcontent.getChildAt(i);
                    final View gavatar = itemView.findViewById(R.id.crvheadimage);
                    long time = (Long) gavatar.getTag();
                    long now = System.currentTimeMillis();
                    if (now - time >= 3000) {
                        removeGiftItem(i);
                        break;
                    }
                }
            }
        };
        giftExpireTimer = new Timer();
        giftExpireTimer.schedule(expireTask, 0, 3000);
    }

    @Override
    public void onGiftSelected(Gifts gift) {
        super.onGiftSelected(gift);
        // A null gift is ignored; others are paid with pay type 1 to remoteUid.
        if (gift == null) return;
        postGift(gift, remoteUid, 1);
    }

    private void postGift(final Gifts gift, int userId, int paytype) {
        // The gift's uid is sent as the gift id, and the success reply is handled as 20107.
        ApiClient.getInstance().sendGift(String.valueOf(gift.getUid()), String.valueOf(userId), String.valueOf(paytype), new HttpCallback() {
            @Override
            public void onSuccess(String response) {
                Message msg = new Message();
                msg.what = 20107;
                msg.obj = response;
                Bundle bundle = new Bundle();
                bundle.putString("gift", JsonUtil.toJson(gift));
                msg.setData(bundle);
                uiHandler.sendMessage(msg);
            }
        });
    }

    @Override
    public void onGiftBroadcast(String receipt) {
        super.onGiftBroadcast(receipt);
        // The receipt is resolved into gift details, which are shown as a received row (20102).
        ApiClient.getInstance().getGiftInfo(receipt, new HttpCallback() {
            @Override
            public void onSuccess(String response) {
                uiHandler.obtainMessage(20102, response).sendToTarget();
            }
        });
    }

    @Override
    public void onKeyboardHide(int code) {
        super.onKeyboardHide(code);
    }

    @Override
    public void onKeyboardShow(int code) {
        super.onKeyboardShow(code);
    }

    @Override
    protected int layoutRes() {
        return R.layout.activity_calling_chat;
    }

    /** Click listener for blur control */
    View.OnClickListener blurToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Turning the blur off restores the normal layout, with remote video full screen and
            // the local preview in a visible small container.
            if (blurImg.isSelected()) {
                blurImg.setSelected(false);
                blurImg.setImageResource(R.mipmap.icon_mohu_open);
                localContainer.removeAllViews();
                remoteContainer.removeAllViews();
                localContainer.setTag("LOCAL");
                attachRemoteVideo(remoteContainer, remoteUid);
                attachVideoView(localContainer);
                localContainer.setVisibility(View.VISIBLE);
            } else {
                // Turning the blur on hides the small container and puts only the local preview
                // full screen; remote video is not bound again until the blur is turned off or the
                // containers are swapped.
                blurImg.setSelected(true);
                blurImg.setImageResource(R.mipmap.icon_mohu_close);
                localContainer.removeAllViews();
                remoteContainer.removeAllViews();
                localContainer.setTag("REMOTE");
                localContainer.setVisibility(View.GONE);
                attachVideoView(remoteContainer);
            }
        }
    };
}
