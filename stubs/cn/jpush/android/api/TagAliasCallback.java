// Stand-in for the JPush SDK's cn.jpush.android.api.TagAliasCallback (push service, not served
// here): told how setting an alias and tags went; code 0 means it was set.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
	void gotResult(int code, String alias, Set<String> tags);
}
