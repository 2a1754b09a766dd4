import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Point;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Jobs 2 and 3 of shared/JOBS.md: a new plain card and a new description of each of the nine
 * types, from the main window's "Neuer_Zettel" through JNeu to the form and its save; ARTICLE
 * and AUDIO entries edited from their card window (issue 5). Also issue 7 items 5 (logical style
 * "normal" of the report) and 10 (report text with umlauts comes back as written). Issue 15:
 * failed saves, import from a book, long lists, one-letter keywords.
 */
public class NeuTest {

  static JSynapsen syn;

  @BeforeAll
  static void start() throws Exception {
    syn = TestProgramm.starte("de");
  }

  @AfterEach
  void aufraeumen() throws Exception {
    TestProgramm.schliesse(JZettel.class, JDesc.class, JDialog.class);
  }

  // ---------------------------------------------------------------- job 2

  @Test
  void neuerZettelMitBerichtUndSchlagworten() throws Exception {
    JDescZettel z = (JDescZettel) ausJNeu("Neu_Dialog_Zettel");
    final Style[] stil = new Style[1];
    // the topic typed, then the field left: keyword and title come from it
    TestProgramm.stichwort(z, "Straßenübergang");
    TestProgramm.aufEdt(() -> {
      stil[0] = z.FeldReport.getStyledDocument().getLogicalStyle(0);
      schreibe(z.FeldReport, "Übergang über die Straße");
      // F1 takes the selected word as a headword
      z.FeldReport.select(18, 24);
      taste(z.FeldReport, KeyEvent.VK_F1);
      z.FeldReport.setCaretPosition(z.FeldReport.getDocument().getLength());
      taste(z.FeldReport, KeyEvent.VK_F5);
    });
    // issue 7 item 5: paragraph 0 carries the registered style "normal"
    assertNotNull(stil[0]);
    assertEquals("normal", stil[0].getName());
    assertEquals("zettel:straßenübergang", z.FeldKeyword.getText());

    schlagworte(z, "Verkehr");
    TestProgramm.aufEdt(() -> TestProgramm.knopf(z, text("Desc_Speichern")).doClick());
    assertFalse(z.isDisplayable());

    String key = "zettel:straßenübergang";
    assertEquals("Zettel", wert("SELECT type FROM desc_biblio WHERE keyword = ?", key));
    assertEquals("Straßenübergang", wert("SELECT title FROM desc_biblio WHERE keyword = ?", key));
    // issue 7 item 10: the plain report comes back as written, umlauts and all
    assertEquals("Übergang über die Straße»«", wert("SELECT report FROM desc_biblio WHERE keyword = ?", key));
    assertEquals(Set.of("Straßenübergang", "Straße", "Verkehr"),
        werte("SELECT headword FROM desc_conns WHERE keyword = ?", key));
    assertEquals(3, TestProgramm.zahl("SELECT COUNT(*) FROM desc_conns WHERE keyword = '" + key + "'"));

    // the card opens with the report
    JZettel karte = TestProgramm.oeffne(key);
    final String[] inhalt = new String[1];
    TestProgramm.aufEdt(() -> {
      try {
        inhalt[0] = karte.Bericht.getStyledDocument().getText(0, karte.Bericht.getStyledDocument().getLength());
      } catch (Exception e) { throw new RuntimeException(e); }
    });
    assertTrue(inhalt[0].startsWith("Übergang über die Straße»«"), inhalt[0]);

    // a second card on the same topic gets its own keyword
    JDescZettel z2 = (JDescZettel) ausJNeu("Neu_Dialog_Zettel");
    TestProgramm.stichwort(z2, "straßenübergang");
    assertEquals("zettel:straßenübergang2", z2.FeldKeyword.getText());
  }

  // ---------------------------------------------------------------- job 3

  /** The nine description types, by the text of their JNeu button, and the type they store. */
  static final String[][] ARTEN = {
    {"Neu_Dialog_Book", "BOOK"}, {"Neu_Dialog_Article", "ARTICLE"}, {"Neu_Dialog_Inbook", "INBOOK"},
    {"Neu_Dialog_Incoll", "INCOLLECTION"}, {"Neu_Dialog_Proceedings", "INPROCEEDINGS"},
    {"Neu_Dialog_Movie", "MOVIE"}, {"Neu_Dialog_Audio", "AUDIO"}, {"Neu_Dialog_WWW", "WWW"},
    {"Neu_Dialog_Image", "IMAGE"}};

