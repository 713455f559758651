/*
 * Exercises the quiz screen: a test stores a spot index in Nposition, opens the quiz, works out
 * which of the three answer buttons holds the right option by matching the question shown against
 * the string resources, and clicks. Answers are handled once an animation timer fires, so answer
 * waits in real time and then drains the looper before the test checks saved passes and started
 * screens. A right answer saves quiz_passed_NN and finishes the screen, while a wrong one opens
 * the retry screen and leaves the quiz open.
 */
package com.prisavia.whereisdrsun;

import static com.prisavia.whereisdrsun.Trail.*;
import static org.junit.Assert.*;

import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QuizTest {
	static final int[] ANSWERS = { R.id.daan1, R.id.daan2, R.id.daan3 };

	static wendati openQuiz(int position) {
		settingPref().edit().putInt("Nposition", position).commit();
		return Robolectric.setupActivity(wendati.class);
	}

	/** The bank is the spot's, or 16 for the final quiz; the right answer is option 1 of the question shown. */
	static int rightButton(wendati quiz, int bank) {
		String question = ((TextView) quiz.findViewById(R.id.str_question)).getText().toString();
		int variant = 0;
		// If more than one variant matched, the last one would win.
		for (int v = 1; v <= 3; v++) {
			if (question.equals(string(quiz, String.format("quiz_question_%02d_%02d", bank, v)))) {
				variant = v;
			}
		}
		assertTrue("question from bank " + bank, variant > 0);
		String right = string(quiz, String.format("quiz_option_%02d_1", (variant - 1) * 16 + bank));
		for (int id : ANSWERS) {
			// Button labels carry a prefix ending in ". ", so only the end of each label is
			// compared.
			if (((Button) quiz.findViewById(id)).getText().toString().endsWith(". " + right)) {
				return id;
			}
		}
		throw new AssertionError("no button shows " + right);
	}

	static String string(wendati quiz, String name) {
		return quiz.getString(quiz.getResources().getIdentifier(name, "string", quiz.getPackageName()));
	}

	static int wrongButton(int right) {
		// Any button other than the right one is wrong; daan1 is used unless it is the right one.
		return right == R.id.daan1 ? R.id.daan2 : R.id.daan1;
	}

	/** The answer is handled once the 500 ms animation timer has fired. */
	static void answer(wendati quiz, int... buttons) throws InterruptedException {
		for (int id : buttons) {
			click(quiz, id);
		}
		// The sleep goes well past the 500 ms for a timer running on real time, then idle runs
		// what it posted to the main looper.
		Thread.sleep(1500);
		idle(0);
	}

	@Test
	public void rightAnswerSavesThePassAndOpensTheReward() throws Exception {
		wendati quiz = openQuiz(6);
		// Position 6 shows task number 7, since the screen numbers spots from 1.
		assertEquals("7", ((TextView) quiz.findViewById(R.id.tasknum)).getText().toString());
		answer(quiz, rightButton(quiz, 7));
		assertTrue(settingPref().getBoolean("quiz_passed_07", false));
		assertEquals(dadui.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(quiz.isFinishing());
	}

	@Test
	public void wrongAnswerOpensRetryAndKeepsTheQuiz() throws Exception {
		wendati quiz = openQuiz(2);
		answer(quiz, wrongButton(rightButton(quiz, 3)));
		assertFalse(settingPref().contains("quiz_passed_03"));
		assertEquals(dacuo.class.getName(), nextStarted().getComponent().getClassName());
		assertFalse(quiz.isFinishing());
	}

	@Test
	public void finalQuizAsksBank16AndSavesSpot25() throws Exception {
		// Position 24 is spot 25, whose quiz is drawn from bank 16 rather than a bank of its own
		// number.
		wendati quiz = openQuiz(24);
		answer(quiz, rightButton(quiz, 16));
		assertTrue(settingPref().getBoolean("quiz_passed_25", false));
	}

	@Test
	public void secondAnswerDuringTheAnimationIsIgnored() throws Exception {
		wendati quiz = openQuiz(0);
		int right = rightButton(quiz, 1);
		// Clicking the right answer while the wrong one is still animating starts only the retry
		// screen and saves no pass.
		answer(quiz, wrongButton(right), right);
		assertFalse(settingPref().contains("quiz_passed_01"));
		assertEquals(dacuo.class.getName(), nextStarted().getComponent().getClassName());
		assertNull(nextStarted());
	}
}
