import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.io.File;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Job 4: a BibTeX file with a BOOK, an ARTICLE and an INCOLLECTION entry, chosen through JNeu's
 * import button, imported one at a time and all at once into desc_biblio. Issue 10 item 2: "ß"
 * in the first entry, ANNOTE beside NOTE and BOOKTITLE before TITLE, each entry's "}" on its own
 * line after a last field without comma; every column must come in exactly as written.
 */
public class ImportTest {

  static JSynapsen syn;
  static File bib;

  @BeforeAll
  static void start() throws Exception {
    syn = TestProgramm.starte("de");
    bib = new File(ImportTest.class.getResource("/bibtex/drei.bib").toURI());
  }

  @AfterEach
  void aufraeumen() throws Exception {
    TestProgramm.aufEdt(() -> {
      for (Window w : Window.getWindows()) {
        if (w instanceof JImport) w.dispose();
      }
    });
    try (Statement st = JSynapsen.serverConnection.createStatement()) {
      st.executeUpdate("DELETE FROM desc_biblio");
    }
  }

  static int zeilen() throws Exception {
    try (Statement st = JSynapsen.serverConnection.createStatement();
        ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM desc_biblio")) {
      rs.next();
      return rs.getInt(1);
    }
  }

  /** JNeu's import button, the file chooser answered with the test file; returns the JImport. */
  static JImport oeffneImport() throws Exception {
    Thread waehler = TestProgramm.waehleDatei(bib);
    final JButton knopf = (JButton) TestProgramm.feld(JSynapsen.ZettelNeu, "KnopfBibtex");
    TestProgramm.aufEdt(() -> knopf.doClick());
    waehler.join(20000);
    final JImport[] imp = new JImport[1];
    TestProgramm.warte(() -> {
      TestProgramm.aufEdt(() -> {
        for (Window w : Window.getWindows()) {
          if (w instanceof JImport && w.isShowing()) imp[0] = (JImport) w;
        }
      });
      return imp[0] != null;
    });
    return imp[0];
  }

  static String[] eintrag(String autor) throws Exception {
    try (Statement st = JSynapsen.serverConnection.createStatement();
        ResultSet rs = st.executeQuery("SELECT type, title, publisher, address, edition, journal, volume, "
            + "enumero, pages, editor, booktitle, year, keyword, annote, report FROM desc_biblio WHERE author = '" + autor + "'")) {
      assertTrue(rs.next(), "no row for " + autor);
      String[] r = new String[15];
      for (int i = 0; i < 15; i++) r[i] = rs.getString(i + 1);
      return r;
    }
  }

  @Test
  void einzelnUndAlle() throws Exception {
    JImport imp = oeffneImport();
    // the first entry is shown; import it alone
    assertEquals("Weiß, Anna", imp.FeldAutor.getText());
    Thread ok = TestProgramm.antworte(JOptionPane.OK_OPTION);
    TestProgramm.aufEdt(() -> imp.KnopfImport.doClick());
    ok.join(20000);
    assertEquals(1, zeilen());
    String[] r = eintrag("Weiß, Anna");
    assertEquals("BOOK", r[0]);
    assertEquals("Die Kunst der Straße", r[1]);
    assertEquals("Cotta", r[2]);
    assertEquals("Tübingen", r[3]);
    assertEquals("2", r[4]);
    assertEquals("2010", r[11]);
    assertEquals("weiss:2010", r[12]);
    // the form moved on to the article
    assertEquals("Meier, Eva", imp.FeldAutor.getText());
    TestProgramm.aufEdt(() -> imp.KnopfAbbruch.doClick());
    try (Statement st = JSynapsen.serverConnection.createStatement()) {
      st.executeUpdate("DELETE FROM desc_biblio");
    }

    // all at once: yes to the confirm, then the closing message; the form changes on the event thread only
    JImport alle = oeffneImport();
    boolean[] fremd = new boolean[1];
    alle.FortLauf.addChangeListener(e -> fremd[0] |= !SwingUtilities.isEventDispatchThread());
    Thread ja = TestProgramm.antworte(JOptionPane.YES_OPTION);
    SwingUtilities.invokeLater(() -> alle.KnopfImportAlles.doClick());
    ja.join(20000);
    TestProgramm.warte(() -> zeilen() == 3);
    TestProgramm.antworte(JOptionPane.OK_OPTION);
    TestProgramm.warte(() -> !alle.isDisplayable());
    assertFalse(fremd[0]);
    String[] a = eintrag("Meier, Eva");
    assertEquals("ARTICLE", a[0]);
    assertEquals("Merkur", a[5]);
    assertEquals("53", a[6]);
    assertEquals("4", a[7]);
    assertEquals("12-20", a[8]);
    assertEquals("Zettel und Kasten", a[1]);
    assertEquals("1999", a[11]);
    assertEquals("Mit Abbildungen", a[13]);
    assertEquals("Gelesen 2020", a[14]);
    String[] c = eintrag("Schulz, Karl");
    assertEquals("INCOLLECTION", c[0]);
    assertEquals("Braun, Anna", c[9]);
    assertEquals("Archive und Leser", c[10]);
    assertEquals("Beck", c[2]);
    assertEquals("München", c[3]);
    assertEquals("1-9", c[8]);
    assertEquals("Lesen im Archiv", c[1]);
    assertEquals("2001", c[11]);
    assertEquals("", c[13]);
    assertEquals("Kurz gelesen", c[14]);
  }

