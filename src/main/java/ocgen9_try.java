/*
 * Draws an organisation chart as an applet. init reads sizes, colours, fonts and texts from applet
 * parameters, parses the chart records into the elem array, links each element to its head and
 * tails, and computes box positions row by row. Boxes are drawn offset by basex and basey, which
 * dragging, searching and reset change so the whole chart pans. A background thread repaints every
 * 100 ms, and update draws through an offscreen image. paint uses the pointer position stored by
 * mouseMove to highlight the box under the mouse and set the status text, and mouseDown opens a
 * box's URL in the target frame.
 */
import java.applet.Applet;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.TextField;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * mouseDown, mouseMove, mouseUp and mouseDrag are synchronized on the applet, while paint, run
 * through the repaint thread, reads the same fields without locking.
 */
public class ocgen9_try extends Applet implements Runnable {
	TextField textbox;
	Checkbox translate, searchdocs;
	Button resetbutton, searchbutton, zoomoutbutton, zoominbutton;
	Panel menupanel;

	Frame appletFrame;

	/**
	 * Capacity of elem, tempelem and url; parsing stops taking records once this many are kept.
	 */
	static final int MAXELEM = 300;

	/**
	 * Holds SQL-format records in input order until setNextElem copies them into elem in tree
	 * order.
	 */
	ocgen9_tryElement[] tempelem = new ocgen9_tryElement[MAXELEM];
	/**
	 * Chart elements in depth-first order with elem[0] as the root; only indexes below elemcount
	 * are valid.
	 */
	ocgen9_tryElement[] elem = new ocgen9_tryElement[MAXELEM];
	int layoutcount;
	int urlcount;
	String tok0, tok1, tok2, tok3;

	int elemcount;
	int tailcount;

	/**
	 * Index of the element matched by the last search, or -1. The next search starts just after
	 * it, and paint highlights it.
	 */
	int argselected = -1;
	double scale = 1;

	Thread thread;

	/**
	 * Pan offset added to every element coordinate when drawing and hit-testing; the init values
	 * are what reset restores.
	 */
	int basex, basey;
	int basexinit, baseyinit;
	/**
	 * Pointer position at the previous mouse event, used by mouseDrag to compute the pan delta.
	 */
	int prev_x, prev_y;
	/**
	 * Offscreen buffer, recreated by update whenever the applet size changes.
	 */
	Image offscreen;
	Dimension offscreensize;
	Graphics offgraphics;
	/**
	 * One font per text line of a box; font j is used for str[j].
	 */
	Font fm[] = new Font[4];

	/**
	 * Resolved link for elem[i] at the same index, or null when the element has none.
	 */
	URL[] url = new URL[MAXELEM];
	String targetframe;
	String datafile;
	String defsearchstr;
	String searchoption;
	String dragoption;
	String helpoption;
	String searchdocsoption;

	/**
	 * Set to 1 by mouseMove and back to 0 on mouse exit. paint only updates the status bar and the
	 * hover highlight while it is 1.
	 */
	int mousemoved;
	int mousex, mousey;
	/**
	 * Index of the box whose URL goes to the status bar on the next paint; paint clears it and
	 * sets it again while drawing.
	 */
	int showmsg = -1;
	int mousedrag;

	int textcolor, highlightcolor, bgcolor;
	boolean mouseenter = false;
	boolean fillcolorbox;
	int boxw, boxh;

	Hashtable getElemIndex = new Hashtable(37);

	int hspace = 30, strspace;

	int gdiff;
	/**
	 * Top of the clickable area. It is 50 when the search panel is shown, so clicks on the menu
	 * strip are ignored; otherwise it stays 0.
	 */
	int refy;

	// Vertical padding between levels
	int vspace = 30;

	int nstrings = 3;
	int maxlevel;
	/**
	 * Maps a row's y coordinate to the first free x on that row, the right edge of its last box
	 * plus hspace, so groups laid out later never overlap earlier ones.
	 */
	Hashtable lookupMaxx = new Hashtable(11);
	StringTokenizer st, st2;
	boolean displayhelp = false;

	int fontpointsize;
	int gargselected = -1;

	/**
	 * Horizontal distance from a box's left edge to where its text starts; it becomes 0 when
	 * justifyStrings centres the text by padding.
	 */
	int joff = 5;

	String vleaf;

	String msgstr1 = "";
	String msgstr2 = "";
	String msgstr3 = "";
	String msgstr4 = "";
	String msgstr5 = "";
	String msgstr6 = "";

