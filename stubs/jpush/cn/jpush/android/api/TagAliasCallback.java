/*
 * Stand-in for the push service's client library (not served by any registry). See README.md.
 */
package cn.jpush.android.api;

import java.util.Set;

/** Answer to a tag or alias registration: code 0 means success. */
public interface TagAliasCallback {
	void gotResult(int code, String alias, Set<String> tags);
}
