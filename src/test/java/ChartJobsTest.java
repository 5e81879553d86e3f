/*
 * Drives the applet through a generated page for each thing an author or visitor does with it.
 * Each test calls open with name-value pairs, then reads the applet's box list, offsets and
 * selection, or the host's status line. A few tests also paint into an image and check single
 * pixels. Clicks are checked through what the host prints from showDocument. Every open first
 * disposes of the previous host, so one test can open several pages in a row.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Test;

/** One test for each job the applet offers a page author or a visitor. */
public class ChartJobsTest extends PageTest {

	@Test
	public void levelDataDrawsAStyledChart() throws Exception {
		// With no search bar and fixed box sizes, the spacing checks below can be worked out from
		// these values: a row step of 40 + 20 = 60 and a sibling step of 80 + 10 = 90.
		open("CHARTDATA", DATA, "SEARCHOPTION", "no", "BGCOLOR", "ffffcc", "TEXTCOLOR", "0000ff",
				"FILLCOLORBOX", "yes", "BOXWIDTH", "80", "BOXHEIGHT", "40", "BOXHSPACE", "10", "BOXVSPACE", "20");
		ocgen9_tryElement[] e = applet.elem;
		assertEquals(4, applet.elemcount);
		assertEquals("orgchartGenerator9|Sample Author|Boss", text(0));
		assertEquals("Ann|Sales", text(1));
		assertEquals("Cy|East", text(2));
		assertEquals(0, applet.getComponentCount());
		assertEquals(50, applet.basey);
		assertEquals(e[0].elemy + 60, e[1].elemy);
		assertEquals(e[1].elemy + 60, e[2].elemy);
		assertEquals(e[1].elemx + 90, e[3].elemx);
		// The root is expected to sit midway between its first and last children, which are Ann at
		// index 1 and Dan at index 3.
		assertEquals(2 * e[0].elemx, e[1].elemx + e[3].elemx);

		BufferedImage image = render();
		assertEquals(0xffffcc, applet.getBackground().getRGB() & 0xffffff);
		// Just inside the bottom-right corner of Ann's 80 by 40 box, the pixel shows her own fill
		// colour, because FILLCOLORBOX is on.
		assertPixel(0xccffcc, image, left(1) + 78, top(1) + 38);
		assertPixel(0x0000ff, image, left(1), top(1));
		// This point is at the root box's centre x (80 / 2) and five pixels below its 40-pixel
		// height, and it is expected in the text colour.
		assertPixel(0x0000ff, image, left(0) + 40, top(0) + 45);

		// A second top-level record, or one under a level not seen yet, finds no head and is dropped.
		open("CHARTDATA", "1;x;x;-;-;ffffff;-|1;Al;-;-;-;ffffff;-|3;Bo;-;-;-;ffffff;-|2;Cy;-;-;-;ffffff;-");
		assertEquals(2, applet.elemcount);
		assertEquals("Bo", text(1));
		// A single head should take 100 children without losing any.
		open("CHARTDATA", "1;x;x;-;-;ffffff;-" + "|2;P;-;-;-;ffffff;-".repeat(100));
		assertEquals(100, applet.elem[0].tailcount);
		open("CHARTDATA", "");
		assertEquals(0, applet.elemcount);
	}

