package com.weltatra.yizhiliao.base;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.ButterKnife;

/**
 * Base of the app's fragments. onCreateView inflates getLayoutId(), binds its views, then runs
 * initViews, setListeners and loadData. Messages sent to handler reach doHandler on the main
 * thread.
 */
public abstract class BaseV4Fragment extends Fragment implements View.OnClickListener {

	protected Handler handler = new Handler(Looper.getMainLooper(), msg -> {
		doHandler(msg);
		return true;
	});

	protected abstract int getLayoutId();

	protected abstract void initViews(View convertView, Bundle savedInstanceState);

	protected abstract void setListeners();

	protected abstract void loadData();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(getLayoutId(), container, false);
		ButterKnife.bind(this, view);
		initViews(view, savedInstanceState);
		setListeners();
		loadData();
		return view;
	}

	/** Handles the messages sent to handler. */
	public void doHandler(android.os.Message msg) {
	}

	@Override
	public void onClick(View v) {
	}

	protected void showMessage(String message) {
		Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
	}

	protected void openActivity(Class<?> cls) {
		startActivity(new Intent(getActivity(), cls));
	}
}
