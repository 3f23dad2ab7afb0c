/*
 * Loads the game's data through a fresh MIDlet and checks it: texts and their placeholders, six
 * screen layouts and their item counts, par, and for each of the 18 holes its tee, cup, length
 * against par and that a straight full shot stays in play. A last test checks that full shots with
 * three clubs carry close to clubDistance.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The data files as the MIDlet loads them: texts, layouts, clubs and the 18 holes.
 */
public class DataTest {
	final GameDriver d = new GameDriver(true);
	final JavaGolfMIDlet game = d.game;
	final GolfCanvas canvas = d.canvas;

	@Test
	public void everyTextAndLayoutLoads() {
		assertEquals("Back", game.getText(10));
		assertEquals("Golf in your pocket", game.getText(18));
		// Each of these texts must carry the %N placeholder.
		for (int id : new int[]{9, 40, 41, 45, 47, 48, 49, 51, 57, 58, 59, 60, 87, 88, 104, 105, 106, 107, 109, 110, 115,
				118, 122, 135}) {
			assertTrue("text " + id, game.getText(id).contains("%N"));
		}
		assertTrue(game.getText(180).startsWith("Records keep"));
		assertTrue(game.getText(198).startsWith("The last hole"));
		// Pairs of offset and length for loadScreenLayout, matched with the visible item counts
		// below.
		int[] layouts = {12332, 17, 12349, 15, 12364, 17, 12381, 11, 12392, 15, 12407, 9};
		int[] counts = {7, 6, 1, 4, 6, 3};
		for (int i = 0; i < 6; ++i) {
			game.loadScreenLayout(layouts[2 * i], layouts[2 * i + 1]);
			assertEquals(counts[i], game.visiblePanelCount);
			for (int item = 0; item < counts[i]; ++item) {
				assertTrue(d.text(item).length() > 0);
			}
		}
		// Par over 18 holes is 72, two nines of 36.
		assertEquals(36 + 36, sum(game.parValues));
	}

	static int sum(byte[] values) {
		int total = 0;
		for (byte value : values) {
			total += value;
		}
		return total;
	}

	@Test
	public void everyHoleLoadsAndAStraightFullShotStaysInBounds() {
		// random is static, so a fixed seed makes loading and rendering repeatable.
		GolfCanvas.random.setSeed(7);
		for (int h = 0; h < 18; ++h) {
			canvas.gameMode = 0;
			canvas.loadCourse(game.courseOffsets[2 * h], game.courseOffsets[2 * h + 1], true);
			canvas.renderCourse(false);
			canvas.renderCourse(true);
			assertEquals("tee of hole " + h, 1, canvas.terrain);
			int length = game.computeDistance(canvas.holeX - canvas.teeX, canvas.holeY - canvas.teeY) >> 8;
			int par = game.parValues[h];
			// Par 3 holes are under 190, par 4 between 330 and 440, longer par over 470.
			assertTrue("length of hole " + h, par == 3 ? length < 190 : (par == 4 ? length > 330 && length < 440 : length > 470));
			canvas.ballX[0] = canvas.holeX;
			canvas.ballY[0] = canvas.holeY;
			canvas.findTerrain();
			assertEquals("cup of hole " + h, 8, canvas.terrain);
			canvas.ballX[0] = canvas.teeX;
			canvas.ballY[0] = canvas.teeY;
			canvas.chooseAim();
			fullShot();
			assertTrue("hole " + h + " club " + canvas.activeClub, canvas.terrain != -2);
		}
	}

	/**
	 * Full power 256 with spin 64, the straight value a needle stopped at 180 gives, no wind and
	 * no bounce; moveBall runs until it reports the ball stopped.
	 */
	void fullShot() {
		canvas.airWind[0] = 0;
		canvas.greenWind[0] = 0;
		canvas.swingPower = 256;
		canvas.spinAmount = 64;
		canvas.bounce = 0;
		canvas.launchBall();
		while (canvas.moveBall()) {
		}
	}

	@Test
	public void aFullShotGoesAboutTheClubsDistance() {
		for (int club : new int[]{0, 8, 14}) {
			canvas.loadCourse(game.courseOffsets[2 * 3], game.courseOffsets[2 * 3 + 1], true);
			// Moves the ball 10 units along -y on hole 3 and recomputes its terrain before the
			// shot.
			canvas.ballY[0] -= 10 << 8;
			canvas.findTerrain();
			canvas.headings[0] = 0;
			canvas.clubIndex[0] = (byte) club;
			fullShot();
			int yards = game.computeDistance(canvas.ballX[0] - canvas.startX, canvas.ballY[0] - canvas.startY) >> 8;
			assertTrue("club " + club + " went " + yards, Math.abs(yards - canvas.clubDistance(club)) < 15);
		}
	}
}
