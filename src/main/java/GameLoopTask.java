/*
 * Runs one frame of the game on each timer tick. run skips the frame while the MIDlet is paused or
 * painting, locks input, flushes the canvas's keys and resets per-screen state when the screen
 * changed, then act dispatches on the screen id. act handles splash, result and shot screens
 * itself and passes list screens to menu, which animates the list and content slide and calls
 * select for a chosen item. A shot flows through swing (16), canvas.moveBall (17), raiseEvents and
 * afterShot (24), with startHole, nextHole and endRound running the round. Strokes live in
 * midlet.strokeTable as rows of 18 holes, picked by strokeRow.
 */
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The frame loop: every 100 ms it takes the frame's keys and acts for the current screen.
 */
public class GameLoopTask extends TimerTask {
	public JavaGolfMIDlet midlet;
	public GolfCanvas canvas;
	public int swingPhase;			//# 0: contact point, 1: needle climbing (power), 2: needle falling (accuracy)
	/**
	 * Needle angle in degrees: 180 is rest and 268 full power, and the fall may go down to 180 -
	 * canvas.ticks.
	 */
	public int swingAngle;
	public int menuTarget;			//# The listScroll value the menu moves toward
	public int frames;				//# Frames since the screen was shown
	public int shownScreen = -1;	//# The screen the per-screen state belongs to
	public int shopParent = 4;		//# Where the pro shop goes back to
	/**
	 * Set while the MIDlet is paused, so the first frame after resuming can leave the aiming and
	 * swing screens.
	 */
	public boolean wasPaused;

	public GameLoopTask(JavaGolfMIDlet midlet) {
		this.midlet = midlet;
		this.canvas = midlet.gameCanvas;
	}

	/**
	 * Snaps menuTarget to the current listScroll so the list does not move toward a stale target,
	 * restarts the swing at its contact point and counts frames from zero for the screen's
	 * timeouts.
	 */
	public final void reset() {
		this.menuTarget = this.midlet.listScroll;
		this.swingPhase = 0;
		this.frames = 0;
		this.shownScreen = this.midlet.screenId;
	}

	public final void run() {
		if (this.midlet.paused) {
			this.wasPaused = true;
			return;
		}

		// A tick that lands during a paint is skipped whole, so act changes no state while
		// painting.
		if (this.midlet.paintBusy) {
			return;
		}

		// inputLocked covers the flush, the read and the clearing of keyFlags in act.
		this.midlet.inputLocked = true;
		this.canvas.flushKeys();
		if (this.wasPaused) {
			this.wasPaused = false;
			// Resuming on aiming (13) or the swing (16) goes to screen 20, dropping any swing in
			// progress.
			if (this.midlet.screenId == 13 || this.midlet.screenId == 16) {
				this.show(20);
			}
		}

		// Screens set directly with setScreen, not through show, are noticed here and reset once.
		if (this.shownScreen != this.midlet.screenId) {
			this.reset();
		}

		++this.frames;
		this.act(this.midlet.screenId, this.midlet.keyFlags);
		this.midlet.inputLocked = false;
	}

	public final void show(int id) {
		this.midlet.setScreen(id);
		this.reset();
	}