	/**
	 * Runs before start, so the repaint thread only sees a finished layout; it returns early when
	 * no elements were read.
	 */
	public void init() {
		int size = 12;
		String name = "", style = "";
		String fmval[] = new String[4];
		Hashtable levelheads = new Hashtable(101);
		String bcolor = getParameter("BGCOLOR");
		// Colours are hex strings; the same base-16 parse is used for TEXTCOLOR, HIGHLIGHTCOLOR
		// and each record's colour field.
		bgcolor = bcolor != null ? Integer.parseInt(bcolor, 16) : Integer.parseInt("ffffff", 16);
		setBackground(new Color(bgcolor));

		String copyrightdata = (String) getParameter("COPYRIGHT");
		String tcolor = getParameter("TEXTCOLOR");
		textcolor = tcolor != null ? Integer.parseInt(tcolor, 16)
				: Integer.parseInt("000000", 16);

		String basex1 = getParameter("BASEX");
		basexinit = basex1 != null ? Integer.parseInt(basex1) : 0;

		String basey1 = getParameter("BASEY");
		baseyinit = basey1 != null ? Integer.parseInt(basey1) : 0;

		basex = basexinit;
		basey = baseyinit;

		String bwidth = getParameter("BOXWIDTH");
		boxw = (bwidth != null) ? Integer.parseInt(bwidth) : 100;

		String bheight = getParameter("BOXHEIGHT");
		boxh = (bheight != null) ? Integer.parseInt(bheight) : 50;

		String hsp = getParameter("BOXHSPACE");
		hspace = (hsp != null) ? Integer.parseInt(hsp) : 30;

		String vsp = getParameter("BOXVSPACE");
		vspace = (vsp != null) ? Integer.parseInt(vsp) : 30;

		String ssp = getParameter("STRINGSPACE");
		strspace = (ssp != null) ? Integer.parseInt(ssp) : 20;

		String hcolor = getParameter("HIGHLIGHTCOLOR");
		highlightcolor = hcolor != null ? Integer.parseInt(hcolor, 16) : Integer
				.parseInt("ff0000", 16);

		String fillbox = getParameter("FILLCOLORBOX");
		fillcolorbox = fillbox != null ? fillbox.equals("yes") : false;

		vleaf = getParameter("VERTICAL_LEAF_BRANCH");
		vleaf = vleaf != null ? vleaf : "no";

		String sqlout = getParameter("SQL_OUTPUT_DATA");
		sqlout = sqlout != null ? sqlout : "no";

		targetframe = getParameter("TARGETFRAME");
		targetframe = targetframe != null ? targetframe : "_blank";

		searchoption = getParameter("SEARCHOPTION");
		searchoption = searchoption != null ? searchoption : "yes";

		String ljustify = getParameter("LEFTJUSTIFY");
		ljustify = ljustify != null ? ljustify : "no";

		String resetS = getParameter("RESET_STRING");
		resetS = resetS != null ? resetS : "Reset";

		String searchS = getParameter("SEARCH_STRING");
		searchS = searchS != null ? searchS : "Search For:";

		msgstr1 = getParameter("MSG_STRING1");
		msgstr1 = msgstr1 != null ? msgstr1 : "Double-click for: ";

		msgstr2 = getParameter("MSG_STRING2");
		msgstr2 = msgstr2 != null ? msgstr2 : "Single-click for: ";

		msgstr3 = getParameter("MSG_STRING3");
		msgstr3 = msgstr3 != null ? msgstr3 : "Searching ...";

		msgstr4 = getParameter("MSG_STRING4");
		msgstr4 = msgstr4 != null ? msgstr4 : "Done Searching.";

		msgstr5 = getParameter("MSG_STRING5");
		msgstr5 = msgstr5 != null ? msgstr5 : " Not Found";

		msgstr6 = getParameter("MSG_STRING6");
		msgstr6 = msgstr6 != null ? msgstr6 : "No URL defined!";

		dragoption = "no";
		helpoption = "no";

		// DRAGOPTION is honoured only with the search option on; otherwise dragging stays off and
		// single clicks open links.
		if (searchoption.equals("yes")) {
			dragoption = getParameter("DRAGOPTION");
			dragoption = dragoption != null ? dragoption : "no";
		}

		fmval[0] = getParameter("FONT_LINE1");
		fmval[0] = fmval[0] != null ? fmval[0] : "Helvetica;plain;12";

		fmval[1] = getParameter("FONT_LINE2");
		fmval[1] = fmval[1] != null ? fmval[1] : "Helvetica;plain;12";

		fmval[2] = getParameter("FONT_LINE3");
		fmval[2] = fmval[2] != null ? fmval[2] : "Helvetica;plain;12";

		fmval[3] = getParameter("FONT_LINE4");
		fmval[3] = fmval[3] != null ? fmval[3] : "Helvetica;plain;12";

		// Each font spec is name;style;size. name, style and size keep their values across specs,
		// so a spec with missing fields reuses the previous values, and an unknown style gives
		// bold italic. Example: Times;bold;14 gives a bold 14-point Times font.
		for (int i = 0; i < 4; i++) {
			if (fmval[i].length() > 0) {
				StringTokenizer fonttok = new StringTokenizer(fmval[i], ";");
				try {
					while (fonttok.hasMoreTokens()) {
						name = fonttok.nextToken().trim();

						style = fonttok.nextToken().trim();

						size = Integer.parseInt(fonttok.nextToken().trim());
					}
				} catch (NoSuchElementException nsee) {
				}

				if (style.equals("bold")) {
					fm[i] = new Font(name, Font.BOLD, size);
				} else if (style.equals("italic")) {
					fm[i] = new Font(name, Font.ITALIC, size);
				} else if (style.equals("plain")) {
					fm[i] = new Font(name, Font.PLAIN, size);
				} else {
					fm[i] = new Font(name, Font.BOLD + Font.ITALIC, size);
				}
			}
		}

		defsearchstr = getParameter("DEFAULTSEARCHSTRING");
		defsearchstr = defsearchstr != null ? defsearchstr.toLowerCase() : "";

		// The panel holds the reset button, the search button and the text field; action handles
		// their events.
		if (searchoption.equals("yes")) {
			menupanel = new Panel();
			add(menupanel);

			refy = 50;

			resetbutton = new Button(resetS);
			menupanel.add(resetbutton);

			searchbutton = new Button(searchS);
			menupanel.add(searchbutton);

			textbox = new TextField(10);
			menupanel.add(textbox);
		}

		String data = "";
		if (copyrightdata.indexOf("Sample Author") >= 0) {
			data = getParameter("CHARTDATA");
			data = data != null ? data : "";
		}

		if (data.length() > 0) {
			// SQL format per record is eid;mid;line1;line2;line3;line4;hexcolor;url, where mid is
			// the eid of the head and 0 marks the root. A record with too few fields throws inside
			// the inner try and is not counted, so the next record reuses its slot.
			if (sqlout.equals("yes")) {
				st = new StringTokenizer(data, "|");
				try {
					while (st.hasMoreTokens() && elemcount < MAXELEM) {
						st2 = new StringTokenizer(st.nextToken(), ";");

						try {
							if (st2.hasMoreTokens()) {
								tempelem[elemcount] = new ocgen9_tryElement();
								tempelem[elemcount].eid = st2.nextToken().trim();

								tempelem[elemcount].mid = st2.nextToken().trim();

								tempelem[elemcount].str[0] = st2.nextToken().trim();

								// The root record's first two lines are always replaced with fixed
								// text.
								if (tempelem[elemcount].mid.equals("0"))
									tempelem[elemcount].str[0] = "orgchartGenerator9";

								// A line of one character or less is blanked. nstrings becomes one
								// more than the index of the last line kept. With lines Ann, x,
								// CEO and an empty line, it is 3, and the blanked second line is
								// still drawn as empty.
								if (tempelem[elemcount].str[0].length() > 1) {
									tempelem[elemcount].nstrings = 1;
								} else {
									tempelem[elemcount].str[0] = "";
								}

								tempelem[elemcount].str[1] = st2.nextToken().trim();
								if (tempelem[elemcount].mid.equals("0"))
									tempelem[elemcount].str[1] = "Sample Author";

								if (tempelem[elemcount].str[1].length() > 1) {
									tempelem[elemcount].nstrings = 2;
								} else {
									tempelem[elemcount].str[1] = "";
								}

								tempelem[elemcount].str[2] = st2.nextToken().trim();
								if (tempelem[elemcount].str[2].length() > 1) {
									tempelem[elemcount].nstrings = 3;
								} else {
									tempelem[elemcount].str[2] = "";
								}

								tempelem[elemcount].str[3] = st2.nextToken().trim();
								if (tempelem[elemcount].str[3].length() > 1) {
									tempelem[elemcount].nstrings = 4;
								} else {
									tempelem[elemcount].str[3] = "";
								}

								tempelem[elemcount].color = Integer.parseInt(st2.nextToken().trim(), 16);

								tempelem[elemcount].url = st2.nextToken().trim();
								elemcount++;
							}
						} catch (NoSuchElementException nsee) {
						}
					}
				} catch (NoSuchElementException nsee) {
				}

				// Only the first record with mid "0" becomes the root; the rest of elem is filled
				// from it by setNextElem. elemcount then counts only the records it reached.
				int parentlevel = 0;
				// Stays 0 when no record has mid 0, which leaves elemcount 0 and ends init early.
				int count = 0;
				for (int i = 0; i < elemcount; i++) {
					if (tempelem[i].mid.equals("0")) {
						elem[0] = new ocgen9_tryElement();
						elem[0].level = parentlevel + 1;
						maxlevel = elem[0].level;

						elem[0].eid = tempelem[i].eid;
						elem[0].mid = tempelem[i].mid;
						elem[0].str[0] = tempelem[i].str[0];
						elem[0].str[1] = tempelem[i].str[1];
						elem[0].str[2] = tempelem[i].str[2];
						elem[0].str[3] = tempelem[i].str[3];
						elem[0].color = tempelem[i].color;
						elem[0].url = tempelem[i].url;
						elem[0].nstrings = tempelem[i].nstrings;

						if (elemcount > 0) {
							// setNextElem returns the last index it filled, so adding one gives
							// the number of elements in elem.
							count = setNextElem(0, elem[0].eid, elem[0].level) + 1;

						}
						break;
					}
				}
				elemcount = count;
			} else {
				// Plain format per record is level;line1;line2;line3;line4;hexcolor;url, in
				// depth-first order. levelheads maps a level to the index of the head that opened it.
				// A deeper level makes the previous record the head. A shallower level looks that
				// head up again. The same level keeps the current head. Example: levels 1,2,2,3,2
				// give heads -,0,0,2,0. A record after the root that finds no head is dropped.
				int level = 0;
				int prevlevel = 0;
				int hidx = -1;

				st = new StringTokenizer(data, "|");
				try {
					while (st.hasMoreTokens() && elemcount < MAXELEM) {
						st2 = new StringTokenizer(st.nextToken(), ";");

						try {
							if (st2.hasMoreTokens()) {
								elem[elemcount] = new ocgen9_tryElement();

								elem[elemcount].level = Integer.parseInt(st2.nextToken().trim());

								level = elem[elemcount].level;

								// prevlevel is 0 only while the first record (with a positive
								// level) is read, so the root gets no head.
								if (prevlevel > 0) {
									if (level > prevlevel) {
										hidx = elemcount - 1;
										// The entry is overwritten each time the level rises, so a
										// later return to that level finds the most recent head
										// that opened it.
										levelheads.put(new Integer(level), new Integer(hidx));
									} else if (level < prevlevel) {

										if (levelheads.get(new Integer(level)) != null) {
											hidx = ((Integer) levelheads.get(new Integer(level)))
													.intValue();
										} else {
											hidx = -1;
										}

									}

									elem[elemcount].hidx = hidx;
								}

								prevlevel = level;
								if (prevlevel > maxlevel)
									maxlevel = prevlevel;

								elem[elemcount].color = bgcolor;

								elem[elemcount].str[0] = st2.nextToken().trim();
								if (elemcount == 0)
									elem[elemcount].str[0] = "orgchartGenerator9";

								if (elem[elemcount].str[0].length() > 1) {
									elem[elemcount].nstrings = 1;
								} else {
									elem[elemcount].str[0] = "";
								}

								elem[elemcount].str[1] = st2.nextToken().trim();
								if (elemcount == 0)
									elem[elemcount].str[1] = "Sample Author";

								if (elem[elemcount].str[1].length() > 1) {
									elem[elemcount].nstrings = 2;
								} else {
									elem[elemcount].str[1] = "";
								}

								elem[elemcount].str[2] = st2.nextToken().trim();
								if (elem[elemcount].str[2].length() > 1) {
									elem[elemcount].nstrings = 3;
								} else {
									elem[elemcount].str[2] = "";
								}

								elem[elemcount].str[3] = st2.nextToken().trim();
								if (elem[elemcount].str[3].length() > 1) {
									elem[elemcount].nstrings = 4;
								} else {
									elem[elemcount].str[3] = "";
								}

								elem[elemcount].color = Integer.parseInt(st2.nextToken().trim(), 16);

								elem[elemcount].url = st2.nextToken().trim();
								// Linked only once all fields are read, so a dropped record leaves no tail.
								if (hidx >= 0)
									elem[hidx].tailid[elem[hidx].tailcount++] = elemcount;
								// A record after the root with no head is left uncounted, so the
								// next record overwrites its slot.
								if (hidx >= 0 || elemcount == 0)
									elemcount++;
							}
						} catch (NoSuchElementException nsee) {
						}
					}
				} catch (NoSuchElementException nsee) {
				}
			}
		}

		// With vertical leaf branches, each element followed by a deeper one goes to
		// adjustLeafLevels, which may stack its children into a chain. The loop then resumes after
		// the index it returns.
		if (vleaf.equals("yes")) {
			for (int i = 0; i < elemcount; i++) {
				if ((i + 1) < elemcount && elem[i + 1].level > elem[i].level) {
					i = adjustLeafLevels(i);
				}
			}
		}

		// Centring pads each line until it is wider than the box, so text drawn from elemx sits
		// centred. With joff 0, the box edge is then at the text start.
		if (ljustify.equals("no")) {
			justifyStrings(getGraphics(), boxw);
			joff = 0;
		}

		// No data, or SQL data with no root, leaves nothing to lay out.
		if (elemcount == 0)
			return;

		// The root sits at the initial base and marks its row full up to its right edge before any
		// children are placed.
		elem[0].setxny(basex, basey);
		lookupMaxx.put(new Integer(basey), new Integer(basex + boxw));

		// Heads are laid out level by level from the top, so each row's lookupMaxx entry covers
		// every group placed earlier. Within a level, heads go in depth-first order.
		for (int i = 1; i <= maxlevel; i++) {
			for (int j = 0; j < elemcount; j++) {
				if (elem[j].level == i && elem[j].tailcount > 0) {
					setTailsxny(j, i);
				}
			}
		}

		for (int i = 0; i < elemcount; i++) {
			try {
				// Only URLs longer than one character are resolved, relative to the page. A
				// malformed one stays null.
				if (elem[i].url.length() > 1) {
					url[i] = new URL(getDocumentBase(), elem[i].url);
				} else {
					url[i] = null;
				}
			} catch (MalformedURLException mue) {
			}
		}

		// With BASEX 0, the offset is chosen so the leftmost box starts inside the view. minx
		// starts at 0, and elem[1] counts only if it is left of the root. Example: a leftmost x of
		// -130 gives basex 150, then 170 because minx is below 20. When minx stays 0, basex
		// becomes 20.
		if (basex == 0) {
			int minx = 0;
			for (int i = 1; i < elemcount; i++) {
				if (i == 1) {
					if (elem[i].elemx < elem[0].elemx)
						minx = elem[i].elemx;
				} else {
					if (elem[i].elemx < minx)
						minx = elem[i].elemx;
				}
			}

			if (minx < 0) {
				basex = 20 - minx;
				basexinit = basex;
			}

			if (minx < 20) {
				basex = basex + 20;
				basexinit = basex;
			}

		} else {
			// A nonzero BASEX is the x of the root's centre. Example: BASEX 400, root elemx 400
			// and boxw 100 give basex -50, so the root is drawn from 350 to 450.
			basex = basex - elem[0].elemx - boxw / 2;
			basexinit = basex;
		}

		// A zero BASEY is replaced by a top margin, larger when the search panel is shown.
		if (basey == 0) {
			if (searchoption.equals("yes")) {
				basey = 80;
				baseyinit = basey;
			} else {
				basey = 50;
				baseyinit = basey;
			}
		}

		// A default search string centres the first matching element, horizontally in the middle
		// and vertically at a quarter of the height, and ends init. argselected is not set, so
		// that element is not highlighted.
		if (defsearchstr.length() > 1) {
			Dimension d = this.size();
			for (int i = 0; i < elemcount; i++) {
				nstrings = elem[i].nstrings;
				for (int j = 0; j < nstrings; j++) {
					if (elem[i].str[j].toLowerCase().indexOf(defsearchstr, 0) >= 0) {
						basex = (d.width / 2) - elem[i].elemx - boxw / 2;
						basey = (d.height / 4) - elem[i].elemy - boxh / 2;
						basexinit = basex;
						baseyinit = basey;
						return;
					}
				}
			}
		}
	}

