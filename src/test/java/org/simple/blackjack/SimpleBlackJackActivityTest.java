/*
 * Drives the blackjack activity under Robolectric. start() builds the activity and idles the main
 * looper past the logo, nextCards() fixes the cards drawn, and tap() sends touches through the
 * activity's window. The asserts read the game layer's fields and the nodes it adds. Buttons and
 * labels are found by their index among the layer's children of one exact class, so the constants
 * depend on the order the layer adds them. Each test keeps its activity in controller and closes
 * one activity before starting the next, as the director and the sounds are static.
 */
package org.simple.blackjack;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.cocos2d.menus.CCMenu;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Plays the game as a player does: started from the activity, by taps on its view. */
@RunWith(RobolectricTestRunner.class)
public class SimpleBlackJackActivityTest {
	// Menu items in the order GameLayer.loadMenuButtons() hands them to CCMenu.menu().
	private static final int DEAL = 0, STAND = 1, HIT = 2, SPLIT = 3, DOUBLE = 4;
	/**
	 * BET_10 to BET_CLEAR must stay consecutive, as assertBetting loops over that range.
	 */
	private static final int BET_10 = 5, BET_50 = 6, BET_100 = 7, BET_MAX = 8, BET_CLEAR = 9;
	// Labels in the order GameLayer adds them: win, lose, "Player", "Dealer", sums, "Money", money, "Bet", bet.
	private static final int WIN = 0, LOSE = 1, PLAYER_SUM = 4, DEALER_SUM = 5, MONEY = 7, BET = 9;

	/**
	 * Replaced by each start(), so only the last activity is closed after the test.
	 */
	private ActivityController<SimpleBlackJackActivity> controller;

	@Before
	public void mediaInfo() {
		// Robolectric's media player shadow needs media info for a data source before it can be
		// prepared. This answers every source with a 100 ms duration and no preparation delay, so
		// the game's sounds can start playing.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
	}

	@After
	public void destroy() {
		// Null when a test fails before building an activity.
		if (controller != null) {
			controller.close();
		}
	}

	private GameLayer start() {
		// setup() runs create, start and resume. The 700 ms idle then lets the director's timers
		// on the main looper replace the logo with the table, which is the running scene's first
		// child.
		controller = Robolectric.buildActivity(SimpleBlackJackActivity.class).setup();
		ShadowLooper.idleMainLooper(700, MILLISECONDS);
		return (GameLayer) CCDirector.sharedDirector().getRunningScene().getChildren().get(0);
	}

	/** Card c is suit c % 4 and rank c % 13 + 1; copy 0..3 picks one of the four cards of that rank. */
	private static int card(int rank, int copy) {
		// Example: card(13, 0) is 12 and card(1, 3) is 39, which the rule above reads as rank 39 %
		// 13 + 1 = 1.
		return rank - 1 + 13 * copy;
	}

	/** The cards the table draws next, in order. */
	private static void nextCards(GameLayer table, int... cards) {
		// The n-th nextInt call returns cards[n] whatever its bound, so a round that draws more
		// cards than were listed throws ArrayIndexOutOfBoundsException. Each call replaces the
		// previous sequence.
		table.rnd = new Random() {
			private int next;

			@Override
			public int nextInt(int bound) {
				return cards[next++];
			}
		};
	}

	private <T extends CCNode> List<T> children(GameLayer table, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (CCNode child : table.getChildren()) {
			// An exact class match, so nodes of a subclass of type are left out. The list keeps
			// the layer's child order: sorted by z and, within one z, by order of adding.
			if (child.getClass() == type) {
				found.add(type.cast(child));
			}
		}
		return found;
	}

	private CCNode button(GameLayer table, int button) {
		// The layer's first menu, whose items sit in the order they were passed to CCMenu.menu().
		return children(table, CCMenu.class).get(0).getChildren().get(button);
	}

	private String label(GameLayer table, int label) {
		return children(table, CCLabel.class).get(label).getString();
	}

	private boolean shown(GameLayer table, int label) {
		return children(table, CCLabel.class).get(label).getVisible();
	}

	/** Card sprites on the table: every plain sprite but the background. */
	private int cards(GameLayer table) {
		// With no cards dealt this is 0, as the first test checks.
		return children(table, CCSprite.class).size() - 1;
	}

