import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Locale;
import java.util.ResourceBundle;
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
}
