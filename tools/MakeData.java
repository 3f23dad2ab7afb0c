/*
 * Builds the binary files the game loads: gnrl with solid-colour images, club tables, tour cash
 * values, menu layouts and surface friction at fixed offsets; en as a run of writeUTF strings; crs
 * with 18 encoded courses, two scenery images, one more image, offset tables and pars, then the
 * hole descriptions. Every fixed-offset block goes through put, which throws when data outgrows
 * its slot, so a layout that no longer fits stops the build instead of overwriting the next block.
 * course turns each hole into outlined shapes stored as words and packed steps.
 */
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Writes the game's three data files, gnrl, en and crs, into the folder given as the argument:
 * the placeholder art, club tables, menu layouts, texts and the 18 holes, at the offsets the
 * MIDlet reads. Run: java tools/MakeData.java src/main/resources
 */
public class MakeData {
	/**
	 * Indexed by text id, with every tenth id marked; empty strings hold ids in place, and %N
	 * marks where fillPlaceholder puts a value.
	 */
	static final String[] TEXTS = {
		/* 0 */ "Play hole", "Play", "Pro shop", "Records", "Options", "About", "Tips", "In metres", "In yards", "< %N >",
		/* 10 */ "Back", "Exit", "Quit", "Tour", "Practice", "Versus the Pro", "Spend your tour money on better skills.",
		"Java Golf", "Golf in your pocket", "The Pro's clubs",
		/* 20 */ "Two players", "Accuracy", "Short game", "Woods", "Irons", "Continue", "Scorecard", "Hole info", "New round", "",
		/* 30 */ "", "", "", "Buy", "Practice", "", "", "", "", "Press any key",
		/* 40 */ "%NW", "%Ni", "PW", "SW", "Pt", "Shot: %N", "", "%N yd", "%N ft", "%N in",
		/* 50 */ "In!", "%N m", "1 m", "Play on", "Retry", "", "", "Hole %N", "Stroke %N", "Par %N",
		/* 60 */ "Pin %N", "Fairway hit", "Long drive", "On the green", "In a bunker", "In the trees", "In the water",
		"Out of bounds", "Holed from off the green", "Hole in one",
		/* 70 */ "Eagle", "Birdie", "Par", "Bogey", "Double bogey", "", "", "", "", "",
		/* 80 */ "", "", "Tour money", "Out of bounds", "Water hazard", "Well played", "Level par", "%N under par",
		"%N over par", "",
		/* 90 */ "", "", "Are you sure?", "Yes", "No", "", "Please wait", "Hole in one!", "", "Intros off",
		/* 100 */ "Intros on", "", "New round", "", "Best round: %N", "Longest drive: %N", "Longest putt holed: %N",
		"Holes in one: %N", "Against the Pro:", "won %N",
		/* 110 */ "lost %N", "", "Money:", "Fully upgraded", "Price:", "%N to play", "A tie", "wins by one stroke",
		"wins by %N strokes", "You beat the Pro!",
		/* 120 */ "The Pro wins", "No prize money", "Prize: %N", "", "One-stroke penalty", "Replay the shot",
		"Drop the ball", "", "", "Help",
		/* 130 */ "Keys: 4 and 6 turn the aim, 2 and 8 change club, 1 and 7 look along the hole, 5 takes the shot"
				+ " and * opens the menu. The arrows and fire work the same.",
		"Aiming: the dotted arc shows where the ball flies with a full swing. Watch the wind in the blue box, and on"
				+ " the green the slope in the green box.",
		"Swing: move the contact point with 2 and 8, press 5 to start, 5 again to set the power as the needle"
				+ " climbs, and 5 once more as it comes back to the bottom for a straight shot.",
		"Scoring: every swing is a stroke, and water or out of bounds costs one more. On tour, good shots earn money"
				+ " and bad ones cost it; spend it in the pro shop.",
		"", "Lie: %N", "Rough", "Fairway", "Bunker", "Water",
		/* 140 */ "Path", "Trees", "Hole", "Tee", "Green", "Bushes", "In the air",
		"Java Golf: eighteen holes, a tour, the Pro to beat and a friend to play.",
		"Made for small screens.", "Thanks for playing.",
		/* 150 */ "", "", "Next tip", "", "",
		"Tip 1: the driver", "It goes furthest, but only from the tee. Elsewhere pick a wood or an iron.",
		"Tip 2: the wind", "The arrows in the blue box blow the ball while it flies; the faster they move, the"
				+ " stronger the wind.",
		"Tip 3: the green", "On the green the ball rolls with the slope shown in the green box.",
		"Tip 4: the rough", "Shots from rough, trees and sand may come up short.",
		"Tip 5: bunkers", "The sand stops a ball dead. Take the sand wedge to get out.",
		"Tip 6: water", "Drop the ball where it went in, or play the shot again: either costs a stroke.",
		"Tip 7: accuracy", "Stop the needle at the bottom of the gauge for a straight shot.",
		"Tip 8: backspin", "Hit the ball low to make it stop sooner, high to make it roll on.",
		"Tip 9: the path", "A ball on the path runs further.",
		"Tip 10: the pro shop", "Tour money buys accuracy, a better short game and longer woods and irons.",
		"Tip 11: the Pro", "Play the Pro to see who has the lower score over eighteen holes.",
		"Tip 12: practice", "Practice any hole as often as you like; nothing is counted.",
		"Tip 13: records", "Records keep your best round, longest drive and putt, holes in one and the score"
				+ " against the Pro."
	};

