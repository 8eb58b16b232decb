// Stand-in for the JPush SDK's cn.jpush.android.api.JPushInterface (push service, not served
// here): it keeps whether push is stopped and the alias and tags this device is known by.
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class JPushInterface {

	private static boolean pushStopped;
	private static String alias;
	private static Set<String> tags;

	public static void stopPush(Context context) {
		pushStopped = true;
	}

	public static void resumePush(Context context) {
		pushStopped = false;
	}

	/** A null alias or tags leaves the kept one as it is. */
	public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
		if (alias != null) {
			JPushInterface.alias = alias;
		}
		if (tags != null) {
			JPushInterface.tags = tags;
		}
		if (callback != null) {
			callback.gotResult(0, JPushInterface.alias, JPushInterface.tags);
		}
	}
}
