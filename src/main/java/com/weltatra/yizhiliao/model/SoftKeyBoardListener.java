package com.weltatra.yizhiliao.model;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells when the soft keyboard opens or closes, from changes of the window's visible height.
 */
public class SoftKeyBoardListener {

	/**
	 * A shrink or growth by more than this many px is taken as the keyboard.
	 */
	private static final int MIN_KEYBOARD_HEIGHT = 200;

	public static void setListener(Activity activity, final OnSoftKeyBoardChangeListener listener) {
		final View root = activity.getWindow().getDecorView();
		root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			private int visibleHeight;

			@Override
			public void onGlobalLayout() {
				Rect frame = new Rect();
				root.getWindowVisibleDisplayFrame(frame);
				int height = frame.height();
				if (visibleHeight == 0) {
					visibleHeight = height;
				} else if (visibleHeight - height > MIN_KEYBOARD_HEIGHT) {
					listener.keyBoardShow(visibleHeight - height);
					visibleHeight = height;
				} else if (height - visibleHeight > MIN_KEYBOARD_HEIGHT) {
					listener.keyBoardHide(height - visibleHeight);
					visibleHeight = height;
				}
			}
		});
	}

	public interface OnSoftKeyBoardChangeListener {
		/**
		 * @param height the keyboard's height in px
		 */
		void keyBoardShow(int height);

		void keyBoardHide(int height);
	}
}
