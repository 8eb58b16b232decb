/*
 * Renders a chat history in a RecyclerView. Each record's chat type picks a received or sent row,
 * and its extra field decides how that row is filled: empty for plain text, a marker string for
 * notices or robot text, or JSON parsed into ExtraEntity, whose message type selects gift or
 * recharge prompts, gift images, pictures or description-only rows. Every bind first resets the
 * recycled holder to defaults, so each branch only sets what differs. Timestamps appear only when
 * AppConfig.isSameTime says the previous record's time differs. Sent rows also carry a send-state
 * indicator that can resend a failed message through AgoraOnlySignal, and taps on actionable rows
 * go to the ChatActionListener as a position and an action string.
 */
package com.weltatra.yizhiliao.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.ObjectAnimator;
import com.bumptech.glide.Glide;
import com.weltatra.yizhiliao.R;
import com.weltatra.yizhiliao.entity.ChatRecord;
import com.weltatra.yizhiliao.entity.ExtraEntity;
import com.weltatra.yizhiliao.entity.Message;
import com.weltatra.yizhiliao.entity.MessageBase;
import com.weltatra.yizhiliao.model.agora.AgoraOnlySignal;
import com.weltatra.yizhiliao.util.AppConfig;
import com.weltatra.yizhiliao.util.ImageLoader;
import com.weltatra.yizhiliao.util.JsonUtil;
import com.weltatra.yizhiliao.util.LogUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChatRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The list is held by reference, not copied. The resend click handler writes the send state
     * back into its records, so anyone sharing the list sees that change.
     */
    private List<ChatRecord> chatRecords = new ArrayList<>();

    private Context context;

    private LayoutInflater inflater;

    /**
     * Optional; every click handler checks it for null, so rows bind and tap safely when no
     * listener is set.
     */
    private  ChatActionListener listener;

    public ChatRecordAdapter(Context context,List<ChatRecord> chatRecords) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.chatRecords = chatRecords;

    }

    /**
     * Only swaps the reference and calls no notify method, so the caller has to refresh the view
     * afterwards.
     */
    public void setChatRecords(List<ChatRecord> chatRecords) {
        this.chatRecords = chatRecords;
    }

    @Override
    public int getItemCount() {
        return chatRecords.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Chat type 0 gives view type 0, the received row. Any other value, for example 1 or 5,
        // gives 1, the sent row, so the two branches of onCreateViewHolder cover every item.
        if(chatRecords.get(position).getChatType() == 0){
            return 0;
        }else {
            return 1;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The view is inflated with parent for its layout params but not attached (attachToRoot
        // false), because RecyclerView adds it itself.
        if(viewType == 0){
            return new ReceivedViewHolder(inflater.inflate(R.layout.row_received_message, parent,false));
        }else if(viewType == 1){
            return new SentViewHolder(inflater.inflate(R.layout.row_sent_message, parent,false));
        }
        return null;
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder rholder, final int position) {

        final ChatRecord record = chatRecords.get(position);

        // Sent rows have three cases. Empty extra goes straight to bindSentMessage. tag_chat_msg
        // becomes a notice row. Any other value is parsed as ExtraEntity, may show a gift or
        // recharge prompt, and then still passes through bindSentMessage.
        if(rholder instanceof SentViewHolder){
            SentViewHolder holder = (SentViewHolder)rholder;
            // Holders are recycled and the branches below only change some views, so without this
            // reset a view hidden for an earlier picture or notice row would stay hidden.
            resetSentView(holder);

            String extra = record.getExtra();
            if(TextUtils.isEmpty(extra)){
                bindSentMessage(holder,position);
            }else {

                // Notice row: the message layout is hidden, and the timestamp is always shown
                // without the same-time check used for ordinary rows.
                if ("tag_chat_msg".equals(extra)) {

                    holder.messageLayout.setVisibility(View.GONE);
                    holder.timestampView.setVisibility(View.VISIBLE);
                    holder.descView.setVisibility(View.VISIBLE);
                    holder.timestampView.setText(AppConfig.formatTime(context, record.getLtime()));
                    holder.descView.setText(record.getMessage());

                } else {
                    holder.extraView.setVisibility(View.VISIBLE);
                    holder.typeImage.setVisibility(View.VISIBLE);
                    // If parsing yields null, both type branches below are skipped and only
                    // bindSentMessage fills the row.
                    ExtraEntity extraEntity = JsonUtil.fromJson(extra, ExtraEntity.class);
                    // Type -2 is a prompt: an extra value of gift or recharge picks the matching
                    // icon and reminder text.
                    if (extraEntity != null && extraEntity.getMessageType().equals("-2")) {
                        if(extraEntity.getExtra().equals("gift")){
                            holder.typeImage.setImageResource(R.mipmap.icon_message_gift);
                            holder.extraView.setText(context.getString(R.string.other_click_gift_remind));
                        }else if(extraEntity.getExtra().equals("recharge")) {
                            holder.typeImage.setImageResource(R.mipmap.icon_message_charge);
                            holder.extraView.setText(context.getString(R.string.other_click_charge_remind));
                        }

                    }else if(extraEntity != null && extraEntity.getMessageType().equals("-3")){
                        // Type -3 is a gift. The built-in gift icon is set first; unless extra is
                        // the literal gift, extra is treated as an image source and Glide loads it
                        // over that icon.
                        holder.typeImage.setVisibility(View.VISIBLE);
                        holder.extraView.setText("");
                        holder.typeImage.setImageResource(R.mipmap.icon_message_gift);
                        if(extraEntity.getExtra() != null){
                            if(!extraEntity.getExtra().equals("gift")) {
                                Glide.with(context).load(extraEntity.getExtra()).into(holder.typeImage);
                            }
                        }
                    }
                    // Runs after the prompt setup so this row also gets its content, timestamp and
                    // send state; bindSentMessage parses extra again on its own.
                    bindSentMessage(holder,position);
                }
            }

        }else if(rholder instanceof ReceivedViewHolder){

            // Received rows split on extra: empty is plain text, tag_chat_robot is text with a
            // timestamp, tag_chat_msg is a notice row, and any other value is parsed as
            // ExtraEntity.
            ReceivedViewHolder holder = (ReceivedViewHolder)rholder;
            resetReceivedView(holder);

            String ext = record.getExtra();
            if(TextUtils.isEmpty(ext)){
                //文本消息
                bindReceivedTimestamp(holder,position);
                holder.bubbleLayout.setVisibility(View.VISIBLE);
                holder.contentView.setText(record.getMessage());
                holder.pictureView.setVisibility(View.GONE);
            }else{
                // Robot text relies on the reset for the visible bubble and hidden picture, so
                // only the timestamp and text are set.
                if(ext.equals("tag_chat_robot")){
                    bindReceivedTimestamp(holder,position);
                    holder.contentView.setText(record.getMessage());

                }else {

                    final String extra = record.getExtra();
                    if ("tag_chat_msg".equals(extra)) {

                        bindReceivedTime(holder,position);

                    }else {

                        ExtraEntity entity = JsonUtil.fromJson(extra,ExtraEntity.class);

                        //其他消息
                        bindReceivedTimestamp(holder,position);
                        // Text and the hidden picture are set before the type checks, so an
                        // unrecognized type or a null parse ends as a plain text row.
                        holder.contentView.setText(record.getMessage());
                        holder.pictureView.setVisibility(View.GONE);
                        // Received type -2 makes the whole message layout clickable and passes the
                        // extra string as the action. resetResetReceivedView clears this listener
                        // on the next bind, so a recycled row does not keep it.
                        if(entity != null && entity.getMessageType().equals("-2")){
                            final String action = entity.getExtra();
                            holder.typeImage.setVisibility(View.VISIBLE);
                            holder.extraView.setVisibility(View.VISIBLE);
                            holder.messageLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if(listener != null){
                                        listener.onChatAction(position,action);
                                    }

                                }
                            });

                            // Only gift is tested here, so every other action, not just recharge,
                            // gets the charge icon and text.
                            if(action.equals("gift")){
                                holder.typeImage.setImageResource(R.mipmap.icon_message_gift);
                                holder.extraView.setText(context.getString(R.string.other_click_gift_remind_me));
                            }else {
                                holder.typeImage.setImageResource(R.mipmap.icon_message_charge);
                                holder.extraView.setText(context.getString(R.string.click_info_charge));

                            }
                        }else if(entity != null && entity.getMessageType().equals("-3")){
                            holder.typeImage.setVisibility(View.VISIBLE);
                            holder.typeImage.setImageResource(R.mipmap.icon_message_gift);
                            if(entity.getExtra() != null){
                                if(!entity.getExtra().equals("gift")) {
                                    Glide.with(context).load(entity.getExtra()).into(holder.typeImage);
                                }
                            }
                            holder.messageLayout.setVisibility(View.VISIBLE);
                            holder.descView.setVisibility(View.GONE);
                            bindReceivedTimestamp(holder, position);
                            holder.contentView.setText(record.getMessage());

                        } else if(entity != null && entity.getMessageType().equals("3")){
                            // Type 3 is a picture. The message text holds the image source, the
                            // picture view replaces the message layout, and a tap reports the
                            // action image.
                            holder.pictureView.setVisibility(View.VISIBLE);
                            holder.messageLayout.setVisibility(View.GONE);
                            //显示图片
                            ImageLoader.load(context, record.getMessage(), 4, holder.pictureView, R.mipmap.no_photo_img);
                            holder.pictureView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (listener != null) {
                                        listener.onChatAction(position,"image");
                                    }
                                }
                            });

                        }else if(entity != null && entity.getMessageType()
                                .equals("10")){
                            // Type 10 shows the message only as a description line with no bubble;
                            // the timestamp was already bound above.
                            holder.descView.setVisibility(View.VISIBLE);
                            holder.descView.setText(record.getMessage());
                            holder.bubbleLayout.setVisibility(View.GONE);
                        }
                    }
                }

            }

        }

    }

    /**
     * Restores the received defaults: timestamp, message and bubble visible, icon, extra text,
     * description and picture hidden, no click listener, empty texts.
     */
    private void resetReceivedView(ReceivedViewHolder holder){

        holder.bubbleLayout.setVisibility(View.VISIBLE);
        holder.pictureView.setVisibility(View.GONE);
        holder.typeImage.setVisibility(View.GONE);
        holder.extraView.setVisibility(View.GONE);
        holder.descView.setVisibility(View.GONE);
        holder.timestampView.setVisibility(View.VISIBLE);
        holder.messageLayout.setVisibility(View.VISIBLE);
        holder.messageLayout.setOnClickListener(null);
        holder.timestampView.setText("");
        holder.contentView.setText("");

    }

    /**
     * Compares this record's time with the previous record's, whichever side that record is on, so
     * a run of close messages shows one header. For example, position 5 hides its header when
     * isSameTime matches it with position 4. Position 0 has no predecessor, so it always shows its
     * time, relying on the reset having made the view visible.
     */
    private void bindReceivedTimestamp(ReceivedViewHolder holder, int position){

        ChatRecord record = chatRecords.get(position);

        if(position != 0){
            long prelTime = chatRecords.get(position - 1).getLtime();
            boolean sameTime = AppConfig.isSameTime(record.getLtime(), prelTime);
            if(sameTime){
                holder.timestampView.setVisibility(View.GONE);
            }else {
                holder.timestampView.setVisibility(View.VISIBLE);
                holder.timestampView.setText(AppConfig.formatTime(context, record.getLtime()));
            }
        }else {
            holder.timestampView.setText(AppConfig.formatTime(context, record.getLtime()));
        }

    }

    /**
     * Lays out a notice row: only the formatted time and the message, shown as a description, are
     * visible, and the same-time check is not applied.
     */
    private void bindReceivedTime(ReceivedViewHolder holder, int position) {

        ChatRecord record = chatRecords.get(position);

        holder.messageLayout.setVisibility(View.GONE);
        holder.timestampView.setVisibility(View.VISIBLE);
        holder.descView.setVisibility(View.VISIBLE);
        holder.bubbleLayout.setVisibility(View.GONE);
        holder.timestampView.setText(AppConfig.formatTime(context, record.getLtime()));
        holder.descView.setText(record.getMessage());


    }

    /**
     * Restores the sent defaults, including a visible, still send-state indicator with no click
     * listener and a hidden picture.
     */
    private void resetSentView(SentViewHolder holder){

        // Cancels the rotation started by an earlier bind of this holder; without it a recycled
        // indicator could keep spinning on a row in another state.
        stopRotateAnimation(holder.sendStateImage);
        holder.bubbleLayout.setVisibility(View.VISIBLE);
        holder.pictureView.setVisibility(View.GONE);
        holder.messageLayout.setVisibility(View.VISIBLE);
        holder.timestampView.setVisibility(View.VISIBLE);
        holder.sendStateImage.setVisibility(View.VISIBLE);
        holder.descView.setVisibility(View.GONE);
        holder.extraView.setVisibility(View.GONE);
        holder.typeImage.setVisibility(View.GONE);
        holder.contentView.setText("");
        holder.timestampView.setText("");
        holder.sendStateImage.setOnClickListener(null);

    }

    /**
     * Chooses the content view from the parsed message type: 3 shows a picture, 10 a description,
     * and anything else text. It then binds the timestamp and finally the indicator: state 0 hides
     * it, 1 shows the error icon with tap-to-resend, and 2 shows a spinning sending icon. Any
     * other state leaves the indicator visible, as the reset left it.
     */
    private void bindSentMessage(final SentViewHolder holder, final int position){

        final ChatRecord record = chatRecords.get(position);

        final String extra = record.getExtra();

        holder.pictureView.setVisibility(View.GONE);

        // When parsing yields null, the final text branch is taken.
        final ExtraEntity extraEntity = JsonUtil.fromJson(extra,ExtraEntity.class);
        //图片消息
        if(extraEntity != null && extraEntity.getMessageType().equals("3")){

            holder.pictureView.setVisibility(View.VISIBLE);
            holder.messageLayout.setVisibility(View.GONE);

            LogUtil.debug("img", record.getMessage());
            // A null source skips the image load but still shows the picture view and its click
            // handler.
            if (record.getMessage() != null) {
                ImageLoader.load(context, record.getMessage(),
                        4, holder.pictureView, R.mipmap.no_photo_img);
            }

            holder.pictureView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onChatAction(position,"image");
                    }
                }
            });
        }else if(extraEntity != null && extraEntity.getMessageType()
                .equals("10")){
            holder.descView.setVisibility(View.VISIBLE);
            holder.descView.setText(record.getMessage());
            holder.bubbleLayout.setVisibility(View.GONE);
        }else{
            holder.pictureView.setVisibility(View.GONE);
            holder.messageLayout.setVisibility(View.VISIBLE);
            holder.contentView.setText(record.getMessage());
        }

        // Called after the content branches so picture and description rows get the same timestamp
        // rule.
        bindSentTimestamp(holder,position);
        //根据发送状态判断要显示的内容
        if(record.getSendState() == 0){

            // State 0 hides the indicator; the reset has stopped any running rotation.
            holder.sendStateImage.setOnClickListener(null);
            holder.sendStateImage.clearAnimation();
            holder.sendStateImage.setVisibility(View.GONE);

        }else if(record.getSendState() == 1){

            holder.sendStateImage.setVisibility(View.VISIBLE);
            holder.sendStateImage.clearAnimation();
            holder.sendStateImage.setBackgroundResource(R.mipmap.icon_send_error);
            // The record is set to state 2 before notifyItemChanged, so the rebind shows the
            // spinner and removes this listener before the resend goes out.
            holder.sendStateImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    //当前项状态改变
                   chatRecords.get(position).setSendState(2);
                    notifyItemChanged(position);
                    // Image messages are resent as a Message wrapping a type-2 MessageBase that
                    // carries the image source and the retry time.
                    if(extraEntity != null && extraEntity.getMessageType().equals("3")){
                        // An image resend is stamped with the current time, while a text resend
                        // below keeps the record's original ltime.
                        long time = new Date().getTime();
                        MessageBase messageBase = new MessageBase(chatRecords.get(position).getMessageID(),
                                context.getString(R.string.receive_image_upgrade),time);
                        messageBase.setImage(chatRecords.get(position).getMessage());
                        messageBase.setType(2);

                        String json = JsonUtil.toJson(new Message(messageBase));

                        AgoraOnlySignal.getInstance().sendMessage(chatRecords.get(position).getUid(),
                                json,chatRecords.get(position).getMessageID());

                    }else {
                        // Other messages resend their text in a plain MessageBase.
                        MessageBase messageBase = new MessageBase(chatRecords.get(position).getMessageID(),
                                chatRecords.get(position).getMessage(), chatRecords.get(position).getLtime());
                        AgoraOnlySignal.getInstance().sendMessage(chatRecords.get(position).getUid(),
                                JsonUtil.toJson(new Message(messageBase)),chatRecords.get(position).getMessageID());
                    }
                }
            });
        }else if(record.getSendState() == 2){
            holder.sendStateImage.setVisibility(View.VISIBLE);
            holder.sendStateImage.setBackgroundResource(R.mipmap.send_ing);
            // Keeps rotating until the next bind of this holder cancels it through
            // stopRotateAnimation.
            startRotateAnimation(holder.sendStateImage);
            holder.sendStateImage.setOnClickListener(null);
        }


    }

    /**
     * Same same-time rule as bindReceivedTimestamp, applied to sent holders.
     */
    private void bindSentTimestamp(SentViewHolder holder,int position){

        ChatRecord record = chatRecords.get(position);
        if(position != 0){
            long prelTime = chatRecords.get(position - 1).getLtime();
            boolean sameTime = AppConfig.isSameTime(record.getLtime(), prelTime);
            if(sameTime){
                holder.timestampView.setVisibility(View.GONE);
            }else {
                holder.timestampView.setVisibility(View.VISIBLE);
                holder.timestampView.setText(AppConfig.formatTime(context, record.getLtime()));
            }
        }else {
            holder.timestampView.setText(AppConfig.formatTime(context, record.getLtime()));
        }

    }
    
    private void startRotateAnimation(View view) {
        // One full turn every 500 ms, repeated until cancelled.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "rotation", new float[]{0f, 360f});
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        animator.setDuration(500L);
        animator.start();
        // Kept on the view, so that the next bind of its holder can stop it.
        view.setTag(animator);
    }

    /**
     * Reads the animator that startRotateAnimation stored in the tag. cancel leaves the view at
     * its current angle, so rotation is reset to 0 to show the icon upright.
     */
    private void stopRotateAnimation(View view) {
        if (view.getTag() instanceof ObjectAnimator) {
            ((ObjectAnimator) view.getTag()).cancel();
        }
        view.setRotation(0f);
    }


    /**
     * Looks up all row views once, when the holder is created; ReceivedViewHolder uses the same
     * ids except sendStateImg.
     */
    public static class SentViewHolder extends RecyclerView.ViewHolder{

        //发送的时间
        private TextView timestampView;
        //发送的消息内容
        private TextView contentView;

        private LinearLayout messageLayout;

        //消息发送的情况
        private ImageView sendStateImage;

        private TextView descView;

        private LinearLayout bubbleLayout;

        private ImageView typeImage;

        private TextView extraView;

        private ImageView pictureView;

        public SentViewHolder(View itemView) {
            super(itemView);

            timestampView = (TextView) itemView.findViewById(R.id.timestamp);
            contentView = (TextView) itemView.findViewById(R.id.tv_chatcontent);
            sendStateImage = (ImageView) itemView.findViewById(R.id.sendStateImg);
            descView = (TextView)itemView.findViewById(R.id.descTv);
            messageLayout = (LinearLayout)itemView.findViewById(R.id.messageLayout);
            bubbleLayout = (LinearLayout)itemView.findViewById(R.id.ly_msg_context);
            typeImage = (ImageView)itemView.findViewById(R.id.typeImg);
            extraView = (TextView)itemView.findViewById(R.id.tv_extraTv);
            pictureView = (ImageView)itemView.findViewById(R.id.img_pic);

        }

    }

    public static class ReceivedViewHolder extends RecyclerView.ViewHolder{

        //发送的时间
        private TextView timestampView;
        //发送的消息内容
        private TextView contentView;

        private LinearLayout messageLayout;


        private TextView descView;


        private LinearLayout bubbleLayout;

        private ImageView typeImage;

        private TextView extraView;

        private ImageView pictureView;

        public ReceivedViewHolder(View itemView) {
            super(itemView);

            timestampView = (TextView) itemView.findViewById(R.id.timestamp);
            contentView = (TextView) itemView.findViewById(R.id.tv_chatcontent);
            descView = (TextView)itemView.findViewById(R.id.descTv);
            bubbleLayout = (LinearLayout)itemView.findViewById(R.id.ly_msg_context);
            messageLayout = (LinearLayout)itemView.findViewById(R.id.messageLayout);
            typeImage = (ImageView)itemView.findViewById(R.id.typeImg);
            extraView = (TextView)itemView.findViewById(R.id.tv_extraTv);
            pictureView = (ImageView)itemView.findViewById(R.id.img_pic);

        }

    }

    public void setListener(ChatActionListener listener) {
        this.listener = listener;
    }

    /**
     * The action is either the extra string of a received -2 message or image for a picture tap;
     * position is the adapter index captured at bind time.
     */
    public interface ChatActionListener{
        public void onChatAction(int position,String action);
    }

}
