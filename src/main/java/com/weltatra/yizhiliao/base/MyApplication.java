package com.weltatra.yizhiliao.base;

import android.app.Activity;
import android.app.Application;

import com.weltatra.yizhiliao.db.DbHelper;
import com.weltatra.yizhiliao.entity.Broadcaster;
import com.weltatra.yizhiliao.entity.Gifts;
import com.weltatra.yizhiliao.model.agora.AgoraOnlySignal;
import com.weltatra.yizhiliao.util.AppConfig;
import com.weltatra.yizhiliao.util.JsonUtil;
import com.weltatra.yizhiliao.util.PrefsUtil;
import com.weltatra.yizhiliao.util.ScreenInfo;
import com.weltatra.yizhiliao.util.StorageUtil;

import io.agora.openvcall.model.WorkerThread;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Sets up the settings, screen info, database and signalling before any screen starts, and holds
 * the state the screens share: the logged-in user, the gift list and the video engine.
 */
public class MyApplication extends Application {

	/** The gifts on offer; empty until a screen loads them. */
	public static List<Gifts> giftList = new ArrayList<>();
	/** Devices above level 1 get the smaller video profile. */
	public static int deviceLevel;
	public static boolean subscriptionEnabled = true;
	public static boolean oauthLoginEnabled;
	/** When the logged-in user's profile was last set, in ms. */
	public static long lastLoadTime;

	/** The "language" setting's header values: 0 English, 1 Indonesian, 2 Arabic. */
	private static final String[] LANGUAGES = {"en", "id", "ar"};

	private static MyApplication instance;
	/**
	 * The logged-in user, under both getUserInfo and getBroadcaster. There is no static getUser:
	 * it would clash with Context.getUser().
	 */
	private static Broadcaster user;

	/** Held weakly, so a finished activity is not kept. */
	private final Set<Activity> activities = Collections.newSetFromMap(new WeakHashMap<>());
	private WorkerThread workerThread;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		PrefsUtil.init(this);
		ScreenInfo.init(this);
		DbHelper.init(this);
		// Read by AgoraOnlySignal.init and the video engine; the local services take any id.
		PrefsUtil.getInstance().putString("AGORA_APPID", "yizhiliao-local");
		AgoraOnlySignal.getInstance().init(this);
	}

	public static MyApplication getInstance() {
		return instance;
	}

	public static Broadcaster getUserInfo() {
		return user;
	}

	public static Broadcaster getBroadcaster() {
		return user;
	}

	public static void setUser(Broadcaster broadcaster) {
		setBroadcaster(broadcaster);
	}

	/** Also stores the profile as the "account" file, which the screens read when they open. */
	public static void setBroadcaster(Broadcaster broadcaster) {
		user = broadcaster;
		lastLoadTime = System.currentTimeMillis();
		StorageUtil.writeFile(AppConfig.getFilePath("account"), JsonUtil.toJson(broadcaster).getBytes(StandardCharsets.UTF_8));
	}

	public String getLanguage() {
		return LANGUAGES[PrefsUtil.getInstance().getInt("language")];
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void addListener(Activity activity) {
		addActivity(activity);
	}

	/** The one video engine of the process, made on first use. */
	public WorkerThread getWorkerThread() {
		if (workerThread == null) {
			workerThread = new WorkerThread(this);
		}
		return workerThread;
	}
}
