/*
 * Tests the search mask on the local database. Setup starts the program in German once, seeds
 * three cards, their headwords and one text-archive row. suche resets the mask, fills it through a
 * callback and presses search. It then polls for one of three outcomes: a message, a result
 * register or a newly opened card, closing whatever it found. All tests share the static program,
 * mask and rows, and a test may change the mask's server choice, so each search starts from a
 * cleared mask. The expected hits follow from the seeded data: Drama is linked to two cards, and
 * Ottilie appears only in the text archive.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeModel;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Job 5: the search mask (JSuchen) on the local database, its result list (JRegister) and the
 * card a single hit opens; issue 7 items 10-13.
 */
public class SuchenTest {

  static JSynapsen syn;
  static JSuchen s;

  @BeforeAll
  static void start() throws Exception {
    syn = TestProgramm.starte("de");
    TestProgramm.aufEdt(() -> syn.setVisible(true));
    s = JSynapsen.Suche;
    // The publisher is null for both Goethe cards, so only the Schiller card can match "cotta".
    karte("goethe:1808", "BOOK", "Goethe, Johann Wolfgang", "Faust", null, "Der Tragödie erster Teil");
    karte("goethe:1809", "BOOK", "Goethe, Johann Wolfgang", "Die Wahlverwandtschaften", null, "Ein Roman");
    karte("schiller:1799", "BOOK", "Schiller, Friedrich", "Wallenstein", "Cotta", "Eine Trilogie");
    kopf("Drama", "goethe:1808");
    kopf("Teufel", "goethe:1808");
    kopf("Roman", "goethe:1809");
    kopf("Drama", "schiller:1799");
    // "Ottilie" appears only in this archive text, not on any card, so finding it proves the
    // archive search.
    PreparedStatement p = JSynapsen.serverConnection.prepareStatement(
        "INSERT INTO etexte(keyword, uri, texte) VALUES(?,?,?)");
    p.setString(1, "goethe:1809");
    p.setString(2, "wahl.pdf");
    p.setString(3, "Eduard und Ottilie im Garten");
    p.executeUpdate();
  }

  @AfterAll
  static void ende() throws Exception {
    TestProgramm.aufEdt(() -> { for (Window w : Window.getWindows()) w.dispose(); });
  }

  static void karte(String key, String typ, String autor, String titel, String verlag, String bericht)
      throws Exception {
    PreparedStatement p = JSynapsen.serverConnection.prepareStatement(
        "INSERT INTO desc_biblio(keyword,type,author,title,publisher,year,report,datum) VALUES(?,?,?,?,?,?,?,?)");
    p.setString(1, key);
    p.setString(2, typ);
    p.setString(3, autor);
    p.setString(4, titel);
    p.setString(5, verlag);
    // The year is the part after the first colon: "goethe:1808" gives "1808"; a key without a
    // colon gives indexOf -1 plus 1, which is 0, so the whole key is used.
    p.setString(6, key.substring(key.indexOf(':') + 1));
    p.setString(7, bericht);
    p.setDate(8, new java.sql.Date(System.currentTimeMillis()));
    p.executeUpdate();
  }

  static void kopf(String kopf, String key) throws Exception {
    PreparedStatement p = JSynapsen.serverConnection.prepareStatement(
        "INSERT INTO desc_conns(headword,keyword) VALUES(?,?)");
    p.setString(1, kopf);
    p.setString(2, key);
    p.executeUpdate();
  }

