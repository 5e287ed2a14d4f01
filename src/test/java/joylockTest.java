import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Color;
import java.awt.Event;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import javax.xml.parsers.DocumentBuilderFactory;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

// Runs the applet as its host does: the parameters of example/login.jnlp, a document base,
// and a record of the pages the applet asks the host to show. Needs a display (xvfb-run).
class joylockTest {

    /**
     * Plays both the stub and the context, so every host call the applet makes lands on this one
     * object.
     */
    static class Host implements AppletStub, AppletContext {
        final Map<String, String> params = new HashMap<>();
        final List<String> shown = new ArrayList<>();
        final URL documentBase;

        Host(String documentBase) throws Exception {
            this.documentBase = new URL(documentBase);
            NodeList list = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File("example/login.jnlp")).getElementsByTagName("param");
            for (int i = 0; i < list.getLength(); i++) {
                Element p = (Element) list.item(i);
                // A param name that appears twice keeps its last value, since put replaces the
                // earlier entry.
                params.put(p.getAttribute("name"), p.getAttribute("value"));
            }
        }

        public boolean isActive() { return true; }
        public URL getDocumentBase() { return documentBase; }
        /**
         * The code base is the same as the document base, so the pages the tests expect sit beside
         * the login page.
         */
        public URL getCodeBase() { return documentBase; }
        /**
         * Names absent from the jnlp file yield null, just as Applet.getParameter does without a
         * value.
         */
        public String getParameter(String name) { return params.get(name); }
        public AppletContext getAppletContext() { return this; }
        public void appletResize(int width, int height) {}

        public AudioClip getAudioClip(URL url) { return null; }
        public Image getImage(URL url) { return null; }
        public Applet getApplet(String name) { return null; }
        public Enumeration<Applet> getApplets() { return Collections.emptyEnumeration(); }
        public void showDocument(URL url) { shown.add(url.toString()); }
        /**
         * Records the URL and its target joined by one space, for example "file:/site/wrong.html
         * _top".
         */
        public void showDocument(URL url, String target) { shown.add(url + " " + target); }
        public void showStatus(String status) {}
        public void setStream(String key, InputStream stream) {}
        public InputStream getStream(String key) { return null; }
        public Iterator<String> getStreamKeys() { return Collections.emptyIterator(); }
    }

    /**
     * start sets this field so a test can read the shown list after its clicks; JUnit makes a new
     * test instance for each test method.
     */
    Host host;

    joylock start(String documentBase) throws Exception {
        host = new Host(documentBase);
        joylock applet = new joylock();
        // The stub must be attached before init, because getParameter and getDocumentBase go
        // through it.
        applet.setStub(host);
        applet.setSize(300, 220);
        applet.init();
        return applet;
    }

    static void clickLogin(joylock applet, String user, String pass) {
        applet.eUsername.setText(user);
        applet.ePassword.setText(pass);
        // dispatchEvent runs the button's action listeners on this thread, so the asserts that
        // follow already see the result.
        applet.loginButton.dispatchEvent(
            new ActionEvent(applet.loginButton, ActionEvent.ACTION_PERFORMED, "Login"));
    }

    @Test
    void startLaysOutTheFormFromAFilePage() throws Exception {
        joylock applet = start("file:/site/login.html");
        assertEquals(new Color(0x336699), applet.getBackground());
        assertEquals(new Color(0xffffff), applet.lUsername.getForeground());
        assertEquals("Please log in.", applet.textArea.getText());
        assertEquals(6, applet.getComponentCount());
    }

    @Test
    void unregisteredOnTheWebShowsNoFormAndAClickOpensRegistration() throws Exception {
        joylock applet = start("http://www.site.example/login.html");
        // With an http page the test expects no form at all, yet a mouse release inside the applet
        // opens the registration page with no target.
        assertEquals(0, applet.getComponentCount());
        assertNull(applet.loginButton);
        applet.dispatchEvent(new MouseEvent(applet, MouseEvent.MOUSE_RELEASED,
            System.currentTimeMillis(), 0, 20, 45, 1, false, MouseEvent.BUTTON1));
        assertEquals(List.of("http://www.registration.example/"), host.shown);
    }

    @Test
    void rightLoginOpensTheUsersPageOrTheLinkPage() throws Exception {
        joylock applet = start("file:/site/login.html");
        // The name is upper case here, so the test expects the user-name match to ignore case.
        clickLogin(applet, "ALICE", "opensesame");
        assertEquals("Welcome, you are logged in.", applet.textArea.getText());
        clickLogin(applet, "Bob", "LetMeIn");
        assertEquals(List.of("file:/site/members/alice.html main",
                             "file:/site/members/welcome.html _blank"), host.shown);
    }

    @Test
    void wrongLoginClearsTheFormAndTheThirdOpensTheWrongPage() throws Exception {
        joylock applet = start("file:/site/login.html");
        clickLogin(applet, "alice", "letmein");
        assertEquals("", applet.eUsername.getText());
        assertEquals("", applet.ePassword.getText());
        assertEquals("Incorrect Username or Password.", applet.textArea.getText());
        // The second wrong try still opens nothing; tries are counted across calls, not per name.
        clickLogin(applet, "nobody", "x");
        assertEquals(List.of(), host.shown);
        // The third wrong try, even with an empty password, sends the top frame to the wrong page.
        clickLogin(applet, "bob", "");
        assertEquals(List.of("file:/site/wrong.html _top"), host.shown);
    }

    static void pressEnter(joylock applet, String user, String pass) {
        applet.eUsername.setText(user);
        applet.ePassword.setText(pass);
        long now = System.currentTimeMillis();
        // These are old-model AWT events; postEvent hands each one to the field's handleEvent
        // right away.
        applet.ePassword.postEvent(new Event(applet.ePassword, now, Event.KEY_PRESS, 0, 0, Event.ENTER, 0));
        applet.ePassword.postEvent(new Event(applet.ePassword, now, Event.KEY_RELEASE, 0, 0, Event.ENTER, 0));
    }

    @Test
    void oneEnterKeystrokeIsOneLoginTry() throws Exception {
        joylock applet = start("file:/site/login.html");
        pressEnter(applet, "bob", "x");
        // A press and release make one keystroke, so only the third keystroke reaches the
        // wrong-page limit.
        pressEnter(applet, "bob", "x");
        assertEquals(List.of(), host.shown);
        pressEnter(applet, "bob", "x");
        assertEquals(List.of("file:/site/wrong.html _top"), host.shown);
        pressEnter(applet, "alice", "OpenSesame");
        assertEquals(List.of("file:/site/wrong.html _top", "file:/site/members/alice.html main"), host.shown);
    }
}