	/**
	 * Copies each record whose mid equals id into elem after index, as a tail of the element at
	 * the starting index, and recurses into it before moving on, so elem ends up depth-first.
	 * Returns the last index filled. Example: root eid 1 with records (2, mid 1), (3, mid 2), (4,
	 * mid 1) fills elem with 1, 2, 3, 4 and returns 3.
	 */
	public int setNextElem(int index, String id, int level) {
		int hidx = index;
		for (int k = 0; k < elemcount; k++) {

			if (tempelem[k].mid.equals(id)) {
				index++;
				elem[index] = new ocgen9_tryElement();

				elem[index].level = level + 1;

				if (elem[index].level > maxlevel)
					maxlevel = elem[index].level;

				elem[index].hidx = hidx;
				elem[hidx].tailid[elem[hidx].tailcount++] = index;

				elem[index].eid = tempelem[k].eid;
				elem[index].mid = tempelem[k].mid;
				elem[index].str[0] = tempelem[k].str[0];
				elem[index].str[1] = tempelem[k].str[1];
				elem[index].str[2] = tempelem[k].str[2];
				elem[index].str[3] = tempelem[k].str[3];
				elem[index].color = tempelem[k].color;
				elem[index].url = tempelem[k].url;
				elem[index].nstrings = tempelem[k].nstrings;

				if (index < elemcount) {
					index = setNextElem(index, elem[index].eid, elem[index].level);
				}
			}
		}
		return index;
	}

