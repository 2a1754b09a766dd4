/*
 * Drives the bibliography features of one program started for the whole class against its embedded
 * database: ticked cards listed and written in a plain and a LaTeX style, named bibliographies and
 * card arrangements kept in the prefs table through JSelect, a LaTeX file read back by JImport,
 * and the reference shortcuts of a card. start puts three bibliography rows into desc_biblio and
 * sets an editor script and an output file through the Info window's fields. After each test
 * aufraeumen hides open cards, disposes JSelect and JImport windows, hides the dialog, sets the
 * style box back to index 0 and deletes saved arrangements and bibliographies. Swing objects are
 * touched only inside TestProgramm.aufEdt, and modal windows are opened through invokeLater so the
 * test thread can go on and answer or wait.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Point;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.rtf.RTFEditorKit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Jobs 12 and 13: the bibliography of the cards ticked "Bibliographieren", its styles and output,
 * named bibliographies and card arrangements through JSelect, footnotes and copy with source.
 */
public class BibliographieTest {

  /**
   * The main window, started once and shared by all tests.
   */
  static JSynapsen syn;
  /**
   * The editor script writes into this file; its appearing with content shows that the editor was
   * started and with which file.
   */
  static File marke = new File("editor_marke").getAbsoluteFile();
  /**
   * Output file of the bibliography, set in the Info window's FeldAusgabe.
   */
  static File ausgabe = new File("bibliographie.out").getAbsoluteFile();

  @BeforeAll
  static void start() throws Exception {
    syn = TestProgramm.starte("de");
    // Three types with the columns the expected plain-style strings below rely on, such as pages
    // "1-9" and address "München" for the INCOLLECTION row.
    eintrag("goethe:1808", "BOOK", "Goethe, Johann Wolfgang", "Faust", null, null, "Cotta", "Tübingen", null, "1808");
    eintrag("meier:1999", "ARTICLE", "Meier, Eva", "Zettel und Kasten", "Merkur", null, null, null, "12-20", "1999");
    eintrag("schulz:2001", "INCOLLECTION", "Schulz, Karl", "Lesen im Archiv", null, "Archive und Leser", "Beck",
        "München", "1-9", "2001");
    // the editor program: a script that writes the file it is given into a marker file
    File skript = new File("editor.sh").getAbsoluteFile();
    // $1 is the script's first argument; bibliographieErstellen expects it to be the output file's
    // path.
    Files.write(skript.toPath(), ("#!/bin/sh\necho \"$1\" > " + marke + "\n").getBytes());
    skript.setExecutable(true);
    JTextField editor = (JTextField) TestProgramm.feld(JSynapsen.Info, "FeldEditor");
    JTextField aus = (JTextField) TestProgramm.feld(JSynapsen.Info, "FeldAusgabe");
    // postActionEvent fires each field's action listeners as pressing Enter would, so the value is
    // applied as if typed.
    TestProgramm.aufEdt(() -> {
      editor.setText(skript.getPath());
      editor.postActionEvent();
      aus.setText(ausgabe.getPath());
      aus.postActionEvent();
    });
  }

  static void eintrag(String key, String type, String author, String title, String journal, String booktitle,
      String publisher, String address, String pages, String year) throws Exception {
    // Eleven placeholders for the first eleven columns; datum and bes are set in the SQL itself.
    PreparedStatement ps = JSynapsen.serverConnection.prepareStatement("INSERT INTO desc_biblio(keyword, type, "
        + "author, title, journal, booktitle, publisher, address, pages, year, report, datum, bes) "
        + "VALUES(?,?,?,?,?,?,?,?,?,?,?,CURRENT_DATE,0)");
    // The order of w follows the column list, with a fixed report text as the eleventh value.
    String[] w = { key, type, author, title, journal, booktitle, publisher, address, pages, year, "Ein Bericht." };
    // JDBC parameters count from 1, hence i + 1.
    for (int i = 0; i < w.length; i++) ps.setString(i + 1, w[i]);
    ps.executeUpdate();
    ps.close();
  }

