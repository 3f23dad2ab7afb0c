/*
 * Plays the real MIDlet's menus through GameDriver key presses: splash timing, each main menu
 * item, options and help, tips paging, records scrolling, the pro shop's prices, what survives a
 * restart, the exit flow, list wrapping and the back key of each menu. Each test starts from an
 * empty record store; a second driver built without one reads what the first saved.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The frame loop's menus, driven by keys on the real MIDlet.
 */
public class MenuTest {
	final GameDriver d = new GameDriver(true);
	final JavaGolfMIDlet game = d.game;

	GameDriver toMainMenu() {
		// Three taps of 5 pass the splash screens to the main menu (4).
		d.keys("555");
		assertEquals(4, game.screenId);
		return d;
	}

	@Test
	public void splashScreensMoveOnByThemselvesToTheMainMenu() {
		d.frames(1);
		assertEquals(0, game.screenId);
		// Without keys the splash screens time out, 30 frames each.
		assertEquals(4, d.until(4, 120));
	}

	@Test
	public void mainMenuStartsOnTipsAndOpensEachItem() {
		toMainMenu();
		assertEquals(5, d.current());
		// Screens reached by main menu items 0 to 6; the about screen (44) returns to 4 by itself.
		int[] screens = {7, 9, 30, 6, 44, 100, 33};
		for (int item = 0; item < 7; ++item) {
			d.choose(item);
			assertEquals("item " + item, screens[item], game.screenId);
			d.press('*');
			d.until(4, 200);
		}
		assertEquals(0, d.current());
	}

	@Test
	public void optionsToggleUnitsAndIntrosAndShowTheHelpPages() {
		toMainMenu().choose(3);
		// Item 1 flips option bit 1 to metres; the menu is shown again and keeps its highlight.
		d.choose(1);
		assertEquals(1, game.optionFlags & 1);
		assertTrue(d.text(1).contains("metres"));
		assertEquals(1, d.current());
		assertTrue(game.formatDistance(2000, 0, false).endsWith(" m"));
		d.choose(2);
		assertEquals(2, game.optionFlags & 2);
		d.choose(1);
		assertEquals(0, game.optionFlags & 1);
		d.choose(3);
		assertEquals(40, game.screenId);
		d.keys("555");
		assertEquals(43, game.screenId);
		d.press('5');
		assertEquals(6, game.screenId);
		d.choose(0);
		assertEquals(4, game.screenId);
	}

	@Test
	public void aboutShowsAndReturnsToTheMainMenu() {
		toMainMenu().choose(4);
		assertEquals(44, game.screenId);
		assertEquals(4, d.until(4, 300));
	}

	@Test
	public void tipsPageForwardSkippingTheHiddenOnesAndWrap() {
		toMainMenu().choose(5);
		assertEquals(100, game.screenId);
		assertEquals(8, game.optionFlags & 8);
		assertEquals(game.getText(155), d.text(3));
		// Item 0 pages forward, passing over 105 and 106 and wrapping from 112 to 100.
		for (int id : new int[]{101, 102, 103, 104, 107, 108, 109, 110, 111, 112, 100}) {
			d.choose(0);
			assertEquals(id, game.screenId);
		}
		d.choose(2);
		assertEquals(7, game.screenId);
		d.press('*');
		d.choose(5);
		d.choose(1);
		assertEquals(4, game.screenId);
	}

	@Test
	public void recordsListEveryRecordAndScroll() {
		game.bestScore = 70;
		game.wins = 3;
		game.losses = 2;
		toMainMenu().choose(2);
		assertEquals(30, game.screenId);
		String text = d.text(9);
		assertTrue(text, text.contains("Best round: 70") && text.contains("won 3, lost 2") && text.contains("Holes in one: 0"));
		d.frames(4);
		// Four frames of 64 open the content fully.
		assertEquals(256, game.slideProgress);
		d.keys("888888");
		// Down to the bottom clamp, then back up to 0.
		assertEquals(game.contentHeight - game.panelTargetY + 3, game.scrollOffset);
		d.keys("22222222");
		assertEquals(0, game.scrollOffset);
		d.press('5').frames(4);
		assertEquals(0, game.slideProgress);
		d.press('#').frames(4);
		assertEquals(256, game.slideProgress);
		d.press('*');
		assertEquals(4, game.screenId);
	}

