/*
 * Builds one MIDlet through GameDriver and checks menu panels two ways: a word-wrapped label's
 * height and line widths follow the first font and its mode, and switching to screen 21 with the
 * ball three units below the hole leaves the first panel in mode 4 with the hole texts.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * MenuPanel as the screens build it.
 */
public class PanelTest {
	final GameDriver d = new GameDriver(true);
	final JavaGolfMIDlet game = d.game;

	@Test
	public void aWrappedLabelIsAsTallAsItsLinesAndEachLineFits() {
		// Every wrapped line must stay within the 88 width passed in, and the height is the line
		// count times one font height.
		MenuPanel label = game.createLabel(130, 0, 88);
		int lines = label.lineFonts.length;
		assertTrue(lines > 3);
		assertEquals(lines * game.fonts[0].getHeight(), label.getHeight());
		assertEquals(88, label.getWidth());
		for (int k = 0; k < lines; ++k) {
			assertTrue(label.lineWidths[k] <= 88);
		}
		// As asserted next, mode 4 adds four to the wrapped height, and mode 0 makes the label
		// report a height of zero.
		label.mode = 4;
		assertEquals(lines * game.fonts[0].getHeight() + 4, label.getHeight());
		label.mode = 0;
		assertEquals(0, label.getHeight());
	}

	@Test
	public void theHoleBoxSurvivesTheSwitchToTheGreenCloseUp() {
		d.canvas.gameMode = 0;
		game.currentHoles[0] = 0;
		d.canvas.loadCourse(game.courseOffsets[0], game.courseOffsets[1], true);
		d.canvas.renderCourse(true);
		d.canvas.ballY[0] = d.canvas.holeY + (3 << 8);
		game.optionFlags = 2;
		game.setScreen(21);
		assertEquals(1, d.canvas.viewMode);
		assertEquals(false, d.canvas.overheadView);
		assertEquals(21, game.screenId);
		assertEquals(4, game.panels[0].mode);
		assertTrue(d.text(0).startsWith(game.fillPlaceholder(game.getText(57), "1")));
		assertTrue(d.text(0).contains(game.getText(144)));
	}
}
