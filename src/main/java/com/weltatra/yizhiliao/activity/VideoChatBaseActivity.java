/*
 * Base activity for the video-chat screens, driven from initEvent. initEvent loads the gift slide
 * animations and builds one paged gift grid per eight gifts of MyApplication.giftList inside
 * giftPager, with one dot per page. It then registers the gift and forbid-cutdown receivers, binds
 * the recharge click and keyboard listener, and sets authPassed from the current user. Gift taps,
 * incoming gift broadcasts, keyboard changes and forbid-cutdown broadcasts are forwarded to empty
 * hook methods that subclasses override. Call records are kept as a JSON list under the
 * "chat_record" preference, merged by channel id, and uploaded as one {"calls": [...]} body.
 * onDestroy unregisters both receivers.
 */
package com.weltatra.yizhiliao.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.weltatra.yizhiliao.R;
import com.weltatra.yizhiliao.adapter.GiftPagerAdapter;
import com.weltatra.yizhiliao.adapter.PagedGiftAdapter;
import com.weltatra.yizhiliao.base.BaseActivity;
import com.weltatra.yizhiliao.base.MyApplication;
import com.weltatra.yizhiliao.entity.Broadcaster;
import com.weltatra.yizhiliao.entity.Gifts;
import com.weltatra.yizhiliao.entity.Message;
import com.weltatra.yizhiliao.entity.MessageBase;
import com.weltatra.yizhiliao.entity.VideoCallRecordEntity;
import com.weltatra.yizhiliao.net.request.ClearChatRecordRequest;
import com.weltatra.yizhiliao.util.ApiUrls;
import com.weltatra.yizhiliao.util.JsonUtil;
import com.weltatra.yizhiliao.util.PrefsUtil;
import com.weltatra.yizhiliao.model.SoftKeyBoardListener;
import com.weltatra.yizhiliao.model.agora.AgoraOnlySignal;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for the video-chat screens. Subclasses fill in the empty hooks (onGiftSelected,
 * onGiftBroadcast, onKeyboardShow/Hide, onForbidCutdown). initEvent may dereference chargeLayout,
 * blurImg, dotLayout and giftPager, so those must be assigned before it runs.
 */
public class VideoChatBaseActivity extends BaseActivity {

    /**
     * Only read by updatePrice: when it is non-null and isCreated() is true, the creator discount
     * is applied.
     */
    public Broadcaster broadcaster;

    //价格偏移
    public int priceOffset = 0;

    /**
     * Hidden unless updateAuthState finds a logged-in user with auth 2 and a non-empty charge
     * value; it must be assigned before initEvent, or that branch throws.
     */
    public LinearLayout chargeLayout;
    public ImageView blurImg;
    public TextView balanceText;
    //金币数
    public TextView coinText;

    public TextView rechargeText;

    /**
     * Receives one inflated dot view per gift page in initDots; child i is the indicator for page
     * i, so children must not be added from elsewhere.
     */
    public LinearLayout dotLayout;       //存放圆点

    public RelativeLayout giftBottomLayout;

    //动画管理器
    com.nineoldandroids.animation.AnimatorSet animSet = new com.nineoldandroids.animation.AnimatorSet();

    /**
     * Loaded from R.anim.gift_in in initEvent and only exposed here for subclasses to start.
     */
    public TranslateAnimation giftInAnim;
    public TranslateAnimation giftOutAnim;

    /**
     * Created in initEvent, so calling playScaleAnimation through it before initEvent hits a null
     * field.
     */
    public ScaleAnimHelper animHelper;

    public ViewPager giftPager;
    private GiftBroadcastReceiver giftReceiver;


    /**
     * Page size for the gift grids: pageCount is the gift count divided by this, rounded up.
     */
    private int giftsPerPage = 8;

    private List<View> pageViews;
    private LayoutInflater inflater;

    /**
     * Written only by updateAuthState: true for no user or auth 2, false otherwise.
     */
    public boolean authPassed;
    /**
     * One adapter per page, indexed by page number; every one of them is refreshed on each page
     * change so all grids redraw their state.
     */
    private PagedGiftAdapter giftAdapters[];
    /**
     * Index of the dot currently drawn as selected; onPageSelected resets this dot before
     * selecting the new one.
     */
    private int currentPage = 0;
    private int pageCount;