	/**
	 * Pads each line of every element with one space on both sides until its width in that line's
	 * font exceeds boxw, so text drawn from the box's left edge appears centred. Empty lines are
	 * padded too.
	 */
	public void justifyStrings(Graphics g, int boxw) {
		for (int i = 0; i < elemcount; i++) {
			FontMetrics fm1 = g.getFontMetrics(fm[0]);

			while ((boxw - fm1.stringWidth(elem[i].str[0])) >= 0) {
				elem[i].str[0] = " " + elem[i].str[0] + " ";
			}

			fm1 = g.getFontMetrics(fm[1]);
			while ((boxw - fm1.stringWidth(elem[i].str[1])) >= 0) {
				elem[i].str[1] = " " + elem[i].str[1] + " ";
			}

			fm1 = g.getFontMetrics(fm[2]);
			while ((boxw - fm1.stringWidth(elem[i].str[2])) >= 0) {
				elem[i].str[2] = " " + elem[i].str[2] + " ";
			}

			fm1 = g.getFontMetrics(fm[3]);
			while ((boxw - fm1.stringWidth(elem[i].str[3])) >= 0) {
				elem[i].str[3] = " " + elem[i].str[3] + " ";
			}
		}
	}

	/**
	 * Turns the children of idx into a vertical chain, each one level below the previous with a
	 * single tail, provided none of them has tails; otherwise returns idx unchanged. It assumes
	 * the children sit at the indexes right after idx. Example: idx 4 at level 2 with tails 5, 6,
	 * 7 gives levels 3, 4, 5, links 4 to 5 to 6 to 7, and returns 7, so the caller skips the
	 * chain.
	 */
	public int adjustLeafLevels(int idx) {
		int level;
		int i = 0;
		int j = 0;
		int newidx = idx + 1;
		level = elem[idx].level;
		for (j = 0; j < elem[idx].tailcount; j++) {
			if ((j + newidx) < elemcount && elem[j + newidx].tailcount > 0) {
				return idx;
			}
		}

		j = idx + 1;
		elem[idx].tailid[0] = j;

		for (i = 0; i < elem[idx].tailcount; i++) {
			if ((i + j) < elemcount) {
				elem[j + i].level = ++level;
				elem[j + i].tailcount = 1;
				elem[j + i].tailid[0] = j + i + 1;
				elem[j + i].hidx = j + i - 1;
			}
		}

		newidx = j + i - 1;

		if (newidx < elemcount) {
			// The last element of the chain becomes a leaf.
			elem[newidx].tailcount = 0;
		}

		elem[idx].tailcount = 1;

		if (level > maxlevel)
			maxlevel = level;
		return newidx;
	}

