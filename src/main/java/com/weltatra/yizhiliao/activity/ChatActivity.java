/*
 * Shows one chat conversation, with the partner's uid taken from the "intend_data" extra. Locally
 * stored chat records appear oldest first in a RecyclerView: older pages are added on a pull from
 * the top, and new or updated records arrive through a broadcast receiver. initUIandEvent binds
 * the views and the gift panel, then waits 500 ms before loading the first page, registering the
 * receiver and reading the stored account, which sets isAuthed and the deposit. Text, gift and
 * charge requests go through the inherited sendMessage. Images pass from onActivityResult through
 * sendImage, AvatarCropTask and TakePhotosManager, and end in doHandler case 400 (send) or 40001
 * (remove the record).
 */
package com.weltatra.yizhiliao.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.JsonSyntaxException;
import com.weltatra.yizhiliao.R;
import com.weltatra.yizhiliao.adapter.ChatRecordAdapter;
import com.weltatra.yizhiliao.db.BroadcasterStore;
import com.weltatra.yizhiliao.db.ChatRecordDao;
import com.weltatra.yizhiliao.base.MyApplication;
import com.weltatra.yizhiliao.widget.ActionSheetBuilder;
import com.weltatra.yizhiliao.entity.Broadcaster;
import com.weltatra.yizhiliao.entity.ChatRecord;
import com.weltatra.yizhiliao.entity.ExtraEntity;
import com.weltatra.yizhiliao.entity.Gifts;
import com.weltatra.yizhiliao.entity.Message;
import com.weltatra.yizhiliao.entity.MessageBase;
import com.weltatra.yizhiliao.entity.SimpleBroadcaster;
import com.weltatra.yizhiliao.util.AppConfig;
import com.weltatra.yizhiliao.util.BitmapUtil;
import com.weltatra.yizhiliao.util.DialogUtil;
import com.weltatra.yizhiliao.util.ImageLoader;
import com.weltatra.yizhiliao.util.JsonUtil;
import com.weltatra.yizhiliao.util.LogUtil;
import com.weltatra.yizhiliao.util.PrefsUtil;
import com.weltatra.yizhiliao.util.StorageUtil;
import com.weltatra.yizhiliao.model.TakePhotosManager;
import com.weltatra.yizhiliao.model.agora.AgoraOnlySignal;
import com.weltatra.yizhiliao.model.gift.GiftManager;
import com.weltatra.yizhiliao.view.RefreshDirection;
import com.weltatra.yizhiliao.view.SwipyRefreshLayout;
import com.photoview.ImagePagerActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * 功能描述：聊天内容
 */

public class ChatActivity extends MessageChatActivity {

    @BindView(R.id.img_user)
    ImageView img_user;
    @BindView(R.id.txt_nickname)
    TextView txt_nickname;
    @BindView(R.id.top_bar_backImg)
    ImageView topBarBackImg;
    @BindView(R.id.et_sendmessage)
    EditText etSendmessage;
    @BindView(R.id.top_bar_rightImg)
    ImageView topBarRightImg;
    @BindView(R.id.swipe_target)
    RecyclerView swipeTarget;
    @BindView(R.id.swipyRefreshLayout)
    SwipyRefreshLayout swipyRefreshLayout;

    private String nickName;
    private LinearLayoutManager layoutManager;
    private TakePhotosManager takePhotosManager;
    private ChatRecordAdapter chatAdapter;

    public TextView balanceTv;
    public TextView chargeTv;
    public LinearLayout faceDotsContainer;
    public ViewPager faceViewPager;
    public RelativeLayout giftBottomLayout;
    private LinearLayout giftWrapLayout;

