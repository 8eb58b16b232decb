/*
 * Wraps the Agora signalling-only SDK as one process-wide object that logs in, sends instant
 * messages, manages call invitations and turns SDK callbacks into app events. init must run first:
 * it stores the Context, reads the app id from preferences, gets the SDK instance and installs a
 * single callback object, and every other method depends on m_agoraAPI being set by it. Screens
 * receive results through three hooks they set and clear themselves: a Handler for accepted or
 * refused invites, a StateCallback for login events and a DataCallback for calls ended by the
 * peer. Incoming instant messages are parsed from JSON, routed by message ID, request tag and
 * event, stored through ChatRecordDao and announced with broadcasts on the stored Context, while
 * send results update the stored record's send state.
 */
package com.weltatra.yizhiliao.model.agora;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;
import com.weltatra.web.http.HttpCallback;
import com.weltatra.yizhiliao.R;
import com.weltatra.yizhiliao.activity.CallingChatActivity;
import com.weltatra.yizhiliao.activity.RemoteVideoCallActy;
import com.weltatra.yizhiliao.activity.VideoChatAnchorActivity;
import com.weltatra.yizhiliao.db.ChatRecordDao;
import com.weltatra.yizhiliao.callback.DataCallback;
import com.weltatra.yizhiliao.callback.StateCallback;
import com.weltatra.yizhiliao.entity.ChatRecord;
import com.weltatra.yizhiliao.entity.ExtraEntity;
import com.weltatra.yizhiliao.entity.MessageBase;
import com.weltatra.yizhiliao.entity.Params;
import com.weltatra.yizhiliao.net.ApiClient;
import com.weltatra.yizhiliao.result.BaseResult;
import com.weltatra.yizhiliao.util.AppConfig;
import com.weltatra.yizhiliao.util.JsonUtil;
import com.weltatra.yizhiliao.util.LogUtil;
import com.weltatra.yizhiliao.util.PrefsUtil;

