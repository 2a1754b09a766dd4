/*
 * Attaches files to a card's text archive through the program's own windows and checks the outcome
 * in the etexte table and in the viewer. Cards are seeded straight into desc_biblio by karte and
 * opened with TestProgramm.oeffne. haengeAn then posts the click that opens the file chooser,
 * while TestProgramm's background threads pick the file and answer the question that follows.
 * Results are read back with feldAusEtexte (columns uri and texte) and from the viewer's text area
 * or image canvas. All tests share one program start and one fresh database, so each test uses its
 * own card keywords.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Job 10 of shared/JOBS.md: the text archive of a card. A file is attached through the card's
 * file chooser (driven here as a user would), shown in the viewer (the stand-in in
 * stubs/multivalent), its text extracted into etexte for the full-text search, and detached.
 */
public class TextarchivTest {

  /**
   * Canonical, so File.getPath of any file built on it is absolute; the tests compare that path
   * with the uri column.
   */
  static File ordner;

  @BeforeAll
  static void start() throws Exception {
    // Runs once for the whole class: a fresh copy of the database and a JSynapsen built on the
    // event thread with German texts. Bundle lookups in the tests therefore yield the German
    // labels the buttons carry.
    TestProgramm.starte("de");
    ordner = new File("archivtest").getCanonicalFile();
    // The generated files land here; files left by an earlier run are overwritten, since pdf and
    // schreibe open them anew.
    ordner.mkdirs();
  }

  @AfterEach
  void aufraeumen() throws Exception {
    // Only these window kinds are disposed; schliesse also empties Zeiger and ZeigFen, so a card
    // left open does not count as open in the next test.
    TestProgramm.schliesse(JZettel.class, JDialog.class, JRegister.class);
  }

  // ---------------------------------------------------------------- job 10

  @Test
  void pdfAnhaengenZeigenAuszugSuchenUndLoesen() throws Exception {
    // Only the second page holds "Luhmann", so finding that word in etexte shows that text beyond
    // the first page was extracted.
    File pdf = pdf("aufsatz.pdf", "Erste Seite ueber Zettelkasten", "Zweite Seite nennt Luhmann");
    karte("luhmann:1981", "BOOK");
    JZettel z = TestProgramm.oeffne("luhmann:1981");
    haengeAn(z, pdf, true);
    // The extracted text can arrive after haengeAn returns, so the test polls for the row instead
    // of reading it once.
    TestProgramm.warte(() -> texte("luhmann:1981") != null && texte("luhmann:1981").contains("Luhmann"));
    // The file lies in ordner, not under an archive root, so the full path is stored.
    assertEquals(pdf.getPath(), uri("luhmann:1981"));
    assertTrue(texte("luhmann:1981").contains("Zettelkasten"));
    JBrowser b = z.Browser;
    // The viewer window opens on its own schedule; its text is read only once it shows.
    TestProgramm.warte(() -> b.isShowing());
    assertTrue(ansicht(b).getText().contains("Erste Seite ueber Zettelkasten"));

    // the full-text search finds the card by a word of its file
    TestProgramm.aufEdt(() -> z.Browser.beendeBrowser());
    // Closing the card removes its keyword from Zeiger, so finding it there after the search shows
    // that the search opened it again.
    TestProgramm.aufEdt(() -> knopfMitText(z, JSynapsen.messages.getString("Label_Schliessen")).doClick());
    JSuchen suche = JSynapsen.Suche;
    // The choice, the word and the click run in one event-thread task, so the search has finished
    // when aufEdt returns and Zeiger can be checked at once.
    TestProgramm.aufEdt(() -> {
      suche.LabReport.setSelectedIndex(1);
      suche.FeldReport.setText("Luhmann");
      suche.KnopfSuche.doClick();
    });
    assertTrue(JSynapsen.Zeiger.contains("luhmann:1981"));

    // the card found opens with its file: the arrow shows it in the viewer
    JZettel wieder = (JZettel) JSynapsen.ZeigFen.elementAt(JSynapsen.Zeiger.indexOf("luhmann:1981"));
    // ZeigFen holds each open card's window at the same index as its keyword in Zeiger. klicke
    // hands a plain left click straight to the etAnzeige label's listeners, which shows the file.
    TestProgramm.aufEdt(() -> klicke(TestProgramm.feld(wieder, "etAnzeige"), InputEvent.BUTTON1_MASK));
    assertTrue(wieder.Browser.isShowing());
    // Text from the second page proves the viewer shows the whole document, not just its first
    // page.
    assertTrue(ansicht(wieder.Browser).getText().contains("Zweite Seite nennt Luhmann"));

    // detaching (any click but a plain left one) removes the link after asking
    Thread ja = TestProgramm.antworte(JOptionPane.YES_OPTION);
    // Posted with invokeLater because the right click opens a modal confirmation; aufEdt would
    // block until it was answered. The answering thread was started just before, so it is already
    // watching.
    SwingUtilities.invokeLater(() -> klicke(TestProgramm.feld(wieder, "etSignal"), InputEvent.BUTTON3_MASK));
    ja.join(20000);
    // The delete can happen after the pane closes, so the count is polled.
    TestProgramm.warte(() -> TestProgramm.zahl("SELECT COUNT(*) FROM etexte WHERE keyword = 'luhmann:1981'") == 0);
    // The empty task runs after any events queued before it, so the label's state is final when it
    // is read.
    TestProgramm.aufEdt(() -> { });
    assertFalse(((javax.swing.JLabel) TestProgramm.feld(wieder, "etAnzeige")).isEnabled());
    // Detaching only drops the link; the file on disk stays.
    assertTrue(pdf.exists());
  }