	/**
	 * One description per hole in hole order, appended after the crs binary data.
	 */
	static final String[] HOLE_TEXTS = {
		"A gentle start: a straight par 4 with a bunker left of the green.",
		"Trees line the right side; keep the ball on the fairway.",
		"A short par 3 over a pond. Take enough club.",
		"A long par 5 that bends to the left. Lay up short of the bunkers.",
		"The fairway turns right past a stand of trees.",
		"A path runs down the left: a lucky bounce gives extra yards.",
		"A par 3 to a green guarded by sand on both sides.",
		"Water runs along the right of this par 4.",
		"The front nine ends with a long par 5 over a creek.",
		"The back nine opens with a dogleg to the right.",
		"A par 3 with bushes short of the green.",
		"Three good shots reach this par 5's narrow green.",
		"A pond in front of the green calls for a high approach.",
		"A long, straight par 4 between two rows of trees.",
		"A short par 3: the green slopes, so read the putt.",
		"A par 4 that bends left around a lake.",
		"The longest hole: a par 5 with bunkers everywhere.",
		"The last hole: a par 4 home, with water short of the green."
	};

	/**
	 * course derives each hole's length and hazards from its par, and the 18 bytes are also stored
	 * in crs.
	 */
	static final byte[] PARS = {4, 4, 3, 5, 4, 4, 3, 4, 5, 4, 3, 5, 4, 4, 3, 4, 5, 4};