    /**
     * Static, so it is one flag for the class rather than per screen. It is set true in
     * initUIandEvent and false in onDestroy. Callbacks that can arrive late (showBroadcaster,
     * showGifts, loadHistory, paging, the receiver's send-state path and upload failure) return
     * early when it is false.
     */
    public static boolean isActive = false;
    /**
     * Kept oldest first. Index 0 is the oldest loaded record, and its id anchors the next older
     * page. The last index is the newest record and the usual scroll target. The same list object
     * is handed to the adapter, so changes here only show after a notify call.
     */
    private List<ChatRecord> chatRecords = new ArrayList<ChatRecord>();
    /**
     * Number of records asked from ChatRecordDao per page, both for the first load and for each
     * older page.
     */
    private int pageSize = 10;
    /**
     * Set true when the account's auth value is 2, either by prepareCall or by
     * onBroadcasterLoaded, and never set back to false here. It gates image sending, the gift and
     * charge request buttons, and whether sendText skips resending the robot message.
     */
    private boolean isAuthed;
    private GiftManager giftManager;
    private String targetUid;

    @SuppressLint("ClickableViewAccessibility")
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void initUIandEvent() {
        initStatusBar();
        // The conversation partner's uid. Every DAO query, outgoing message and broadcast match in
        // this screen is keyed on it.
        targetUid = getIntent().getStringExtra("intend_data");
        nickName = getIntent().getStringExtra("nickName");
        txt_nickname.setText(nickName);

        // Vertical and not reversed, so the highest index sits at the bottom; each scroll to size
        // - 1 shows the newest message.
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        swipeTarget.setLayoutManager(layoutManager);
        // Returning false leaves the touch for the list to handle, so scrolling still works; the
        // listener only hides the keyboard when the finger lifts.
        swipeTarget.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        closeIMEWithoutFocus(etSendmessage);
                        break;
                }
                return false;
            }
        });

        faceViewPager = (ViewPager) findViewById(R.id.toolbox_pagers_face);
        faceDotsContainer = (LinearLayout) findViewById(R.id.face_dots_container);
        balanceTv = (TextView) findViewById(R.id.banlanceTv);
        chargeTv = (TextView) findViewById(R.id.chargeTv);
        giftBottomLayout = (RelativeLayout) findViewById(R.id.giftbottomLayout);
        giftWrapLayout = (LinearLayout) findViewById(R.id.giftWrapLayout);
        // Changes the existing layout params object in place so the gift panel spans the full
        // width with no side margins.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) giftWrapLayout.getLayoutParams();
        layoutParams.leftMargin = 0;
        layoutParams.rightMargin = 0;
        giftManager = new GiftManager(this);
        giftManager.setLayoutResource(faceViewPager, faceDotsContainer, balanceTv, chargeTv);
        // Must be true before the delayed runnable runs, otherwise loadHistory would return
        // without posting the page request.
        isActive = true;
        // The adapter must exist before the first page message is handled, because that handler
        // calls chatAdapter directly.
        initAdapter();
        // History loading, receiver registration and the account read all run 500 ms after setup,
        // unless the screen is gone by then. Broadcasts sent before then are not received by this
        // screen.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isDestroyed()) return;
                loadHistory();
                registerMessageReceiver();
                prepareCall();
            }
        }, 500);
        setFocusListener();

        // A cached nickname and portrait from an earlier showBroadcaster override the intent's
        // nickname. They are only applied when the cached portrait is non-null.
        SimpleBroadcaster simpleBroadcaster = BroadcasterStore.getInstance().getBroadcaster(targetUid);
        if (simpleBroadcaster != null) {
            if (simpleBroadcaster.getPortrait() != null) {
                nickName = simpleBroadcaster.getNickname();
                txt_nickname.setText(nickName);
                ImageLoader.display(this, simpleBroadcaster.getPortrait(), img_user);
            }
        }
        // Push delivery is stopped while the chat is open; onDestroy resumes it. A failure here is
        // only printed.
        try {
            JPushInterface.stopPush(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only wires the gift grid so that a tapped gift is passed to sendGift.
        checkChargeAndCall();
        loadTimestamps();

        // Created last; it is used by the photo dialog, onActivityResult and AvatarCropTask, which
        // all run after setup.
        takePhotosManager = new TakePhotosManager(this, uiHandler);
    }

    @Override
    public void showBroadcaster(Broadcaster broadcaster) {
        // Ignores a null result and results that arrive after the screen has been destroyed.
        if (broadcaster == null || !isActive) {
            return;
        }

        nickName = broadcaster.getNickname();
        txt_nickname.setText(nickName);
        // Image loading needs a live activity context, so the portrait is skipped once the
        // activity is destroyed even if isActive is still set.
        if (!isDestroyed()) {
            ImageLoader.display(this, broadcaster.getPortrait(), img_user);
        }

        // Caches uid, nickname and portrait so the next open of a chat with this uid can show them
        // at once in initUIandEvent.
        SimpleBroadcaster simpleBroadcaster = new SimpleBroadcaster();
        simpleBroadcaster.setUid(broadcaster.getUid());
        simpleBroadcaster.setNickname(broadcaster.getNickname());
        simpleBroadcaster.setPortrait(broadcaster.getPortrait());
        BroadcasterStore.getInstance().saveBroadcaster(simpleBroadcaster);
    }

    @Override
    public void showGifts(List<Gifts> gifts) {
        if (!isActive) return;
        // Fills the gift grid, then shows the logged-in user's deposit when user info is
        // available.
        giftManager.setGiftsData(gifts);

        if(MyApplication.getUserInfo()!=null) {
            balanceTv.setText(String.valueOf(MyApplication.getUserInfo().getDeposit()));
        }
    }

    @Override
    public void updateDeposit(String depositStr) {
        // Shows the new balance string as given and thanks the user, so it is meant to be called
        // after a gift has gone through.
        balanceTv.setText(depositStr);
        showToastMSg(getResources().getString(R.string.thanks_gift));
    }

    @Override
    public void onBroadcasterLoaded(Broadcaster target) {
        // The target must not be null. Only auth value 2 marks the account as authed; other values
        // leave isAuthed as it was.
        if (target.getAuth() == 2) {
            isAuthed = true;
        }
        // deposit is an inherited field; the balance text shows its value.
        deposit = target.getDeposit();
        balanceTv.setText(String.valueOf(deposit));
    }

    private void prepareCall() {
        // Gifts are requested first. The stored "account" JSON is then parsed, and a
        // JsonSyntaxException is printed while deposit and isAuthed keep their current values. An
        // empty or missing account string skips the parse.
        try {
            requestGifts(targetUid);
            String account = StorageUtil.getString("account");
            if (!TextUtils.isEmpty(account)) {
                Broadcaster broadcaster = JsonUtil.fromJson(account, Broadcaster.class);
                if (broadcaster != null) {
                    deposit = broadcaster.getDeposit();
                    if (broadcaster.getAuth() == 2) {
                        isAuthed = true;
                    }
                }
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    private void checkChargeAndCall() {
        giftManager.setiGridViewClickListener(new GiftManager.iGridViewClickListener() {
            @Override
            public void GridViewClickEvent(Gifts gifts) {
                sendGift(gifts);
            }
        });
    }

    private void setFocusListener() {
        etSendmessage.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean isfocus) {
                if (isfocus) {
                    // Guards an empty list, where size - 1 would be -1.
                    if (chatRecords.size() > 0) {
                        swipeTarget.smoothScrollToPosition(chatRecords.size() - 1);
                    }
                }
            }
        });
    }

    private MessageReceiver messageReceiver;

    private void registerMessageReceiver() {
        // Kept in a field so onDestroy can unregister it. The field stays null if the screen is
        // destroyed before the 500 ms runnable registers it.
        messageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("receive_message");
        filter.addAction("send_message_OUT");
        registerReceiver(messageReceiver, filter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks this uid as the open conversation while the screen is in the foreground. onPause
        // and onDestroy clear it to an empty string.
        AppConfig.currentChatUid = targetUid;
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppConfig.currentChatUid = "";

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppConfig.currentChatUid = "";
        // Registration happens 500 ms after setup, so the receiver may never have been created.
        if (messageReceiver != null) {
            unregisterReceiver(messageReceiver);
        }
        try {
            // Pairs with the stopPush call in initUIandEvent.
            JPushInterface.resumePush(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        giftManager.release();
        // Cleared last, so handler messages and broadcasts that arrive afterwards are dropped by
        // their isActive checks.
        isActive = false;
    }

    private void loadHistory() {
        if (!isActive) return;
        // Posts the same message a pull from the top does, so the first page and older pages share
        // one code path in doHandler.
        uiHandler.sendEmptyMessage(999900001);
    }

    @Override
    protected void initEvent() {
        swipyRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(RefreshDirection direction) {
                // Only a pull from the top loads older records; other directions do nothing.
                if (direction == RefreshDirection.TOP) {
                    uiHandler.sendEmptyMessage(999900001);
                }
            }
        });

        chargeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the account screen for this conversation partner.
                openAccount(targetUid);
            }
        });
    }

    // 初始化聊天记录列表
    private void initAdapter() {
        chatAdapter = new ChatRecordAdapter(getApplicationContext(), chatRecords);
        swipeTarget.setAdapter(chatAdapter);
        chatAdapter.setListener(new ChatRecordAdapter.ChatActionListener() {
            @Override
            public void onChatAction(int position, String type) {
                // The adapter reports a row action as a type string. "gift" shows the gift panel,
                // "recharge" opens AccountActivity with "0" and the partner's uid, and "image"
                // opens a full-screen gallery of every image in the loaded records.
                if (type.equals("gift")) {
                    if (giftBottomLayout.getVisibility() == View.GONE) {
                        giftBottomLayout.setVisibility(View.VISIBLE);
                    }
                } else if (type.equals("recharge")) {
                    Intent intent = new Intent(ChatActivity.this, AccountActivity.class);
                    intent.putExtra("intend_data", "0");
                    intent.putExtra("broadcaster", targetUid);
                    startActivity(intent);
                } else if (type.equals("image")) {
                    List<String> imageUrls = new ArrayList<>();
                    int index = 0;
                    int count = 0;
                    for (ChatRecord chatRecord : chatRecords) {

                        // 判断是否是图片
                        if (chatRecord.getExtra() != null) {
                            // A record counts as an image when its extra JSON parses to a
                            // messageType of "3", and its message holds the image URL. The gallery
                            // index is found by matching the URL, so a URL that repeats resolves
                            // to its last match. Example: records text, imgA, text, imgB with
                            // position 3 tapped give the URLs A, B and index 1.
                            ExtraEntity extra = JsonUtil.fromJson(chatRecord.getExtra(), ExtraEntity.class);
                            if (extra != null && extra.getMessageType().equals("3")) {
                                imageUrls.add(chatRecord.getMessage());
                                if (chatRecord.getMessage().equals(chatRecords.get(position).getMessage())) {
                                    index = count;
                                }
                                count++;
                            }
                        }
                    }

                    // count grows in step with imageUrls, so the array is sized exactly.
                    String[] images = new String[count];
                    imageUrls.toArray(images);

                    //点击图片查看大图
                    Intent intent = new Intent(ChatActivity.this, ImagePagerActivity.class);
                    intent.putExtra("image_urls", images);
                    intent.putExtra("image_index", index);
                    startActivity(intent);
                }
            }
        });
    }

    //拍照或选取相册
    private void showPhotoDialog() {

        // Back does not dismiss the sheet, but a tap outside does. Both choices set the image name
        // "sendimg.png". onActivityResult handles the camera result as request code 100 and the
        // gallery result as 200.
        new ActionSheetBuilder(ChatActivity.this)
                .build()
                .setCancelable(false)
                .setCanceledOnTouchOutside(true).addSheetItem("" + getResources().getString(R.string.camera), ActionSheetBuilder.ActionSheetStyle.Blue, new ActionSheetBuilder.ActionSheetListener() {
            @Override
            public void onClick(int which) {
                takePhotosManager.initImageName("sendimg.png");
                takePhotosManager.takePhotoEvent(null);
            }
        }).addSheetItem("" + getResources().getText(R.string.Gallery), ActionSheetBuilder.ActionSheetStyle.Blue, new ActionSheetBuilder.ActionSheetListener() {
            @Override
            public void onClick(int which) {
                takePhotosManager.initImageName("sendimg.png");
                takePhotosManager.openGalleryEvent(null);
            }
        }).show();
    }

    private void sendText() {
        // The text is trimmed first, so input of only spaces counts as empty.
        String content = etSendmessage.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            showToastMSg(getResources().getString(R.string.pleast_input));
        } else {
            // When signalling is offline, the text stays in the box, a reconnect is started, and
            // the user must press send again.
            if (AgoraOnlySignal.getInstance().isOnline()) {
                // For accounts that are not authed, the last robot message, if the newest record
                // is one, is sent again before the user's text.
                if (!isAuthed) {
                    resendLastRobotMessage();
                }
                // Messages longer than 255 characters go out as two sends: the first 255
                // characters, then the rest. The second part is not split again. Example: 600
                // characters go out as 255 and 345.
                if (content.length() > 255) {
                    sendMessage(content.substring(0, 255), 0);
                    sendMessage(content.substring(255, content.length()), 0);
                } else {
                    sendMessage(content, 0);
                }
                etSendmessage.setText("");
            } else {
                showToastMSg(getResources().getString(R.string.re_connection));
                AgoraOnlySignal.getInstance().reLogin();
            }
        }
    }

    @OnClick({R.id.et_sendmessage, R.id.top_bar_rightImg, R.id.giftbottomLayout,
            R.id.sendImgBtn, R.id.sendBtn, R.id.giftBtn, R.id.chargeBtn,
            R.id.img_user, R.id.txt_nickname, R.id.videoChatBtn})
    public void btnClickListener(View view) {

        switch (view.getId()) {
            case R.id.videoChatBtn:
                closeIMEWithoutFocus(etSendmessage);
                startCall();
                break;
            case R.id.sendImgBtn:
                closeIMEWithoutFocus(etSendmessage);
                // && binds tighter than ||, so images are allowed when the user info is valid
                // (isValid 1) or when the account is authed. Anyone else gets the charge prompt
                // from showError.
                if (MyApplication.getUserInfo() != null && MyApplication.getUserInfo().getIsValid() == 1 || isAuthed)
                    showPhotoDialog();
                else
                    showError(getString(R.string.vip_send_pic));
                break;
            case R.id.sendBtn:
                sendText();
                break;
            case R.id.giftBtn:
                closeIMEWithoutFocus(etSendmessage);
                if (isAuthed) {
                    giftTime = new Date().getTime();
                    loadTimestamps();
                    // Gift requests are limited to one per 60 seconds. loadTimestamps runs just
                    // before this check, so the comparison uses whatever it leaves in
                    // lastGiftTime. A click 30000 ms after the last gift only shows a toast.
                    if (giftTime - lastGiftTime < 60 * 1000)
                        showToastMSg(getString(R.string.send_too_much));
                    else {
                        // Authed users send an empty kind-1 request. Unlike the charge branch, any
                        // pending robot message is sent again first.
                        resendLastRobotMessage();
                        sendMessage("", 1);
                    }
                } else {
                    // Accounts that are not authed get the gift panel instead of the request
                    // message.
                    giftBottomLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.chargeBtn:
                closeIMEWithoutFocus(etSendmessage);
                if (isAuthed) {
                    chargeTime = new Date().getTime();
                    loadTimestamps();
                    // Charge requests have the same 60-second limit, checked against
                    // lastChargeTime.
                    if (chargeTime - lastChargeTime < 60 * 1000)
                        showToastMSg(getString(R.string.send_too_much));
                    else {
                        // An empty kind-2 request; accounts that are not authed go to the account
                        // screen instead.
                        sendMessage("", 2);
                    }
                } else {
                    openAccount(targetUid);
                }
                break;
            case R.id.giftbottomLayout:
                // A tap on the panel's own background hides the gift panel.
                giftBottomLayout.setVisibility(View.GONE);
                break;

            case R.id.img_user:
            case R.id.txt_nickname:
                // 跳转到主播个人中心
                Intent intent = new Intent(this, MemberInfoNewActy.class);
                // Opens the partner's profile, keyed by the same uid extra this screen received.
                intent.putExtra("intend_data", targetUid);
                this.startActivity(intent);
                break;

            case R.id.top_bar_rightImg:
                showReportMenu();
                break;

            default:
                break;
        }
    }

    @OnClick(R.id.top_bar_backImg)
    public void backPressEvent() {
        finish();
    }

    @Override
    public void refreshMessages() {
        // The view may already be unbound, or the activity closing, when this callback arrives.
        if (etSendmessage == null || isFinishing()) {
            return;
        }
        etSendmessage.setText("");
    }

    @Override
    public void addChatRecord(ChatRecord chatRecord) {
        // New records go at the end, which keeps the list oldest first, and the view then scrolls
        // to the newest one.
        chatRecords.add(chatRecord);
        chatAdapter.notifyDataSetChanged();
        if (chatRecords.size() != 0) {
            swipeTarget.smoothScrollToPosition(chatRecords.size() - 1);
        }
    }

    private void resendLastRobotMessage() {
        // Acts only when the newest record's extra is exactly "tag_chat_robot"; other extras,
        // including JSON ones, return without sending.
        if (chatRecords.size() == 0) return;
        ChatRecord chatRecord = chatRecords.get(chatRecords.size() - 1);
        String extra = chatRecord.getExtra();
        if (TextUtils.isEmpty(extra) || !extra.equals("tag_chat_robot"))
            return;
        chatRecord.setMessage(chatRecord.getMessage());

        sendRobotReply(chatRecord);
    }

    private void sendRobotReply(ChatRecord chatRecord) {
        try {
            // The robot record is wrapped with request "-4" and sent under its own message id. A
            // NumberFormatException while building or sending is printed and the send is dropped.
            MessageBase messageBase = new MessageBase(chatRecord.getMessageID(), chatRecord.getMessage(), chatRecord.getLtime());
            messageBase.setRequest("-4");
            sendRecord(chatRecord, messageBase);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles two broadcasts. "receive_message" pulls this partner's unread records from the
     * database. "send_message_OUT" updates the send state of one outgoing record.
     */
    class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (action.equals("receive_message")) {
                // Each unread record is marked read (state 1) and saved before it is appended, so
                // a later broadcast does not add it a second time.
                List<ChatRecord> records = ChatRecordDao.getInstance().getUnreadRecords(targetUid);
                if (records != null && records.size() > 0) {
                    for (ChatRecord chatRecord : records) {
                        chatRecord.setReadState(1);
                        ChatRecordDao.getInstance().updateRecord(chatRecord);
                        chatRecords.add(chatRecord);
                    }
                    chatAdapter.notifyDataSetChanged();
                }

                try {
                    if (chatRecords.size() != 0) {
                        swipeTarget.smoothScrollToPosition(chatRecords.size() - 1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (action.equals("send_message_OUT")) {
                String uid = intent.getStringExtra("uid");
                // Broadcasts for other conversations are ignored. Only the newest record whose id
                // equals the "msgid" extra is updated, and its state falls back to 0 when the
                // extra is missing.
                if (uid.equals(targetUid)) {
                    if (!isActive) return;
                    for (int i = chatRecords.size() - 1; i >= 0; i--) {
                        if (intent.getStringExtra("msgid") != null && chatRecords.get(i).getMessageID() != null && chatRecords.get(i).getMessageID().equals(intent.getStringExtra("msgid"))) {
                            chatRecords.get(i).setSendState(intent.getIntExtra("state", 0));
                            break;
                        }
                    }
                    chatAdapter.notifyDataSetChanged();
                    if (chatRecords.size() != 0) {
                        swipeTarget.smoothScrollToPosition(chatRecords.size() - 1);
                    }
                }
            }
        }
    }

    @Override
    public void doHandler(android.os.Message msg) {
        switch (msg.what) {
            // Dismisses any DialogUtil dialog and reports a weak signal.
            case 30305:
                DialogUtil.dismissDialog();
                showToastMSg(getString(R.string.the_signal_is_not_good));
                break;

            case 999900001:
                List<ChatRecord> chatList = new ArrayList<ChatRecord>();
                boolean irsLoadFirst;
                //首次加载
                if (chatRecords.size() == 0) {
                    irsLoadFirst = true;
                    List<ChatRecord> cacheMessages = ChatRecordDao.getInstance().getRecordsLimit(targetUid, pageSize);
                    if (cacheMessages != null && cacheMessages.size() > 0) {
                        chatList.addAll(cacheMessages);
                    }
                } else {
                    irsLoadFirst = false;
                    List<ChatRecord> cacheMessages = ChatRecordDao.getInstance().getRecordsBefore(targetUid, pageSize, chatRecords.get(0).getId());
                    chatList.addAll(cacheMessages);
                }
                // The database query may finish after the screen is gone, so nothing is touched
                // then.
                if (!isActive) return;
                if (chatList.size() > 0) {
                    // Sorted by ascending id and inserted at index 0, so the older page ends up in
                    // front of the loaded records and the list stays oldest first.
                    Collections.sort(chatList, new Comparator<Object>() {
                        @Override
                        public int compare(Object obj1, Object obj2) {
                            ChatRecord chatRecord1 = (ChatRecord) obj1;
                            ChatRecord chatRecord2 = (ChatRecord) obj2;

                            if (chatRecord1.getId() > chatRecord2.getId()) {
                                return 1;
                            } else {
                                return -1;
                            }
                        }
                    });
                    chatRecords.addAll(0, chatList);
                    chatAdapter.setChatRecords(chatRecords);
                    chatAdapter.notifyDataSetChanged();
                }

                // Stops the pull spinner whether or not any records were found.
                if (swipyRefreshLayout != null && !isFinishing()) {
                    swipyRefreshLayout.setRefreshing(false);
                }

                // The first load jumps to the newest record. A later load with more than 10
                // records scrolls to position 10, which after a full page of 10 is the record that
                // was at the top before. Example: 10 shown plus 10 older makes 20, and index 10 is
                // the previous oldest.
                if (chatRecords.size() > 0 && irsLoadFirst) {
                    swipeTarget.smoothScrollToPosition(chatRecords.size() - 1);
                } else if (chatRecords.size() > 10) {
                    swipeTarget.smoothScrollToPosition(10);
                }
                break;
            case 400:

                //图片上传成功后，发送图片消息
                Bundle bundle = msg.getData();
                // The message id is the file name between the last "/" and the last "_". For a
                // crop path like dir/42_1000_crop.png, which is how AvatarCropTask names its file,
                // this gives "42_1000", the id sendImage stored.
                String localpath = bundle.getString("picpath");

                String msgID = localpath.substring(localpath.lastIndexOf("/") + 1, localpath.lastIndexOf("_"));
                String imagepath = bundle.getString("aliyunpath");
                LogUtil.debug("img", "网络图片：" + imagepath);

                long time = new Date().getTime();
                // The outgoing message carries a placeholder text plus the remote image path, with
                // type 2.
                MessageBase messageBase = new MessageBase(msgID, this.getString(R.string.receive_image_upgrade), time);
                messageBase.setImage(imagepath);
                messageBase.setType(2);

                sendAgoraMessage(imagepath, msgID, messageBase);
                break;

            case 40001:
                showToastMSg("Upload failed");

                // When picpath is missing, the default "/0_" gives the id "0". The newest record
                // with the matching id is removed, so the failed image drops out of the list.
                String picpath = msg.getData().getString("picpath", "/0_");
                LogUtil.debug("af", "localPath" + picpath);
                String picID = picpath.substring(picpath.lastIndexOf("/") + 1, picpath.lastIndexOf("_"));

                //删除这条图片消息
                for (int i = chatRecords.size() - 1; i >= 0; i--) {
                    if (chatRecords.get(i).getMessageID().equals(picID)) {
                        chatRecords.remove(i);
                        break;
                    }
                }
                if (!isActive) return;
                chatAdapter.notifyDataSetChanged();
                break;
            case 30306:
                // The next cases pass network, gift, broadcaster and send results to inherited
                // handlers; 104 shows the string in msg.obj as a long toast.
                handleNetError();

                break;

            case 30304:
                handleGiftResult(msg);

                break;

            case 30302:
                handleBroadcasterResult((String) msg.obj);

                break;

            case 30303:
                handleBroadcasterInfo((String) msg.obj);

                break;

            case 30307:
                handleSendMessageResult(msg);

                break;
            case 104:
                showLongToast((String) msg.obj);

                break;
        }
    }

    /*
     * 发送消息
     * */
    public void sendRecord(ChatRecord chatRecord, MessageBase messageBase) {
        // The MessageBase is wrapped, turned into JSON and sent to the partner under the record's
        // message id, the same id later matched by the "send_message_OUT" broadcast.
        Message message = new Message(messageBase);
        String json = JsonUtil.toJson(message);
        AgoraOnlySignal.getInstance().sendMessage(targetUid, json, chatRecord.getMessageID());
    }

    /*
   *压缩图片
   * */
    class AvatarCropTask extends AsyncTask {

        /**
         * Output file named dir/msgID_crop.png. Case 400 relies on this naming to get the id back
         * from the path.
         */
        private String cropPath;
        private Context context;
        private Bitmap myBitmap;

        private AvatarCropTask(Context context, Bitmap myBitmap, String msgID) {
            this.context = context;
            this.myBitmap = myBitmap;
            this.cropPath = AppConfig.imageDir + "/" + msgID
                    + "_crop.png";
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The params array is passed on, but compressImage uses only the bitmap and the crop
            // path given to the constructor.
            return compressImage((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onCompressed((Boolean) result);
        }

        protected Boolean compressImage(String... paths) {
            try {
                // An exception yields null, which onCompressed treats the same as false.
                return BitmapUtil.saveBitmap(myBitmap, this.cropPath, 500);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

        }


        /**
         * 压缩完毕后运行，成功则上传图片
         */
        protected void onCompressed(Boolean result) {
            // Runs on the main thread after the background save. Success uploads the crop file;
            // failure leaves the local record in place and shows a toast.
            super.onPostExecute(result);
            DialogUtil.dismissDialog();
            if (result != null && result) {
                takePhotosManager.UploadImageAvatar(this.cropPath);
            } else {
                showToastMSg("File read failed");
            }
        }
    }

    /*
   *抓拍 拍照或从图库中选图片
   * */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera or gallery sends nothing. Request codes other than 100 and 200 are
        // ignored.
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        switch (requestCode) {
            case 100:
                //相机拍照
                String name = takePhotosManager.getImageName();
                // The camera result is read from the manager's stored directory and name, not from
                // the returned intent.
                String avatarSavePath = takePhotosManager.getImagePath();
                sendImage(avatarSavePath + "/" + name);

                break;

            case 200:
                //图库
                Uri file_uri = data.getData();
                // The gallery result arrives as a content Uri and is converted to a file path
                // first.
                String path = takePhotosManager.getFilePath(file_uri);
                sendImage(path);

                break;
        }
    }

    private void sendImage(String filePath) {
        long time = new Date().getTime();
        // The id is the user id plus the current milliseconds, for example "42_1700000000000".
        // Later the upload result and the failure cleanup find the record by this id.
        String msgID = PrefsUtil.getInstance().getString("my_userid") + "_" + time;

        MessageBase messageBase = new MessageBase(msgID, filePath, time);
        messageBase.setEvent("image");
        messageBase.setRequest("3");
        // The record is saved with the local file path before the upload, so the image is in the
        // conversation at once; case 40001 removes it again if the upload fails.
        saveChatRecord(filePath, msgID, messageBase);

        Bitmap myBitmap = BitmapUtil.readBitmap(filePath);
        // The bitmap is read on the calling thread; only saving the compressed file happens in the
        // background.
        new AvatarCropTask(this, myBitmap, msgID).execute(new String[]{""});
    }

    @Override
    protected void showError(String err) {
        // A dialog cannot be shown on a destroyed activity. The positive button opens the VIP
        // account screen with "0", and the negative button only closes the dialog.
        if (!isDestroyed()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getResources().getString(R.string.prompt));
            builder.setMessage(err);
            builder.setPositiveButton(R.string.charge, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    intentActivity(AccountVipActivity.class, "0");
                }
            });
            builder.setNegativeButton(R.string.cancle, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            builder.show();
        }
    }

    @Override
    protected void deInitUIandEvent() {

    }

    @Override
    protected int layoutRes() {
        // The layout that the inherited setup inflates and binds the views from.
        return R.layout.activity_chat;
    }
}
