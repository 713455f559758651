// Stand-in for the Facebook SDK (sign-in and posting service), which can't be had here. Requests are answered
// from the posts that Facebook's feed dialog keeps; listeners are called before the method returns.
package com.facebook.android;

import android.content.Context;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class AsyncFacebookRunner {
	private final Facebook facebook;

	public interface RequestListener {
		void onComplete(String response, Object state);

		void onIOException(IOException e, Object state);

		void onFileNotFoundException(FileNotFoundException e, Object state);

		void onMalformedURLException(MalformedURLException e, Object state);

		void onFacebookError(FacebookError e, Object state);
	}

	public AsyncFacebookRunner(Facebook facebook) {
		this.facebook = facebook;
	}

	/** Answers the stored post with that id as JSON: its id and each of its fields. */
	public void request(String graphPath, RequestListener listener) {
		Bundle post;
		synchronized (Facebook.posts) {
			post = Facebook.posts.get(graphPath);
		}
		if (!facebook.isSessionValid()) {
			listener.onFacebookError(new FacebookError("no valid session"), null);
		} else if (post == null) {
			listener.onFileNotFoundException(new FileNotFoundException(graphPath), null);
		} else {
			try {
				JSONObject json = new JSONObject().put("id", graphPath);
				for (String key : post.keySet()) {
					json.put(key, post.get(key));
				}
				listener.onComplete(json.toString(), null);
			} catch (JSONException e) {
				listener.onFacebookError(new FacebookError(e.getMessage()), null);
			}
		}
	}

	public void logout(Context context, RequestListener listener) {
		facebook.logout();
		listener.onComplete("true", null);
	}
}