	@Test
	public void sqlRecordsBuildTheTreeInInputOrder() throws Exception {
		// In this format a record has an extra leading pair of fields, its own id and its head's
		// id, and 0 marks the root. The input is deliberately out of order.
		open("SQL_OUTPUT_DATA", "yes", "CHARTDATA", "13;11;Cy;East;-;-;ffffff;-|11;10;Ann;Sales;-;-;ccffcc;ann.html|"
				+ "10;0;x;x;Boss;-;ffffff;-|12;10;Dan;Ops;-;-;ffffff;-");
		assertEquals(4, applet.elemcount);
		// The expected order puts the root first and then goes depth first, with Ann and Dan in
		// their input order, whatever position the root held in the input.
		String[] names = { "orgchartGenerator9|Sample Author|Boss", "Ann|Sales", "Cy|East", "Dan|Ops" };
		int[] levels = { 1, 2, 3, 2 }, heads = { -1, 0, 1, 0 };
		for (int i = 0; i < 4; i++) {
			assertEquals(names[i], text(i));
			assertEquals(levels[i], applet.elem[i].level);
			assertEquals(heads[i], applet.elem[i].hidx);
		}
		// The colour and link come from the last two fields, in the same way as in the level
		// format.
		assertEquals(0xccffcc, applet.elem[1].color);
		assertEquals("ann.html", applet.elem[1].url);

		// Only records the root reaches are counted; with no root there is nothing to draw.
		open("SQL_OUTPUT_DATA", "yes", "CHARTDATA", "10;0;x;x;-;-;ffffff;-|13;99;Eve;-;-;-;ffffff;-|11;10;Ann;-;-;-;ffffff;-");
		// Eve names head 99, which no record has, so she is left out.
		assertEquals(2, applet.elemcount);
		assertEquals("Ann", text(1));
		open("SQL_OUTPUT_DATA", "yes", "CHARTDATA", "11;10;Ann;-;-;-;ffffff;-");
		assertEquals(0, applet.elemcount);
	}

	@Test
	public void leavesOfAHeadHangInAVerticalChain() throws Exception {
		open("VERTICAL_LEAF_BRANCH", "yes", "CHARTDATA",
				"1;x;x;-;-;ffffff;-|2;Ann;-;-;-;ffffff;-|3;Cy;-;-;-;ffffff;-|3;Eve;-;-;-;ffffff;-|2;Dan;-;-;-;ffffff;-");
		ocgen9_tryElement[] e = applet.elem;
		assertEquals(2, e[0].tailcount);
		assertEquals(1, e[1].tailcount);
		assertEquals(2, e[1].tailid[0]);
		assertEquals(3, e[2].tailid[0]);
		assertEquals(0, e[3].tailcount);
		assertEquals(4, e[3].level);
		assertEquals(e[1].elemx, e[2].elemx);
		assertEquals(e[1].elemx, e[3].elemx);
		assertEquals(e[2].elemy + 80, e[3].elemy);
	}

	@Test
	public void searchCentresEachMatchInTurn() throws Exception {
		open("CHARTDATA", DATA, "HIGHLIGHTCOLOR", "00ff00");
		// An empty search is reported as not found and selects nothing.
		search("");
		assertEquals("\"\" Not Found", host.status.getText());
		assertEquals(-1, applet.argselected);

		// The match ignores case. Box 1 is centred at x 600 / 2 = 300 by putting its 100-wide
		// box's left edge at 250, and at y 400 / 4 = 100.
		search("AN");
		assertEquals("Done Searching.", host.status.getText());
		assertEquals(1, applet.argselected);
		assertEquals(WIDTH / 2 - applet.elem[1].elemx - 50, applet.basex);
		assertEquals(HEIGHT / 4 - applet.elem[1].elemy - 25, applet.basey);
		assertPixel(0x00ff00, render(), left(1), top(1));

		// Each further press moves on to the next match, which is Dan, because "Dan" holds "an".
		// Once past the last match, the status shows the search text in lower case as not found.
		press(applet.searchbutton);
		assertEquals(3, applet.argselected);
		press(applet.searchbutton);
		assertEquals("\"an\" Not Found", host.status.getText());
	}

	@Test
	public void resetReturnsToTheStart() throws Exception {
		open("CHARTDATA", DATA, "DRAGOPTION", "yes");
		int basex = applet.basex, basey = applet.basey;
		search("dan");
		mouse(MouseEvent.MOUSE_PRESSED, 300, 300, 1);
		mouse(MouseEvent.MOUSE_DRAGGED, 320, 330, 0);
		press(applet.resetbutton);
		assertEquals("", applet.textbox.getText());
		assertEquals(-1, applet.argselected);
		assertEquals(basex, applet.basex);
		assertEquals(basey, applet.basey);
		assertEquals("", host.status.getText());
	}

