/*
 * Drives card windows (JZettel) as a user would, on cards seeded straight into desc_biblio and
 * desc_conns by karte. Cards are opened with TestProgramm.oeffne, then edited with synthetic
 * focus, key and mouse events, either handed directly to a component's listeners or dispatched on
 * the event thread. Results are read back from the report's styled document, from Zeiger and
 * ZeigFen, and from the database through column queries. Modal panes and file choosers are
 * answered from TestProgramm's background threads, while the click that opens them is posted with
 * invokeLater. One program start and one database serve all tests, so each test seeds its own
 * keywords.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.StringSelection;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.StyleConstants;
import javax.swing.text.rtf.RTFEditorKit;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Job 9 of shared/JOBS.md: the card window (JZettel) as a user works with it, on cards seeded
 * into a fresh copy of the shipped database. Also the card-window items 5 to 8 of issue 7 and
 * the font chooser of issue 4.
 */
public class ZettelTest {

  @BeforeAll
  static void start() throws Exception {
    // Runs once for all tests; the buttons and menu items are then looked up through bundle keys,
    // which work in either language.
    TestProgramm.starte("de");
  }

  @AfterEach
  void aufraeumen() throws Exception {
    // Card windows, description forms and dialogs are disposed after each test, and the lists of
    // open cards are emptied.
    TestProgramm.schliesse(JZettel.class, JDesc.class, JDialog.class);
  }

  // ---------------------------------------------------------------- job 9

  @Test
  void karteZeigtBerichtUndSpeichertAenderungen() throws Exception {
    // The title and report contain ß and umlauts, to check that they survive the round trip
    // through the stored RTF.
    karte("z:strasse", "Zettel", "Straße", "Übergang über die Straße", "Verkehr");
    JZettel z = TestProgramm.oeffne("z:strasse");
    assertEquals("Straße", z.FeldTitle.getText());
    assertTrue(bericht(z).startsWith("Übergang über die Straße"));
    // the user types and leaves the report: the edit is saved as RTF and as plain text
    TestProgramm.aufEdt(() -> {
      // Focus gained and lost are handed straight to the report's listeners, as a click into and
      // out of the text would deliver them; the test expects the save to happen on focus lost.
      fokus(z.Bericht, FocusEvent.FOCUS_GAINED);
      z.Bericht.setCaretPosition(0);
      z.Bericht.replaceSelection("Größer: ");
      fokus(z.Bericht, FocusEvent.FOCUS_LOST);
    });
    // The report column holds the plain text, so the edit appears there without RTF markup.
    assertTrue(spalte("report", "z:strasse").startsWith("Größer: Übergang über die Straße"));

    // closed and opened again, the card shows the saved report
    TestProgramm.aufEdt(() -> knopf(z, "Label_Schliessen").doClick());
    // Closing disposes the window and drops its keyword from Zeiger, so the next oeffne builds a
    // new window from the database.
    assertFalse(z.isDisplayable());
    assertFalse(JSynapsen.Zeiger.contains("z:strasse"));
    JZettel wieder = TestProgramm.oeffne("z:strasse");
    assertTrue(bericht(wieder).startsWith("Größer: Übergang über die Straße"));

    // a keyword without a card shows the notice in the report's style "normal" (issue 7 item 5)
    JZettel leer = TestProgramm.oeffne("nicht:da");
    // No desc_biblio row exists for this keyword, so the report shows the bundle's Kein_Zettel
    // text.
    assertEquals(JSynapsen.messages.getString("Kein_Zettel"), bericht(leer));
    // The notice's paragraph has the logical style named "normal".
    assertEquals("normal", leer.Bericht.getStyledDocument().getLogicalStyle(0).getName());
  }

