// Stand-in for the Facebook SDK (sign-in and posting service), which can't be had here: a dialog that failed.
package com.facebook.android;

public class DialogError extends Exception {
	public DialogError(String message) {
		super(message);
	}
}