    /**
     * Registered in registerReceivers and unregistered in onDestroy only if non-null.
     */
    public ForbidCutdownReceiver forbidReceiver;

    @Override
    protected void preAttachEvent() {

    }

    @Override
    protected int layoutRes() {
        // 0 means this base supplies no layout resource of its own.
        return 0;
    }

    @Override
    protected void initEvent() {
        giftInAnim = (TranslateAnimation) AnimationUtils.loadAnimation(this, R.anim.gift_in);
        giftOutAnim = (TranslateAnimation) AnimationUtils.loadAnimation(this, R.anim.gift_out);
        animHelper = new ScaleAnimHelper();

        inflater = LayoutInflater.from(this);
        // With an empty gift list no pages, adapters or dots are built, and pageCount stays 0.
        if (MyApplication.giftList.size() > 0) {
            initGiftPages();
        }

        // Receivers are registered on every initEvent call and only released in onDestroy.
        registerReceivers();

        bindRechargeClick();
        bindKeyboardListener();

        // Runs last, after the views used by the other steps have been wired.
        updateAuthState();
    }

    /**
     * 根据是否认证更新UI选项
     */
    private void updateAuthState() {
        // A null user is treated as authorised. The charge row is shown only for a logged-in user
        // with a non-empty charge value. blurImg is hidden only for a logged-in user whose auth is
        // not 2.
        if (MyApplication.getUserInfo() == null || MyApplication.getUserInfo().getAuth() == 2) {
            // Subclasses can read this flag to gate auth-only features.
            authPassed = true;
            if (MyApplication.getUserInfo() != null) {
                if (!TextUtils.isEmpty(MyApplication.getUserInfo().getChargeValues(MyApplication.getUserInfo().getCharge()))) {
                    chargeLayout.setVisibility(View.VISIBLE);
                }
            }
        } else {
            authPassed = false;
            // Throws if blurImg was not assigned before initEvent.
            hideView(blurImg);
        }
    }

    /**
     * 隐藏某view
     */
    public void hideView(View view) {
        view.setVisibility(View.GONE);
    }

    /**
     * 充值按钮点击监听
     */
    private void bindRechargeClick() {
        // If rechargeText is null, the listener cannot be set and the exception is only printed,
        // so initEvent still continues.
        try {
            rechargeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens AccountActivity through the base class helper, passing "0" as its
                    // extra.
                    intentActivity(AccountActivity.class, "0");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 注册广播
     */
    private void registerReceivers() {
        giftReceiver = new GiftBroadcastReceiver();
        IntentFilter giftIntentFilter = new IntentFilter();
        // The action strings here must match those checked in the receivers' onReceive and those
        // used by whatever sends the broadcasts.
        giftIntentFilter.addAction("gift_broadcast");
        registerReceiver(giftReceiver, giftIntentFilter);

        forbidReceiver = new ForbidCutdownReceiver();
        IntentFilter forbidIntentFilter = new IntentFilter();
        forbidIntentFilter.addAction("forbid_cutdown_video");
        registerReceiver(forbidReceiver, forbidIntentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (giftReceiver != null) {
            // Unregistering after super.onDestroy still works because the receiver object is kept
            // in the field.
            unregisterReceiver(giftReceiver);
        }
        if (forbidReceiver != null) {
            unregisterReceiver(forbidReceiver);
        }
    }

    @Override
    protected void deInitUIandEvent() {
    }

    @Override
    protected void initUIandEvent() {
    }

    /**
     * 发送礼物消息
     *
     * @param gifId   礼物id
     * @param channel 消息房间
     */
    public void sendGiftMessage(String gifId, final String channel) {
        final Date date = new Date();
        long sendTime = date.getTime();
        // The id is the own user id plus the send time in ms, e.g. user 42 at 1234 ms gives
        // "42_1234". The same sendTime is put in the payload, so id and payload carry one timestamp.
        final String messageId = PrefsUtil.getInstance().getString("my_userid") + "_" + sendTime;

        // "-1" and the gift id go into the payload together with sendTime, and the event name
        // "gift" lets receivers tell gift messages apart.
        MessageBase messageBase = new MessageBase("-1", gifId, sendTime);
        messageBase.setEvent("gift");
        final String message = JsonUtil.toJson(new Message(messageBase));

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Sending is posted to the UI thread, so the message may go out after this method
                // returns.
                AgoraOnlySignal.getInstance().sendMessage(channel, message, messageId);
            }
        });

    }