	public static void main(String[] args) throws IOException {
		// Adding or dropping a string would shift every later id, so any count other than 181
		// fails the build.
		if (TEXTS.length != 181) {
			throw new IllegalStateException(TEXTS.length + " texts");
		}
		File dir = new File(args.length > 0 ? args[0] : "src/main/resources");
		dir.mkdirs();
		// The same 12426 starts the course offsets below, so offsets in crs continue where gnrl
		// ends.
		byte[] gnrl = new byte[12426];
		// Each slot ends where the next begins: 0 + 226 = 226, 226 + 234 = 460, and so on up to
		// 10851 + 1064 = 11915, below the tables at 11920.
		put(gnrl, 0, png(11, 5, 0x777777), 226);
		put(gnrl, 226, png(11, 5, 0x777777), 234);
		put(gnrl, 460, png(80, 30, 0xFFFFFF), 850);
		put(gnrl, 1310, png(40, 15, 0xFFFFFF), 212);
		put(gnrl, 1522, png(60, 30, 0xFFFFFF), 437);
		put(gnrl, 1959, png(96, 65, 0xFFFFFF), 1685);
		put(gnrl, 3644, png(65, 53, 0x333333), 1998);
		put(gnrl, 5642, png(96, 50, 0xFFFFFF), 2582);
		put(gnrl, 8224, png(96, 50, 0xFFFFFF), 2627);
		put(gnrl, 10851, png(80, 30, 0xFFFFFF), 1064);

		// club index: 0 driver, 2 3-wood, 4 5-wood, 6-13 2- to 9-iron, 14 PW, 15 SW, 16 putter
		int[] minDist = {230, 220, 210, 200, 190, 180, 190, 180, 170, 160, 150, 140, 130, 120, 100, 70, 25};
		int[] maxDist = {280, 265, 250, 240, 230, 220, 220, 210, 200, 190, 180, 165, 150, 140, 125, 95, 35};
		int[] minAccuracy = {55, 58, 60, 62, 64, 65, 62, 64, 66, 68, 70, 72, 74, 76, 78, 80, 85};
		int[] maxAccuracy = {85, 86, 87, 88, 89, 90, 88, 89, 90, 91, 92, 93, 94, 95, 96, 97, 100};
		int[] minBounce = {20, 20, 20, 20, 22, 22, 22, 24, 24, 26, 26, 28, 28, 30, 32, 34, 20};
		int[] maxBounce = {40, 40, 40, 40, 42, 42, 42, 44, 44, 46, 46, 48, 48, 50, 52, 54, 30};
		int[] minRoll = {200, 200, 210, 210, 220, 220, 230, 240, 250, 260, 270, 280, 290, 300, 320, 340, 0};
		int[] maxRoll = {120, 120, 130, 130, 140, 140, 150, 160, 170, 180, 190, 200, 210, 220, 230, 240, 0};
		int[] inAir = {70, 72, 72, 74, 74, 76, 76, 78, 78, 80, 80, 82, 82, 84, 86, 90, 0};
		int[] arc = {8, 9, 9, 10, 10, 11, 10, 11, 12, 13, 14, 15, 16, 17, 19, 22, 0};
		int[] minRange = {20, 22, 22, 24, 24, 26, 24, 26, 28, 30, 32, 34, 36, 38, 40, 44, 48};
		int[] maxRange = {44, 46, 46, 48, 48, 50, 48, 50, 52, 54, 56, 58, 60, 62, 64, 68, 72};
		int[][] tables = {minDist, maxDist, minAccuracy, maxAccuracy, minBounce, maxBounce, minRoll, maxRoll, inAir, arc,
				minRange, maxRange};
		// Bytes per entry: 2 for distances and rolls, written high byte first by putShort, 1 for
		// the rest; 4 * 17 * 2 + 8 * 17 = 272 bytes run from 11920 to 12192, where the cash table
		// starts.
		int[] widths = {2, 2, 1, 1, 1, 1, 2, 2, 1, 1, 1, 1};
		for (int t = 0, at = 11920; t < tables.length; ++t) {
			for (int i = 0; i < 17; ++i, at += widths[t]) {
				if (widths[t] == 2) {
					putShort(gnrl, at, tables[t][i]);
				} else {
					// A cast keeps only the low byte; every one-byte value in these tables is
					// below 128.
					gnrl[at] = (byte) tables[t][i];
				}
			}
		}

		// tour events: fairway, long drive, green, bunker, trees, water, out of bounds, holed from
		// off the green, hole in one, eagle, birdie, par, bogey, double bogey
		int[] cash = {2, 5, 2, -2, -2, -5, -5, 10, 60, 25, 10, 3, -3, -8};
		for (int i = 0; i < cash.length; ++i) {
			// Negative amounts are stored as two's-complement bytes in the 14 places from 12192.
			gnrl[12192 + i] = (byte) cash[i];
		}

		// layouts: count, starting item, focusColumn, then a text id and a panelData byte per item
		put(gnrl, 12332, new byte[]{7, 0, 6, 1, 7, 2, 9, 3, 30, 4, 6, 5, 44, 6, 100, 11, 33}, 17);
		put(gnrl, 12349, new byte[]{6, 0, 5, 13, 0, 14, 4, 15, 2, 19, 1, 20, 3, 10, -1}, 15);
		// Only 5 bytes in a 17-byte slot; put leaves the remaining 12 as zero.
		put(gnrl, 12364, new byte[]{1, 0, 0, 10, 4}, 17);
		put(gnrl, 12381, new byte[]{4, 0, 0, 21, 0, 22, 1, 23, 2, 24, 3}, 11);
		put(gnrl, 12392, new byte[]{6, 0, 2, 25, 13, 6, 60, 12, 26, 26, 23, 27, 35, 2, 9}, 15);
		put(gnrl, 12407, new byte[]{3, 0, 2, 25, 21, 28, 27, 10, 7}, 9);
		// surface friction: rough, fairway, bunker, water, path, trees, hole, tee, green, bushes
		put(gnrl, 12416, new byte[]{20, 10, 30, 0, 4, 20, 10, 10, 8, 20}, 10);
		write(new File(dir, "gnrl"), gnrl);

		ByteArrayOutputStream en = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(en);
		for (String text : TEXTS) {
			// writeUTF puts a two-byte length before each string, so the strings can be read back
			// in order.
			out.writeUTF(text);
		}
		write(new File(dir, "en"), en.toByteArray());

		// courses from 12426; one may not cross the block boundary at 20135
		byte[] crs = new byte[7709 + 5770];
		int[] table = new int[36];
		int at = 0;
		for (int h = 0; h < 18; ++h) {
			byte[] course = course(h);
			// A course that would straddle the boundary moves to start exactly at 7709, leaving
			// the rest of the first block zero.
			if (at < 7709 && at + course.length > 7709) {
				at = 7709;
			}
			put(crs, at, course, course.length);
			// Entries alternate offset and length, so hole h uses 2h and 2h + 1; offsets are
			// absolute, 12426 + at.
			table[h << 1] = 12426 + at;
			table[(h << 1) + 1] = course.length;
			at += course.length;
		}

		byte[] tree = png(5, 7, 0x1E3C00);
		byte[] bush = png(4, 4, 0x285000);
		int[] trees = {12426 + at, tree.length, 12426 + at + tree.length, bush.length};
		put(crs, at, tree, tree.length);
		put(crs, at + tree.length, bush, bush.length);
		// Courses and both images must end before 24250 - 12426 = 11824, where the next image
		// starts.
		if (at + tree.length + bush.length > 24250 - 12426) {
			throw new IllegalStateException("courses overflow");
		}

		// 24250 + 1441 = 25691 starts the four tree and bush ints, 25691 + 16 = 25707 the 36-int
		// course table, and 25707 + 144 = 25851 the pars.
		put(crs, 24250 - 12426, png(90, 30, 0xFFFFFF), 1441);
		for (int i = 0; i < 4; ++i) {
			putInt(crs, 25691 - 12426 + 4 * i, trees[i]);
		}
		for (int i = 0; i < 36; ++i) {
			putInt(crs, 25707 - 12426 + 4 * i, table[i]);
		}
		put(crs, 25851 - 12426, PARS, 18);
		ByteArrayOutputStream all = new ByteArrayOutputStream();
		all.write(crs);
		// The hole texts follow the whole 13479-byte buffer, including its unused tail.
		out = new DataOutputStream(all);
		for (String text : HOLE_TEXTS) {
			out.writeUTF(text);
		}
		write(new File(dir, "crs"), all.toByteArray());
	}

