import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileWriter;
import java.net.Socket;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.UIManager;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Job 1: the start in German and English, on the embedded database, on MariaDB and the fallback. */
public class StartTest {

  @BeforeEach
  void frisch() throws Exception {
    // statics as in a new JVM: each test here starts the program once more
    JSynapsen.intern = true;
    // Reset so that each start takes the same path as in a new JVM.
    JSynapsen.zweiterAnlauf = false;
    JSynapsen.externeIP = false;
    TestProgramm.frischeDatenbank();
  }

  @AfterEach
  void ende() throws Exception {
    TestProgramm.aufEdt(() -> { for (Window w : Window.getWindows()) w.dispose(); });
    JSynapsen.Zeiger.clear();
    JSynapsen.ZeigFen.clear();
    // The embedded database is shut down through hsqlShutdown; an external connection is only
    // closed.
    if (JSynapsen.serverConnection != null && !JSynapsen.serverConnection.isClosed()) {
      if (JSynapsen.intern) JSynapsen.hsqlShutdown(); else JSynapsen.serverConnection.close();
    }
  }

  /** Starts the program through main, as the start script does, and returns its main window. */
  static JSynapsen main(String... args) throws Exception {
    // main runs on the event thread; afterwards the first showing JSynapsen window is taken as the
    // result, and there being none fails the test.
    TestProgramm.aufEdt(() -> JSynapsen.main(args));
    for (Window w : Window.getWindows()) if (w instanceof JSynapsen && w.isShowing()) return (JSynapsen) w;
    throw new AssertionError("no main window");
  }

  /**
   * Collects button texts depth-first in component order, which the tests compare as an ordered
   * list; it does not look inside a JButton.
   */
  static List<String> knopfTexte(Container c) {
    List<String> texte = new ArrayList<>();
    for (java.awt.Component k : c.getComponents()) {
      if (k instanceof JButton) texte.add(((JButton) k).getText());
      else if (k instanceof Container) texte.addAll(knopfTexte((Container) k));
    }
    return texte;
  }

  /** Every button shows its whole text in the fixed-size main window. */
  static void ganzeTexte(JSynapsen syn) {
    for (String t : knopfTexte(syn.getContentPane())) {
      AbstractButton b = TestProgramm.knopf(syn.getContentPane(), t);
      // A button narrower than its preferred width would clip its text.
      assertTrue(b.getWidth() >= b.getPreferredSize().width, t);
    }
  }

  @Test
  void deutschAufDerEingebautenDatenbank() throws Exception {
    JSynapsen syn = main();
    assertEquals(List.of("Neu", "Suchen", "Beenden", "Blättern", "Bibliographie", "Information"),
        knopfTexte(syn.getContentPane()));
    assertEquals("Zettelkasten", syn.getTitle());
    ganzeTexte(syn);
    // Swing's own dialog texts follow the language chosen at start
    assertEquals("Ja", UIManager.getString("OptionPane.yesButtonText", new JOptionPane().getLocale()));
    assertTrue(JSynapsen.intern);
    // The embedded database is a file database under syndb/ relative to the working directory.
    assertEquals("jdbc:hsqldb:file:syndb/syndb", JSynapsen.serverConnection.getMetaData().getURL());
    ResultSet rs = JSynapsen.serverConnection.createStatement()
        .executeQuery("SELECT COUNT(*) FROM prefs WHERE project = 'library'");
    rs.next();
    // A fresh start is expected to leave exactly two prefs rows for the project 'library'.
    assertEquals(2, rs.getInt(1));
  }

  @Test
  void englischMitEng() throws Exception {
    JSynapsen syn = main("eng");
    assertEquals(List.of("New card", "Search", "Quit", "Shuffle", "Bibliography", "Information"),
        knopfTexte(syn.getContentPane()));
    assertEquals("Card index", syn.getTitle());
    ganzeTexte(syn);
    assertEquals("Yes", UIManager.getString("OptionPane.yesButtonText", new JOptionPane().getLocale()));
  }

  @Test
  void serverNichtErreichbarDannEingebauteDatenbank() throws Exception {
    // Port 1 on the loopback address is expected to have no database listening.
    try (FileWriter w = new FileWriter("syn_dbhost")) { w.write("127.0.0.1:1\n"); }
    // The answering thread is started before main, so the error message shown during startup gets
    // OK; its text is read from TestProgramm.frage afterwards.
    Thread t = TestProgramm.antworte(JOptionPane.OK_OPTION);
    main();
    // Waits at most one second for that thread.
    t.join(1000);
    String meldung = TestProgramm.frage;
    // The message must begin with the server_error1 text, a space and the host:port from the file.
    assertTrue(meldung != null && meldung.startsWith(JSynapsen.messages.getString("server_error1") + " 127.0.0.1:1"), meldung);
    assertTrue(JSynapsen.intern);
    assertEquals("jdbc:hsqldb:file:syndb/syndb", JSynapsen.serverConnection.getMetaData().getURL());
    // After the fallback the file holds just "internal", with no newline.
    assertEquals("internal", Files.readString(new File("syn_dbhost").toPath()));
  }

