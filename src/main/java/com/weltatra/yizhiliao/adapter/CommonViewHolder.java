package com.weltatra.yizhiliao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Holder of one ListView row. It keeps no tag on the row, which Glide needs for itself when the
 * row is an ImageView.
 */
public class CommonViewHolder {

	private final View itemView;

	private CommonViewHolder(View itemView) {
		this.itemView = itemView;
	}

	/**
	 * Inflates layoutResId when there is no row to reuse, otherwise holds the reused row.
	 */
	public static CommonViewHolder create(Context context, View convertView, ViewGroup parent, int layoutResId, int position) {
		if (convertView == null) {
			return new CommonViewHolder(LayoutInflater.from(context).inflate(layoutResId, parent, false));
		}
		return new CommonViewHolder(convertView);
	}

	public View getItemView() {
		return itemView;
	}
}
