/*
 * Plays one video full-screen and, when the viewer is not the video's owner, shows the
 * broadcaster's profile strip with like count, online/busy/offline state, price and up to six
 * leaderboard avatars. initUIandEvent reads the video URL, thumbnail and broadcaster from the
 * launching intent; with neither URL nor thumbnail it requests broadcaster info, and
 * broadcasterCallback posts messages that doHandler turns into showBroadcaster and playVideo
 * calls. Player callbacks drive a 400 ms progress-polling handler through the shared
 * isPlayerStopped flag, while isResumed, isActive and isPlaybackFinished decide which lifecycle or
 * async events may touch the views. Likes go through LikeTask, which flips the icon tag and count
 * and, on a new like, stores and sends automatic chat messages.
 */
package com.weltatra.yizhiliao.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.weltatra.web.http.HttpCallback;
import com.weltatra.yizhiliao.R;
import com.weltatra.yizhiliao.base.BaseHttpTask;
import com.weltatra.yizhiliao.db.BroadcasterStore;
import com.weltatra.yizhiliao.db.ChatRecordDao;
import com.weltatra.yizhiliao.entity.Broadcaster;
import com.weltatra.yizhiliao.entity.ChatRecord;
import com.weltatra.yizhiliao.entity.Gifts;
import com.weltatra.yizhiliao.entity.LeaderboardArr;
import com.weltatra.yizhiliao.entity.MediaEntity;
import com.weltatra.yizhiliao.entity.MessageBase;
import com.weltatra.yizhiliao.entity.SimpleBroadcaster;
import com.weltatra.yizhiliao.net.ApiClient;
import com.weltatra.yizhiliao.util.AppConfig;
import com.weltatra.yizhiliao.util.ApiUrls;
import com.weltatra.yizhiliao.util.DensityUtil;
import com.weltatra.yizhiliao.util.DialogUtil;
import com.weltatra.yizhiliao.util.ImageLoader;
import com.weltatra.yizhiliao.util.JsonUtil;
import com.weltatra.yizhiliao.util.LogUtil;
import com.weltatra.yizhiliao.util.PrefsUtil;
import com.weltatra.yizhiliao.model.agora.AgoraOnlySignal;
import com.weltatra.yizhiliao.result.BroadcasterInfoResult;
import com.pili.pldroid.player.g;
import com.pili.pldroid.player.j;
import com.pili.pldroid.player.widget.PLVideoView;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class VideoViewPlayActivity extends MessageChatActivity {

    /**
     * Set true in initUIandEvent for another user's video and in onResume, cleared in
     * deInitUIandEvent; showBroadcaster, doHandler's 30303 and 101 cases and the completion
     * overlay all check it, so results arriving after teardown leave the views alone.
     */
    private boolean isActive = false;
    @BindView(R.id.avatarImg)
    ImageView avatarImg;
    @BindView(R.id.img_like)
    ImageView img_like;
    @BindView(R.id.txt_like)
    TextView txt_like;
    @BindView(R.id.memberNameTv)
    TextView memberNameTv;
    @BindView(R.id.priceDescTv)
    TextView priceDescTv;
    @BindView(R.id.memeTv)
    TextView memeTv;
    @BindView(R.id.btn_close)
    ImageView btn_close;
    @BindView(R.id.view_ranking_list)
    LinearLayout view_ranking_list;
    @BindView(R.id.ly_rank)
    LinearLayout ly_rank;
    @BindView(R.id.view_info)
    LinearLayout view_info;

    @BindView(R.id.ly_loding)
    RelativeLayout ly_loding;
    @BindView(R.id.view_online)
    TextView view_online;
    @BindView(R.id.view_offline)
    TextView view_offline;
    @BindView(R.id.view_busy)
    TextView view_busy;
    /**
     * Loaded from R.array.chat_auto; sendAutoLikeMessage picks one entry by a random index and
     * falls back to a fixed string when the lookup fails.
     */
    private String[] autoChatMessages;

    @BindView(R.id.videoView)
    PLVideoView videoView;
    @BindView(R.id.progressbar_degree)
    ProgressBar progressbar_degree;
    @BindView(R.id.play_finish)
    LinearLayout play_finish;
    @BindView(R.id.pb_load)
    ProgressBar pb_load;
    @BindView(R.id.img_bg)
    ImageView img_bg;
    @BindView(R.id.btn_replay)
    LinearLayout btn_replay;
    /**
     * videoUrl comes from the "intend_data" extra or later from broadcasterCallback through
     * message 101; thumbnailUrl comes from the "thumbnail" extra.
     */
    private String videoUrl, thumbnailUrl;

    /**
     * Only while this is true does preparedListener call d() on the player; onResume sets it and
     * onPause clears it.
     */
    private boolean isResumed = false;
    /**
     * Set on completion for another user's video; while true onResume skips the player call, and
     * the replay button clears it.
     */
    private boolean isPlaybackFinished = false;

    @Override
    protected int layoutRes() {
        return R.layout.activity_play_video;
    }

    @Override
    protected void preAttachEvent() {
    }

    /**
     * Defaults to true, so a launch without a "broadcaster" extra is handled like one's own video:
     * the info strip stays hidden and completion closes the screen.
     */
    public boolean isSelf = true;

    @Override
    protected void initUIandEvent() {
        initStatusBar();
        videoUrl = getIntent().getStringExtra("intend_data");
        thumbnailUrl = getIntent().getStringExtra("thumbnail");

        LogUtil.d("videoUrl", "videoUrl:" + videoUrl);
        String myUid = PrefsUtil.getInstance().getString("my_userid");
        // A serialized broadcaster extra replaces broadcaster and uid, and isSelf becomes the
        // comparison of its uid with the stored my_userid.
        if (getIntent().getSerializableExtra("broadcaster") != null) {
            broadcaster = (Broadcaster) getIntent().getSerializableExtra("broadcaster");
            uid = broadcaster.getUid();
            isSelf = myUid.equals(broadcaster.getUid());
        }

        // isActive must be set before showBroadcaster, because showBroadcaster returns at once
        // while isActive is false.
        if (isSelf || broadcaster == null) {
            view_info.setVisibility(View.GONE);
            videoView.setDisplayAspectRatio(1);
        } else {
            videoView.setDisplayAspectRatio(2);
            view_info.setVisibility(View.VISIBLE);
            isActive = true;
            showBroadcaster(broadcaster);
        }
        autoChatMessages = getResources().getStringArray(R.array.chat_auto);
        // The loading layout is handed to the video view as its buffering indicator.
        videoView.setBufferingIndicator(ly_loding);
        // With neither URL nor thumbnail, the portrait is shown behind the finished panel, with
        // replay and loader hidden, while getBroadcasterInfo runs under a loading dialog;
        // broadcasterCallback then supplies the URL. Otherwise a non-empty thumbnail is shown and
        // playback starts only when a URL exists, so a thumbnail alone just stays on screen.
        if (thumbnailUrl == null && videoUrl == null) {
            ImageLoader.load(this, broadcaster.getPortrait(), 1, img_bg, R.mipmap.default_big_bg);
            img_bg.setVisibility(View.VISIBLE);
            play_finish.setVisibility(View.VISIBLE);
            btn_replay.setVisibility(View.GONE);
            pb_load.setVisibility(View.GONE);
            ApiClient.getInstance().getBroadcasterInfo(broadcaster.getUid(), broadcasterCallback);
            DialogUtil.showLoading(this, false);
        } else {
            if (!TextUtils.isEmpty(thumbnailUrl)) {
                ImageLoader.load(this, thumbnailUrl, 1, img_bg, R.mipmap.default_big_bg);
                img_bg.setVisibility(View.VISIBLE);
            }
            if (videoUrl != null) {
                playVideo(videoUrl);
            }
        }
    }

    /**
     * Stores the URL, hides the finished panel, and registers the completion, prepared and error
     * listeners before setVideoURI so they are already in place when the source is set; it is also
     * the entry point for URLs delivered by message 101.
     */
    private void playVideo(String videoUrl) {
        this.videoUrl = videoUrl;
        Uri uri = Uri.parse(this.videoUrl);
        progressbar_degree.setVisibility(View.VISIBLE);
        play_finish.setVisibility(View.GONE);
        btn_replay.setVisibility(View.VISIBLE);
        pb_load.setVisibility(View.VISIBLE);
        // Completion stops progress polling; one's own video closes the screen, otherwise the
        // thumbnail and finished panel come back only while isActive, and isPlaybackFinished keeps
        // onResume from calling the player.
        videoView.setOnCompletionListener(new com.pili.pldroid.player.f() {
            @Override
            public void a() {
                isPlayerStopped = true;
                if (isSelf) {
                    exitPage();
                } else {
                    if (isActive) {
                        img_bg.setVisibility(View.VISIBLE);
                        play_finish.setVisibility(View.VISIBLE);
                        progressbar_degree.setVisibility(View.GONE);
                    }
                    isPlaybackFinished = true;
                }
            }
        });
        videoView.setOnPreparedListener(preparedListener);
        videoView.setOnErrorListener(errorListener);
        videoView.setVideoURI(uri);
    }

    /**
     * Registered through setOnErrorListener in playVideo; it stops polling and shows the
     * loading-failed prompt, returning true.
     */
    g errorListener = new g() {
        @Override
        public boolean a(int code) {
            isPlayerStopped = true;
            DialogUtil.showPromptDialog(VideoViewPlayActivity.this,
                    R.string.prompt, R.string.video_loading_failed);
            return true;
        }
    };

    /**
     * Registered through setOnPreparedListener; it hides the thumbnail, calls d() only while
     * resumed with any exception logged, clears the view background, resets isPlayerStopped and
     * starts polling with message 0.
     */
    j preparedListener = new j() {
        @Override
        public void a(int code) {
            img_bg.setVisibility(View.GONE);
            progressbar_degree.setVisibility(View.VISIBLE);
            try {
                if (isResumed) {
                    videoView.d();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            videoView.setBackground(null);
            isPlayerStopped = false;
            progressHandler.sendEmptyMessage(0);
        }
    };
    private boolean isPlayerStopped = false;

    @SuppressLint("HandlerLeak")
    Handler progressHandler = new Handler() {
        @SuppressLint("NewApi")
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                if (videoView != null && videoView.b()) {
                    long position = videoView.getCurrentPosition();
                    long duration = videoView.getDuration();
                    // Progress is a percentage of duration, e.g. position 12000 ms of 48000 ms
                    // gives 12000*100/48000 = 25.
                    progressbar_degree.setProgress((int) (position * 100 / duration));
                }
                // Polling repeats every 400 ms until completion or an error sets isPlayerStopped,
                // which ends the loop, or the screen is destroyed.
                if (!isPlayerStopped) {
                    progressHandler.sendEmptyMessageDelayed(0, 400);
                }
            }
        }
    };

    /**
     * 视频暂停
     */
    @Override
    protected void onPause() {
        // Clearing isResumed here keeps preparedListener from calling d() if preparation completes
        // while the screen is in the background.
        super.onPause();
        isResumed = false;

        if (videoView != null && videoView.b()) {
            videoView.c();
        }
    }

    @Override
    protected void onResume() {
        // isActive is raised again here so a screen that went through deInitUIandEvent accepts
        // showBroadcaster and message 101 once more.
        isResumed = true;
        super.onResume();
        isActive = true;
        if (videoView != null && videoView.a() && !isPlaybackFinished) {
            videoView.d();
        }
    }

    @Override
    public void onBackPressed() {
        // super closes the screen first; exitPage then runs the same exit steps as the close
        // button.
        super.onBackPressed();
        exitPage();
    }

    /**
     * Shared exit path for the close button, back, the avatar click and completion of one's own
     * video: e() on the player, then finish.
     */
    private void exitPage() {
        videoView.e();
        this.finish();
    }

    @Override
    protected void deInitUIandEvent() {
        // Clearing isActive blocks late async updates, and removing message 0 ends the polling
        // loop at teardown.
        isActive = false;
        progressHandler.removeMessages(0);
    }

    @Override
    protected void initEvent() {
        // The avatar is loaded only when a broadcaster with a non-empty portrait is present.
        if (broadcaster != null && !TextUtils.isEmpty(broadcaster.getPortrait())) {
            ImageLoader.load(this, broadcaster.getPortrait(), avatarImg);
        }
    }

    @Override
    public void showBroadcaster(Broadcaster broadcaster) {
        if (!isActive) {
            return;
        }

        updateLikeIcon(broadcaster.getLike());
        txt_like.setText(String.valueOf(broadcaster.getLikeCount()));
        memberNameTv.setText(broadcaster.getNickname());
        view_online.setVisibility(View.GONE);
        view_offline.setVisibility(View.GONE);
        view_busy.setVisibility(View.GONE);
        // All three state labels are hidden first so exactly one ends up visible: a "-1" from
        // formatActiveTime counts as active, giving busy when DND is set and online otherwise; any
        // other value shows offline.
        if (AppConfig.formatActiveTime(this, broadcaster.getLastActiveAt()).equals("-1")) {
            if (broadcaster.isDND()) {
                view_busy.setVisibility(View.VISIBLE);
            } else {
                view_online.setVisibility(View.VISIBLE);
            }
        } else {
            view_offline.setVisibility(View.VISIBLE);
        }

        String price = broadcaster.getBroadcasterCharge();
        // A null or empty charge hides the price with INVISIBLE, which keeps its layout space.
        if (TextUtils.isEmpty(price)) {
            priceDescTv.setVisibility(View.INVISIBLE);
        } else {
            priceDescTv.setVisibility(View.VISIBLE);
            priceDescTv.setText(price);
        }

        memeTv.setText(broadcaster.getUid());

        // Rebuilds the rank row from scratch: 40dp avatars sharing one LayoutParams with a 4dp end
        // margin, then an arrow. The counter reaches 7 on the seventh entry and breaks, so ten
        // entries give six avatars plus the arrow.
        if (broadcaster.getLeaderboardArrs() != null && broadcaster.getLeaderboardArrs().size() > 0) {
            ly_rank.setVisibility(View.VISIBLE);
            view_ranking_list.removeAllViews();
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DensityUtil.dip2px(this, 40.0F),
                    DensityUtil.dip2px(this, 40.0F));
            lp.setMarginEnd(DensityUtil.dip2px(this, 4.0F));
            int i = 0;
            for (LeaderboardArr rankInfo : broadcaster.getLeaderboardArrs()) {
                i++;
                if (i > 6) {
                    break;
                }
                if (isPlayerStopped)
                    break;
                ImageView imgView = new ImageView(this);
                imgView.setLayoutParams(lp);
                ImageLoader.load(this, rankInfo.getPortrait(), imgView);
                view_ranking_list.addView(imgView);
            }
            ImageView image = new ImageView(this);
            image.setImageResource(R.mipmap.ic_arrow);
            view_ranking_list.addView(image);
        } else {
            ly_rank.setVisibility(View.GONE);
        }
    }

    /**
     * POSTs the like JSON through BaseHttpTask; parseServerResult reads the icon tag at response
     * time, so a result of 0 with tag "0" adds one to the count, sets the icon to liked and sends
     * the automatic messages, while any other tag subtracts one and sets it to unliked.
     */
    class LikeTask extends BaseHttpTask {

        public LikeTask(Context context, String message) {
            super(context, message);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void parseServerResult(String jsonString) {
            try {
                JSONObject jObject = new JSONObject(jsonString);
                // A missing key, non-numeric count text or other exception is only logged, leaving
                // count and icon unchanged.
                if (jObject.getInt("result") == 0) {
                    if (img_like.getTag().equals("0")) {
                        int likeCount = Integer.valueOf(txt_like.getText().toString()) + 1;
                        txt_like.setText("" + likeCount);
                        updateLikeIcon(1);
                        sendAutoLikeMessage();
                    } else {
                        int likeCount = Integer.valueOf(txt_like.getText().toString()) - 1;
                        txt_like.setText("" + likeCount);
                        updateLikeIcon(0);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected int getRequestType() {
            return HTTP_POST;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            LogUtil.d("member", "------>>>我已经被取消");
        }

    }

    /**
     * Builds {"uid": uid, "state": state}, where onClick passes 1 to like and 0 to unlike; a JSON
     * failure yields an empty string.
     */
    private String buildLikeRequest(int state) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", uid);
            jsonObject.put("state", state);
            return jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Only the latest request is kept: each like click cancels the previous task before starting a
     * new one.
     */
    private LikeTask likeTask;

    @OnClick({R.id.avatarImg, R.id.btn_call, R.id.img_like, R.id.videoChat_layout,
            R.id.message_layout, R.id.btn_close, R.id.view_ranking_list, R.id.btn_replay})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.avatarImg:
                // When MemberInfoNewActy reports itself active, the screen only exits instead of
                // opening another profile page.
                if (MemberInfoNewActy.isActive) {
                    exitPage();
                    return;
                }
                openMemberInfo(broadcaster);
                exitPage();
                break;
            case R.id.btn_replay:
                play_finish.setVisibility(View.GONE);
                img_bg.setVisibility(View.GONE);
                progressbar_degree.setVisibility(View.VISIBLE);
                videoView.d();
                // Clearing the finished flag lets onResume resume playback again; the progress
                // polling that completion ended starts over.
                isPlaybackFinished = false;
                isPlayerStopped = false;
                progressHandler.removeMessages(0);
                progressHandler.sendEmptyMessage(0);
                break;
            case R.id.btn_call:
            case R.id.videoChat_layout:
                startCall();
                break;
            case R.id.btn_close:
                exitPage();
                break;
            case R.id.message_layout:
                // Chat needs the broadcaster's uid and nickname, so without a broadcaster only an
                // error toast appears.
                if (broadcaster == null) {
                    showToastMSg(getResources().getString(R.string.request_err));
                    return;
                }
                Intent intent = new Intent(this, ChatActivity.class);
                intent.putExtra("intend_data", broadcaster.getUid());
                intent.putExtra("nickName", broadcaster.getNickname());
                this.startActivity(intent);
                break;
            case R.id.img_like:
                // Liking one's own uid is refused with a toast. Only tag "0" sends state 1; tag
                // "1" or a null tag sends state 0.
                String my_uid = PrefsUtil.getInstance().getString("my_userid");
                if (my_uid.equals(uid)) {
                    showToastMSg(getResources().getString(R.string.cannot_like_self));
                    return;
                }
                String likeState = (String) (img_like.getTag());
                if (likeTask != null) {
                    likeTask.cancel(true);
                }
                if (likeState != null && likeState.equals("0")) {
                    likeTask = new LikeTask(this, buildLikeRequest(1));
                    likeTask.execute(ApiUrls.LIKE_URL);
                } else {
                    likeTask = new LikeTask(this, buildLikeRequest(0));
                    likeTask.execute(ApiUrls.LIKE_URL);
                }
                break;
            case R.id.view_ranking_list:
                // The rank screen receives the whole broadcaster serialized under "broadcaster".
                Intent rankIntent = new Intent(this, RankActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("broadcaster", broadcaster);
                rankIntent.putExtras(bundle);
                startActivity(rankIntent);
                break;
        }
    }

    /**
     * Passes the uid as "intend_data" and the full broadcaster serialized as "Object_data".
     */
    private void openMemberInfo(Broadcaster broadcaster) {
        Intent intent = new Intent(this, MemberInfoNewActy.class);
        intent.putExtra("intend_data", broadcaster.getUid());
        Bundle arg = new Bundle();
        arg.putSerializable("Object_data", broadcaster);
        intent.putExtras(arg);
        this.startActivity(intent);
    }

    /**
     * The tag string mirrors the icon state for onClick and LikeTask to read; values other than 0
     * and 1 change neither icon nor tag.
     */
    private void updateLikeIcon(int state) {
        if (state == 0) {
            img_like.setImageResource(R.mipmap.like_off);
            img_like.setTag("0");
        } else if (state == 1) {
            img_like.setImageResource(R.mipmap.like_red);
            img_like.setTag("1");
        }
    }

    /**
     * Runs after a successful like. Any exception from the array lookup, such as an index past its
     * end, falls back to R.string.like_auto_send. The record is keyed my_userid + "_" + millis,
     * stored with read, chat type and send state all 0, announced by the "main_activity_receive"
     * broadcast, and followed by sendFollowMessage.
     */
    private void sendAutoLikeMessage() {
        long ltime = new Date().getTime();
        int index = AppConfig.randomInt(4, 0);
        String chatContent;
        try {
            chatContent = autoChatMessages[index];
        } catch (Exception e) {
            e.printStackTrace();
            chatContent = getResources().getString(R.string.like_auto_send);
        }
        String messageID = PrefsUtil.getInstance().getString("my_userid") + "_" + ltime;
        ChatRecord chatRecord = new ChatRecord();
        chatRecord.setLtime(new Date().getTime());
        chatRecord.setMessageID(messageID);
        chatRecord.setUid(uid);
        chatRecord.setMessage(chatContent);
        chatRecord.setReadState(0);
        chatRecord.setChatType(0);
        chatRecord.setSendState(0);
        ChatRecordDao.getInstance().insert(chatRecord);
        Intent intent = new Intent();
        intent.setAction("main_activity_receive");
        sendBroadcast(intent);
        sendFollowMessage();
    }

    /**
     * Builds a message from R.string.fouse_message with an ID in the same my_userid_millis form,
     * serializes it to JSON and sends it to the broadcaster's uid through AgoraOnlySignal on the
     * UI thread.
     */
    private void sendFollowMessage() {
        long ltime = new Date().getTime();
        String messageID = PrefsUtil.getInstance().getString("my_userid") + "_" + ltime;
        String chatContent = getResources().getString(R.string.fouse_message);
        MessageBase messageBase = new MessageBase(messageID, chatContent, ltime);
        com.weltatra.yizhiliao.entity.Message message = new com.weltatra.yizhiliao.entity.Message(messageBase);
        final String messageString = JsonUtil.toJson(message);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AgoraOnlySignal.getInstance().sendMessage(broadcaster.getUid(), messageString, messageID);
            }
        });
    }

    /**
     * Routes handler messages: 10002 redraws the broadcaster, 30303 parses info only while active,
     * 101 plays the URL in msg.obj only while active, 30305 dismisses the loading dialog and shows
     * a weak-signal toast, and the remaining codes go to the inherited handlers.
     */
    @Override
    public void doHandler(Message msg) {
        switch (msg.what) {
            case 10002:
                if (broadcaster != null && isActive) {
                    showBroadcaster(broadcaster);
                }
                break;
            case 30303:
                if (isActive) {
                    handleBroadcasterInfo((String) msg.obj);
                }
                break;
            case 30304:
                handleGiftResult(msg);
                break;
            case 30306:
                handleNetError();
                break;
            case 30302:
                handleBroadcasterResult((String) msg.obj);
                break;
            case 30307:
                handleSendMessageResult(msg);
                break;
            case 101:
                if (isActive) {
                    playVideo((String) msg.obj);
                }
                break;
            case 30305:
                DialogUtil.dismissLoading();
                showToastMSg(getString(R.string.the_signal_is_not_good));
                break;
        }
    }

    /**
     * The inherited chat-list, record, deposit, gift, error and loaded hooks below do nothing on
     * this screen.
     */
    @Override
    protected void refreshMessages() {

    }

    @Override
    protected void addChatRecord(ChatRecord chatRecord) {

    }

    @Override
    public void updateDeposit(String balance) {

    }

    @Override
    public void showGifts(List<Gifts> giftList) {

    }

    @Override
    protected void showError(String msg) {

    }

    @Override
    public void onBroadcasterLoaded(Broadcaster broadcaster) {

    }

    /**
     * On success the parsed data replaces the broadcaster field; the local SimpleBroadcaster
     * shadows that field, hence the VideoViewPlayActivity.this references. Its uid, nickname and
     * portrait are saved to BroadcasterStore, and 10002 is posted for a redraw. Then the first
     * selected video's URL is posted as 101, or the first video's URL when none is selected, e.g.
     * videos [a, b selected] play b and [a, b] play a; with no videos nothing plays.
     */
    HttpCallback broadcasterCallback = new HttpCallback() {
        @Override
        public void onSuccess(String content) {
            DialogUtil.dismissLoading();
            BroadcasterInfoResult result =
                    JsonUtil.fromJson(content, BroadcasterInfoResult.class);
            if (result != null && result.getData() != null) {
                broadcaster = result.getData();
                SimpleBroadcaster broadcaster = new SimpleBroadcaster();
                broadcaster.setUid(VideoViewPlayActivity.this.broadcaster.getUid());
                broadcaster.setNickname(VideoViewPlayActivity.this.broadcaster.getNickname());
                broadcaster.setPortrait(VideoViewPlayActivity.this.broadcaster.getPortrait());
                BroadcasterStore.getInstance().saveBroadcaster(broadcaster);
                uiHandler.obtainMessage(10002).sendToTarget();

                if (VideoViewPlayActivity.this.broadcaster.getVideos() != null &&
                        VideoViewPlayActivity.this.broadcaster.getVideoCount() > 0) {
                    for (MediaEntity video : VideoViewPlayActivity.this.broadcaster.getVideos()) {
                        if (video.isSelected()) {
                            uiHandler.obtainMessage(101, video.getUrl()).sendToTarget();
                            return;
                        }
                    }
                    uiHandler.obtainMessage(101, VideoViewPlayActivity.this.broadcaster.getVideos().get(0).getUrl()).sendToTarget();
                }
            }
        }

        @Override
        public void onFailure(Map<String, ?> errorEvent) {
            DialogUtil.dismissLoading();
        }
    };
}
