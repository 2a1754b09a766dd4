/*
 * Searches catalogues from the search window and checks the records the import window shows and
 * what an import writes to the database. The program starts once for all tests, shows the search
 * window, and every test reuses that one JSuchen, whose fields each suche call overwrites. Before
 * each search, katalog points the system property syn.z3950.records at a records file under
 * stubs/z3950. suche fills the mask on the event thread and presses search later; fenster or
 * TestProgramm.meldung then waits for the result on the test thread.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Job 7: catalogue search from the search mask (JSuchen with a Z39.50 server) and import of the
 * records shown in JImport, on the records files of the stand-in catalogue.
 */
public class KatalogTest {

  /**
   * Static because the single start in the BeforeAll method serves every test.
   */
  static JSynapsen syn;
  static JSuchen s;

  @BeforeAll
  static void start() throws Exception {
    syn = TestProgramm.starte("de");
    s = JSynapsen.Suche;
    TestProgramm.aufEdt(() -> s.setVisible(true));
  }

  @AfterAll
  static void ende() throws Exception {
    // Only the windows are disposed; nothing closes the database here.
    TestProgramm.aufEdt(() -> { for (Window w : Window.getWindows()) w.dispose(); });
  }

  /**
   * If basedir is unset, File treats the null parent as absent and resolves the path against the
   * working directory.
   */
  static void katalog(String name) throws Exception {
    // the stand-in catalogue's own records, as the README's start line names them
    System.setProperty("syn.z3950.records", new File(System.getProperty("basedir"), "stubs/z3950/" + name).getPath());
  }

  /**
   * Polls every 100 ms for up to 10 s and returns null when nothing shows, so a caller fails on
   * its next access.
   */
  static <T extends Window> T fenster(Class<T> typ) throws Exception {
    long ende = System.currentTimeMillis() + 10000;
    while (System.currentTimeMillis() < ende) {
      for (Window w : Window.getWindows()) if (typ.isInstance(w) && w.isShowing()) return typ.cast(w);
      Thread.sleep(100);
    }
    return null;
  }

  /**
   * Depth-first search for the first button whose text matches exactly.
   */
  static JButton knopf(Container c, String text) {
    for (Component k : c.getComponents()) {
      if (k instanceof JButton && text.equals(((JButton) k).getText())) return (JButton) k;
      if (k instanceof Container) { JButton b = knopf((Container) k, text); if (b != null) return b; }
    }
    return null;
  }

  /** Fills author, operator and title, presses "Suchen" on the server. */
  static void suche(String server, String autor, int op, String titel) throws Exception {
    TestProgramm.aufEdt(() -> {
      s.WahlServer.setSelectedItem(server);
      s.FeldAutor.setText(autor);
      // Index 0 requires author and title to match the same record, while 1 accepts either, as the
      // operator test's counts 1 and 2 show.
      s.Wahl1.setSelectedIndex(op);
      s.FeldTitel.setText(titel);
    });
    // Deferred with invokeLater because the search may open a window or message that blocks the
    // event thread until answered.
    SwingUtilities.invokeLater(() -> s.KnopfSuche.doClick());
  }