	/**
	 * Places the tails of idx side by side in the row below it, centred under the head when the
	 * row is free there. w is n boxes plus n-1 gaps. With boxw 100, hspace 30, three tails and the
	 * head at x 200, w is 360 and the row starts at 250 - 180 = 70.
	 */
	public void setTailsxny(int idx, int level) {
		int w = (hspace * (elem[idx].tailcount - 1) + boxw * elem[idx].tailcount);

		int mx = -999999;

		int x1 = elem[idx].elemx + boxw / 2 - w / 2;
		int y1 = basey + level * (boxh + vspace);

		Integer iy = new Integer(y1);

		if (lookupMaxx.get(iy) != null) {
			mx = ((Integer) lookupMaxx.get(iy)).intValue();
		}

		// If earlier groups already reach past x1, the head and its later siblings move right by
		// the overlap, and the children start at the row's free x instead.
		if (mx > x1)
			adjustHead(idx, level, mx - x1);
		else
			mx = x1;

		for (int j = 0; j < elem[idx].tailcount; j++) {
			int elemidx = elem[idx].tailid[j];

			// mx holds the right edge of the box placed last, so each further tail starts one gap
			// after it.
			if (j == 0) {
				elem[elemidx].setxny(mx, y1);
			} else {
				elem[elemidx].setxny(mx + hspace, y1);
			}

			mx = elem[elemidx].elemx + boxw;
		}

		// Records the row as filled up to the last tail's right edge plus one gap.
		lookupMaxx.put(new Integer(y1), new Integer(mx + hspace));

	}