  /** Issue 17 item 41: a failed insert (a key left from a deleted sibling) is shown, and the form stays. */
  @Test
  void fehlerBeimImportWirdGemeldet() throws Exception {
    try (Statement st = JSynapsen.serverConnection.createStatement()) {
      st.executeUpdate("INSERT INTO desc_biblio(keyword, type, author, title, year) VALUES('meier:1999a', 'BOOK', 'Meier, Eva', 'Notizen', '1999')");
    }
    JImport imp = oeffneImport();
    TestProgramm.aufEdt(() -> imp.KnopfVor.doClick());
    SwingUtilities.invokeLater(() -> imp.KnopfImport.doClick());
    String m = TestProgramm.meldung(JOptionPane.OK_OPTION);
    assertTrue(m.startsWith(JSynapsen.messages.getString("Fehler_beim_Speichern")), m);
    assertEquals("Meier, Eva", imp.FeldAutor.getText());
    assertEquals(1, zeilen());
  }

  /** Issue 17, the fault of issue 15 item 42 in JImport: more than 198 publishers and libraries. */
  @Test
  void langeListen() throws Exception {
    TestProgramm.langeListen("publisher", "library");
    try {
      JImport imp = oeffneImport();
      TestProgramm.aufEdt(() -> {
        imp.WahlVerlag.setSelectedItem("publisher 299");
        imp.WahlStandort.setSelectedItem("library 299");
      });
      assertEquals("Ort 299", imp.FeldVerOrt.getText());
      assertEquals("Ort 299", imp.FeldStandort.getText());
    } finally {
      JSynapsen.serverConnection.createStatement().executeUpdate("DELETE FROM prefs WHERE address LIKE 'Ort %'");
    }
  }

  /** Issue 17 item 14: browsing the file leaves no file open. */
  @Test
  void blaetternLaesstKeineDateiOffen() throws Exception {
    JImport imp = oeffneImport();
    long vorher = offeneDateien();
    TestProgramm.aufEdt(() -> {
      for (int i = 0; i < 40; i++) { imp.KnopfVor.doClick(); imp.KnopfZurueck.doClick(); }
    });
    assertTrue(offeneDateien() - vorher < 20);
  }

  static long offeneDateien() throws Exception {
    try (java.util.stream.Stream<java.nio.file.Path> s = java.nio.file.Files.list(java.nio.file.Paths.get("/proc/self/fd"))) {
      return s.count();
    }
  }

  /** Issue 7 item 14: only "yes" imports all; closing the confirm box imports nothing. */
  @Test
  void schliessenImportiertNichts() throws Exception {
    JImport imp = oeffneImport();
    for (int antwort : new int[] { JOptionPane.CLOSED_OPTION, JOptionPane.NO_OPTION }) {
      Thread t = TestProgramm.antworte(antwort);
      TestProgramm.aufEdt(() -> imp.KnopfImportAlles.doClick());
      t.join(20000);
      Thread.sleep(500);
      assertEquals(0, zeilen());
      assertTrue(imp.isShowing());
    }
  }
}