	/**
	 * Hole h: a fairway from the tee (near Y 0) to the green (toward negative Y) through a bend,
	 * with hazards picked by the hole's number. Course units are 2.5 yards.
	 */
	static byte[] course(int h) {
		int par = PARS[h];
		// Lengths by par: hole 0 (par 4) is 140 + 0 = 140, hole 2 (par 3) is 55 + 2 * 8 = 71, and
		// hole 3 (par 5) is 195 + 0 = 195.
		int length = par == 3 ? 55 + h % 3 * 8 : (par == 4 ? 140 + h % 4 * 10 : 195 + h % 3 * 12);
		// Par 3s and holes with h % 3 == 0 run straight; e.g. hole 1 bends by 14 and hole 5 by
		// -14.
		int bend = par == 3 || h % 3 == 0 ? 0 : (h % 3 == 1 ? 14 : -14);
		int teeY = -10;
		int greenY = teeY - length;
		// Par 3s bend halfway; longer holes bend 105 units from the tee, e.g. hole 0 at Y -115
		// with its green at -150.
		int bendY = par == 3 ? teeY - length / 2 : teeY - 105;
		// The ends sit half the bend to the other side of 48, e.g. hole 1 runs 41, 62, 55 across
		// tee, bend and green.
		int[][] line = {{48 - bend / 2, teeY + 6}, {48 + bend, bendY}, {48 + bend / 2, greenY - 2}};
		int teeX = line[0][0];
		int greenX = line[2][0];
		int midY = (bendY + greenY) / 2;
		List<int[]> shapes = new ArrayList<>();
		List<Integer> types = new ArrayList<>();

		// the fairway: a corridor through tee, bend and green, 22 units wide
		int[] fairway = new int[12];
		// Left edge points fill from the front and right edge points from the back, so the six
		// points run L0, L1, L2, R2, R1, R0 as one closed outline.
		for (int i = 0; i < 3; ++i) {
			fairway[2 * i] = line[i][0] - 11;
			fairway[2 * i + 1] = line[i][1];
			fairway[10 - 2 * i] = line[i][0] + 11;
			fairway[11 - 2 * i] = line[i][1];
		}
		// Type numbers follow the friction list in main, 0 rough to 9 bushes, so 1 is fairway.
		add(shapes, types, 1, fairway);

		if (h % 4 == 1 || par == 5) {
			// A four-unit path band from 18 to 14 units left of the centre line.
			add(shapes, types, 4, strip(line, -18, -14));
		}
		if (h % 3 != 2) {
			// Green-side bunkers skip holes with h % 3 == 2; par 5s and hole 6 add a right one,
			// and par 5s another 25 units past the bend.
			add(shapes, types, 2, blob(greenX - 16, greenY + 4, 5, 4));
		}
		if (par == 5 || h == 6) {
			add(shapes, types, 2, blob(greenX + 16, greenY + 2, 5, 4));
		}
		if (par == 5) {
			add(shapes, types, 2, blob(line[1][0] + 7, bendY - 25, 5, 4));
		}
		// Holes 2, 7, 12 and 17 get a pond 24 units below the green; holes 3, 8 and 13 get a water
		// band 15 to 21 units right of the line.
		if (h % 5 == 2 || h == 17 || h == 12) {
			add(shapes, types, 3, blob(greenX, greenY + 24, 16, 4));
		} else if (h % 5 == 3) {
			add(shapes, types, 3, strip(line, 15, 21));
		}
		// Odd holes get two tree clumps; even holes get bushes and a smaller tree clump.
		if (h % 2 == 1) {
			add(shapes, types, 5, blob(line[1][0] - 24, bendY, 6, 18));
			add(shapes, types, 5, blob(x(line, midY) + 24, midY, 5, 12));
		} else {
			add(shapes, types, 9, blob(x(line, bendY + 30) + 21, bendY + 30, 4, 8));
			add(shapes, types, 5, blob(line[1][0] - 24, bendY + 10, 6, 12));
		}

		add(shapes, types, 8, blob(greenX, greenY, 12, 9));
		// Tee and hole are one-unit squares ending at the tee and green points.
		add(shapes, types, 7, rect(teeX - 1, teeY + 1, teeX, teeY));
		add(shapes, types, 6, rect(greenX - 1, greenY + 1, greenX, greenY));

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// bounds: maxY, minX, minY, maxX; Y is stored negated
		word(out, 0);
		word(out, 0);
		word(out, length + 32);
		word(out, 96);
		for (int s = 0; s < shapes.size(); ++s) {
			int[] p = shapes.get(s);
			// Each shape is its point count, its type, the first point as two words (negated Y,
			// then X), then one entry per further point.
			out.write(p.length / 2);
			out.write(types.get(s));
			word(out, -p[1]);
			word(out, p[0]);
			for (int i = 2; i < p.length; i += 2) {
				int dx = p[i] - p[i - 2];
				int dy = p[i + 1] - p[i - 1];
				// Packed as low nibble dx + 8 and high nibble 8 - dy, e.g. dx 3, dy -2 gives 11 |
				// 10 << 4 = 171; 136 would mean a zero step, which is excluded, so it flags an
				// absolute point.
				if (dx >= -8 && dx <= 7 && dy >= -7 && dy <= 8 && (dx != 0 || dy != 0)) {
					out.write(dx + 8 | 8 - dy << 4);
				} else {
					out.write(136);
					word(out, -p[i + 1]);
					word(out, p[i]);
				}
			}
		}
		// Bent holes add the bend point after the shapes.
		if (bend != 0) {
			word(out, -bendY);
			word(out, line[1][0]);
		}
		// The shape count is this course's last byte.
		out.write(shapes.size());
		return out.toByteArray();
	}