  /**
   * Clears the mask, fills it through maske, presses "Suchen" and tells what came out: "Liste"
   * with the sorted hits of the result window, "Zettel" with the keyword of the card that opened,
   * or "Meldung" with the text of the message. Closes what it found.
   */
  static String suche(Consumer<JSuchen> maske) throws Exception {
    // Card count before the search; growth later means this search opened a card.
    final int vorher = JSynapsen.Zeiger.size();
    // Every text field and choice is reset before maske runs, so settings of an earlier search do
    // not carry over.
    TestProgramm.aufEdt(() -> {
      for (javax.swing.JTextField f : new javax.swing.JTextField[] {s.FeldAlles, s.FeldAutor, s.FeldTitel,
          s.FeldReport, s.FeldKey, s.FeldHead}) f.setText("");
      s.Wahl1.setSelectedIndex(0);
      s.Wahl2.setSelectedIndex(0);
      s.Wahl3.setSelectedIndex(0);
      s.Wahl4.setSelectedIndex(0);
      s.LabKey.setSelectedIndex(0);
      s.LabReport.setSelectedIndex(0);
      maske.accept(s);
    });
    // Queued without waiting, so a modal message shown by the search does not hold this thread;
    // the loop below watches for the outcome instead.
    SwingUtilities.invokeLater(() -> s.KnopfSuche.doClick());
    // Polls every 100 ms for at most 15 seconds and returns "nichts" when no outcome appears.
    long ende = System.currentTimeMillis() + 15000;
    while (System.currentTimeMillis() < ende) {
      Thread.sleep(100);
      for (Window w : Window.getWindows()) {
        if (!w.isShowing()) continue;
        // A showing dialog that contains a JOptionPane counts as the search's message, answered
        // with OK.
        if (w instanceof JDialog && TestProgramm.finde(w, JOptionPane.class) != null) {
          return "Meldung: " + TestProgramm.meldung(JOptionPane.OK_OPTION);
        }
        // Only a register whose title ends with Register_Ergebnis is taken, so no other register
        // window is mistaken for the result.
        if (w instanceof JRegister
            && ((JRegister) w).getTitle().endsWith(JSynapsen.messages.getString("Register_Ergebnis"))) {
          List<String> l = new ArrayList<>();
          TreeModel m = ((JRegister) w).RegListe.getModel();
          // The top-level nodes are the hits; sorting makes the comparison independent of their
          // order.
          for (int i = 0; i < m.getChildCount(m.getRoot()); i++) l.add(m.getChild(m.getRoot(), i).toString());
          Collections.sort(l);
          TestProgramm.aufEdt(w::dispose);
          return "Liste: " + l;
        }
      }
      // One-element array, because the lambda cannot assign a local variable.
      final String[] karte = new String[1];
      TestProgramm.aufEdt(() -> {
        if (JSynapsen.Zeiger.size() > vorher) {
          // The newest window in ZeigFen is taken to be the card that just opened.
          JZettel z = (JZettel) JSynapsen.ZeigFen.lastElement();
          karte[0] = z.FeldKeyword.getText();
          z.hideZettel();
        }
      });
      if (karte[0] != null) return "Zettel: " + karte[0];
    }
    return "nichts";
  }

  @Test
  void hauptfensterOeffnetSuche() throws Exception {
    TestProgramm.aufEdt(() -> {
      for (JButton b : knoepfe(syn)) if (b.getText().equals(JSynapsen.messages.getString("Suchen"))) b.doClick();
    });
    assertTrue(s.isVisible());
  }

  /**
   * Unlike knopfTexte, this also descends into each JButton, since a JButton is itself a
   * Container.
   */
  static List<JButton> knoepfe(java.awt.Container c) {
    List<JButton> l = new ArrayList<>();
    for (java.awt.Component k : c.getComponents()) {
      if (k instanceof JButton) l.add((JButton) k);
      if (k instanceof java.awt.Container) l.addAll(knoepfe((java.awt.Container) k));
    }
    return l;
  }

  @Test
  void feldSuchen() throws Exception {
    // case-insensitive, person (author or editor), several hits -> result list
    assertEquals("Liste: [goethe:1808, goethe:1809]", suche(m -> m.FeldAutor.setText("goethe")));
    // und / nicht / oder between author and title; one hit opens its card
    assertEquals("Zettel: goethe:1808", suche(m -> { m.FeldAutor.setText("Goethe"); m.FeldTitel.setText("Faust"); }));
    // Index 2 of Wahl1 is "nicht": Goethe but not Faust leaves only goethe:1809.
    assertEquals("Zettel: goethe:1809", suche(m -> {
      m.FeldAutor.setText("Goethe"); m.Wahl1.setSelectedIndex(2); m.FeldTitel.setText("Faust"); }));
    // Index 1 is "oder": Schiller or Faust gives schiller:1799 and goethe:1808.
    assertEquals("Liste: [goethe:1808, schiller:1799]", suche(m -> {
      m.FeldAutor.setText("Schiller"); m.Wahl1.setSelectedIndex(1); m.FeldTitel.setText("Faust"); }));
    assertEquals("Zettel: schiller:1799", suche(m -> m.FeldReport.setText("trilogie")));
    assertEquals("Zettel: schiller:1799", suche(m -> m.FeldKey.setText("schiller")));
    assertEquals("Liste: [goethe:1808, schiller:1799]", suche(m -> m.FeldHead.setText("Drama")));
    assertEquals("Zettel: schiller:1799", suche(m -> m.FeldAlles.setText("cotta")));
    // full-text search in the text archive
    assertEquals("Zettel: goethe:1809", suche(m -> { m.LabReport.setSelectedIndex(1); m.FeldReport.setText("Ottilie"); }));
  }

