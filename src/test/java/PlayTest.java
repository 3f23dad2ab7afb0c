/*
 * Plays holes and rounds by pressing keys through GameDriver on a fresh MIDlet and canvas per
 * test, then asserts screen ids, the stroke and hole-flag tables, cash and records after each
 * step. play and leave walk through menus and past screens that wait for a key, while rollFrom
 * places the ball and sets the putter directly before a swing. strokeTable is read in rows of 18
 * holes per round kind: 0 for tour, 18 for the Pro's clubs, 36 and 72 for the player and the Pro
 * in versus, 54 and 90 for two players, 72 again for practice.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Holes and rounds in every mode, played with keys on the real MIDlet.
 */
public class PlayTest {
	final GameDriver d = new GameDriver(true);
	final JavaGolfMIDlet game = d.game;
	final GolfCanvas canvas = d.canvas;

	{
		// JUnit makes a new instance per test, so this seeds the shared static generator anew for
		// each test, after the driver is built, and wind and the Pro's strokes repeat between
		// runs.
		GolfCanvas.random.setSeed(11);
	}

	/**
	 * From the start to the first aim of a new round in play menu item {@code item}.
	 */
	GameDriver play(int item) {
		// Three presses of 5, then item 0 of the first menu, then the given item of the menu that
		// follows.
		d.keys("555").choose(0).choose(item);
		return d;
	}

	/**
	 * Any key until the screen changes from {@code id}.
	 */
	GameDriver leave(int id) {
		// The 30-press cap keeps a screen that never changes from hanging the test; the caller's
		// next assertion then fails instead.
		for (int i = 0; i < 30 && game.screenId == id; ++i) {
			d.press('5');
		}
		return d;
	}

	@Test
	public void tourHoleGoesFromIntroThroughShotAndEventsToTheNextHole() {
		play(0);
		assertEquals(34, game.screenId);
		leave(34);
		assertEquals(21, game.screenId);
		leave(21);
		assertEquals(13, game.screenId);
		// With this wind value zeroed, the 268 swing lands the same way on every run.
		canvas.airWind[0] = 0;
		d.swing(268);
		assertEquals(24, game.screenId);
		assertEquals(1, game.strokeTable[0]);
		assertEquals(game.getText(61), d.text(0).substring(0, game.getText(61).length()));
		// A fairway hit earns 2, the first entry of the cash table MakeData writes.
		assertEquals(2, game.cash);
		leave(24);
		assertTrue(game.longestDrive > 0);
		assertEquals(21, game.screenId);
		d.putt();
		assertEquals(2, game.strokeTable[0]);
		leave(24);
		// Hole 0 is a par 4 holed in 2, an eagle, so its 25 from the cash table joins the earlier
		// 2.
		assertEquals(2 + 25, game.cash);
		assertEquals(38, game.screenId);
		assertEquals(1, game.holeFlags[0]);
		leave(38);
		assertEquals(34, game.screenId);
		assertEquals(1, game.currentHoles[0]);
	}

	@Test
	public void tourRoundEndsWithThePrizeGoingIntoTheMoney() {
		play(0);
		// Jumping to hole 17 with preset cash and score lets one putt end the round.
		game.gameLoop.startHole(17);
		game.cash = 40;
		game.score = 100;
		d.putt();
		leave(24);
		assertEquals(28, game.screenId);
		assertEquals(-1, game.currentHoles[0]);
		assertEquals(1, game.bestScore);
		assertEquals(1, game.birdieCount);
		leave(28);
		assertEquals(39, game.screenId);
		assertEquals(game.fillPlaceholder(game.getText(122), "125"), d.text(1));
		leave(39);
		assertEquals(4, game.screenId);
		// The 125 prize goes onto the preset score of 100, giving 225, and cash goes back to 0.
		assertEquals(225, game.score);
		assertEquals(0, game.cash);
	}

	@Test
	public void versusThePlayerAndTheProScoreEachHoleAndTheRoundIsCounted() {
		play(2);
		leave(34);
		leave(21);
		d.putt();
		assertEquals(24, game.screenId);
		// Row 72 holds the Pro's strokes for hole 0, drawn from the seeded generator.
		int pro = game.strokeTable[72];
		assertTrue(pro >= 2 && pro <= 6);
		assertEquals(4, d.game.panels[0].lineFonts.length);
		// Holes 0 to 16 give the player 3 and the Pro 5; after a one-putt last hole against the
		// Pro's 4, the player totals 17 * 3 + 1 = 52 against 89, which gives the win and the best
		// score of 52.
		for (int h = 0; h < 17; ++h) {
			game.strokeTable[36 + h] = 3;
			game.strokeTable[72 + h] = 5;
			game.holeFlags[36 + h] = 1;
		}
		leave(24);
		game.gameLoop.startHole(17);
		d.putt();
		game.strokeTable[72 + 17] = 4;
		leave(24);
		assertEquals(46, game.screenId);
		leave(46);
		assertEquals(game.getText(119), d.text(1));
		assertEquals(1, game.wins);
		assertEquals(52, game.bestScore);
	}