  @Test
  void formatierungGroesseUndSchriftAusDemMenue() throws Exception {
    // Report offsets: "fett" 0–4, "kursiv" 5–11, "unten" 12–17, "rest" 18–22; each select below
    // covers exactly one word.
    karte("z:format", "Zettel", "Format", "fett kursiv unten rest", "Format");
    JZettel z = TestProgramm.oeffne("z:format");
    TestProgramm.aufEdt(() -> {
      fokus(z.Bericht, FocusEvent.FOCUS_GAINED);
      z.Bericht.select(0, 4);
      // menuePunkt looks the item up in the report's popup, and doClick runs its action on the
      // current selection.
      menuePunkt(z, "Menu_Fettdruck").doClick();
      z.Bericht.select(5, 11);
      menuePunkt(z, "Menu_Kursiv").doClick();
      z.Bericht.select(12, 17);
      menuePunkt(z, "Menu_Unterstrichen").doClick();
      z.Bericht.select(18, 22);
      // "18" is not a bundle key, so menuePunkt matches the item by its own text, the point size.
      menuePunkt(z, "18").doClick();
    });
    // Each check reads a character inside one word: 1 in "fett", 6 in "kursiv", 13 in "unten", 19
    // in "rest".
    assertTrue(StyleConstants.isBold(zeichen(z, 1)));
    assertTrue(StyleConstants.isItalic(zeichen(z, 6)));
    assertTrue(StyleConstants.isUnderline(zeichen(z, 13)));
    assertEquals(18, StyleConstants.getFontSize(zeichen(z, 19)));
    // "kursiv" must not be bold, so the bold format stayed within its selection.
    assertFalse(StyleConstants.isBold(zeichen(z, 6)));

    // Font_Wahl: the chooser (JFontWahl) sets family and size of the whole report
    SwingUtilities.invokeLater(() -> menuePunkt(z, "Font_Wahl").doClick());
    // warteAufFenster returns only once the chooser shows and its pending events have run.
    JFontWahl wahl = warteAufFenster(JFontWahl.class);
    TestProgramm.aufEdt(() -> {
      wahl.FamilienListe.setSelectedValue("Serif", true);
      wahl.Groesse.setValue(20);
      // List, size and OK are set in one event-thread task, so OK sees both choices.
      wahl.KnopfOK.doClick();
    });
    TestProgramm.warte(() -> !wahl.isShowing());
    TestProgramm.aufEdt(() -> { });
    // Offset 19 had been set to 18 points; reading 20 there shows that the chooser applies to the
    // whole report and replaces the earlier size.
    Font f = z.Bericht.getStyledDocument().getFont(zeichen(z, 19));
    assertEquals("Serif", f.getFamily());
    assertEquals(20, f.getSize());
    // saved with the report, the font is there when the card opens again
    TestProgramm.aufEdt(() -> {
      // The report is saved on focus lost, so that event is delivered before closing; the reopened
      // card then reads the font from the database.
      fokus(z.Bericht, FocusEvent.FOCUS_LOST);
      knopf(z, "Label_Schliessen").doClick();
    });
    JZettel wieder = TestProgramm.oeffne("z:format");
    assertEquals("Serif", wieder.Bericht.getStyledDocument().getFont(zeichen(wieder, 19)).getFamily());
    // Bold kept after reopening shows that the per-word formats are also stored with the report.
    assertTrue(StyleConstants.isBold(zeichen(wieder, 1)));
  }

  @Test
  void textlinkKnuepfenUndFolgen() throws Exception {
    karte("z:quelle", "Zettel", "Quelle", "siehe dort", "Quelle");
    karte("z:ziel", "Zettel", "Ziel", "das Ziel", "Ziel");
    JZettel z = TestProgramm.oeffne("z:quelle");
    // F2 asks for the keyword and inserts it as [key] in the link style
    TestProgramm.aufEdt(() -> z.Bericht.setCaretPosition(10));
    Thread antwort = TestProgramm.antworteText("z:ziel");
    // F2 asks for the keyword in a modal input dialog, so the key press is posted; antworteText
    // types "z:ziel" and presses OK.
    SwingUtilities.invokeLater(() -> taste(z.Bericht, KeyEvent.VK_F2, 0));
    antwort.join(20000);
    TestProgramm.warte(() -> bericht(z).startsWith("siehe dort[z:ziel]"));
    // Offset 13 lies inside "[z:ziel]", which starts at 10; its blue foreground marks the link
    // style.
    assertEquals(Color.blue, StyleConstants.getForeground(zeichen(z, 13)));

    // a plain left press on the link opens the card it names
    TestProgramm.aufEdt(() -> druecke(z.Bericht, 13));
    assertTrue(JSynapsen.Zeiger.contains("z:ziel"));
    // ZeigFen gives the window of the newly opened card at the index of its keyword in Zeiger.
    JZettel ziel = (JZettel) JSynapsen.ZeigFen.elementAt(JSynapsen.Zeiger.indexOf("z:ziel"));
    assertTrue(bericht(ziel).startsWith("das Ziel"));
  }

