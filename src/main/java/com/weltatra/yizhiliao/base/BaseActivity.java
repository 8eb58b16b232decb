package com.weltatra.yizhiliao.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.weltatra.yizhiliao.entity.Params;

import butterknife.ButterKnife;
import io.agora.openvcall.model.EngineConfig;
import io.agora.openvcall.model.MyEngineEventHandler;
import io.agora.openvcall.model.WorkerThread;
import io.agora.rtc.RtcEngine;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the app's screens. onCreate runs preAttachEvent, sets the layoutRes() layout (none for
 * 0) and binds its views, then runs initUIandEvent and initEvent; onDestroy runs
 * deInitUIandEvent. Messages sent to uiHandler reach doHandler on the main thread.
 */
public abstract class BaseActivity extends FragmentActivity {

	protected Handler uiHandler = new Handler(Looper.getMainLooper(), msg -> {
		doHandler(msg);
		return true;
	});

	/** Runs before the layout is set, e.g. for window flags. */
	protected abstract void preAttachEvent();

	protected abstract int layoutRes();

	/** Finds the views and sets up the screen's state. */
	protected abstract void initUIandEvent();

	/** Wires the listeners; runs after initUIandEvent. */
	protected abstract void initEvent();

	/** Runs from onDestroy. */
	protected abstract void deInitUIandEvent();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preAttachEvent();
		if (layoutRes() != 0) {
			setContentView(layoutRes());
			ButterKnife.bind(this);
		}
		final View decor = getWindow().getDecorView();
		decor.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// Once only: treeObserverUi may change layout params, which lays out again.
						decor.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						treeObserverUi();
					}
				});
		initUIandEvent();
		initEvent();
	}

	@Override
	protected void onDestroy() {
		deInitUIandEvent();
		super.onDestroy();
	}

	/** Handles the messages sent to uiHandler. */
	public void doHandler(android.os.Message msg) {
	}

	/** Runs once after the first layout, when the views have their sizes. */
	public void treeObserverUi() {
	}

	/** A JSON object of the params' keys and values; a repeated key keeps its last value. */
	public String getPostParams(List<Params> list) {
		JSONObject json = new JSONObject();
		try {
			for (Params params : list) {
				json.put(params.getKey(), params.getValues());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	/** Lets the layout draw under a translucent status bar. */
	protected void initStatusBar() {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	}

	/** Hides the soft keyboard shown for v. */
	protected void closeIMEWithoutFocus(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	/** Callable from any thread. */
	public void showToastMSg(final String msg) {
		runOnUiThread(() -> Toast.makeText(this, msg, Toast.LENGTH_SHORT).show());
	}

	public void showLongToast(final String msg) {
		runOnUiThread(() -> Toast.makeText(this, msg, Toast.LENGTH_LONG).show());
	}

	/** Starts cls with data under the "intend_data" extra. */
	public void intentActivity(Class<?> cls, String data) {
		Intent intent = new Intent(this, cls);
		intent.putExtra("intend_data", data);
		startActivity(intent);
	}

	protected void FullScreen(boolean enable) {
		if (enable) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	protected WorkerThread worker() {
		return MyApplication.getInstance().getWorkerThread();
	}

	protected MyEngineEventHandler event() {
		return worker().eventHandler();
	}

	protected EngineConfig config() {
		return worker().getEngineConfig();
	}

	protected RtcEngine rtcEngine() {
		return worker().getRtcEngine();
	}
}