	public final void act(int id, boolean[] keys) {
		// Screens 40 to 44 return before the key flags are read or cleared.
		if (id >= 40 && id <= 44) {
			return;
		}

		boolean any = false;
		for (int i = 0; i < 12; ++i) {
			any |= keys[i];
		}

		switch (id) {
			case 0:
			case 1:
			case 2:
				// Splash screens 0 to 2 step to the next id on any key or after 30 frames.
				if (any || this.frames > 30) {
					this.show(id + 1);
				}
				break;
			case 12:
			case 21:
			case 23:
			case 28:
			case 36:
			case 46:
				// screens that any key leaves
				if (any) {
					// 23 goes to 22, 36 to 21, 28 and 46 to 39, and 12 and 21 to 13.
					this.show(id == 23 ? 22 : (id == 36 ? 21 : (id == 28 || id == 46 ? 39 : 13)));
				}
				break;
			case 13:
				this.canvas.handleInput();
				if (keys[5]) {
					this.show(16);
				} else if (keys[11]) {
					this.show(22);
				}
				break;
			case 16:
				this.swing(keys);
				break;
			case 17:
				// moveBall returns false once the ball has stopped; mode 4 then goes to its own
				// menu (18), others to the result screen (24), with cash events raised only in
				// mode 0.
				if (!this.canvas.moveBall()) {
					if (this.canvas.gameMode == 4) {
						this.show(18);
					} else {
						if (this.canvas.gameMode == 0) {
							this.raiseEvents();
						}
						this.show(24);
					}
				}
				break;
			case 18:
				// The menu runs only once animTick passes 50; a key sets it to 50, the last value
				// that still blocks it.
				if (this.midlet.animTick <= 50) {
					if (any) {
						this.midlet.animTick = 50;
					}
				} else {
					this.menu(id, keys);
				}
				break;
			case 24:
				if (any) {
					this.afterShot();
				}
				break;
			case 34:
			case 35:
				if (any) {
					this.show(id == 34 ? 21 : 22);
				} else if (this.frames > 10 && this.midlet.animTick < this.midlet.panels[0].getHeight()
						+ this.midlet.panels[1].getHeight() + 4 - 65) {
					++this.midlet.animTick;
				}
				break;
			case 38:
				if (any) {
					this.nextHole();
				}
				break;
			case 39:
				if (any) {
					if (this.canvas.gameMode == 0) {
						this.midlet.score += this.midlet.cash;
						this.midlet.cash = 0;
						this.midlet.saveNeeded = true;
					}
					this.show(4);
				}
				break;
			case 45:
				if (this.frames == 10) {
					this.midlet.destroyApp(true);
				}
				break;
			default:
				if (this.midlet.visiblePanelCount > 0) {
					this.menu(id, keys);
				}
		}

		for (int i = 0; i < 12; ++i) {
			// On aiming (13) flags 1, 4, 6 and 7 stay set into the next frame; every other flag is
			// cleared, so a press acts once.
			if (i != 1 && i != 4 && i != 6 && i != 7 || id != 13) {
				keys[i] = false;
			}
		}
	}

	/**
	 * Moves the list and the content, and hands a chosen item or a back key to select.
	 */
	public final void menu(int id, boolean[] keys) {
		JavaGolfMIDlet m = this.midlet;
		int count = m.visiblePanelCount;
		// listScroll is the item position times 256 and moves 64 a frame toward menuTarget, so one
		// item step takes four frames.
		if (m.listScroll < this.menuTarget) {
			m.listScroll += 64;
		} else if (m.listScroll > this.menuTarget) {
			m.listScroll -= 64;
		}

		// Once settled past the last item, both drop by count * 256: with 7 items, moving down
		// from item 6 targets 1792 and lands at 0.
		if (m.listScroll == this.menuTarget && this.menuTarget >= count << 8) {
			m.listScroll -= count << 8;
			this.menuTarget -= count << 8;
		}

		// The content slides over four frames of 64; at either end the step stops, so
		// slideProgress rests at exactly 0 (list) or 256 (content).
		m.slideProgress += m.slideStep;
		if (m.slideProgress >= 256 || m.slideProgress <= 0) {
			m.slideProgress = m.slideProgress > 0 ? 256 : 0;
			m.slideStep = 0;
		}

		if (m.slideProgress == 0) {
			if (keys[2] || keys[8]) {
				// Up from item 0 first lifts both values by count * 256, so they never go
				// negative: 7 items give 1792 - 256 = 1536, item 6.
				if (keys[2] && this.menuTarget == 0) {
					this.menuTarget += count << 8;
					m.listScroll += count << 8;
				}
				this.menuTarget += keys[8] ? 256 : -256;
			} else if (keys[10] && m.showTab) {
				m.slideStep = 64;
			} else if (keys[5]) {
				// The item comes from menuTarget, so a select during the movement takes the item
				// being moved to.
				this.select(id, (this.menuTarget >> 8) % count, m.panelData[(this.menuTarget >> 8) % count]);
			} else if (keys[11]) {
				this.select(id, -1, -1);
			}
		} else if (m.slideProgress == 256) {
			// On the hole pickers the content is two rows of nine: 4 and 6 wrap within a row (8
			// with 6 gives 0, 0 with 4 gives 8), 2 and 8 swap rows (3 gives 12).
			if (id == 10 || id == 11) {
				int h = m.selectedIndex;
				if (keys[4] || keys[6]) {
					h = h / 9 * 9 + (h % 9 + (keys[6] ? 1 : 8)) % 9;
				} else if (keys[2] || keys[8]) {
					h = (h + 9) % 18;
				}
				m.selectedIndex = h;
			} else if (keys[2] || keys[8]) {
				// Other content scrolls 8 pixels a key; the lower clamp runs last, so a negative
				// limit gives 0.
				int most = m.contentHeight - m.panelTargetY + 3;
				m.scrollOffset += keys[8] ? 8 : -8;
				m.scrollOffset = m.scrollOffset > most ? most : m.scrollOffset;
				m.scrollOffset = m.scrollOffset < 0 ? 0 : m.scrollOffset;
			}

			if (keys[5]) {
				m.slideStep = -64;
			} else if (keys[11]) {
				this.select(id, -1, -1);
			}
		}
	}

