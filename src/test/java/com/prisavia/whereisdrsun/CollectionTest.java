/*
 * Opens the collection screen (badge) after passQuizzes has recorded which quizzes are passed. It
 * then reads the resource each background or image was created from to check which coins and stars
 * are lit, and which taps open the sliding drawer with a detail. Each drawer check after a tap
 * follows idle(2000), so the drawer is expected to open within that delay rather than at the
 * click.
 */
package com.prisavia.whereisdrsun;

import static com.prisavia.whereisdrsun.Trail.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.SlidingDrawer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CollectionTest {

	static badge openCollection() {
		badge collection = Robolectric.setupActivity(badge.class);
		idle(0);
		return collection;
	}

	/**
	 * Both helpers return the resource id a drawable was created from, so the assertions compare
	 * against R.drawable values.
	 */
	static int background(badge collection, int id) {
		return shadowOf(collection.findViewById(id).getBackground()).getCreatedFromResId();
	}

	static int image(badge collection, int id) {
		return shadowOf(((ImageView) collection.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	static boolean drawerOpen(badge collection) {
		return ((SlidingDrawer) collection.findViewById(R.id.slidingdrawer)).isOpened();
	}

	@Test
	public void passedQuizzesLightTheirCoinsAndOnlyThoseTakeClicks() {
		// With 3 and 7 passed, coin 3 is lit while coin 4 stays empty, the just-start hint is
		// hidden, and a tap on coin 4 leaves the drawer shut.
		passQuizzes(3, 7);
		badge collection = openCollection();
		assertEquals(R.drawable.xcoinbtn, background(collection, R.id.coin_03));
		assertEquals(R.drawable.collection_empty_coin_smail, background(collection, R.id.coin_04));
		assertEquals(View.INVISIBLE, collection.findViewById(R.id.btn_just_start_hint).getVisibility());

		click(collection, R.id.coin_04);
		idle(2000);
		assertFalse(drawerOpen(collection));

		click(collection, R.id.coin_07);
		idle(2000);
		assertTrue(drawerOpen(collection));
		assertEquals(R.drawable.map_point_photo_07, image(collection, R.id.imageV_detail_photo));
		assertEquals(R.drawable.flag_100_07, image(collection, R.id.choutitupian));

		// While the drawer is open another coin is ignored.
		click(collection, R.id.coin_03);
		// No wait is needed here, because the photo must still be spot 7's whether or not the tap
		// would act later.
		assertEquals(R.drawable.map_point_photo_07, image(collection, R.id.imageV_detail_photo));

		click(collection, R.id.btn_bolboff);
		// The quiz button stores the zero-based index, 7 - 1 = 6, as Nposition before starting
		// wendati.
		assertEquals(6, settingPref().getInt("Nposition", -1));
		assertEquals(wendati.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void drawerPulledBeforeAnyChoiceOffersNoQuiz() {
		// Pulling the drawer open by hand, with no coin chosen, leaves the quiz button hidden.
		badge collection = openCollection();
		((SlidingDrawer) collection.findViewById(R.id.slidingdrawer)).open();
		idle(0);
		assertTrue(drawerOpen(collection));
		assertFalse(collection.findViewById(R.id.btn_bolboff).isShown());
	}

	@Test
	public void fivePassedInABlockLightThatStar() {
		// Quizzes 6 to 11 light star 2, while star 1 stays empty because none of spots 1 to 5 is
		// passed; the final star stays hidden here.
		passQuizzes(6, 7, 8, 9, 10, 11);
		badge collection = openCollection();
		assertEquals(R.drawable.xstar2btn, background(collection, R.id.star_02));
		assertEquals(R.drawable.collection_empty_coin_large, background(collection, R.id.star_01));
		assertEquals(View.INVISIBLE, collection.findViewById(R.id.star_final).getVisibility());

		click(collection, R.id.star_02);
		idle(2000);
		assertEquals(R.drawable.collection_star_badge_02, image(collection, R.id.imageV_detail_photo));
		// A star's detail shows its badge and offers no quiz.
		assertEquals(View.INVISIBLE, collection.findViewById(R.id.btn_bolboff).getVisibility());
	}

	@Test
	public void allFifteenShowTheFinalStarWithItsHint() {
		// With all fifteen passed, the final star shows as an empty mission, and its hint appears
		// only once the star is tapped.
		passQuizzes(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15);
		badge collection = openCollection();
		assertEquals(R.drawable.collection_empty_final_mission, background(collection, R.id.star_final));
		assertEquals(View.INVISIBLE, collection.findViewById(R.id.btn_final_mission_hint).getVisibility());
		click(collection, R.id.star_final);
		assertEquals(View.VISIBLE, collection.findViewById(R.id.btn_final_mission_hint).getVisibility());

		// The hint holds every other item until it is dismissed.
		click(collection, R.id.coin_01);
		idle(2000);
		assertFalse(drawerOpen(collection));
		// Tapping the hint itself dismisses it.
		click(collection, R.id.btn_final_mission_hint);
		assertEquals(View.INVISIBLE, collection.findViewById(R.id.btn_final_mission_hint).getVisibility());
	}

	@Test
	public void passedFinalQuizShowsTheFinalMission() {
		// Quiz 25 alone lights the final star, so here its state does not come from the fifteen
		// spot quizzes.
		passQuizzes(25);
		badge collection = openCollection();
		assertEquals(R.drawable.collection_final_mission, background(collection, R.id.star_final));
		click(collection, R.id.star_final);
		idle(2000);
		assertTrue(drawerOpen(collection));
		assertEquals(R.drawable.collection_star_badge_04, image(collection, R.id.imageV_detail_photo));
	}

	@Test
	public void quiz15TweetLinksTheFirstMap() {
		passQuizzes(15);
		badge collection = openCollection();
		click(collection, R.id.coin_15);
		idle(2000);
		click(collection, R.id.btn_twitter);
		String tweet = settingPref().getString("postContent", "");
		// The tweet is stored as postContent, the key TwitterView loads, and ends with the first
		// map's link after a space.
		assertTrue(tweet, tweet.endsWith(" " + collection.getString(R.string.system_share_link_url_map1)));
	}
}