	@Test
	public void prosClubsRoundAddsUpItsOwnRowWhileAVersusRoundIsUnderWay() {
		// A versus round left at hole 3 must not affect this round, which keeps its own strokes in
		// row 18.
		game.currentHoles[2] = 3;
		play(3);
		assertEquals(1, canvas.gameMode);
		// 280 is the driver's largest distance in MakeData's club table.
		assertEquals(280, canvas.clubDistance(0));
		for (int h = 0; h < 17; ++h) {
			game.strokeTable[18 + h] = (short) (game.parValues[h] + 1);
			game.holeFlags[18 + h] = 1;
		}
		game.gameLoop.startHole(17);
		d.putt();
		leave(24);
		assertEquals(28, game.screenId);
		leave(28);
		// Holes 0 to 16 are each one over par and hole 17 takes one stroke, so the total against
		// par is 17 - (par - 1); with hole 17's par of 4 that is 14.
		assertEquals(game.formatScore(17 - (game.parValues[17] - 1)), d.text(1));
	}

	@Test
	public void twoPlayersTakeTurnsWithTheirOwnBallsAndBothHoleOut() {
		play(4);
		assertEquals(11, game.screenId);
		d.choose(0);
		leave(34);
		assertEquals(36, game.screenId);
		leave(36);
		leave(21);
		canvas.airWind[6] = 0;
		d.swing(268);
		leave(24);
		assertEquals(1, canvas.currentPlayer);
		assertEquals(1, game.strokeTable[54]);
		// The second player's ball, in slot 3, still sits on the tee after the first player's
		// drive.
		assertEquals(canvas.teeY, canvas.ballY[3]);
		leave(36);
		leave(21);
		d.putt();
		assertEquals(1, game.strokeTable[90]);
		leave(24);
		assertEquals(0, canvas.currentPlayer);
		leave(36);
		leave(21);
		d.putt();
		leave(24);
		assertEquals(38, game.screenId);
		assertEquals(2, game.strokeTable[54]);
		leave(38);
		assertEquals(11, game.screenId);
		assertEquals(1, game.holeFlags[54]);
		d.choose(0);
		assertEquals(11, game.screenId);
		// After choose(0) leaves screen 11 in place, '#', four frames and '6' change the choice so
		// that hole 1 starts for this mode.
		d.press('#').frames(4).press('6').choose(0);
		assertEquals(1, game.currentHoles[3]);
	}

	@Test
	public void practiceShowsEachShotAndCountsNothing() {
		play(1);
		assertEquals(10, game.screenId);
		// Two presses of 6 move to hole 2, as currentHoles[4] then shows.
		d.press('6').press('6');
		d.choose(0);
		assertEquals(13, game.screenId);
		assertEquals(2, game.currentHoles[4]);
		d.swing(228);
		assertEquals(18, game.screenId);
		assertTrue(d.text(3).startsWith("Shot: "));
		d.press('5');
		d.choose(1);
		assertEquals(13, game.screenId);
		assertEquals(canvas.teeY, canvas.ballY[4]);
		d.swing(228);
		int y = canvas.ballY[4];
		assertEquals(1, canvas.terrain);
		d.press('5').choose(0);
		assertEquals(y, canvas.ballY[4]);
		// Row 4 is practice's, and hole 2 still has no strokes after two swings.
		assertEquals(0, game.strokeTable[4 * 18 + 2]);
	}

	/**
	 * Rolls the ball with the putter from (x, y), in 256ths of a course unit, along heading.
	 */
	void rollFrom(int x, int y, int heading) {
		leave(34);
		leave(21);
		canvas.ballX[0] = x;
		canvas.ballY[0] = y;
		// chooseAim runs first so that the heading written next replaces whatever it picked; club
		// 16 is the putter in MakeData's club table.
		canvas.chooseAim();
		canvas.headings[0] = (short) heading;
		canvas.clubIndex[0] = 16;
		d.swing(268);
	}