	/**
	 * Acts on menu item {@code item} of screen {@code id}, whose layout byte is {@code data}; item -1
	 * is the back key.
	 */
	public final void select(int id, int item, int data) {
		JavaGolfMIDlet m = this.midlet;
		GolfCanvas c = this.canvas;
		// Pages 100 to 112 and 60 to 72 form rings of 13: item 0 steps forward, from the last to
		// the first; item 2 leaves for 7 or 13; anything else, back included, for 4 or 22.
		if (id >= 100 || id >= 60 && id <= 72) {
			int first = id >= 100 ? 100 : 60;
			if (item == 0) {
				this.show(id == first + 12 ? first : id + 1);
			} else if (item == 2) {
				this.show(first == 100 ? 7 : 13);
			} else {
				this.show(first == 100 ? 4 : 22);
			}
			return;
		}

		switch (id) {
			case 4:
			case 8:
			case 22:
				// Back goes from 22 to 13, from 4 to the exit question 33 and from 8 to 4;
				// otherwise the item's layout byte is the next screen.
				if (item == -1) {
					data = id == 22 ? 13 : (id == 4 ? 33 : 4);
				}
				// Opening the pro shop (9) records its parent for the shop's back key.
				if (data == 9) {
					this.shopParent = id;
				}
				this.show(data);
				break;
			case 6:
				// The item is the mask, flipping option bit 1 or 2; showing 6 again rebuilds its
				// texts for the new flags.
				if (item == 1 || item == 2) {
					m.optionFlags ^= item;
					m.saveNeeded = true;
					this.show(6);
				} else {
					this.show(item == 3 ? 40 : 4);
				}
				break;
			case 7:
				// Back and the back key both carry -1
				if (data == -1) {
					this.show(4);
				} else {
					// currentHoles[mode] is -1 when the mode has no round under way, as endRound
					// leaves it.
					c.gameMode = (byte) data;
					if (data == 4) {
						this.show(10);
						if (m.currentHoles[4] != -1) {
							m.highlightIndex = m.selectedIndex = m.currentHoles[4];
						}
					} else if (m.currentHoles[data] != -1) {
						this.show(32);
					} else {
						this.newRound();
					}
				}
				break;
			case 9:
				if (item == -1) {
					this.show(this.shopParent);
				} else {
					m.selectedIndex = data;
					this.show(31);
				}
				break;
			case 10:
			case 11:
				// Item 0 starts the chosen hole, except on 11 when row 3 of holeFlags (54 + hole)
				// marks it played; other items, back included, return to 7.
				if (item == 0 && (id == 10 || m.holeFlags[54 + m.selectedIndex] != 1)) {
					this.startHole(m.selectedIndex);
				} else if (item != 0) {
					this.show(7);
				}
				break;
			case 18:
				if (item == -1) {
					this.show(22);
					return;
				}
				// Item 1 replays from the shot's start; otherwise the ball returns to the tee only
				// after going out (-2), into terrain 3 or into the cup.
				if (item == 1) {
					c.ballX[4] = c.startX;
					c.ballY[4] = c.startY;
				} else if (c.terrain == -2 || c.terrain == 3 || c.ballX[4] == c.holeX && c.ballY[4] == c.holeY) {
					c.ballX[4] = c.teeX;
					c.ballY[4] = c.teeY;
				}
				c.chooseAim();
				this.show(21);
				break;
			case 25:
				if (item == -1) {
					return;
				}
				// Item 0 drops at restX/restY, any other at the shot's start; either costs one
				// stroke in the player's row.
				c.ballX[c.gameMode] = item == 0 ? c.restX : c.startX;
				c.ballY[c.gameMode] = item == 0 ? c.restY : c.startY;
				++m.strokeTable[this.strokeRow() * 18 + m.currentHoles[c.gameMode]];
				c.chooseAim();
				this.show(21);
				break;
			case 26:
				this.show(item == 1 ? 4 : 22);
				break;
			case 27:
				if (item == 1) {
					this.newRound();
				} else {
					this.show(32);
				}
				break;
			case 30:
				this.show(4);
				break;
			case 31:
				if (item == 1) {
					// Price is 200 + 50 * level * (level - 1): levels 1, 2 and 3 cost 200, 300 and
					// 500.
					int level = c.upgrades[m.selectedIndex];
					m.score -= 200 + 50 * (level * (level - 1));
					++c.upgrades[m.selectedIndex];
					m.saveNeeded = true;
					this.show(31);
				} else {
					this.show(9);
				}
				break;
			case 32:
				// data 7 and 27 name screens; any other item resumes the round.
				if (item == -1 || data == 7) {
					this.show(7);
				} else if (data == 27) {
					this.show(27);
				} else {
					int h = m.currentHoles[c.gameMode];
					if (c.gameMode == 3 && m.holeFlags[54 + h] == 1) {
						this.show(11);
					} else {
						// Unlike startHole, the course loads with false and strokes and turn are
						// kept.
						c.loadCourse(m.courseOffsets[h << 1], m.courseOffsets[(h << 1) + 1], false);
						c.renderCourse(true);
						this.show(21);
					}
				}
				break;
			case 33:
				if (item == 1) {
					m.saveProgress();
					this.show(45);
				} else {
					this.show(4);
				}
		}
	}

