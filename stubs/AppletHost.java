/*
 * Stand-in for a browser's Java plug-in, which can't be had here. It does the host's part and
 * no more: it reads a page's <applet> tag and its <param>s, shows the applet in a window with a
 * status line under it, then calls init() and start(). showDocument prints the link it is asked
 * to open instead of opening a browser window.
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Label;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppletHost implements AppletStub, AppletContext {
	// A tag, with quoted attribute values that may hold '>'.
	static final Pattern TAG = Pattern.compile("<(applet|param)\\b((?:\"[^\"]*\"|'[^']*'|[^'\">])*)>",
			Pattern.CASE_INSENSITIVE);
	static final Pattern ATTR = Pattern.compile("([\\w-]+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s>]+))");

	Applet applet;
	Frame frame;
	Label status = new Label();
	URL page;
	Hashtable params = new Hashtable();
	boolean active;

	public static void main(String[] args) throws Exception {
		final AppletHost host = open(args[0]);
		host.frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				host.applet.stop();
				host.applet.destroy();
				System.exit(0);
			}
		});
	}

	/** Opens the page at path and runs its applet as a browser would. */
	static AppletHost open(String path) throws Exception {
		AppletHost host = new AppletHost();
		File file = new File(path);
		host.page = file.toURI().toURL();
		Hashtable tag = null;
		Matcher m = TAG.matcher(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
		while (m.find()) {
			Hashtable attrs = attributes(m.group(2));
			if (m.group(1).equalsIgnoreCase("applet")) {
				tag = attrs;
			} else if (attrs.get("name") != null && attrs.get("value") != null) {
				host.params.put(((String) attrs.get("name")).toLowerCase(), attrs.get("value"));
			}
		}
		String code = ((String) tag.get("code")).replaceFirst("\\.class$", "");
		host.applet = (Applet) Class.forName(code).getDeclaredConstructor().newInstance();
		host.applet.setStub(host);
		host.applet.setPreferredSize(new Dimension(Integer.parseInt((String) tag.get("width")),
				Integer.parseInt((String) tag.get("height"))));

		host.frame = new Frame(file.getName());
		host.frame.add(host.applet, BorderLayout.CENTER);
		host.frame.add(host.status, BorderLayout.SOUTH);
		host.frame.pack();
		host.frame.setVisible(true);

		host.applet.init();
		host.applet.validate();
		host.active = true;
		host.applet.start();
		return host;
	}

	/** Attribute names in lower case, as HTML matches them without regard to case. */
	static Hashtable attributes(String text) {
		Hashtable attrs = new Hashtable();
		Matcher m = ATTR.matcher(text);
		while (m.find()) {
			String value = m.group(2) != null ? m.group(2) : m.group(3) != null ? m.group(3) : m.group(4);
			attrs.put(m.group(1).toLowerCase(), value);
		}
		return attrs;
	}

	public boolean isActive() {
		return active;
	}

	public URL getDocumentBase() {
		return page;
	}

	public URL getCodeBase() {
		try {
			return new URL(page, ".");
		} catch (Exception e) {
			return page;
		}
	}

	public String getParameter(String name) {
		return (String) params.get(name.toLowerCase());
	}

	public AppletContext getAppletContext() {
		return this;
	}

	public void appletResize(int width, int height) {
	}

	public void showStatus(String text) {
		status.setText(text);
	}

	public void showDocument(URL url) {
		showDocument(url, "_self");
	}

	/** Stands in for the browser opening the page. */
	public void showDocument(URL url, String target) {
		System.out.println("showDocument " + url + " " + target);
	}

	public AudioClip getAudioClip(URL url) {
		return null;
	}

	public Image getImage(URL url) {
		return null;
	}

	/**
	 * Gives null even for this applet's name, where a browser finds applets on the page by name.
	 */
	public Applet getApplet(String name) {
		return null;
	}

	public Enumeration getApplets() {
		return Collections.enumeration(Collections.singletonList(applet));
	}

	/**
	 * Drops the stream, and getStream gives null, where a browser keeps streams by key.
	 */
	public void setStream(String key, InputStream stream) {
	}

	public InputStream getStream(String key) {
		return null;
	}

	public Iterator getStreamKeys() {
		return Collections.emptyIterator();
	}
}