	/**
	 * Moves the head idx and its later siblings right by diff. Under each head whose first tail is
	 * at this level, it shifts every tail whose index is at least idx, then recentres that head
	 * one level up by a recursive call. At level 1 only the root moves.
	 */
	public void adjustHead(int idx, int level, int diff) {
		int lastelem = 0;
		int y1;

		if (level > 1) {
			for (int i = 0; i < elemcount; i++) {
				if (elem[i].tailcount > 0) {
					if (elem[elem[i].tailid[0]].level == level) {
						// Row holding the tails at this level, the same y that setTailsxny used
						// one level up.
						y1 = basey + (elem[elem[i].tailid[0]].level - 1) * (boxh + vspace);
						int newx = elem[elem[i].tailid[0]].elemx;
						int j = 0;
						for (j = 0; j < elem[i].tailcount; j++) {
							lastelem = elem[i].tailid[j];
							if (lastelem >= idx) {
								elem[lastelem].elemx = elem[lastelem].elemx + diff;

								if (j == 0) {
									newx = elem[lastelem].elemx;
								}
							}
						}

						// The head's new x is the midpoint of its first and last tails' left
						// edges, which centres it over them because all boxes are boxw wide. The
						// diff passed on is that midpoint minus the head's current x.
						if ((j > 0) && (lastelem >= idx)) {
							int endx = elem[lastelem].elemx;
							lookupMaxx.put(new Integer(y1), new Integer(elem[lastelem].elemx
									+ hspace + boxw));
							if (elem[lastelem].hidx >= 0) {
								adjustHead(elem[lastelem].hidx, elem[lastelem].level - 1, ((endx + newx) / 2)
										- elem[elem[lastelem].hidx].elemx);
							}
						}
					}
				}
			}
		} else {
			elem[0].elemx = elem[0].elemx + diff;
		}
	}

	/**
	 * Draws into an offscreen image and copies it in one step. The background is cleared here
	 * because paint does not clear it.
	 */
	public void update(Graphics g) {
		Dimension d = this.size();

		if ((offscreen == null) || (d.width != offscreensize.width)
				|| (d.height != offscreensize.height)) {
			offscreen = createImage(d.width, d.height);
			offscreensize = d;
			offgraphics = offscreen.getGraphics();
		}

		offgraphics.setColor(this.getBackground());
		offgraphics.fillRect(0, 0, d.width, d.height);

		paint(offgraphics);
		g.drawImage(offscreen, 0, 0, null);
	}