	/** A finger down and up on the activity's window, over the button's centre. */
	private void tap(GameLayer table, int button) {
		CCNode item = button(table, button);
		float x = item.getPosition().x;
		// Cocos2d positions count y from the bottom and views from the top. The surface view flips
		// y back with its own height, so the touch lands on the item's centre while that height
		// matches the decor view's.
		float y = controller.get().getWindow().getDecorView().getHeight() - item.getPosition().y;
		long now = SystemClock.uptimeMillis();
		// Only the ACTION_UP event reaches the director through the game's view. A hidden button
		// ignores the tap, because the director skips invisible nodes.
		controller.get().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		controller.get().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
	}

	private void assertMoney(GameLayer table, int money, int bet) {
		// Checks both the fields and the labels, so a change that updates one without the other
		// fails.
		assertEquals(money, table.moneyBank);
		assertEquals(bet, table.currentBet);
		assertEquals(String.valueOf(money), label(table, MONEY));
		assertEquals(String.valueOf(bet), label(table, BET));
	}

	private void assertBetting(GameLayer table, boolean betting) {
		// The chip items and Deal share one visibility: all shown while betting, all hidden while
		// a hand is played.
		for (int chip = BET_10; chip <= BET_CLEAR; chip++) {
			assertEquals(betting, button(table, chip).getVisible());
		}
		assertEquals(betting, button(table, DEAL).getVisible());
	}

	@Test
	public void startsOnTheLogoThenShowsTheTable() {
		controller = Robolectric.buildActivity(SimpleBlackJackActivity.class).setup();
		ShadowLooper.idleMainLooper(600, MILLISECONDS);
		// At 600 ms the logo layer is still the running scene.
		assertTrue(CCDirector.sharedDirector().getRunningScene().getChildren().get(0) instanceof SimpleBlackJackActivity.LogoLayer);
		ShadowLooper.idleMainLooper(100, MILLISECONDS);
		GameLayer table = (GameLayer) CCDirector.sharedDirector().getRunningScene().getChildren().get(0);

		// A fresh bank starts at 1000 with no bet.
		assertMoney(table, 1000, 0);
		assertBetting(table, true);
		for (int button = STAND; button <= DOUBLE; button++) {
			assertFalse(button(table, button).getVisible());
		}
		assertEquals(0, cards(table));
	}

	@Test
	public void chipsMoveMoneyToTheBetAndBack() {
		GameLayer table = start();
		tap(table, BET_10);
		// Each chip moves its value from the bank to the bet, 1000 - 10 = 990. Clear returns the
		// whole bet and Max moves the whole bank.
		assertMoney(table, 990, 10);
		tap(table, BET_50);
		assertMoney(table, 940, 60);
		tap(table, BET_100);
		assertMoney(table, 840, 160);
		tap(table, BET_CLEAR);
		assertMoney(table, 1000, 0);
		tap(table, BET_MAX);
		assertMoney(table, 0, 1000);
	}

	@Test
	public void dealNeedsABetThenDealsTwoCardsEach() {
		GameLayer table = start();
		// With a zero bet, Deal is ignored: no cards are dealt and betting stays open.
		tap(table, DEAL);
		assertEquals(0, cards(table));
		assertBetting(table, true);

		tap(table, BET_100);
		nextCards(table, card(9, 0), card(1, 0), card(13, 0));
		tap(table, DEAL);
		assertEquals(4, cards(table));
		assertTrue("two cards making 21 win at once", shown(table, WIN));
		// The win adds 100 to the 900 left after the bet, and the bet stays up for the next deal.
		assertMoney(table, 1000, 100);
		assertBetting(table, true);

		nextCards(table, card(10, 0), card(5, 0), card(4, 0));
		tap(table, DEAL);
		assertEquals(4, cards(table));
		assertEquals("9", label(table, PLAYER_SUM));
		assertEquals("10", label(table, DEALER_SUM));
		assertFalse(shown(table, WIN));
		// With 9 against 10 the hand stays open: betting is hidden and the playing buttons are
		// shown.
		assertBetting(table, false);
		assertTrue(button(table, STAND).getVisible());
		assertTrue(button(table, HIT).getVisible());
		assertTrue(button(table, DOUBLE).getVisible());
		assertFalse(button(table, SPLIT).getVisible());
	}