  @AfterEach
  void aufraeumen() throws Exception {
    TestProgramm.aufEdt(() -> {
      // Iterates over a copy, so the loop is not disturbed if hideZettel changes ZeigFen while it
      // runs.
      for (Object z : new ArrayList<Object>(JSynapsen.ZeigFen)) ((JZettel) z).hideZettel();
      for (Window w : Window.getWindows()) {
        if (w instanceof JSelect || w instanceof JImport) w.dispose();
      }
      JSynapsen.Biblio.setVisible(false);
      // Back to style 0, since tests choose style 1 or 3 and the next test must not inherit it.
      JSynapsen.Biblio.BoxWahl.setSelectedIndex(0);
    });
    // Removes saved arrangements and named bibliographies, so names such as Seminar or
    // Schreibtisch do not carry over into the next test.
    PreparedStatement ps = JSynapsen.serverConnection.prepareStatement(
        "DELETE FROM prefs WHERE project IN ('arrangement', 'bibrangement')");
    ps.executeUpdate();
    ps.close();
  }

  static JZettel oeffne(String key, int x, int y) throws Exception {
    // A one-element array, because the lambda cannot assign a local variable.
    JZettel[] z = new JZettel[1];
    TestProgramm.aufEdt(() -> {
      z[0] = new JZettel(JSynapsen.registriert, key);
      z[0].setVisible(true, new Point(x, y));
    });
    return z[0];
  }

  static void ankreuzen(JZettel z) throws Exception {
    // Ticking the card's "Bibliographieren" box is what brings its keyword into the list of
    // JBibliographie.
    JCheckBox c = (JCheckBox) TestProgramm.feld(z, "BiblioCheck");
    TestProgramm.aufEdt(() -> c.doClick());
  }

  /** The main window's "Bibliographie" button; the dialog is modal, so it is pressed later. */
  static JBibliographie oeffneBiblio() throws Exception {
    JButton k = (JButton) TestProgramm.feld(syn, "KnopfBiblio");
    // The dialog is modal, so a direct doClick would block until it closes; invokeLater lets the
    // test go on, and warte polls until it shows.
    SwingUtilities.invokeLater(() -> k.doClick());
    TestProgramm.warte(() -> JSynapsen.Biblio.isShowing());
    return JSynapsen.Biblio;
  }

  static List<String> liste(JBibliographie b) throws Exception {
    List<String> l = new ArrayList<String>();
    TestProgramm.aufEdt(() -> {
      // The list model is read on the event thread into a plain list the test can compare.
      for (int i = 0; i < b.BibListModel.size(); i++) l.add(b.BibListModel.get(i));
    });
    return l;
  }

  /** Opens JSelect in the given mode by the dialog's button and returns it once it shows. */
  static JSelect oeffneSelect(JBibliographie b, String knopf) throws Exception {
    JButton k = (JButton) TestProgramm.feld(b, knopf);
    SwingUtilities.invokeLater(() -> k.doClick());
    JSelect[] s = new JSelect[1];
    // Polls the open windows on the event thread until a showing JSelect turns up.
    TestProgramm.warte(() -> {
      TestProgramm.aufEdt(() -> {
        for (Window w : Window.getWindows()) if (w instanceof JSelect && w.isShowing()) s[0] = (JSelect) w;
      });
      return s[0] != null;
    });
    return s[0];
  }

  static void knopf(JSelect s, String name) throws Exception {
    JButton k = (JButton) TestProgramm.feld(s, name);
    TestProgramm.aufEdt(() -> k.doClick());
  }

  static void waehle(JSelect s, String eintrag) throws Exception {
    JList<?> l = (JList<?>) TestProgramm.feld(s, "jList1");
    TestProgramm.aufEdt(() -> {
      for (int i = 0; i < l.getModel().getSize(); i++) {
        // Matched by prefix, because an entry can carry more text after its name, as the
        // Bibarrange_Aktuell mark in kartenArrangements shows; the last match is selected.
        if (l.getModel().getElementAt(i).toString().startsWith(eintrag)) l.setSelectedIndex(i);
      }
    });
    assertFalse(l.isSelectionEmpty(), eintrag + " not listed");
  }

  static String rtfText(File f) throws Exception {
    DefaultStyledDocument d = new DefaultStyledDocument();
    try (java.io.FileInputStream in = new java.io.FileInputStream(f)) {
      // Reading into a styled document drops the RTF formatting, so tests compare only the text.
      new RTFEditorKit().read(in, d, 0);
    }
    return d.getText(0, d.getLength());
  }