	/**
	 * With dragging on, single clicks start drags, so opening a link needs a double click.
	 * Hit-testing uses the box bounds paint draws: the top is 15 above the first line's baseline,
	 * and clicks above refy are ignored. Always returns true.
	 */
	public synchronized boolean mouseDown(Event e, int x0, int y0) {
		prev_x = x0;
		prev_y = y0;
		int clicknum;

		if (dragoption.equals("yes")) {
			clicknum = 2;
		} else {
			clicknum = 1;
		}

		if ((e.id == Event.MOUSE_DOWN) && (e.clickCount == clicknum)) {
			for (int i = 0; i < elemcount; i++) {
				if (url[i] != null) {
					if ((e.x >= basex + elem[i].elemx - joff)
							&& (e.x <= basex + elem[i].elemx - joff + boxw)) {
						if ((e.y >= refy) && (e.y >= basey + elem[i].elemy - 15)
								&& (e.y <= basey + elem[i].elemy + boxh - 15)) {
							getAppletContext().showDocument(url[i], targetframe);
							return true;
						}
					}
				}
			}
			return true;
		}
		return true;
	}

	/**
	 * Leaving the applet resets mousemoved, so paint stops updating the status bar until the
	 * pointer moves again.
	 */
	public boolean handleEvent(Event evt) {
		if (evt.id == Event.MOUSE_ENTER) {
			mouseenter = true;
		}
		if (evt.id == Event.MOUSE_EXIT) {
			mouseenter = false;
			mousemoved = 0;
		}
		return super.handleEvent(evt);
	}

	/**
	 * A search starts after the last match, so repeating it steps through matches in elem order.
	 * When nothing is found, argselected is kept, so the same search fails again until reset sets
	 * it back to -1. A match is centred like the default search.
	 */
	public boolean action(Event evt, Object arg) {
		String searchstr = "";
		int i, j;

		if (searchoption.equals("yes")) {
			Dimension d = this.size();

			if ((evt.target == textbox) || (evt.target == searchbutton)) {
				searchstr = textbox.getText().toLowerCase();

				showStatus(msgstr3);

				i = 0;

				if (argselected >= 0) {
					i = argselected + 1;
				}

				boolean found = false;

				for (j = i; j < elemcount; j++) {
					nstrings = elem[j].nstrings;
					for (int k = 0; k < nstrings; k++) {
						// An empty search string matches nothing and ends in the not-found
						// message.
						if (searchstr.length() > 0) {
							if (elem[j].str[k].toLowerCase().indexOf(searchstr, 0) >= 0) {
								basex = (d.width / 2) - elem[j].elemx - boxw / 2;
								basey = (d.height / 4) - elem[j].elemy - boxh / 2;
								argselected = j;
								found = true;
								break;
							}
						}
					}
					if (found)
						break;
				}

				if (found) {
					showStatus(msgstr4);
				} else {
					showStatus("\"" + searchstr + "\"" + msgstr5);
				}

				return true;
			} else if (evt.target == resetbutton) {
				argselected = -1;
				scale = 1.0;
				showmsg = -1;
				textbox.setText("");
				basex = basexinit;
				basey = baseyinit;

				showStatus("");
				return true;
			}
		}

		return false;
	}

