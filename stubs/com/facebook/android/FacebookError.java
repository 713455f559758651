// Stand-in for the Facebook SDK (sign-in and posting service), which can't be had here: an error the service answers.
package com.facebook.android;

public class FacebookError extends Exception {
	public FacebookError(String message) {
		super(message);
	}
}