  @Test
  void schlagwortUndOder() throws Exception {
    // headword A und headword B: only cards with both
    assertEquals("Zettel: goethe:1808", suche(m -> {
      // With LabKey at index 1, FeldKey searches headwords too; Drama and Teufel meet only on
      // goethe:1808.
      m.LabKey.setSelectedIndex(1); m.FeldKey.setText("Drama"); m.FeldHead.setText("Teufel"); }));
    // headword A oder headword B: cards with either (issue 7.11)
    assertEquals("Liste: [goethe:1808, goethe:1809]", suche(m -> {
      // Wahl4 index 1 joins the two headwords with "oder", so Roman or Teufel gives both Goethe
      // cards.
      m.LabKey.setSelectedIndex(1); m.Wahl4.setSelectedIndex(1); m.FeldKey.setText("Roman"); m.FeldHead.setText("Teufel"); }));
  }

  @Test
  void nichtsGefundenOeffnetKeinenZettel() throws Exception {
    // issue 7.12: an empty mask (a failing query) and a search without hits end in the message
    String meldung = "Meldung: " + JSynapsen.messages.getString("Register_ohne_Ergebnis");
    assertEquals(meldung, suche(m -> { }));
    assertEquals(meldung, suche(m -> m.FeldAutor.setText("Kafka")));
    // No window titled with the Nichts_gefunden text may have been registered.
    assertTrue(!JSynapsen.Zeiger.contains(JSynapsen.messages.getString("Nichts_gefunden")));
  }

  @Test
  void zurueckAufLokal() throws Exception {
    // issue 7.13: gbv.de and back to Lokal gives Wahl1 und/oder/nicht once, and "nicht" works
    TestProgramm.aufEdt(() -> { s.WahlServer.setSelectedItem("gbv.de"); });
    // With gbv.de selected, Wahl1 offers two choices; back on the local server it must offer three
    // again, with "nicht" appearing only once, at index 2.
    assertEquals(2, s.Wahl1.getItemCount());
    TestProgramm.aufEdt(() -> { s.WahlServer.setSelectedIndex(0); });
    assertEquals(3, s.Wahl1.getItemCount());
    assertEquals(JSynapsen.messages.getString("Label_nicht"), s.Wahl1.getItemAt(2));
    assertEquals("Zettel: goethe:1809", suche(m -> {
      m.FeldAutor.setText("Goethe"); m.Wahl1.setSelectedIndex(2); m.FeldTitel.setText("Faust"); }));
  }

  @Test
  void umlautBericht() throws Exception {
    // issue 7.10: a plain card saved through its form keeps its umlauts and is found by them
    TestProgramm.aufEdt(() -> {
      // The card form is built and saved directly on the event thread, without the new-card
      // dialog.
      JDescZettel d = new JDescZettel(JSynapsen.messages.getString("Neu_Dialog_Zettel"));
      d.rightKeyword("Verkehr");
      try {
        d.FeldReport.getStyledDocument().insertString(0, "Übergang über die Straße", null);
      } catch (javax.swing.text.BadLocationException e) { throw new RuntimeException(e); }
      d.KnopfSpeichern.doClick();
    });
    // The expected key is the Desc_zettel prefix followed by the keyword in lower case.
    String key = JSynapsen.messages.getString("Desc_zettel") + "verkehr";
    // Searching by Ü and by ß checks that both characters survived the save.
    assertEquals("Zettel: " + key, suche(m -> m.FeldReport.setText("Übergang")));
    assertEquals("Zettel: " + key, suche(m -> m.FeldReport.setText("Straße")));
  }
}
