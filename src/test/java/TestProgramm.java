import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Locale;
import java.util.ResourceBundle;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Test helper: starts the program as JSynapsen.main does, on a fresh copy of the shipped database
 * in the test's working directory (target/testrun), never on the tracked syndb/.
 */
public class TestProgramm {

  /** Copies the shipped syndb/ into the working directory, dropping what an earlier run left. */
  public static void frischeDatenbank() throws Exception {
    File ziel = new File("syndb");
    if (ziel.exists()) {
      for (File f : ziel.listFiles()) {
        if (f.isDirectory()) { for (File g : f.listFiles()) g.delete(); }
        f.delete();
      }
    }
    ziel.mkdirs();
    for (String name : new String[] {"syndb.script", "syndb.properties"}) {
      Files.copy(new File(System.getProperty("syn.shipped", "../../syndb"), name).toPath(),
          new File(ziel, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
    new File("syn_dbhost").delete();
  }

  /** Sets the locale and the bundle as main does ("de" or "en"). */
  public static void sprache(String lang) {
    JSynapsen.currentLocale = lang.equals("en") ? new Locale("en", "US") : new Locale("de", "DE");
    JSynapsen.messages = ResourceBundle.getBundle("ResourceBundle", JSynapsen.currentLocale);
  }

  /** A fresh database, the bundle, then new JSynapsen() on the event thread, as main does. */
  public static JSynapsen starte(String lang) throws Exception {
    frischeDatenbank();
    sprache(lang);
    final JSynapsen[] syn = new JSynapsen[1];
    SwingUtilities.invokeAndWait(() -> syn[0] = new JSynapsen());
    return syn[0];
  }

  /**
   * Answers the next option pane that shows up (within 20 s) with the given value, e.g.
   * JOptionPane.YES_OPTION, from a background thread, so a modal confirm in the event thread
   * returns. Returns the thread; join it to wait until the answer was given.
   */
  public static Thread antworte(final int wert) {
    Thread t = new Thread(() -> {
      long ende = System.currentTimeMillis() + 20000;
      while (System.currentTimeMillis() < ende) {
        for (Window w : Window.getWindows()) {
          JOptionPane p = w.isShowing() ? finde(w, JOptionPane.class) : null;
          if (p != null) {
            // Swing resets the value just after the pane shows, so answer until it is gone.
            while (w.isShowing() && System.currentTimeMillis() < ende) {
              try { Thread.sleep(200); } catch (InterruptedException e) { return; }
              SwingUtilities.invokeLater(() -> p.setValue(Integer.valueOf(wert)));
            }
            return;
          }
        }
        try { Thread.sleep(50); } catch (InterruptedException e) { return; }
      }
    });
    t.setDaemon(true);
    t.start();
    return t;
  }

  /** The first component of the given class inside c (depth first), or null. */
  public static <T> T finde(Component c, Class<T> typ) {
    if (typ.isInstance(c)) return typ.cast(c);
    if (c instanceof Container) {
      for (Component k : ((Container) c).getComponents()) {
        T t = finde(k, typ);
        if (t != null) return t;
      }
    }
    return null;
  }

  /** Runs r on the event thread and waits for it. */
  public static void aufEdt(Runnable r) throws Exception {
    SwingUtilities.invokeAndWait(r);
  }
}