  @Test
  void jedeBeschreibungAusJNeu() throws Exception {
    int nummer = Integer.parseInt(JSynapsen.getArchivN());
    String[] suffix = {"", "a", "b", "c", "d", "e", "f", "g", "h"};
    for (int i = 0; i < ARTEN.length; i++) {
      JDesc form = ausJNeu(ARTEN[i][0]);
      String typ = ARTEN[i][1];
      fuelle(form, "böll:1972", "Titel " + typ);
      // keyword name:year with auto author on: author and year filled, umlauts out of the key,
      // each further one with the next letter
      String key = "boell:1972" + suffix[i];
      assertEquals(key, form.FeldKeyword.getText(), typ);
      assertEquals("Böll, ", form.FeldAutor.getText(), typ);
      assertEquals("1972", form.FeldJahr.getText(), typ);
      // the own archive as location gives the next number
      assertTrue(form.FeldStandort.getText().endsWith(" " + (nummer + i)), typ + ": " + form.FeldStandort.getText());
      TestProgramm.aufEdt(() -> TestProgramm.knopf(form, text("Desc_Speichern")).doClick());
      assertFalse(form.isDisplayable(), typ);

      assertEquals(typ, wert("SELECT type FROM desc_biblio WHERE keyword = ?", key));
      assertEquals("Titel " + typ, wert("SELECT title FROM desc_biblio WHERE keyword = ?", key));
      assertEquals("Böll, ", wert("SELECT author FROM desc_biblio WHERE keyword = ?", key));
      assertEquals("1972", wert("SELECT year FROM desc_biblio WHERE keyword = ?", key));
      assertEquals(form.FeldStandort.getText(), wert("SELECT location FROM desc_biblio WHERE keyword = ?", key));
      assertEquals("Übergang über die Straße»«", wert("SELECT report FROM desc_biblio WHERE keyword = ?", key), typ);
      assertEquals(Set.of("Straße", "Verkehr"), werte("SELECT headword FROM desc_conns WHERE keyword = ?", key));
      assertEquals(2, TestProgramm.zahl("SELECT COUNT(*) FROM desc_conns WHERE keyword = '" + key + "'"), typ);
    }
    assertEquals(String.valueOf(nummer + ARTEN.length), JSynapsen.getArchivN());
  }

  @Test
  void artikelUndTontraegerAusDerKarteBearbeiten() throws Exception {
    JDescArticle artikel = (JDescArticle) zeige(() -> new JDescArticle(text("Neu_Dialog_Article")));
    fuelle(artikel, "mann:1901", "Buddenbrooks");
    TestProgramm.aufEdt(() -> {
      artikel.FeldVerlag.setText("Die Zeit");
      artikel.FeldReihe.setText("12");
      artikel.FeldBand.setText("3");
      TestProgramm.knopf(artikel, text("Desc_Speichern")).doClick();
    });
    assertEquals("Die Zeit", wert("SELECT journal FROM desc_biblio WHERE keyword = ?", "mann:1901"));
    assertEquals("12", wert("SELECT volume FROM desc_biblio WHERE keyword = ?", "mann:1901"));
    assertEquals("3", wert("SELECT enumero FROM desc_biblio WHERE keyword = ?", "mann:1901"));

    // import from another entry: the article's journal fields come over
    JDescArticle zweiter = (JDescArticle) zeige(() -> new JDescArticle(text("Neu_Dialog_Article")));
    Thread antwort = TestProgramm.antworteText("mann:1901");
    TestProgramm.aufEdt(() -> TestProgramm.knopf(zweiter, text("Desc_Import")).doClick());
    antwort.join(20000);
    assertEquals("Die Zeit", zweiter.FeldVerlag.getText());
    assertEquals("12", zweiter.FeldReihe.getText());
    assertEquals("3", zweiter.FeldBand.getText());

    JDescArticle bearbeitet = (JDescArticle) bearbeiteAusKarte("mann:1901", JDescArticle.class);
    assertEquals("Die Zeit", bearbeitet.FeldVerlag.getText());
    assertEquals("Buddenbrooks", bearbeitet.FeldTitel.getText());
    TestProgramm.aufEdt(() -> {
      bearbeitet.FeldVerlag.setText("Merkur");
      bearbeitet.FeldSeiten.setText("5-9");
      TestProgramm.knopf(bearbeitet, text("Desc_Speichern")).doClick();
    });
    assertEquals("Merkur", wert("SELECT journal FROM desc_biblio WHERE keyword = ?", "mann:1901"));
    assertEquals("5-9", wert("SELECT pages FROM desc_biblio WHERE keyword = ?", "mann:1901"));
    assertEquals("ARTICLE", wert("SELECT type FROM desc_biblio WHERE keyword = ?", "mann:1901"));

    JDescAudio audio = (JDescAudio) zeige(() -> new JDescAudio(text("Neu_Dialog_Audio")));
    fuelle(audio, "gould:1955", "Goldberg-Variationen");
    TestProgramm.aufEdt(() -> {
      audio.FeldHg.setText("Bach");
      audio.FeldVerlag.setText("Columbia");
      audio.FeldReihe.setText("LP");
      TestProgramm.knopf(audio, text("Desc_Speichern")).doClick();
    });
    assertEquals("Bach", wert("SELECT editor FROM desc_biblio WHERE keyword = ?", "gould:1955"));
    assertEquals("Columbia", wert("SELECT publisher FROM desc_biblio WHERE keyword = ?", "gould:1955"));

    JDescAudio bearbeitetA = (JDescAudio) bearbeiteAusKarte("gould:1955", JDescAudio.class);
    assertEquals("Columbia", bearbeitetA.FeldVerlag.getText());
    assertEquals("Bach", bearbeitetA.FeldHg.getText());
    TestProgramm.aufEdt(() -> {
      bearbeitetA.FeldVerlag.setText("Sony");
      bearbeitetA.FeldReihe.setText("CD");
      TestProgramm.knopf(bearbeitetA, text("Desc_Speichern")).doClick();
    });
    assertEquals("Sony", wert("SELECT publisher FROM desc_biblio WHERE keyword = ?", "gould:1955"));
    assertEquals("CD", wert("SELECT series FROM desc_biblio WHERE keyword = ?", "gould:1955"));
    assertEquals("AUDIO", wert("SELECT type FROM desc_biblio WHERE keyword = ?", "gould:1955"));
  }