import io.agora.AgoraAPIOnlySignal;
import io.agora.NativeAgoraAPI;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AgoraOnlySignal {

    /**
     * What codes are posted to myHandler: MSG_RECEIVE_CALL carries the accepting account in
     * Message.obj, and MSG_REFUSE_CALL carries no payload.
     */
    public static final int MSG_RECEIVE_CALL = 100;
    public static final int MSG_REFUSE_CALL = 101;
    public static final int MSG_END_BY_PEER = 102;

    /**
     * Created eagerly when the class loads, so getInstance hands out this same object.
     */
    private static AgoraOnlySignal instance = new AgoraOnlySignal();
    /**
     * Null until init runs, so every SDK-calling method here must only be used after init.
     */
    private AgoraAPIOnlySignal m_agoraAPI;
    /**
     * Public, but also set and cleared through the setters below; each callback checks it for null
     * before use, so clearing it simply drops login events.
     */
    public StateCallback loginCallback;
    public DataCallback endByPeerListener;

    /**
     * Invite results are posted with sendToTarget, so they run on the looper thread this Handler
     * belongs to, not on the SDK callback thread.
     */
    private Handler myHandler;
    /**
     * Static and filled by initAgoraApi from preferences; login reuses the same value, so the id
     * must be in preferences before init.
     */
    private static String AGORA_APPID = "";
    /**
     * Used to start the incoming-call screen and to send every broadcast in the callbacks, so it
     * must stay valid for as long as the SDK can call back.
     */
    private Context context;


    /**
     * Intent extra keys that loadCallUserInfo uses to pass the peer's account and channel to the
     * call screen.
     */
    public static final String ACCOUNT = "accountId";
    public static final String CHANNEL = "channel";

    public void setMyHandler(Handler myHandler) {
        this.myHandler = myHandler;
    }

    /**
     * After this, accept and refuse results still arrive from the SDK, but the callbacks find no
     * handler and post nothing.
     */
    public void removeHandler() {
        if (myHandler != null) {
            myHandler = null;
        }
    }

    public void setLoginCallback(StateCallback loginCallback) {
        this.loginCallback = loginCallback;

    }

    public void releaseLoginCallback() {
        if (loginCallback != null) {
            this.loginCallback = null;
        }
    }

    public void setEndByPeerListener(DataCallback endByPeerListener) {
        this.endByPeerListener = endByPeerListener;
    }

    /**
     * Builds one flat JSON object from key/value pairs; JSONObject.put replaces an existing key,
     * so a later duplicate key wins, and an empty list gives "{}". If a put throws, the stack
     * trace is printed and the pairs added so far are still returned.
     */
    public String getPostParams(List<Params> paramses) {
        JSONObject json = new JSONObject();
        try {
            for (Params param : paramses) {
                json.put(param.getKey(), param.getValues());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Order matters: the Context must be stored before the SDK instance is requested with it, and
     * callbackSet needs m_agoraAPI to exist.
     */
    public void init(Context context) {
        this.context = context;
        initAgoraApi();
        initCallback();
    }

    private void initAgoraApi() {
        AGORA_APPID = PrefsUtil.getInstance().getString("AGORA_APPID");
        m_agoraAPI = AgoraAPIOnlySignal.getInstance(context, AGORA_APPID);
    }

    public void login(String accountName, String token) {
        // The app id read in initAgoraApi is reused here, and the remaining arguments are fixed
        // constants; the outcome arrives later through loginCallback, not as a return value.
        m_agoraAPI.login2(AGORA_APPID, accountName, token, 0, "", 60, 5);
    }

    public void loginOut() {
        m_agoraAPI.logout();
    }

    public boolean isOnline() {
        // The SDK reports its state as an int, and only the value 1 counts as online.
        return m_agoraAPI.isOnline() == 1;
    }

    /**
     * When offline, this message is neither sent nor kept: only a re-login is started, so the
     * caller has to send it again after login succeeds.
     */
    public void sendMessage(String toAccount, String message, String messageId) {
        if (isOnline()) {
            m_agoraAPI.messageInstantSend(toAccount, 0, message, messageId);
        } else {
            reLogin();
        }
    }

    /**
     * Logs in again with the user id and token saved in preferences under "my_userid" and "token";
     * the result comes back through the login callbacks.
     */
    public void reLogin() {
        String account = PrefsUtil.getInstance().getString("my_userid");
        String token = PrefsUtil.getInstance().getString("token");
        AgoraOnlySignal.getInstance().login(account, token);
    }

    public static AgoraOnlySignal getInstance() {
        if (instance == null) {
            instance = new AgoraOnlySignal();
        }
        return instance;
    }

    /**
     * These four wrappers pass the channel and account straight to the SDK's invite calls with a
     * fixed 0 argument, and refuse and accept add an empty extra string; their results come back
     * through the invite callbacks in initCallback.
     */
    public void InviteUser(String channelName, String account) {
        m_agoraAPI.channelInviteUser(channelName, account, 0);
    }

    public void inviteRefuse(String channelName, String account) {
        m_agoraAPI.channelInviteRefuse(channelName, account, 0, "");
    }

    public void InviteAccept(String channelName, String account) {
        m_agoraAPI.channelInviteAccept(channelName, account, 0, "");
    }

    public void cutDownInvite(String channelName, String account) {
        m_agoraAPI.channelInviteEnd(channelName, account, 0);
    }

    /**
     * Fetches the caller's profile and opens RemoteVideoCallActy only when the response parses and
     * its result code is 0, passing the channel, the account and the raw response JSON as
     * "broadcaster". A non-zero code, an unparsable response or a failed request leaves the
     * incoming call without a screen.
     */
    private void loadCallUserInfo(final String account, final String channelid) {
        ApiClient.getInstance().getUserInfo(account, new HttpCallback() {
            @Override
            public void onSuccess(String response) {
                BaseResult baseResult = JsonUtil.fromJson(response, BaseResult.class);
                if (baseResult != null) {
                    if (baseResult.getResult() == 0) {
                        LogUtil.d("主播信息：", response);
                        Intent calling = new Intent(context, RemoteVideoCallActy.class);
                        // NEW_TASK lets startActivity work from the stored Context even when it is
                        // not an Activity; CLEAR_TOP removes screens above an existing instance of
                        // the call screen.
                        calling.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_NEW_TASK);
                        calling.putExtra(AgoraOnlySignal.CHANNEL, channelid);
                        calling.putExtra(AgoraOnlySignal.ACCOUNT, account);
                        calling.putExtra("broadcaster", response);
                        context.startActivity(calling);
                    }
                }
            }

            @Override
            public void onFailure(Map<String, ?> map) {

            }
        });
    }


    private void initCallback() {
        // One callback object serves the whole app, and the events left with empty bodies below
        // are ignored.
        m_agoraAPI.callbackSet(new NativeAgoraAPI.CallBack() {
            // Login events map onto StateCallback like this: success calls onProgressChanged(uid,
            // fd), logout calls onErrorCode(ecode), and failure calls onStateChanged(ecode), so
            // listeners must read each method by this mapping rather than by its name.
            @Override
            public void onLoginSuccess(int uid, int fd) {
                if (loginCallback != null) {
                    loginCallback.onProgressChanged(uid, fd);
                }

            }

            @Override
            public void onLogout(int ecode) {
                if (loginCallback != null) {
                    loginCallback.onErrorCode(ecode);
                }
            }

            @Override
            public void onLoginFailed(int ecode) {
                if (loginCallback != null) {
                    loginCallback.onStateChanged(ecode);
                }

            }

            @Override
            public void onChannelJoined(String channelName) {

            }

            @Override
            public void onChannelJoinFailed(String channelID, int ecode) {

            }

            @Override
            public void onChannelLeaved(String channelID, int ecode) {

            }

            @Override
            public void onChannelUserJoined(String account, int uid) {

            }

            @Override
            public void onChannelUserLeaved(String account, int uid) {

            }

            @Override
            public void onChannelUserList(String[] accounts, int[] uids) {

            }

            @Override
            public void onChannelQueryUserNumResult(String channelID, int ecode, int num) {

            }

            @Override
            public void onChannelAttrUpdated(String channelID, String name, String value, String type) {

            }

            @Override
            public void onInviteReceived(final String channelName, final String account, int uid, String extra) {
                LogUtil.d("agora", "我已经收到呼叫了------》》》》" + extra);
                // An invite opens the call screen only when none of the three call screens is
                // running, resumed or in the foreground; otherwise it is ignored and no reply is
                // sent to the caller.
                if (!RemoteVideoCallActy.isRunning && !VideoChatAnchorActivity.resumed &&!CallingChatActivity.inForeground) {
                    loadCallUserInfo(account, channelName);
                }

            }

            @Override
            public void onInviteReceivedByPeer(String channelName, String account, int uid) {
                LogUtil.d("agora", "--onInviteReceivedByPeer->>");
            }

            @Override
            public void onInviteAcceptedByPeer(String channelName, String account, int uid, String extra) {
                LogUtil.d("agora", "--onInviteAcceptedByPeer->>");
                if (myHandler != null) {
                    // The accepting account travels in obj so the handler knows who picked up.
                    Message message = myHandler.obtainMessage(MSG_RECEIVE_CALL);
                    message.obj = account;
                    message.sendToTarget();
                }

            }

            @Override
            public void onInviteRefusedByPeer(String channelName, String account, int uid, String extra) {
                // Exceptions from posting the refusal are caught and printed so they do not escape
                // into the SDK callback.
                try {
                    if (myHandler != null) {
                        Message msg = myHandler.obtainMessage(MSG_REFUSE_CALL);
                        msg.sendToTarget();
                    } else {
                        LogUtil.d("agro", "-->>>+ 为空");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onInviteFailed(String channelID, String account, int uid, int ecode, String extra) {
                LogUtil.d("agora", "----onInviteFailed---" + ecode);
            }

            @Override
            public void onInviteEndByPeer(String channelName, String account, int uid, String extra) {
                // Passes the channel name and the peer account to the listener in that order.
                if (endByPeerListener != null) {
                    endByPeerListener.onDataReceived(channelName, account);
                }
            }

            @Override
            public void onInviteEndByMyself(String channelName, String account, int uid) {
                LogUtil.d("arge", "--onInviteEndByMyself-->>");
            }

            @Override
            public void onInviteMsg(String channelName, String account, int uid, String msgType, String msgData, String extra) {

            }

            @Override
            public void onMessageSendError(String messageID, int ecode) {
                LogUtil.d("agora", "onMessageSendError-->" + messageID);
                // The SDK reports only the message ID, so the stored record is looked up by it;
                // IDs with no stored record are ignored.
                ChatRecord record = ChatRecordDao.getInstance().findByMessageId(messageID);
                if (record != null) {
                    // Send state 1 marks failure; the record is updated in every case, but the
                    // "send_message_OUT" broadcast goes out only while a chat screen is open,
                    // meaning currentChatUid is not empty.
                    record.setSendState(1);
                    ChatRecordDao.getInstance().update(record);
                    if (!AppConfig.currentChatUid.equals("")) {
                        Intent intent = new Intent();
                        intent.setAction("send_message_OUT");
                        intent.putExtra("uid", record.getUid());
                        intent.putExtra("msgid", record.getMessageID());
                        intent.putExtra("state", 1);
                        context.sendBroadcast(intent);
                    }
                }
            }

            @Override
            public void onMessageSendSuccess(String messageID) {
                LogUtil.d("agora", "onMessageSendSuccess-->" + messageID);
                ChatRecord record = ChatRecordDao.getInstance().findByMessageId(messageID);
                if (record != null) {
                    String extra = record.getExtra();
                    // Records whose extra is "tag_chat_robot" are left completely untouched: no
                    // state change, no broadcast and no database update.
                    if (extra != null && extra.equals("tag_chat_robot")) {
                        return;
                    }
                    // Success sets send state 0 and read state 1, and unlike the error path it
                    // broadcasts whether or not a chat screen is open.
                    record.setSendState(0);
                    record.setReadState(1);
                    Intent intent = new Intent();
                    intent.setAction("send_message_OUT");
                    intent.putExtra("uid", record.getUid());
                    intent.putExtra("msgid", record.getMessageID());
                    intent.putExtra("state", 0);
                    context.sendBroadcast(intent);
                    ChatRecordDao.getInstance().update(record);
                }


            }

            @Override
            public void onMessageInstantReceive(String account, int uid, String message) {
                LogUtil.d("agora", "onMessageInstantReceive-->" + account + message);
                try {
                    // The text is parsed into the entity Message class, not android.os.Message; a
                    // JsonSyntaxException is caught below and the message is dropped.
                    com.weltatra.yizhiliao.entity.Message received = JsonUtil.fromJson(message, com.weltatra.yizhiliao.entity.Message.class);
                    if (received == null) return;
                    if (received.getMessage() == null) return;
                    MessageBase messageInfo = received.getMessage();
                    // A message ID of "-1" marks a control event that is never stored: "call-end"
                    // becomes a "no_enouth_money" broadcast, "gift" becomes a "gift_broadcast"
                    // with the content as "intend_data", and any other event is ignored.
                    if (messageInfo.getMessageID().equals("-1")) {
                        String event = messageInfo.getEvent();
                        if (event == null) return;
                        if (event.equals("call-end")) {
                            Intent intent = new Intent();
                            intent.setAction("no_enouth_money");
                            context.sendBroadcast(intent);
                        } else if (event.equals("gift")) {
                            String intend_data = messageInfo.getContent();
                            Intent intent = new Intent();
                            intent.putExtra("intend_data", intend_data);
                            intent.setAction("gift_broadcast");
                            context.sendBroadcast(intent);
                        }
                    } else {
                        // For normal IDs the request field chooses the route: null means a plain
                        // chat message, "-2", "-3" and "-4" are special records, and any other
                        // value is dropped without storing.
                        String request = messageInfo.getRequest();
                        //普通消息
                        if (request == null) {
                            //chat record object
                            ChatRecord record = new ChatRecord();
                            record.setLtime(messageInfo.getTime());
                            record.setUid(account);
                            // The type picks the stored text and tag. For example, type 2 stores
                            // the image field with an ExtraEntity("3", "") extra, type 10 stores
                            // the content with ExtraEntity("10", ""), and any other type stores
                            // the content with no extra.
                            if (messageInfo.getType() == 2) {
                                record.setMessage(messageInfo.getImage());
                                ExtraEntity entity = new ExtraEntity("3", "");
                                record.setExtra(JsonUtil.toJson(entity));
                            } else if (messageInfo.getType() == 10) {
                                record.setMessage(messageInfo.getContent());
                                ExtraEntity entity = new ExtraEntity("10", "");
                                record.setExtra(JsonUtil.toJson(entity));
                            } else {
                                record.setMessage(messageInfo.getContent());
                            }
                            record.setReadState(0);
                            record.setChatType(0);
                            // The "main_activity_receive" broadcast fires only when the sender is
                            // not the chat currently open, so an open conversation does not also
                            // raise the main-screen notice.
                            if (!AppConfig.currentChatUid.equals(account)) {
                                Intent intent = new Intent();
                                intent.setAction("main_activity_receive");
                                context.sendBroadcast(intent);
                            }
                            // Inserted before "receive_message" is broadcast, so receivers that
                            // reload from the database find the new record.
                            ChatRecordDao.getInstance().insert(record);
                            Intent intent = new Intent();
                            intent.setAction("receive_message");
                            context.sendBroadcast(intent);
                        }
                        //tag -2
                        else if (request.equals("-2")) {
                            // A "-2" record is tagged with ExtraEntity("-2", event); only "gift"
                            // and "recharge" get reminder text, and any other event is still
                            // stored, but without a message set.
                            String event = messageInfo.getEvent();
                            if (event == null) return;
                            ChatRecord record = new ChatRecord();
                            record.setLtime(messageInfo.getTime());
                            record.setUid(account);
                            record.setReadState(0);
                            record.setChatType(0);
                            ExtraEntity entity = new ExtraEntity("-2", event);
                            record.setExtra(JsonUtil.toJson(entity));
                            if (event.equals("gift")) {
                                record.setMessage(context.getString(R.string.recv_my_gift_remind));
                            } else if (event.equals("recharge")) {
                                record.setMessage(context.getString(R.string.recv_my_charge_remind));
                            }
                            if (!AppConfig.currentChatUid.equals(account)) {
                                Intent intent = new Intent();
                                intent.setAction("main_activity_receive");
                                context.sendBroadcast(intent);
                            }
                            ChatRecordDao.getInstance().insert(record);
                            Intent intent = new Intent();
                            intent.setAction("receive_message");
                            context.sendBroadcast(intent);

                            //tag -3
                        } else if (request.equals("-3")) {
                            String event = messageInfo.getEvent();
                            if (event == null) return;
                            ChatRecord record = new ChatRecord();
                            record.setLtime(messageInfo.getTime());
                            record.setUid(account);
                            record.setReadState(0);
                            record.setChatType(0);
                            if (event.equals("gift")) {
                                // The message content is filled into the localized template, such
                                // as the amount or name the sender included.
                                record.setMessage(context.getString(R.string.recv_gift_message, messageInfo.getContent()));
                            } else if (event.equals("recharge")) {
                                record.setMessage(context.getString(R.string.recv_charge_message, messageInfo.getContent()));
                            }
                            // Falls back to the event name when no image is given. For example,
                            // event "gift" with an empty image gives ExtraEntity("-3", "gift") as
                            // the extra.
                            String imgAcode = messageInfo.getImage();
                            if (imgAcode == null || TextUtils.isEmpty(imgAcode)) {
                                imgAcode = event;
                            }
                            String extra = JsonUtil.toJson(new ExtraEntity("-3", imgAcode));
                            LogUtil.d("aaa", extra);
                            record.setExtra(extra);
                            // Unlike the plain and "-2" routes, the record is inserted before the
                            // "main_activity_receive" broadcast, but still before
                            // "receive_message".
                            ChatRecordDao.getInstance().insert(record);

                            if (!AppConfig.currentChatUid.equals(account)) {
                                Intent intent = new Intent();
                                intent.setAction("main_activity_receive");
                                context.sendBroadcast(intent);
                            }

                            Intent intent = new Intent();
                            intent.setAction("receive_message");
                            context.sendBroadcast(intent);

                            //push tag -4
                        } else if (request.equals("-4")) {
                            // A "-4" system push is stored as chat type 1 and already read, with
                            // the system_push string appended to the content, and it sends no
                            // broadcast, so open screens only see it when they reload.
                            ChatRecord record = new ChatRecord();
                            String pushMessage = messageInfo.getContent() + context.getResources().getString(R.string.system_push);
                            record.setLtime(messageInfo.getTime());
                            record.setUid(account);
                            record.setMessage(pushMessage);
                            record.setReadState(1);
                            record.setChatType(1);
                            ChatRecordDao.getInstance().insert(record);
                        }
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onMsg(String account, String uid, String msgType) {

            }

            @Override
            public void onLog(String message) {
                // SDK log lines are forwarded to the app's logger under the "agora" tag.
                LogUtil.log("agora", message);
            }

            @Override
            public void onError(String name, int ecode, String desc) {
                LogUtil.d("argo", "---onError->" + name + "---+" + ecode + "-->" + desc);
            }

            @Override
            public void onQueryUserStatusResult(String name, String status) {

            }

            @Override
            public void onReconnected(int fd) {

            }

            @Override
            public void onReconnecting(int nretry) {

            }

            @Override
            public void onUserAttrResult(String account, String name, String value) {

            }

            @Override
            public void onUserAttrAllResult(String account, String value) {

            }

            @Override
            public void onMessageAppReceived(String msg) {

            }

            @Override
            public void onMessageChannelReceive(String channelID, String account, int uid, String msg) {

            }
        });
    }

}