	@Test
	public void defaultSearchStringCentresItsBox() throws Exception {
		// The default search runs at start-up. Reset is expected to come back to this centred
		// view, not to the unsearched origin.
		open("CHARTDATA", DATA, "DEFAULTSEARCHSTRING", "Dan");
		int basex = WIDTH / 2 - applet.elem[3].elemx - 50, basey = HEIGHT / 4 - applet.elem[3].elemy - 25;
		assertEquals(basex, applet.basex);
		assertEquals(basey, applet.basey);
		search("ann");
		press(applet.resetbutton);
		assertEquals(basex, applet.basex);
		assertEquals(basey, applet.basey);
	}

	@Test
	public void clickingABoxOpensItsLink() throws Exception {
		open("CHARTDATA", DATA);
		String link = new File(folder.getRoot(), "ann.html").toURI().toURL().toString();
		// Cy's link field is "-", so clicking it prints nothing.
		assertEquals("showDocument " + link + " _blank\n", click(1, 1));
		assertEquals("", click(3, 1));

		// When dragging is allowed, a single click is expected to open nothing and only a double
		// click follows the link, into the named frame.
		open("CHARTDATA", DATA, "DRAGOPTION", "yes", "TARGETFRAME", "main");
		assertEquals("", click(1, 1));
		assertEquals("showDocument " + link + " main\n", click(1, 2));
	}

	/** What the host was asked to show when box i was clicked count times in a row. */
	String click(int i, int count) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		// The host reports showDocument by printing, so stdout is swapped for a buffer.
		// dispatchEvent runs the handler on this thread, so the line is in the buffer before the
		// restore, and finally puts stdout back even if the handler throws.
		System.setOut(new PrintStream(out, true));
		try {
			mouse(MouseEvent.MOUSE_PRESSED, left(i) + 50, top(i) + 25, count);
		} finally {
			System.setOut(stdout);
		}
		return out.toString();
	}

	@Test
	public void draggingPansTheChartOnlyWhenAllowed() throws Exception {
		open("CHARTDATA", DATA, "DRAGOPTION", "yes");
		int basex = applet.basex, basey = applet.basey;
		mouse(MouseEvent.MOUSE_PRESSED, 300, 300, 1);
		// The drags add up from the press point: (300, 300) to (340, 280) is +40 in x and -20 in
		// y.
		mouse(MouseEvent.MOUSE_DRAGGED, 330, 290, 0);
		mouse(MouseEvent.MOUSE_DRAGGED, 340, 280, 0);
		assertEquals(basex + 40, applet.basex);
		assertEquals(basey - 20, applet.basey);

		open("CHARTDATA", DATA);
		basex = applet.basex;
		mouse(MouseEvent.MOUSE_PRESSED, 300, 300, 1);
		mouse(MouseEvent.MOUSE_DRAGGED, 330, 290, 0);
		assertEquals(basex, applet.basex);
	}

	@Test
	public void hoveringABoxShowsItsLink() throws Exception {
		open("CHARTDATA", DATA);
		// The status is set off the test thread, so assertStatus polls for it. The hovered box's
		// corner turns red.
		mouse(MouseEvent.MOUSE_MOVED, left(1) + 50, top(1) + 25, 0);
		assertStatus("Single-click for: ann.html");
		assertPixel(0xff0000, render(), left(1), top(1));
		mouse(MouseEvent.MOUSE_MOVED, 5, HEIGHT - 5, 0);
		assertStatus("");
		// Once Cy is selected by search, hovering over empty space reports that Cy has no link.
		search("cy");
		mouse(MouseEvent.MOUSE_MOVED, 5, HEIGHT - 5, 0);
		assertStatus("No URL defined!");

		open("CHARTDATA", DATA, "DRAGOPTION", "yes");
		mouse(MouseEvent.MOUSE_MOVED, left(1) + 50, top(1) + 25, 0);
		assertStatus("Double-click for: ann.html");
	}

	@Test
	public void searchDocFindsTextInALinkedDocument() throws Exception {
		open("CHARTDATA", DATA);
		Files.write(folder.newFile("alice.html").toPath(), "<p>Makes WIDGETS daily</p>\n".getBytes("UTF-8"));
		assertTrue(applet.searchDoc("alice.html", "widgets"));
		assertFalse(applet.searchDoc("alice.html", "gadgets"));
		// A missing file yields false rather than an exception.
		assertFalse(applet.searchDoc("nothere.html", "x"));
	}
}