  /**
   * Ctrl plus code in the card's report, as Swing hands it on when the report has the focus (a
   * window without a window manager gets none here): first the report's key listeners, then the
   * card's window-wide bindings.
   */
  static void taste(JZettel z, int code) throws Exception {
    JTextPane bericht = (JTextPane) TestProgramm.feld(z, "Bericht");
    javax.swing.JComponent panel = (javax.swing.JComponent) TestProgramm.feld(z, "ZettelPanel");
    TestProgramm.aufEdt(() -> {
      // Built as a Ctrl press with the key code and no character, as a real Ctrl shortcut arrives.
      KeyEvent e = new KeyEvent(bericht, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), InputEvent.CTRL_MASK,
          code, KeyEvent.CHAR_UNDEFINED);
      // The listeners are called directly instead of dispatching the event, so the report need not
      // own the focus.
      for (java.awt.event.KeyListener l : bericht.getKeyListeners()) l.keyPressed(e);
      // Looks up the action bound for the same keystroke in the panel's window-wide input map.
      Object name = panel.getInputMap(javax.swing.JComponent.WHEN_IN_FOCUSED_WINDOW).get(KeyStroke.getKeyStrokeForEvent(e));
      // Only an event no key listener consumed reaches the binding, keeping the order Swing uses.
      if (!e.isConsumed() && name != null) {
        panel.getActionMap().get(name).actionPerformed(new java.awt.event.ActionEvent(panel, 0, null));
      }
    });
  }

  /** Job 12: two ticked cards listed, written in a plain and in the LaTeX style, the editor started on the file. */
  @Test
  void bibliographieErstellen() throws Exception {
    ankreuzen(oeffne("goethe:1808", 30, 30));
    ankreuzen(oeffne("meier:1999", 200, 60));
    JBibliographie b = oeffneBiblio();
    // Both ticked cards are listed, and only they.
    assertEquals(List.of("goethe:1808", "meier:1999"), liste(b));

    // Index 1 is the plain style that produces the sentences checked below.
    TestProgramm.aufEdt(() -> b.BoxWahl.setSelectedIndex(1));
    // Deleted first, so the wait sees the script's new write and not an old file.
    marke.delete();
    TestProgramm.aufEdt(() -> ((JButton) feldOhne(b, "KnopfErstellen")).doClick());
    // The editor runs as its own process, so the test waits for the marker instead of checking at
    // once.
    TestProgramm.warte(() -> marke.exists() && marke.length() > 0);
    // trim drops the newline echo adds after the path.
    assertEquals(ausgabe.getPath(), new String(Files.readAllBytes(marke.toPath())).trim());
    String text = rtfText(ausgabe);
    assertTrue(text.contains("Goethe, Johann Wolfgang: Faust. Tübingen: Cotta, 1808."), text);
    assertTrue(text.contains("Meier, Eva: Zettel und Kasten. in: Merkur, 1999"), text);

    // LaTeX: BibTeX, one entry per card (read back by latexRundreiseAlleTypen)
    TestProgramm.aufEdt(() -> b.BoxWahl.setSelectedIndex(3));
    marke.delete();
    TestProgramm.aufEdt(() -> ((JButton) feldOhne(b, "KnopfErstellen")).doClick());
    TestProgramm.warte(() -> marke.exists() && marke.length() > 0);
    String bib = new String(Files.readAllBytes(ausgabe.toPath()), StandardCharsets.UTF_8);
    assertTrue(bib.startsWith("@BOOK{goethe:1808,\n"), bib);
    assertTrue(bib.contains("@ARTICLE{meier:1999,\n  AUTHOR = {Meier, Eva},\n"), bib);
  }

  /**
   * The LaTeX style for every type: each column the type's form fills comes back from
   * JImport(File) into the same column.
   */
  @Test
  void latexRundreiseAlleTypen() throws Exception {
    // Each row gives a type and the columns its form fills beyond the common ones.
    String[][] typen = {
      { "BOOK", "editor,publisher,address,series,volume,edition,pages" },
      { "ARTICLE", "journal,volume,enumero,month,pages" },
      { "INBOOK", "booktitle,publisher,address,series,volume,edition,pages" },
      { "INCOLLECTION", "editor,booktitle,publisher,address,series,volume,edition,pages" },
      { "INPROCEEDINGS", "editor,booktitle,publisher,address,series,month,pages" },
      { "WWW", "url,series,editor,booktitle,edition,address" },
      { "IMAGE", "journal,volume,enumero,month,pages" },
      { "MOVIE", "editor,booktitle,publisher,address,series,volume,edition,pages" },
      { "AUDIO", "editor,booktitle,publisher,series,volume,pages" } };
    File datei = new File("rundreise.bib").getAbsoluteFile();
    TestProgramm.aufEdt(() -> {
      // Cleared so only the nine rund entries are written.
      JSynapsen.Biblio.BibListModel.clear();
      JSynapsen.Biblio.BoxWahl.setSelectedIndex(3);
    });
    for (String[] t : typen) {
      // The common columns take indices 0 to 6, so year is index 6 and type-specific columns start
      // at 7.
      String spalten = "keyword,type,author,title,annote,location,year," + t[1];
      String[] s = spalten.split(",");
      // One placeholder per column: BOOK has 7 common and 7 own columns, so 14 placeholders.
      StringBuffer q = new StringBuffer("INSERT INTO desc_biblio(" + spalten + ",datum,bes) VALUES(?");
      for (int i = 1; i < s.length; i++) q.append(",?");
      PreparedStatement ps = JSynapsen.serverConnection.prepareStatement(q.append(",CURRENT_DATE,0)").toString());
      // Keyword rundBOOK and so on, unique per type so the later delete finds them by prefix.
      ps.setString(1, "rund" + t[0]);
      ps.setString(2, t[0]);
      // The author is the key the read-back query uses.
      ps.setString(3, "Typ, " + t[0]);
      ps.setString(7, "2000");
      // From title (index 3) on, every column but year gets its name and the type, such as
      // "journal ARTICLE" in parameter 8.
      for (int i = 3; i < s.length; i++) if (i != 6) ps.setString(i + 1, s[i] + " " + t[0]);
      ps.executeUpdate();
      ps.close();
      TestProgramm.aufEdt(() -> JSynapsen.Biblio.BibListModel.addElement("rund" + t[0]));
    }
    // Written straight to the file, without the editor.
    TestProgramm.aufEdt(() -> JSynapsen.Biblio.schreibeBibliographie(datei));
    // The rows are deleted, so only the import can bring them back and the check cannot pass on
    // the inserted rows.
    PreparedStatement del = JSynapsen.serverConnection.prepareStatement("DELETE FROM desc_biblio WHERE keyword LIKE 'rund%'");
    del.executeUpdate();
    del.close();

    JImport[] imp = new JImport[1];
    TestProgramm.aufEdt(() -> imp[0] = new JImport(datei));
    // The YES answer runs on its own thread and waits for the question the import asks.
    Thread ja = TestProgramm.antworte(JOptionPane.YES_OPTION);
    // Clicked later, so the import's dialogs do not hold the test thread.
    SwingUtilities.invokeLater(() -> imp[0].KnopfImportAlles.doClick());
    ja.join(20000);
    // Done when the progress window is hidden and the bar stands at nine, one step for each type.
    TestProgramm.warte(() -> !imp[0].FortLauf.isVisible() && imp[0].Fortschritt.getValue() == typen.length);
    // Confirms the closing message; the import window then disposes itself.
    TestProgramm.antworte(JOptionPane.OK_OPTION);
    TestProgramm.warte(() -> !imp[0].isDisplayable());

    StringBuffer fehler = new StringBuffer();
    for (String[] t : typen) {
      // Every filled column except keyword and author is compared; the author finds the row.
      String[] s = ("type,title,annote,location,year," + t[1]).split(",");
      PreparedStatement ps = JSynapsen.serverConnection.prepareStatement("SELECT " + String.join(",", s)
          + " FROM desc_biblio WHERE author = ?");
      ps.setString(1, "Typ, " + t[0]);
      ResultSet rs = ps.executeQuery();
      if (!rs.next()) {
        fehler.append(t[0]).append(" not imported; ");
        continue;
      }
      for (int i = 0; i < s.length; i++) {
        // Index 0 is type, expected as the bare name; index 4 is year, expected "2000"; any other
        // column is expected as, for IMAGE's month, "month IMAGE".
        String soll = i == 0 ? t[0] : i == 4 ? "2000" : s[i] + " " + t[0];
        // Mismatches are collected instead of failing at the first, so one run reports every type
        // and column.
        if (!soll.equals(rs.getString(i + 1))) fehler.append(t[0] + "." + s[i] + "=" + rs.getString(i + 1) + "; ");
      }
      ps.close();
    }
    // An empty string means every column of every type came back unchanged.
    assertEquals("", fehler.toString());
  }

  /**
   * Wraps the checked exception so the lookup can be used inside aufEdt lambdas.
   */
  static Object feldOhne(Object o, String name) {
    try { return TestProgramm.feld(o, name); } catch (Exception e) { throw new RuntimeException(e); }
  }

  /** Job 12: a named bibliography saved through JSelect "bib" and opened again lists the same cards. */
  @Test
  void bibliographieSpeichernUndOeffnen() throws Exception {
    ankreuzen(oeffne("goethe:1808", 30, 30));
    ankreuzen(oeffne("meier:1999", 200, 60));
    JBibliographie b = oeffneBiblio();
    JSelect s = oeffneSelect(b, "KnopfBibs");
    // Types "Seminar" into the name prompt that jButton2 opens, on its own thread since the prompt
    // is modal.
    Thread t = TestProgramm.antworteText("Seminar");
    knopf(s, "jButton2");
    t.join(20000);
    TestProgramm.aufEdt(() -> s.dispose());
    TestProgramm.aufEdt(() -> b.setVisible(false));
    // a third card ticked: the list of ticked cards changes
    ankreuzen(oeffne("schulz:2001", 300, 90));
    JBibliographie b2 = oeffneBiblio();
    // Three cards are ticked now, so the list opened from Seminar must replace them, not add to
    // them.
    assertEquals(3, liste(b2).size());
    JSelect s2 = oeffneSelect(b2, "KnopfBibs");
    waehle(s2, "Seminar");
    knopf(s2, "jButton5");
    // Only the two cards saved under Seminar are listed after jButton5 opens it.
    assertEquals(List.of("goethe:1808", "meier:1999"), liste(b2));
  }

  /** Job 12: card arrangements saved with positions, hidden, reopened there, chosen as source, deleted. */
  @Test
  void kartenArrangements() throws Exception {
    oeffne("goethe:1808", 40, 50);
    oeffne("schulz:2001", 300, 120);
    JBibliographie b = oeffneBiblio();
    JSelect s = oeffneSelect(b, "KnopfArrangements");
    Thread t = TestProgramm.antworteText("Schreibtisch");
    knopf(s, "jButton2");
    t.join(20000);
    waehle(s, "Schreibtisch");
    knopf(s, "jButton4");
    // jButton4 hid the arrangement's cards, leaving the open-card list empty.
    assertTrue(JSynapsen.Zeiger.isEmpty());
    knopf(s, "jButton5");
    // jButton5 reopened both cards, at the positions they had when saved.
    assertEquals(2, JSynapsen.Zeiger.size());
    JZettel g = (JZettel) JSynapsen.ZeigFen.get(JSynapsen.Zeiger.indexOf("goethe:1808"));
    JZettel k = (JZettel) JSynapsen.ZeigFen.get(JSynapsen.Zeiger.indexOf("schulz:2001"));
    assertEquals(new Point(40, 50), g.getLocation());
    assertEquals(new Point(300, 120), k.getLocation());

    // chosen as bibliography source by the list's popup
    JList<?> l = (JList<?>) TestProgramm.feld(s, "jList1");
    // A Ctrl-click release at (5, 5) on the list marks the arrangement as the bibliography's
    // source, after which its entry carries the Bibarrange_Aktuell text.
    TestProgramm.aufEdt(() -> l.dispatchEvent(new MouseEvent(l, MouseEvent.MOUSE_RELEASED,
        System.currentTimeMillis(), InputEvent.CTRL_MASK | InputEvent.BUTTON1_MASK, 5, 5, 1, false, MouseEvent.BUTTON1)));
    waehle(s, "Schreibtisch");
    assertTrue(l.getSelectedValue().toString().contains(JSynapsen.messages.getString("Bibarrange_Aktuell")));
    TestProgramm.aufEdt(() -> s.dispose());
    // ladeListe reads the chosen source, so the arrangement's two cards are listed though neither
    // is ticked.
    TestProgramm.aufEdt(() -> b.ladeListe());
    assertEquals(List.of("goethe:1808", "schulz:2001"), liste(b));

    JSelect s2 = oeffneSelect(b, "KnopfArrangements");
    waehle(s2, "Schreibtisch");
    // jButton3 deletes the selected arrangement; its prefs rows must be gone.
    knopf(s2, "jButton3");
    PreparedStatement ps = JSynapsen.serverConnection.prepareStatement(
        "SELECT COUNT(*) FROM prefs WHERE project = 'arrangement' AND address = 'Schreibtisch'");
    ResultSet rs = ps.executeQuery();
    rs.next();
    assertEquals(0, rs.getInt(1));
    ps.close();
  }

  /** Job 13: Ctrl-M to the clipboard, syn_fn.rtf and the print dialog's reference, Ctrl-Y with source. */
  @Test
  void zitateUndFussnoten() throws Exception {
    JZettel z = oeffne("schulz:2001", 30, 30);
    JTextPane bericht = (JTextPane) TestProgramm.feld(z, "Bericht");
    TestProgramm.aufEdt(() -> JSynapsen.Biblio.BoxWahl.setSelectedIndex(1));
    // With the plain style, Ctrl-M puts the card's formatted reference on the clipboard and into
    // syn_fn.rtf.
    taste(z, KeyEvent.VK_M);
    // INCOLLECTION in the plain style: the book title after "in:", place and publisher, year, then
    // the pages as "S. 1-9".
    String ref = "Schulz, Karl: Lesen im Archiv. in: Archive und Leser. München: Beck, 2001, S. 1-9.";
    assertEquals(ref, TestProgramm.zwischenablage());
    assertEquals(ref, rtfText(new File("syn_fn.rtf")).trim());

    // Ctrl-Y: the selected report text with its source, plain and LaTeX
    TestProgramm.aufEdt(() -> bericht.select(0, 3));
    String auswahl = bericht.getSelectedText();
    taste(z, KeyEvent.VK_Y);
    // Plain style: the quotation, FN_See and the author's surname in lower case with the year in
    // braces.
    assertEquals(auswahl + ", " + JSynapsen.messages.getString("FN_See") + " {schulz,2001}", TestProgramm.zwischenablage());
    TestProgramm.aufEdt(() -> JSynapsen.Biblio.BoxWahl.setSelectedIndex(3));
    taste(z, KeyEvent.VK_Y);
    // LaTeX style: the quotation followed by a cite of the keyword.
    assertEquals(auswahl + " \\cite{schulz:2001}", TestProgramm.zwischenablage());

    // the print dialog with "Biblio" ticked shows the formatted reference
    JZettelDruck[] d = new JZettelDruck[1];
    // Only constructed on the event thread, so its private makeDoc can be called without showing
    // the dialog.
    TestProgramm.aufEdt(() -> d[0] = new JZettelDruck(new javax.swing.JFrame(), true, z));
    ((JCheckBox) TestProgramm.feld(d[0], "jCheckBox1")).setSelected(true);
    // makeDoc is private, so it is reached by reflection.
    Method m = JZettelDruck.class.getDeclaredMethod("makeDoc");
    m.setAccessible(true);
    // Back to the plain style, so the printed reference must equal ref.
    TestProgramm.aufEdt(() -> JSynapsen.Biblio.BoxWahl.setSelectedIndex(1));
    JEditorPane[] doc = new JEditorPane[1];
    TestProgramm.aufEdt(() -> { try { doc[0] = (JEditorPane) m.invoke(d[0]); } catch (Exception e) { throw new RuntimeException(e); } });
    String gedruckt = doc[0].getDocument().getText(0, doc[0].getDocument().getLength());
    // The generated document contains the same reference the clipboard got.
    assertTrue(gedruckt.contains(ref), gedruckt);
    TestProgramm.aufEdt(() -> d[0].dispose());
  }
}