	/**
	 * The status text uses the showmsg left by the previous paint; showmsg is then cleared and
	 * rebuilt while drawing, so the message follows the pointer one repaint late.
	 */
	public void paint(Graphics g) {
		int i, j;

		g.setColor(new Color(textcolor));

		if (mousemoved == 1) {

			if (showmsg >= 0) {
				if (elem[showmsg].url.length() > 1) {
					if (dragoption.equals("yes")) {
						showStatus(msgstr1 + elem[showmsg].url);
					} else {
						showStatus(msgstr2 + elem[showmsg].url);
					}
				} else {
					showStatus(msgstr6);
				}
			} else {
				showStatus("");
			}
		}

		showmsg = -1;

		for (i = 0; i < elemcount; i++) {
			// Boxes more than one box size outside the visible area are skipped.
			if (((basex + elem[i].elemx) >= -boxw)
					&& ((basex + elem[i].elemx) < bounds().width + boxw)
					&& ((basey + elem[i].elemy) >= -boxh)
					&& ((basey + elem[i].elemy) < bounds().height + boxh)) {

				// The search match is drawn in the highlight colour. It claims showmsg only if no
				// earlier hovered box did, and a box hovered later in elem order overrides it.
				if (i == argselected) {

					if (fillcolorbox) {
						g.setColor(new Color(elem[i].color));

						g.fillRect(basex + elem[i].elemx - joff,
								basey + elem[i].elemy - 15, boxw, boxh);
					}

					g.setColor(new Color(highlightcolor));

					nstrings = elem[i].nstrings;

					for (j = 0; j < nstrings; j++) {

						g.setFont(fm[j]);
						g.drawString(elem[i].str[j], basex + elem[i].elemx,
								basey + elem[i].elemy + strspace * j);
					}

					g.drawRect(basex + elem[i].elemx - joff,
							basey + elem[i].elemy - 15, boxw, boxh);

					g.setColor(new Color(textcolor));

					if (showmsg < 0)
						showmsg = i;

				} else {

					if (fillcolorbox) {
						g.setColor(new Color(elem[i].color));

						g.fillRect(basex + elem[i].elemx - joff,
								basey + elem[i].elemy - 15, boxw, boxh);
					}

					// Hover counts only for boxes with a URL and at or below refy.
					if (mousemoved == 1
							&& mousex >= basex + elem[i].elemx - joff
							&& mousex <= basex + elem[i].elemx - joff + boxw
							&& mousey >= basey + elem[i].elemy - 15
							&& mousey <= basey + elem[i].elemy - 15 + boxh
							&& mousey >= refy && elem[i].url.length() > 1) {
						g.setColor(new Color(highlightcolor));
						showmsg = i;
					} else {
						g.setColor(new Color(textcolor));
					}

					nstrings = elem[i].nstrings;

					for (j = 0; j < nstrings; j++) {
						g.setFont(fm[j]);
						g.drawString(elem[i].str[j], basex + elem[i].elemx,
								basey + elem[i].elemy + strspace * j);

					}

					g.drawRect(basex + elem[i].elemx - joff,
							basey + elem[i].elemy - 15, boxw, boxh);
				}
			}
		}

		g.setColor(new Color(textcolor));

		int x1, y1, x2, y2;

		// For each head: a stem down half of vspace from its box bottom, a bar centred on that
		// stem as wide as the span between its first and last tails, and a stem up from each
		// tail's top to the bar.
		for (int k = 1; k <= maxlevel; k++) {
			for (j = 0; j < elemcount; j++) {
				if (elem[j].level == k && elem[j].tailcount > 0) {

					x1 = basex + elem[j].elemx + boxw / 2 - joff;
					x2 = x1;
					y1 = basey + elem[j].elemy + boxh - 15;
					y2 = y1 + vspace / 2;

					g.drawLine(x1, y1, x2, y2);

					y1 = y2;

					x1 = (x1 - ((elem[elem[j].tailid[elem[j].tailcount - 1]].elemx - elem[elem[j].tailid[0]].elemx) / 2));
					x2 = x1
							+ ((elem[elem[j].tailid[elem[j].tailcount - 1]].elemx - elem[elem[j].tailid[0]].elemx));
					g.drawLine(x1, y1, x2, y2);

					for (i = 0; i < elem[j].tailcount; i++) {
						x1 = basex + elem[elem[j].tailid[i]].elemx + boxw / 2
								- joff;
						x2 = x1;
						y1 = basey + elem[elem[j].tailid[i]].elemy - 15;
						y2 = y1 - vspace / 2;

						g.drawLine(x1, y1, x2, y2);
					}
				}
			}
		}
	}

	public void start() {
		thread = new Thread(this);
		thread.start();
	}

	/**
	 * Repaints every 100 ms, which is what makes hover highlights and drags appear; it runs until
	 * stop ends the thread.
	 */
	public void run() {
		while (true) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
			repaint();
		}
	}

	/**
	 * Only records the pointer; the highlight and status text follow on the next repaint.
	 */
	public synchronized boolean mouseMove(Event e, int x, int y) {
		mousemoved = 1;
		mousex = x;
		mousey = y;
		return true;
	}

	public synchronized boolean mouseUp(Event e, int x0, int y0) {
		mousedrag = 0;
		prev_x = x0;
		prev_y = y0;
		return true;
	}

	/**
	 * Pans by the pointer's movement since the last event: moving from x 100 to 110 adds 10 to
	 * basex. Returning false when dragging is off passes the event on.
	 */
	public synchronized boolean mouseDrag(Event e, int x0, int y0) {
		if (dragoption.equals("yes")) {
			mousedrag = 1;
			basex = basex - (prev_x - x0);
			basey = basey - (prev_y - y0);
			prev_x = x0;
			prev_y = y0;
			return true;
		} else
			return false;
	}

	public void stop() {
		if (thread != null) {
			thread.stop();
			thread = null;
		}
	}

	/**
	 * Opens href resolved against the page, reads it line by line in lower case, and returns true
	 * at the first line containing searchstr. Returns false when the URL is malformed, the stream
	 * cannot be opened, or no line matches. Because the lines are lower-cased, only a lower-case
	 * searchstr can match.
	 */
	public boolean searchDoc(String href, String searchstr) {
		InputStream is = null;
		URL newurl = null;

		try {
			newurl = new URL(getDocumentBase(), href);
		} catch (MalformedURLException mue) {
		}

		if (newurl != null) {
			try {
				is = newurl.openStream();
			} catch (Exception e) {
			}

			DataInputStream dis = new DataInputStream(is);
			if (is != null) {
				try {
					for (String s; (s = dis.readLine()) != null;) {
						s = s.toLowerCase();
						if (searchstr != null) {
							if (s.indexOf(searchstr, 0) >= 0) {
								is.close();
								return true;
							}
						}
					}
				} catch (IOException ioe) {
				}
				try {
					is.close();
				} catch (IOException ioe) {
				}
			}
		}
		return false;
	}
}
