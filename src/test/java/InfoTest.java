/*
 * Drives the main window's information dialog through Swing and checks what it changes in the
 * database and in the description forms. Each test starts the program in German, and ends by
 * disposing every window, emptying the Zeiger and ZeigFen lists and shutting the database down, so
 * only the database carries state between steps. The first test changes settings, restarts through
 * neustart and checks that they persist and act on new forms. The other two feed name and address
 * lists through JStiche and read them back from form pickers and the prefs table.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Job 14 of shared/JOBS.md: the main window's "Information" (JInfo). The settings with rules of
 * their own (quote style, auto author, own-archive number) are changed there, the program is
 * started again on the same database, and each is still set and in effect; the lists of
 * libraries, publishers and journals entered there feed the pickers of the description forms,
 * and the database management opens from it (issue 5).
 */
public class InfoTest {

  /**
   * Reassigned by the restart in the first test, so it then refers to the new main window.
   */
  JSynapsen syn;

  @BeforeEach
  void start() throws Exception {
    // German is chosen because text resolves button captions from the program's message keys.
    syn = TestProgramm.starte("de");
  }

  @AfterEach
  void ende() throws Exception {
    // Windows are disposed before the database shuts down, while the program can still reach the
    // database.
    schliesseAlles();
    JSynapsen.hsqlShutdown();
  }

  @Test
  void einstellungenBleibenNachNeustartUndWirken() throws Exception {
    TestProgramm.aufEdt(() -> TestProgramm.knopf(syn, text("Information")).doClick());
    // The dialog is read from the program's static field only after the click has run on the event
    // thread.
    final JInfo info = JSynapsen.Info;
    assertTrue(info.isShowing());
    // version, licence and record count are shown
    JLabel version = label(info, "Version 3.0");
    assertNotNull(version);
    // A positive height shows the label was laid out, not merely added.
    assertTrue(version.getHeight() > 0);
    assertTrue(TestProgramm.knopf(info, text("Label_Schliessen")).isShowing());
    // no stored quote style yet: the default pair
    assertEquals("»«", JSynapsen.quotes);

    // Auto author starts selected, so the click inside the next block turns it off.
    assertTrue(info.AutorAn.isSelected());
    JTextField archivN = (JTextField) TestProgramm.feld(info, "FeldArchivN");
    TestProgramm.aufEdt(() -> {
      // Index 2 yields the outer pair “” and the inner pair ‘’ checked just below.
      info.AnFuehrer.setSelectedIndex(2);
      info.AutorAn.doClick();
      archivN.setText("41");
      // Posting the action event acts like Enter in the field, which stores the number 41.
      archivN.postActionEvent();
    });
    assertEquals("“”", JSynapsen.quotes);
    assertEquals("‘’", JSynapsen.inquotes);
    // a number that is not an integer is refused with a message, the stored one stays
    Thread antwort = TestProgramm.antworte(JOptionPane.OK_OPTION);
    TestProgramm.aufEdt(() -> {
      archivN.setText("vier");
      archivN.postActionEvent();
    });
    antwort.join(20000);
    assertEquals("41", archivN.getText());
    assertEquals("41", JSynapsen.getArchivN());

    // The old JInfo was disposed with the other windows, so the restored values are read from the
    // instance the new program built.
    syn = neustart();
    JInfo neu = JSynapsen.Info;
    assertEquals(2, neu.AnFuehrer.getSelectedIndex());
    assertEquals("“”", JSynapsen.quotes);
    assertFalse(neu.AutorAn.isSelected());
    assertEquals("41", ((JTextField) TestProgramm.feld(neu, "FeldArchivN")).getText());

    // quote style: F5 in a plain card's report inserts the chosen pair
    JDescZettel zettel = (JDescZettel) form(() -> new JDescZettel(text("Neu_Dialog_Zettel")));
    TestProgramm.aufEdt(() -> {
      // The key listeners are called directly, without dispatching, so only the report field's own
      // F5 handling runs.
      KeyEvent f5 = new KeyEvent(zettel.FeldReport, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0,
          KeyEvent.VK_F5, KeyEvent.CHAR_UNDEFINED);
      for (KeyListener l : zettel.FeldReport.getKeyListeners()) l.keyPressed(f5);
    });
    // The document holds exactly the pair, so the report was empty and F5 inserted nothing else.
    assertEquals("“”", zettel.FeldReport.getDocument().getText(0, zettel.FeldReport.getDocument().getLength()));

    // auto author off: a keyword name:year stays a keyword only; own archive gives number 41
    JDescBook buch = (JDescBook) form(() -> new JDescBook(text("Neu_Dialog_Book")));
    // With auto author off, the name:year keyword must leave author and year empty, as the next
    // assertions check.
    TestProgramm.stichwort(buch, "grass:1959");
    TestProgramm.aufEdt(() -> {
      buch.WahlStandort.setSelectedItem(text("Desc_Eigenes_Archiv"));
    });
    assertEquals("grass:1959", buch.FeldKeyword.getText());
    assertEquals("", buch.FeldAutor.getText());
    assertEquals("", buch.FeldJahr.getText());
    // Choosing the own archive appends the stored counter, here " 41".
    assertTrue(buch.FeldStandort.getText().endsWith(" 41"), buch.FeldStandort.getText());
    TestProgramm.aufEdt(() -> {
      buch.FeldAutor.setText("Grass, Günter");
      buch.FeldTitel.setText("Die Blechtrommel");
      buch.FeldJahr.setText("1959");
      TestProgramm.knopf(buch, text("Desc_Speichern")).doClick();
    });
    // The saved location equals the form's field, and only after the save does the counter move
    // from 41 to 42.
    assertEquals(buch.FeldStandort.getText(), wert("SELECT location FROM desc_biblio WHERE keyword = ?", "grass:1959"));
    assertEquals("42", JSynapsen.getArchivN());
  }