  @Test
  void betrachterBlaetternZoomenSuchenKopierenVerschlagworten() throws Exception {
    // Forty extra lines per page make each page taller than the viewport after the resize below,
    // so paging has to scroll.
    String fuell = "\nZeile".repeat(40);
    File pdf = pdf("drei.pdf", "Alpha Seite eins" + fuell, "Beta Seite zwei" + fuell, "Gamma Seite drei" + fuell);
    karte("drei:2000", "BOOK");
    JZettel z = TestProgramm.oeffne("drei:2000");
    // No extraction here; the archive text is written later only by the viewer's own button.
    haengeAn(z, pdf, false);
    JBrowser b = z.Browser;
    TestProgramm.warte(() -> b.isShowing());
    JTextArea text = ansicht(b);
    // The scroll pane around the text area; its viewport position tells which page is in view.
    JScrollPane rollen = (JScrollPane) SwingUtilities.getAncestorOfClass(JScrollPane.class, text);
    // issue 10 item 3: at the default size the toolbar does not wrap, every button is in view
    javax.swing.JPanel leiste = TestProgramm.feld(b, "KnopfPanel");
    // Checked at the viewer's default size, before the resize; each component is cast to JButton
    // to use its text as the failure message.
    TestProgramm.aufEdt(() -> {
      for (java.awt.Component k : leiste.getComponents()) {
        assertTrue(new java.awt.Rectangle(leiste.getSize()).contains(k.getBounds()), ((javax.swing.JButton) k).getText());
      }
    });
    TestProgramm.aufEdt(() -> {
      // A fixed small size keeps the viewport shorter than a page, so ">" and "<" must move the
      // view.
      b.setSize(600, 300);
      b.validate();
    });

    // > shows the next page, < the one before; a click adds no listener to its button (issue 14)
    int vor = knopfMitText(b, ">").getActionListeners().length, zurueck = knopfMitText(b, "<").getActionListeners().length;
    // The empty task that follows lets any scrolling queued by the click finish before the
    // position is read.
    TestProgramm.aufEdt(() -> knopfMitText(b, ">").doClick());
    TestProgramm.aufEdt(() -> { });
    int seite2 = rollen.getViewport().getViewPosition().y;
    assertTrue(seite2 > 0);
    // The point two pixels below the viewport's top falls in the first visible line; its text
    // offset must equal the offset of "Beta", the start of page two.
    assertEquals(text.getText().indexOf("Beta"), text.viewToModel2D(new Point(0, seite2 + 2)));
    TestProgramm.aufEdt(() -> knopfMitText(b, "<").doClick());
    TestProgramm.aufEdt(() -> { });
    assertTrue(rollen.getViewport().getViewPosition().y < seite2);
    // The listener counts were taken before any click; a click that registered another listener
    // would raise them.
    assertEquals(vor, knopfMitText(b, ">").getActionListeners().length);
    assertEquals(zurueck, knopfMitText(b, "<").getActionListeners().length);

    // zoom + enlarges the text, zoom - makes it smaller again
    float vorher = text.getFont().getSize2D();
    // Each zoom is compared by the text area's font size, read right after the click.
    TestProgramm.aufEdt(() -> knopfMitText(b, "Zoom +").doClick());
    float groesser = text.getFont().getSize2D();
    assertTrue(groesser > vorher);
    TestProgramm.aufEdt(() -> knopfMitText(b, "Zoom -").doClick());
    assertTrue(text.getFont().getSize2D() < groesser);

    // search selects the hit; copy puts it on the clipboard; Verzetteln collects it as headword
    Thread antwort = TestProgramm.antworteText("gamma");
    // The search asks for its text in a modal input dialog, hence invokeLater. The answer is
    // "gamma" in lower case while the expected selection is "Gamma", so the test requires a search
    // that ignores case.
    SwingUtilities.invokeLater(() -> knopfMitText(b, JSynapsen.messages.getString("Suchen")).doClick());
    antwort.join(20000);
    TestProgramm.warte(() -> "Gamma".equals(text.getSelectedText()));
    // Copy takes the current selection, the "Gamma" the search just selected.
    TestProgramm.aufEdt(() -> knopfMitText(b, JSynapsen.messages.getString("KnopfCopy")).doClick());
    assertEquals("Gamma", TestProgramm.zwischenablage());
    // Verzetteln adds the selected word to the card's Schlag list, not to the database.
    TestProgramm.aufEdt(() -> knopfMitText(b, JSynapsen.messages.getString("KnopfStich_Verzetteln")).doClick());
    assertTrue(z.Schlag.contains("Gamma"));

    // the viewer's own button takes the text into the archive
    Thread ja = TestProgramm.antworte(JOptionPane.YES_OPTION);
    // The button with the bundle text for WeiterSuchen asks before storing; the thread started
    // just before answers yes, and the modal question is why the click is posted with invokeLater.
    SwingUtilities.invokeLater(() -> knopfMitText(b, JSynapsen.messages.getString("WeiterSuchen")).doClick());
    ja.join(20000);
    // Text from the third page confirms that the whole document, not just the selection, went into
    // etexte.
    TestProgramm.warte(() -> texte("drei:2000") != null && texte("drei:2000").contains("Gamma Seite drei"));
  }