	/**
	 * The centre line's X at height y.
	 */
	static int x(int[][] line, int y) {
		// Y falls toward the green, so a y above the bend uses the tee-to-bend segment; integer
		// division truncates, e.g. hole 1 at y -60 gives 41 + 21 * -56 / -111 = 51.
		int i = y > line[1][1] ? 0 : 1;
		return line[i][0] + (line[i + 1][0] - line[i][0]) * (y - line[i][1]) / (line[i + 1][1] - line[i][1]);
	}

	/**
	 * A band beside the centre line, from {@code from} to {@code to} units right of it.
	 */
	static int[] strip(int[][] line, int from, int to) {
		int[] p = new int[12];
		for (int i = 0; i < 3; ++i) {
			// The band starts 10 units in from the tee end and stops 20 units short of the green
			// end; points wind round like the fairway's.
			int y = line[i][1] + (i == 0 ? -10 : (i == 2 ? 20 : 0));
			p[2 * i] = x(line, y) + from;
			p[2 * i + 1] = y;
			p[10 - 2 * i] = x(line, y) + to;
			p[11 - 2 * i] = y;
		}
		return p;
	}

	static void add(List<int[]> shapes, List<Integer> types, int type, int[] points) {
		shapes.add(points);
		types.add(type);
	}

	static int[] rect(int x1, int y1, int x2, int y2) {
		return new int[]{x1, y1, x2, y1, x2, y2, x1, y2};
	}

