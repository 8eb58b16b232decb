/*
 * Builds a bottom sheet dialog from rows collected by addSheetItem, in the order they were added,
 * plus a closing cancel row. The rows exist only in the lists until show() builds the layout. Each
 * tap dismisses the dialog before calling the row's listener.
 */
package com.weltatra.yizhiliao.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A bottom action sheet: one row per item and a cancel row. Call build() first; every setter
 * returns this for chaining. A tap closes the sheet and passes the item's index to its listener.
 */
public class ActionSheetBuilder {

	private final Context context;
	private Dialog dialog;
	/**
	 * Three parallel lists: index i of each belongs to the same row, so addSheetItem must append
	 * to all three together.
	 */
	private final List<String> texts = new ArrayList<>();
	private final List<ActionSheetStyle> styles = new ArrayList<>();
	private final List<ActionSheetListener> listeners = new ArrayList<>();
	/**
	 * Overrides the items' style colours when set.
	 */
	private Integer textColor;

	public ActionSheetBuilder(Context context) {
		this.context = context;
	}

	public ActionSheetBuilder build() {
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		return this;
	}

	public ActionSheetBuilder setCancelable(boolean cancelable) {
		dialog.setCancelable(cancelable);
		return this;
	}

	public ActionSheetBuilder setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	public ActionSheetBuilder addSheetItem(String text, ActionSheetStyle style, ActionSheetListener listener) {
		texts.add(text);
		styles.add(style);
		listeners.add(listener);
		return this;
	}

	public void setTextColor(int color) {
		textColor = color;
	}

	public void show() {
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setBackgroundColor(Color.WHITE);
		for (int i = 0; i < texts.size(); i++) {
			// The loop variable can't be captured by the click listener, so the row's index is
			// copied into a final local.
			final int index = i;
			// One colour set by setTextColor applies to every item row; otherwise each row uses
			// its own style's colour.
			TextView row = addRow(content, texts.get(i), textColor != null ? textColor : styles.get(i).color);
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Dismissing first means a listener that opens another dialog does so after
					// this sheet has closed.
					dialog.dismiss();
					listeners.get(index).onClick(index);
				}
			});
		}
		// The cancel row only dismisses and is always black, whatever setTextColor set.
		addRow(content, context.getString(android.R.string.cancel), Color.BLACK).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(content);
		Window window = dialog.getWindow();
		// A transparent window background and bottom gravity with full width and wrapped height
		// place the white rows flush along the bottom edge.
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.show();
	}

	private TextView addRow(LinearLayout content, String text, int color) {
		// 14 dp turned into pixels: on a density of 2 that is 28 pixels on every side.
		int padding = (int) (14 * context.getResources().getDisplayMetrics().density);
		TextView row = new TextView(context);
		row.setText(text);
		row.setTextColor(color);
		row.setTextSize(18);
		row.setGravity(Gravity.CENTER);
		row.setPadding(padding, padding, padding, padding);
		content.addView(row, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		return row;
	}

	public enum ActionSheetStyle {
		/**
		 * Opaque ARGB colours: alpha FF, then red, green and blue.
		 */
		Gray(0xFF8F8F8F), Blue(0xFF037BFF);

		private final int color;

		ActionSheetStyle(int color) {
			this.color = color;
		}
	}

	public interface ActionSheetListener {
		void onClick(int position);
	}
}