  /** Issue 15: a failed save keeps the form and its entries open, and the own archive counts once. */
  @Test
  void fehlgeschlagenesSpeichernLaesstFormOffen() throws Exception {
    int nummer = Integer.parseInt(JSynapsen.getArchivN());
    String[] formen = {"Neu_Dialog_Book", "Neu_Dialog_Article", "Neu_Dialog_Inbook", "Neu_Dialog_Incoll",
        "Neu_Dialog_Proceedings", "Neu_Dialog_Audio"};
    File rtf = new File("syn_report.rtf");
    for (int i = 0; i < formen.length; i++) {
      JDesc form = ausJNeu(formen[i]);
      String key = "kafka:191" + i;
      fuelle(form, key, "Der Process");
      // the scratch file of the report cannot be written, then the year is longer than its column
      rtf.delete();
      rtf.mkdir();
      String meldung = speichere(form);
      rtf.delete();
      assertNotNull(meldung, formen[i]);
      TestProgramm.aufEdt(() -> form.FeldJahr.setText("1914".repeat(17)));
      assertNotNull(speichere(form), formen[i]);
      assertTrue(form.isDisplayable(), formen[i]);
      assertEquals("Der Process", form.FeldTitel.getText());
      assertNull(wert("SELECT year FROM desc_biblio WHERE keyword = ?", key));
      TestProgramm.aufEdt(() -> {
        form.FeldJahr.setText("1914");
        TestProgramm.knopf(form, text("Desc_Speichern")).doClick();
      });
      assertFalse(form.isDisplayable(), formen[i]);
      assertEquals("1914", wert("SELECT year FROM desc_biblio WHERE keyword = ?", key));
    }
    assertEquals(String.valueOf(nummer + formen.length), JSynapsen.getArchivN());
  }

  /** Issue 15: importing a book whose editor is NULL fills an empty author and keeps a typed one. */
  @Test
  void importAusBuchOhneHerausgeber() throws Exception {
    try (PreparedStatement s = JSynapsen.serverConnection.prepareStatement(
        "INSERT INTO desc_biblio(keyword,type,author,title,publisher,year) VALUES('grass:1959','BOOK','Grass, Günter','Die Blechtrommel','Luchterhand','1959')")) {
      s.executeUpdate();
    }
    for (String autor : new String[] {"", "Mann, Thomas"}) {
      JDescIncoll form = (JDescIncoll) zeige(() -> new JDescIncoll(text("Neu_Dialog_Incoll")));
      TestProgramm.aufEdt(() -> form.FeldAutor.setText(autor));
      Thread antwort = TestProgramm.antworteText("grass:1959");
      TestProgramm.aufEdt(() -> TestProgramm.knopf(form, text("Desc_Import")).doClick());
      antwort.join(20000);
      assertEquals("Die Blechtrommel", form.FeldBuchtitel.getText());
      assertEquals("Luchterhand", form.FeldVerlag.getText());
      assertEquals(autor.isEmpty() ? "Grass, Günter" : autor, form.FeldAutor.getText());
    }
  }