	@Test
	public void proShopSellsALevelForItsPriceUpToLevelFour() {
		game.score = 1200;
		toMainMenu().choose(1);
		assertEquals(9, game.screenId);
		d.choose(2);
		assertEquals(31, game.screenId);
		assertEquals(2, game.visiblePanelCount);
		// Three buys cost 200, 300 and 500; at level 4 the screen keeps one panel with text 113.
		d.choose(1);
		assertEquals(1000, game.score);
		assertEquals(2, d.canvas.upgrades[2]);
		d.choose(1);
		assertEquals(700, game.score);
		d.choose(1);
		assertEquals(200, game.score);
		assertEquals(4, d.canvas.upgrades[2]);
		assertEquals(1, game.visiblePanelCount);
		assertEquals(game.getText(113), d.text(9));
		d.choose(0);
		game.score = 150;
		d.choose(0);
		assertEquals(1, game.visiblePanelCount);
		d.press('*').press('*');
		assertEquals(4, game.screenId);
	}

	@Test
	public void optionsMoneyUpgradesAndRecordsSurviveARestart() {
		game.score = 500;
		game.longestDrive = 260 * 100;
		toMainMenu().choose(3);
		d.choose(1);
		d.choose(0);
		d.choose(1).choose(0).choose(1);
		assertEquals(300, game.score);
		d.press('*').press('*');
		assertEquals(4, game.screenId);
		// A driver built without clearing the store reads back the saved options, money, upgrades
		// and records.
		GameDriver again = new GameDriver(false);
		assertEquals(1, again.game.optionFlags & 1);
		assertEquals(300, again.game.score);
		assertEquals(2, again.canvas.upgrades[0]);
		assertEquals(26000, again.game.longestDrive);
	}

	@Test
	public void exitAsksThenSavesAndEnds() {
		toMainMenu().choose(6);
		assertEquals(33, game.screenId);
		d.choose(0);
		assertEquals(4, game.screenId);
		d.choose(6);
		game.score = 42;
		d.choose(1);
		assertEquals(45, game.screenId);
		// Screen 45 ends the MIDlet on its tenth frame, leaving it paused.
		d.frames(10);
		assertTrue(game.paused);
		assertEquals(42, new GameDriver(false).game.score);
	}

	@Test
	public void menusWrapBothWaysAndNeverGoNegative() {
		// From item 5 down to 6, then down again wraps to 0 with listScroll at 0.
		toMainMenu().keys("8");
		d.frames(4);
		assertEquals(6, d.current());
		d.keys("8");
		d.frames(4);
		assertEquals(0, d.current());
		assertEquals(0, game.listScroll);
		// Up from item 0 wraps to item 6 without listScroll going below 0.
		d.press('2');
		assertTrue(game.listScroll >= 0);
		d.frames(4);
		assertEquals(6, d.current());
		assertEquals(6 << 8, game.listScroll);
	}

	@Test
	public void starGoesBackToEachMenusParent() {
		toMainMenu().press('*');
		assertEquals(33, game.screenId);
		d.press('*');
		assertEquals(4, game.screenId);
		// A round under way in mode 0, for screen 32.
		game.currentHoles[0] = 0;
		// Pairs of a screen and where its back key leads.
		int[][] backs = {{7, 4}, {6, 4}, {30, 4}, {9, 4}, {100, 4}, {10, 7}, {11, 7}, {27, 32}, {32, 7}, {62, 22}, {26, 22}};
		for (int[] back : backs) {
			d.canvas.gameMode = 0;
			game.setScreen(back[0]);
			d.frames(4);
			if (game.slideProgress == 256) {
				d.press('5').frames(4);
			}
			d.press('*');
			assertEquals("back from " + back[0], back[1], game.screenId);
		}
		assertFalse(game.paused);
	}
}
