/*
 * Shared base for a one-to-one chat screen with a peer whose uid is held in uid: it loads the
 * peer's profile, starts paid calls, sends gifts and text, and handles report and blacklist
 * actions. Network callbacks do not act directly; they post the raw JSON to uiHandler under
 * numeric codes, and the protected handle* methods parse those results later. Outgoing messages go
 * through addMessageRecord or sendGiftMessage into sendChatMessage, which writes a ChatRecord to
 * ChatRecordDao, hands it to the subclass for display, and sends it through AgoraOnlySignal. The
 * uid, broadcaster and deposit fields are shared by all of these steps, so the profile should be
 * loaded before calls or gifts are attempted.
 */
package com.weltatra.yizhiliao.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.weltatra.web.http.HttpCallback;
import com.weltatra.yizhiliao.R;
import com.weltatra.yizhiliao.db.BroadcasterStore;
import com.weltatra.yizhiliao.db.ChatRecordDao;
import com.weltatra.yizhiliao.base.BaseActivity;
import com.weltatra.yizhiliao.base.BaseHttpTask;
import com.weltatra.yizhiliao.base.MyApplication;
import com.weltatra.yizhiliao.widget.ActionSheetBuilder;
import com.weltatra.yizhiliao.entity.Broadcaster;
import com.weltatra.yizhiliao.entity.ChatRecord;
import com.weltatra.yizhiliao.entity.ExtraEntity;
import com.weltatra.yizhiliao.entity.Gifts;
import com.weltatra.yizhiliao.entity.MessageBase;
import com.weltatra.yizhiliao.entity.Params;
import com.weltatra.yizhiliao.entity.SimpleBroadcaster;
import com.weltatra.yizhiliao.model.agora.AgoraOnlySignal;
import com.weltatra.yizhiliao.net.ApiClient;
import com.weltatra.yizhiliao.result.BroadcasterInfoResult;
import com.weltatra.yizhiliao.result.SendGiftResult;
import com.weltatra.yizhiliao.result.SendMsgResult;
import com.weltatra.yizhiliao.util.ApiUrls;
import com.weltatra.yizhiliao.util.DialogUtil;
import com.weltatra.yizhiliao.util.JsonUtil;
import com.weltatra.yizhiliao.util.LogUtil;
import com.weltatra.yizhiliao.util.PrefsUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class MessageChatActivity extends BaseActivity {


    /**
     * Peer profile, set only by handleBroadcasterResult on a successful parse; stays null until
     * then, which is why startCall and the blacklist item check it.
     */
    public Broadcaster broadcaster;
    /**
     * Peer id used as the target of every send, report and chat record; requestGifts assigns it.
     */
    public String uid;
    /**
     * Own balance; -1 means not yet known and makes prepareCall fetch it from the server before
     * checking the price.
     */
    public int deposit = -1;

    private AlertDialog alertDialog;


    /**
     * Returns 0 and leaves the lifecycle hooks below empty; concrete subclasses can override them.
     */
    @Override
    protected int layoutRes() {
        return 0;
    }

    @Override
    protected void preAttachEvent() {

    }

    @Override
    protected void initUIandEvent() {

    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void deInitUIandEvent() {

    }


    /**
     * Stores the peer uid and then requests that user's info. Success posts the JSON with code
     * 30302, and failure posts code 104 with the network-error text, so parsing happens in the
     * uiHandler path and not in the callback.
     */
    public void requestGifts(String uid) {
        this.uid = uid;
        ApiClient.getInstance().requestUserInfo(uid, new HttpCallback() {
            @Override
            public void onFailure(Map<String, ?> map) {
                uiHandler.obtainMessage(104, getString(R.string.request_net_err)).sendToTarget();
            }

            @Override
            public void onSuccess(String result) {
                LogUtil.d("gift", "gift4");
                uiHandler.obtainMessage(30302, result).sendToTarget();
            }
        });
    }

    /**
     * Checks run in a fixed order: no profile loaded, then calling yourself, then peer state 2
     * (busy). Only if all three pass does it go on to the balance check.
     */
    public void startCall() {
        if (broadcaster == null) {
            showToastMSg(getResources().getString(R.string.request_err));
            return;
        }
        if (MyApplication.getUserInfo() != null && MyApplication.getUserInfo().getUid().equals(uid)) {
            showToastMSg(getResources().getString(R.string.cannot_chat_self));
            return;
        }
        if (broadcaster.getState() == 2) {
            showToastMSg(getResources().getString(R.string.is_busy));
        } else {
            prepareCall();
        }
    }

    // 开始准备开始通话，获取我的余额
    private void prepareCall() {
        // When the balance is unknown it shows a loading dialog and fetches the own profile.
        // Success is posted as 30303, whose JSON handleBroadcasterInfo reads to set deposit and
        // call checkChargeAndCall. Failure is posted as 30305.
        if (deposit == -1) {
            DialogUtil.showLoading(this);
            ApiClient.getInstance().requestMyInfo(new HttpCallback() {
                @Override
                public void onFailure(Map<String, ?> map) {
                    uiHandler.obtainMessage(30305).sendToTarget();
                }

                @Override
                public void onSuccess(String result) {
                    uiHandler.obtainMessage(30303, result).sendToTarget();
                }
            });
        } else {
            checkChargeAndCall();
        }
    }

    /**
     * 检查余额，是否可以打电话
     */
    private void checkChargeAndCall() {
        // The price stays "0" unless the peer's auth is 2, in which case it comes from the peer's
        // charge setting. For example, deposit 50 with charge "60" opens the buy-diamonds prompt,
        // and deposit 50 with auth 1 starts the call. An empty price aborts with an error toast.
        String charge = "0";
        if (broadcaster.getAuth() == 2) {
            charge = broadcaster.getChargeValues(broadcaster.getCharge());
            if (TextUtils.isEmpty(charge)) {
                showToastMSg(getString(R.string.request_err));
                return;
            }

        }
        if (deposit < Integer.valueOf(charge)) {
            DialogUtil.showConfirmDialog(this, R.string.prompt_buy, R.string.dialog_buy_diamond,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            intentActivity(AccountActivity.class, "0");
                        }
                    }, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
        } else {
            // Opens the call screen with the peer uid as remote_user.
            final Intent i = new Intent(this, CallingChatActivity.class);
            i.putExtra("remote_user", broadcaster.getUid());
            i.putExtra("tOK_edsx_Mode", "AES-128-XTS");
            i.putExtra("xdL_encr_key_", "");
            startActivity(i);
        }
    }

    public abstract void showBroadcaster(Broadcaster broadcaster);


    /**
     * Opens the account screen with intend_data "0" and the given uid under the key broadcaster.
     */
    public void openAccount(String uid) {
        Intent intent = new Intent(this, AccountActivity.class);
        intent.putExtra("intend_data", "0");
        intent.putExtra("broadcaster", uid);
        startActivity(intent);
    }

    /**
     * Builds a two-item action sheet. The first item opens the report dialog; the second posts the
     * peer uid to the blacklist URL, but only when a profile with a non-null uid is loaded.
     */
    public void showReportMenu() {
        ActionSheetBuilder builder = new ActionSheetBuilder(this);
        builder.build().setCancelable(false).setCanceledOnTouchOutside(true)
                .addSheetItem("" + getResources().getString(R.string.report), ActionSheetBuilder.ActionSheetStyle.Gray,
                        new ActionSheetBuilder.ActionSheetListener() {
                            @Override
                            public void onClick(int pos) {
                                showReportDialog();
                            }
                        })
                .addSheetItem("" + getResources().getString(R.string.blacklist), ActionSheetBuilder.ActionSheetStyle.Gray,
                        new ActionSheetBuilder.ActionSheetListener() {
                            @Override
                            public void onClick(int pos) {
                                if (broadcaster != null && broadcaster.getUid() != null) {
                                    List<Params> params = new ArrayList<Params>();
                                    params.add(new Params("uid", broadcaster.getUid()));
                                    new BlacklistTask(MessageChatActivity.this, getPostParams(params)).execute(ApiUrls.BLACKLIST_URL);
                                }
                            }
                        });
        builder.setTextColor(getResources().getColor(R.color.grey));
        builder.show();
    }

    // 弹出举报对话框
    public void showReportDialog() {
        // The report reasons come from the report string array. The dialog is kept in alertDialog
        // so the item click handler can dismiss it.
        final String[] items = getResources().getStringArray(R.array.report);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String nickname = "";
        if (broadcaster != null) {
            nickname = broadcaster.getNickname();
        }
        // The nickname is appended only when a profile is loaded; otherwise the title is just the
        // report label.
        builder.setTitle(getResources().getString(R.string.report) + nickname);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // The success toast and the dismiss happen before the request is sent. The report
                // carries the uid field and the chosen reason's text as kind.
                showToastMSg(getResources().getString(R.string.retport_succ));
                alertDialog.dismiss();
                List<Params> params = new ArrayList<Params>();
                params.add(new Params("uid", uid));
                params.add(new Params("kind", items[item]));
                new ReportTask(MessageChatActivity.this, getPostParams(params)).execute(ApiUrls.REPORT_URL);
            }
        });
        alertDialog = builder.create();
        alertDialog.show();
    }

    // 更新余额显示
    public abstract void updateDeposit(final String deposit);

    /**
     * 发送礼物，结果交给 uiHandler 处理
     *
     * @param gift
     */
    public void sendGift(final Gifts gift) {
        // 发送异步消息，请求发送礼物
        ApiClient.getInstance().sendGift(String.valueOf(gift.getUid()), uid, "1", new HttpCallback() {

            @Override
            public void onSuccess(String result) {

                Message msg = new Message();
                msg.what = 30304;
                msg.obj = result;
                Bundle bundle = new Bundle();
                bundle.putString("gift", JsonUtil.toJson(gift));
                msg.setData(bundle);
                uiHandler.sendMessage(msg);
            }
        });
    }

    /**
     * On success, code 30307 carries the server JSON along with the original text and type in a
     * Bundle, which handleSendMessageResult needs to record the message. Failure posts an empty
     * 30306.
     */
    public void sendMessage(final String msg, final int type) {
        ApiClient.getInstance().sendMessage(uid, msg, type, new HttpCallback() {

            @Override
            public void onFailure(Map<String, ?> map) {
                uiHandler.sendEmptyMessage(30306);
            }

            @Override
            public void onSuccess(String result) {
                Message message = new Message();
                message.what = 30307;
                message.obj = result;
                Bundle bundle = new Bundle();
                bundle.putInt("type", type);
                bundle.putString("msg", msg);
                message.setData(bundle);
                uiHandler.sendMessage(message);
            }
        });
    }

    public abstract void showGifts(List<Gifts> gifts);

    protected abstract void refreshMessages();


    /**
     * Handles the own-profile reply requested by prepareCall. On result 0 it stores the deposit,
     * replaces the cached user, and runs the charge check so the pending call can proceed. Any
     * parse failure or nonzero result only shows a weak-signal toast.
     */
    protected void handleBroadcasterInfo(String response) {

        DialogUtil.dismissLoading();
        BroadcasterInfoResult result = JsonUtil.fromJson(response, BroadcasterInfoResult.class);

        if (result != null && result.getResult() == 0) {
            deposit = result.getData().getDeposit();
            MyApplication.setUser(result.getData());
            checkChargeAndCall();
            onBroadcasterLoaded(result.getData());
        } else {
            showToastMSg(getString(R.string.the_signal_is_not_good));
        }
    }

    public abstract void onBroadcasterLoaded(Broadcaster result);

    /**
     * Result 0 adds a gift chat message built from the gift_message format with the gift's name
     * and diamond count, its icon, message type 1 and the server time. It then takes the new
     * balance from the server reply and shows it. Result 8 offers the buy screen, other codes
     * toast the server message, and an unparsable reply does nothing.
     */
    protected void handleGiftResult(Message msg) {

        SendGiftResult sendGiftResult = JsonUtil.fromJson((String) msg.obj, SendGiftResult.class);
        if (sendGiftResult != null) {
            if (sendGiftResult.getResult() == 0) {
                String gift = msg.getData().getString("gift");
                Gifts gift2 = JsonUtil.fromJson(gift, Gifts.class);
                if (gift2 != null) {
                    sendGiftMessage(
                            String.format(getResources().getString(R.string.gift_message), gift2.getName(),
                                    "" + gift2.getDiamonds()), gift2.getIcon(), 1,
                            sendGiftResult.getData().getTime());
                }
                showToastMSg(getResources().getString(R.string.thanks_gift));

                deposit = sendGiftResult.getData().getDeposit();
                // The own profile, and with it the stored account, keeps the new balance.
                MyApplication.getUserInfo().setDeposit(deposit);
                MyApplication.setUser(MyApplication.getUserInfo());

                updateDeposit("" + deposit);
            } else if (sendGiftResult.getResult() == 8) {
                DialogUtil.showConfirmDialog(this, R.string.prompt_buy, R.string.not_enough_pay,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                intentActivity(AccountActivity.class, "0");
                            }
                        }, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
            } else {
                showToastMSg(sendGiftResult.getMessage());
            }
        }
    }

    protected void handleBroadcasterResult(String response) {
        // On success, a reduced copy of the profile (uid, nickname, portrait) is saved to
        // BroadcasterStore and the full profile is shown. The gift list and deposit steps below
        // run whether or not the parse succeeded.
        BroadcasterInfoResult result = JsonUtil.fromJson(response, BroadcasterInfoResult.class);
        if (result != null && result.getResult() == 0) {
            broadcaster = result.getData();
            SimpleBroadcaster simpleBroadcaster = new SimpleBroadcaster();
            simpleBroadcaster.setUid(broadcaster.getUid());
            simpleBroadcaster.setNickname(broadcaster.getNickname());
            simpleBroadcaster.setPortrait(broadcaster.getPortrait());
            BroadcasterStore.getInstance().save(simpleBroadcaster);
            showBroadcaster(broadcaster);
        }

        // The gift list is shown from the application-wide cache only when it has entries; it is
        // not fetched here.
        if (MyApplication.giftList != null && MyApplication.giftList.size() > 0) {
            showGifts(MyApplication.giftList);
        }
        if (MyApplication.getUserInfo() != null) {
            // Reads the balance from the cached own profile, so deposit is no longer -1 and
            // prepareCall skips the network fetch.
            deposit = MyApplication.getUserInfo().getDeposit();
        }

    }

    /**
     * The type from the Bundle picks the record kind: 0 is plain text and refreshes the list, 1
     * stores giftTime under request_gift_time, and 2 and 3 store chargeTime under
     * request_charge_time. Those are the keys loadTimestamps reads back. The loading dialog is
     * dismissed on every branch.
     */
    protected void handleSendMessageResult(Message msg) {
        SendMsgResult sendMsgResult = JsonUtil.fromJson((String) msg.obj, SendMsgResult.class);
        if (sendMsgResult != null) {
            if (sendMsgResult.getResult() == 0) {
                Bundle bundle = msg.getData();
                int type = bundle.getInt("type");
                String message = bundle.getString("msg");
                if (type == 0) {
                    addMessageRecord(message, 0, sendMsgResult.getData().getTime());
                    refreshMessages();
                } else if (type == 1) {
                    addMessageRecord(message, 1, sendMsgResult.getData().getTime());
                    PrefsUtil.getInstance().putString("request_gift_time", "" + giftTime);
                } else if (type == 2) {
                    addMessageRecord(message, 2, sendMsgResult.getData().getTime());
                    PrefsUtil.getInstance().putString("request_charge_time", "" + chargeTime);
                } else if (type == 3) {
                    addMessageRecord(message, 3, sendMsgResult.getData().getTime());
                    PrefsUtil.getInstance().putString("request_charge_time", "" + chargeTime);
                }
            } else if (sendMsgResult.getResult() == 29) {
                showError(sendMsgResult.getMessage());
            } else if (sendMsgResult.getResult() == 30 || sendMsgResult.getResult() == 31) {
                DialogUtil.showPromptDialog(this, R.string.prompt, sendMsgResult.getMessage());
            } else {
                showToastMSg(sendMsgResult.getMessage());
            }
        } else {
            showToastMSg(getResources().getString(R.string.re_connection));
        }
        DialogUtil.dismissLoading();
    }

    protected abstract void showError(String message);

    /**
     * Shows the network-error toast and dismisses any loading dialog.
     */
    protected void handleNetError() {
        showToastMSg(getResources().getString(R.string.request_net_err));
        DialogUtil.dismissLoading();
    }

    /**
     * POSTs the blacklist request. Any response that reaches parseServerResult shows the same
     * success toast without reading its content.
     */
    class BlacklistTask extends BaseHttpTask {

        public BlacklistTask(Context context, String paramStr) {
            super(context, paramStr);
        }

        @Override
        protected int getRequestType() {
            return HTTP_POST;
        }

        @Override
        protected void parseServerResult(String result) {
            showToastMSg(getResources().getString(R.string.retport_succ));
        }

    }

    /**
     * POSTs the report. The response is ignored.
     */
    class ReportTask extends BaseHttpTask {

        public ReportTask(Context context, String paramStr) {
            super(context, paramStr);
        }

        @Override
        protected int getRequestType() {
            return HTTP_POST;
        }

        @Override
        protected void parseServerResult(String result) {

        }

    }

    /**
     * The message id is the stored own user id, "_", and the server time, e.g. "42_1000". Types 1
     * and 2 tag the MessageBase with an event and request "-2", then replace the text saved
     * locally with a localized notice and toast it. Type 3 treats message as an image reference
     * and uses a fixed notice as the body with type 2. Only types 0 to 3 create a MessageBase.
     */
    private void addMessageRecord(String message, int messageType, long time) {
        String messageID = PrefsUtil.getInstance().getString("my_userid") + "_" + time;
        MessageBase messageBase = null;
        if (messageType == 0) {
            messageBase = new MessageBase(messageID, message, time);

        } else if (messageType == 2) {
            messageBase = new MessageBase(messageID, message, time);
            messageBase.setEvent("recharge");
            messageBase.setRequest("-2");
            message = getResources().getString(R.string.charge_request, broadcaster.getNickname());
            showToastMSg(message);
        } else if (messageType == 1) {
            messageBase = new MessageBase(messageID, message, time);
            messageBase.setEvent("gift");
            messageBase.setRequest("-2");
            message = getResources().getString(R.string.gift_request);
            showToastMSg(message);
        } else if (messageType == 3) {
            messageBase = new MessageBase(messageID, getString(R.string.receive_image_upgrade), time);
            messageBase.setImage(message);
            messageBase.setType(2);
        }
        sendChatMessage(message, messageID, messageBase);
    }

    /**
     * Builds an outgoing gift or recharge notice with request "-3". The gift form adds the image
     * only when imageUrl is non-empty. The local text wraps extra in the send_gift_message format,
     * while the MessageBase keeps extra unwrapped.
     */
    public void sendGiftMessage(final String extra, String imageUrl, int messageType, long time) {
        String messageID = PrefsUtil.getInstance().getString("my_userid") + "_" + time;
        MessageBase messageBase = null;

        if (messageType == 2) {
            messageBase = new MessageBase(messageID, extra, time);
            messageBase.setEvent("recharge");
            messageBase.setRequest("-3");
        } else if (messageType == 1) {
            messageBase = new MessageBase(messageID, extra, time);
            messageBase.setEvent("gift");
            if (!TextUtils.isEmpty(imageUrl)) {
                messageBase.setImage(imageUrl);
            }
            messageBase.setRequest("-3");
        }
        String message = String.format(getResources().getString(R.string.send_gift_message), extra);
        sendChatMessage(message, messageID, messageBase);
    }

    /**
     * Only hands the record to the subclass for display. It is not written to ChatRecordDao or
     * sent, and its extra is always ("3", event).
     */
    public void saveChatRecord(String msg, String messageID, MessageBase messageBase) {
        ChatRecord chatRecord = new ChatRecord();
        chatRecord.setLtime(new Date().getTime());
        chatRecord.setMessageID(messageID);
        chatRecord.setUid(uid);
        chatRecord.setMessage(msg);
        chatRecord.setReadState(0);
        chatRecord.setChatType(1);
        chatRecord.setSendState(2);
        chatRecord.setExtra(JsonUtil.toJson(new ExtraEntity("3", messageBase.getEvent())));
        addChatRecord(chatRecord);
    }

    /**
     * 发送消息的方法
     *
     * @param message 消息内容
     */
    public void sendAgoraMessage(String message, String messageID, MessageBase messageBase) {
        // Unlike sendChatMessage, this always sends, never calls addChatRecord, and has no "-3"
        // branch. Its extra logic matches sendChatMessage for type 2 and request "-2".
        com.weltatra.yizhiliao.entity.Message m = new com.weltatra.yizhiliao.entity.Message(messageBase);

        ChatRecord chatRecord = new ChatRecord();
        chatRecord.setLtime(new Date().getTime());
        chatRecord.setMessageID(messageID);
        chatRecord.setUid(uid);
        chatRecord.setMessage(message);
        chatRecord.setReadState(0);
        chatRecord.setChatType(1);
        chatRecord.setSendState(2);
        if (messageBase.getType() == 2) {
            chatRecord.setExtra(JsonUtil.toJson(new ExtraEntity("3", "")));
        }
        if (messageBase.getRequest() != null && messageBase.getRequest().equals("-2")) {
            chatRecord.setExtra(JsonUtil.toJson(new ExtraEntity("-2", messageBase.getEvent())));
        }

        ChatRecordDao.getInstance().insert(chatRecord);
        final String json = JsonUtil.toJson(m);
        AgoraOnlySignal.getInstance().sendMessage(uid, json, messageID);

    }

    /**
     * Stores, displays and sends one message. The stored text is message, while the MessageBase is
     * what goes over AgoraOnlySignal as JSON.
     */
    public void sendChatMessage(String message, String messageID, MessageBase messageBase) {
        com.weltatra.yizhiliao.entity.Message m = new com.weltatra.yizhiliao.entity.Message(messageBase);

        ChatRecord chatRecord = new ChatRecord();
        chatRecord.setLtime(new Date().getTime());
        chatRecord.setMessageID(messageID);
        chatRecord.setUid(uid);
        chatRecord.setMessage(message);
        chatRecord.setReadState(0);
        chatRecord.setChatType(1);
        // Spaces are removed first, so "call 1234 5678" becomes "call12345678" and matches eight
        // or more digits in a row.
        Pattern pattern = Pattern.compile("[0-9]{8,}");
        Matcher matcher = pattern.matcher(message.replace(" ", ""));
        boolean isNum = matcher.find();
        // 含8位以上数字的消息不进行推送，只在本地记为未发送
        if (isNum) {
            // A matching message is kept locally with sendState 0 and readState 1, and the send at
            // the end is skipped.
            chatRecord.setSendState(0);
            chatRecord.setReadState(1);
        } else {
            chatRecord.setSendState(2);
        }
        // The extras are checked in order, so a request of "-2" or "-3" overwrites the ("3", "")
        // extra set for type 2.
        if (messageBase.getType() == 2) {
            chatRecord.setExtra(JsonUtil.toJson(new ExtraEntity("3", "")));
        }
        if (messageBase.getRequest() != null) {
            if (messageBase.getRequest().equals("-2")) {
                chatRecord.setExtra(JsonUtil.toJson(new ExtraEntity("-2", messageBase.getEvent())));
            } else if (messageBase.getRequest().equals("-3")) {
                chatRecord.setExtra(JsonUtil.toJson(new ExtraEntity("-3", messageBase.getImage())));
                // Gift and recharge notices sent with "-3" are stored as already read.
                chatRecord.setReadState(1);
            }
        }
        // Written to the database before display, so the record exists even if the subclass's
        // addChatRecord fails.
        ChatRecordDao.getInstance().insert(chatRecord);

        // update UI
        addChatRecord(chatRecord);
        final String json = JsonUtil.toJson(m);
        if (!isNum) {
            AgoraOnlySignal.getInstance().sendMessage(uid, json, messageID);
        }

    }

    protected abstract void addChatRecord(ChatRecord chatRecord);

    /**
     * Values read back by loadTimestamps; they stay 0 when nothing has been stored.
     */
    public long lastGiftTime = 0;
    public long lastChargeTime = 0;
    // 时间
    public long giftTime = 0;
    /**
     * Written to preferences after a successful type 1, 2 or 3 send.
     */
    public long chargeTime = 0;

    /**
     * Restores the last gift and charge request times from preferences. Empty values leave the
     * fields at 0. A stored value that is not a number throws inside the shared try, so a bad gift
     * time also skips reading the charge time.
     */
    public void loadTimestamps() {
        try {
            String storedGiftTime = PrefsUtil.getInstance().getString("request_gift_time");
            String storedChargeTime = PrefsUtil.getInstance().getString("request_charge_time");
            if (!TextUtils.isEmpty(storedGiftTime)) {
                lastGiftTime = Long.valueOf(storedGiftTime);
            }
            if (!TextUtils.isEmpty(storedChargeTime)) {
                lastChargeTime = Long.valueOf(storedChargeTime);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

    }
}