  /** Issue 15: more than 148 publishers, libraries and journals; a keyword of one letter. */
  @Test
  void langeListenUndKurzesStichwort() throws Exception {
    TestProgramm.langeListen("publisher", "library", "journal");
    try {
      JDesc buch = ausJNeu("Neu_Dialog_Book");
      TestProgramm.stichwort(buch, "x");
      TestProgramm.aufEdt(() -> {
        buch.WahlVerlag.setSelectedItem("publisher 299");
        buch.WahlStandort.setSelectedItem("library 299");
      });
      assertEquals("publisher 299", buch.FeldVerlag.getText());
      assertEquals("Ort 299", buch.FeldVerOrt.getText());
      assertEquals("Ort 299", buch.FeldStandort.getText());
      JDesc artikel = ausJNeu("Neu_Dialog_Article");
      TestProgramm.aufEdt(() -> artikel.WahlVerlag.setSelectedItem("journal 299"));
      assertEquals("journal 299", artikel.FeldVerlag.getText());
    } finally {
      JSynapsen.serverConnection.createStatement().executeUpdate("DELETE FROM prefs WHERE address LIKE 'Ort %'");
    }
  }

  // ---------------------------------------------------------------- issue 16

  /** Ctrl-I on one word, then Ctrl-B on another: the second word is bold only. */
  @Test
  void zettelKursivDannFett() throws Exception {
    JDescZettel z = (JDescZettel) ausJNeu("Neu_Dialog_Zettel");
    final boolean[] stil = new boolean[4];
    TestProgramm.aufEdt(() -> {
      schreibe(z.FeldReport, "eins zwei");
      // the caret alone: nothing to format
      z.FeldReport.setCaretPosition(2);
      z.FeldReport.dispatchEvent(new KeyEvent(z.FeldReport, KeyEvent.KEY_PRESSED, 0, InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_B, KeyEvent.CHAR_UNDEFINED));
      z.FeldReport.select(0, 4);
      z.FeldReport.dispatchEvent(new KeyEvent(z.FeldReport, KeyEvent.KEY_PRESSED, 0, InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_I, KeyEvent.CHAR_UNDEFINED));
      z.FeldReport.select(5, 9);
      z.FeldReport.dispatchEvent(new KeyEvent(z.FeldReport, KeyEvent.KEY_PRESSED, 0, InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_B, KeyEvent.CHAR_UNDEFINED));
      AttributeSet a = z.FeldReport.getStyledDocument().getCharacterElement(1).getAttributes();
      AttributeSet b = z.FeldReport.getStyledDocument().getCharacterElement(6).getAttributes();
      stil[0] = StyleConstants.isItalic(a);
      stil[1] = StyleConstants.isBold(a);
      stil[2] = StyleConstants.isItalic(b);
      stil[3] = StyleConstants.isBold(b);
    });
    assertArrayEquals(new boolean[] {true, false, false, true}, stil);
  }

  /**
   * A save the database refuses keeps the form open with what was entered and says why: a second
   * new card on a topic stored meanwhile, a title longer than its column; the shorter title saves.
   */
  @Test
  void abgelehntesSpeichernLaesstDieEingabeOffen() throws Exception {
    JDescZettel z1 = (JDescZettel) ausJNeu("Neu_Dialog_Zettel");
    TestProgramm.stichwort(z1, "Doppelung");
    JDescZettel z2 = (JDescZettel) ausJNeu("Neu_Dialog_Zettel");
    TestProgramm.stichwort(z2, "Doppelung");
    TestProgramm.aufEdt(() -> TestProgramm.knopf(z1, text("Desc_Speichern")).doClick());
    assertNotNull(speichere(z2));
    assertTrue(z2.isDisplayable());

    for (String art : new String[] {"Neu_Dialog_Movie", "Neu_Dialog_WWW", "Neu_Dialog_Image"}) {
      JDesc form = ausJNeu(art);
      fuelle(form, "kafka:1925", "T".repeat(2049));
      String key = form.FeldKeyword.getText();
      assertNotNull(speichere(form), art);
      assertTrue(form.isDisplayable(), art);
      assertNull(wert("SELECT type FROM desc_biblio WHERE keyword = ?", key), art);
      TestProgramm.aufEdt(() -> {
        form.FeldTitel.setText("Der Process");
        TestProgramm.knopf(form, text("Desc_Speichern")).doClick();
      });
      assertFalse(form.isDisplayable(), art);
      assertEquals("Übergang über die Straße»«", wert("SELECT report FROM desc_biblio WHERE keyword = ?", key), art);
    }
  }

