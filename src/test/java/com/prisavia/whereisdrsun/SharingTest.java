/*
 * Follows sharing from the map and from the star collection to Twitter and Facebook. The share
 * content is rebuilt here from the same string resources the app uses and compared with what
 * reaches the Twitter screen, the browser intent, the stored postContent preference, or the
 * parameters given to the Facebook feed dialog.
 */
package com.prisavia.whereisdrsun;

import static com.prisavia.whereisdrsun.Trail.*;
import static org.junit.Assert.*;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.EditText;

import com.facebook.android.Facebook;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SharingTest {

	/** The Facebook stand-in, noting what the feed dialog was given. */
	static class RecordingFacebook extends Facebook {
		/**
		 * Parameters of the latest dialog call; null until one is made.
		 */
		Bundle posted;

		RecordingFacebook() {
			super(ItemizedOverlayDemo.APP_ID);
		}

		@Override
		public void dialog(Context context, String action, Bundle parameters, DialogListener listener) {
			posted = parameters;
			// Still calls through, so the dialog behaves and calls its listener as it would
			// without the recording.
			super.dialog(context, action, parameters, listener);
		}
	}

	@Test
	public void spotTweetFromTheMapIsShownAndPosted() {
		ItemizedOverlayDemo map = MapTest.openMap();
		MapTest.tapSpot(map, 17);
		click(map, R.id.btn_twitter);
		// The tweet is the header template filled with the spot's name, then a space, then the map
		// link.
		String tweet = String.format(map.getString(R.string.system_twitter_share_header_template), map.getString(R.string.map_point_name_17))
				+ " " + map.getString(R.string.system_share_link_url_map2);
		Intent open = nextStarted();
		assertEquals(TwitterView.class.getName(), open.getComponent().getClassName());

		TwitterView twitter = Robolectric.buildActivity(TwitterView.class, open).setup().get();
		assertEquals(tweet, ((EditText) twitter.findViewById(R.id.textbox_message)).getText().toString());
		click(twitter, R.id.btn_post);
		// Posting opens twitter.com with the tweet as the text query parameter, and the Twitter
		// screen finishes.
		Uri page = nextStarted().getData();
		assertEquals("twitter.com", page.getHost());
		assertEquals(tweet, page.getQueryParameter("text"));
		assertTrue(twitter.isFinishing());
	}

	@Test
	public void starTweetFromTheCollectionCarriesItsHeadline() {
		// Quizzes 11 to 15 are passed before the collection opens; the 2000 ms idle lets work
		// posted by choosing star 3 run before sharing.
		passQuizzes(11, 12, 13, 14, 15);
		badge collection = Robolectric.setupActivity(badge.class);
		click(collection, R.id.star_03);
		idle(2000);
		click(collection, R.id.btn_twitter);
		assertEquals(collection.getString(R.string.collection_star_headline_03) + " " + collection.getString(R.string.system_share_link_url_map1),
				settingPref().getString("postContent", null));
	}

	@Test
	public void facebookShareWithoutASessionLogsInThenPosts() {
		ItemizedOverlayDemo map = MapTest.openMap();
		RecordingFacebook facebook = new RecordingFacebook();
		// Swapped in before the click, so both login and posting go through the recording
		// instance.
		map.mFacebook = facebook;
		MapTest.tapSpot(map, 14);
		click(map, R.id.btn_face);

		// Login stores its token in AndroidSSO_data before the feed dialog receives the link,
		// picture, name and caption built for spot 14.
		assertEquals(facebook.getAccessToken(), prefs("AndroidSSO_data").getString("access_token", null));
		assertTrue(facebook.isSessionValid());
		Bundle post = facebook.posted;
		assertEquals(map.getString(R.string.system_share_link_url_header) + "map1.htm", post.getString("link"));
		assertEquals(map.getString(R.string.system_share_image_url_header) + "14.jpg", post.getString("picture"));
		assertEquals(String.format(map.getString(R.string.system_facebook_share_header_template), map.getString(R.string.map_point_name_14)),
				post.getString("name"));
		assertEquals(map.getString(R.string.map_point_14), post.getString("caption"));
	}
}
