import com.nokia.mid.ui.FullCanvas;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GolfCanvas extends FullCanvas
{

	//################//
	//# Data Members #//
	//################//

	public JavaGolfMIDlet midlet;						//# The parent application

// state: in-round
public byte viewMode;								//# 0: whole course, 1: close-up of the green
public short[][] shapes;							//# Type, bounds and outline points of each shape on the current course
public byte pointCount;								//# Number of aim points on the current course
public short[] holePoints = new short[4];			//# The coordinates of the aim points on the current course
public int holeX, holeY;

// rendering
public int teeX, teeY;								//# The starting point of the current course
public int currentAltitude;							//# Altitude of the ball above the ground
public int minX, minY, maxX, maxY;					//# The boundaries of the course
public int originX, originY, scale, baseScale;		//# The origin and scale of the green close-up, and the scale of the whole-course view
public int cameraY;									//# Vertical scroll position of the whole-course view (* 256)
public int frameCount;
public byte[] mask;									//# Byte map used to place flags and sprites: each row of 79 bytes holds the used length of the row followed by one flag per X value (0: blank, 1-2: sprite, 3: hole flag)
public int[] crossings, edges;						//# Temporary arrays used to render the course
public Image[] courseImages;						//# Off-screen image of the rendered course
public Image[] spriteImages;						//# Sprites placed on tree areas
public short[] clubMinDist, clubMaxDist;			//# Each club's minimum and maximum distance indexed by club ID
public byte[] clubMinAccuracy, clubMaxAccuracy;		//# Each club's minimum and maximum accuracy indexed by club ID
public byte[] minBounce, maxBounce;					//# Each club's minimum and maximum bouncing factors indexed by club ID
public short[] minRoll, maxRoll;					//# Each club's minimum and maximum spin effects indexed by club ID
public byte[] flightShare;							//# Each club's share of the travel spent in the air (in percent) indexed by club ID
public byte[] clubArc;								//# Each club's arc height indexed by club ID
public byte[] surfaceFriction;						//# The friction of each terrain indexed by terrain ID

// state: in-hole
public int ticks;

// shared
public int bounce;
public int swingPower, spinAmount;	//# Shot power and spin (64: no spin)
public byte sweepPhase;				//# Camera sweep before the shot (-1: start, 1: up, 2: down, 0: done)
public int savedCameraY;

// player data
public byte gameMode;
public byte[] upgrades = new byte[4];
public byte currentPlayer;
public short[] headings = new short[5];
public byte[] airWind = new byte[10];		//# Wind strength and direction (in 4 degree steps) in the air for each player
public byte[] greenWind = new byte[10];		//# Wind strength and direction (in 4 degree steps) on the green for each player
public byte[] clubIndex = new byte[5];

// volatile
public int[] ballX = new int[6];
public int[] ballY = new int[6];
public boolean overheadView;	//# Whether the course image shows the whole course (false: the green close-up)
public int savedTerrain;		//# The type of terrain the current flight started on
public int activeClub;			//# The club of the current shot
public int restX, restY;		//# Last position of the ball that was not in water
public int travel, totalTravel, curve, startX, startY, velocityX, velocityY;	//# Remaining and total travel, arc height, start point and velocity of the current shot
public int terrain;				//# The type of terrain currently under the ball

	public static Random random = new Random();

	public boolean[] keyReleaseQueue, keyPressQueue;

	public final void keyPressed(int keyCode)
	{
		setKeyState(keyCode, true);
	}
	public final void keyReleased(int keyCode)
	{
		setKeyState(keyCode, false);
	}

	public final void setKeyState(int keyCode, boolean pressed)
	{
		int keyId = -1;

		if (keyCode == Canvas.KEY_NUM0)      keyId = 0;
		else if (keyCode == Canvas.KEY_NUM1) keyId = 1;
		else if (keyCode == Canvas.KEY_NUM2) keyId = 2;
		else if (keyCode == Canvas.KEY_NUM3) keyId = 3;
		else if (keyCode == Canvas.KEY_NUM4) keyId = 4;
		else if (keyCode == Canvas.KEY_NUM5) keyId = 5;
		else if (keyCode == Canvas.KEY_NUM6) keyId = 6;
		else if (keyCode == Canvas.KEY_NUM7) keyId = 7;
		else if (keyCode == Canvas.KEY_NUM8) keyId = 8;
		else if (keyCode == Canvas.KEY_NUM9) keyId = 9;
		else if (keyCode == Canvas.KEY_STAR) keyId = 11;
		else if (keyCode == Canvas.KEY_POUND) keyId = 10;
		else if (keyCode == -7) keyId = 5; // the right soft key acts as fire
		else
		{
			// Arrows and fire map to the same IDs as keypad 2, 4, 6, 8 and 5, so both act alike.
			int gameCode = getGameAction(keyCode);

			if (gameCode == Canvas.UP)    keyId = 2;
			if (gameCode == Canvas.LEFT)  keyId = 4;
			if (gameCode == Canvas.RIGHT) keyId = 6;
			if (gameCode == Canvas.DOWN)  keyId = 8;
			if (gameCode == Canvas.FIRE)  keyId = 5;
		}

		if (keyId != -1)
		{
			// A press stays latched until flushKeys even if the key is released first, so a tap
			// shorter than a frame still counts once.
			keyReleaseQueue[keyId] = pressed == false;
			if (pressed == true)
				keyPressQueue[keyId] = true;
		}
	}

	public final void paint(Graphics g)
	{
		midlet.paintScreen(g);
	}

	public final void hideNotify()
	{
		midlet.saveProgress();
	}

	public final void flushKeys()
	{
		// A pending press wins over a release in the same frame; the flag clears only on a later
		// frame.
		for (int keyId = 0; keyId < 12; ++keyId)
			if (keyPressQueue[keyId] == true)
			{
				keyPressQueue[keyId] = false;
				midlet.keyFlags[keyId] = true;
			}
			else if (keyReleaseQueue[keyId] == true)
			{
				midlet.keyFlags[keyId] = false;
			}
		repaint();
	}

	//#################//
	//# Serialization #//
	//#################//

	public GolfCanvas(JavaGolfMIDlet midlet)
	{
		this.midlet = midlet;

		int[] courseImageBounds = midlet.loadInts(25691, 16);
		clubMinDist = midlet.loadShorts(11920, 34);
		clubMaxDist = midlet.loadShorts(11954, 34);
		clubMinAccuracy = midlet.loadBytes(11988, 17);
		clubMaxAccuracy = midlet.loadBytes(12005, 17);
		minBounce = midlet.loadBytes(12022, 17);
		maxBounce = midlet.loadBytes(12039, 17);
		minRoll = midlet.loadShorts(12056, 34);
		maxRoll = midlet.loadShorts(12090, 34);
		flightShare = midlet.loadBytes(12124, 17);
		clubArc = midlet.loadBytes(12141, 17);
		surfaceFriction = midlet.loadBytes(12416, 10);
		System.gc();

		// 79 bytes for each of the 176 rows of the tallest image (79 * 176 = 13904).
		mask = new byte[13904];
		(courseImages = new Image[2])[0] = midlet.createBlankImage(78, 176);
		System.gc();
		// Holds the doubled outline of one shape at a time, so shapes must stay within its length.
		edges = new int[128 * 8];
		crossings = new int[32];
		spriteImages = new Image[2];
		for (int sprite = 0; sprite < 2; ++sprite)
			spriteImages[sprite] = midlet.loadImage(courseImageBounds[sprite << 1], courseImageBounds[sprite << 1 | 1]);

		keyReleaseQueue = new boolean[12];
		keyPressQueue = new boolean[12];
	}

	//#################//

	//################//
	//# Course Setup #//
	//################//

	public final void loadCourse(int offset, int length, boolean standard)
	{
		byte[] holes = midlet.loadBytes(offset, length);

		// The last byte of the course data holds the shape count; everything between the shapes
		// and that byte is aim points.
		shapes = new short[holes[length - 1]][];

		int maxShapeLength = 0;
		pointCount = 0;
		int position = 0;

		// Y values are stored negated
		maxY = -(holes[position++] & 0xFF) - ((holes[position++] & 0xFF) << 8);
		minX = (holes[position++] & 0xFF) + ((holes[position++] & 0xFF) << 8);
		minY = -(holes[position++] & 0xFF) - ((holes[position++] & 0xFF) << 8);
		maxX = (holes[position++] & 0xFF) + ((holes[position++] & 0xFF) << 8);
		for (int j = 0; j < shapes.length; ++j)
		{
			// The length byte is the point count n: slots 0-6 hold type, bounds and the first
			// point, then n - 1 further points, then the first point again so the outline is
			// closed. E.g. n = 4 gives 15 shorts.
			shapes[j] = new short[7 + ((holes[position++] & 0xFF) << 1)];

			if (shapes[j].length > maxShapeLength) maxShapeLength = shapes[j].length;

			shapes[j][0] = (short) (holes[position++] & 0xFF);
			shapes[j][6] = (short) (-(holes[position++] & 0xFF) - ((holes[position++] & 0xFF) << 8));
			shapes[j][5] = (short) ((holes[position++] & 0xFF) + ((holes[position++] & 0xFF) << 8));
			for (int k = 7; k < shapes[j].length - 2; k += 2)
			{
				// Each point is one byte of two biased 4-bit deltas (low nibble: X - 8, high
				// nibble: 8 - Y change, as Y is stored negated), e.g. 0x79 moves X by +1 and Y by
				// +1. The value 136 (both deltas zero) instead flags a full 4-byte point.
				int deltas = holes[position++] & 0xFF;
				if (deltas == 136)	// full coordinates follow
				{
					shapes[j][k + 1] = (short) (-(holes[position++] & 0xFF) - ((holes[position++] & 0xFF) << 8));
					shapes[j][k]     = (short) ((holes[position++] & 0xFF) + ((holes[position++] & 0xFF) << 8));
				}
				else
				{
					shapes[j][k + 1] = (short) (shapes[j][k - 1] - (deltas >> 4) + 8);
					shapes[j][k]     = (short) (shapes[j][k - 2] + (deltas & 0xF) - 8);
				}
			}

			shapes[j][shapes[j].length - 2] = shapes[j][5];
			shapes[j][shapes[j].length - 1] = shapes[j][6];
		}

		// Each aim point takes 4 bytes; holePoints holds only two points, so a course may carry at
		// most two.
		for (; position != length - 1; ++pointCount)
		{
			holePoints[(pointCount << 1) + 1] = (short) (-(holes[position++] & 0xFF) - ((holes[position++] & 0xFF) << 8));
			holePoints[(pointCount << 1) + 0] = (short) ((holes[position++] & 0xFF) + ((holes[position++] & 0xFF) << 8));
		}

		originX = -1000;
		teeX = -1000;
		scale = 256;
		for (int j = 0; j < shapes.length; ++j)
		{
			int shapeEnd = shapes[j].length - 2;

			shapes[j][1] = shapes[j][3] = shapes[j][5];
			shapes[j][2] = shapes[j][4] = shapes[j][6];
			for (int k = 7; k < shapeEnd; k += 2)
			{
				if (shapes[j][k] < shapes[j][1]) shapes[j][1] = shapes[j][k];
				else if (shapes[j][k] > shapes[j][3]) shapes[j][3] = shapes[j][k];
				if (shapes[j][k + 1] < shapes[j][2]) shapes[j][2] = shapes[j][k + 1];
				else if (shapes[j][k + 1] > shapes[j][4]) shapes[j][4] = shapes[j][k + 1];
			}

			if (shapes[j][0] == 8)	// green: scale and origin of the close-up
			{
				// Fits the green plus a 2-unit margin on every side into the 78 x 61 close-up,
				// using whichever side is the tighter fit. E.g. a green 60 wide and 20 tall gives
				// 19968 / 64 = 312, about 1.2 pixels per unit.
				if ((shapes[j][3] - shapes[j][1] + 4) * 61 > (shapes[j][4] - shapes[j][2] + 4) * 78)
					this.scale = 19968 / (shapes[j][3] - shapes[j][1] + 4);
				else
					this.scale = 15616  / (shapes[j][4] - shapes[j][2] + 4);

				// Centre of the green minus half of the visible width in course units; 2555904 is
				// 78 * 256 * 128, so dividing by the scale yields that half-width scaled by 256.
				originX = ((shapes[j][3] + shapes[j][1]) * 128 - 2555904 / this.scale) >> 8;
				originY = ((shapes[j][4] + shapes[j][2]) * 128 - 1998848 / this.scale + 256) >> 8;
			}
			else if (shapes[j][0] == 7) {teeX = shapes[j][3] << 8; teeY = shapes[j][4] << 8;}
			else if (shapes[j][0] == 6) {holeX = shapes[j][3] << 8; holeY = shapes[j][4] << 8;}
		}

		baseScale = 1024;
		// Starts at 4 pixels per unit and shrinks so the whole course fits 78 pixels wide and 176
		// pixels tall; e.g. a course 100 units wide gives 19968 / 100 = 199.
		if ((maxX - minX) * baseScale > 19968)
			baseScale = 19968 / (maxX - minX);
		if ((maxY - minY) * baseScale > 45056)
			baseScale = 45056  / (maxY - minY);

		if (standard == true)
		{
			if (teeX != -1000)
			{
				ballX[gameMode] = teeX;
				ballY[gameMode] = teeY;

				if (gameMode == 3) {ballX[5] = teeX; ballY[5] = teeY;}

				chooseAim();
			}
			else
			{
				// With no tee shape, teeX keeps the -1000 marker and the ball starts at a random
				// spot inside the bounds.
				ballX[gameMode] = (minX + randomInt(maxX - minX)) << 8;
				ballY[gameMode] = (minY + randomInt(maxY - minY)) << 8;
			}

			// Strength 1-16 and direction 0-89, which are multiplied by 4 for degrees 0-356.
			airWind[gameMode << 1] = (byte) (randomInt(16) + 1);
			airWind[(gameMode << 1) + 1] = (byte) randomInt(90);

			greenWind[gameMode << 1] = (byte) (randomInt(16) + 1);
			greenWind[(gameMode << 1) + 1] = (byte) randomInt(90);
		}

		findTerrain();
	}

	public final void releaseCourse()
	{
		if (shapes != null)
		{
			for (int j = 0; j < shapes.length; ++j)
				if (shapes[j] != null) shapes[j] = null;
			shapes = null;
		}
	}

	//################//

	//########################//
	//# Course Visualization #//
	//########################//

	public final void renderCourse(boolean full)
	{
		overheadView = full;

		cameraY = ballY[gameMode] - 3194880 / baseScale;
		clampCamera();

		int height = full == true ? 176 : 61;
		int thisScale, thisOriginX, thisOriginY;

		Graphics g = courseImages[0].getGraphics();
		g.setClip(0, 0, 78, height);

		// clear the image with the rough colour
		g.setColor(0x00326507);
		g.fillRect(0, 0, 78, height);

		if (full == false)
		{
			thisScale = this.scale;
			thisOriginX = originX;
			thisOriginY = originY;
		}
		else
		{
			thisScale = baseScale;
			thisOriginX = minX;
			thisOriginY = minY;
		}

		for (int i = 0; i < shapes.length; ++i)
		{
			int x1 = ((shapes[i][1] - thisOriginX) * thisScale) >> 8;
			int y1 = ((shapes[i][2] - thisOriginY) * thisScale) >> 8;
			int x2 = ((shapes[i][3] - thisOriginX) * thisScale) >> 8;
			int y2 = ((shapes[i][4] - thisOriginY) * thisScale) >> 8;

			// the hole only marks its flag in the mask

			if (shapes[i][0] == 6)
			{
				if (x1 < 78 && x2 >= 0)
				{
					mask[y1 * 79 + 1 + x1] = 0x03;
					// Byte 0 of a row holds the row's used length, so the sprite pass scans only
					// that far.
					if (x1 + 1 > (mask[y1 * 79] & 0xFF))
						mask[y1 * 79] = (byte) (x1 + 1);	// +1 included since x1 could be 0
					// x2 = -1 makes the hole skip the fill below; its flag is drawn in the sprite
					// pass.
					x2 = -1;
				}
			}

			// parse shape

			if (x1 >= 78 ||
				y1 >= height || x2 < 0 || y2 < 0)
				continue;

			if (x1 < 0) x1 = 0;
			if (y1 < 0) y1 = 0;
			if (x2 >= 78) x2 = 77;
			if (y2 >= height) y2 = height - 1;

			final int shapeEnd = shapes[i].length - 2;
			// Edge values stay relative to x1 and y1 and are doubled, so each scanline step is a
			// subtraction of 2 and the signs compare directly with doubled pixel offsets.
			for (int j = 3; j < shapeEnd; j += 2)
			{
				// doubled and offset outline coordinates relative to the clipped bounds
				edges[j - 1] = (((shapes[i][j + 2] - thisOriginX) * thisScale >> 8) - x1 << 1) - 1;
				edges[j + 0] = (((shapes[i][j + 3] - thisOriginY) * thisScale >> 8) - y1 << 1) + 1;
			}

			// fill the shape one scanline at a time

			for (int y = y1, maskRow = y1 * 79; y <= y2; ++y, maskRow += 79)
			{
				int maskPosition = maskRow + x1 + 1;
				int minX = 999;

				int crossingCount = 0;
				edges[3] -= 2; // move to the next scanline (coordinates are doubled)
				for (int j = 5; j < shapeEnd; j += 2)
				{
					edges[j] -= 2;

					// Outline values are always odd (doubled, then offset by one), so an edge's
					// ends are never zero and a strictly negative product means the edge crosses
					// this scanline exactly once; a vertex can never sit on the line.
					if (edges[j - 2] * edges[j] < 0)
						if (edges[j - 3] > 0 || edges[j - 1] > 0)
						{
							// Interpolates the doubled X distance from x1 to where this edge meets
							// the scanline; only crossings right of x1 are kept, and at most 32
							// fit per scanline.
							int edgeX = edges[j - 3] - ((edges[j - 1] - edges[j - 3]) * edges[j - 2]) / (edges[j] - edges[j - 2]);
							if (edgeX > 0)
							{
								crossings[crossingCount++] = edgeX;
								if (edgeX < minX) minX = edgeX;
							}
						}
				}

				if (crossingCount == 0)
					continue;

				// parse each X value

				int crossingCountCache = crossingCount;

				for (int x = x1; x <= x2; )
				{
					int minXCache = minX;
					int xCache = x;

					// an odd number of crossings ahead means this span is inside the shape

					if ((crossingCount & 1) == 1)
					{
						switch (shapes[i][0])
						{
							case 5:
							case 9:
								g.setColor(0x00285000);
								g.drawLine(x, y, x + (minX >> 1), y);
								break;
						}

						switch (shapes[i][0])
						{
							case 0:
								g.setColor(0x00326507);
								g.drawLine(x, y, x + (minX >> 1), y);
								break;
							case 1:
							{
								// slope advances 256 per course unit crossed, so the colour swaps
								// every 2 course units; e.g. at scale 256, every 2 pixels.
								int difference = 65536 / thisScale;
								for (int slope = x * difference; minX > 0 && x < 78 && x <= x2;
									 ++x, ++maskPosition, minX -= 2, slope += difference)
								{
									if ((slope & 1023) < 512)
										g.setColor(0x0074B22C);
									else
										g.setColor(0x0064A21B);
									g.drawLine(x, y, x, y);
								}
								break;
							}
							case 2:
								g.setColor(0x00F4E6B4);
								g.drawLine(x, y, x + (minX >> 1), y);
								break;
							case 3:
							{
								// Water starts a pixel early and runs 2 pixels longer (minX is
								// doubled) so it also covers its boundary pixels.
								--maskPosition;
								--x;
								minX += 4;
								g.setColor(0x002989FF);
								g.drawLine(x, y, x + (minX >> 1), y);

								// scatter lighter pixels over the water
								for (int r; minX > 0 && x < 78 && x <= x2; x += r & 7, minX -= (r & 7) << 1)
								{
									r = randomInt(256);
									// r from 0 to 255 gives red 41-127 and green 137-191 on full
									// blue.
									g.setColor(((41 + (87 * r >> 8)) << 16) | ((137 + (55 * r >> 8)) << 8) | 0xFF);
									g.drawLine(x, y, x, y);
									maskPosition += r & 7;
								}
								break;
							}
							case 4:
							{
								g.setColor(0x007F7F7F);
								g.drawLine(x, y, x + (minX >> 1), y);

								// scatter darker pixels over the surface
								for (int r; minX > 0 && x < 78 && x <= x2; x += r & 7, minX -= (r & 7) << 1)
								{
									r = randomInt(256);
									g.setColor(((128 + (-64 * r >> 8)) << 16) | ((128 + (-64 * r >> 8)) << 8) | (128 + (-64 * r >> 8)));
									g.drawLine(x, y, x, y);
									maskPosition += r & 7;
								}
								break;
							}
							case 5:
							{
								// place tree sprites at random in the mask
								if (full == true && y >= 0)
									for (; minX > 0 && x < 78 && x <= x2; ++x, ++maskPosition, minX -= 2)
										if (randomInt(15) == 7)
										{
											// Trees are marked only in the whole-course view,
											// about 1 pixel in 15, choosing one of the two
											// sprites.
											mask[maskPosition] = (byte) (randomInt(2) + 1);
											if (x + 1 > (mask[maskRow] & 0xFF))
												mask[maskRow] = (byte) (x + 1);
										}
								break;
							}
							case 8:
								g.setColor(0x00AEFF21);
								g.drawLine(x, y, x + (minX >> 1), y);
								break;
						}
					}

					// minX is the doubled distance to the nearest crossing ahead, so (minX + 1) >>
					// 1 moves to that crossing in pixels; e.g. minX 7 moves 4 pixels.
					maskPosition += minX + 1 >> 1;
					x += minX + 1 >> 1;

					// find the next crossing and count the ones that have been passed

					if (crossingCount != 1)
					{
						minX = 999;
						for (int j = 0; j < crossingCountCache; ++j)
						{
							// Re-measures every crossing from the new x; crossings now behind, yet
							// ahead of where this span began, leave crossingCount, so its parity
							// keeps saying inside or outside.
							int intersectionX = crossings[j] - ((x + 1 - x1) << 1);
							if (intersectionX > 0 && intersectionX < minX)
								minX = intersectionX;
							else if (intersectionX <= 0 && intersectionX >= minXCache + ((xCache - x - 1) << 1))
								--crossingCount;
						}
					}
					else x = x2;

					// move past boundary line

					++x;
					++maskPosition;
				}
			}
		}

		// outline the hole

		g.setClip(0, 0, 78, height);
		int strokeStyle;
		g.setColor(0x00000000);
		for (int i = 0; i < shapes.length; ++i)
		{
			strokeStyle = -1;
			switch (shapes[i][0])
			{
				case 6:
					strokeStyle = Graphics.SOLID;
					break;
			}

			if (strokeStyle != -1)
			{
				g.setStrokeStyle(strokeStyle);
				final int shapeEnd = shapes[i].length - 2;
				for (int j = 5; j < shapeEnd; j += 2)
					g.drawLine(((shapes[i][j    ] - thisOriginX) * thisScale >> 8), ((shapes[i][j + 1] - thisOriginY) * thisScale >> 8),
							   ((shapes[i][j + 2] - thisOriginX) * thisScale >> 8), ((shapes[i][j + 3] - thisOriginY) * thisScale >> 8));
				g.setStrokeStyle(Graphics.SOLID);
			}
		}

		// render sprites using the mask and then reset the mask

		g.setClip(0, 0, 78, height);

		int position = 1;	//# First byte of each row holds its used length.
		for (int y = 0; y < height; ++y)
		{
			// Each row's length is read and cleared, and every marked byte is cleared after
			// drawing, leaving the mask all zero for the next render.
			int lastX = mask[position - 1] & 0xFF;
			mask[position - 1] = 0;
			for (int x = 0; x < lastX; ++position, ++x)
				if (mask[position] > 0)
				{
					if (mask[position] == 3)	// flag
					{
						// set up heights and widths

						int poleHeight = thisScale * 3 >> 8;
						// The pole is 3 course units tall but at least 8 pixels; the blade is a
						// quarter of that, at least 2.
						if (poleHeight < 8) poleHeight = 8;
						int bladeHeight = poleHeight >> 2;
						if (bladeHeight < 2) bladeHeight = 2;

						// draw pole

						g.setColor(0x00808080);
						g.drawLine(x, y, x, y - poleHeight);
						g.setColor(0x00D00000);
						for (int bladeRow = 0; bladeRow < bladeHeight; ++bladeRow)
						{
							if (bladeRow <= (bladeHeight >> 1))
								g.drawLine(x, y - poleHeight + bladeRow, x + ((bladeRow * 5) >> 1) + 1, y - poleHeight + bladeRow);
							else
								g.drawLine(x, y - poleHeight + bladeRow, x + ((((bladeHeight - 1) - bladeRow) * 5) >> 1) + 1, y - poleHeight + bladeRow);
						}
					}
					else
						g.drawImage(
								spriteImages[mask[position] - 1],
								x - (spriteImages[mask[position] - 1].getWidth() >> 1),
								y - spriteImages[mask[position] - 1].getHeight(),
								Graphics.TOP | Graphics.LEFT);

					mask[position] = 0;	// remove flag
				}
			// Skips the unused rest of the row and lands on the next row's first flag.
			position += 79 - lastX;
		}
		// The next power gauge starts a new camera sweep.
		sweepPhase = -1;
	}

	//########################//

	//###########//
	//# Physics #//
	//###########//

	public final void chooseAim()
	{
		int best = 0;
		int aimX = holeX, aimY = holeY;
		int targetDistance = midlet.computeDistance(aimX - ballX[gameMode], aimY - ballY[gameMode]);

		// aim at the farthest aim point that is clearly closer than the hole
		for (int j = 0; j < pointCount; ++j)
		{
			int pointDistance = midlet.computeDistance((holePoints[j << 1] << 8) - holeX, (holePoints[(j << 1) + 1] << 8) - holeY);
			// Picks the farthest aim point that is still at least 12800 closer to the hole than
			// the ball.
			if (pointDistance < targetDistance - 12800 && pointDistance > best)
			{
				aimX = holePoints[j << 1] << 8;
				aimY = holePoints[(j << 1) + 1] << 8;
				best = pointDistance;
			}
		}

		int holeDistance = targetDistance >> 8;

		headings[gameMode] = (short) angleTo(aimX - ballX[gameMode], aimY - ballY[gameMode]);
		currentAltitude = 0;

		cameraY = ballY[gameMode] - 3194880 / baseScale;
		clampCamera();

		findTerrain();

		best = -1000000;
		for (int i = 0; i < 17; ++i)
			if (i != 1 && i != 3 && i != 5)	// clubs 1, 3 and 5 are skipped
			{
				targetDistance = clubDistance(i);

				// Overshooting costs half the excess, falling short the full shortfall, so the
				// best score is the club closest to the distance, with some bias toward the longer
				// one.
				if (targetDistance > holeDistance) targetDistance = (holeDistance - targetDistance) >> 1;
				else targetDistance -= holeDistance;

				if (terrain != 0 && terrain != 2)
				{
					if (terrain == 5 || terrain == 9)
						targetDistance -= ((100 - clubAccuracy(i)) * 5) >> 2;
				}
				else
					targetDistance -= ((100 - clubAccuracy(i)) * 5) >> 1;

				if ((i == 16 && terrain != 8) || (i == 15 && terrain == 1))
					targetDistance -= 32;

				// Clubs 0-3 are heavily penalised away from the tee.
				if ((ballX[gameMode] != teeX || ballY[gameMode] != teeY) && i <= 3)
					targetDistance -= 196;

				if (targetDistance > best) // keep the club with the best score
				{
					clubIndex[gameMode] = (byte) i;
					best = targetDistance;
				}
			}
	}

	public final void setViewMode(byte view)
	{
		viewMode = view;
		// Switches to the close-up when the ball lies inside the green window; 5111808 / scale and
		// 3997696 / scale are its width and height scaled by 256.
		if (viewMode == 0 && ballX[gameMode] > originX << 8 && ballX[gameMode] < (originX << 8) + 5111808 / scale && ballY[gameMode] > originY << 8  && ballY[gameMode] < (originY << 8) + 3997696 / scale)
			viewMode = 1;

		// re-render the course image when the view changes, keeping the menu state

		if (overheadView != (viewMode != 1))
		{
			byte savedScreenId = midlet.screenId;
			MenuPanel menu = new MenuPanel(midlet, 0, 0);

			// Panel 0 and screenId are saved and restored around setScreen(29), so the change of
			// view keeps the menu as it was.
			menu.copyFrom(midlet.panels[0]);
			midlet.setScreen(29);
			midlet.panels[0].copyFrom(menu);

			midlet.screenId = savedScreenId;

			renderCourse(!overheadView);
		}
	}

	public final void handleInput()
	{
	//* Heading
		if (midlet.keyFlags[4]) headings[gameMode]--;
		if (midlet.keyFlags[6]) headings[gameMode]++;

	//* Any key stops the camera sweep
		if (sweepPhase != 0)
			for (int i = 0; i < 12; ++i)
				if (midlet.keyFlags[i] == true)
				{
					sweepPhase = 0;
					cameraY = savedCameraY;
				}
	//* Club selection
		if (terrain != 8)
		{
			int keyClub = (midlet.keyFlags[8] ? 1 : 0) - (midlet.keyFlags[2] ? 1 : 0);
			if (keyClub != 0)
			{
				midlet.keyFlags[8] = false;
				midlet.keyFlags[2] = false;

				// Adding 17 keeps the value non-negative before the modulo, so going back from 0
				// wraps to 16.
				do
					clubIndex[gameMode] = (byte) ((clubIndex[gameMode] + 17 + keyClub) % 17);
				while (clubIndex[gameMode] == 1 || clubIndex[gameMode] == 3 || clubIndex[gameMode] == 5);	// clubs 1, 3 and 5 are skipped
			}
		}
	//* Scroll the whole-course view
		if (viewMode == 0 && (midlet.keyFlags[1] || midlet.keyFlags[7]))
		{
			// Scrolls 2 course units per frame.
			cameraY += 512 * ((midlet.keyFlags[7] ? 1 : 0) - (midlet.keyFlags[1] ? 1 : 0));
			clampCamera();
		}
	}

	public final void clampCamera()
	{
		// When the course is shorter than the view, the camera centres it; otherwise it is held
		// within a 4-unit margin.
		if (0 > (maxY - minY << 7) - (2048 * 1040) / baseScale)
		{
			cameraY = (maxY + minY << 7) - (2048 * 1040) / baseScale;
		}
		else if (cameraY < (minY - 4) << 8)
		{
			cameraY = (minY - 4) << 8;
		}
		else if (cameraY > (maxY + 4 << 8) - (2048 * 2080) / baseScale)
		{
			cameraY = (maxY + 4 << 8) - (2048 * 2080) / baseScale;
		}
	}

	//###########//

	public final void drawScene(Graphics g, boolean crosshair, boolean shotPlayed, boolean sweepCamera)
	{
		++frameCount;

		g.setColor(0x00BBBBBB); // light gray background
		g.fillRect(0, 0, 96, 65);

		int zoom = scale;
		int offsetX   = ((originX * zoom) >> 8) - 9;
		int offsetY   = ((originY * zoom) >> 8);

		if (viewMode == 0)
		{
			zoom = baseScale;

			if (sweepCamera == true)
			{
				// sweep the camera up to the top of the course and back
				if (sweepPhase == -1) {savedCameraY = cameraY; sweepPhase = 1;}
				else if (sweepPhase == 1)
				{
					int target = cameraY - 512;
					cameraY = target;
					clampCamera();
					// Moves 2 units a frame up until the clamp stops it, then back down until the
					// saved position is reached.
					if (cameraY != target) sweepPhase = 2;
				}
				else if (sweepPhase == 2)
				{
					int target = cameraY + 512;
					cameraY = target;
					clampCamera();
					if (cameraY != target || cameraY >= savedCameraY) {sweepPhase = 0; cameraY = savedCameraY;}
				}
			}

			offsetX = ((this.minX * zoom) >> 8) - 9;
			offsetY = (cameraY * zoom) >> 16;

			final int courseHeight = ((maxY - minY) * this.baseScale >> 8);
			final int courseTop = -((cameraY - (minY << 8)) * zoom >> 16);

			g.setClip(9, courseTop, 78, courseHeight);
			g.drawImage(
					courseImages[0],
					9,
					courseTop,
					Graphics.TOP | Graphics.LEFT);
			g.setClip(0, 0, 96, 65);

			g.setColor(0x00777777);
			g.drawRect(7, courseTop - 2, 80, courseHeight + 2);
			g.setColor(0x00EEEEEE);
			g.drawRect(8, courseTop - 1, 80, courseHeight + 2);
			g.setColor(0x00000000);
			g.drawRect(8, courseTop - 1, 79, courseHeight + 1);
		}
		else if (viewMode == 1)
		{
			g.setClip(9, 2, 78, 61);
			g.drawImage(
					courseImages[0],
					9,
					2,
					Graphics.TOP | Graphics.LEFT);
			g.setClip(0, 0, 96, 65);

			g.setColor(0x00777777);
			g.drawRect(7, 0, 80, 63);
			g.setColor(0x00EEEEEE);
			g.drawRect(8, 1, 80, 63);
			g.setColor(0x00000000);
			g.drawRect(8, 1, 79, 62);

			sweepPhase = 0;
		}

		// Positions and zoom are both scaled by 256, so shifting by 16 gives pixels.
		int ballScreenX = ((ballX[gameMode] * zoom) >> 16) - offsetX;
		int ballScreenY = ((ballY[gameMode] * zoom) >> 16) - offsetY;
		if (viewMode == 1)
			ballScreenY += 2;

		// draw aiming guide lines

		if (crosshair == false && shotPlayed == false)
		{
			final int SIN = sin(headings[gameMode]),
				      COS = cos(headings[gameMode]);

			final int DISTANCE = (clubDistance(clubIndex[gameMode]) * zoom >> 7) / 5;

			final int aimX = ballScreenX + (DISTANCE * SIN >> 10);
			final int aimY = ballScreenY - (DISTANCE * COS >> 10);

			// blink the direction line

			int currentFrame = midlet.frameCounter & 15;
			// A triangle wave from 0 to 8 and back, scaling brightness from 8/16 to 16/16.
			if (currentFrame >= 8) currentFrame = 16 - currentFrame;
			g.setColor((0x0000F4 * (currentFrame + 8) >> 4 << 16) |
					   (0x0000E0 * (currentFrame + 8) >> 4 <<  8) |
					   (0x000055 * (currentFrame + 8) >> 4));

			g.drawLine(ballScreenX, ballScreenY, aimX, aimY);
			// Two arms at plus and minus 45 degrees, about 3 pixels long.
			g.drawLine(aimX, aimY, aimX - ((SIN - COS) >> 9), aimY + ((COS + SIN) >> 9));
			g.drawLine(aimX, aimY, aimX - ((SIN + COS) >> 9), aimY + ((COS - SIN) >> 9));

			// draw one moving segment of the ball's arc

			final int ARC_HEIGHT = (clubArc[clubIndex[gameMode]] * zoom >> 5) / 5;
			// The arc is split into 16 steps and one segment is drawn per frame.
			final int ARC_INDEX = frameCount & 15,
					  ARC_INDEX_2 = ARC_INDEX + 1;

			g.setColor(0x00C0C0C0);
			g.setStrokeStyle(Graphics.DOTTED);
			g.drawLine(ballScreenX + ((aimX - ballScreenX) * ARC_INDEX >> 4),
					   ballScreenY + ((aimY - ballScreenY) * ARC_INDEX >> 4) -
							   ((ARC_HEIGHT * sin(ARC_INDEX * sqrt(ARC_INDEX << 4) * 180 >> 8)) >> 12) - 1,
					   ballScreenX + ((aimX - ballScreenX) * ARC_INDEX_2 >> 4),
					   ballScreenY + ((aimY - ballScreenY) * ARC_INDEX_2 >> 4) -
							   ((ARC_HEIGHT * sin(ARC_INDEX_2 * sqrt(ARC_INDEX_2 << 4) * 180 >> 8)) >> 12) - 1);
			g.setStrokeStyle(Graphics.SOLID);
		}

		// draw ball

		if (crosshair == true)
		{
			if ((frameCount & 0x00000004) == 0)
			{
				g.drawLine(ballScreenX - 3, ballScreenY, ballScreenX + 3, ballScreenY);
				g.drawLine(ballScreenX, ballScreenY - 3, ballScreenX, ballScreenY + 3);
			}
		}
		else if (terrain != -2 && (terrain != 3 || currentAltitude != 0) &&
				(ballX[gameMode] != holeX || ballY[gameMode] != holeY))
		{
			// shadow
			g.setColor(0x00000000);
			g.drawLine(ballScreenX - 0, ballScreenY - 3, ballScreenX + 1, ballScreenY - 3);
			g.drawLine(ballScreenX - 1, ballScreenY - 2, ballScreenX + 2, ballScreenY - 2);
			g.drawLine(ballScreenX - 0, ballScreenY - 1, ballScreenX + 1, ballScreenY - 1);

			// The shadow stays on the ground and the ball is drawn raised by its altitude.
			ballScreenY -= (currentAltitude * zoom) >> 14;

			g.drawLine(ballScreenX - 0, ballScreenY - 3, ballScreenX + 1, ballScreenY - 3);
			g.drawLine(ballScreenX - 1, ballScreenY - 2, ballScreenX - 1, ballScreenY - 1);
			g.drawLine(ballScreenX + 2, ballScreenY - 2, ballScreenX + 2, ballScreenY - 1);
			g.drawLine(ballScreenX - 0, ballScreenY - 0, ballScreenX + 1, ballScreenY - 0);

			g.setColor(0x00FFFFFF);
			g.drawLine(ballScreenX - 0, ballScreenY - 2, ballScreenX + 1, ballScreenY - 2);
			g.drawLine(ballScreenX - 0, ballScreenY - 1, ballScreenX + 1, ballScreenY - 1);
		}

		// draw wind boxes

		if (shotPlayed == false)
		{
			if (terrain != 8)
			{
				g.setColor(0x0020AAFF);
				g.fillRect(79, 0, 17, 17);
				g.setColor(0x00DCF0FF);
				g.drawRect(79, 0, 16, 16);
			}
			if (viewMode == 1 || terrain == 8)
			{
				g.setColor(0x00548C00);
				g.fillRect(0, 0, 17, 17);
				g.setColor(0x00AEFF21);
				g.drawRect(0, 0, 16, 16);
			}
			if (terrain != 8)
			{
				g.setColor(0x00DCF0FF);
				g.setClip(81, 2, 13, 13);
				final int COS = cos((airWind[(gameMode << 1) + 1] << 2) + 45) * 3 >> 9;
				final int SIN = sin((airWind[(gameMode << 1) + 1] << 2) + 45) * 3 >> 9;
				// Phase advances by the strength each frame and wraps at 128, so stronger wind
				// moves the lines faster.
				final int AIR_PHASE = frameCount * airWind[gameMode << 1] & 0x7F;
				final int LINE_X = 87 - ((COS - SIN) * AIR_PHASE >> 6);
				final int LINE_Y = 8 - ((SIN + COS) * AIR_PHASE >> 6);
				for (int i = -1; i < 3; ++i)
				{
					g.drawLine(LINE_X + (COS - SIN) * i, LINE_Y + (SIN + COS) * i,
							   LINE_X + (COS - SIN) * i + COS, LINE_Y + (SIN + COS) * i + SIN);
					g.drawLine(LINE_X + (COS - SIN) * i, LINE_Y + (SIN + COS) * i,
							   LINE_X + (COS - SIN) * i - SIN, LINE_Y + (SIN + COS) * i + COS);
				}
			}
			if (viewMode == 1 || terrain == 8)
			{
				g.setColor(0x00AEFF21);
				g.setClip(2, 2, 13, 13);
				final int COS = cos((greenWind[(gameMode << 1) + 1] << 2) + 45) * 3 >> 9;
				final int SIN = sin((greenWind[(gameMode << 1) + 1] << 2) + 45) * 3 >> 9;
				final int GREEN_PHASE = frameCount * greenWind[gameMode << 1] & 0x7F;
				final int LINE_X = 8 - ((COS - SIN) * GREEN_PHASE >> 6);
				final int LINE_Y = 8 - ((SIN + COS) * GREEN_PHASE >> 6);
				for (int i = -1; i < 3; ++i)
				{
					g.drawLine(LINE_X + (COS - SIN) * i, LINE_Y + (SIN + COS) * i,
							   LINE_X + (COS - SIN) * i + COS + SIN, LINE_Y + (SIN + COS) * i + SIN - COS);
					g.drawLine(LINE_X + (COS - SIN) * i, LINE_Y + (SIN + COS) * i,
							   LINE_X + (COS - SIN) * i - SIN - COS, LINE_Y + (SIN + COS) * i + COS - SIN);
				}
			}
		}

		// draw club name and terrain icon

		if (shotPlayed == false)
		{
			g.setClip(0, 0, 96, 65);

			final int TEXT_HEIGHT = midlet.fonts[0].getHeight();

			g.setColor(0x00000000);
			g.drawRect(74, 65 - TEXT_HEIGHT - 5, 21, TEXT_HEIGHT + 4);
			g.setColor(0x00999999);
			g.drawRect(75, 65 - TEXT_HEIGHT - 4, 19, TEXT_HEIGHT + 2);
			g.setColor(0x00EEEEEE);
			g.fillRect(76, 65 - TEXT_HEIGHT - 3, 18, TEXT_HEIGHT + 1);
			g.setColor(0x00000000);

			if (crosshair == false)
			{
				String text;
				if (clubIndex[gameMode] < 5)
					text = midlet.fillPlaceholder(midlet.getText(40), String.valueOf(clubIndex[gameMode] + 1 - 0));
				else if (clubIndex[gameMode] < 14)
					text = midlet.fillPlaceholder(midlet.getText(41), String.valueOf(clubIndex[gameMode] + 1 - 5));
				else if (clubIndex[gameMode] == 14)
					text = midlet.getText(42);
				else if (clubIndex[gameMode] == 15)
					text = midlet.getText(43);
				else
					text = midlet.getText(44);
				g.drawString(
						text,
						93,
						62,
						Graphics.BOTTOM | Graphics.RIGHT);
			}

			int lieIcon = 33;
			if (ballX[gameMode] == teeX && ballY[gameMode] == teeY)
				lieIcon = 0;
			else if (terrain != 8 && terrain != 1 && terrain != 7)
			{
				if (terrain == 4)
					lieIcon = 22;
				else if (terrain == 2)
					lieIcon = 44;
			}
			else
				lieIcon = 11;

			// draw terrain icon

			g.setColor(0x00999999);
			g.drawRect(81, 65 - TEXT_HEIGHT - 24, 13, 16);
			g.setColor(0x00000000);
			g.drawRect(80, 65 - TEXT_HEIGHT - 25, 15, 18);

			g.setClip(82, 65 - TEXT_HEIGHT - 23, 12, 15);
			// Cell column is (value % 22) / 11, row is value / 22; e.g. 33 selects column 1, row
			// 1, each 12 by 15 pixels.
			g.drawImage(
					midlet.spriteSheet, 82 - (41 + lieIcon % 22 / 11 * 12),
										65 - TEXT_HEIGHT - 23 - 15 * (lieIcon / 22),
					Graphics.TOP | Graphics.LEFT);
		}

		g.setClip(0, 0, 96, 65);

		// draw player indicator

		if (gameMode == 3)
		{
			final int TEXT_HEIGHT = midlet.fonts[0].getHeight();

			g.setColor(0x00000000);
			g.drawRect(0, 65 - TEXT_HEIGHT - 5, 21, TEXT_HEIGHT + 4);
			g.setColor(0x00999999);
			g.drawRect(1, 65 - TEXT_HEIGHT - 4, 19, TEXT_HEIGHT + 2);
			g.setColor(0x00EEEEEE);
			g.fillRect(2, 65 - TEXT_HEIGHT - 3, 18, TEXT_HEIGHT + 1);

			g.setColor(0x00000000);
			String text = "P" + String.valueOf(currentPlayer + 1);
			g.drawString(
					text,
					3,
					62,
					Graphics.LEFT | Graphics.BOTTOM);
		}
	}

	//#############//
	//# Functions #//
	//#############//

	public final int clubDistance(int clubID)
	{
		final int SLOT = clubID < 5 ? 2 : 3;
		// Interpolates between the club's minimum and maximum distance in thirds by upgrade level;
		// e.g. min 100, max 160 and level 2 give 120. Player index 1 always gets the maximum.
		return clubMinDist[clubID] + (clubMaxDist[clubID] - clubMinDist[clubID]) * (gameMode == 1 ? 3 : upgrades[SLOT] - 1) / 3;
	}

	public final int clubAccuracy(int clubID)
	{
		// The factor out of 256 adds 86 per level of upgrades[0] plus a share of the difference to
		// upgrades[1] that grows with club ID; three full levels give 258.
		return clubMinAccuracy[clubID] + ((clubMaxAccuracy[clubID] - clubMinAccuracy[clubID]) * (gameMode == 1 ? 256 : (upgrades[0] - 1) * 86 + (upgrades[1] - upgrades[0]) * 86 * clubID / 16) >> 8);
	}

	/**
	 * Finds the terrain under the ball (-2: off the course, -1: in the air).
	 */
	public final void findTerrain()
	{
		int x = ballX[gameMode] >> 8;
		int y = ballY[gameMode] >> 8;

		if (x < minX || y < minY || x >= maxX || y >= maxY)
		{
			terrain = -2;
			return;
		}

		// Later shapes are tested first, so they override the shapes beneath them, matching the
		// order they are drawn in.
		for (int shapeIndex = shapes.length - 1; shapeIndex >= 0; --shapeIndex)
		{
			// Only shapes whose bounds contain the point are tested. In the air, trees (5) count
			// only from altitude 64 to 320, type 9 up to 128, and water (3) at any height.
			if (x >= shapes[shapeIndex][1] && y >= shapes[shapeIndex][2] && x <= shapes[shapeIndex][3] && y <= shapes[shapeIndex][4] && (currentAltitude == 0 ||
				shapes[shapeIndex][0] == 5 && currentAltitude >= 64 && currentAltitude <= 320 ||
				shapes[shapeIndex][0] == 9 && currentAltitude <= 128 ||
				shapes[shapeIndex][0] == 3))
			{
				final int shapeEnd = shapes[shapeIndex].length - 2;
				// Same odd, doubled offsets as the renderer, so no vertex lies on the test line;
				// each edge crossing to the right of x flips inside.
				int lastPointIntersectionVector = (shapes[shapeIndex][6] - y << 1) - 1;
				boolean inside = false;

				for (int j = 5; j < shapeEnd; j += 2)
				{
					int intersectionVector = (shapes[shapeIndex][j + 3] - y << 1) - 1;
					if (lastPointIntersectionVector * intersectionVector < 0)	// if last two points straddle the scanline under consideration...
					{
						if (lastPointIntersectionVector > 0)
						{
							if ((((shapes[shapeIndex][j    ] - x) << 1) - 1) * (lastPointIntersectionVector - intersectionVector) - lastPointIntersectionVector * ((shapes[shapeIndex][j    ] - shapes[shapeIndex][j + 2]) << 1) > 0)
								inside = !inside;
						}
						else if ((((shapes[shapeIndex][j + 2] - x) << 1) - 1) * (intersectionVector           - lastPointIntersectionVector) - intersectionVector            * ((shapes[shapeIndex][j + 2] - shapes[shapeIndex][j    ]) << 1) > 0)
							inside = !inside;
					}
					lastPointIntersectionVector = intersectionVector;
				}
				if (inside)
				{
					terrain = shapes[shapeIndex][0];
					return;
				}
			}
		}
		// Inside the bounds but in no shape: 0 on the ground, -1 in the air.
		terrain = currentAltitude > 0 ? -1 : 0;
	}

	/**
	 * This method assumes all shot, club, and course data is set.
	 */
	public final void launchBall()
	{
		startX = ballX[gameMode];
		startY = ballY[gameMode];
		savedTerrain = terrain;
		activeClub = clubIndex[gameMode];

		// Spin away from 64 spreads the heading at random, less so with each upgrade level and not
		// at all at level 4; e.g. spin 96 at level 2 gives up to 3 degrees.
		if (activeClub == 16) headings[gameMode] += (spinAmount - 64) * (4 - upgrades[1]) * randomInt(192) >> 10;
		else headings[gameMode] += (spinAmount - 64) * (4 - upgrades[0]) * randomInt(64) >> 10;
		swingPower += randomInt(9) - 4;
		// Travel is the club distance scaled by power / 160; swingPower was jittered by -4 to +4
		// just before.
		travel = ((clubDistance(activeClub) * swingPower) / 5) >> 5;
		curve = (clubArc[activeClub] * swingPower) >> 10;

		// velocity along the heading

		velocityX = sin(headings[gameMode]) << 6;
		velocityY = -cos(headings[gameMode]) << 6;

		if (startX == teeX && startY == teeY) travel = (travel * 269) >> 8;	// add 5% distance to shots from the tee

		// shots from the rough, trees or sand lose accuracy at random

		if (savedTerrain == 0 || savedTerrain == 5 || savedTerrain == 9 || savedTerrain == 2)
		{
			// Rough, trees and sand can sap up to half the shot; e.g. accuracy 80 means a random
			// 0-100 minus 40, so at worst 60% is lost from speed and arc.
			final int ACCURACY_DROP = randomInt(101) - (clubAccuracy(activeClub) >> 1);
			if (ACCURACY_DROP > 0)
			{
				velocityX = (velocityX * (100 - ACCURACY_DROP)) / 100;
				velocityY = (velocityY * (100 - ACCURACY_DROP)) / 100;
				curve	  = (curve    * (100 - ACCURACY_DROP)) / 100;
			}
		}

		restX = startX;
		restY = startY;
		totalTravel = travel;
		setViewMode((byte) 0);
	}

	/**
	 * Moves the ball one frame; returns true while the ball is still moving.
	 */
	public final boolean moveBall()
	{
		int index = 0;
		// Steps per frame grow with the square root of the shot length; e.g. totalTravel 400 gives
		// 20 / 4 + 2 = 7. The count is halved once rolling starts.
		int moveDistance = (sqrt(totalTravel) >> 2) + 2;
		while (index < moveDistance && travel > 0)
		{
			// True once the remaining travel is below the club's rolling share; e.g. with
			// flightShare 70, a ball rolls for the last 30% of its travel.
			final boolean ROLLING = ((100 - flightShare[activeClub]) * totalTravel > (travel * 100));
			if (ROLLING == true && index == 0) moveDistance >>= 1;
			int velocityScale;

			// move one unit at a time while rolling on the green or at the hole
			if ((terrain != 8 && terrain != 6) || ROLLING == false)
			{
				velocityScale = moveDistance - index;
				if (velocityScale > travel) velocityScale = travel;	// don't move past destination

				// At most 4 units per step, so a shape or the hole is not skipped; on the green
				// and at the hole it is a single unit.
				if (velocityScale > 4) velocityScale = 4;
			}
			else
				velocityScale = 1;

			// Velocity is the heading scaled by 65536, so a step of 4 along heading 0 moves ballY
			// by -256, one course unit.
			ballX[gameMode] += (velocityX * velocityScale) >> 10;
			ballY[gameMode] += (velocityY * velocityScale) >> 10;

			// handle bounce
			if (bounce != 0)
			{
				if (ROLLING == true)
				{
					// Slowdown scales with the surface friction (none in the air) and the club's
					// bounce, interpolated by upgrades like accuracy.
					final int SLOWDOWN = ((terrain >= 0 ? surfaceFriction[terrain] : 0) * bounce * 3 >> 9) * (minBounce[activeClub]
							+ ((maxBounce[activeClub] - minBounce[activeClub]) * (gameMode == 1 ? 256 : (upgrades[0] - 1) * 86 + (upgrades[1] - upgrades[0]) * 86 * activeClub / 16) >> 8)) >> 8;

					ballX[gameMode] -= (velocityX * velocityScale * SLOWDOWN) >> 12;
					ballY[gameMode] -= (velocityY * velocityScale * SLOWDOWN) >> 12;
				}
			}

			travel -= velocityScale;
			index += velocityScale;

			final boolean ON_GROUND = ((100 - flightShare[activeClub]) * totalTravel >= (travel * 100));

			if (ON_GROUND == true)
			{
				currentAltitude = 0;
			}
			else
			{
				// progress runs 0 to 256 over the airborne share of the travel; at 256,
				// sqrt(65536) = 256 and 256 * 256 * 180 >> 16 = 180, so the angle eases from 0 to
				// 180 degrees.
				final int progress = (totalTravel - travel) * 25600 / (flightShare[activeClub] * totalTravel);
				final int angle = progress * sqrt(progress << 8) * 180 >> 16;
				// Rises linearly (progress * 6.5) until the angle passes 90, then follows the
				// falling half of a sine back to the ground.
				currentAltitude = (angle > 90 ? sin(angle) : progress * 13 >> 1) * clubArc[activeClub] * swingPower / 5 >> 11;
			}

			findTerrain();

			if (terrain == -2)
				travel = 0;

			else if (ON_GROUND == true)
			{
				if (terrain == 3 || terrain == 2)
				{
					travel = 0;
				}
				else if (terrain == 4)
				{
					// This terrain gives back a quarter of each step, so the ball goes farther.
					travel += velocityScale >> 2;
				}
				else if (terrain == 0 || terrain == 5 || terrain == 9)
				{
					// Rough and trees keep 3/8 to 7/8 of the remaining travel on each step.
					travel = (travel * (randomInt(5) + 3)) >> 3;
				}
				else
				{
					final int dx = holeX - ballX[gameMode] >> 4;
					final int dy = holeY - ballY[gameMode] >> 4;

					// dx and dy are in sixteenths of a unit, so the capture radius is half a unit,
					// widened by upgrades[1]; e.g. upgrades[1] = 2 gives 96, about 0.6 units.
					if (dx * dx + dy * dy < 64 + (upgrades[1] << 4))
					{
						// a fast ball may lip out of the hole
						if (randomInt(totalTravel) >= 4 && travel >= 4 + randomInt(5))
						{
							// The lip-out turns the velocity by a random factor of up to one times
							// its cross component and takes up to 7 from the remaining travel.
							final int r = randomInt(512);
							final int newX = velocityX + (r - 256) * (velocityY >> 8);
							final int newY = velocityY - (r - 256) * (velocityX >> 8);
							velocityX = newX;
							velocityY = newY;

							travel -= randomInt(8);
						}
						else
						{
							travel = 0;
							ballX[gameMode] = holeX;
							ballY[gameMode] = holeY;
						}
					}
					else if (terrain == 8)
					{
						// On the green greenWind pushes the ball every step along its direction.
						velocityX += (greenWind[  gameMode << 1     ] * sin(greenWind[(gameMode << 1) + 1] << 2)) >> 3;
						velocityY -= (greenWind[  gameMode << 1     ] * cos(greenWind[(gameMode << 1) + 1] << 2)) >> 3;
					}
				}
			}
			else
			{
				// wind gets stronger with altitude
				final int windScale = (sqrt(currentAltitude) << 4) + 32;
				// Wind grows with altitude; e.g. altitude 256 gives 16 * 16 + 32 = 288.
				velocityX += airWind[gameMode << 1] * (sin(airWind[(gameMode << 1) + 1] << 2) * windScale >> 8) * velocityScale >> 8;
				velocityY -= airWind[gameMode << 1] * (cos(airWind[(gameMode << 1) + 1] << 2) * windScale >> 8) * velocityScale >> 8;

				// update curvature if spin was selected

				if (spinAmount != 64)
				{
					// Rotates the velocity each step toward the side the spin was set.
					final int turn = (64 - spinAmount) * (minRoll[activeClub] + ((maxRoll[activeClub] - minRoll[activeClub])
							* (gameMode == 1 ? 256 : (upgrades[0] - 1) * 86 + (upgrades[1] - upgrades[0]) * 86 * activeClub / 16) >> 8));
					final int newX = velocityX + (turn * (velocityY >> 8) >> 13);
					final int newY = velocityY - (turn * (velocityX >> 8) >> 13);
					velocityX = newX;
					velocityY = newY;
				}

				if (terrain == 5)
				{
					travel -= randomInt(3) + 1;
					if (randomInt(savedTerrain == 5 ? 16 : 4) == 3)
					{
						// the ball hits a tree and is deflected

						final int DEFLECTION = randomInt(7);
						// Values 0-3 turn the ball 90 degrees in one of four ways; 4-6 reverse one
						// or both axes (4 both, 5 only Y, 6 only X).
						if (DEFLECTION < 4)
						{
							final int oldX = velocityX;
							final int oldY = velocityY;
							if ((DEFLECTION & 1) == 1) velocityY = -oldX;
							else velocityY = oldX;
							if ((DEFLECTION & 2) == 2) velocityX = -oldY;
							else velocityX = oldY;
						}
						else
						{
							if ((DEFLECTION & 1) == 0) velocityX = -velocityX;
							if ((DEFLECTION & 2) == 0) velocityY = -velocityY;
						}
					}
				}
				else if (terrain == 9)
				{
					travel -= randomInt(6) + 1;

					// A random turn in the range -4096 to 4096 on every step through this terrain.
					final int turn = 64 - randomInt(128) << 6;
					final int newX = velocityX + (turn * (velocityY >> 8) >> 13);
					final int newY = velocityY - (turn * (velocityX >> 8) >> 13);
					velocityX = newX;
					velocityY = newY;
				}
			}

			// Positions over water are never recorded, so restX and restY hold the last dry spot.
			if (travel > 0 && terrain != 3)
			{
				restX = ballX[gameMode];
				restY = ballY[gameMode];
			}
		}

		if (travel <= 0)
		{
			currentAltitude = 0;
			findTerrain();
		}

		cameraY = ballY[gameMode] - 3194880 / baseScale;
		clampCamera();

		return travel > 0;
	}

	/**
	 * @return the integer square root of {@code z} ({@code z} itself if it is not positive).
	 */
	public static int sqrt(int z)
	{
		int guess = z;

		if (guess > 0)
			while (true)
			{
				int cache = guess;
				// Newton's method downward from z, stopping when a guess no longer shrinks; e.g.
				// sqrt(10) = 3, sqrt(65536) = 256.
				guess = (guess + (z / guess)) >> 1;
				if (guess >= cache || !(guess > 0))
				{
					guess = cache;
					break;
				}
			}
		return guess;
	}

	/**
	 * @return the heading in degrees of the vector ({@code dx}, {@code dy}), as used by sin and cos.
	 */
	public final int angleTo(int dx, int dy)
	{
		// A zero vector has no heading and returns 0 instead of dividing by zero.
		if (dx == 0 && dy == 0) return 0;

		// Brings the vector to a magnitude of 2048-4096 so the squared sum below stays within int
		// range and the ratio keeps its precision.
		while (dx < 2048 && dy < 2048 && dx > -2048 && dy > -2048)
		{
			dx <<= 1;
			dy <<= 1;
		}
		while (dx > 4096 || dy > 4096 || dx < -4096 || dy < -4096)
		{
			dx >>= 1;
			dy >>= 1;
		}

		final int LENGTH = sqrt(dx * dx + dy * dy);
		final int absX = dx > 0 ? dx : -dx;
		final int absY = dy > 0 ? dy : -dy;

		// Uses the smaller component over the length so the arcsine series stays in its accurate
		// range, then adds the octant's base angle.
		int baseAngle = absY > absX ? 0 : -90;
		int ang = ((absY > absX ? dx : dy) << 10) / LENGTH;

		if (absY > absX)
		{
			if (dy > 0) baseAngle += 180;
			else ang = -ang;
		}
		else if (dx > 0) baseAngle += 180;
		else ang = -ang;

		// arcsine approximation of the ratio, converted to degrees
		return baseAngle + (absY > absX ? -1 : 1) * ((ang + ((ang * (ang * ang >> 8) >> 10) * 171 >> 12)) << 3) / 143;
	}

	/**
	 * Taylor series approximation.
	 *
	 * @return the sine of the angle in degrees, scaled by 1024.
	 */
	public final int sin(int degrees)
	{
		while (degrees > 180) degrees -= 360;
		while (degrees < -180) degrees += 360;

		// use the cos function if the angle is out of the series' range
		if (degrees > 135) return sin(180 - degrees);
		// Folds the angle into -45 to 45, where the short series is accurate.
		if (degrees > 45) return cos(degrees - 90);
		if (degrees < -135) return -sin(degrees + 180);
		if (degrees < -45) return -cos(degrees + 90);

		// translate to radians * 1024
		int radians = degrees * 143 >> 3;

		// begin Taylor series
		int result = 0;
		// radians holds the angle * 1024 (143 / 8 is about 17.87); e.g. 30 degrees gives 536, and
		// 536 - 24 = 512, the sine of 30 scaled by 1024.
		int difference = radians;
		result += difference;												/* add 1st term			*/
		// The mixed shifts keep each term scaled by 1024: (r * r >> 11) * r / 3 >> 10 equals r
		// cubed / 6 divided by 1024 squared.
		difference = (difference * radians >> 11) * radians / 3 >> 10;
		result -= difference;												/* subtract 3rd term	*/
		difference = (difference * radians >> 12) * radians / 5 >> 10;
		result += difference;												/* add 5th term			*/

		return result - ((difference * radians / 6 >> 10) * radians / 7 >> 10);	/* subtract 7th term	*/
	}

	/**
	 * Taylor series approximation.
	 *
	 * @return the cosine of the angle in degrees, scaled by 1024.
	 */
	public final int cos(int degrees)
	{
		while (degrees > 180) degrees -= 360;
		while (degrees < -180) degrees += 360;

		// Same folding as sin; cos(60) is computed as sin(30).
		if (degrees > 135) return -cos(180 - degrees);
		if (degrees > 45) return sin(90 - degrees);
		if (degrees < -135) return -cos(degrees + 180);
		if (degrees < -45) return sin(90 + degrees);

		int radians = degrees * 143 >> 3;

		// begin Taylor series
		int cosSum = 1024;
		int term = radians * radians >> 11;
		cosSum -= term;													/* subtract 2nd term	*/
		term = (term * radians / 3 >> 10) * radians >> 12;
		cosSum += term;													/* add 4th term			*/

		return cosSum - ((term * radians / 5 >> 10) * radians / 6 >> 10);	/* subtract 6th term	*/
	}

	public static int randomInt(int range)
	{
		// Masking keeps the value non-negative, so the result lies in 0 to range - 1; a range of 0
		// throws ArithmeticException.
		int value = random.nextInt() & 16777215;
		value %= range;
		return value;
	}
}
