/*
 * Gives each child a click and a long-click listener as RecyclerView attaches it, and routes both
 * to the listeners set here together with the child's adapter position. addTo reuses the instance
 * kept under R.id.item_click_support, so listeners set through separate addTo calls share it.
 * removeFrom stops wiring new children and clears the tag.
 */
package com.weltatra.yizhiliao.model;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.weltatra.yizhiliao.R;

/**
 * Item click and long click for a RecyclerView. One instance per view, kept in its tag, so
 * addTo can be called for each listener.
 */
public class RecycleViewItemClickSupport {

	private final RecyclerView recyclerView;
	private OnItemClickListener clickListener;
	private OnItemLongClickListener longClickListener;

	private final View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (clickListener != null) {
				// getChildAdapterPosition gives NO_POSITION (-1) for a child with no known adapter
				// position, such as one being removed; that value is passed on unchanged.
				int position = recyclerView.getChildAdapterPosition(v);
				clickListener.onItemClicked(recyclerView, position, v);
			}
		}
	};

	private final View.OnLongClickListener onLongClick = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			if (longClickListener != null) {
				int position = recyclerView.getChildAdapterPosition(v);
				// The result is the listener's own. False with no listener leaves the event
				// unconsumed, so a normal click can still follow.
				return longClickListener.onItemLongClicked(recyclerView, position, v);
			}
			return false;
		}
	};

	private final RecyclerView.OnChildAttachStateChangeListener attachListener = new RecyclerView.OnChildAttachStateChangeListener() {
		@Override
		public void onChildViewAttachedToWindow(View view) {
			// Recycled children attach again, so wiring here covers every child ever shown; one
			// shared pair of listener objects serves all children.
			view.setOnClickListener(onClick);
			view.setOnLongClickListener(onLongClick);
		}

		@Override
		public void onChildViewDetachedFromWindow(View view) {
		}
	};

	private RecycleViewItemClickSupport(RecyclerView recyclerView) {
		this.recyclerView = recyclerView;
		recyclerView.setTag(R.id.item_click_support, this);
		recyclerView.addOnChildAttachStateChangeListener(attachListener);
	}

	public static RecycleViewItemClickSupport addTo(RecyclerView view) {
		RecycleViewItemClickSupport support = (RecycleViewItemClickSupport) view.getTag(R.id.item_click_support);
		if (support == null) {
			support = new RecycleViewItemClickSupport(view);
		}
		return support;
	}

	public static void removeFrom(RecyclerView view) {
		RecycleViewItemClickSupport support = (RecycleViewItemClickSupport) view.getTag(R.id.item_click_support);
		if (support != null) {
			// Children already attached keep their listeners, but with the tag cleared a later
			// addTo builds a fresh instance.
			view.removeOnChildAttachStateChangeListener(support.attachListener);
			view.setTag(R.id.item_click_support, null);
		}
	}

	public RecycleViewItemClickSupport setOnItemClickListener(OnItemClickListener listener) {
		clickListener = listener;
		return this;
	}

	public RecycleViewItemClickSupport setOnItemLongClickListener(OnItemLongClickListener listener) {
		longClickListener = listener;
		return this;
	}

	public interface OnItemClickListener {
		void onItemClicked(RecyclerView recyclerView, int position, View v);
	}

	public interface OnItemLongClickListener {
		boolean onItemLongClicked(RecyclerView recyclerView, int position, View v);
	}
}