	/**
	 * The stroke row of the player on turn: the mode, or row 5 for the second of two players.
	 */
	public final int strokeRow() {
		// Row 4 is the pro in mode 2 and row 5 player two in mode 3.
		return this.canvas.gameMode == 3 && this.canvas.currentPlayer == 1 ? 5 : this.canvas.gameMode;
	}

	/**
	 * Clears flags and strokes of the mode's row, plus row 4 in mode 2 or row 5 in mode 3; mode 0
	 * also drops unbanked cash, and mode 3 lets the players pick the hole.
	 */
	public final void newRound() {
		int mode = this.canvas.gameMode;
		for (int h = 0; h < 18; ++h) {
			this.midlet.holeFlags[mode * 18 + h] = 0;
			this.midlet.strokeTable[mode * 18 + h] = 0;
			if (mode == 2 || mode == 3) {
				this.midlet.strokeTable[(mode == 2 ? 4 : 5) * 18 + h] = 0;
			}
		}

		if (mode == 0) {
			this.midlet.cash = 0;
		}

		if (mode == 3) {
			this.show(11);
		} else {
			this.startHole(0);
		}
	}

	public final void startHole(int h) {
		int mode = this.canvas.gameMode;
		this.midlet.currentHoles[mode] = (byte) h;
		// Mode 4 leaves row 4 alone; mode 3 also clears player two's row 5 (90 = 5 * 18).
		if (mode != 4) {
			this.midlet.strokeTable[mode * 18 + h] = 0;
		}

		if (mode == 3) {
			this.midlet.strokeTable[90 + h] = 0;
		}

		this.canvas.currentPlayer = 0;
		this.canvas.loadCourse(this.midlet.courseOffsets[h << 1], this.midlet.courseOffsets[(h << 1) + 1], true);
		this.canvas.renderCourse(true);
		this.show(21);
	}

	/**
	 * Swing screen: the contact point, then the needle up for power and back down for accuracy.
	 */
	public final void swing(boolean[] keys) {
		GolfCanvas c = this.canvas;
		if (this.swingPhase == 0) {
			// Before the swing 2 and 8 move bounce by 16 within -64 to 64, except with club 16.
			if (c.clubIndex[c.gameMode] != 16 && (keys[2] || keys[8])) {
				c.bounce += keys[8] ? 16 : -16;
				c.bounce = c.bounce > 64 ? 64 : (c.bounce < -64 ? -64 : c.bounce);
			} else if (keys[5]) {
				this.swingPhase = 1;
				this.swingAngle = 180;
			} else if (keys[11]) {
				this.show(13);
			}
			return;
		}

		int angle = this.swingAngle;
		if (this.swingPhase == 1) {
			// Climbing 8 a frame to at most 268; power is (angle - 180) * 256 / 88, so 256 at the
			// top and 128 at 224.
			this.swingAngle = angle + 8 > 268 ? 268 : angle + 8;
			if (keys[5] || this.swingAngle == 268) {
				c.swingPower = (this.swingAngle - 180) * 256 / 88;
				this.swingPhase = 2;
			}
		} else {
			// Spin is 64 + (angle - 180) * 64 / ticks: 64 stopped at 180, 0 at the lowest point,
			// above 64 when stopped early.
			this.swingAngle = angle - 8 < 180 - c.ticks ? 180 - c.ticks : angle - 8;
			if (keys[5] || this.swingAngle == 180 - c.ticks) {
				c.spinAmount = 64 + (this.swingAngle - 180) * 64 / c.ticks;
				if (c.gameMode != 4) {
					++this.midlet.strokeTable[this.strokeRow() * 18 + this.midlet.currentHoles[c.gameMode]];
				}
				this.show(17);
				return;
			}
		}

		// The needle leaves a dark trail on the way up and a white one on the way down.
		Graphics g = this.midlet.panels[0].getGraphics();
		// The frame that reaches the top still draws dark, since its angle rose.
		g.setColor(this.swingPhase == 2 && this.swingAngle < angle ? 16777215 : 3355443);
		for (int a = angle; a != this.swingAngle; a += this.swingAngle > angle ? 1 : -1) {
			// A tick per degree from radius 36 to 48 about (61, 103); + binds before >>, so each
			// coordinate is halved onto the panel image.
			g.drawLine(61 + (c.sin(a) * 36 >> 10) >> 1, 103 - (c.cos(a) * 36 >> 10) >> 1,
					61 + (c.sin(a) * 48 >> 10) >> 1, 103 - (c.cos(a) * 48 >> 10) >> 1);
		}
	}