  @Test
  void listenAusJInfoInDenWahlen() throws Exception {
    // Each call enters a name followed by its address, giving one pair per list.
    liste("KnopfStich_Bibliotheken_eingeben", "Stadtbibliothek", "SB 7");
    liste("KnopfStich_Verlage_eingeben", "Cotta", "Stuttgart");
    liste("KnopfStich_Journal_eingeben", "Merkur", "Stuttgart");

    JDescBook buch = (JDescBook) form(() -> new JDescBook(text("Neu_Dialog_Book")));
    TestProgramm.aufEdt(() -> {
      buch.WahlStandort.setSelectedItem("Stadtbibliothek");
      buch.WahlVerlag.setSelectedItem("Cotta");
    });
    // Picking a library copies its address into the location field; picking a publisher fills both
    // name and place.
    assertEquals("SB 7", buch.FeldStandort.getText());
    assertEquals("Cotta", buch.FeldVerlag.getText());
    assertEquals("Stuttgart", buch.FeldVerOrt.getText());

    JDescArticle artikel = (JDescArticle) form(() -> new JDescArticle(text("Neu_Dialog_Article")));
    TestProgramm.aufEdt(() -> artikel.WahlVerlag.setSelectedItem("Merkur"));
    assertEquals("Merkur", artikel.FeldVerlag.getText());

    // the database management opens from JInfo
    SwingUtilities.invokeLater(() -> TestProgramm.knopf(JSynapsen.Info, text("DB_management")).doClick());
    // The button is clicked through invokeLater because the window it opens may block the event
    // thread; the test thread then polls for it and disposes it.
    JDBSelect db = warteAuf(JDBSelect.class);
    TestProgramm.aufEdt(() -> db.dispose());
  }

  /**
   * Issue 17 items 11, 43, 32: an odd library list is not taken in part, Space without a
   * selection does nothing, and a library deleted leaves the publisher of the same name.
   */
  @Test
  void listeUngeradeUndLoeschenJeProjekt() throws Exception {
    liste("KnopfStich_Verlage_eingeben", "Beck", "München");
    liste("KnopfStich_Bibliotheken_eingeben", "Beck", "B 1");
    // The row count taken now is compared after the refused take-over, proving nothing of the odd
    // list was written.
    int vorher = TestProgramm.zahl("SELECT COUNT(*) FROM prefs");
    SwingUtilities.invokeLater(() -> TestProgramm.knopf(JSynapsen.Info, text("KnopfStich_Bibliotheken_eingeben")).doClick());
    JStiche stiche = warteAuf(JStiche.class);
    JList<?> worte = TestProgramm.feld(stiche, "WortListe");
    JList<?> gespeichert = TestProgramm.feld(stiche, "VergleichListe");
    TestProgramm.aufEdt(() -> {
      // Three entries leave "Land" without an address, so taking the list is refused, the dialog
      // stays open and the list keeps three items.
      for (String s : new String[] { "Uni", "U 1", "Land" }) {
        JStiche.Eingabefeld.setText(s);
        JStiche.Eingabefeld.postActionEvent();
      }
      // Space with nothing selected in the list must leave it unchanged.
      KeyEvent leer = new KeyEvent(worte, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_SPACE, ' ');
      for (KeyListener l : worte.getKeyListeners()) l.keyPressed(leer);
      TestProgramm.knopf(stiche, text("KnopfStich_Uebernehmen")).doClick();
    });
    assertTrue(stiche.isShowing());
    assertEquals(3, worte.getModel().getSize());
    assertEquals(vorher, TestProgramm.zahl("SELECT COUNT(*) FROM prefs"));
    // YES is queued for the confirmation the double click on a stored entry asks for.
    Thread ja = TestProgramm.antworte(JOptionPane.YES_OPTION);
    TestProgramm.aufEdt(() -> {
      // "L 2" completes the fourth entry, so the list becomes two name and address pairs.
      JStiche.Eingabefeld.setText("L 2");
      JStiche.Eingabefeld.postActionEvent();
      gespeichert.setSelectedValue("Beck", false);
      // A click count of 2 makes this a double click on the selected "Beck", which deletes it
      // after the confirmation.
      gespeichert.dispatchEvent(new MouseEvent(gespeichert, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false));
    });
    ja.join(20000);
    TestProgramm.aufEdt(() -> TestProgramm.knopf(stiche, text("KnopfStich_Uebernehmen")).doClick());
    assertFalse(stiche.isDisplayable());
    assertEquals("U 1", wert("SELECT address FROM prefs WHERE project = 'library' AND keyword = ?", "Uni"));
    assertEquals("L 2", wert("SELECT address FROM prefs WHERE project = 'library' AND keyword = ?", "Land"));
    // The library "Beck" is gone while the publisher of the same name stays, so deletion is
    // limited to the list's own project.
    assertEquals(null, wert("SELECT address FROM prefs WHERE project = 'library' AND keyword = ?", "Beck"));
    assertEquals("München", wert("SELECT address FROM prefs WHERE project = 'publisher' AND keyword = ?", "Beck"));
  }

