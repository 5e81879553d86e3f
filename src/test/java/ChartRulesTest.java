/*
 * Pins down the layout and parsing rules that the job tests would not expose, using short
 * level-format records built by record. The tests cover which head each record gets, dropped
 * malformed records, pushing overlapping rows apart, blanking short lines, padding justified
 * lines, parsing font specs and placing the origin.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Font;

import org.junit.Test;

/** The rules the chart jobs rest on, where a fault would pass the job tests unseen. */
public class ChartRulesTest extends PageTest {

	/**
	 * Builds a seven-field record with only the level and first line filled in, ending with a
	 * separator. For example, record("2", "Al") gives "2;Al;-;-;-;ffffff;-|".
	 */
	static String record(String level, String line1) {
		return level + ";" + line1 + ";-;-;-;ffffff;-|";
	}

	@Test
	public void levelWalkPicksEachRecordsHead() throws Exception {
		// Cy takes Bo (index 2), the nearest level-2 record before it. Di returns to the root,
		// which ends with three children, the third at index 4.
		open("CHARTDATA", record("1", "Ro") + record("2", "Al") + record("2", "Bo") + record("3", "Cy") + record("2", "Di"));
		int[] heads = { -1, 0, 0, 2, 0 };
		for (int i = 0; i < 5; i++) {
			assertEquals(heads[i], applet.elem[i].hidx);
		}
		assertEquals(3, applet.elem[0].tailcount);
		assertEquals(4, applet.elem[0].tailid[2]);
	}

	@Test
	public void recordWithAFieldTooFewIsDropped() throws Exception {
		// The second record has six fields and is dropped with no gap left behind, so Al shifts to
		// index 1 and the root centres over Al and Bo alone.
		open("CHARTDATA", record("1", "Ro") + "2;Bad;-;-;-;ffffff|" + record("2", "Al") + record("2", "Bo"));
		assertEquals(3, applet.elemcount);
		assertEquals("Al", text(1));
		assertEquals(2, applet.elem[0].tailcount);
		assertEquals(2, applet.elem[0].tailid[1]);
		assertEquals(2 * applet.elem[0].elemx, applet.elem[1].elemx + applet.elem[2].elemx);
	}

	@Test
	public void overlappingRowsArePushedApartAndHeadsRecentred() throws Exception {
		open("CHARTDATA", record("1", "Ro") + record("2", "Al") + record("3", "a1") + record("3", "a2") + record("3", "a3")
				+ record("2", "Bo") + record("3", "b1") + record("3", "b2") + record("3", "b3"));
		ocgen9_tryElement[] e = applet.elem;
		// The two rows of three children would overlap, so Bo's row is pushed right until b1
		// starts one box width (100) plus a 30 gap after a3. Each head is then re-centred over its
		// children.
		assertEquals(e[4].elemx + 100 + 30, e[6].elemx);
		assertEquals(2 * e[5].elemx, e[6].elemx + e[8].elemx);
		assertEquals(2 * e[1].elemx, e[2].elemx + e[4].elemx);
		assertEquals(2 * e[0].elemx, e[1].elemx + e[5].elemx);
	}

	@Test
	public void shortLinesAreBlankedAndCountUpToTheLastLongLine() throws Exception {
		// The "-" and "x" lines are both blanked. The line count stops at Ops, the last kept line,
		// giving 3, and the SQL format below must follow the same rule.
		open("LEFTJUSTIFY", "yes", "CHARTDATA", record("1", "Ro") + "2;CEO;-;Ops;x;ffffff;-");
		assertEquals("", applet.elem[1].str[1]);
		assertEquals("", applet.elem[1].str[3]);
		assertEquals(3, applet.elem[1].nstrings);

		open("LEFTJUSTIFY", "yes", "SQL_OUTPUT_DATA", "yes", "CHARTDATA", "1;0;x;x;-;-;ffffff;-|2;1;CEO;-;Ops;x;ffffff;-");
		assertEquals("", applet.elem[1].str[1]);
		assertEquals("", applet.elem[1].str[3]);
		assertEquals(3, applet.elem[1].nstrings);
	}

	@Test
	public void justifiedLinesArePaddedPastTheBoxWidth() throws Exception {
		open("CHARTDATA", record("1", "Ro") + record("2", "Al"));
		assertEquals(0, applet.joff);
		String line = applet.elem[1].str[0];
		assertTrue(applet.getFontMetrics(applet.fm[0]).stringWidth(line) > 100);
		// Al is expected to be padded with as many spaces before it as after it. The trailing
		// count is the length minus the leading count minus the two letters of Al.
		assertEquals(line.indexOf("Al"), line.length() - line.indexOf("Al") - 2);
	}

	@Test
	public void fontSpecsGiveNameStyleAndSize() throws Exception {
		open("CHARTDATA", record("1", "Ro"), "FONT_LINE1", "Serif;italic;14", "FONT_LINE2", "Dialog;fancy;16",
				"FONT_LINE3", "Monospaced;bold");
		assertEquals(new Font("Serif", Font.ITALIC, 14), applet.fm[0]);
		assertEquals(new Font("Dialog", Font.BOLD + Font.ITALIC, 16), applet.fm[1]);
		assertEquals(new Font("Monospaced", Font.BOLD, 16), applet.fm[2]);
	}

	@Test
	public void chartOriginFollowsBasexOrClearsTheLeftEdge() throws Exception {
		open("CHARTDATA", DATA, "BASEX", "300", "BASEY", "120");
		// BASEX places the root box's centre, the box's left edge plus 50, at 300, while BASEY is
		// taken as given.
		assertEquals(300, applet.basex + applet.elem[0].elemx + 50);
		assertEquals(120, applet.basey);

		open("CHARTDATA", DATA);
		// Without these parameters, the leftmost of boxes 1 and 2 is expected at screen x 40, with
		// the origin's y at 80.
		assertEquals(40, applet.basex + Math.min(applet.elem[1].elemx, applet.elem[2].elemx));
		assertEquals(80, applet.basey);
	}
}
