package com.weltatra.yizhiliao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Holder of one ListView row, kept in the row's tag so a recycled row reuses it.
 */
public class CommonViewHolder {

	private final View itemView;

	private CommonViewHolder(View itemView) {
		this.itemView = itemView;
		itemView.setTag(this);
	}

	/**
	 * Inflates layoutResId when there is no row to reuse, otherwise returns the row's holder.
	 */
	public static CommonViewHolder create(Context context, View convertView, ViewGroup parent, int layoutResId, int position) {
		if (convertView == null) {
			return new CommonViewHolder(LayoutInflater.from(context).inflate(layoutResId, parent, false));
		}
		return (CommonViewHolder) convertView.getTag();
	}

	public View getItemView() {
		return itemView;
	}
}
