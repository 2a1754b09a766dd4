/*
 * Tests the complete register built from the search mask's register button. It seeds four cards
 * with headwords straight into desc_biblio and desc_conns, then records each value of any progress
 * bar while that bar sits in a showing JRegDialog. After the click it checks the recorded progress
 * and then the tree the register window shows: a symbols node and A to Z at the top, headwords
 * under their initial, and keywords under their headwords. Last, a double-click on a keyword must
 * open its card. All state is reached through JSynapsen's statics, so the seeded rows stay in the
 * database the program has open.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.AWTEvent;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.ContainerEvent;
import java.awt.event.MouseEvent;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/**
 * Job 6: the complete register from the search mask's register button (JRegDialog, JRegister).
 */
public class RegisterTest {

  /**
   * Disposes every window on the event thread once the class is done, so no frame of this run
   * stays open.
   */
  @AfterAll
  static void ende() throws Exception {
    TestProgramm.aufEdt(() -> { for (Window w : Window.getWindows()) w.dispose(); });
  }

  /**
   * Writes one BOOK row with title "Titel " plus the key, year 2000 and today's date, then one
   * desc_conns row per headword. For example, karte("obst:2", "Apfel", "Birne") gives one card and
   * two links; a repeated headword would give a repeated link.
   */
  static void karte(String key, String... koepfe) throws Exception {
    PreparedStatement p = JSynapsen.serverConnection.prepareStatement(
        "INSERT INTO desc_biblio(keyword,type,author,title,year,datum,report) VALUES(?,?,?,?,?,?,?)");
    p.setString(1, key);
    p.setString(2, "BOOK");
    p.setString(3, "Autor, A.");
    p.setString(4, "Titel " + key);
    p.setString(5, "2000");
    p.setDate(6, new java.sql.Date(System.currentTimeMillis()));
    p.setString(7, "Bericht");
    p.executeUpdate();
    for (String k : koepfe) {
      p = JSynapsen.serverConnection.prepareStatement("INSERT INTO desc_conns(headword,keyword) VALUES(?,?)");
      p.setString(1, k);
      p.setString(2, key);
      p.executeUpdate();
    }
  }

  /**
   * Scans the children of eltern in model order and returns the first whose text equals name, or
   * null; the callers call getChildAt on the result at once, so a missing headword fails the test
   * with an exception.
   */
  static DefaultMutableTreeNode kind(TreeModel m, Object eltern, String name) {
    for (int i = 0; i < m.getChildCount(eltern); i++) {
      if (m.getChild(eltern, i).toString().equals(name)) return (DefaultMutableTreeNode) m.getChild(eltern, i);
    }
    return null;
  }

  @Test
  void gesamtregister() throws Exception {
    JSynapsen syn = TestProgramm.starte("de");
    JSuchen s = JSynapsen.Suche;
    // Apfel sits on two cards, Birne and Zitrone on one each, and 1968 begins with a digit, so the
    // tree must place it under the symbols node.
    karte("obst:1", "Apfel");
    karte("obst:2", "Apfel", "Birne");
    karte("obst:3", "Zitrone");
    karte("zeit:1", "1968");
    // the progress the dialog shows while it is on screen
    final List<Integer> fortschritt = new ArrayList<>();
    // Hooks every JProgressBar the moment it is added to any container, since the dialog's bar is
    // created inside the click; values are kept only while its window is a showing JRegDialog.
    AWTEventListener horch = (AWTEvent e) -> {
      if (e.getID() == ContainerEvent.COMPONENT_ADDED && ((ContainerEvent) e).getChild() instanceof JProgressBar) {
        JProgressBar b = (JProgressBar) ((ContainerEvent) e).getChild();
        b.addChangeListener(c -> {
          Window w = SwingUtilities.getWindowAncestor(b);
          if (w instanceof JRegDialog && w.isShowing()) fortschritt.add(b.getValue());
        });
      }
    };
    // Registered before the click and removed right after, so only bars created by this click are
    // watched.
    Toolkit.getDefaultToolkit().addAWTEventListener(horch, AWTEvent.CONTAINER_EVENT_MASK);
    TestProgramm.aufEdt(() -> { s.setVisible(true); s.KnopfRegister.doClick(); });
    Toolkit.getDefaultToolkit().removeAWTEventListener(horch);
    // At least 27 recorded values are expected, as many as the top-level nodes checked below, and
    // the last must be 100.
    assertTrue(fortschritt.size() >= 27, "Fortschritt " + fortschritt);
    assertEquals(100, (int) fortschritt.get(fortschritt.size() - 1));
    // The search mask's GesamtReg component must be hidden again once the register is finished.
    assertFalse(s.GesamtReg.isVisible());

    String titel = JSynapsen.messages.getString("Register_Gesamtregister");
    assertTrue(JSynapsen.Zeiger.contains(titel));
    // Zeiger holds window titles and ZeigFen the windows at the same index, so the title's index
    // finds the register window.
    JRegister reg = (JRegister) JSynapsen.ZeigFen.get(JSynapsen.Zeiger.indexOf(titel));
    assertTrue(reg.isShowing());
    TreeModel m = reg.RegListe.getModel();
    Object root = m.getRoot();
    // 27 is the symbols node plus the 26 letters.
    assertEquals(27, m.getChildCount(root));
    assertEquals(JSynapsen.messages.getString("Symbole"), m.getChild(root, 0).toString());
    // Index i holds the letter 'A' + i - 1, so 1 is A and 26 is Z.
    for (int i = 1; i <= 26; i++) assertEquals(String.valueOf((char) ('A' + i - 1)), m.getChild(root, i).toString());
    // Apfel lists its keywords in order, obst:1 before obst:2.
    DefaultMutableTreeNode apfel = kind(m, m.getChild(root, 1), "Apfel");
    assertEquals("obst:1", apfel.getChildAt(0).toString());
    assertEquals("obst:2", apfel.getChildAt(1).toString());
    assertEquals("obst:2", kind(m, m.getChild(root, 2), "Birne").getChildAt(0).toString());
    assertEquals("zeit:1", kind(m, m.getChild(root, 0), "1968").getChildAt(0).toString());
    DefaultMutableTreeNode zitrone = kind(m, m.getChild(root, 26), "Zitrone");

    // a double-click on a keyword opens its card
    TestProgramm.aufEdt(() -> {
      // Path down to the leaf obst:3 under Zitrone.
      TreePath pfad = new TreePath(((DefaultMutableTreeNode) zitrone.getChildAt(0)).getPath());
      // The parent is expanded so that the leaf has a visible row; getPathBounds returns null for
      // a hidden row.
      reg.RegListe.expandPath(pfad.getParentPath());
      reg.RegListe.setSelectionPath(pfad);
      Rectangle r = reg.RegListe.getPathBounds(pfad);
      // A click event with click count 2, two pixels inside the row, stands in for a user's
      // double-click.
      reg.RegListe.dispatchEvent(new MouseEvent(reg.RegListe, MouseEvent.MOUSE_CLICKED,
          System.currentTimeMillis(), 0, r.x + 2, r.y + 2, 2, false));
    });
    // The opened card is listed in Zeiger under its keyword.
    assertTrue(JSynapsen.Zeiger.contains("obst:3"));
    JZettel z = (JZettel) JSynapsen.ZeigFen.get(JSynapsen.Zeiger.indexOf("obst:3"));
    assertTrue(z.isShowing());
    TestProgramm.aufEdt(() -> z.hideZettel());
  }
}
