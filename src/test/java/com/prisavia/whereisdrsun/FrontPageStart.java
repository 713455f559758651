/*
 * Starts from the package manager's launch intent, so the printed class is whichever activity the
 * manifest names, and builds that activity through the full setup. If the first-run location
 * question is showing, its text and buttons are printed and it is answered No, which in
 * SearchszsActivity stores that location is not allowed.
 */
package com.prisavia.whereisdrsun;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start example (not one of the tests): opens the app as the launcher does, prints the
 * controls that the front page shows and saves a picture of it as target/front-page.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FrontPageStart {
	@Test
	public void start() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.prisavia.whereisdrsun");
		System.out.println("Launcher opens " + launch.getComponent().getClassName());
		Activity front = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		View root = front.getWindow().getDecorView();
		System.out.println("Front page controls:");
		print(root);
		// getLatestDialog returns null when no dialog was made, as on a run where location was
		// already chosen.
		AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
		if (question != null && question.isShowing()) {
			System.out.println("First-run question: " + shadowOf(question).getMessage());
			System.out.println("  [" + question.getButton(AlertDialog.BUTTON_POSITIVE).getText() + "] ["
					+ question.getButton(AlertDialog.BUTTON_NEGATIVE).getText() + "]");
			question.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		}
		// Native graphics mode makes draw render real pixels; the bitmap takes the decor view's
		// laid-out size after setup, and target/ is resolved against the working directory.
		Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
		try (FileOutputStream out = new FileOutputStream("target/front-page.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture of the screen: target/front-page.png");
	}

	/**
	 * Walks the view tree depth first and skips each invisible view together with its whole
	 * subtree. ImageButton is not a Button, so it is labelled by its content description, which
	 * prints as null when there is none, and a Button is labelled by its text.
	 */
	private static void print(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof ImageButton || v instanceof Button) {
			String label = v instanceof Button ? ((Button) v).getText().toString() : String.valueOf(v.getContentDescription());
			System.out.println("  " + v.getResources().getResourceEntryName(v.getId()) + ": " + label);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
