package com.prisavia.whereisdrsun;

import com.facebook.android.AsyncFacebookRunner.RequestListener;
import com.facebook.android.FacebookError;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * A Facebook request listener that ignores failures, leaving only onComplete to its subclasses.
 */
public abstract class BaseRequestListener implements RequestListener {

	/**
	 * Every failure is dropped here, so a subclass hears nothing when its request fails; only
	 * onComplete reports.
	 */
	public void onIOException(IOException e, Object state) {
	}

	public void onFileNotFoundException(FileNotFoundException e, Object state) {
	}

	public void onMalformedURLException(MalformedURLException e, Object state) {
	}

	public void onFacebookError(FacebookError e, Object state) {
	}
}