  @Test
  void verknuepfungenZeigenUndOeffnen() throws Exception {
    // Both cards carry the headword "Gemeinsam", so z:a's tree shows that headword with z:b as its
    // leaf.
    karte("z:a", "Zettel", "A", "a", "Gemeinsam");
    karte("z:b", "Zettel", "B", "b", "Gemeinsam");
    JZettel z = TestProgramm.oeffne("z:a");
    JTree baum = TestProgramm.feld(z, "LinkListe");
    DefaultMutableTreeNode wurzel = (DefaultMutableTreeNode) baum.getModel().getRoot();
    assertEquals(1, wurzel.getChildCount());
    DefaultMutableTreeNode kopf = (DefaultMutableTreeNode) wurzel.getChildAt(0);
    assertEquals("Gemeinsam", kopf.getUserObject());
    DefaultMutableTreeNode blatt = (DefaultMutableTreeNode) kopf.getChildAt(0);
    assertEquals("z:b", blatt.getUserObject());

    // a double click on the leaf opens its card
    TestProgramm.aufEdt(() -> {
      // The tab at index 1 is brought forward before the tree gets its selection and double click.
      z.ZettelPanel.setSelectedIndex(1);
      baum.setSelectionPath(new TreePath(blatt.getPath()));
      // doppelklick clicks on the bounds of the selected path, the z:b leaf.
      doppelklick(baum);
    });
    assertTrue(JSynapsen.Zeiger.contains("z:b"));
  }

  @Test
  void schlagworteMitF1SammelnUndVerzetteln() throws Exception {
    karte("z:sammeln", "Zettel", "Sammeln", "Erkenntnis und Methode", "Sammeln");
    JZettel z = TestProgramm.oeffne("z:sammeln");
    TestProgramm.aufEdt(() -> {
      // "Erkenntnis" is offsets 0–10 and "Methode" 15–22; each F1 press adds the current selection
      // to Schlag.
      z.Bericht.select(0, 10);
      taste(z.Bericht, KeyEvent.VK_F1, 0);
      z.Bericht.select(15, 22);
      taste(z.Bericht, KeyEvent.VK_F1, 0);
    });
    assertEquals(2, z.Schlag.getSize());
    // closing with collected words asks first; "no" keeps the card open
    Thread nein = TestProgramm.antworte(JOptionPane.NO_OPTION);
    // Closing with collected words opens a yes/no question, so the click is posted and the thread
    // answers no.
    SwingUtilities.invokeLater(() -> knopf(z, "Label_Schliessen").doClick());
    nein.join(20000);
    // Lets the events after the answer run, so isShowing reflects the outcome.
    TestProgramm.aufEdt(() -> { });
    assertTrue(z.isShowing());
    // "Schlagworte" opens the headword dialog with the collected words; Verzetteln stores them
    SwingUtilities.invokeLater(() -> knopf(z, "KnopfSchlagworte").doClick());
    // The headword dialog opens on its own schedule; the test waits until it shows.
    JStiche stiche = warteAufFenster(JStiche.class);
    TestProgramm.aufEdt(() -> knopf(stiche, "KnopfStich_Verzetteln").doClick());
    TestProgramm.warte(() -> !stiche.isShowing());
    // Verzetteln stores one desc_conns row per collected word, with this card's keyword.
    assertEquals(1, TestProgramm.zahl("SELECT COUNT(*) FROM desc_conns WHERE keyword = 'z:sammeln' AND headword = 'Erkenntnis'"));
    assertEquals(1, TestProgramm.zahl("SELECT COUNT(*) FROM desc_conns WHERE keyword = 'z:sammeln' AND headword = 'Methode'"));
    // After storing, the card's collected list is empty.
    assertEquals(0, z.Schlag.getSize());
  }