	@Test
	public void aFastPuttThatLipsOutIsTurnedAsideAndKeepsItsSpeed() {
		play(0);
		canvas.greenWind[0] = 0;
		rollFrom(canvas.holeX - (3 << 8), canvas.holeY + (3 << 8), 45);
		// along is the speed per axis on the untouched 45-degree line; the asserts require a
		// changed direction and a squared speed at least 99% of 2 * along².
		int along = canvas.sin(45) << 6;
		long speed = (long) canvas.velocityX * canvas.velocityX + (long) canvas.velocityY * canvas.velocityY;
		assertTrue(canvas.velocityX != along || canvas.velocityY != -along);
		assertTrue(speed >= 2L * along * along * 99 / 100);
	}

	@Test
	public void waterCostsAStrokeAndOffersADropOrAReplay() {
		play(0);
		game.gameLoop.startHole(2);
		// Hole 2 gets a pond 24 units below the green in MakeData, so a roll from 30 units below
		// the hole ends in terrain 3, the water type.
		rollFrom(canvas.holeX, canvas.holeY + (30 << 8), 0);
		assertEquals(3, canvas.terrain);
		assertEquals(game.getText(66), d.text(0).substring(0, game.getText(66).length()));
		leave(24);
		assertEquals(25, game.screenId);
		d.choose(0);
		assertEquals(21, game.screenId);
		assertEquals(2, game.strokeTable[2]);
		assertEquals(canvas.restY, canvas.ballY[0]);
	}

	@Test
	public void outOfBoundsCostsAStrokeAndGoesBackToTheShotsStart() {
		play(0);
		// Starting 60 units up the course at X 128 on heading -90 ends out of bounds; the penalty
		// makes 2 strokes and the ball returns to X 128.
		rollFrom(128, -60 << 8, -90);
		assertEquals(-2, canvas.terrain);
		leave(24);
		assertEquals(2, game.strokeTable[0]);
		assertEquals(128, canvas.ballX[0]);
		assertEquals(21, game.screenId);
	}

	@Test
	public void inRoundMenuShowsCardHoleInfoTipsAndQuitsKeepingTheRound() {
		play(0);
		leave(34);
		leave(21);
		d.press('*');
		assertEquals(22, game.screenId);
		assertEquals(6, game.visiblePanelCount);
		// Expected screen for each of the six in-round menu items; each branch presses what that
		// screen needs to come back to 22.
		int[] screens = {13, 60, 26, 23, 35, 9};
		for (int item = 0; item < 6; ++item) {
			d.choose(item);
			assertEquals(screens[item], game.screenId);
			if (item == 1) {
				d.choose(1);
			} else if (item == 2) {
				d.choose(0);
			} else if (item == 5) {
				d.press('*');
			} else {
				d.press(item == 0 ? '*' : '5');
			}
			assertEquals("item " + item + " frameCounter " + game.frameCounter, 22, game.screenId);
		}
		// Items 2 then 1 quit to screen 4, and the tour is still at hole 0.
		d.choose(2).choose(1);
		assertEquals(4, game.screenId);
		assertEquals(0, game.currentHoles[0]);
	}

	@Test
	public void anUnfinishedRoundContinuesWhereItWasAlsoAfterARestart() {
		play(0);
		leave(34);
		leave(21);
		canvas.airWind[0] = 0;
		d.swing(268);
		leave(24);
		int x = canvas.ballX[0];
		int y = canvas.ballY[0];
		d.press('5').press('*').choose(2).choose(1);
		// A second driver, built with false, starts a new MIDlet that offers the unfinished round
		// on screen 32 and restores the ball and the one stroke.
		GameDriver again = new GameDriver(false);
		again.keys("555").choose(0).choose(0);
		assertEquals(32, again.game.screenId);
		again.choose(0);
		assertEquals(x, again.canvas.ballX[0]);
		assertEquals(y, again.canvas.ballY[0]);
		assertEquals(1, again.game.strokeTable[0]);
		// This key path reaches screen 27, whose item 1 restarts the round at the tee with no
		// strokes.
		again.keys("55").press('*').choose(2).choose(1).choose(0).choose(0).choose(1);
		assertEquals(27, again.game.screenId);
		again.choose(1);
		assertEquals(0, again.game.strokeTable[0]);
		assertEquals(again.canvas.teeY, again.canvas.ballY[0]);
	}

	@Test
	public void pausingWhileAimingShowsThePauseScreenAndAKeyGoesBack() {
		play(0);
		leave(34);
		leave(21);
		// pauseApp and startApp around a few frames must land on screen 12, and any key, here 3,
		// returns to 13.
		game.pauseApp();
		d.frames(2);
		game.startApp();
		d.frames(1);
		assertEquals(12, game.screenId);
		d.press('3');
		assertEquals(13, game.screenId);
	}
}