  /** The image chosen in a new IMAGE form before its keyword is linked to the saved entry. */
  @Test
  void bildVorDemStichwortGewaehlt() throws Exception {
    File png = new File("bild16.png").getCanonicalFile();
    ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
    JDesc form = ausJNeu("Neu_Dialog_Image");
    Thread wahl = TestProgramm.waehleDatei(png);
    SwingUtilities.invokeLater(() -> TestProgramm.knopf(form, text("Auswaehlen")).doClick());
    wahl.join(20000);
    fuelle(form, "dürer:1500", "Selbstbildnis");
    TestProgramm.aufEdt(() -> TestProgramm.knopf(form, text("Desc_Speichern")).doClick());
    assertEquals(png.getPath(), wert("SELECT uri FROM etexte WHERE keyword = ?", form.FeldKeyword.getText()));
    assertNull(wert("SELECT uri FROM etexte WHERE keyword = ?", ""));
  }

  // ---------------------------------------------------------------- issue 14: report window styles

  /** Cmd-B and Cmd-I in a description's report window: with the caret alone nothing happens, a selection gets its own style only. */
  @Test
  void berichtFensterFettUndKursivNurAufDieAuswahl() throws Exception {
    JDesc form = ausJNeu("Neu_Dialog_Book");
    TestProgramm.aufEdt(() -> TestProgramm.knopf(form, text("Desc_Bericht")).doClick());
    JTextPane f = form.Bericht.FeldReport;
    TestProgramm.aufEdt(() -> {
      schreibe(f, "eins zwei");
      f.setCaretPosition(2);
      cmd(f, KeyEvent.VK_B);
      // "zwei" selected from its end, so the caret sits on its first letter
      f.setCaretPosition(9);
      f.moveCaretPosition(5);
      cmd(f, KeyEvent.VK_B);
      f.select(0, 4);
      cmd(f, KeyEvent.VK_I);
    });
    javax.swing.text.AttributeSet eins = f.getStyledDocument().getCharacterElement(1).getAttributes();
    assertTrue(javax.swing.text.StyleConstants.isBold(f.getStyledDocument().getCharacterElement(6).getAttributes()), "zwei bold");
    assertTrue(javax.swing.text.StyleConstants.isItalic(eins), "eins italic");
    assertFalse(javax.swing.text.StyleConstants.isBold(eins), "eins not bold");
  }