  @Test
  void gbvSucheZeigenSchlagworteImport() throws Exception {
    katalog("records.xml");
    suche("gbv.de", "", 0, "faust");
    JImport imp = fenster(JImport.class);
    // Two records match "faust", and the label reads position over total, here 1/2.
    assertEquals(2, imp.anzahl);
    assertEquals("1/2", imp.LabAnzahl.getText());
    assertEquals("Goethe, Johann Wolfgang von", imp.FeldAutor.getText());
    assertEquals("Faust. Eine Tragödie", imp.FeldTitel.getText());
    assertEquals("1986", imp.FeldJahr.getText());
    assertEquals("Reclam", imp.FeldVerlag.getText());
    assertEquals("Stuttgart", imp.FeldVerOrt.getText());
    // Trimmed, since the shown series text may carry surrounding spaces.
    assertEquals("Universal-Bibliothek", imp.FeldReihe.getText().trim());
    assertEquals("1", imp.FeldBand.getText());
    // the next record: an article in a journal
    TestProgramm.aufEdt(() -> imp.KnopfVor.doClick());
    assertEquals("2/2", imp.LabAnzahl.getText());
    assertEquals("Müller, Hans", imp.FeldAutor.getText());
    assertEquals("ARTICLE", imp.WahlType.getSelectedItem());
    assertEquals("Goethe-Jahrbuch", imp.FeldVerOrt.getText());
    assertEquals("112", imp.FeldBand.getText());
    assertEquals("45-67", imp.FeldSeiten.getText());
    TestProgramm.aufEdt(() -> imp.KnopfAnfang.doClick());
    assertEquals("Goethe, Johann Wolfgang von", imp.FeldAutor.getText());

    // headwords for the shown record
    SwingUtilities.invokeLater(() -> imp.KnopfImportAlles.doClick());
    // The headword window's title starts with the derived keyword: surname lowercased, a colon,
    // then the year, giving goethe:1986.
    JStiche st = fenster(JStiche.class);
    assertTrue(st.getTitle().startsWith("goethe:1986:"), st.getTitle());
    TestProgramm.aufEdt(() -> {
      JStiche.Eingabefeld.setText("Tragödie");
      JStiche.Eingabefeld.postActionEvent();
      knopf(st, JSynapsen.messages.getString("KnopfStich_Verzetteln")).doClick();
    });

    // import it
    SwingUtilities.invokeLater(() -> imp.KnopfImport.doClick());
    // meldung answers OK and returns the message, the ImportKey text followed by the keyword.
    assertEquals(JSynapsen.messages.getString("ImportKey") + " goethe:1986", TestProgramm.meldung(JOptionPane.OK_OPTION));
    PreparedStatement p = JSynapsen.serverConnection.prepareStatement(
        "SELECT type, author, title, publisher, address, year FROM desc_biblio WHERE keyword = ?");
    p.setString(1, "goethe:1986");
    ResultSet rs = p.executeQuery();
    assertTrue(rs.next());
    // Joining the six columns with | checks the whole imported row in one assertion.
    assertEquals("BOOK|Goethe, Johann Wolfgang von|Faust. Eine Tragödie|Reclam|Stuttgart|1986",
        rs.getString(1) + "|" + rs.getString(2) + "|" + rs.getString(3) + "|" + rs.getString(4) + "|"
            + rs.getString(5) + "|" + rs.getString(6));
    p = JSynapsen.serverConnection.prepareStatement("SELECT headword FROM desc_conns WHERE keyword = ?");
    p.setString(1, "goethe:1986");
    rs = p.executeQuery();
    assertTrue(rs.next());
    assertEquals("Tragödie", rs.getString(1));
    TestProgramm.aufEdt(() -> imp.KnopfAbbruch.doClick());

    // the local search finds the imported entry and opens its card
    TestProgramm.aufEdt(() -> s.WahlServer.setSelectedItem("Lokal"));
    suche("Lokal", "goethe", 0, "");
    // The card opens asynchronously; the loop waits up to 10 s for its key in Zeiger, and its
    // index then finds the window in ZeigFen to hide.
    long ende = System.currentTimeMillis() + 10000;
    while (!JSynapsen.Zeiger.contains("goethe:1986") && System.currentTimeMillis() < ende) Thread.sleep(100);
    assertTrue(JSynapsen.Zeiger.contains("goethe:1986"));
    TestProgramm.aufEdt(() -> ((JZettel) JSynapsen.ZeigFen.get(JSynapsen.Zeiger.indexOf("goethe:1986"))).hideZettel());
  }

  @Test
  void autorUndTitelVerknuepftOderNichts() throws Exception {
    katalog("records.xml");
    // und: author and title of the same record; oder: either; umlauts folded
    suche("gbv.de", "goethe", 0, "faust");
    JImport imp = fenster(JImport.class);
    // With "and", goethe plus faust narrows the result to one record; with "or", Müller or
    // Alexanderplatz gives two.
    assertEquals(1, imp.anzahl);
    TestProgramm.aufEdt(() -> imp.KnopfAbbruch.doClick());
    suche("gbv.de", "Müller", 1, "Alexanderplatz");
    JImport imp2 = fenster(JImport.class);
    assertEquals(2, imp2.anzahl);
    TestProgramm.aufEdt(() -> imp2.KnopfAbbruch.doClick());
    // nothing found
    suche("gbv.de", "Kafka", 0, "");
    // When nothing matches, a message appears instead of the import window.
    assertEquals(JSynapsen.messages.getString("ImportNichts"), TestProgramm.meldung(JOptionPane.OK_OPTION));
  }

  /** Issue 17 item 33: & and < in the search text reach the catalogue as text. */
  @Test
  void sonderzeichenImSuchtext() throws Exception {
    katalog("records.xml");
    // The author text cannot match anything, so under "or" only the title finds the single record.
    suche("gbv.de", "Goethe & <Schiller>", 1, "Alexanderplatz");
    JImport imp = fenster(JImport.class);
    assertEquals(1, imp.anzahl);
    assertEquals("Döblin, Alfred", imp.FeldAutor.getText());
    TestProgramm.aufEdt(() -> imp.KnopfAbbruch.doClick());
  }

  @Test
  void bnfUnimarc() throws Exception {
    katalog("unimarc.xml");
    suche("bnf.fr", "hugo", 0, "");
    JImport imp = fenster(JImport.class);
    assertEquals(1, imp.anzahl);
    assertEquals("Hugo, Victor", imp.FeldAutor.getText());
    assertEquals("Les misérables. Roman", imp.FeldTitel.getText());
    assertEquals("Gallimard", imp.FeldVerlag.getText());
    assertEquals("Paris", imp.FeldVerOrt.getText());
    assertEquals("1995", imp.FeldJahr.getText());
    // The edition goes into its own field, separate from title and series.
    assertEquals("Nouvelle éd.", imp.FeldAuflage.getText());
    assertEquals("Folio classique", imp.FeldReihe.getText());
    TestProgramm.aufEdt(() -> imp.KnopfAbbruch.doClick());
    // editors only (702): no author, the editors joined
    suche("bnf.fr", "", 0, "victor hugo");
    JImport imp2 = fenster(JImport.class);
    assertEquals("", imp2.FeldAutor.getText());
    // With no author field filled, the editors are joined with " und " into the editor field.
    assertEquals("Dupont, Marie und Paul Martin", imp2.FeldHg.getText());
    TestProgramm.aufEdt(() -> imp2.KnopfAbbruch.doClick());
  }
}