  @Test
  void leereSynDbhostDannEingebauteDatenbank() throws Exception {
    // issue 14.44: an empty syn_dbhost names no host
    new FileWriter("syn_dbhost").close();
    main();
    assertTrue(JSynapsen.intern);
    assertEquals("jdbc:hsqldb:file:syndb/syndb", JSynapsen.serverConnection.getMetaData().getURL());
  }

  @Test
  void aufMariaDb() throws Exception {
    boolean da;
    // Probes the MariaDB port; the assumption skips the test, rather than failing it, when nothing
    // listens.
    try (Socket s = new Socket("127.0.0.1", 3306)) { da = true; } catch (Exception e) { da = false; }
    Assumptions.assumeTrue(da, "no MariaDB on 127.0.0.1:3306");
    try (FileWriter w = new FileWriter("syn_dbhost")) { w.write("127.0.0.1\n"); }
    // A separate connection checks the stored rows independently of the program's own connection.
    Connection maria = DriverManager.getConnection("jdbc:mysql://127.0.0.1/Mbeya2?user=synapsen&password=synapsen");
    // Snapshot of the prefs projects, so that the cleanup deletes only projects the start added.
    List<String> prefsVorher = spalte(maria, "SELECT project FROM prefs", null);
    String key = "zettel:starttestmaria";
    // Removes any rows a previous run may have left under this key.
    loesche(maria, key);
    try {
      JSynapsen syn = main();
      assertEquals(false, JSynapsen.intern);
      assertTrue(JSynapsen.serverConnection.getMetaData().getURL().startsWith("jdbc:mysql://127.0.0.1/Mbeya2"));
      // Neu -> plain card -> topic, report, save, as a user does
      TestProgramm.aufEdt(() -> TestProgramm.knopf(syn.getContentPane(), JSynapsen.messages.getString("Neuer_Zettel")).doClick());
      TestProgramm.aufEdt(() -> TestProgramm.knopf(JSynapsen.ZettelNeu.getContentPane(),
          JSynapsen.messages.getString("Neu_Dialog_Zettel")).doClick());
      JDescZettel form = null;
      for (Window w : Window.getWindows()) if (w instanceof JDescZettel && w.isShowing()) form = (JDescZettel) w;
      // form is reassigned in the loop and so cannot be captured by the lambda; d is its
      // effectively final copy.
      JDescZettel d = form;
      TestProgramm.aufEdt(() -> {
        d.rightKeyword("StartTestMaria");
        try {
          d.FeldReport.getStyledDocument().insertString(0, "Übergang auf MariaDB", null);
        } catch (javax.swing.text.BadLocationException e) { throw new RuntimeException(e); }
        d.KnopfSpeichern.doClick();
      });
      // From the keyword "StartTestMaria" the saved card is expected under "zettel:starttestmaria"
      // with type Zettel and headword "Starttestmaria".
      assertEquals(List.of("Zettel"), spalte(maria, "SELECT type FROM desc_biblio WHERE keyword = ?", key));
      assertEquals(List.of("Übergang auf MariaDB"), spalte(maria, "SELECT report FROM desc_biblio WHERE keyword = ?", key));
      assertEquals(List.of("Starttestmaria"), spalte(maria, "SELECT headword FROM desc_conns WHERE keyword = ?", key));
      // a card opens on MariaDB too (Blättern)
      BlaetternTest.blaettern(syn);
      // The card opened by blaettern is the first entry of ZeigFen.
      assertTrue(((JZettel) JSynapsen.ZeigFen.get(0)).isShowing());
    } finally {
      loesche(maria, key);
      for (String p : spalte(maria, "SELECT project FROM prefs", null)) {
        if (!prefsVorher.contains(p)) {
          PreparedStatement ps = maria.prepareStatement("DELETE FROM prefs WHERE project = ?");
          ps.setString(1, p);
          ps.executeUpdate();
        }
      }
      maria.close();
    }
  }

  /**
   * Returns the first column of every row as strings; with wert null no parameter is bound, so sql
   * must then have no placeholder.
   */
  static List<String> spalte(Connection c, String sql, String wert) throws Exception {
    PreparedStatement ps = c.prepareStatement(sql);
    if (wert != null) ps.setString(1, wert);
    ResultSet rs = ps.executeQuery();
    List<String> l = new ArrayList<>();
    while (rs.next()) l.add(rs.getString(1));
    return l;
  }

  static void loesche(Connection c, String key) throws Exception {
    for (String t : new String[] {"desc_biblio", "desc_conns"}) {
      // The table name comes from the fixed array above; only the keyword is bound as a parameter.
      PreparedStatement ps = c.prepareStatement("DELETE FROM " + t + " WHERE keyword = ?");
      ps.setString(1, key);
      ps.executeUpdate();
    }
  }
}