	/**
	 * An octagon around (x, y), rx by ry.
	 */
	static int[] blob(int x, int y, int rx, int ry) {
		int[] p = new int[16];
		// Corners on a radius-5 grid, scaled by rx / 5 and ry / 5 with truncation, e.g. rx 5, ry 4
		// gives offsets (2, 4), (5, 1), (5, -1).
		int[][] unit = {{2, 5}, {5, 2}, {5, -2}, {2, -5}, {-2, -5}, {-5, -2}, {-5, 2}, {-2, 5}};
		for (int i = 0; i < 8; ++i) {
			p[2 * i] = x + unit[i][0] * rx / 5;
			p[2 * i + 1] = y + unit[i][1] * ry / 5;
		}
		return p;
	}

	static void word(ByteArrayOutputStream out, int value) {
		// Low byte first, unlike putShort; negatives keep their low 16 bits, e.g. -150 gives 0x6A
		// then 0xFF.
		out.write(value & 255);
		out.write(value >> 8 & 255);
	}

	static byte[] png(int width, int height, int rgb) throws IOException {
		// A single-colour RGB image; its encoded size must fit the slot main gives it.
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < height; ++y) {
			for (int x = 0; x < width; ++x) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	static void put(byte[] target, int offset, byte[] data, int slot) {
		// Throws instead of spilling into the next slot; only data.length bytes are copied, so the
		// rest of the slot stays zero.
		if (data.length > slot) {
			throw new IllegalStateException("slot at " + offset + " holds " + slot + ", not " + data.length);
		}
		System.arraycopy(data, 0, target, offset, data.length);
	}

	static void putShort(byte[] target, int offset, int value) {
		// High byte first; bits above 16 are dropped.
		target[offset] = (byte) (value >> 8);
		target[offset + 1] = (byte) value;
	}

	static void putInt(byte[] target, int offset, int value) {
		// Two high-first shorts, so 12426 is stored as 00 00 30 8A.
		putShort(target, offset, value >> 16);
		putShort(target, offset + 2, value);
	}

	static void write(File file, byte[] data) throws IOException {
		// try-with-resources closes the stream even when the write fails.
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(data);
		}
	}
}
