/*
 * Binds conversation summaries to RecyclerView rows. onCreateViewHolder inflates
 * item_conversation, and the holder looks up its five views once. onBindViewHolder then fills them
 * from the record at the position. Listeners are stored in fields and read only at tap time, so a
 * listener set after binding still takes effect.
 */
package com.weltatra.yizhiliao.adapter.conversation;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.weltatra.yizhiliao.R;
import com.weltatra.yizhiliao.model.ChatRecordModel;
import com.weltatra.yizhiliao.util.AppConfig;

import java.util.List;

/**
 * The conversation list: one row per peer with portrait, nickname, last message, time and unread
 * count. Tapping the portrait reports the peer's uid. The list is kept by reference.
 */
public class ChatRecordAdapter extends RecyclerView.Adapter<ChatRecordAdapter.RecordViewHolder> {

	private final Context context;
	private List<ChatRecordModel> records;
	private OnItemEventListener itemEventListener;
	private OnUserClickListener userClickListener;

	public ChatRecordAdapter(Context context, List<ChatRecordModel> records) {
		this.context = context;
		this.records = records;
	}

	/**
	 * Swaps the list; the caller notifies the adapter.
	 */
	public void setRecords(List<ChatRecordModel> records) {
		this.records = records;
	}

	public void setOnItemEventListener(OnItemEventListener listener) {
		itemEventListener = listener;
	}

	public void setOnUserClickListener(OnUserClickListener listener) {
		userClickListener = listener;
	}

	@Override
	public int getItemCount() {
		// The count comes from the current list on each call, so after setRecords or a change to
		// the shared list the caller must notify, or the count and bound rows disagree.
		return records.size();
	}

	@Override
	public RecordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new RecordViewHolder(LayoutInflater.from(context).inflate(R.layout.item_conversation, parent, false));
	}

	@Override
	public void onBindViewHolder(RecordViewHolder holder, int position) {
		final ChatRecordModel record = records.get(position);
		// A null or empty portrait skips Glide and shows the default image directly rather than
		// starting a load.
		if (TextUtils.isEmpty(record.getPortrait())) {
			holder.portraitImg.setImageResource(R.mipmap.no_photo_img);
		} else {
			Glide.with(context).load(record.getPortrait()).placeholder(R.mipmap.no_photo_img).into(holder.portraitImg);
		}
		// The listener is reset on every bind because holders are reused for other positions. The
		// captured final record ties the tap to this row's uid.
		holder.portraitImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (userClickListener != null) {
					userClickListener.onUserClick(record.getUid());
				}
			}
		});
		// Until the peer's profile is known the uid stands in for the name.
		holder.nicknameTv.setText(TextUtils.isEmpty(record.getNickname()) ? record.getUid() : record.getNickname());
		holder.messageTv.setText(record.getMessage());
		holder.timeTv.setText(AppConfig.formatTime(context, record.getLtime()));
		int unread = record.getUnreadCount();
		// Hidden at zero, but the text is still set. Counts above 99 are capped, e.g. 150 shows
		// "99+" and 42 shows "42".
		holder.unreadTv.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
		holder.unreadTv.setText(unread > 99 ? "99+" : String.valueOf(unread));
	}

	/**
	 * Finds each row view once when the row is inflated, so binding does no lookups.
	 */
	static class RecordViewHolder extends RecyclerView.ViewHolder {
		final ImageView portraitImg;
		final TextView nicknameTv;
		final TextView messageTv;
		final TextView timeTv;
		final TextView unreadTv;

		RecordViewHolder(View itemView) {
			super(itemView);
			portraitImg = (ImageView) itemView.findViewById(R.id.portraitImg);
			nicknameTv = (TextView) itemView.findViewById(R.id.nicknameTv);
			messageTv = (TextView) itemView.findViewById(R.id.messageTv);
			timeTv = (TextView) itemView.findViewById(R.id.timeTv);
			unreadTv = (TextView) itemView.findViewById(R.id.unreadTv);
		}
	}

	/**
	 * Row events beyond the portrait tap; no screen needs one yet.
	 */
	public interface OnItemEventListener {
	}

	/**
	 * Receives the uid of the row whose portrait was tapped.
	 */
	public interface OnUserClickListener {
		void onUserClick(String uid);
	}
}