	/**
	 * Marks the tour's cash events for the shot that just stopped.
	 */
	public final void raiseEvents() {
		JavaGolfMIDlet m = this.midlet;
		GolfCanvas c = this.canvas;
		// Only mode 0 calls this, so ball slot 0 and stroke row 0 are the player's.
		boolean fromTee = c.startX == c.teeX && c.startY == c.teeY;
		boolean holed = c.ballX[0] == c.holeX && c.ballY[0] == c.holeY;
		m.eventFlags[0] = fromTee && c.terrain == 1;
		m.eventFlags[1] = fromTee && m.computeDistance(c.ballX[0] - c.startX, c.ballY[0] - c.startY) >> 8 >= 250;
		// Flag 2 is reaching terrain 8 this shot without holing, 7 is holing from any other
		// terrain.
		m.eventFlags[2] = !holed && c.savedTerrain != 8 && c.terrain == 8;
		m.eventFlags[3] = c.terrain == 2;
		m.eventFlags[4] = c.terrain == 5 || c.terrain == 9;
		m.eventFlags[5] = c.terrain == 3;
		m.eventFlags[6] = c.terrain == -2;
		m.eventFlags[7] = holed && c.savedTerrain != 8;
		// Score flags change only when holed: par 4 in 3 strokes gives diff -1, flag 10; a hole in
		// one on a par 3 sets flags 8 and 9.
		if (holed) {
			int strokes = m.strokeTable[m.currentHoles[0]];
			int diff = strokes - m.parValues[m.currentHoles[0]];
			m.eventFlags[8] = strokes == 1;
			m.eventFlags[9] = diff <= -2;
			m.eventFlags[10] = diff == -1;
			m.eventFlags[11] = diff == 0;
			m.eventFlags[12] = diff == 1;
			m.eventFlags[13] = diff >= 2;
		}
	}

	/**
	 * A key on the shot's result: the next event, the hole's end, a drop, or the next turn.
	 */
	public final void afterShot() {
		JavaGolfMIDlet m = this.midlet;
		GolfCanvas c = this.canvas;
		int p = c.gameMode;
		if (m.animTick == 0) {
			this.show(24);
			return;
		}

		boolean holed = c.ballX[p] == c.holeX && c.ballY[p] == c.holeY;
		// In mode 3 the hole ends only with both balls, slots 3 and 5, in the cup.
		if (holed && (p != 3 || c.ballX[5] == c.holeX && c.ballY[5] == c.holeY)) {
			int h = m.currentHoles[p];
			m.holeFlags[p * 18 + h] = 1;
			m.saveNeeded = true;
			int played = 0;
			for (int i = 0; i < 18; ++i) {
				played += m.holeFlags[p * 18 + i];
			}
			// Mode 3 ends after 18 holes in any order, other modes after hole index 17.
			if (p == 3 ? played == 18 : h == 17) {
				this.endRound();
			} else {
				this.show(38);
			}
			return;
		} else if (c.terrain == 3) {
			this.show(21);
			return;
		} else if (c.terrain == -2) {
			++m.strokeTable[this.strokeRow() * 18 + m.currentHoles[p]];
			c.ballX[p] = c.startX;
			c.ballY[p] = c.startY;
		}

		// Slot 3 holds the player on turn: the balls swap and currentPlayer flips unless the other
		// ball is in.
		if (p == 3 && (c.ballX[5] != c.holeX || c.ballY[5] != c.holeY)) {
			int x = c.ballX[3];
			int y = c.ballY[3];
			c.ballX[3] = c.ballX[5];
			c.ballY[3] = c.ballY[5];
			c.ballX[5] = x;
			c.ballY[5] = y;
			c.currentPlayer ^= 1;
		}

		c.chooseAim();
		this.show(21);
	}

