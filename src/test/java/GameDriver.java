import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Drives the real MIDlet inside MicroEmulator's headless launcher: keys go to the canvas, and
 * frames of the game loop are run one at a time, each followed by a paint into an image of the
 * 96 x 65 screen.
 */
public class GameDriver {
	static boolean launched;
	static GameDriver last;
	public final JavaGolfMIDlet game;
	public final GolfCanvas canvas;
	public final Image screen;

	/**
	 * Starts the MIDlet as the phone would; with {@code fresh}, from an empty record store.
	 */
	public GameDriver(boolean fresh) {
		synchronized (GameDriver.class) {
			if (!launched) {
				System.setProperty("java.awt.headless", "true");
				Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system", "JavaGolfMIDlet"});
				((JavaGolfMIDlet) MIDletBridge.getCurrentMIDlet()).destroyApp(true);
				launched = true;
			}
		}
		// The display shows and hides canvases on its own thread, and a game saves when its canvas
		// is hidden: let the last game's display settle, so that nothing it saves reaches this one.
		if (last != null) {
			settle(last.game);
		}
		if (fresh) {
			forget();
		}
		screen = Image.createImage(96, 65);
		game = new JavaGolfMIDlet();
		game.timer.cancel();
		canvas = game.gameCanvas;
		game.startApp();
		settle(game);
		if (fresh) {
			forget();
		}
		last = this;
	}

	static void settle(JavaGolfMIDlet game) {
		final Object done = new Object();
		synchronized (done) {
			game.display.callSerially(() -> {
				synchronized (done) {
					done.notify();
				}
			});
			try {
				done.wait(5000);
			} catch (InterruptedException e) {
			}
		}
	}

	static void forget() {
		try {
			RecordStore.deleteRecordStore("TigerW");
		} catch (Exception e) {
		}
	}

	/**
	 * Runs n frames.
	 */
	public GameDriver frames(int n) {
		for (int i = 0; i < n; ++i) {
			game.gameLoop.run();
			game.paintScreen(screen.getGraphics());
		}
		return this;
	}

	/**
	 * Taps a key (a keypad digit, '*' or '#') and runs the frame that takes it, then one more.
	 */
	public GameDriver press(char key) {
		int code = key == '*' ? Canvas.KEY_STAR : (key == '#' ? Canvas.KEY_POUND : Canvas.KEY_NUM0 + key - '0');
		canvas.keyPressed(code);
		canvas.keyReleased(code);
		return frames(2);
	}

	public GameDriver keys(String keys) {
		for (char key : keys.toCharArray()) {
			press(key);
		}
		return this;
	}

	/**
	 * From aiming (13): swings, stopping the needle at angle {@code top} (188 to 268, a multiple of
	 * 8 past 180) and again at the bottom for a straight shot, then runs the flight to its end.
	 */
	public GameDriver swing(int top) {
		press('5').press('5');
		while (game.gameLoop.swingAngle + 8 < top) {
			frames(1);
		}
		press('5');
		while (game.gameLoop.swingAngle - 8 > 180) {
			frames(1);
		}
		press('5');
		while (game.screenId == 17) {
			frames(1);
		}
		return this;
	}

	/**
	 * Puts the player's ball on the green two units short of the cup with no green wind, aims
	 * and putts it in.
	 */
	public GameDriver putt() {
		int p = canvas.gameMode;
		canvas.ballX[p] = canvas.holeX;
		canvas.ballY[p] = canvas.holeY + (2 << 8);
		canvas.greenWind[p << 1] = 0;
		canvas.chooseAim();
		game.setScreen(13);
		return swing(196);
	}

	/**
	 * Picks menu item {@code item} as a player would: closes open content with 5, presses 8 until
	 * the item is highlighted, then 5.
	 */
	public GameDriver choose(int item) {
		frames(4);
		if (game.slideProgress == 256) {
			press('5').frames(4);
		}
		for (int i = 0; i < game.visiblePanelCount && current() != item; ++i) {
			press('8').frames(4);
		}
		return press('5');
	}

	/**
	 * The highlighted menu item.
	 */
	public int current() {
		return (game.listScroll + 128 >> 8) % game.visiblePanelCount;
	}

	/**
	 * Runs frames until the screen is {@code id}, at most {@code limit}; returns the screen.
	 */
	public int until(int id, int limit) {
		for (int i = 0; i < limit && game.screenId != id; ++i) {
			frames(1);
		}
		return game.screenId;
	}

	/**
	 * The text of panel i, or "" when it holds none.
	 */
	public String text(int i) {
		MenuPanel panel = game.panels[i];
		return panel.chars == null ? "" : new String(panel.chars).replace('\0', ' ');
	}

	public void save(String file) throws IOException {
		int[] rgb = new int[96 * 65];
		screen.getRGB(rgb, 0, 96, 0, 0, 96, 65);
		BufferedImage out = new BufferedImage(96, 65, BufferedImage.TYPE_INT_RGB);
		out.setRGB(0, 0, 96, 65, rgb, 0, 96);
		ImageIO.write(out, "png", new File(file));
	}
}