	@Test
	public void hitAddsACardAndSettlesOn21OrABust() {
		GameLayer table = start();
		tap(table, BET_100);
		nextCards(table, card(10, 0), card(11, 0), card(6, 0), card(5, 0));
		tap(table, DEAL);
		tap(table, HIT);
		assertEquals(5, cards(table));
		assertEquals("21", label(table, PLAYER_SUM));
		assertTrue(shown(table, WIN));
		assertMoney(table, 1000, 100);
		assertBetting(table, true);

		nextCards(table, card(10, 1), card(12, 0), card(6, 1), card(3, 0), card(13, 0));
		tap(table, DEAL);
		tap(table, HIT);
		assertEquals("19", label(table, PLAYER_SUM));
		assertBetting(table, false);
		tap(table, HIT);
		assertEquals(6, cards(table));
		assertTrue(shown(table, LOSE));
		// The bust takes the bet, 1000 - 100 = 900, and the bet of 100 stays up.
		assertMoney(table, 900, 100);
		assertBetting(table, true);
	}

	@Test
	public void standLetsTheDealerDrawUntilAhead() {
		GameLayer table = start();
		tap(table, BET_100);
		nextCards(table, card(10, 0), card(11, 0), card(8, 0), card(6, 0), card(9, 0));
		tap(table, DEAL);
		tap(table, STAND);
		assertEquals("25", label(table, DEALER_SUM));
		assertTrue(shown(table, WIN));
		assertMoney(table, 1000, 100);
		assertBetting(table, true);

		nextCards(table, card(10, 1), card(12, 0), card(7, 0), card(9, 1));
		tap(table, DEAL);
		tap(table, STAND);
		assertEquals("19", label(table, DEALER_SUM));
		assertTrue(shown(table, LOSE));
		assertMoney(table, 900, 100);
		assertBetting(table, true);

		nextCards(table, card(10, 2), card(13, 0), card(9, 2), card(1, 0));
		tap(table, DEAL);
		tap(table, STAND);
		assertEquals("dealer on 21 wins", "21", label(table, DEALER_SUM));
		// The loss to the dealer's 21 takes the bet: 900 - 100 = 800.
		assertMoney(table, 800, 100);
		assertBetting(table, true);
	}

	@Test
	public void splitPlaysAndSettlesEachHandOnce() {
		GameLayer table = start();
		tap(table, BET_100);
		nextCards(table, card(10, 0), card(11, 0), card(12, 0), card(7, 0), card(13, 0), card(8, 2), card(2, 0), card(5, 0));
		tap(table, DEAL);
		assertTrue(button(table, SPLIT).getVisible());
		tap(table, SPLIT);
		// Split takes a second 100 from the bank, 900 to 800, while the bet label stays at 100.
		assertMoney(table, 800, 100);
		assertEquals("17", label(table, PLAYER_SUM));
		tap(table, STAND);
		assertEquals("a king counts 10 on the second hand", "20", label(table, PLAYER_SUM));
		// The dealer's 18 beats the 17, then draws twice against the 20 and busts.
		tap(table, STAND);
		assertEquals("25", label(table, DEALER_SUM));
		assertMoney(table, 900, 100);
		assertBetting(table, true);

		// The dealer busts against the smaller hand: both hands win, each once.
		nextCards(table, card(6, 0), card(11, 1), card(12, 1), card(8, 3), card(10, 1), card(10, 2), card(9, 1));
		tap(table, DEAL);
		tap(table, SPLIT);
		tap(table, STAND);
		tap(table, STAND);
		assertEquals("25", label(table, DEALER_SUM));
		assertMoney(table, 1100, 100);
		assertBetting(table, true);

		// The dealer reaches 21 against the smaller hand: both hands lose, each once.
		nextCards(table, card(10, 3), card(9, 2), card(9, 3), card(8, 0), card(9, 0), card(1, 0));
		tap(table, DEAL);
		tap(table, SPLIT);
		tap(table, STAND);
		tap(table, STAND);
		assertEquals("21", label(table, DEALER_SUM));
		assertMoney(table, 900, 100);
		assertBetting(table, true);

		// Aces: the main hand's 21 waits for the dealer like the other hand, and is settled once.
		nextCards(table, card(13, 1), card(1, 1), card(1, 2), card(12, 2), card(5, 1), card(8, 1), card(6, 1));
		tap(table, DEAL);
		tap(table, SPLIT);
		assertMoney(table, 800, 100);
		tap(table, STAND);
		assertMoney(table, 900, 100);

		// A new ace counts 11 on the main hand; the second hand keeps no ace from the last split.
		nextCards(table, card(13, 2), card(7, 1), card(7, 2), card(1, 3), card(5, 2), card(13, 3), card(5, 3), card(11, 2));
		tap(table, DEAL);
		tap(table, SPLIT);
		assertEquals("18", label(table, PLAYER_SUM));
		tap(table, STAND);
		tap(table, HIT);
		assertEquals("22", label(table, PLAYER_SUM));
		assertMoney(table, 900, 100);
		assertBetting(table, true);

		// The second hand makes 21 with a new ace: it wins at once and the main hand is played on.
		nextCards(table, card(10, 0), card(12, 0), card(13, 0), card(7, 0), card(1, 0), card(8, 0));
		tap(table, DEAL);
		tap(table, SPLIT);
		assertMoney(table, 1000, 100);
		assertBetting(table, false);
		tap(table, STAND);
		assertEquals("18", label(table, DEALER_SUM));
		assertMoney(table, 900, 100);
		assertBetting(table, true);
	}

