/*
 * Runs a SlidingPuzzle applet outside a browser. The constructor reads the applet-desc element of
 * the shipped JNLP page, merges its param values with name/value overrides, then acts as the
 * applet's stub and context and calls init() inside a Frame. Tests call load() to run loading on
 * their own thread, and send input and paints through onEventThread. The context methods record
 * what the applet asks for: showDocument appends "url target" to shown, showStatus keeps the last
 * text, and each clip counts its plays.
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** Test helper in place of IcedTea-Web: shows SlidingPuzzle in a Frame and answers from the shipped page. */
class AppletHost implements AppletStub, AppletContext {
    /**
     * Relative to the working directory; serves both as the folder the page is read from and as
     * the document and code base.
     */
    static final File WEB = new File("src/main/web");

    /** An audio clip that counts its play() calls. */
    static class Clip implements AudioClip {
        /**
         * Only play() changes this count, so tests read it as how often the applet played that
         * clip.
         */
        int plays;
        public void play() { plays++; }
        public void loop() { }
        public void stop() { }
    }

    /**
     * Page values go in first and overrides replace them; a name found in neither gives null from
     * getParameter.
     */
    final Map<String, String> params = new HashMap<>();
    final List<String> shown = new CopyOnWriteArrayList<>(); //"url target" of each showDocument
    String status;
    final URL documentBase;
    final Frame frame = new Frame();
    final SlidingPuzzle applet = new SlidingPuzzle();

    /** Reads the shipped page, applies name/value overrides, calls init() and shows the applet. */
    AppletHost(String... overrides) throws Exception {
        // Takes the first applet-desc element; its width and height attributes size the applet
        // below.
        Element desc = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new File(WEB, "SlidingPuzzle.jnlp")).getElementsByTagName("applet-desc").item(0);
        NodeList list = desc.getElementsByTagName("param");
        for (int i = 0; i < list.getLength(); i++) {
            Element param = (Element) list.item(i);
            params.put(param.getAttribute("name"), param.getAttribute("value"));
        }
        // Overrides come in name/value pairs, so open("row", "2", "col", "3") sets row to 2 and
        // col to 3; an odd count throws on the last name.
        for (int i = 0; i < overrides.length; i += 2)
            params.put(overrides[i], overrides[i + 1]);
        // For an existing directory, toURI ends with a slash, so documentBase + "won.html" names a
        // file inside the web folder.
        documentBase = WEB.getAbsoluteFile().toURI().toURL();

        // Set before init() so that getParameter and getDocumentBase already answer from this host
        // during init.
        applet.setStub(this);
        // With no layout manager the frame keeps the bounds given to the applet.
        frame.setLayout(null);
        applet.setBounds(0, 0, Integer.parseInt(desc.getAttribute("width")), Integer.parseInt(desc.getAttribute("height")));
        frame.add(applet);
        frame.setSize(applet.getSize());
        // Creates the native peers before init(), so the applet is displayable and createImage
        // does not return null.
        frame.addNotify();
        applet.init();
        frame.setVisible(true);
    }

    /** Loads the images and makes the starting board on this thread: run() with no applet thread ends there. */
    void load() {
        applet.run();
    }

    /** Runs on the event thread, as the host calls the applet, after the paints that are queued there. */
    void onEventThread(Runnable work) throws Exception {
        // Blocks until the work has run; an exception it throws comes back wrapped in
        // InvocationTargetException, and calling this from the event thread itself throws.
        EventQueue.invokeAndWait(work);
    }

    void move(int x, int y) throws Exception {
        onEventThread(() -> applet.mouseMove(null, x, y));
    }

    void click(int x, int y) throws Exception {
        move(x, y);
        onEventThread(() -> applet.mouseDown(null, x, y));
        onEventThread(() -> applet.mouseUp(null, x, y));
    }

    void paint() throws Exception {
        onEventThread(() -> applet.paint(applet.getGraphics()));
    }

    /**
     * Slot i is at column i % cols and row i / cols; on a 4-wide board, slot 5 is clicked at
     * boardX + 1.5 tileWidth, boardY + 1.5 tileHeight.
     */
    void clickTile(int i) throws Exception {
        click(applet.boardX + (i % applet.cols) * applet.tileWidth + applet.tileWidth / 2,
            applet.boardY + (i / applet.cols) * applet.tileHeight + applet.tileHeight / 2);
    }

    void close() {
        // Stops the applet before its frame and peers are released.
        applet.stop();
        frame.dispose();
    }

    public boolean isActive() { return true; }
    public URL getDocumentBase() { return documentBase; }
    public URL getCodeBase() { return documentBase; }
    public String getParameter(String name) { return params.get(name); }
    public AppletContext getAppletContext() { return this; }
    public void appletResize(int width, int height) { }

    /**
     * A new Clip on each call, so every sound the applet fetches keeps its own count.
     */
    public AudioClip getAudioClip(URL url) { return new Clip(); }
    public Image getImage(URL url) { return Toolkit.getDefaultToolkit().getImage(url); }
    public Applet getApplet(String name) { return null; }
    /**
     * The applet is listed here, while a lookup by name finds nothing.
     */
    public Enumeration<Applet> getApplets() { return Collections.enumeration(Collections.singletonList(applet)); }
    public void showDocument(URL url) { showDocument(url, null); }
    public void showDocument(URL url, String target) { shown.add(url + " " + target); }
    public void showStatus(String text) { status = text; }
    public void setStream(String key, InputStream stream) { }
    public InputStream getStream(String key) { return null; }
    public Iterator<String> getStreamKeys() { return Collections.emptyIterator(); }
}
