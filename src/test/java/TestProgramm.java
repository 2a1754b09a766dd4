import static org.junit.jupiter.api.Assertions.assertFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.ResultSet;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.concurrent.Callable;
import java.util.function.Consumer;
import java.util.function.Function;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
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

  /** The question of the window the last answering helper found (a pane's message, a chooser's title), else null. */
  public static volatile String frage;

  /**
   * Answers the next option pane that shows up (within 20 s) with the given value, e.g.
   * JOptionPane.YES_OPTION, from a background thread, so a modal confirm in the event thread
   * returns. Returns the thread; join it to wait until the pane is gone.
   */
  public static Thread antworte(final int wert) {
    return beantworte(JOptionPane.class, p -> String.valueOf(p.getMessage()), p -> p.setValue(Integer.valueOf(wert)));
  }

  /** Answers the next option pane with wert, waits until it is gone and returns its message (null if none). */
  public static String meldung(int wert) throws InterruptedException {
    antworte(wert).join(30000);
    return frage;
  }

  /** Answers the next input dialog as a user does: types the text into its field and presses OK. */
  public static Thread antworteText(final String text) {
    return beantworte(JOptionPane.class, p -> p.getWantsInput() ? String.valueOf(p.getMessage()) : null, p -> {
      finde(p, JTextField.class).setText(text);
      finde(p, JButton.class).doClick();
    });
  }

  /** Chooses the file in the next file chooser that shows up and approves it. */
  public static Thread waehleDatei(final File datei) {
    return beantworte(JFileChooser.class, c -> c.getUI().getDialogTitle(c), c -> {
      c.setSelectedFile(datei);
      c.approveSelection();
    });
  }

  /**
   * Waits (within 20 s) for a showing window holding a typ whose question is not null, notes it in
   * frage and gives the answer on the event thread every 200 ms until the window is gone: Swing
   * resets a pane's value just after it shows, so an answer given too early is lost.
   */
  static <T extends Component> Thread beantworte(Class<T> typ, Function<T, String> frageVon, Consumer<T> antwort) {
    frage = null;
    Thread t = new Thread(() -> {
      long ende = System.currentTimeMillis() + 20000;
      try {
        while (System.currentTimeMillis() < ende) {
          for (Window w : Window.getWindows()) {
            T k = w.isShowing() ? finde(w, typ) : null;
            String f = k == null ? null : frageVon.apply(k);
            if (f != null) {
              frage = f;
              Thread.sleep(200);
              while (w.isShowing() && System.currentTimeMillis() < ende) {
                SwingUtilities.invokeLater(() -> antwort.accept(k));
                Thread.sleep(200);
              }
              return;
            }
          }
          Thread.sleep(50);
        }
      } catch (InterruptedException e) {
        return;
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

  /**
   * Disposes the open windows of the given types (all windows when none is given) and empties the
   * list of open cards, Zeiger and ZeigFen.
   */
  public static void schliesse(Class<?>... typen) throws Exception {
    aufEdt(() -> {
      for (Window w : Window.getWindows()) {
        boolean treffer = typen.length == 0;
        for (Class<?> typ : typen) treffer |= typ.isInstance(w);
        if (treffer) w.dispose();
      }
      JSynapsen.Zeiger.clear();
      JSynapsen.ZeigFen.clear();
    });
  }

  /** Polls the condition every 50 ms until it holds; fails after 20 s. */
  public static void warte(Callable<Boolean> bedingung) throws Exception {
    long ende = System.currentTimeMillis() + 20000;
    while (!bedingung.call()) {
      if (System.currentTimeMillis() > ende) throw new AssertionError("timed out");
      Thread.sleep(50);
    }
  }

  /** The value of o's own (possibly private) field of that name. */
  @SuppressWarnings("unchecked")
  public static <T> T feld(Object o, String name) {
    try {
      Field f = o.getClass().getDeclaredField(name);
      f.setAccessible(true);
      return (T) f.get(o);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  /** The first button inside c (c itself included, depth first) whose text is text, or null. */
  public static AbstractButton knopf(Component c, String text) {
    if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())) return (AbstractButton) c;
    if (c instanceof Container) {
      for (Component k : ((Container) c).getComponents()) {
        AbstractButton b = knopf(k, text);
        if (b != null) return b;
      }
    }
    return null;
  }

  /** Opens the card of that keyword as the program's windows do. */
  public static JZettel oeffne(String key) throws Exception {
    JZettel[] z = new JZettel[1];
    aufEdt(() -> {
      z[0] = new JZettel(JSynapsen.registriert, key);
      z[0].setVisible(true, new Point(40, 40));
    });
    return z[0];
  }

  /**
   * Types the keyword of a description form and leaves the field as a user does: the form opens
   * with the focus there, and the field's focus-lost handler makes the keyword (and locks the
   * field). On a display that gives no focus the handler is called directly.
   */
  public static void stichwort(JDesc form, String s) throws Exception {
    JTextField f = form.FeldKeyword;
    long ende = System.currentTimeMillis() + 3000;
    while (!f.isFocusOwner() && System.currentTimeMillis() < ende) Thread.sleep(20);
    aufEdt(() -> {
      f.setText(s);
      if (f.isFocusOwner()) {
        f.transferFocus();
      } else {
        for (FocusListener l : f.getFocusListeners()) l.focusLost(new FocusEvent(f, FocusEvent.FOCUS_LOST));
      }
    });
    ende = System.currentTimeMillis() + 3000;
    while (f.isEnabled() && System.currentTimeMillis() < ende) Thread.sleep(20);
    assertFalse(f.isEnabled());
  }

  /** The int in the first column of the first row the query gives. */
  public static int zahl(String sql) {
    try {
      ResultSet rs = JSynapsen.serverConnection.createStatement().executeQuery(sql);
      rs.next();
      return rs.getInt(1);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  /** 200 prefs rows of each project ("publisher 100" .. "publisher 299" at "Ort 100" ..); drop them by address LIKE 'Ort %'. */
  public static void langeListen(String... projekte) throws Exception {
    try (java.sql.PreparedStatement s = JSynapsen.serverConnection.prepareStatement("INSERT INTO prefs(project,keyword,address) VALUES(?,?,?)")) {
      for (String p : projekte) {
        for (int i = 100; i < 300; i++) {
          s.setString(1, p);
          s.setString(2, p + " " + i);
          s.setString(3, "Ort " + i);
          s.executeUpdate();
        }
      }
    }
  }

  /** The text on the system clipboard. */
  public static String zwischenablage() throws Exception {
    return (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
  }
}