  /** Cmd with the key, dispatched like taste, so the report's menu accelerators see it too. */
  static void cmd(JComponent c, int code) {
    c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), KeyEvent.META_MASK, code, KeyEvent.CHAR_UNDEFINED));
  }

  // ---------------------------------------------------------------- helpers

  /** Presses Save when the save fails: answers the error message and returns it (null if none came). */
  static String speichere(JDesc form) throws Exception {
    Thread antwort = TestProgramm.antworte(JOptionPane.OK_OPTION);
    TestProgramm.aufEdt(() -> TestProgramm.knopf(form, text("Desc_Speichern")).doClick());
    antwort.join(30000);
    return TestProgramm.frage;
  }

  static String text(String key) {
    return JSynapsen.messages.getString(key);
  }

  /** Main window "Neuer_Zettel", then the JNeu button of that type; returns the form shown. */
  static JDesc ausJNeu(String knopfText) throws Exception {
    TestProgramm.aufEdt(() -> TestProgramm.knopf(syn, text("Neuer_Zettel")).doClick());
    assertTrue(JSynapsen.ZettelNeu.isShowing());
    Set<Window> vorher = fenster();
    TestProgramm.aufEdt(() -> TestProgramm.knopf(JSynapsen.ZettelNeu, text(knopfText)).doClick());
    JDesc form = neuesFenster(JDesc.class, vorher);
    assertFalse(JSynapsen.ZettelNeu.isShowing());
    return form;
  }

  /**
   * Fills a description as a user does: keyword (then leaving the field), title, location own
   * archive, the report through its JBericht window with F5, one headword through JStiche.
   */
  static void fuelle(JDesc form, String stichwort, String titel) throws Exception {
    TestProgramm.stichwort(form, stichwort);
    TestProgramm.aufEdt(() -> {
      form.FeldTitel.setText(titel);
      form.FeldHg.setText("Hg");
      form.FeldBand.setText("1");
      form.WahlStandort.setSelectedItem(text("Desc_Eigenes_Archiv"));
      TestProgramm.knopf(form, text("Desc_Bericht")).doClick();
    });
    assertTrue(form.Bericht.isShowing());
    TestProgramm.aufEdt(() -> {
      schreibe(form.Bericht.FeldReport, "Übergang über die Straße");
      // issue 10 item 1: one F1 in the report window files the word once
      form.Bericht.FeldReport.select(18, 24);
      taste(form.Bericht.FeldReport, KeyEvent.VK_F1);
      form.Bericht.FeldReport.setCaretPosition(form.Bericht.FeldReport.getDocument().getLength());
      taste(form.Bericht.FeldReport, KeyEvent.VK_F5);
      TestProgramm.knopf(form.Bericht, text("Info_Knopf_OK")).doClick();
    });
    schlagworte(form, "Verkehr");
  }

  /** Opens JStiche from the form's headword button, enters the word and files it. */
  static void schlagworte(JDesc form, String wort) throws Exception {
    Set<Window> vorher = fenster();
    TestProgramm.aufEdt(() -> TestProgramm.knopf(form, text("Desc_Schlagworte")).doClick());
    JStiche stiche = neuesFenster(JStiche.class, vorher);
    TestProgramm.aufEdt(() -> {
      JStiche.Eingabefeld.setText(wort);
      JStiche.Eingabefeld.postActionEvent();
      TestProgramm.knopf(stiche, text("KnopfStich_Verzetteln")).doClick();
    });
    assertFalse(stiche.isDisplayable());
  }

  /** Opens the card as the program does and presses its edit button; returns the form. */
  static JDesc bearbeiteAusKarte(String key, Class<? extends JDesc> typ) throws Exception {
    JZettel karte = TestProgramm.oeffne(key);
    Set<Window> vorher = fenster();
    TestProgramm.aufEdt(() -> TestProgramm.knopf(karte, text("Label_Editieren")).doClick());
    return neuesFenster(typ, vorher);
  }

  /** Builds a form on the event thread and shows it as JNeu does. */
  static JDesc zeige(java.util.function.Supplier<JDesc> neu) throws Exception {
    final JDesc[] f = new JDesc[1];
    TestProgramm.aufEdt(() -> {
      f[0] = neu.get();
      f[0].setVisible(true, new Point(20, 20));
    });
    return f[0];
  }

  static void schreibe(JTextPane feld, String s) {
    try {
      feld.getDocument().insertString(feld.getCaretPosition(), s, null);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  /** A key press as the component's own key listeners get it. */
  static void taste(JComponent c, int code) {
    // dispatched, so the window's menu accelerators see the key too
    c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, code, KeyEvent.CHAR_UNDEFINED));
  }

  static Set<Window> fenster() {
    return new HashSet<>(List.of(Window.getWindows()));
  }

  /** Waits (at most 10 s) for a showing window of that class that was not there before. */
  static <T extends Window> T neuesFenster(Class<T> typ, Set<Window> vorher) throws Exception {
    long ende = System.currentTimeMillis() + 10000;
    while (System.currentTimeMillis() < ende) {
      for (Window w : Window.getWindows()) {
        if (typ.isInstance(w) && w.isShowing() && !vorher.contains(w)) return typ.cast(w);
      }
      Thread.sleep(50);
    }
    throw new AssertionError("no new " + typ.getName());
  }

  static String wert(String sql, String p) throws Exception {
    List<String> l = liste(sql, p);
    return l.isEmpty() ? null : l.get(0);
  }

  static Set<String> werte(String sql, String p) throws Exception {
    return new HashSet<>(liste(sql, p));
  }

  static List<String> liste(String sql, String p) throws Exception {
    List<String> l = new ArrayList<>();
    try (PreparedStatement s = JSynapsen.serverConnection.prepareStatement(sql)) {
      s.setString(1, p);
      ResultSet rs = s.executeQuery();
      while (rs.next()) l.add(rs.getString(1));
    }
    return l;
  }
}