  @Test
  void htmlUndTextAnhaengenUndAuszug() throws Exception {
    File html = new File(ordner, "seite.html");
    // Umlauts in the HTML check that the extracted text keeps them after decoding; the markup tags
    // must not be stored.
    schreibe(html, "<html><body><h1>Kopf</h1><p>Grüße aus dem Netz</p></body></html>");
    File txt = new File(ordner, "notiz.txt");
    schreibe(txt, "Schlichte Notiz über Bücher");
    // The HTML file goes to a WWW card, the text file to a BOOK card; both are documents, so
    // haengeAn answers the extraction question.
    karte("netz:2005", "WWW");
    karte("notiz:2006", "BOOK");
    JZettel z = TestProgramm.oeffne("netz:2005");
    haengeAn(z, html, true);
    TestProgramm.warte(() -> texte("netz:2005") != null && texte("netz:2005").contains("Grüße aus dem Netz"));
    assertFalse(texte("netz:2005").contains("<p>"));
    JZettel n = TestProgramm.oeffne("notiz:2006");
    haengeAn(n, txt, true);
    TestProgramm.warte(() -> texte("notiz:2006") != null && texte("notiz:2006").contains("Schlichte Notiz über Bücher"));
    // A plain text file is shown unchanged; trim ignores whitespace around it in the view.
    assertEquals("Schlichte Notiz über Bücher", ansicht(n.Browser).getText().trim());
  }

