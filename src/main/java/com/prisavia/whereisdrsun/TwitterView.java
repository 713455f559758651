package com.prisavia.whereisdrsun;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

/**
 * Shows the tweet that the map or the collection saved as "postContent" in SETTING_Pref. Post
 * hands the text, as edited, to Twitter's page for a new tweet; Cancel only closes.
 */
public class TwitterView extends Activity {
	/**
	 * The file the map and the collection write "postContent" to; the names must match theirs.
	 */
	public String SETTING_PREF = "SETTING_Pref";
	static final String TWEET_URL = "https://twitter.com/intent/tweet?text=";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new LocaleSettings(this);
		setContentView(R.layout.twitter);

		final EditText textbox_message = (EditText) findViewById(R.id.textbox_message);
		// Empty when nothing has been saved.
		textbox_message.setText(getSharedPreferences(SETTING_PREF, MODE_PRIVATE).getString("postContent", ""));

		Button btn_post = (Button) findViewById(R.id.btn_post);
		btn_post.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Encoded so spaces, '&' and '#' in the text stay part of the text parameter.
				Uri uri = Uri.parse(TWEET_URL + Uri.encode(textbox_message.getText().toString()));
				startActivity(new Intent(Intent.ACTION_VIEW, uri));
				// Closed so that Back from the tweet page does not return here.
				finish();
			}
		});

		Button btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
