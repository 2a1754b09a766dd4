/*
 * Tests a card's print dialog. Before all tests, one card is saved whose report has ZEILEN lines,
 * each in its own colour, and its window is opened. Each test presses the card's Drucken button
 * through druckDialog, sets combo boxes, checkboxes or the font on the event thread, and then
 * reads back either the preview page images (vorschau, sammle, zeilen) or the text of the printed
 * PostScript pages (drucke). The tests share the static card and whatever print settings earlier
 * dialogs left stored, and schrift() clears the card's dialog before each test.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Point;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.print.DocFlavor;
import javax.print.PrintServiceLookup;
import javax.print.StreamPrintServiceFactory;
import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Job 11 of shared/JOBS.md: a card's print dialog (JZettelDruck, the card's "Drucken" button) with
 * JDocumentPrinter's plain and graphic (JDocument2D) preview and print, the page formats and the
 * font chooser (JFontWahl) of issue 4. What is printed goes to a PostScript print service in
 * place of a printer, so the text of every page can be read back.
 */
public class DruckTest {

  /**
   * Line i is recognised by the green value i of its colour, so this count must stay within 1..255
   * or farbe fails.
   */
  static final int ZEILEN = 90;
  static JZettel karte;

  @BeforeAll
  static void start() throws Exception {
    TestProgramm.starte("de");
    TestProgramm.aufEdt(() -> {
      JDescZettel z = new JDescZettel("neu");
      z.rightKeyword("Druckprobe");
      try {
        StyledDocument d = z.FeldReport.getStyledDocument();
        for (int i = 1; i <= ZEILEN; i++) {
          SimpleAttributeSet farbe = new SimpleAttributeSet();
          StyleConstants.setForeground(farbe, farbe(i));
          // Each line ends in "\n", so it is its own paragraph. The three block characters give it
          // a solid patch of its colour for the pixel scan in zeilen to find.
          d.insertString(d.getLength(), "Zeile " + i + " des Berichts über Übergänge \u2588\u2588\u2588\n", farbe);
        }
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
      z.KnopfSpeichern.doClick();
      // The saved card is opened by its key, which is "zettel:" followed by the lowercased topic.
      karte = new JZettel(JSynapsen.registriert, "zettel:druckprobe");
      karte.setVisible(true, new Point(20, 20));
    });
  }

  /** Each test opens a new print dialog on the stored settings, in a font PostScript keeps as text. */
  @BeforeEach
  void schrift() throws Exception {
    JSynapsen.getPrintFont();
    JSynapsen.setPrintFont(new Font("Dialog", Font.PLAIN, 12));
    // Without this, the next press of Drucken could show a dialog kept from the previous test
    // instead of one built from the stored settings.
    karte.dialog = null;
  }

  @AfterEach
  void aufraeumen() throws Exception {
    TestProgramm.aufEdt(() -> {
      // Only dialogs are disposed; the windows opened in start() stay open for every later test.
      for (Window w : Window.getWindows()) {
        if (w instanceof JDialog) w.dispose();
      }
    });
  }

  // ---------------------------------------------------------------- plain mode

  @Test
  void fliesstextVorschauUndDruckMitKopfUndSeitenzahlen() throws Exception {
    JZettelDruck d = druckDialog();
    TestProgramm.aufEdt(() -> {
      d.jComboBox1.setSelectedIndex(1);
      d.jComboBox3.setSelectedIndex(2);
      d.jCheckBox2.setSelected(true);
      d.jCheckBox3.setSelected(true);
    });
    // Index 2 of jComboBox3 selects this entry of currentPapers; the width check below treats it
    // as DIN A5.
    PageFormat a5 = (PageFormat) d.currentPapers.get(2);
    List<BufferedImage> vorschau = vorschau(d);
    assertTrue(vorschau.size() >= 3, "a long report takes several pages: " + vorschau.size());
    // The preview draws one pixel per point, rounded up. DIN A5's 148 mm is about 419.5 pt, so the
    // image is 420 pixels wide.
    assertEquals((int) Math.ceil(a5.getWidth()), vorschau.get(0).getWidth(), "DIN A5 sheets");

    // The print runs in a newly opened dialog, so the check depends on the choices made in d being
    // kept for the card.
    List<String> seiten = drucke(druckDialog());
    assertEquals(vorschau.size(), seiten.size(), "print has the pages of the preview");
    String datum = DateFormat.getDateInstance(DateFormat.LONG, JSynapsen.currentLocale).format(new Date());
    for (int i = 0; i < seiten.size(); i++) {
      assertTrue(seiten.get(i).startsWith(datum), "date header on page " + (i + 1) + ": " + seiten.get(i));
      assertTrue(seiten.get(i).contains((i + 1) + ", © Synapsen"), "page number in the footer of page " + (i + 1));
    }
    assertTrue(seiten.get(0).contains("Schlagworte: Druckprobe"), seiten.get(0));
    assertTrue(seiten.get(0).contains("Bericht:"), seiten.get(0));
    // zeilen lists each page's line numbers in order. A line split over two pages would appear
    // twice and a lost line not at all, so equality with 1..90 proves every line prints whole and
    // in sequence.
    assertEquals(eins(ZEILEN), zeilen(vorschau), "every report line on one page, in order");
  }

  // ---------------------------------------------------------------- graphic mode

  @Test
  void karteikartenVorschauUndDruckVerlierenKeineZeile() throws Exception {
    JZettelDruck d = druckDialog();
    // DIN A7 with a font larger than its preset: lines taller than 3% of the page
    TestProgramm.aufEdt(() -> {
      d.jComboBox1.setSelectedIndex(0);
      d.jComboBox3.setSelectedIndex(4);
      d.setCurrentFontSize(12);
      d.jComboBox2.setSelectedIndex(0);
      d.jCheckBox3.setSelected(true);
    });
    List<BufferedImage> vorschau = vorschau(d);
    assertTrue(vorschau.size() >= 3, "a long report takes several cards: " + vorschau.size());

    List<String> seiten = drucke(druckDialog());
    assertEquals(vorschau.size(), seiten.size(), "print has the pages of the preview");
    // issue 14: the keyword that wraps at full size is measured again at 70 % and printed whole
    assertTrue(seiten.get(0).startsWith("zettel:druckprobe"), seiten.get(0));
    // Continuation cards repeat the key with their number, so the third page (i = 2) starts with
    // "zettel:druckprobe (3)".
    for (int i = 1; i < seiten.size(); i++) {
      assertTrue(seiten.get(i).startsWith("zettel:druckprobe (" + (i + 1) + ")"), seiten.get(i));
    }
    assertEquals(eins(ZEILEN), zeilen(vorschau), "every report line on one page, in order");
  }

  // ---------------------------------------------------------------- font and options in prefs

  @Test
  void schriftUndOptionenBleibenInDenEinstellungen() throws Exception {
    JZettelDruck d = druckDialog();
    // The font button's label is "family, size", here the font set in schrift().
    AbstractButton schrift = TestProgramm.knopf(d, "Dialog, 12");
    assertNotNull(schrift, "the font button shows the stored font");

    TestProgramm.aufEdt(() -> {
      d.jComboBox1.setSelectedIndex(1);
      d.jComboBox3.setSelectedIndex(3);
      d.jCheckBox2.setSelected(false);
      d.jCheckBox3.setSelected(true);
    });
    waehleSchrift(schrift, "Serif", 17, true);
    assertEquals("Serif, 17", schrift.getText());
    // cancel keeps the font
    waehleSchrift(schrift, "Monospaced", 30, false);
    assertEquals("Serif, 17", schrift.getText());
    vorschau(d);

    karte.dialog = null;
    JZettelDruck neu = druckDialog();
    assertEquals(1, neu.jComboBox1.getSelectedIndex());
    assertEquals(3, neu.jComboBox3.getSelectedIndex());
    assertFalse(neu.jCheckBox2.isSelected());
    assertTrue(neu.jCheckBox3.isSelected());
    assertEquals("Serif", neu.currentFont.getName());
    assertEquals(17, neu.currentFont.getSize());
    assertNotNull(TestProgramm.knopf(neu, "Serif, 17"));
  }

  // ---------------------------------------------------------------- issue 14: own format

  @Test
  void eigenesFormatMitDezimalkomma() throws Exception {
    JZettelDruck d = druckDialog();
    // Fields are looked up by their component name.
    javax.swing.JTextField weite = TestProgramm.feld(d, "jTextField1"), hoehe = TestProgramm.feld(d, "jTextField2");
    TestProgramm.aufEdt(() -> {
      d.jComboBox3.setSelectedIndex(0);
      weite.setText("100,5");
      hoehe.setText("150,5");
      // both fields left: their focus-lost handlers, as when the user tabs on
      for (javax.swing.JTextField f : new javax.swing.JTextField[] {weite, hoehe}) {
        // Calling every focus-lost listener directly takes the typed values over just as leaving
        // the field would.
        for (java.awt.event.FocusListener l : f.getFocusListeners()) l.focusLost(new java.awt.event.FocusEvent(f, java.awt.event.FocusEvent.FOCUS_LOST));
      }
    });
    PageFormat eigen = (PageFormat) d.currentPapers.get(0);
    // Millimetres become points via 25.4 mm and 72 pt per inch. "100,5" is read as 100.5 mm, which
    // gives 284.88 pt, and 150.5 mm gives 426.61 pt.
    assertEquals(100.5 / 25.4 * 72, eigen.getWidth(), 0.01);
    assertEquals(150.5 / 25.4 * 72, eigen.getHeight(), 0.01);
  }

  // ---------------------------------------------------------------- no printer

  @Test
  void druckOhneDruckerZeigtDenFehler() throws Exception {
    // The test is skipped when a default printer exists, since pressing Drucken would then print
    // for real.
    assumeTrue(PrintServiceLookup.lookupDefaultPrintService() == null, "a printer is installed");
    JZettelDruck d = druckDialog();
    Thread t = TestProgramm.antworte(JOptionPane.OK_OPTION);
    TestProgramm.aufEdt(() -> TestProgramm.knopf(d, JSynapsen.messages.getString("Knopf_Drucken")).doClick());
    t.join(20000);
    String meldung = TestProgramm.frage;
    assertNotNull(meldung, "an error message");
    assertTrue(meldung.startsWith(JSynapsen.messages.getString("Print_Fehler")), meldung);
    assertFalse(d.isShowing());
  }

  // ---------------------------------------------------------------- helpers

  /** Presses the card's "Drucken" button and returns the modal print dialog it shows. */
  static JZettelDruck druckDialog() throws Exception {
    // The click is queued with invokeLater, because the dialog is modal and a waiting call would
    // not return until it closes. The loop polls every 50 ms for up to 20 s.
    SwingUtilities.invokeLater(() -> TestProgramm.knopf(karte, JSynapsen.messages.getString("Knopf_Drucken")).doClick());
    long ende = System.currentTimeMillis() + 20000;
    while (System.currentTimeMillis() < ende) {
      for (Window w : Window.getWindows()) {
        if (w instanceof JZettelDruck && w.isShowing()) return (JZettelDruck) w;
      }
      Thread.sleep(50);
    }
    throw new AssertionError("no print dialog");
  }

  /** Presses "Vorschau" and returns the page images of the preview window. */
  static List<BufferedImage> vorschau(JZettelDruck d) throws Exception {
    TestProgramm.aufEdt(() -> TestProgramm.knopf(d, JSynapsen.messages.getString("Print_Preview")).doClick());
    List<BufferedImage> bilder = new ArrayList<>();
    // The images are gathered in a later event-thread task, after the click's task has run. Only
    // showing dialogs titled with the preview text are searched.
    TestProgramm.aufEdt(() -> {
      for (Window w : Window.getWindows()) {
        if (w instanceof JDialog && w.isShowing()
            && JSynapsen.messages.getString("Print_Preview").equals(((JDialog) w).getTitle())) {
          sammle(w, bilder);
        }
      }
    });
    return bilder;
  }

  /**
   * Presses "Drucken" with a PostScript print service in place of the printer and returns the
   * text of each printed page.
   */
  static List<String> drucke(JZettelDruck d) throws Exception {
    ByteArrayOutputStream ps = new ByteArrayOutputStream();
    TestProgramm.aufEdt(() -> {
      // The first PostScript stream service takes the place of the printer, so pressing Drucken
      // writes the pages into ps.
      d.service = StreamPrintServiceFactory.lookupStreamPrintServiceFactories(
          DocFlavor.SERVICE_FORMATTED.PRINTABLE, "application/postscript")[0].getPrintService(ps);
      TestProgramm.knopf(d, JSynapsen.messages.getString("Knopf_Drucken")).doClick();
    });
    // ISO-8859-1 turns each byte into one char, keeping markers and hex intact. The split at each
    // "%%Page:" leaves the prolog in teile[0], so pages start at index 1.
    String[] teile = new String(ps.toByteArray(), StandardCharsets.ISO_8859_1).split("%%Page:");
    List<String> seiten = new ArrayList<>();
    // Matches a hex string in angle brackets on a line that ends in " S". Each pair of hex digits
    // is one character code, so "<4869> ... S" yields "Hi". A trailing odd digit is skipped by the
    // k + 1 check.
    Pattern zeichen = Pattern.compile("<([0-9a-fA-F]+)>[^<\\n]* S\\n");
    for (int i = 1; i < teile.length; i++) {
      StringBuilder s = new StringBuilder();
      Matcher m = zeichen.matcher(teile[i]);
      while (m.find()) {
        String hex = m.group(1);
        for (int k = 0; k + 1 < hex.length(); k += 2) s.append((char) Integer.parseInt(hex.substring(k, k + 2), 16));
      }
      seiten.add(s.toString());
    }
    return seiten;
  }

  /** Opens the font chooser from the button, picks family and size, then OK or cancel. */
  static void waehleSchrift(AbstractButton schrift, String familie, int groesse, boolean ok) throws Exception {
    // The click is queued so that a modal chooser cannot block this thread; the loop then polls
    // for up to 20 s until it shows.
    SwingUtilities.invokeLater(() -> schrift.doClick());
    JFontWahl fw = null;
    long ende = System.currentTimeMillis() + 20000;
    while (fw == null && System.currentTimeMillis() < ende) {
      for (Window w : Window.getWindows()) {
        if (w instanceof JFontWahl && w.isShowing()) fw = (JFontWahl) w;
      }
      Thread.sleep(50);
    }
    assertNotNull(fw, "the font chooser opens");
    JFontWahl f = fw;
    TestProgramm.aufEdt(() -> {
      f.FamilienListe.setSelectedValue(familie, true);
      f.Groesse.setValue(groesse);
      (ok ? f.KnopfOK : f.KnopfAbbruch).doClick();
    });
    // An empty event-thread task returns only after the events queued by OK or cancel have run.
    TestProgramm.aufEdt(() -> { });
  }

  /** Report line i is written in this colour, which nothing else on a page has. */
  static Color farbe(int i) {
    return new Color(200, i, 60);
  }

  /**
   * The numbers of the report lines found on the preview pages, page by page, each line once for
   * every page its colour shows on.
   */
  static List<Integer> zeilen(List<BufferedImage> bilder) {
    List<Integer> l = new ArrayList<>();
    for (BufferedImage b : bilder) {
      TreeSet<Integer> seite = new TreeSet<>();
      for (int x = 0; x < b.getWidth(); x++) {
        for (int y = 0; y < b.getHeight(); y++) {
          // The alpha byte is masked off before the channels are compared. The TreeSet sorts each
          // page's numbers and counts a line once, however many of its pixels are found.
          int rgb = b.getRGB(x, y) & 0xffffff;
          if ((rgb >> 16) == 200 && (rgb & 0xff) == 60) seite.add((rgb >> 8) & 0xff);
        }
      }
      l.addAll(seite);
    }
    return l;
  }

  static List<Integer> eins(int n) {
    List<Integer> l = new ArrayList<>();
    for (int i = 1; i <= n; i++) l.add(i);
    return l;
  }

  /**
   * Walks the component tree recursively. It expects every preview icon image to be a
   * BufferedImage; any other image type would throw ClassCastException.
   */
  static void sammle(Component c, List<BufferedImage> l) {
    if (c instanceof JLabel && ((JLabel) c).getIcon() instanceof ImageIcon) {
      l.add((BufferedImage) ((ImageIcon) ((JLabel) c).getIcon()).getImage());
    }
    if (c instanceof Container) {
      for (Component k : ((Container) c).getComponents()) sammle(k, l);
    }
  }
}
