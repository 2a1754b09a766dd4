import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Job 8 (Blättern) and job 16 (F2, the list of open cards). */
public class BlaetternTest {

  /** Saves a plain card through its form, as Neu -> Zettel does. */
  static void zettel(String thema) throws Exception {
    TestProgramm.aufEdt(() -> {
      JDescZettel d = new JDescZettel(JSynapsen.messages.getString("Neu_Dialog_Zettel"));
      d.rightKeyword(thema);
      d.KnopfSpeichern.doClick();
    });
  }

  /**
   * Presses Blättern and waits (at most 20 s) until the event thread is free again; a hung event
   * thread is stopped, so that the test fails instead of hanging.
   */
  @SuppressWarnings("removal")
  static void blaettern(JSynapsen syn) throws Exception {
    SwingUtilities.invokeLater(() -> TestProgramm.knopf(syn.getContentPane(),
        JSynapsen.messages.getString("KnopfBlaettern")).doClick());
    boolean[] frei = {false};
    SwingUtilities.invokeLater(() -> frei[0] = true);
    for (int i = 0; i < 400 && !frei[0]; i++) Thread.sleep(50);
    if (!frei[0]) {
      for (Thread t : Thread.getAllStackTraces().keySet()) if (t.getName().startsWith("AWT-EventQueue")) t.stop();
    }
    assertTrue(frei[0], "Blättern hangs");
  }

  @AfterEach
  void ende() throws Exception {
    TestProgramm.schliesse();
    JSynapsen.hsqlShutdown();
  }

  @Test
  void jederZettelKommtDran() throws Exception {
    JSynapsen syn = TestProgramm.starte("de");
    // an empty card index: nothing to browse, and the program does not hang
    blaettern(syn);
    assertTrue(JSynapsen.Zeiger.isEmpty());
    zettel("Erster");
    zettel("Zweiter");
    zettel("Dritter");
    // open cards are not drawn again, so three presses open all three cards (issue 7.2: the last
    // row was never drawn)
    for (int i = 0; i < 3; i++) blaettern(syn);
    assertEquals(Set.of("zettel:erster", "zettel:zweiter", "zettel:dritter"), new HashSet<>(JSynapsen.Zeiger));
    // all open: a further press opens no second window
    blaettern(syn);
    assertEquals(3, JSynapsen.Zeiger.size());
  }

  @Test
  void f2ListeHoltZettelNachVorn() throws Exception {
    JSynapsen syn = TestProgramm.starte("de");
    zettel("Vorn");
    zettel("Hinten");
    boolean[] nachVorn = {false};
    TestProgramm.aufEdt(() -> {
      syn.setVisible(true);
      // without a window manager toFront changes no state Swing reports, so the card notes the call
      new JZettel(JSynapsen.registriert, "zettel:vorn") {
        @Override public void toFront() { nachVorn[0] = true; super.toFront(); }
      }.setVisible(true, new java.awt.Point(20, 20));
      new JZettel(JSynapsen.registriert, "zettel:hinten").setVisible(true, new java.awt.Point(60, 60));
      syn.dispatchEvent(new KeyEvent(syn, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0,
          KeyEvent.VK_F2, KeyEvent.CHAR_UNDEFINED));
    });
    JRegister liste = JSynapsen.BlickFenster;
    assertTrue(liste.isShowing());
    JTree baum = liste.RegListe;
    List<String> eintraege = new java.util.ArrayList<>();
    Object wurzel = baum.getModel().getRoot();
    for (int i = 0; i < baum.getModel().getChildCount(wurzel); i++) eintraege.add(baum.getModel().getChild(wurzel, i).toString());
    assertEquals(List.of("zettel:hinten", "zettel:vorn"), eintraege);
    JZettel vorn = (JZettel) JSynapsen.ZeigFen.get(JSynapsen.Zeiger.indexOf("zettel:vorn"));
    nachVorn[0] = false;
    int fenster = Window.getWindows().length;
    // double-click on "zettel:vorn" brings its window to the front, no second one opens
    TestProgramm.aufEdt(() -> {
      baum.setSelectionPath(new TreePath(new Object[] {wurzel, baum.getModel().getChild(wurzel, 1)}));
      baum.dispatchEvent(new MouseEvent(baum, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 25, 2, false));
    });
    assertTrue(nachVorn[0]);
    assertEquals(fenster, Window.getWindows().length);
    assertEquals(2, JSynapsen.Zeiger.size());
    assertSame(vorn, JSynapsen.ZeigFen.get(JSynapsen.Zeiger.indexOf("zettel:vorn")));
  }
}
