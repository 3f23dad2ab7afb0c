/*
 * Loads packed binary resources and a table of localized strings when constructed, restores saved
 * progress from a record store, and then starts a GameLoopTask on a timer every 100 ms. setScreen
 * switches between numbered screens by clearing ten reusable MenuPanel slots and filling them with
 * labels, images or freshly drawn graphics, and paintScreen renders the current screenId from
 * those panels on a fixed 96 by 65 area. layoutPanels, drawPanel and drawBackground share the
 * slide-bar state (panelRestY, panelTargetY, slideProgress, listScroll, scrollOffset), so a screen
 * must call layoutPanels before those draw methods paint it. saveProgress and the constructor read
 * and write the same byte layout in the same order. The volatile inputLocked and paintBusy flags
 * hold paintScreen back while either is set.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Timer;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class JavaGolfMIDlet extends MIDlet {
	public final GolfCanvas gameCanvas;
	public GameLoopTask gameLoop;
	public Timer timer;
	public Display display;
	public boolean paused = true;
	public boolean[] keyFlags;
	public byte screenId = -1;
	/**
	 * Three raw blobs reached through one combined offset space: offsets below 12426 go to blob 0,
	 * offsets from 12426 up to 20134 go to blob 1, and offsets from 20135 up go to blob 2, as
	 * loadBytes and loadImage resolve them.
	 */
	public byte[][] resourceData;
	/**
	 * Every string is stored back to back in this array; string id runs from textOffsets[id] up to
	 * textOffsets[id + 1], so 199 strings need 200 offsets.
	 */
	public char[] textChars;
	public short[] textOffsets;
	public Font[] fonts;
	/**
	 * Ten slots that every screen reuses; setScreen clears them before it builds a new screen, so
	 * no content carries over from one screen to the next.
	 */
	public MenuPanel[] panels = new MenuPanel[10];
	public int contentHeight;
	public int totalPanelHeight;
	/**
	 * Pixel shift that drawPanel and drawBackground subtract from the content's y position;
	 * layoutPanels sets it back to 0.
	 */
	public int scrollOffset;
	public int panelRestY;
	public int panelTargetY;
	/**
	 * Runs from 0 (collapsed) to 256 (fully open) and places the bar between panelRestY and
	 * panelTargetY; for example, progress 128 with rest 37 and target 49 puts the bar at 37 + (128
	 * * 12 >> 8) = 43.
	 */
	public int slideProgress;
	public int slideStep;
	public int frameCounter;
	public int selectionOffset;
	public boolean showTab;
	public Image spriteSheet;
	public Image titleImage;
	public int animTick;
	public int selectedIndex;
	public int previousScreenId;
	public int highlightIndex;
	/**
	 * Fixed point with 8 fraction bits: listScroll >> 8 is the list panel in focus and the low
	 * byte is how far the scroll has moved toward the next one, so 256 focuses panel 1 and 1280
	 * focuses panel 5.
	 */
	public int listScroll;
	public int visiblePanelCount;
	public int focusColumn;
	/**
	 * One byte per panel slot, taken from the screen layout data by loadScreenLayout and set to -1
	 * whenever setScreen clears the slots.
	 */
	public byte[] panelData = new byte[10];
	public byte[] clubMinRange;
	public byte[] clubMaxRange;
	public int[] courseOffsets;
	public byte[] parValues;
	/**
	 * One pending flag for each of the 21 cash deltas that screen 24 loads; each call to
	 * setScreen(24) applies and clears only the first flag it finds.
	 */
	public boolean[] eventFlags = new boolean[21];
	public boolean saveNeeded;
	public Image closedTabImage;
	public Image openTabImage;
	/**
	 * paintScreen spins while this flag or paintBusy is set, and takes paintBusy for itself while
	 * it draws.
	 */
	public volatile boolean inputLocked;
	public volatile boolean paintBusy;
	/**
	 * Bit 1 switches formatDistance and the shot gauge to their other distance branch, and bit 2
	 * labels the options screen and stops screen 21 from turning into 34. Bits 4 and 8 are set
	 * once screens 17, 60 and up, or 100 and up have been shown, and bit 8 changes the start
	 * position of the list on screen 4.
	 */
	public byte optionFlags;
	public int score;
	public int cash;
	/**
	 * Five rows of 18 holes, indexed as gameMode * 18 + hole; screen 11 reads row 3 (offset 54).
	 */
	public byte[] holeFlags = new byte[90];
	/**
	 * The current hole for each gameMode; -1 means no hole is in progress, and computeRoundScore
	 * counts it as all 18 holes.
	 */
	public byte[] currentHoles = new byte[5];
	/**
	 * Six rows of 18 per-hole stroke counts; row 4 (offset 72) holds the simulated scores that
	 * screen 24 writes in gameMode 2.
	 */
	public short[] strokeTable = new short[108];
	public short[] bestScores = new short[18];
	public int wins;
	public int losses;
	public int bestScore;
	public int birdieCount;
	public int longestDrive;
	public int longestShot;

	/**
	 * The steps must run in this order: the resource blobs and strings first, then the values cut
	 * from them, then the canvas, because resetGameState and the save loading both write into
	 * gameCanvas, then the panel slots that setScreen needs.
	 */
	public JavaGolfMIDlet() {
		System.gc();
		this.textChars = new char[7500];
		this.resourceData = new byte[3][];
		// The three sizes chain into the combined offset space: 12426 + 7709 = 20135, where blob 2
		// begins.
		this.resourceData[0] = new byte[12426];
		this.resourceData[1] = new byte[7709];
		this.resourceData[2] = new byte[5770];
		this.textOffsets = new short[200];
		this.keyFlags = new boolean[12];
		this.fonts = new Font[3];
		this.fonts[0] = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		this.fonts[1] = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		this.fonts[2] = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_LARGE);

		try {
			InputStream gnrl = this.getClass().getResourceAsStream("/gnrl");
			gnrl.read(this.resourceData[0], 0, 12426);
			gnrl.close();
			InputStream en = this.getClass().getResourceAsStream("/en");
			DataInputStream textReader = new DataInputStream(en);

			int i;
			char[] chars;
			// Strings 0 to 180 come from "/en" as length-prefixed readUTF records. textOffsets[0]
			// stays at its default of 0, and each pass writes the start of the next string, so i
			// finishes at 181.
			for (i = 0; i < 181; ++i) {
				chars = textReader.readUTF().toCharArray();
				System.arraycopy(chars, 0, this.textChars, this.textOffsets[i], chars.length);
				this.textOffsets[i + 1] = (short) (this.textOffsets[i] + chars.length);
			}

			en.close();
			System.gc();
			// "/crs" holds blob 1 and blob 2 as raw bytes first; wrapping the same stream in a
			// DataInputStream afterwards carries on reading strings 181 to 198 straight after
			// those bytes.
			InputStream crs = this.getClass().getResourceAsStream("/crs");
			crs.read(this.resourceData[1], 0, 7709);
			crs.read(this.resourceData[2], 0, 5770);
			textReader = new DataInputStream(crs);

			// i keeps its value of 181 from the first loop, so these strings follow on from the
			// "/en" ones in the same tables.
			while (i < 199) {
				chars = textReader.readUTF().toCharArray();
				System.arraycopy(chars, 0, this.textChars, this.textOffsets[i], chars.length);
				this.textOffsets[i + 1] = (short) (this.textOffsets[i] + chars.length);
				++i;
			}

			// If any step throws, the catch swallows it and loading goes on; the arrays keep
			// whatever they held by that point.
			crs.close();
		} catch (Exception e) {
		}

		System.gc();
		// For example, 25707 is at or above 20135, so courseOffsets is read from blob 2 at 25707 -
		// 20135 = 5572, and its 144 bytes become 36 big-endian ints.
		this.clubMinRange = this.loadBytes(12158, 17);
		this.clubMaxRange = this.loadBytes(12175, 17);
		this.courseOffsets = this.loadInts(25707, 144);
		this.parValues = this.loadBytes(25851, 18);
		this.spriteSheet = this.loadImage(3644, 1998);
		this.titleImage = this.loadImage(24250, 1441);
		this.closedTabImage = this.loadImage(0, 226);
		this.openTabImage = this.loadImage(226, 234);
		System.gc();
		this.gameCanvas = new GolfCanvas(this);
		// Defaults go in first, so a missing or unreadable record leaves a fresh game state.
		this.resetGameState();

		try {
			// Opening with false throws when the store does not exist; the catch below then keeps
			// the defaults.
			RecordStore store = RecordStore.openRecordStore("TigerW", false);
			ByteArrayInputStream saved = new ByteArrayInputStream(store.getRecord(1));
			store.closeRecordStore();
			// A leading 3 marks the record format; a record that starts with any other byte is
			// ignored.
			if (saved.read() == 3) {
				this.optionFlags = (byte) saved.read();
				this.gameCanvas.currentPlayer = (byte) saved.read();
				// Multi-byte fields are little-endian: low byte first, each higher byte shifted up
				// by 8 more bits.
				this.cash = (saved.read() & 255) + ((saved.read() & 255) << 8);
				this.wins = (saved.read() & 255) + ((saved.read() & 255) << 8);
				this.losses = (saved.read() & 255) + ((saved.read() & 255) << 8);
				this.bestScore = (saved.read() & 255) + ((saved.read() & 255) << 8);
				this.birdieCount = (saved.read() & 255) + ((saved.read() & 255) << 8);
				this.longestShot = (saved.read() & 255) + ((saved.read() & 255) << 8) + ((saved.read() & 255) << 16);
				this.score = (saved.read() & 255) + ((saved.read() & 255) << 8) + ((saved.read() & 255) << 16);
				this.longestDrive = (saved.read() & 255) + ((saved.read() & 255) << 8) + ((saved.read() & 255) << 16)
						+ ((saved.read() & 255) << 24);
				// Each read(byte[]) fills as many bytes as the array holds, so the field order and
				// the array lengths here must match saveProgress exactly.
				saved.read(this.holeFlags);
				saved.read(this.currentHoles);
				saved.read(this.gameCanvas.upgrades);
				saved.read(this.gameCanvas.clubIndex);
				saved.read(this.gameCanvas.airWind);
				saved.read(this.gameCanvas.greenWind);

				int i;
				// Shorts come back through a (short) cast, so a bestScores entry of -1, saved as
				// two 255 bytes, reads back as 65535 and casts to -1 again.
				for (i = 0; i < 108; ++i) {
					this.strokeTable[i] = (short) ((saved.read() & 255) + ((saved.read() & 255) << 8));
				}

				for (i = 0; i < 18; ++i) {
					this.bestScores[i] = (short) ((saved.read() & 255) + ((saved.read() & 255) << 8));
				}

				for (i = 0; i < 5; ++i) {
					this.gameCanvas.headings[i] = (short) ((saved.read() & 255) + ((saved.read() & 255) << 8));
				}

				for (i = 0; i < 6; ++i) {
					this.gameCanvas.ballX[i] = (saved.read() & 255) + ((saved.read() & 255) << 8)
												+ ((saved.read() & 255) << 16) + ((saved.read() & 255) << 24);
					this.gameCanvas.ballY[i] = (saved.read() & 255) + ((saved.read() & 255) << 8)
												+ ((saved.read() & 255) << 16) + ((saved.read() & 255) << 24);
				}

				// cash is stored as a signed 16-bit value
				if (this.cash > 32767) {
					// For example, a cash of -5 is saved as bytes 251 and 255 and read back as
					// 65531, and subtracting 65536 gives -5 again.
					this.cash -= 65536;
				}
			}
		} catch (Exception e) {
		}

		for (int i = 0; i < 10; ++i) {
			this.panels[i] = new MenuPanel(this, 0, 0);
		}

		// gameLoop is still null at this point; this call works because screen 0 never touches
		// gameLoop.
		this.setScreen(0);
		this.display = Display.getDisplay(this);
		this.timer = new Timer();
		this.gameLoop = new GameLoopTask(this);
		// The task starts at once and then repeats every 100 ms until destroyApp cancels the
		// timer.
		this.timer.schedule(this.gameLoop, 0L, 100L);
	}

	/**
	 * For example, id 0 spans from textOffsets[0] = 0 up to textOffsets[1], the length of the
	 * first string read.
	 */
	public final String getText(int id) {
		return new String(this.textChars, this.textOffsets[id],
				this.textOffsets[id + 1] - this.textOffsets[id]);
	}

	/**
	 * Resets upgrades, hole progress, best scores and records, but leaves cash, score,
	 * optionFlags, holeFlags and strokeTable untouched.
	 */
	public final void resetGameState() {

		for (int i = 0; i < 4; ++i) {
			// Every upgrade starts at level 1; allUpgradesBought looks for all four at level 4.
			this.gameCanvas.upgrades[i] = 1;
		}

		for (int i = 0; i < 5; ++i) {
			this.currentHoles[i] = -1;
		}

		for (int i = 0; i < 18; ++i) {
			this.bestScores[i] = -1;
		}

		this.wins = 0;
		this.losses = 0;
		this.birdieCount = 0;
		this.longestDrive = 0;
		this.longestShot = 0;
		// Starts high, so the first real score recorded is lower than it.
		this.bestScore = 999;
	}

	/**
	 * Deleting the store first means the fresh store holds a single record, which gets id 1, the
	 * id the constructor reads back.
	 */
	public final void saveProgress() {
		try {
			RecordStore.deleteRecordStore("TigerW");
		} catch (Exception e) {
		}

		try {
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			// The format byte that the constructor checks for before it reads anything else.
			stream.write(3);
			stream.write(this.optionFlags);
			stream.write(this.gameCanvas.currentPlayer);
			// write(int) keeps only the low 8 bits, so each shift by 8 emits the next byte up,
			// least significant first.
			stream.write(this.cash);
			stream.write(this.cash >> 8);
			stream.write(this.wins);
			stream.write(this.wins >> 8);
			stream.write(this.losses);
			stream.write(this.losses >> 8);
			stream.write(this.bestScore);
			stream.write(this.bestScore >> 8);
			stream.write(this.birdieCount);
			stream.write(this.birdieCount >> 8);
			// longestShot and score take 3 bytes each, so values from 2^24 up lose their top byte;
			// longestDrive takes all 4.
			stream.write(this.longestShot);
			stream.write(this.longestShot >> 8);
			stream.write(this.longestShot >> 16);
			stream.write(this.score);
			stream.write(this.score >> 8);
			stream.write(this.score >> 16);
			stream.write(this.longestDrive);
			stream.write(this.longestDrive >> 8);
			stream.write(this.longestDrive >> 16);
			stream.write(this.longestDrive >> 24);
			stream.write(this.holeFlags);
			stream.write(this.currentHoles);
			stream.write(this.gameCanvas.upgrades);
			stream.write(this.gameCanvas.clubIndex);
			stream.write(this.gameCanvas.airWind);
			stream.write(this.gameCanvas.greenWind);

			int i;
			// The order of these loops must stay the same as the reading loops in the constructor.
			for (i = 0; i < 108; ++i) {
				stream.write(this.strokeTable[i]);
				stream.write(this.strokeTable[i] >> 8);
			}

			for (i = 0; i < 18; ++i) {
				stream.write(this.bestScores[i]);
				stream.write(this.bestScores[i] >> 8);
			}

			for (i = 0; i < 5; ++i) {
				stream.write(this.gameCanvas.headings[i]);
				stream.write(this.gameCanvas.headings[i] >> 8);
			}

			for (i = 0; i < 6; ++i) {
				stream.write(this.gameCanvas.ballX[i]);
				stream.write(this.gameCanvas.ballX[i] >> 8);
				stream.write(this.gameCanvas.ballX[i] >> 16);
				stream.write(this.gameCanvas.ballX[i] >> 24);
				stream.write(this.gameCanvas.ballY[i]);
				stream.write(this.gameCanvas.ballY[i] >> 8);
				stream.write(this.gameCanvas.ballY[i] >> 16);
				stream.write(this.gameCanvas.ballY[i] >> 24);
			}

			stream.close();
			byte[] data = stream.toByteArray();
			RecordStore store = RecordStore.openRecordStore("TigerW", true);
			store.addRecord(data, 0, data.length);
			store.closeRecordStore();
		} catch (Exception e) {
		}

		// Cleared even if writing failed, so nothing retries until another change sets the flag
		// again.
		this.saveNeeded = false;
	}

	/**
	 * Reports whether any of the 12 key flags was set and clears them all in the same pass, so
	 * each press is seen once.
	 */
	public final boolean consumeKeyFlags() {
		boolean pressed = false;

		for (int i = 0; i < 12; ++i) {
			pressed |= this.keyFlags[i];
			this.keyFlags[i] = false;
		}

		return pressed;
	}

	/**
	 * paintScreen draws nothing while paused is true, and the flag starts true until the MIDlet is
	 * started.
	 */
	public final void startApp() {
		this.display.setCurrent(this.gameCanvas);
		this.paused = false;
	}

	public final void pauseApp() {
		this.paused = true;
	}

	/**
	 * Cancelling the timer stops GameLoopTask before the platform is told that the MIDlet is gone.
	 */
	public final void destroyApp(boolean unconditional) {
		this.pauseApp();
		this.timer.cancel();
		this.notifyDestroyed();
	}

	/**
	 * Zero uses text 86 by itself. A negative value puts its magnitude into text 87 and a positive
	 * one fills text 88, so -2 becomes text 87 with "2".
	 */
	public final String formatScore(int value) {
		if (value == 0) {
			return this.getText(86);
		} else if (value < 0) {
			return this.fillPlaceholder(this.getText(87), String.valueOf(-value));
		} else {
			return this.fillPlaceholder(this.getText(88), String.valueOf(value));
		}
	}

	/**
	 * Adds up strokes minus par over the holes played so far, counting only holes whose holeFlags
	 * entry for the current gameMode is 1. row picks one of strokeTable's six 18-entry rows. A
	 * currentHoles value of -1 counts all 18 holes. Example: 5 strokes on a par 4 adds +1.
	 */
	public final int computeRoundScore(int player, int row) {
		int total = 0;
		byte holes = this.currentHoles[player];
		if (holes == -1) {
			holes = 18;
		}

		for (int h = 0; h < holes; ++h) {
			// Holes whose flag in this row is anything but 1 add nothing to the total.
			if (this.holeFlags[this.gameCanvas.gameMode * 18 + h] == 1) {
				total += this.strokeTable[row * 18 + h] - this.parValues[h];
			}
		}

		return total;
	}

	/**
	 * The layout bytes are a count, a starting list panel, a focus column, and then one pair for
	 * each panel: a text id (-1 for none) and a panelData byte. For example, 17 bytes is 3 + 2 *
	 * 7, so 7 panels.
	 */
	public final void loadScreenLayout(int offset, int length) {
		byte[] data = this.loadBytes(offset, length);
		this.visiblePanelCount = data[0];
		// Shifting by 8 puts the focus on panel data[1] with no scroll fraction.
		this.listScroll = data[1] << 8;
		this.focusColumn = data[2];

		for (int i = 0; i < this.visiblePanelCount; ++i) {
			if (data[3 + (i << 1)] != -1) {
				// Masking with 255 lets text ids up to 255 fit in one signed byte.
				this.panels[i].setContent(this.createLabel(data[3 + (i << 1)] & 255, 0, 76));
				this.panels[i].mode = 3;
			}

			this.panelData[i] = data[4 + (i << 1)];
		}

	}

	/**
	 * Ids 105, 106, 65 and 66 never show: the call steps one id further in the direction it was
	 * moving, so a request for 105 coming from 104 ends at 107, and one for 106 coming from 107
	 * ends at 104.
	 */
	public final void setScreen(int id) {
		byte previous = this.screenId;

		if (id != 105 && id != 106 && id != 65 && id != 66) {
			// Screen 21 becomes 34 unless one of these holds: the previous screen is one of those
			// listed, the previous screen is 24 with strokes already on this hole, all upgrades are
			// bought, option bit 2 is set, or gameMode is 2. The redirects below run in order
			// and later ones override earlier ones, so 13 for gameMode 4 always wins.
			if (id == 21 && previous != 17 && previous != 34 && previous != 25 && previous != 36 && previous != 13
					&& (previous != 24
					|| this.strokeTable[this.gameCanvas.gameMode * 18 + this.currentHoles[this.gameCanvas.gameMode]] == 0)
					&& !this.allUpgradesBought() && (this.optionFlags & 2) == 0 && this.gameCanvas.gameMode != 2) {
				// The redirects must stay in this order, because each later one tests the id that
				// the earlier ones produced.
				id = 34;
			}

			if (id == 21 && previous != 36 && this.gameCanvas.gameMode == 3) {
				id = 36;
			}

			// Terrain 3 sends screens 21 and 34 to screen 25 instead.
			if ((id == 21 || id == 34) && this.gameCanvas.terrain == 3) {
				id = 25;
			}

			if ((id == 21 || id == 34) && this.gameCanvas.gameMode == 4) {
				id = 13;
			}

			// Clears every slot's text, image and mode, so a panel that the new screen does not
			// fill draws as empty.
			for (int i = 0; i < 10; ++i) {
				this.panels[i].mode = 0;
				this.panels[i].align = 0;
				this.panels[i].cachedImage = null;
				this.panels[i].chars = null;
				this.panels[i].lineWidths = null;
				this.panels[i].lineFonts = null;
				this.panelData[i] = -1;
			}

			// Pending progress is written only on the way to screens 7 and 4.
			if (this.saveNeeded && (id == 7 || id == 4)) {
				this.saveProgress();
			}

			System.gc();
			// Throws away any key presses made before the switch, so they cannot act on the new
			// screen.
			this.consumeKeyFlags();
			this.screenId = (byte) id;
			this.animTick = 0;
			this.focusColumn = 0;
			this.visiblePanelCount = 0;
			this.selectionOffset = 0;
			int h;
			switch (id) {
				case 0:
					this.panels[0].setContent(this.loadImage(460, 850));
					this.panels[1].setContent(this.createLabel(17, 1, 88));
					break;
				case 1:
					this.panels[0].setContent(this.loadImage(1959, 1685));
					break;
				case 2:
					this.panels[0].setContent(this.createLabel(18, 1, 88));
					this.panels[1].setContent(this.loadImage(1522, 437));
					break;
				case 3:
					// Screen 3 shows nothing itself; the return skips the rest, because the nested
					// call has already set up screen 4.
					this.setScreen(4);
					return;
				case 4:
					this.gameCanvas.releaseCourse();
					this.loadScreenLayout(12332, 17);
					this.panels[9].setContent(this.titleImage);
					if ((this.optionFlags & 8) == 0) {
						// Unless option bit 8 is set, the list starts on panel 5 (1280 >> 8).
						this.listScroll = 1280;
					}

					this.layoutPanels(this.panels[9].getHeight(), true, 2);
					break;
				// Covers every id that has no case of its own; screens from 60 up get two extra
				// text lines.
				default:
					this.panels[0].setContent(this.createLabel(152, 0, 88));
					this.panels[1].setContent(this.createLabel(10, 0, 88));
					this.panels[2].setContent(this.createLabel(53, 0, 88));
					this.panels[0].mode = 3;
					this.panels[1].mode = 3;
					this.panels[2].mode = 3;
					this.listScroll = 0;
					this.visiblePanelCount = 3;
					this.focusColumn = 2;
					if (this.screenId >= 100) {
						// Screen 100 + k, or 60 + k below, shows texts 155 + 2k and 156 + 2k; for
						// example, screen 62 shows texts 159 and 160.
						this.panels[4].setContent(this.createLabel(155 + (this.screenId - 100 << 1) + 1, 0, 88));
						this.panels[3].setContent(this.createLabel(155 + (this.screenId - 100 << 1), 0, 88));
						this.optionFlags |= 8;
						this.saveNeeded = true;
					} else if (this.screenId >= 60) {
						this.panels[4].setContent(this.createLabel(155 + (this.screenId - 60 << 1) + 1, 0, 88));
						this.panels[3].setContent(this.createLabel(155 + (this.screenId - 60 << 1), 0, 88));
						this.optionFlags |= 8;
						this.saveNeeded = true;
					}

					this.layoutPanels(this.panels[3].getHeight() + this.panels[4].getHeight() + 4, true, 0);
					if (this.showTab) {
						this.slideProgress = 64;
						this.slideStep = 192;
					}
					break;
				case 6:
					this.panels[0].setContent(this.createLabel(10, 0, 76));
					// Text 9 is a template filled with text 8 or 7 according to option bit 1; the
					// next panel does the same with 100 or 99 for bit 2.
					this.panels[1].setContent(this.createLabel(this.fillPlaceholder(this.getText(9),
							this.getText((this.optionFlags & 1) == 0 ? 8 : 7)), 0, 76));
					this.panels[2]
							.setContent(this.createLabel(this.fillPlaceholder(this.getText(9),
									this.getText((this.optionFlags & 2) == 0 ? 100 : 99)), 0, 76));
					this.panels[3].setContent(this.createLabel(129, 0, 76));

					for (h = 0; h < 4; ++h) {
						this.panels[h].mode = 3;
					}

					// The list goes back to panel 1 only when the screen is entered from
					// elsewhere, so rebuilding the screen from itself after a toggle keeps the
					// current position.
					if (previous != 6) {
						this.listScroll = 256;
					}

					this.visiblePanelCount = 4;
					// Entering the options screen clears both paint guards and resets the game
					// loop.
					this.paintBusy = false;
					this.inputLocked = false;
					this.gameLoop.reset();
					this.layoutPanels(this.panels[0].getHeight(), true, -1);
					break;
				case 7:
					this.gameCanvas.releaseCourse();
					this.loadScreenLayout(12349, 15);
					if ((this.optionFlags & 4) == 0) {
						this.listScroll = 256;
					}

					this.layoutPanels(30, true, -1);
					this.inputLocked = false;
					this.gameLoop.reset();
					break;
				case 8:
					this.loadScreenLayout(12364, 17);
					this.layoutPanels(48, true, -1);
					this.inputLocked = false;
					this.gameLoop.reset();
					break;
				case 9:
					this.loadScreenLayout(12381, 11);
					this.panels[9].setContent(this.createLabel(16, 0, 88));
					this.layoutPanels(this.panels[9].getHeight(), true, -1);
					break;
				case 10:
				case 11:
					this.panels[0].setContent(this.createLabel(id == 11 ? 0 : 34, 0, 76));
					this.panels[1].setContent(this.createLabel(10, 0, 76));
					this.panels[0].mode = 3;
					this.panels[1].mode = 3;
					this.listScroll = 0;
					this.visiblePanelCount = 2;
					this.focusColumn = 1;
					// Builds the hole grid: 9 cells across, 10 pixels apart, in 2 rows 22 pixels
					// apart. paintScreen repeats the same arithmetic to place the highlights over
					// it.
					this.panels[2].setContent(this.createBlankImage(90, 40));
					Graphics grid = this.panels[2].getGraphics();
					grid.setColor(15658734);
					grid.fillRect(0, 0, 106, 40);

					for (h = 0; h < 18; ++h) {
						// For example, hole 10 lands at x = 1 * 10 = 10 and y = 1 * 22 + 7 = 29.
						int x = h % 9 * 10;
						int y = h / 9 * 22 + 7;
						grid.setColor(12303291);
						grid.drawLine(x, y, x + 8, y);
						grid.drawLine(x, y, x, y + 8);
						grid.setColor(16777215);
						grid.drawLine(x + 1, y + 9, x + 9, y + 9);
						grid.drawLine(x + 9, y + 1, x + 9, y + 9);
						grid.setClip(x + 3, y - 7, 4, 5);
						// The 4 by 5 clip shows one par digit, chosen by shifting the sprite sheet
						// left by par * 4 pixels.
						grid.drawImage(this.spriteSheet, x + 3 - this.parValues[h] * 4, y - 7, Graphics.TOP | Graphics.LEFT);
						grid.setClip(0, 0, 106, 40);
					}

					this.selectedIndex = 0;
					this.highlightIndex = 0;
					this.layoutPanels(this.panels[2].getHeight(), false, 0);
					break;
				case 12:
				case 29:
					this.previousScreenId = previous;
					this.panels[0].setContent(this.titleImage);
					this.panels[1].setContent(this.createLabel(id == 12 ? 39 : 96, 1, 88));
					this.inputLocked = false;
					this.gameCanvas.flushKeys();
					break;
				case 13:
					this.gameCanvas.setViewMode((byte) 0);
					break;
				case 16: {
					h = this.gameCanvas.gameMode;
					// A club index of 16 starts animTick at 12 rather than 0.
					this.animTick = this.gameCanvas.clubIndex[h] == 16 ? 12 : 0;
					this.selectedIndex = 0;
					// Draws the swing gauge once into an offscreen panel; paintScreen only places
					// it and draws the moving parts on top.
					this.panels[0].setContent(this.createBlankImage(60, 90));
					Graphics g = this.panels[0].getGraphics();
					g.setColor(12303291);
					g.fillRect(0, 0, 60, 90);
					g.setClip(14, 35, 33, 33);
					g.drawImage(this.spriteSheet, 14, 15, Graphics.TOP | Graphics.LEFT);
					g.setClip(0, 0, 60, 90);
					g.setColor(16777215);
					g.drawLine(0, 0, 58, 0);
					g.drawLine(0, 0, 0, 88);
					g.setColor(7829367);
					g.drawLine(1, 89, 59, 89);
					g.drawLine(59, 1, 59, 89);
					g.drawLine(6, 13, 13, 13);
					g.drawLine(5, 14, 5, 52);
					g.setColor(16777215);
					g.drawLine(14, 14, 14, 47);
					g.setColor(15658734);
					g.drawLine(6, 23, 13, 23);
					g.setColor(15623782);
					g.fillRect(6, 14, 8, 9);
					g.setColor(15658734);
					g.fillRect(6, 24, 8, 30);
					// Interpolates between the two upgrade levels by clubIndex / 16; gameMode 1
					// always uses the fixed value 256 instead.
					int center = (this.gameCanvas.upgrades[0] - 1) * 86
							+ (this.gameCanvas.upgrades[1] - this.gameCanvas.upgrades[0]) * 86 * this.gameCanvas.clubIndex[h] / 16;
					if (h == 1) {
						center = 256;
					}

					// The result is rounded down to a multiple of 4. For example, min 20, max 60
					// and center 128 give (60 - 20) * 128 >> 8 = 20, then (20 + 20) >> 1 = 20,
					// then 10 + 20 = 30, which becomes 28.
					this.gameCanvas.ticks = 10
							+ (this.clubMinRange[this.gameCanvas.clubIndex[h]]
							+ ((this.clubMaxRange[this.gameCanvas.clubIndex[h]]
							- this.clubMinRange[this.gameCanvas.clubIndex[h]]) * center
							>> 8) >> 1) & ~3;
					if (this.gameCanvas.ballX[h] == this.gameCanvas.teeX
							&& this.gameCanvas.ballY[h] == this.gameCanvas.teeY) {
						// A ball still on the tee adds 8 more to the arc.
						this.gameCanvas.ticks += 8;
					}

					this.gameCanvas.bounce = 0;
					this.gameLoop.swingPhase = 0;
					// Each arc segment joins the previous point to the current one, so the loop
					// starts from a fixed first point.
					int prevX = -1023;
					int prevY = 35;

					// Sweeps the angle down from 268 to 180 - ticks; products are shifted down by
					// 10, and (61 + r) >> 1 and (103 - r) >> 1 halve the radii around a center
					// near (30, 51).
					for (int angle = 268; angle >= 180 - this.gameCanvas.ticks; --angle) {
						int curX = this.gameCanvas.sin(angle);
						int curY = this.gameCanvas.cos(angle);
						g.setColor(15658734);
						g.drawLine(61 + (prevX * 36 >> 10) >> 1, 103 - (prevY * 36 >> 10) >> 1,
								61 + (curX * 36 >> 10) >> 1, 103 - (curY * 36 >> 10) >> 1);
						g.drawLine(61 + (prevX * 50 >> 10) >> 1, 103 - (prevY * 50 >> 10) >> 1,
								61 + (curX * 34 >> 10) >> 1, 103 - (curY * 34 >> 10) >> 1);
						g.drawLine(61 + (curX * 50 >> 10) >> 1, 103 - (curY * 50 >> 10) >> 1,
								61 + (prevX * 34 >> 10) >> 1, 103 - (prevY * 34 >> 10) >> 1);
						g.drawLine(61 + (prevX * 48 >> 10) >> 1, 103 - (prevY * 48 >> 10) >> 1,
								61 + (curX * 48 >> 10) >> 1, 103 - (curY * 48 >> 10) >> 1);
						// Segments with an angle above 180 + ticks get the darker colour, which
						// marks the part of the arc beyond ticks.
						g.setColor(angle > 180 + this.gameCanvas.ticks ? 7829367 : 15658734);
						g.drawLine(61 + (prevX * 50 >> 10) >> 1, 103 - (prevY * 50 >> 10) >> 1,
								61 + (curX * 50 >> 10) >> 1, 103 - (curY * 50 >> 10) >> 1);
						prevX = curX;
						prevY = curY;
					}

					g.setColor(15658734);
					g.drawLine(61 + (prevX * 50 >> 10) >> 1, 103 - (prevY * 50 >> 10) >> 1,
							61 + (prevX * 34 >> 10) >> 1, 103 - (prevY * 34 >> 10) >> 1);
					g.setColor(12303291);
					g.drawLine(61 - (prevX * 50 >> 10) >> 1, 103 - (prevY * 50 >> 10) >> 1,
							61 - (prevX * 34 >> 10) >> 1, 103 - (prevY * 34 >> 10) >> 1);
					g.drawLine(30, 76, 30, 68);
					g.setColor(0);
					break;
				}
				case 17:
					this.gameCanvas.launchBall();
					// Option bit 4 is set the first time this screen is reached, and that alone
					// asks for a save.
					if ((this.optionFlags & 4) == 0) {
						this.optionFlags |= 4;
						this.saveNeeded = true;
					}
					break;
				case 18:
					this.panels[0].setContent(this.createLabel(53, 0, 76));
					this.panels[1].setContent(this.createLabel(54, 0, 76));
					this.panels[0].mode = 3;
					this.panels[1].mode = 3;
					this.listScroll = 256;
					this.visiblePanelCount = 2;
					this.panels[3]
							.setContent(this.createLabel(this.fillPlaceholder(this.getText(45),
									this.formatDistance(this.gameCanvas.ballX[4] - this.gameCanvas.startX,
											this.gameCanvas.ballY[4] - this.gameCanvas.startY,
											this.gameCanvas.savedTerrain == 8)), 0, 88));
					this.panels[4].setContent(this.createLabel(85, 0, 88));
					this.layoutPanels(this.panels[4].getHeight(), true, 0);
					this.panels[3].mode = 4;
					this.panels[4].mode = 4;
					break;
				case 20:
					// Screen 20 only forwards to 12, and does nothing when it was itself reached
					// from 12.
					if (previous != 12) {
						this.setScreen(12);
					}
					return;
				case 21:
					this.gameCanvas.findTerrain();
					int player = this.gameCanvas.gameMode;
					// The stroke row is the gameMode, except that gameMode 3 with currentPlayer 1
					// uses row 5. The lie text is 143 on the tee, 136 + terrain for terrains 0 to
					// 9, and 146 otherwise.
					String[] info = new String[]{
							this.fillPlaceholder(this.getText(57), String.valueOf(this.currentHoles[player] + 1)) + " - "
									+ this.fillPlaceholder(this.getText(59), String.valueOf(this.parValues[this.currentHoles[player]])),
							this.fillPlaceholder(this.getText(58), String.valueOf(this.strokeTable[(player + (player == 3 && this.gameCanvas.currentPlayer == 1 ? 2 : 0)) * 18 + this.currentHoles[player]] + 1))
									+ " - " + this.fillPlaceholder(this.getText(60), this.formatDistance(this.gameCanvas.ballX[player] - this.gameCanvas.holeX, this.gameCanvas.ballY[player] - this.gameCanvas.holeY, this.gameCanvas.terrain == 8)),
							this.fillPlaceholder(this.getText(135), this.getText(this.gameCanvas.ballX[player] == this.gameCanvas.teeX && this.gameCanvas.ballY[player] == this.gameCanvas.teeY ? 143 : (this.gameCanvas.terrain >= 0 && this.gameCanvas.terrain <= 9 ? 136 + this.gameCanvas.terrain : 146)))
					};
					this.panels[0].setContent(this.createMultiLabel(info, new int[3], 2));
					this.panels[0].mode = 4;
					this.gameCanvas.setViewMode((byte) 0);
					break;
				case 22:
					h = this.gameCanvas.gameMode;
					this.loadScreenLayout(12392, 15);
					// 3 panels in gameMode 4, 5 in gameMode 2 or once all upgrades are bought, and
					// 6 otherwise.
					this.visiblePanelCount = h == 4 ? 3 : (h != 2 && !this.allUpgradesBought() ? 6 : 5);
					if (h == 4) {
						this.panels[9].setContent(this.titleImage);
					} else {
						// The cash line is an empty string outside gameMode 0, and
						// createMultiLabel leaves empty texts out.
						String[] details = new String[]{
								this.fillPlaceholder(this.getText(57), String.valueOf(this.currentHoles[h] + 1))
										+ " - " + this.fillPlaceholder(this.getText(59),
										String.valueOf(this.parValues[this.currentHoles[h]])),
								this.formatScore(this.computeRoundScore(h, h)),
								h == 0 ? this.getText(112) + String.valueOf(this.cash) : ""
						};
						this.panels[9].setContent(this.createMultiLabel(details, new int[3], 0));
					}

					this.layoutPanels(this.panels[9].getHeight(), true, -3);
					break;
				case 23:
				case 38:
					this.panels[0].setContent(this.gameLoop.createScorePanel(true));
					break;
				case 24:
					h = this.gameCanvas.gameMode;
					byte[] deltas = this.loadBytes(12192, 21);

					// Applies only the first pending event and returns, so each later event waits
					// for another setScreen(24). Cash never drops below 0.
					for (int i = 0; i < 21; ++i) {
						if (this.eventFlags[i]) {
							this.eventFlags[i] = false;
							this.cash += deltas[i];
							if (this.cash < 0) {
								this.cash = 0;
							}

							String[] panelInfo = new String[]{
									this.getText(61 + i),
									this.getText(82),
									(deltas[i] > 0 ? "+" : "") + String.valueOf(deltas[i])
							};

							int[] align = new int[3];
							// Larger deltas get a larger font: 50 uses font 2, 20 uses font 1 and
							// 5 uses font 0.
							if (deltas[i] < -15 || deltas[i] > 40) {
								align[2] = 2;
							} else if (deltas[i] < -8 || deltas[i] > 12) {
								align[2] = 1;
							}

							this.panels[0].setContent(this.createMultiLabel(panelInfo, align, 2));
							this.panels[0].mode = 4;
							return;
						}
					}

					// Reached only when no event was pending.
					this.animTick = 1;
					String[] content;
					int[] align;
					if (this.gameCanvas.ballX[h] == this.gameCanvas.holeX
							&& this.gameCanvas.ballY[h] == this.gameCanvas.holeY) {
						byte hole = this.currentHoles[h];
						// The stroke row is chosen the same way as on screen 21.
						int diff = this.strokeTable[(h + (h == 3 && this.gameCanvas.currentPlayer == 1 ? 2 : 0)) * 18 + hole]
								- this.parValues[hole];
						content = new String[h == 2 ? 4 : 2];
						align = new int[h == 2 ? 4 : 2];
						content[0] = this.getText(85);
						content[1] = this.formatScore(diff);
						if (diff != 0) {
							// A diff of 0 keeps the formatScore text; a single stroke replaces it
							// with text 97 and counts toward birdieCount in gameModes 0 and 2.
							if (this.strokeTable[(h + (h == 3 && this.gameCanvas.currentPlayer == 1 ? 2 : 0)) * 18 + hole] == 1) {
								content[1] = this.getText(97);
								if (h == 0 || h == 2) {
									++this.birdieCount;
								}
							}

							align[1] = 1;
						}

						if (h == 2) {
							// The simulated row starts at par. The random checks run in order and
							// each is tried only if the ones before it failed, so at most one
							// adjustment of +2, -2, -1 or +1 applies.
							this.strokeTable[72 + hole] = this.parValues[hole];
							if (GolfCanvas.randomInt(256) == 100) {
								this.strokeTable[72 + hole] += 2;
							} else if (GolfCanvas.randomInt(255) < this.parValues[hole] * this.parValues[hole] * 2 - 31) {
								this.strokeTable[72 + hole] -= 2;
							} else if (GolfCanvas.randomInt(250) > 190) {
								--this.strokeTable[72 + hole];
							} else if (GolfCanvas.randomInt(190) < 16) {
								++this.strokeTable[72 + hole];
							}

							content[2] = "Tiger Woods:";
							content[3] = this.formatScore(this.strokeTable[72 + hole] - this.parValues[hole]);
						}

						if ((h == 0 || h == 2) && this.gameCanvas.activeClub == 16) {
							// computeDistance returns 5 * x >> 1, and shifting left by 1 then
							// dividing by 5 takes that factor back out.
							int shot = (this.computeDistance(this.gameCanvas.ballX[h] - this.gameCanvas.startX,
									this.gameCanvas.ballY[h] - this.gameCanvas.startY) << 1) / 5;
							if (shot > this.longestShot) {
								this.longestShot = shot;
							}
						}
					} else {
						content = new String[1];
						align = new int[1];
						int drive;
						if (h == 0 || h == 2) {
							drive = (this.computeDistance(this.gameCanvas.ballX[h] - this.gameCanvas.startX,
									this.gameCanvas.ballY[h] - this.gameCanvas.startY) << 1) / 5;
							if (drive > this.longestDrive) {
								this.longestDrive = drive;
							}
						}

						// Terrain -2 shows text 83, terrain 3 shows text 84, and any other terrain
						// shows the distance from the shot's start.
						if (this.gameCanvas.terrain == -2) {
							content[0] = this.getText(83);
						} else if (this.gameCanvas.terrain == 3) {
							content[0] = this.getText(84);
						} else {
							content[0] = this.fillPlaceholder(this.getText(45),
									this.formatDistance(this.gameCanvas.ballX[h] - this.gameCanvas.startX,
											this.gameCanvas.ballY[h] - this.gameCanvas.startY,
											this.gameCanvas.savedTerrain == 8));
						}
					}

					this.panels[0].setContent(this.createMultiLabel(content, align, 2));
					this.panels[0].mode = 4;
					break;
				case 25:
					this.panels[0].setContent(this.createLabel(126, 0, 76));
					this.panels[1].setContent(this.createLabel(125, 0, 76));
					this.panels[0].mode = 4;
					this.panels[1].mode = 4;
					this.listScroll = 0;
					this.visiblePanelCount = 2;
					this.panels[7].setContent(this.createLabel(84, 0, 88));
					this.panels[8].setContent(this.createLabel(124, 0, 88));
					// The extra 1 matches the one-pixel gap that paintScreen leaves between panels
					// 7 and 8.
					this.layoutPanels(this.panels[7].getHeight() + this.panels[8].getHeight() + 1, true, 0);
					break;
				case 26:
				case 33:
					this.panels[0].setContent(this.createLabel(94, 0, 76));
					this.panels[1].setContent(this.createLabel(93, 0, 76));
					this.panels[0].mode = 3;
					this.panels[1].mode = 3;
					this.listScroll = 0;
					this.visiblePanelCount = 2;
					this.panels[9].setContent(this.createLabel(this.getText(12) + " - " + this.getText(92), 2, 88));
					this.layoutPanels(this.panels[9].getHeight(), true, 0);
					break;
				case 27:
					this.panels[0].setContent(this.createLabel(94, 0, 76));
					this.panels[1].setContent(this.createLabel(93, 0, 76));
					this.panels[0].mode = 3;
					this.panels[1].mode = 3;
					this.listScroll = 0;
					this.visiblePanelCount = 2;
					this.panels[9].setContent(
							this.createLabel(this.getText(102) + " - " + this.getText(92), 2, 88));
					this.layoutPanels(this.panels[9].getHeight(), true, 0);
					break;
				case 28:
				case 46:
					this.previousScreenId = previous;
					this.panels[0].setContent(this.gameLoop.createScorePanel(false));
					if (this.screenId == 46) {
						this.panels[1].setContent(this.createLabel(153, 1, 88));
					} else {
						this.panels[1].setContent(this.createLabel(39, 1, 88));
					}

					// For screen 46, panel 1's label is replaced by a blank 8 by 1 strip.
					if (this.screenId == 46) {
						this.panels[1].setContent(this.createBlankImage(8, 1));
						Graphics g = this.panels[1].getGraphics();
						g.setColor(15658734);
						g.fillRect(0, 0, 8, 1);
						g.setColor(0);
					}

					this.inputLocked = false;
					this.gameCanvas.flushKeys();
					break;
				case 30:
					this.panels[0].setContent(this.createLabel(10, 0, 76));
					this.panels[0].mode = 3;
					this.listScroll = 0;
					this.visiblePanelCount = 1;
					String[] stats = new String[]{
							this.fillPlaceholder(this.getText(104), String.valueOf(this.bestScore)),
							this.fillPlaceholder(this.getText(105),
									this.formatDistance(this.longestDrive, 0, false)),
							this.fillPlaceholder(this.getText(106),
									this.formatDistance(this.longestShot, 0, true)),
							this.fillPlaceholder(this.getText(107), String.valueOf(this.birdieCount)),
							this.getText(108),
							this.fillPlaceholder(this.getText(109), String.valueOf(this.wins)) + ", "
									+ this.fillPlaceholder(this.getText(110), String.valueOf(this.losses))
					};

					this.panels[9].setContent(this.createMultiLabel(stats, new int[6], 0));
					// Sets panel 9's align to 3; every other screen leaves align at 0.
					this.panels[9].align = 3;
					this.layoutPanels(this.panels[9].getHeight(), true, 0);
					if (this.showTab) {
						this.slideProgress = 64;
						this.slideStep = 192;
					}
					break;
				case 31:
					this.panels[0].setContent(this.createLabel(10, 0, 76));
					this.panels[0].mode = 3;
					// The price grows with the current level u as 200 + 50 * u * (u - 1): 200 at
					// level 1, 300 at level 2 and 500 at level 3. Level 4 offers nothing to buy.
					int n = 200 + 50 * (this.gameCanvas.upgrades[this.selectedIndex] * (this.gameCanvas.upgrades[this.selectedIndex] - 1));
					if (this.gameCanvas.upgrades[this.selectedIndex] != 4 && this.score >= n) {
						this.panels[1].setContent(this.createLabel(33, 0, 76));
						this.panels[1].mode = 4;
						this.listScroll = 256;
						this.visiblePanelCount = 2;
					} else {
						this.listScroll = 0;
						this.visiblePanelCount = 1;
					}

					if (this.gameCanvas.upgrades[this.selectedIndex] != 4) {
						MenuPanel price = this.createLabel(this.getText(112) + " " + String.valueOf(this.score), 0, 88);
						MenuPanel cost = this.createLabel(this.getText(114) + " " + String.valueOf(n), 0, 88);
						Image bar = this.createBlankImage(58, 13);
						Graphics hg = bar.getGraphics();
						hg.setColor(15658734);
						hg.fillRect(0, 0, 58, 13);

						int idx;
						for (idx = 0; idx < 4; ++idx) {
							// Four boxes sit 15 pixels apart; boxes below the current level are
							// filled, and the ones above are drawn as outlines only.
							if (idx >= this.gameCanvas.upgrades[this.selectedIndex]) {
								hg.setColor(7846877);
								hg.drawLine(idx * 15, 0, idx * 15, 11);
								hg.drawLine(idx * 15, 0, idx * 15 + 11, 0);
								hg.setColor(16777215);
								hg.drawLine(idx * 15 + 12, 1, idx * 15 + 12, 12);
								hg.drawLine(idx * 15 + 1, 12, idx * 15 + 12, 12);
							} else {
								hg.setColor(12303291);
								hg.fillRect(idx * 15, 0, 13, 13);
								hg.setColor(15658734);
								hg.drawLine(idx * 15, 0, idx * 15, 11);
								hg.drawLine(idx * 15, 0, idx * 15 + 11, 0);
								hg.setColor(7829367);
								hg.drawLine(idx * 15 + 12, 1, idx * 15 + 12, 12);
								hg.drawLine(idx * 15 + 1, 12, idx * 15 + 12, 12);
							}
						}

						this.panels[9].setContent(
								this
										.createBlankImage(88, price.getHeight() + cost.getHeight() + 15));
						Graphics g = this.panels[9].getGraphics();
						g.setColor(15658734);
						g.fillRect(0, 0, 88, this.panels[9].getHeight());
						price.draw(g, 0, 0, Graphics.TOP | Graphics.LEFT);
						cost.draw(g, 0, price.getHeight() + 1, Graphics.TOP | Graphics.LEFT);
						// Centers the 58-pixel bar in the 88-pixel panel and sets it against the
						// panel's bottom edge.
						g.drawImage(bar, 88 - 58 >> 1, this.panels[9].getHeight() - 13, Graphics.TOP | Graphics.LEFT);
					} else {
						this.panels[9].setContent(this.createLabel(113, 1, 88));
					}

					this.layoutPanels(this.panels[9].getHeight(), true, -1);
					break;
				case 32:
					this.loadScreenLayout(12407, 9);
					this.layoutPanels(32, true, -1);
					this.inputLocked = false;
					this.gameLoop.reset();
					break;
				case 34:
				case 35:
					// Texts 181 to 198 are the strings read from "/crs", one for each of the 18
					// holes.
					this.panels[0].setContent(
							this.createLabel(181 + this.currentHoles[this.gameCanvas.gameMode], 0, 88 - 4));
					this.panels[1].setContent(this.loadImage(10851, 1064));
					break;
				case 36: {
					String[] turn = new String[]{
							this.fillPlaceholder(this.getText(115), "P" + String.valueOf(this.gameCanvas.currentPlayer + 1))
					};
					this.panels[0].setContent(this.createMultiLabel(turn, new int[1], 2));
					this.panels[0].mode = 4;
					this.gameCanvas.setViewMode((byte) 0);
					break;
				}
				case 39:
					int diff;
					if (this.gameCanvas.gameMode == 3) {
						// Row 5 minus row 3. A positive diff names P1 and a negative one P2; 0
						// uses text 116, ±1 uses text 117, and larger gaps put the magnitude into
						// text 118.
						diff = this.computeRoundScore(3, 5) - this.computeRoundScore(3, 3);
						this.panels[0].setContent(this.titleImage);
						if (diff == 0) {
							this.panels[1].setContent(this.createLabel(116, 1, 88));
						} else if (diff != -1 && diff != 1) {
							this.panels[1].setContent(
									this.createLabel("P" + (diff > 0 ? "1" : "2") + " "
											+ this.fillPlaceholder(this.getText(118), String.valueOf(diff > 0 ? diff : -diff)), 1, 88));
						} else {
							this.panels[1].setContent(
									this.createLabel("P" + (diff > 0 ? "1" : "2") + " " + this.getText(117), 1, 88));
						}
					} else if (this.gameCanvas.gameMode == 2) {
						// Row 4 minus row 2; a diff of 0 or less picks the first image.
						diff = this.computeRoundScore(2, 4) - this.computeRoundScore(2, 2);
						if (diff <= 0) {
							this.panels[0].setContent(this.loadImage(5642, 2582));
							if (diff == 0) {
								this.panels[1].setContent(this.createLabel(116, 1, 88));
							} else {
								this.panels[1].setContent(this.createLabel(120, 1, 88));
							}
						} else {
							this.panels[0].setContent(this.loadImage(8224, 2627));
							this.panels[1].setContent(this.createLabel(119, 1, 88));
						}
					} else if (this.gameCanvas.gameMode == 0) {
						this.panels[0]
								.setContent(this.createLabel("\"" + this.formatScore(this.computeRoundScore(0, 0)) + "\"", 1, 88));
						if (this.cash > 0) {
							this.panels[1].setContent(this.createLabel(this.fillPlaceholder(this.getText(122), String.valueOf(this.cash)), 1, 88));
						} else {
							this.panels[1].setContent(this.createLabel(121, 1, 88));
						}
					} else {
						// Every gameMode not handled above uses row 1 alone, and an under-par
						// total picks the first image.
						diff = this.computeRoundScore(1, 1);
						if (diff < 0) {
							this.panels[0].setContent(this.loadImage(5642, 2582));
						} else {
							this.panels[0].setContent(this.loadImage(8224, 2627));
						}

						this.panels[1].setContent(this.createLabel(this.formatScore(diff), 1, 88));
					}
					break;
				case 40:
					this.panels[0].setContent(this.createLabel(130, 0, 88));
					break;
				case 41:
					this.panels[0].setContent(this.createLabel(131, 0, 88));
					break;
				case 42:
					this.panels[0].setContent(this.createLabel(132, 0, 88));
					break;
				case 43:
					this.panels[0].setContent(this.createLabel(133, 0, 88));
					break;
				case 44:
					this.panels[1].setContent(this.loadImage(1310, 212));
					this.panels[2].setContent(this.createLabel(148, 0, 88));
					this.panels[3].setContent(this.createLabel(147, 0, 88));
					this.panels[4].setContent(this.createLabel(149, 0, 88));
					// Stacks panels 1 to 4, centered, into one image on panel 0, with a 4-pixel
					// gap below each; the height adds 12 for the three gaps that lie between them.
					this.panels[0].setContent(
							this.createBlankImage(88, this.panels[1].getHeight() + this.panels[2].getHeight()
									+ this.panels[3].getHeight() + this.panels[4].getHeight() + 12));
					Graphics g0 = this.panels[0].getGraphics();
					g0.setColor(15658734);
					g0.fillRect(0, 0, 88, this.panels[0].getHeight());
					g0.setColor(0);
					int top = 0;

					for (int i = 1; i < 5; ++i) {
						this.panels[i]
								.draw(g0, 88 - this.panels[i].getWidth() >> 1, top, Graphics.TOP | Graphics.LEFT);
						top += this.panels[i].getHeight() + 4;
					}

					// Puts the four source panels back to mode 0, the value the panel reset loop
					// uses.
					this.panels[1].mode = 0;
					this.panels[2].mode = 0;
					this.panels[3].mode = 0;
					this.panels[4].mode = 0;
					break;
				case 45:
					this.panels[0].setContent(this.loadImage(1522, 437));
			}
		} else {
			// these ids are skipped, step on towards the requested direction
			this.setScreen(id + (previous > id ? -1 : 1));
		}
	}

	/**
	 * Small vectors are squared directly. Otherwise each component is shifted down by 3 first, so
	 * that 3000 squares as 375 squared, 140625, instead of 9000000, and shifting up by 2 instead
	 * of down by 1 makes up for the factor of 8.
	 */
	public final int computeDistance(int dx, int dy) {
		if (dx < 2048 && dx > -2048 && dy < 2048 && dy > -2048) {
			return 5 * GolfCanvas.sqrt(dx * dx + dy * dy) >> 1;
		} else {
			return 5 * GolfCanvas.sqrt((dx >> 3) * (dx >> 3) + (dy >> 3) * (dy >> 3)) << 2;
		}
	}

	public final String formatDistance(int dx, int dy, boolean forceShort) {
		int distance = this.computeDistance(dx, dy);

		String s;
		if ((this.optionFlags & 1) != 0) {
			// With option bit 1 set, the distance is scaled by 2925 / 8192. Below 100 it shows as
			// "0." plus two digits, so 57 gives "0.57"; from 100 to 199 it shows text 52; from 200
			// up it shows distance / 100, so 700 scales to 249 and shows "2".
			distance = distance * 2925 >> 13;
			if (distance < 100) {
				s = this.fillPlaceholder(this.getText(51),
						"0." + String.valueOf(distance / 10) + String.valueOf(distance % 10));
			} else if (distance < 200) {
				s = this.getText(52);
			} else {
				s = this.fillPlaceholder(this.getText(51), String.valueOf(distance / 100));
			}
		} else if (distance >= 1024 && !forceShort) {
			// Without bit 1, 1024 and up divide by 256 unless forceShort is set. Below 14 shows
			// text 50 and below 256 divides by 7; anything else uses distance * 3 >> 8, so 512
			// shows 6.
			s = this.fillPlaceholder(this.getText(47), String.valueOf(distance >> 8));
		} else if (distance < 14) {
			s = this.getText(50);
		} else if (distance < 256) {
			s = this.fillPlaceholder(this.getText(49), String.valueOf(distance / 7));
		} else {
			s = this.fillPlaceholder(this.getText(48), String.valueOf(distance * 3 >> 8));
		}

		return s;
	}

	public final void paintScreen(Graphics g) {
		if (!this.paused) {
			// Spins until neither inputLocked nor paintBusy is set.
			while (this.inputLocked || this.paintBusy) {
				;
			}

			// Holds the flag for the whole draw, and clears it at the end of this method.
			this.paintBusy = true;
			g.setClip(0, 0, 96, 65);
			g.setColor(0);
			g.setFont(this.fonts[0]);
			++this.frameCounter;
			int panelY;
			switch (this.screenId) {
				case 0:
				case 2:
				case 3:
				case 12:
				case 28:
				case 29:
				case 39:
				case 46:
					if (this.screenId != 12 && this.screenId != 29 && this.screenId != 28
							&& this.screenId != 46 && this.screenId != 39) {
						g.setColor(16777215);
					} else {
						g.setColor(15658734);
					}

					g.fillRect(0, 0, 96, 65);
					// In gameMode 2 these screens draw only panel 0, centered.
					if (this.gameCanvas.gameMode == 2) {
						this.panels[0].draw(g, 96 - this.panels[0].getWidth() >> 1, 65 - this.panels[0].getHeight() >> 1, Graphics.TOP | Graphics.LEFT);
					} else {
						int topHeight = this.panels[0].getHeight();
						int h2 = this.panels[1].getHeight();
						int y;
						// Two panels that fit are centered as a pair: heights 20 and 10 give y =
						// (65 - 20 - 1 - 10) >> 1 = 17, which puts panel 1 at 38. When they do not
						// fit, y becomes negative and panel 0 is held at the top edge.
						if (65 < topHeight + h2 + 1) {
							y = 65 - topHeight - h2 - 1;
						} else {
							y = 65 - topHeight - 1 - h2 >> 1;
						}

						int yPos = y > 0 ? y : 0;
						this.panels[0].draw(g, 96 - this.panels[0].getWidth() >> 1, yPos, Graphics.TOP | Graphics.LEFT);
						this.panels[1].draw(g, 96 - this.panels[1].getWidth() >> 1, y + topHeight + 1, Graphics.TOP | Graphics.LEFT);
					}
					break;
				case 1:
				case 23:
				case 38:
				case 45:
					g.setColor(this.screenId != 1 && this.screenId != 45 ? 15658734 : 16777215);
					g.fillRect(0, 0, 96, 65);
					this.panels[0].draw(g, 96 - this.panels[0].getWidth() >> 1, 65 - this.panels[0].getHeight() >> 1, Graphics.TOP | Graphics.LEFT);
					break;
				case 4:
				case 6:
				case 7:
				case 9:
				case 22:
				case 26:
				case 27:
				case 31:
				case 32:
				case 33:
					this.drawBackground(g);
					this.drawPanel(g, this.panels[9], 0);
					break;
				default:
					// Ids below 60 with no case of their own draw nothing, and the frame keeps
					// what was there before.
					if (this.screenId >= 60) {
						this.drawBackground(g);
						int firstHeight = this.panels[3].getHeight();
						this.drawPanel(g, this.panels[3], 0);
						this.drawPanel(g, this.panels[4], firstHeight + 4);
					}
					break;
				case 8:
				case 25:
					this.drawBackground(g);
					if (this.panels[8] == null) {
						this.drawPanel(g, this.panels[7], 0);
					} else {
						panelY = this.panels[7].getHeight();
						this.drawPanel(g, this.panels[7], 0);
						this.drawPanel(g, this.panels[8], panelY + 1);
					}
					break;
				case 10:
				case 11:
					this.drawBackground(g);
					this.drawPanel(g, this.panels[2], 0);
					// The same bar position that drawPanel works out; hole highlights are clipped
					// to stay above the bar.
					int barY = this.panelRestY + (this.slideProgress * (this.panelTargetY - this.panelRestY) >> 8);
					int spare = barY - 2 - this.contentHeight;
					int gridTop = (spare < 0 ? 0 : spare >> 1) - this.scrollOffset;

					for (int h = 0; h < 18; ++h) {
						int x = (96 - this.panels[2].getWidth() >> 1) + h % 9 * 10;
						int y = gridTop + h / 9 * 22 + 7;
						// Screen 11 marks every hole flagged in row 3, and screen 10 marks only
						// highlightIndex.
						if (this.screenId == 11 && this.holeFlags[54 + h] == 1
								|| this.screenId == 10 && h == this.highlightIndex) {
							g.setClip(0, 0, 96, barY - 2);
							g.clipRect(x, y, 10, 10);
							g.drawImage(this.spriteSheet, x - 31, y - 10, Graphics.TOP | Graphics.LEFT);
						}

						if (h == this.selectedIndex && this.slideProgress == 256) {
							// The pulse steps through 0, 1, 2, 3, 4, 3, 2, 1 over each 8 frames.
							int pulse = this.frameCounter & 7;
							if (pulse >= 4) {
								pulse = 8 - pulse;
							}

							g.setClip(0, 0, 96, barY - 2);
							g.clipRect(x - 1, y - 1, 12, 12);
							// Addition binds tighter than |, so only blue varies: it falls from
							// 161 at pulse 0 to 68 at pulse 4, while red and green stay at 255.
							g.setColor(255 << 16 | 255 << 8 | 255 + (-187 * (4 + pulse) >> 3));
							g.drawRect(x, y, 9, 9);
							g.drawRect(x - 1, y - 1, 11, 11);
						}
					}

					// A null panel draws only the tab at the bar.
					this.drawPanel(g, null, 0);
					break;
				case 13:
					this.gameCanvas.drawScene(g, false, false, true);
					break;
				case 16: {
					int left = 0;
					int top = 0;
					int w = 96;
					int h = 65;
					// selectedIndex counts frames here. For the first 8 frames the clip grows out
					// from the center, so at frame 4 it is 48 by 32 at (24, 16).
					if (++this.selectedIndex <= 8) {
						left = 96 * (8 - this.selectedIndex) >> 4;
						top = 65 * (8 - this.selectedIndex) >> 4;
						w = 96 * this.selectedIndex >> 3;
						h = 65 * this.selectedIndex >> 3;
					}

					if (this.selectedIndex <= 8) {
						g.setClip(left, top, w, h);
						g.setColor(15658734);
						g.fillRect(0, 0, 96, 65);
					}

					int gaugeTop = 65 - 42;
					int gaugeBottom = 65;
					this.panels[0].draw(g, (96 - 60 >> 1) - 19,
							(65 + gaugeTop - 86 - gaugeBottom >> 1) + 19, Graphics.TOP | Graphics.LEFT);
					if (this.selectedIndex <= 8) {
						g.setClip(96 * (8 - this.selectedIndex) >> 4, 65 * (8 - this.selectedIndex) >> 4,
								96 * this.selectedIndex >> 3, 65 * this.selectedIndex >> 3);
					} else {
						g.setClip(0, 0, 96, 65);
					}

					// The crosshair shows only before the swing starts and when the club is not
					// index 16.
					if (this.gameLoop.swingPhase == 0 && this.gameCanvas.clubIndex[this.gameCanvas.gameMode] != 16) {
						int cx = (96 - 60 >> 1) + 11;
						int cy = (65 + gaugeTop - 86 - gaugeBottom >> 1) + 6 + 64 + (this.gameCanvas.bounce * 3 >> 4);
						g.setColor(10066329);
						g.drawLine(cx - 4, cy, cx + 4, cy);
						g.drawLine(cx, cy - 4, cx, cy + 4);
						g.setColor(7829367);
						g.drawLine(cx - 1, cy - 1, cx + 1, cy + 1);
						g.drawLine(cx - 1, cy + 1, cx + 1, cy - 1);
						g.drawLine(cx - 3, cy, cx + 3, cy);
						g.drawLine(cx, cy - 3, cx, cy + 3);
						g.setColor(0);
						g.drawLine(cx - 2, cy, cx + 2, cy);
						g.drawLine(cx, cy - 2, cx, cy + 2);
						g.setColor(16777215);
						g.drawLine(cx, cy, cx, cy);
					}

					// Lie icon 0 means the tee, 11 means terrains 8, 1 or 7, 22 means terrain 4,
					// 44 means terrain 2, and 33 covers everything else.
					int lieIcon = 33;
					int player = this.gameCanvas.gameMode;
					if (this.gameCanvas.ballX[player] == this.gameCanvas.teeX
							&& this.gameCanvas.ballY[player] == this.gameCanvas.teeY) {
						lieIcon = 0;
					} else if (this.gameCanvas.terrain != 8 && this.gameCanvas.terrain != 1 && this.gameCanvas.terrain != 7) {
						if (this.gameCanvas.terrain == 4) {
							lieIcon = 22;
						} else if (this.gameCanvas.terrain == 2) {
							lieIcon = 44;
						}
					} else {
						lieIcon = 11;
					}

					g.setColor(10066329);
					g.drawRect(71, 41, 13, 16);
					g.setColor(0);
					g.drawRect(70, 40, 15, 18);
					g.clipRect(72, 42, 12, 15);
					// The sprite column is 41 + (icon % 22 / 11) * 12 and the row is 15 * (icon /
					// 22); icon 33 picks (53, 15) and icon 44 picks (41, 30).
					g.drawImage(this.spriteSheet, 72 - (41 + lieIcon % 22 / 11 * 12), 42 - 15 * (lieIcon / 22), Graphics.TOP | Graphics.LEFT);
					g.setClip(left, top, w, h);
					g.clipRect(62, 10, 5, 7);
					g.drawImage(this.spriteSheet, 62 - (this.gameCanvas.clubIndex[player] == 16 ? 10 : (this.gameCanvas.clubIndex[player] < 5 ? 0 : 5)),
							-2, Graphics.TOP | Graphics.LEFT);
					g.setClip(left, top, w, h);
					// Converts the club range with the same option bit 1 scaling as
					// formatDistance, and also divides by 100.
					int range = this.gameCanvas.clubDistance(this.gameCanvas.clubIndex[player]);
					if ((this.optionFlags & 1) != 0) {
						range = (range * 2925 >> 5) / 100;
					}

					g.drawString(":" + String.valueOf(range), 69, 9, Graphics.TOP | Graphics.LEFT);
					g.clipRect(62, 22, 5, 7);
					g.drawImage(this.spriteSheet, 47, 10, Graphics.TOP | Graphics.LEFT);
					g.setClip(left, top, w, h);
					int dist = this.computeDistance(this.gameCanvas.holeX - this.gameCanvas.ballX[player],
							this.gameCanvas.holeY - this.gameCanvas.ballY[player]);
					if ((this.optionFlags & 1) != 0) {
						dist = (dist * 2925 >> 5) / 100;
					}

					// The distance to the hole shows divided by 256.
					g.drawString(":" + String.valueOf(dist >> 8), 69, 21, Graphics.TOP | Graphics.LEFT);
					if (this.selectedIndex < 8) {
						g.setColor(0);
						g.drawRect(left, top, w - 1, h - 1);
					}
					break;
				}
				case 17:
					this.gameCanvas.drawScene(g, false, true, false);
					break;
				case 18: {
					// After 50 frames the second panel's content moves into panel 3 and panel 4 is
					// switched off, so from then on the screen draws as one panel through the
					// slide layout.
					if (++this.animTick > 50) {
						if (this.panels[4].mode != 0) {
							this.panels[3].setContent(this.panels[4]);
						}

						this.panels[4].mode = 0;
						this.drawBackground(g);
					}

					if (this.panels[4].mode == 0) {
						this.drawPanel(g, this.panels[3], 0);
					} else {
						int h1 = this.panels[3].getHeight();
						int h2 = this.panels[4].getHeight();
						this.panels[3].draw(g, 96 - 88 >> 1, 65 - h1 - 1 - h2 >> 1, Graphics.TOP | Graphics.LEFT);
						this.panels[4].draw(g, 96 - 88 >> 1,
								(65 - h1 - 1 - h2 >> 1) + h1 + 1, Graphics.TOP | Graphics.LEFT);
					}
					break;
				}
				case 21:
				case 36:
					this.gameCanvas.drawScene(g, false, false, false);
					this.panels[0].draw(g, 96 - 88 >> 1, 65 - this.panels[0].getHeight() >> 1, Graphics.TOP | Graphics.LEFT);
					break;
				case 24:
					this.gameCanvas.drawScene(g, false, true, false);
					this.panels[0].draw(g, 96 - 88 >> 1, 65 - this.panels[0].getHeight() >> 1, Graphics.TOP | Graphics.LEFT);
					break;
				case 30:
					this.drawBackground(g);
					this.drawPanel(g, this.panels[9], 0);
					break;
				case 34:
				case 35:
					g.setColor(15658734);
					g.fillRect(0, 0, 96, 65);
					g.setColor(0);
					// Scrolls up by animTick, unless both panels plus 4 pixels fit, in which case
					// they are centered.
					panelY = -this.animTick;
					int total = this.panels[0].getHeight() + this.panels[1].getHeight() + 4;
					if (total < 65) {
						panelY = 65 - total >> 1;
					}

					this.panels[1].draw(g, 8 + (96 - 88 >> 1), panelY, Graphics.TOP | Graphics.LEFT);
					this.panels[0].draw(g, 2 + (96 - 88 >> 1), this.panels[1].getHeight() + 2 + panelY, Graphics.TOP | Graphics.LEFT);
					g.drawRect(96 - 88 >> 1, this.panels[1].getHeight() + panelY, 88 - 1, this.panels[0].getHeight() + 3);
					break;
				case 40:
				case 41:
				case 42:
				case 43:
				case 44:
					int textHeight = this.panels[0].getHeight();
					g.setColor(15658734);
					g.fillRect(0, 0, 96, 65);
					++this.animTick;
					// Text that fits is centered. Taller text holds at the top for 32 ticks and
					// then scrolls up one pixel per tick until its bottom edge reaches the
					// screen's; with height 100, tick 50 sits at -18 and the scroll stops at -35.
					this.panels[0].draw(g, 96 - 88 >> 1,
							textHeight < 65 ? 65 - textHeight >> 1 : (this.animTick < 65 >> 1 ? 0 : (this.animTick < textHeight - (65 >> 1) ? -(this.animTick - (65 >> 1)) : -(textHeight - 65))),
							Graphics.TOP | Graphics.LEFT);
					// Any key or the end of the scroll moves on: 43 goes to 6, 44 goes to 4, and
					// the others go to the next id.
					if (this.consumeKeyFlags() || this.animTick > textHeight) {
						if (this.screenId == 43) {
							this.setScreen(6);
						} else if (this.screenId == 44) {
							this.setScreen(4);
						} else {
							this.setScreen(this.screenId + 1);
						}
					}
			}

			this.paintBusy = false;
		}
	}

	/**
	 * With each level between 1 and 4, the sum reaches 16 only when all four are at 4.
	 */
	public final boolean allUpgradesBought() {
		return this.gameCanvas.upgrades[0] + this.gameCanvas.upgrades[1]
				+ this.gameCanvas.upgrades[2] + this.gameCanvas.upgrades[3] == 16;
	}

	/**
	 * Sets the bar's rest and target positions and the opening state; collapsed false starts the
	 * bar opening, or makes it fully open at once when the two positions are equal.
	 */
	public final void layoutPanels(int height, boolean collapsed, int offset) {
		this.selectionOffset = offset;
		this.contentHeight = height;
		this.scrollOffset = 0;
		this.totalPanelHeight = 0;

		for (int i = 0; i < this.visiblePanelCount; ++i) {
			this.totalPanelHeight += this.panels[i].getHeight();
		}

		// Leaves room for two lines of the small font, each 4 pixels taller than the font; taller
		// content moves the target down to its height + 5, but never past 49.
		this.panelTargetY = 65 - (this.fonts[0].getHeight() + 4) * 2;
		this.panelRestY = this.panelTargetY;
		if (this.contentHeight > this.panelRestY) {
			this.panelTargetY = this.contentHeight + 5;
			if (this.panelTargetY > 65 - 16) {
				this.panelTargetY = 65 - 16;
			}
		}

		this.slideProgress = 0;
		this.slideStep = 0;
		if (!collapsed) {
			if (this.panelRestY != this.panelTargetY) {
				this.slideProgress = 64;
				this.slideStep = 192;
			} else {
				this.slideProgress = 256;
			}
		}

		// The tab shows when the bar can move, when the content nearly fills the space above the
		// bar, or when the bar starts open.
		this.showTab = this.panelRestY != this.panelTargetY | (this.contentHeight > this.panelRestY - 3) | !collapsed;
	}

	/**
	 * Draws the panel centered above the bar, pushed down by half the spare space and clipped to
	 * stay above the bar, then draws the closed tab at 0 or the open tab at 256.
	 */
	public final void drawPanel(Graphics g, MenuPanel panel, int yOffset) {
		int barY = this.panelRestY + (this.slideProgress * (this.panelTargetY - this.panelRestY) >> 8);
		int top = barY - 2 - this.contentHeight;
		top = top < 0 ? 0 : top >> 1;
		g.setClip(0, 0, 96, barY - 2);
		if (panel != null) {
			panel.draw(g, 96 - panel.getWidth() >> 1, top - this.scrollOffset + yOffset,
					Graphics.TOP | Graphics.LEFT);
		}

		g.setClip(0, 0, 96, 65);
		if (this.showTab) {
			if (this.slideProgress == 0) {
				g.drawImage(this.closedTabImage, 96 - this.closedTabImage.getWidth() >> 1, barY - this.closedTabImage.getHeight() + 2, Graphics.TOP | Graphics.LEFT);
			} else if (this.slideProgress == 256) {
				g.drawImage(this.openTabImage, 96 - this.openTabImage.getWidth() >> 1, barY - 1, Graphics.TOP | Graphics.LEFT);
			}
		}

	}

	/**
	 * Fills the area above the bar, draws the three bar lines, whose shading flips once
	 * slideProgress reaches 100, and then draws the list panels below the bar with a scrollbar for
	 * content that does not fit.
	 */
	public final void drawBackground(Graphics g) {
		int barY = this.panelRestY + (this.slideProgress * (this.panelTargetY - this.panelRestY) >> 8);
		g.setColor(16777215);
		g.fillRect(0, 0, 96, 65);
		g.setColor(15658734);
		g.fillRect(0, 0, 96, barY - 1);
		g.setColor(this.slideProgress < 100 ? 3355443 : 15658734);
		g.drawLine(0, barY - 1, 96, barY - 1);
		g.setColor(this.slideProgress < 100 ? 14540253 : 13421772);
		g.drawLine(0, barY, 96, barY);
		g.setColor(this.slideProgress < 100 ? 16777215 : 3355443);
		g.drawLine(0, barY + 1, 96, barY + 1);
		int offsetAbove = 0;

		// Adds up the heights of the panels that sit before the focused one, in the order set by
		// selectionOffset, so the focused panel can be centered in the list area.
		for (int i = 0; i < this.visiblePanelCount; ++i) {
			if (i < ((this.listScroll >> 8) + this.selectionOffset + this.visiblePanelCount) % this.visiblePanelCount) {
				offsetAbove += this.panels[(i - this.selectionOffset + this.visiblePanelCount) % this.visiblePanelCount].getHeight();
			}
		}

		int currentHeight = this.panels[(this.listScroll >> 8) % this.visiblePanelCount].getHeight();
		int nextHeight = this.panels[((this.listScroll >> 8) + 1) % this.visiblePanelCount].getHeight();
		int fraction = this.listScroll & 255;
		if (fraction > 128) {
			fraction -= 128;
		}

		// Centers the focused panel under the bar, then moves the list by the scroll fraction
		// times the heights of this panel and the next.
		int y = (65 + barY + 3 >> 1) - offsetAbove - (currentHeight >> 1) - (fraction * (currentHeight + nextHeight) >> 8);
		g.setClip(0, barY + 3, 96, 65 - barY - 3);

		for (int i = 0; i < this.visiblePanelCount; ++i) {
			int index = (i - this.selectionOffset + this.visiblePanelCount) % this.visiblePanelCount;
			// Mode 5 marks the panel nearest to listScroll, rounded to the closest whole panel,
			// but only while the bar is less than half open.
			this.panels[index].mode = index == (this.listScroll + 128 >> 8) % this.visiblePanelCount && this.slideProgress < 128 ? 5 : 3;
			this.panels[index].draw(g, 96 - this.panels[index].getWidth() >> 1, y,
					Graphics.TOP | Graphics.LEFT);
			y += this.panels[index].getHeight();
		}

		g.setClip(0, 0, 96, 65);
		if (this.contentHeight > barY - 3) {
			g.setColor(13421772);
			g.fillRect(96 - 4, 0, 4, barY - 2);
			// The thumb is three quarters of visible squared over the content height; with a
			// visible height of 37 and content of 74 that is 37 * 37 * 3 / 74 >> 2 = 13.
			int thumbHeight = (barY - 3) * (barY - 3) * 3 / this.contentHeight >> 2;
			int thumbY = this.scrollOffset * (barY - 2 - thumbHeight) / (this.contentHeight - barY + 3);
			g.setColor(7829367);
			g.fillRect(96 - 4, thumbY, 4, thumbHeight);
			g.setColor(11184810);
			g.drawLine(96 - 4, thumbY, 96 - 2, thumbY);
			g.drawLine(96 - 4, thumbY, 96 - 4, thumbY + thumbHeight - 2);
			g.setColor(3355443);
			g.drawLine(96 - 1, thumbY + 1, 96 - 1, thumbY + thumbHeight - 1);
			g.drawLine(96 - 1, thumbY + thumbHeight - 1, 96 - 3, thumbY + thumbHeight - 1);
		}

	}

	/**
	 * Decodes an image from the blob that the combined offset falls in, at that offset minus the
	 * blob's start.
	 */
	public final Image loadImage(int offset, int length) {
		return offset >= 20135 ? Image.createImage(this.resourceData[2], offset - 20135, length)
				: (offset >= 12426 ? Image.createImage(this.resourceData[1], offset - 12426, length)
				: Image.createImage(this.resourceData[0], offset, length));
	}

	/**
	 * Copies length bytes out of the combined offset space; a range must lie inside a single blob.
	 */
	public final byte[] loadBytes(int offset, int length) {
		byte[] data = new byte[length];
		if (offset >= 20135) {
			System.arraycopy(this.resourceData[2], offset - 20135, data, 0, length);
		} else if (offset >= 12426) {
			System.arraycopy(this.resourceData[1], offset - 12426, data, 0, length);
		} else {
			System.arraycopy(this.resourceData[0], offset, data, 0, length);
		}

		return data;
	}

	/**
	 * Reads big-endian pairs, unlike the little-endian save record; length is a count of bytes.
	 */
	public final short[] loadShorts(int offset, int length) {
		byte[] data = this.loadBytes(offset, length);
		short[] values = new short[length >> 1];

		for (int i = 0; i < length; i += 2) {
			values[i >> 1] = (short) (((data[i] & 255) << 8) + (data[i + 1] & 255));
		}

		return values;
	}

	/**
	 * Reads big-endian ints, so bytes 0, 0, 1, 2 give 258.
	 */
	public final int[] loadInts(int offset, int length) {
		byte[] data = this.loadBytes(offset, length);
		int[] values = new int[length >> 2];

		for (int i = 0; i < length; i += 4) {
			values[i >> 2] = ((data[i] & 255) << 24) + ((data[i + 1] & 255) << 16)
					+ ((data[i + 2] & 255) << 8) + (data[i + 3] & 255);
		}

		return values;
	}

	/**
	 * Long text is wrapped greedily at spaces. lineStarts[0] is -1 and lineStarts[k + 1] is the
	 * index where line k ends (its breaking space, or the text length), so line k starts at
	 * lineStarts[k] + 1. A single word wider than maxWidth gets a line of its own and runs past
	 * the width.
	 */
	public final MenuPanel createLabel(String text, int fontIndex, int maxWidth) {
		Font font = this.fonts[fontIndex];
		int textWidth = font.stringWidth(text);
		char[] chars = text.toCharArray();
		MenuPanel label;
		if (textWidth > maxWidth) {
			int line = -1;
			int spaceWidth = font.charWidth(' ');
			int length = text.length();
			// The line arrays are sized from an estimate based on width before any wrapping
			// happens.
			int[] lineStarts = new int[textWidth * 3 / maxWidth + 3];
			int[] lineWidths = new int[lineStarts.length - 1];
			lineStarts[0] = -1;
			int wordWidth = 0;

			int i;
			for (i = 0; i < length; ++i) {
				if (chars[i] != ' ') {
					wordWidth += font.charWidth(chars[i]);
				}

				// a word ends here: put it on the current line if it fits, else start a new one
				if (i == length - 1 || chars[i] == 32) {
					if (line != -1 && lineWidths[line] + wordWidth + spaceWidth <= maxWidth) {
						lineWidths[line] += spaceWidth;
					} else {
						++line;
					}

					lineWidths[line] += wordWidth;
					// The last character closes the final word, so its end is set one past it to
					// take in that character.
					lineStarts[line + 1] = i == length - 1 ? i + 1 : i;
					wordWidth = 0;
				}
			}

			byte[] lineFonts = new byte[line + 1];

			for (i = 0; i <= line; ++i) {
				lineFonts[i] = (byte) fontIndex;
			}

			label = new MenuPanel(this, 0, 0);
			label.wrapWidth = maxWidth;
			label.chars = chars;
			label.lineStarts = lineStarts;
			label.lineWidths = lineWidths;
			label.lineFonts = lineFonts;
			label.mode = 1;
		} else {
			// Text that fits becomes a single line spanning from -1 to the full length.
			int[] lineStarts = new int[]{-1, text.length()};
			byte[] lineFonts = new byte[]{(byte) fontIndex};
			int[] lineWidths = new int[]{textWidth};
			label = new MenuPanel(this, 0, 0);
			label.wrapWidth = maxWidth;
			label.chars = chars;
			label.lineStarts = lineStarts;
			label.lineWidths = lineWidths;
			label.lineFonts = lineFonts;
			label.mode = 1;
		}

		return label;
	}

	public final MenuPanel createLabel(int textId, int fontIndex, int maxWidth) {
		return this.createLabel(this.getText(textId), fontIndex, maxWidth);
	}

	/**
	 * Builds one label for each non-empty text at width 88, each with its own font, and joins
	 * their lines into a single panel; empty texts add no lines.
	 */
	public final MenuPanel createMultiLabel(String[] texts, int[] fontIndices, int style) {
		MenuPanel[] labels = new MenuPanel[texts.length];

		int count;
		System.gc();
		count = -2;

		for (int i = 0; i < texts.length; ++i) {
			if (texts[i].length() != 0) {
				labels[i] = this.createLabel(texts[i], fontIndices[i], 88);
				count += labels[i].getHeight();
			}
		}

		MenuPanel result = new MenuPanel(this, 0, 0);
		result.mode = 1;
		result.wrapWidth = 88;
		int lineCount = 0;
		// The character count leaves one spare slot between texts. That slot acts like a breaking
		// space, so the next text's first line starts just after it.
		count = texts.length - 1;

		int i;
		for (i = 0; i < texts.length; ++i) {
			if (texts[i].length() != 0) {
				count += labels[i].chars.length;
				lineCount += labels[i].lineFonts.length;
			}
		}

		result.chars = new char[count];
		result.lineStarts = new int[lineCount + 1];
		result.lineWidths = new int[lineCount];
		result.lineFonts = new byte[lineCount];
		result.lineStarts[0] = -1;
		lineCount = 0;
		count = 0;

		for (i = 0; i < texts.length; ++i) {
			if (texts[i].length() != 0) {
				System.arraycopy(labels[i].chars, 0, result.chars, count, labels[i].chars.length);

				for (int line = 0; line < labels[i].lineFonts.length; ++line) {
					// Line ends move by the text's start; for "ab" then "cd", the second text
					// starts at 3 and its line end of 2 becomes 5.
					result.lineStarts[lineCount + 1] = count + labels[i].lineStarts[line + 1];
					result.lineWidths[lineCount] = labels[i].lineWidths[line];
					result.lineFonts[lineCount] = labels[i].lineFonts[line];
					++lineCount;
				}

				count += labels[i].chars.length + 1;
			}
		}

		return result;
	}

	/**
	 * setColor uses only the low 24 bits, so -1 fills the image with full red, green and blue.
	 */
	public final Image createBlankImage(int width, int height) {
		Image image = Image.createImage(width, height);
		Graphics g = image.getGraphics();
		g.setColor(-1);
		g.fillRect(0, 0, width, height);
		g.setColor(0);
		return image;
	}

	/**
	 * Replaces the first "%N" with the value, so "Hole %N" with "3" gives "Hole 3"; the template
	 * must contain "%N", since an index of -1 makes substring throw.
	 */
	public final String fillPlaceholder(String template, String value) {
		int index = template.indexOf("%N");
		String result = template.substring(0, index) + value;
		if (index != template.length() - 2) {
			result = result + template.substring(index + 2);
		}

		return result;
	}
}