	public final void nextHole() {
		if (this.canvas.gameMode == 3) {
			this.show(11);
		} else {
			this.startHole(this.midlet.currentHoles[this.canvas.gameMode] + 1);
		}
	}

	public final void endRound() {
		JavaGolfMIDlet m = this.midlet;
		int p = this.canvas.gameMode;
		m.currentHoles[p] = -1;
		int strokes = 0;
		int pro = 0;
		for (int h = 0; h < 18; ++h) {
			strokes += m.strokeTable[p * 18 + h];
			// 72 is row 4, the pro's, whose total only mode 2 compares; a tie counts neither way.
			pro += m.strokeTable[72 + h];
		}

		if (p == 0 || p == 2) {
			m.bestScore = strokes < m.bestScore ? strokes : m.bestScore;
		}

		if (p == 2 && strokes != pro) {
			if (strokes < pro) {
				++m.wins;
			} else {
				++m.losses;
			}
		}

		m.saveNeeded = true;
		this.show(p < 2 ? 28 : 46);
	}

	/**
	 * The score card: with {@code holes}, the nine holes that hold the current one; otherwise the
	 * out, in and total of each row.
	 */
	public final Image createScorePanel(boolean holes) {
		JavaGolfMIDlet m = this.midlet;
		int p = this.canvas.gameMode;
		// Mode 2 shows the player and the pro (row 4), mode 3 the two players (rows 3 and 5).
		int[] rows = p == 2 ? new int[]{2, 4} : (p == 3 ? new int[]{3, 5} : new int[]{p});
		String[] names = p == 2 ? new String[]{"You", "Pro"} : (p == 3 ? new String[]{"P1", "P2"} : new String[]{"You"});
		int first = m.currentHoles[p] < 9 ? 0 : 9;
		int columns = holes ? 9 : 3;
		int cell = holes ? 8 : 20;
		int line = m.fonts[0].getHeight();
		// Width is a 20-pixel name column plus 9 columns of 8 or 3 of 20; height is header, par
		// and a line per row.
		Image image = m.createBlankImage(20 + columns * cell, (rows.length + 2) * line);
		Graphics g = image.getGraphics();
		g.setColor(15658734);
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		g.setColor(0);
		g.setFont(m.fonts[0]);
		// The nine holes are numbered by their last digit, under "Out" or "In".
		g.drawString(holes ? (first == 0 ? "Out" : "In") : "", 1, 0, Graphics.TOP | Graphics.LEFT);
		g.drawString("Par", 1, line, Graphics.TOP | Graphics.LEFT);

		for (int r = 0; r < rows.length; ++r) {
			g.drawString(names[r], 1, (r + 2) * line, Graphics.TOP | Graphics.LEFT);
		}

		for (int col = 0; col < columns; ++col) {
			int x = 20 + col * cell;
			g.setColor(12303291);
			g.drawLine(x - 1, 0, x - 1, image.getHeight());
			g.setColor(0);
			// On the back nine first is 9, so the columns read 0 to 8 for holes 10 to 18.
			g.drawString(holes ? String.valueOf((first + col + 1) % 10) : (col == 0 ? "Out" : (col == 1 ? "In" : "All")),
					x + cell / 2, 0, Graphics.TOP | Graphics.HCENTER);
			for (int r = -1; r < rows.length; ++r) {
				int value = 0;
				for (int h = 0; h < 18; ++h) {
					// In totals, column 0 sums holes 0 to 8, column 1 holes 9 to 17, column 2 all.
					if (holes ? h == first + col : col == 2 || h / 9 == col) {
						value += r == -1 ? m.parValues[h] : m.strokeTable[rows[r] * 18 + h];
					}
				}
				g.drawString(value == 0 ? "-" : String.valueOf(value), x + cell / 2, (r + 2) * line, Graphics.TOP | Graphics.HCENTER);
			}
		}

		return image;
	}
}