  // ---------------------------------------------------------------- helpers

  static String text(String key) {
    return JSynapsen.messages.getString(key);
  }

  /** Enters a name and its address in the list JInfo's button opens (modal) and takes them. */
  static void liste(String knopfText, String name, String adresse) throws Exception {
    // JStiche is modal, so clicking through aufEdt would block the event thread; invokeLater lets
    // the test thread wait for the window.
    SwingUtilities.invokeLater(() -> TestProgramm.knopf(JSynapsen.Info, text(knopfText)).doClick());
    JStiche stiche = warteAuf(JStiche.class);
    TestProgramm.aufEdt(() -> {
      // Name and address go in as two separate entries, in that order.
      JStiche.Eingabefeld.setText(name);
      JStiche.Eingabefeld.postActionEvent();
      JStiche.Eingabefeld.setText(adresse);
      JStiche.Eingabefeld.postActionEvent();
      TestProgramm.knopf(stiche, text("KnopfStich_Uebernehmen")).doClick();
    });
    // Not displayable means the take-over closed and disposed the dialog.
    assertFalse(stiche.isDisplayable());
  }

  /** The program ends: windows closed, database shut down; then it starts again on it. */
  static JSynapsen neustart() throws Exception {
    schliesseAlles();
    JSynapsen.hsqlShutdown();
    // The language is set again before construction so the restarted program uses the same message
    // texts.
    TestProgramm.sprache("de");
    final JSynapsen[] s = new JSynapsen[1];
    // The window is built on the event thread; the one-element array carries it out of the lambda,
    // which cannot assign a local.
    SwingUtilities.invokeAndWait(() -> s[0] = new JSynapsen());
    return s[0];
  }

  static void schliesseAlles() throws Exception {
    TestProgramm.aufEdt(() -> {
      for (Window w : Window.getWindows()) w.dispose();
      // Both lists are emptied together, so the restarted program finds no entries left from the
      // disposed windows.
      JSynapsen.Zeiger.removeAllElements();
      JSynapsen.ZeigFen.removeAllElements();
    });
  }

  static JDesc form(java.util.function.Supplier<JDesc> neu) throws Exception {
    final JDesc[] f = new JDesc[1];
    TestProgramm.aufEdt(() -> {
      f[0] = neu.get();
      // JDesc's own setVisible overload places the form at 20,20.
      f[0].setVisible(true, new Point(20, 20));
    });
    return f[0];
  }

  static <T extends Window> T warteAuf(Class<T> typ) throws Exception {
    // Polls every 50 ms for up to 10 s, then fails with the class name instead of returning null.
    long ende = System.currentTimeMillis() + 10000;
    while (System.currentTimeMillis() < ende) {
      for (Window w : Window.getWindows()) {
        if (typ.isInstance(w) && w.isShowing()) return typ.cast(w);
      }
      Thread.sleep(50);
    }
    throw new AssertionError("no " + typ.getName());
  }

  static JLabel label(Container c, String anfang) {
    for (Component k : c.getComponents()) {
      // Depth-first, the first label in component order whose text starts with the prefix wins;
      // labels with null text are skipped.
      if (k instanceof JLabel && ((JLabel) k).getText() != null && ((JLabel) k).getText().startsWith(anfang)) return (JLabel) k;
      if (k instanceof Container) {
        JLabel l = label((Container) k, anfang);
        if (l != null) return l;
      }
    }
    return null;
  }

  static String wert(String sql, String p) throws Exception {
    try (PreparedStatement s = JSynapsen.serverConnection.prepareStatement(sql)) {
      s.setString(1, p);
      ResultSet rs = s.executeQuery();
      // Only the first column of the first row is returned; null means no row or an SQL NULL.
      return rs.next() ? rs.getString(1) : null;
    }
  }
}
