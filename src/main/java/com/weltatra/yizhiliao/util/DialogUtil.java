/*
 * Keeps at most one spinner in a static field, so each showLoading first closes the one before.
 * The showDialog, showConfirmDialog and showPromptDialog overloads all end in show, which builds
 * an AlertDialog with an OK button and, when asked, a Cancel button.
 */
package com.weltatra.yizhiliao.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface.OnClickListener;

/**
 * The loading spinner (one at a time) and the app's alert dialogs. A null listener leaves its
 * button just closing the dialog.
 */
public class DialogUtil {

	/**
	 * The spinner last shown; it stays set after the user cancels it, until dismissLoading runs.
	 */
	private static ProgressDialog loading;

	public static void showLoading(Context context) {
		showLoading(context, true);
	}

	public static void showLoading(Context context, boolean cancelable) {
		// Closing the earlier spinner first keeps one on screen; otherwise the old one would stay
		// up with nothing left to dismiss it.
		dismissLoading();
		loading = new ProgressDialog(context);
		loading.setCancelable(cancelable);
		loading.show();
	}

	public static void dismissLoading() {
		// The isShowing check skips dismissing a spinner already closed, for example by back.
		if (loading != null && loading.isShowing()) {
			loading.dismiss();
		}
		// Cleared even when nothing was showing, so the old dialog is not held.
		loading = null;
	}

	public static void dismissDialog() {
		dismissLoading();
	}

	/** OK and Cancel. */
	public static void showDialog(Context context, boolean cancelable, int titleRes, int msgRes,
			OnClickListener ok, OnClickListener cancel) {
		// Resolving the resource ids here lets both overload families share show; withCancel true
		// adds the Cancel button.
		show(context, cancelable, context.getString(titleRes), context.getString(msgRes), ok, cancel, true);
	}

	public static void showDialog(Context context, int titleRes, int msgRes, OnClickListener ok, OnClickListener cancel) {
		showDialog(context, true, titleRes, msgRes, ok, cancel);
	}

	public static void showConfirmDialog(Context context, boolean cancelable, int titleRes, int msgRes,
			OnClickListener ok, OnClickListener cancel) {
		showDialog(context, cancelable, titleRes, msgRes, ok, cancel);
	}

	public static void showConfirmDialog(Context context, int titleRes, int msgRes, OnClickListener ok, OnClickListener cancel) {
		showDialog(context, true, titleRes, msgRes, ok, cancel);
	}

	public static void showDialog(Context context, String title, String msg, OnClickListener ok, OnClickListener cancel) {
		show(context, true, title, msg, ok, cancel, true);
	}

	/** OK only. */
	public static void showDialog(Context context, String title, String msg, OnClickListener ok) {
		// No Cancel button, so there is no cancel listener and null is passed.
		show(context, true, title, msg, ok, null, false);
	}

	public static void showPromptDialog(Context context, String title, String msg, OnClickListener ok) {
		showDialog(context, title, msg, ok);
	}

	public static void showPromptDialog(Context context, int titleRes, String msg) {
		showDialog(context, context.getString(titleRes), msg, null);
	}

	public static void showPromptDialog(Context context, int titleRes, int msgRes) {
		showPromptDialog(context, titleRes, context.getString(msgRes));
	}

	private static void show(Context context, boolean cancelable, String title, String msg,
			OnClickListener ok, OnClickListener cancel, boolean withCancel) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
				.setCancelable(cancelable)
				.setTitle(title)
				.setMessage(msg)
				.setPositiveButton(android.R.string.ok, ok);
		// The OK button is always set; Cancel appears only when withCancel is true.
		if (withCancel) {
			builder.setNegativeButton(android.R.string.cancel, cancel);
		}
		builder.show();
	}
}