    /**
     * 初始化礼物页
     */
    private void initGiftPages() {
        //计算页数
        pageCount = (int) Math.ceil(MyApplication.giftList.size() * 1.0 / giftsPerPage);
        // Example: 17 gifts at 8 per page give ceil(2.125) = 3 pages, and therefore 3 adapters and
        // 3 grid views.
        giftAdapters = new PagedGiftAdapter[pageCount];

        pageViews = new ArrayList<>();

        for (int i = 0; i < pageCount; i++) {
            final GridView view = (GridView) inflater.inflate(R.layout.bottom_gift_gridview, giftPager, false);
            // Each adapter gets the full gift list plus its page index, so the page slicing is
            // done inside PagedGiftAdapter.
            final PagedGiftAdapter adapter = new PagedGiftAdapter(this, MyApplication.giftList, i);

            view.setAdapter(adapter);
            giftAdapters[i] = adapter;

            view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, final long id) {
                    // The item id, not the grid position, is used as the index into the full
                    // giftList.
                    Gifts gifts = MyApplication.giftList.get((int) id);
                    onGiftSelected(gifts);
                    // Only this page's adapter is refreshed here; the other pages are refreshed on
                    // the next page change.
                    adapter.notifyDataSetChanged();
                }
            });

            pageViews.add(view);
        }

        GiftPagerAdapter viewAdapter = new GiftPagerAdapter(pageViews, this);
        giftPager.setAdapter(viewAdapter);

        // The dots are built only after the pager adapter is set, so the listener below refers to
        // real pages.
        initDots();
    }

    /**
     * 初始化所有dot，初始状态全未激活，再激活第一个
     */
    public void initDots() {
        // With zero pages there are no dots or listener. With one page the dot row is hidden and
        // no page-change listener is attached, since there is nowhere to swipe.
        if (pageCount == 0) {
            return;
        } else if (pageCount == 1) {
            dotLayout.setVisibility(View.GONE);
            return;
        }

        for (int i = 0; i < pageCount; i++) {
            View dot = inflater.inflate(R.layout.dot, null);
            dotLayout.addView(dot);
        }

        // Only the first dot is marked selected at start, matching currentPage 0.
        dotLayout.getChildAt(0).findViewById(R.id.v_dot).setBackgroundResource(R.mipmap.icon_dot_select);

        giftPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {

                //通知所有adapter数据已变更
                for (int i = 0; i < giftAdapters.length; i++) {
                    giftAdapters[i].notifyDataSetChanged();
                }

                //更新可用部分dot
                dotLayout.getChildAt(currentPage).findViewById(R.id.v_dot).setBackgroundResource(R.mipmap.icon_dot_normal);
                dotLayout.getChildAt(position).findViewById(R.id.v_dot).setBackgroundResource(R.mipmap.icon_dot_select);
                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * 绑定键盘监听
     */
    private void bindKeyboardListener() {
        // The show callback is posted to the UI thread before onKeyboardShow runs, but the hide
        // callback calls onKeyboardHide directly on whatever thread delivers it.
        SoftKeyBoardListener.setListener(this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(final int height) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onKeyboardShow(height);
                    }
                });
            }

            @Override
            public void keyBoardHide(int height) {
                onKeyboardHide(height);
            }
        });
    }

    /**
     * 保存一条聊天记录
     */
    @SuppressWarnings("unchecked")
    public void saveCallRecord(VideoCallRecordEntity call) {
        // The stored value must be non-null, because storedJson.equals would throw. An empty value
        // starts a fresh one-element list.
        String storedJson = PrefsUtil.getInstance().getString("chat_record");
        // Replaced by the parsed list when stored JSON exists, so the new call is merged into the
        // previously saved records.
        List<VideoCallRecordEntity> records = new ArrayList<>();
        if (storedJson.equals("")) {
            records.add(call);
        } else {
            Type type = new TypeToken<List<VideoCallRecordEntity>>() {
            }.getType();
            records = (List<VideoCallRecordEntity>) JsonUtil.fromJson(storedJson, type);
            if (records != null) {
                // findRecordIndex updates a matching record's duration and end time in place, so
                // saving the same channel twice keeps one entry with the latest values. Only an
                // unseen channel is appended.
                int index = findRecordIndex(call, records);
                if (index == -1) {   //未记录过则追加
                    records.add(call);
                }
            }
        }
        // The whole list is rewritten under "chat_record" on every save.
        String json = JsonUtil.toJson(records);
        PrefsUtil.getInstance().putString("chat_record", json);
    }

    /**
     * 遍历记录，如果有相同channelId的记录，就更新时长和结束时间并返回其位置，如果没有，就返回-1
     */
    private int findRecordIndex(VideoCallRecordEntity call, List<VideoCallRecordEntity> records) {
        // Channel ids are compared with ==, and only the first matching record is updated.
        if (records.size() == 0) return -1;
        int index = -1;
        for (int i = 0; i < records.size(); i++) {    //有相同的id
            if (call.getChannelId() == records.get(i).getChannelId()) {
                // Mutates the element inside the caller's list, which is the list saveCallRecord
                // then serialises.
                records.get(i).setDuration(call.getDuration());
                records.get(i).setEndedAt(call.getEndedAt());
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * 上传通话记录
     */
    @SuppressWarnings("unchecked")
    public void uploadCallRecords() {
        // Reads the list written by saveCallRecord. The stored records stay in place after the
        // request is started.
        String storedJson = PrefsUtil.getInstance().getString("chat_record");
        if (!TextUtils.isEmpty(storedJson)) {
            Type type = new TypeToken<List<VideoCallRecordEntity>>() {
            }.getType();
            List<VideoCallRecordEntity> records = (List<VideoCallRecordEntity>) JsonUtil.fromJson(storedJson, type);
            if (records != null) {
                // The request body is the {"calls": [...]} JSON built from every stored record.
                ClearChatRecordRequest chatRecordRequest = new ClearChatRecordRequest(getApplicationContext(), buildRecordsJson(records));
                chatRecordRequest.execute(ApiUrls.CALL_RECORD_URL);
            }
        }
    }

    /**
     * 包装请求信息
     */
    private String buildRecordsJson(List<VideoCallRecordEntity> records) {
        // An empty list yields an empty string rather than {"calls":[]}.
        if (records.size() == 0) return "";
        JSONArray calls = new JSONArray();
        try {
            for (VideoCallRecordEntity entity : records) {
                JSONObject call = new JSONObject();
                // Each record becomes {"channelId", "endedAt", "duration"}. A JSONException stops
                // the loop and the records added so far are still sent.
                call.put("channelId", entity.getChannelId());
                call.put("endedAt", entity.getEndedAt());
                call.put("duration", entity.getDuration());
                calls.put(call);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject requestJson = new JSONObject();
        try {
            requestJson.put("calls", calls);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return requestJson.toString();
    }

    /**
     * 开始礼物平移动画
     *
     * @param view 目标view
     */
    public void startTransAnimation(final View view) {
        // A running set is cancelled before a new set replaces it, so only one slide runs per
        // activity even when gifts arrive quickly.
        if (animSet.isRunning()) {
            animSet.cancel();
        }
        animSet = new com.nineoldandroids.animation.AnimatorSet();

        // The view slides 1000 px to the left over 10 s with an overshoot, while its alpha drops
        // from 1.0 to 0.5 in the first second. playTogether means the set ends only when the 10 s
        // slide ends.
        com.nineoldandroids.animation.ObjectAnimator transIn = com.nineoldandroids.animation.ObjectAnimator.ofFloat(view, "translationX", new float[]{0.0f, -1000.0f});
        com.nineoldandroids.animation.ObjectAnimator alphaIn = com.nineoldandroids.animation.ObjectAnimator.ofFloat(view, "alpha", new float[]{1.0f, 0.5f});
        transIn.setDuration(10000L);
        transIn.setInterpolator(new OvershootInterpolator());
        alphaIn.setDuration(1000L);

        // This listener is attached to a new animSet on each call. One callback shows the
        // view at full alpha. The other sets INVISIBLE, which keeps the view's layout space.
        animSet.addListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(com.nineoldandroids.animation.Animator animator) {
                view.setVisibility(View.VISIBLE);
                view.setAlpha(1.0f);
            }

            @Override
            public void onAnimationEnd(com.nineoldandroids.animation.Animator animator) {
                view.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(com.nineoldandroids.animation.Animator animator) {
            }

            @Override
            public void onAnimationRepeat(com.nineoldandroids.animation.Animator animator) {
            }
        });

        animSet.playTogether(transIn, alphaIn);
        animSet.start();
    }

    /**
     * 更新当前价格信息
     *
     * @param secs  通话时间
     * @param unit  价格单位
     */
    public void updatePrice(int secs, int unit) {
        // Charged per started minute with a 2-second lead, e.g. priceOffset 0 and unit 3: at secs
        // 57, (59/60+1) = 1 gives 30 coins; at secs 58, (60/60+1) = 2 gives 60.
        int coin = priceOffset * 10 + ((secs + 2) / 60 + 1) * 10 * unit;

        //创建者价格减免
        if (broadcaster != null && broadcaster.isCreated()) {
            // Integer math runs left to right: unit 3 gives 30/3*2 = 20, so 60 becomes 40. For
            // unit 1, 10/3*2 = 6.
            coin = coin - unit * 10 / 3 * 2;
        }

        coinText.setText(String.valueOf(coin));
    }

    /**
     * Plays a 200 ms pop from double size back to normal on a view, keeping at most one such
     * animation live per helper.
     */
    public class ScaleAnimHelper {

        private Animator currentAnim = null;

        public void playScaleAnimation(View target) {
            // Listeners are removed first so that ending the old set fires no callbacks. end()
            // jumps the old target to scale 1.0 before the new pop starts.
            if (currentAnim != null) {
                currentAnim.removeAllListeners();
                currentAnim.end();
                currentAnim.cancel();
            }

            ObjectAnimator scaleX = ObjectAnimator.ofFloat(target, "scaleX", 2.0f, 1.0f);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(target, "scaleY", 2.0f, 1.0f);

            AnimatorSet scaleSet = new AnimatorSet();
            currentAnim = scaleSet;
            scaleSet.setDuration(200);
            scaleSet.setInterpolator(new OvershootInterpolator());
            scaleSet.playTogether(scaleX, scaleY);
            scaleSet.start();

        }
    }

    /**
     * Hook called after a grid tap with the gift looked up from MyApplication.giftList; the
     * default does nothing.
     */
    public void onGiftSelected(Gifts gifts) {
    }

    /**
     * 获取到礼物广播的callback
     *
     * @param intentData 广播携带的数据
     */
    public void onGiftBroadcast(String intentData) {
    }

    /**
     * 键盘显示时
     *
     * @param height 键盘高度
     */
    public void onKeyboardShow(int height) {
    }

    /**
     * 键盘隐藏事件
     *
     * @param height 键盘高度
     */
    public void onKeyboardHide(int height) {
    }

    /**
     * 收到 forbid_cutdown_video 广播时回调
     */
    public void onForbidCutdown() {
    }

    /**
     * 广播接收（内部的广播接收者）
     */
    class ForbidCutdownReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter only admits this action, and the check guards against a direct call with
            // another intent.
            if ("forbid_cutdown_video".equals(intent.getAction())) {
                onForbidCutdown();
            }
        }
    }

    /**
     * 礼物广播接收（内部的广播接收者）
     */
    class GiftBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("gift_broadcast".equals(intent.getAction())) {
                // The payload is read from the "intend_data" extra and passed on as is, which may
                // be null if the sender omitted it.
                String intentData = intent.getStringExtra("intend_data");
                onGiftBroadcast(intentData);
            }
        }
    }

}