	@Test
	public void doubleDoublesTheBetDealsOneCardAndStands() {
		GameLayer table = start();
		tap(table, BET_100);
		nextCards(table, card(10, 0), card(5, 0), card(4, 0), card(10, 1), card(8, 0), card(5, 1));
		tap(table, DEAL);
		// Double takes another 100, 900 to 800, and the win pays 200, back to 1000 with the bet at
		// 200.
		tap(table, DOUBLE);
		assertEquals("19", label(table, PLAYER_SUM));
		assertEquals("23", label(table, DEALER_SUM));
		assertEquals(7, cards(table));
		assertTrue(shown(table, WIN));
		assertMoney(table, 1000, 200);
		assertBetting(table, true);
	}

	@Test
	public void pauseKeepsTheBankForTheNextStart() throws Exception {
		GameLayer table = start();
		tap(table, BET_100);
		nextCards(table, card(10, 0), card(1, 0), card(13, 0));
		tap(table, DEAL);
		controller.pause();
		// The bank is saved on pause as one int in the private file "bank". The 1100 is the bank
		// of 1000 plus the standing bet of 100.
		try (DataInputStream in = new DataInputStream(controller.get().openFileInput("bank"))) {
			assertEquals(1100, in.readInt());
		}
		controller.close();
		// The new start reads the saved 1100 and begins with no bet.
		assertMoney(start(), 1100, 0);
		controller.close();

		try (DataOutputStream out = new DataOutputStream(controller.get().openFileOutput("bank", Context.MODE_PRIVATE))) {
			// A saved bank of 0 is not kept: the next start begins at 1000.
			out.writeInt(0);
		}
		assertMoney(start(), 1000, 0);
		controller.close();

		// A pause during the logo of a process's first start leaves the saved bank as it was.
		Field game = SimpleBlackJackActivity.class.getDeclaredField("game");
		game.setAccessible(true);
		game.set(null, null);
		try (DataOutputStream out = new DataOutputStream(controller.get().openFileOutput("bank", Context.MODE_PRIVATE))) {
			out.writeInt(700);
		}
		// Paused right after setup, before the 700 ms logo has passed.
		controller = Robolectric.buildActivity(SimpleBlackJackActivity.class).setup().pause();
		try (DataInputStream in = new DataInputStream(controller.get().openFileInput("bank"))) {
			// The pause must leave the file as it was written.
			assertEquals(700, in.readInt());
		}
	}

	@Test
	public void soundsPlayAndPauseHoldsTheLogo() {
		GameLayer table = start();
		tap(table, BET_10);
		// isPlaying can turn true only because mediaInfo() supplied media info for the sound
		// files.
		assertTrue(GameLayer.sd_chip.isPlaying());
		nextCards(table, card(10, 0), card(5, 0), card(4, 0), card(2, 0));
		tap(table, DEAL);
		assertTrue(GameLayer.sd_button.isPlaying());
		tap(table, HIT);
		assertTrue(GameLayer.sd_card.isPlaying());
		controller.close();
		// Closing the activity clears the static sounds and ends the director's running scene.
		assertNull(GameLayer.sd_chip);
		assertNull(GameLayer.sd_button);
		assertNull(GameLayer.sd_card);
		assertNull(CCDirector.sharedDirector().getRunningScene());

		controller = Robolectric.buildActivity(SimpleBlackJackActivity.class).setup().pause();
		// While the activity is paused, even 2000 ms leave the logo up. After resume, the 700 ms a
		// fresh start needs are enough.
		ShadowLooper.idleMainLooper(2000, MILLISECONDS);
		assertTrue(CCDirector.sharedDirector().getRunningScene().getChildren().get(0) instanceof SimpleBlackJackActivity.LogoLayer);
		controller.resume();
		ShadowLooper.idleMainLooper(700, MILLISECONDS);
		assertTrue(CCDirector.sharedDirector().getRunningScene().getChildren().get(0) instanceof GameLayer);
	}
}
