// Stand-in for Umeng's push SDK (com.umeng.message.PushAgent), which no registry serves. Push is a
// remote service: this agent keeps its switches and tags on the device and receives nothing.
package com.umeng.message;

import android.content.Context;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

public class PushAgent {
	private static PushAgent instance;
	private boolean enabled;
	private boolean mergeNotification = true;
	private final TagManager tagManager = new TagManager();

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null) {
			instance = new PushAgent();
		}
		return instance;
	}

	public void enable() {
		enabled = true;
	}

	public void setMergeNotificaiton(boolean merge) {
		mergeNotification = merge;
	}

	/**
	 * Empty, whereas Umeng's onAppStart reports the start for push statistics.
	 */
	public void onAppStart() {
	}

	public TagManager getTagManager() {
		return tagManager;
	}

	public static class TagManager {
		private final Set<String> tags = new LinkedHashSet<String>();

		/**
		 * The tags stay local, whereas Umeng's add sends them to its server.
		 */
		public Result add(String... newTags) {
			tags.addAll(Arrays.asList(newTags));
			return new Result(tags);
		}
	}

	public static class Result {
		private final String tags;

		Result(Set<String> tags) {
			this.tags = tags.toString();
		}

		@Override
		public String toString() {
			return "tags " + tags;
		}
	}
}
