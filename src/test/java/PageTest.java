import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/** Opens pages in the stand-in host and acts on the applet as a visitor would. */
abstract class PageTest {
	/**
	 * This must match the applet size, since search centres at WIDTH / 2, HEIGHT / 4.
	 */
	static final int WIDTH = 600, HEIGHT = 400;

	// Levels 1,2,3,2: Ann (with a link) heads Cy; Dan is a leaf.
	static final String DATA = "1;x;x;Boss;-;ffffff;-|2;Ann;Sales;-;-;ccffcc;ann.html|3;Cy;East;-;-;ffffff;-|2;Dan;Ops;-;-;ffffff;-";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	AppletHost host;
	ocgen9_try applet;

	/** Writes a page with the notice and the given name, value pairs, and opens it. */
	void open(String... params) throws Exception {
		// Only one host window is up at a time.
		close();
		StringBuilder page = new StringBuilder("<applet code=\"ocgen9_try.class\" width=\"" + WIDTH
				+ "\" height=\"" + HEIGHT + "\">\n<param name=\"COPYRIGHT\" value=\"(c) Sample Author\">\n");
		for (int i = 0; i < params.length; i += 2) {
			// Values are written unescaped, so none may hold a double quote.
			page.append("<param name=\"" + params[i] + "\" value=\"" + params[i + 1] + "\">\n");
		}
		File file = folder.newFile();
		Files.write(file.toPath(), page.append("</applet>").toString().getBytes("UTF-8"));
		host = AppletHost.open(file.getPath());
		applet = (ocgen9_try) host.applet;
	}

	@After
	public void close() {
		if (host != null) {
			host.applet.stop();
			host.frame.dispose();
			host = null;
		}
	}

	/** The trimmed lines of box i, joined by '|'. */
	String text(int i) {
		// Only the first nstrings lines count.
		String s = applet.elem[i].str[0].trim();
		for (int j = 1; j < applet.elem[i].nstrings; j++) {
			s += "|" + applet.elem[i].str[j].trim();
		}
		return s;
	}

	/** Screen x, y of box i's top-left corner. */
	int left(int i) {
		// elemx is shifted by joff when lines are left-justified, and elemy lies 15 below the box
		// top.
		return applet.basex + applet.elem[i].elemx - applet.joff;
	}

	int top(int i) {
		return applet.basey + applet.elem[i].elemy - 15;
	}

	void mouse(int id, int x, int y, int clicks) {
		applet.dispatchEvent(new MouseEvent(applet, id, System.currentTimeMillis(), 0, x, y, clicks, false));
	}

	/** Presses Enter in the field, or a button. */
	void press(Component c) {
		c.dispatchEvent(new ActionEvent(c, ActionEvent.ACTION_PERFORMED, ""));
	}

	void search(String text) {
		applet.textbox.setText(text);
		press(applet.textbox);
	}

	/** The chart as paint draws it on the applet's background. */
	BufferedImage render() {
		BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		g.setColor(applet.getBackground());
		// paint draws over the background, so the image is filled with it first.
		g.fillRect(0, 0, WIDTH, HEIGHT);
		applet.paint(g);
		return image;
	}

	void assertPixel(int rgb, BufferedImage image, int x, int y) {
		assertEquals(new Color(rgb), new Color(image.getRGB(x, y)));
	}

	/** Waits for the repaint thread to put text in the status line. */
	void assertStatus(String text) throws InterruptedException {
		// Waits up to 40 × 50 ms = 2 s.
		for (int i = 0; i < 40 && !text.equals(host.status.getText()); i++) {
			Thread.sleep(50);
		}
		assertEquals(text, host.status.getText());
	}
}