  @Test
  void suchenWeitersuchenEinfuegenUndKopierenMitNachweis() throws Exception {
    // "und" occurs at offsets 4 and 13 of "Rot und Blau und Grün".
    karte("z:suche", "Zettel", "Suche", "Rot und Blau und Grün", "Suche");
    JZettel z = TestProgramm.oeffne("z:suche");
    Thread antwort = TestProgramm.antworteText("und");
    // Ctrl-F asks for the search text in a modal input dialog, so the key press is posted.
    SwingUtilities.invokeLater(() -> taste(z.Bericht, KeyEvent.VK_F, InputEvent.CTRL_MASK));
    antwort.join(20000);
    TestProgramm.warte(() -> "und".equals(z.Bericht.getSelectedText()));
    assertEquals(4, z.Bericht.getSelectionStart());
    // F3 searches again from the current hit and finds the second "und".
    TestProgramm.aufEdt(() -> taste(z.Bericht, KeyEvent.VK_F3, 0));
    assertEquals(13, z.Bericht.getSelectionStart());

    // Ctrl-Y: the selection with its source on the clipboard
    TestProgramm.aufEdt(() -> {
      // With index 0 in BoxWahl, the expected text is the selection, ", vgl. ", and the keyword in
      // braces with its colon turned into a comma.
      JSynapsen.Biblio.BoxWahl.setSelectedIndex(0);
      z.Bericht.select(0, 3);
      taste(z.Bericht, KeyEvent.VK_Y, InputEvent.CTRL_MASK);
    });
    assertEquals("Rot, vgl. {z,suche}", TestProgramm.zwischenablage());

    // paste (Meta-V) inserts the clipboard's text at the caret and empties the clipboard
    Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection("Gelb "), null);
    // Meta-V, not Ctrl-V, is the shortcut this report reacts to for pasting here.
    TestProgramm.aufEdt(() -> {
      z.Bericht.setCaretPosition(0);
      taste(z.Bericht, KeyEvent.VK_V, InputEvent.META_MASK);
    });
    assertTrue(bericht(z).startsWith("Gelb Rot und Blau"));
    // After pasting, the clipboard holds an empty string.
    assertEquals("", TestProgramm.zwischenablage());
  }

  @Test
  void berichtAlsRtfSpeichernUndRtfDateiEinfuegen() throws Exception {
    karte("z:datei", "Zettel", "Datei", "Anfang Ende", "Datei");
    JZettel z = TestProgramm.oeffne("z:datei");
    // The old file is deleted so that a length above zero proves this run wrote it.
    File datei = new File("bericht_test.rtf").getCanonicalFile();
    datei.delete();
    // The save menu item opens a modal file chooser, so the click is posted.
    SwingUtilities.invokeLater(() -> menuePunkt(z, "Menu_Bericht_als_Datei_speichern").doClick());
    waehle(datei);
    TestProgramm.warte(() -> datei.length() > 0);
    DefaultStyledDocument gelesen = new DefaultStyledDocument();
    // Read back with Swing's RTF kit into a fresh document; trim drops the line break at the
    // document's end.
    new RTFEditorKit().read(new java.io.FileInputStream(datei), gelesen, 0);
    assertEquals("Anfang Ende", gelesen.getText(0, gelesen.getLength()).trim());

    // the saved file, added again, is appended to the report
    SwingUtilities.invokeLater(() -> menuePunkt(z, "Menu_Datei_hinzu").doClick());
    // The same file chosen through Menu_Datei_hinzu is appended to the report after a line break.
    waehle(datei);
    TestProgramm.warte(() -> bericht(z).trim().equals("Anfang Ende\nAnfang Ende"));
  }

  @Test
  void bibliographierenUndBesorgenMerken() throws Exception {
    karte("buch:1999", "BOOK", "Ein Buch", "gelesen", "Buch");
    JZettel z = TestProgramm.oeffne("buch:1999");
    // The check box is private in JZettel, so it is read by reflection.
    JCheckBox biblio = TestProgramm.feld(z, "BiblioCheck");
    assertFalse(biblio.isSelected());
    TestProgramm.aufEdt(() -> biblio.doClick());
    // Ticking the box adds a prefs row for the card in project arrangement under bibform
    // defaultBiblio.
    assertEquals(1, TestProgramm.zahl("SELECT COUNT(*) FROM prefs WHERE project = 'arrangement' AND bibform = 'defaultBiblio' AND keyword = 'buch:1999'"));
    TestProgramm.aufEdt(() -> z.BesorgCheck.doClick());
    // The Besorg box writes 1 into the card's bes column.
    assertEquals(1, TestProgramm.zahl("SELECT bes FROM desc_biblio WHERE keyword = 'buch:1999'"));
    // both show again on the next opening
    TestProgramm.aufEdt(() -> knopf(z, "Label_Schliessen").doClick());
    // The reopened card reads both states from the database.
    JZettel wieder = TestProgramm.oeffne("buch:1999");
    assertTrue(((JCheckBox) TestProgramm.feld(wieder, "BiblioCheck")).isSelected());
    assertTrue(wieder.BesorgCheck.isSelected());
    TestProgramm.aufEdt(() -> {
      ((JCheckBox) TestProgramm.feld(wieder, "BiblioCheck")).doClick();
      wieder.BesorgCheck.doClick();
    });
    // Unticking removes every prefs row of the keyword, and bes goes back to 0.
    assertEquals(0, TestProgramm.zahl("SELECT COUNT(*) FROM prefs WHERE keyword = 'buch:1999'"));
    assertEquals(0, TestProgramm.zahl("SELECT bes FROM desc_biblio WHERE keyword = 'buch:1999'"));
  }

  @Test
  void beschreibungJedesTypsBearbeitenUndKarteLoeschen() throws Exception {
    // formen and typen are parallel: the form class at index i is the one the Editieren button
    // opens for the type at index i.
    Class<?>[] formen = {JDescBook.class, JDescArticle.class, JDescInbook.class, JDescIncoll.class,
        JDescProceedings.class, JDescMovie.class, JDescAudio.class, JDescWWW.class, JDescImage.class};
    String[] typen = {"BOOK", "ARTICLE", "INBOOK", "INCOLLECTION", "INPROCEEDINGS", "MOVIE", "AUDIO", "WWW", "IMAGE"};
    for (int i = 0; i < typen.length; i++) {
      String key = "autor" + i + ":2001";
      // Each type gets its own keyword and headword, so the cards do not link to each other.
      karte(key, typen[i], "Alter Titel", "Bericht", "Typ" + i);
      JZettel z = TestProgramm.oeffne(key);
      // Posted because the click opens the form, which the next line then waits for.
      SwingUtilities.invokeLater(() -> knopf(z, "Label_Editieren").doClick());
      JDesc form = (JDesc) warteAufFenster(formen[i]);
      // The type name serves as the failure message, to show which form broke.
      assertEquals("Alter Titel", form.FeldTitel.getText(), typen[i]);
      TestProgramm.aufEdt(() -> {
        form.FeldTitel.setText("Neuer Titel");
        form.KnopfSpeichern.doClick();
      });
      // Saving updates both the database and the still-open card's title field.
      assertEquals("Neuer Titel", spalte("title", key), typen[i]);
      assertEquals("Neuer Titel", z.FeldTitle.getText(), typen[i]);
      // The form is disposed at once, since the cleanup runs only after the whole loop.
      TestProgramm.aufEdt(() -> form.dispose());
    }

    karte("z:weg", "Zettel", "Weg", "fort damit", "Weg");
    JZettel weg = TestProgramm.oeffne("z:weg");
    Thread ja = TestProgramm.antworte(JOptionPane.YES_OPTION);
    // Deleting asks first; the click is posted and the thread answers yes.
    SwingUtilities.invokeLater(() -> knopf(weg, "Knopf_Loeschen").doClick());
    ja.join(20000);
    // The deleted card's window closes; its desc_biblio row and desc_conns rows must both be gone.
    TestProgramm.warte(() -> !weg.isDisplayable());
    assertEquals(0, TestProgramm.zahl("SELECT COUNT(*) FROM desc_biblio WHERE keyword = 'z:weg'"));
    assertEquals(0, TestProgramm.zahl("SELECT COUNT(*) FROM desc_conns WHERE keyword = 'z:weg'"));
  }

  // ---------------------------------------------------------------- links tab (issue 7 items 6-8)

  @Test
  void verknuepfungslisteRegelnUndKlicks() throws Exception {
    // a card without links shows the placeholder leaf, and a double click on it opens nothing
    karte("z:allein", "Zettel", "Allein", "ohne [z:link] Links");
    // No headwords are seeded for this card, so its tree holds only the placeholder leaf.
    JZettel z = TestProgramm.oeffne("z:allein");
    JTree baum = TestProgramm.feld(z, "LinkListe");
    DefaultMutableTreeNode wurzel = (DefaultMutableTreeNode) baum.getModel().getRoot();
    assertEquals(1, wurzel.getChildCount());
    DefaultMutableTreeNode platzhalter = (DefaultMutableTreeNode) wurzel.getChildAt(0);
    // The number of open cards before the double click; an opened card would raise it.
    int offen = JSynapsen.Zeiger.size();
    TestProgramm.aufEdt(() -> {
      baum.setSelectionPath(new TreePath(platzhalter.getPath()));
      doppelklick(baum);
    });
    assertEquals(offen, JSynapsen.Zeiger.size());

    // a press in the tree does not follow a link at the report's caret
    karte("z:link", "Zettel", "Link", "verlinkt", "Link");
    // The text "z:link" (offsets 6–12 of "ohne [z:link] Links") gets the hyperlink style, and the
    // caret sits inside it at 8. The mouse press is then handed only to the tree's listeners. The
    // z:link card was seeded just before, so a followed link would have opened a real card.
    TestProgramm.aufEdt(() -> {
      z.Bericht.getStyledDocument().setCharacterAttributes(6, 6, z.Bericht.getStyle("hyperlink"), false);
      z.Bericht.setCaretPosition(8);
      MouseEvent e = new MouseEvent(baum, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
          InputEvent.BUTTON1_MASK, 5, 5, 1, false, MouseEvent.BUTTON1);
      for (java.awt.event.MouseListener l : baum.getMouseListeners()) l.mousePressed(e);
    });
    assertFalse(JSynapsen.Zeiger.contains("z:link"));

    // an unregistered copy lists five headwords and says that the list is incomplete
    String[] koepfe = {"K1", "K2", "K3", "K4", "K5", "K6"};
    // Both cards share all six headwords, so z:viele links to z:andere under six heads.
    karte("z:viele", "Zettel", "Viele", "viele", koepfe);
    karte("z:andere", "Zettel", "Andere", "andere", koepfe);
    JZettel[] unreg = new JZettel[1];
    // Built directly with false as the first constructor argument, where oeffne passes
    // JSynapsen.registriert.
    TestProgramm.aufEdt(() -> unreg[0] = new JZettel(false, "z:viele"));
    JTree liste = TestProgramm.feld(unreg[0], "LinkListe");
    DefaultMutableTreeNode w = (DefaultMutableTreeNode) liste.getModel().getRoot();
    // The root's first child is the notice that the list is incomplete.
    assertEquals(JSynapsen.messages.getString("Label_Liste_der_Links_ist_unvoll"),
        ((DefaultMutableTreeNode) w.getChildAt(0)).getUserObject());
    assertEquals(7, w.getChildCount());
  }

  // ---------------------------------------------------------------- helpers

  /** Seeds a card: a desc_biblio row with the report as RTF and text, and its headwords. */
  static void karte(String key, String typ, String titel, String bericht, String... koepfe) throws Exception {
    // The report is written into a plain styled document and saved as RTF by Swing's kit; the
    // plain text goes to report, the RTF to bericht.
    DefaultStyledDocument doc = new DefaultStyledDocument();
    doc.insertString(0, bericht, null);
    ByteArrayOutputStream rtf = new ByteArrayOutputStream();
    new RTFEditorKit().write(rtf, doc, 0, doc.getLength());
    PreparedStatement p = JSynapsen.serverConnection.prepareStatement(
        "INSERT INTO desc_biblio(keyword,type,author,title,publisher,address,edition,url,location,year,report,bericht,datum,bes) "
            + "VALUES(?,?,'Autor',?,'Verlag','Ort','2','http://x.org','Bibliothek','2001',?,?,CURRENT_DATE,0)");
    p.setString(1, key);
    p.setString(2, typ);
    p.setString(3, titel);
    p.setString(4, bericht);
    // ISO-8859-1 maps each RTF byte to exactly one character, so the stored string holds the bytes
    // unchanged.
    p.setString(5, rtf.toString("ISO-8859-1"));
    p.executeUpdate();
    p.close();
    // One desc_conns row per headword; none when no headwords are given.
    for (String k : koepfe) {
      p = JSynapsen.serverConnection.prepareStatement("INSERT INTO desc_conns(headword,keyword) VALUES(?,?)");
      p.setString(1, k);
      p.setString(2, key);
      p.executeUpdate();
      p.close();
    }
  }

  static String bericht(JZettel z) {
    try {
      return z.Bericht.getStyledDocument().getText(0, z.Bericht.getStyledDocument().getLength());
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * The attributes of the character run that contains the offset.
   */
  static AttributeSet zeichen(JZettel z, int pos) {
    return z.Bericht.getStyledDocument().getCharacterElement(pos).getAttributes();
  }

  static String spalte(String spalte, String key) throws Exception {
    // The column name is put into the SQL text, the keyword is bound; the row is expected to
    // exist.
    PreparedStatement p = JSynapsen.serverConnection.prepareStatement("SELECT " + spalte + " FROM desc_biblio WHERE keyword = ?");
    p.setString(1, key);
    ResultSet rs = p.executeQuery();
    rs.next();
    String s = rs.getString(1);
    p.close();
    return s;
  }

  /** The button of the window whose text is the bundle's text for key. */
  static AbstractButton knopf(Container c, String key) {
    String text = JSynapsen.messages.getString(key);
    // The bundle text doubles as the failure message when no such button is found.
    AbstractButton b = TestProgramm.knopf(c, text);
    assertNotNull(b, text);
    return b;
  }

  /** An item of the report's popup menu, by bundle key or by its own text. */
  static JMenuItem menuePunkt(JZettel z, String key) {
    // Texts without a bundle key, such as the point sizes, are matched as they are.
    String text = JSynapsen.messages.containsKey(key) ? JSynapsen.messages.getString(key) : key;
    // Only items inside the popup's submenus are searched; an item placed directly in the popup is
    // not found.
    for (Component m : z.pop.getComponents()) {
      if (m instanceof JMenu) {
        for (Component i : ((JMenu) m).getMenuComponents()) {
          if (i instanceof JMenuItem && text.equals(((JMenuItem) i).getText())) return (JMenuItem) i;
        }
      }
    }
    throw new AssertionError("no menu item " + text);
  }

  static void taste(Component c, int code, int mod) {
    // Only the key press is sent, with no typed character; the report's shortcuts respond to the
    // press. dispatchEvent handles it at once on the calling thread.
    c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), mod, code, KeyEvent.CHAR_UNDEFINED));
  }

  /** A plain left press on the report at the text offset, as the mouse gives it. */
  static void druecke(javax.swing.JTextPane p, int pos) {
    try {
      // The bounds of the character at pos; one pixel in from its left edge and halfway down, the
      // press maps back to that offset.
      Rectangle r = p.modelToView2D(pos).getBounds();
      p.dispatchEvent(new MouseEvent(p, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
          InputEvent.BUTTON1_MASK, r.x + 1, r.y + r.height / 2, 1, false, MouseEvent.BUTTON1));
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  static void doppelklick(JTree t) {
    // getPathBounds gives null when nothing is selected, and then the click goes to (1, 1).
    Rectangle r = t.getPathBounds(t.getSelectionPath());
    int x = r == null ? 1 : r.x + 2;
    int y = r == null ? 1 : r.y + 2;
    for (java.awt.event.MouseListener l : t.getMouseListeners()) {
      // clickCount 2 makes the tree's click listeners treat it as a double click.
      l.mouseClicked(new MouseEvent(t, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(),
          InputEvent.BUTTON1_MASK, x, y, 2, false, MouseEvent.BUTTON1));
    }
  }

  /** Focus gained or lost as the focus manager reports it to the component's listeners. */
  static void fokus(Component c, int art) {
    FocusEvent e = new FocusEvent(c, art);
    for (java.awt.event.FocusListener l : c.getFocusListeners()) {
      // No focus really moves; only the listeners hear of it.
      if (art == FocusEvent.FOCUS_GAINED) l.focusGained(e); else l.focusLost(e);
    }
  }

  /** Chooses the file in the file chooser that shows up. */
  static void waehle(File datei) throws Exception {
    TestProgramm.waehleDatei(datei).join(20000);
    // frage stays null unless the answering thread found a chooser within 20 s.
    assertNotNull(TestProgramm.frage, "no file chooser");
  }

  @SuppressWarnings("unchecked")
  static <T> T warteAufFenster(Class<T> typ) throws Exception {
    long ende = System.currentTimeMillis() + 20000;
    while (System.currentTimeMillis() < ende) {
      for (Window w : Window.getWindows()) {
        if (typ.isInstance(w) && w.isShowing()) {
          // An empty event-thread task once the window shows lets its pending setup events run
          // before the caller uses it.
          TestProgramm.aufEdt(() -> { });
          return (T) w;
        }
      }
      Thread.sleep(50);
    }
    // Fails after 20 s without a showing window of that type.
    throw new AssertionError("no window " + typ.getName());
  }
}
