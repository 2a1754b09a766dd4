import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.WindowEvent;
import java.io.File;
import java.security.Permission;
import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Job 17: Beenden and the window's close box ask; "no" keeps the window, "yes" ends the program. */
public class BeendenTest {

  static int[] status = {-1};

  /** System.exit (the end of "yes") is trapped and its status noted, so the JVM goes on. */
  @BeforeAll
  @SuppressWarnings("removal")
  static void exitFalle() {
    System.setSecurityManager(new SecurityManager() {
      @Override public void checkPermission(Permission p) { }
      @Override public void checkExit(int s) { status[0] = s; throw new SecurityException("exit"); }
    });
  }

  @AfterAll
  @SuppressWarnings("removal")
  static void ohneFalle() {
    System.setSecurityManager(null);
  }

  static AbstractButton beenden(JSynapsen syn) {
    return TestProgramm.knopf(syn.getContentPane(), JSynapsen.messages.getString("Beenden"));
  }

  @Test
  void neinBehaeltDasFenster() throws Exception {
    JSynapsen syn = TestProgramm.starte("de");
    status[0] = -1;
    TestProgramm.aufEdt(() -> syn.setVisible(true));
    TestProgramm.antworte(JOptionPane.NO_OPTION);
    TestProgramm.aufEdt(() -> beenden(syn).doClick());
    assertTrue(syn.isShowing());
    // issue 7.1: the close box asks too, and "no" must not dispose the main window
    TestProgramm.antworte(JOptionPane.NO_OPTION);
    TestProgramm.aufEdt(() -> syn.dispatchEvent(new WindowEvent(syn, WindowEvent.WINDOW_CLOSING)));
    assertTrue(syn.isShowing());
    assertEquals(-1, status[0]);
    assertFalse(JSynapsen.serverConnection.isClosed());
    TestProgramm.aufEdt(syn::dispose);
    JSynapsen.hsqlShutdown();
  }

  @Test
  void neinZuOffenenSchlagwortenBehaeltDasProgramm() throws Exception {
    JSynapsen syn = TestProgramm.starte("de");
    BlaetternTest.zettel("Sammlung");
    JZettel[] karte = new JZettel[1];
    TestProgramm.aufEdt(() -> {
      syn.setVisible(true);
      karte[0] = new JZettel(JSynapsen.registriert, "zettel:sammlung");
      karte[0].setVisible(true, new java.awt.Point(20, 20));
      karte[0].Schlag.addElement("Wort"); // collected with F1, not yet filed
    });
    boolean[] fertig = {false};
    SwingUtilities.invokeLater(() -> { beenden(syn).doClick(); fertig[0] = true; });
    assertEquals(JSynapsen.messages.getString("synapsen_beenden"), TestProgramm.meldung(JOptionPane.YES_OPTION));
    assertEquals(JSynapsen.messages.getString("OffenerStich2"), TestProgramm.meldung(JOptionPane.NO_OPTION));
    // asked once; the card and the program stay
    for (int i = 0; i < 100 && !fertig[0]; i++) Thread.sleep(50);
    try {
      assertTrue(fertig[0], "asks again and again");
      assertTrue(karte[0].isShowing());
      assertTrue(syn.isShowing());
      assertTrue(new File("syndb/syndb.lck").exists());
    } finally {
      if (!fertig[0]) { karte[0].Schlag.clear(); TestProgramm.meldung(JOptionPane.YES_OPTION); } // ends in the trapped exit
      TestProgramm.schliesse();
      JSynapsen.hsqlShutdown();
    }
  }

  @Test
  void jaSchliesstAllesUndEndet() throws Exception {
    JSynapsen syn = TestProgramm.starte("de");
    BlaetternTest.zettel("Abschied");
    JZettel[] karte = new JZettel[1];
    JRegister[] register = new JRegister[1];
    TestProgramm.aufEdt(() -> {
      syn.setVisible(true);
      karte[0] = new JZettel(JSynapsen.registriert, "zettel:abschied");
      karte[0].setVisible(true, new java.awt.Point(20, 20));
      // the complete register, as JRegDialog opens it, is in the open-cards list too
      register[0] = new JRegister(new DefaultTreeModel(new DefaultMutableTreeNode("A")));
      register[0].showGesamt(true);
    });
    assertEquals(2, JSynapsen.Zeiger.size());
    TestProgramm.antworte(JOptionPane.YES_OPTION);
    try { TestProgramm.aufEdt(() -> beenden(syn).doClick()); } catch (Exception e) { }
    assertEquals(0, status[0]);
    assertTrue(JSynapsen.Zeiger.isEmpty());
    assertFalse(karte[0].isDisplayable());
    assertFalse(register[0].isShowing());
    // SHUTDOWN closed the embedded database and removed its lock
    assertFalse(new File("syndb/syndb.lck").exists());
    TestProgramm.aufEdt(syn::dispose);
  }
}