  @Test
  void bildAnhaengenZeigenUndZoomen() throws Exception {
    File png = new File(ordner, "bild.png");
    // A 120×80 black image with one red pixel at (10, 10), used below to find where the canvas
    // draws the image.
    BufferedImage bild = new BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB);
    bild.setRGB(10, 10, 0xff0000);
    ImageIO.write(bild, "png", png);
    karte("bild:1900", "IMAGE");
    JZettel z = TestProgramm.oeffne("bild:1900");
    // The false is never used: haengeAn asks no question for IMAGE cards.
    haengeAn(z, png, false);
    JBrowser b = z.Browser;
    TestProgramm.warte(() -> b.isShowing());
    // pictures are not offered for extraction: no question, no text
    assertEquals(png.getPath(), uri("bild:1900"));
    // The row exists (its uri was just read) but holds no text, so texte returns the column's
    // null.
    assertNull(texte("bild:1900"));
    JImageCanvas leinwand = b.canvas;
    assertEquals(80, b.image.getHeight(null));
    TestProgramm.aufEdt(() -> knopfMitText(b, "Zoom +").doClick());
    // The expected values fit a start zoom of 1.0, a factor of 1.2 for "+" and 0.8 for "-": 1.0 ×
    // 1.2 = 1.2, then 1.2 × 0.8 = 0.96, not back to 1.0.
    assertEquals(1.2, leinwand.getZoom(), 1e-9);
    TestProgramm.aufEdt(() -> knopfMitText(b, "Zoom -").doClick());
    assertEquals(0.96, leinwand.getZoom(), 1e-9);
    // the image shows: its red pixel is drawn on the canvas
    BufferedImage schirm = new BufferedImage(leinwand.getWidth(), leinwand.getHeight(), BufferedImage.TYPE_INT_RGB);
    TestProgramm.aufEdt(() -> {
      // At zoom 1.0 the image is drawn unscaled, so its pixels map one to one onto the canvas.
      leinwand.setZoom(1.0);
      leinwand.paint(schirm.getGraphics());
    });
    // The expected spot assumes the image is centred: for a 400-pixel-wide canvas, 400/2 − 120/2 +
    // 10 = 150; the y coordinate is found the same way with half the height, 40.
    int x = leinwand.getWidth() / 2 - 60 + 10;
    int y = leinwand.getHeight() / 2 - 40 + 10;
    // The mask drops the alpha byte that getRGB reports, leaving only the colour.
    assertEquals(0xff0000, schirm.getRGB(x, y) & 0xffffff);
  }

  // ---------------------------------------------------------------- issue 7 item 9

  @Test
  void auszugAusDateiAusserhalbDesArchivs() throws Exception {
    // with an archive root set, a file outside it is stored with its full path and extracted
    File wurzel = new File(ordner, "wurzel");
    wurzel.mkdirs();
    File innen = pdf("wurzel/innen.pdf", "Innen liegt Hegel");
    File aussen = pdf("aussen.pdf", "Aussen liegt Kant");
    // The address of the EtRoot prefs row is the archive root; the separator is appended so the
    // root is a full directory prefix.
    PreparedStatement p = JSynapsen.serverConnection.prepareStatement("UPDATE prefs SET address = ? WHERE project = 'EtRoot'");
    p.setString(1, wurzel.getPath() + File.separator);
    p.executeUpdate();
    p.close();
    // The database is shared by all tests, so the finally clears the root again even when an
    // assertion fails.
    try {
      karte("kant:1781", "BOOK");
      karte("hegel:1807", "BOOK");
      JZettel k = TestProgramm.oeffne("kant:1781");
      haengeAn(k, aussen, true);
      TestProgramm.warte(() -> texte("kant:1781") != null);
      // Outside the root, the uri keeps the absolute path.
      assertEquals(aussen.getPath(), uri("kant:1781"));
      assertTrue(texte("kant:1781").contains("Kant"));
      JZettel h = TestProgramm.oeffne("hegel:1807");
      haengeAn(h, innen, true);
      TestProgramm.warte(() -> texte("hegel:1807") != null);
      // Inside the root, the stored uri is relative: the root prefix is stripped, leaving
      // "innen.pdf".
      assertEquals("innen.pdf", uri("hegel:1807"));
      assertTrue(texte("hegel:1807").contains("Hegel"));
    } finally {
      JSynapsen.serverConnection.createStatement().executeUpdate("UPDATE prefs SET address = '' WHERE project = 'EtRoot'");
    }
  }

  // ---------------------------------------------------------------- helpers

  /** A PDF with one page per text, written with PDFBox. */
  static File pdf(String name, String... seiten) throws Exception {
    // The name may hold a subfolder, as in "wurzel/innen.pdf"; the folder must already exist.
    File f = new File(ordner, name);
    try (PDDocument d = new PDDocument()) {
      for (String s : seiten) {
        PDPage seite = new PDPage();
        d.addPage(seite);
        // Each page gets its own content stream, closed before the next page is added.
        try (PDPageContentStream cs = new PDPageContentStream(d, seite)) {
          cs.beginText();
          // Helvetica is one of the standard 14 fonts, so nothing is embedded.
          cs.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 14);
          // PDF coordinates start at the bottom left: text starts one inch (72 points) from the
          // left edge and 740 points up.
          cs.newLineAtOffset(72, 740);
          for (String zeile : s.split("\n")) {
            // showText takes no line breaks, so each line of the page text gets its own call, 16
            // points below the last.
            cs.showText(zeile);
            cs.newLineAtOffset(0, -16);
          }
          cs.endText();
        }
      }
      d.save(f);
    }
    return f;
  }

  static void schreibe(File f, String s) throws Exception {
    // Written as UTF-8 explicitly, so the umlauts do not depend on the platform's default charset.
    try (OutputStreamWriter w = new OutputStreamWriter(new FileOutputStream(f), StandardCharsets.UTF_8)) {
      w.write(s);
    }
  }

  static void karte(String key, String typ) throws Exception {
    // Only keyword and type vary; report and bericht hold the same plain word, and bes starts at
    // 0.
    PreparedStatement p = JSynapsen.serverConnection.prepareStatement(
        "INSERT INTO desc_biblio(keyword,type,author,title,publisher,address,edition,url,location,year,report,bericht,datum,bes) "
            + "VALUES(?,?,'Autor','Titel','Verlag','Ort','','http://x.org','Bibliothek','2001','Bericht','Bericht',CURRENT_DATE,0)");
    p.setString(1, key);
    p.setString(2, typ);
    p.executeUpdate();
    p.close();
  }

  /**
   * Attaches the file as a user does: a plain left click on the card's signal field opens the
   * file chooser, the file is chosen, and the question whether to take the text into the
   * archive is answered (only asked for documents).
   */
  static void haengeAn(JZettel z, File datei, boolean auszug) throws Exception {
    // Posted because the plain left click on etSignal opens the modal file chooser; waehleDatei
    // then picks the file from a background thread.
    SwingUtilities.invokeLater(() -> klicke(TestProgramm.feld(z, "etSignal"), InputEvent.BUTTON1_MASK));
    TestProgramm.waehleDatei(datei).join(20000);
    // frage is set only when the answering thread found a chooser, so null means none appeared
    // within 20 s.
    assertNotNull(TestProgramm.frage, "no file chooser");
    // The card's own type decides whether the extraction question comes, so images skip the
    // answer.
    if (!z.typ.equalsIgnoreCase("IMAGE")) {
      TestProgramm.antworte(auszug ? JOptionPane.YES_OPTION : JOptionPane.NO_OPTION).join(20000);
    }
    // The attach is done once the card has a viewer and its etAnzeige label is enabled; the empty
    // task then flushes the events queued after that.
    TestProgramm.warte(() -> z.Browser != null && ((javax.swing.JLabel) TestProgramm.feld(z, "etAnzeige")).isEnabled());
    TestProgramm.aufEdt(() -> { });
  }

  static void klicke(javax.swing.JComponent f, int knopf) {
    // clickCount 1 at (3, 3); any mask other than BUTTON1_MASK is reported as button 3, which the
    // card treats as detaching.
    MouseEvent e = new MouseEvent(f, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), knopf, 3, 3, 1, false,
        knopf == InputEvent.BUTTON1_MASK ? MouseEvent.BUTTON1 : MouseEvent.BUTTON3);
    // The listeners are called directly, not through the event queue, so no real mouse or window
    // focus is needed.
    for (MouseListener l : f.getMouseListeners()) l.mouseClicked(e);
  }

  /** The text view of the viewer. */
  static JTextArea ansicht(JBrowser b) {
    // The first JTextArea in the viewer's content, found depth first.
    return TestProgramm.finde(b.br, JTextArea.class);
  }

  /**
   * Matches only JButtons, with exactly the given text, and returns null when none is found.
   */
  static JButton knopfMitText(java.awt.Container c, String text) {
    if (c instanceof JButton && text.equals(((JButton) c).getText())) return (JButton) c;
    for (java.awt.Component k : c.getComponents()) {
      if (k instanceof java.awt.Container) {
        JButton b = knopfMitText((java.awt.Container) k, text);
        if (b != null) return b;
      }
    }
    return null;
  }

  static String texte(String key) {
    return feldAusEtexte("texte", key);
  }

  static String uri(String key) {
    return feldAusEtexte("uri", key);
  }

  static String feldAusEtexte(String spalte, String key) {
    try {
      PreparedStatement p = JSynapsen.serverConnection.prepareStatement("SELECT " + spalte + " FROM etexte WHERE keyword = ?");
      p.setString(1, key);
      ResultSet rs = p.executeQuery();
      // null when the card has no etexte row; a row whose column is NULL also gives null.
      String s = rs.next() ? rs.getString(1) : null;
      p.close();
      return s;
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }
}
