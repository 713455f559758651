// Stand-in for the Facebook SDK (sign-in and posting service), which can't be had here. A login grants a local
// session with an expiry; a feed dialog keeps the post in memory and answers its id.
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Facebook {
	/** How long a granted session lasts. */
	static final long SESSION_MILLIS = 60L * 60 * 1000;
	/** The posts made through the feed dialog, by post id. */
	static final Map<String, Bundle> posts = new HashMap<String, Bundle>();

	private final String appId;
	private String accessToken;
	private long accessExpires;

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	public Facebook(String appId) {
		this.appId = appId;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	public long getAccessExpires() {
		return accessExpires;
	}

	public void setAccessExpires(long time) {
		accessExpires = time;
	}

	/**
	 * An expiry of 0 makes the session invalid in this stub, unlike the Facebook SDK, where 0
	 * means it never expires.
	 */
	public boolean isSessionValid() {
		return accessToken != null && System.currentTimeMillis() < accessExpires;
	}

	/** Grants the session at once; the permissions asked for are not checked. */
	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		accessToken = appId + "-" + UUID.randomUUID();
		accessExpires = System.currentTimeMillis() + SESSION_MILLIS;
		Bundle values = new Bundle();
		values.putString("access_token", accessToken);
		values.putString("expires_in", String.valueOf(SESSION_MILLIS / 1000));
		listener.onComplete(values);
	}

	/** authorize starts no activity, so no result comes back here. */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	public void dialog(Context context, String action, Bundle parameters, DialogListener listener) {
		if (!isSessionValid()) {
			listener.onFacebookError(new FacebookError("no valid session"));
		} else if (!"feed".equals(action)) {
			listener.onError(new DialogError("unknown dialog " + action));
		} else {
			String postId = UUID.randomUUID().toString();
			synchronized (posts) {
				posts.put(postId, new Bundle(parameters));
			}
			Bundle values = new Bundle();
			values.putString("post_id", postId);
			listener.onComplete(values);
		}
	}

	void logout() {
		accessToken = null;
		accessExpires = 0;
	}
}
