package com.prisavia.whereisdrsun;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook.DialogListener;
import com.facebook.android.FacebookError;

/**
 * A Facebook dialog listener that ignores errors and cancels, leaving only onComplete to its
 * subclasses.
 */
public abstract class BaseDialogListener implements DialogListener {

	/**
	 * Left empty, so a dialog that fails or is cancelled ends with no call to the subclass.
	 */
	public void onFacebookError(FacebookError e) {
	}

	public void onError(DialogError e) {
	}

	public void onCancel() {
	}
}
