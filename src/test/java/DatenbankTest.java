import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.security.Permission;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipFile;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.StyledDocument;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Job 15 of shared/JOBS.md: the database management (JDBSelect, opened from JInfo) on the
 * embedded database, with issue 7 items 3 (bundle in the language chosen at start) and 4 (restore
 * over a shut database). Where JDBSelect ends the program, System.exit is trapped.
 */
public class DatenbankTest {

  static final Locale vorher = Locale.getDefault();
  JSynapsen syn;

  /** System.exit throws instead of ending the test JVM. */
  static class KeinExit extends SecurityException {
    final int status;
    KeinExit(int status) { super("exit " + status); this.status = status; }
  }

  @BeforeAll
  static void exitFangen() {
    System.setSecurityManager(new SecurityManager() {
      @Override public void checkPermission(Permission p) { }
      @Override public void checkExit(int status) { throw new KeinExit(status); }
    });
  }

  @AfterAll
  static void exitFreigeben() {
    System.setSecurityManager(null);
  }

  /** A fresh database; a database the last test left open is shut down first. */
  @BeforeEach
  void start() throws Exception {
    Locale.setDefault(Locale.US);
    try {
      if (JSynapsen.serverConnection != null && !JSynapsen.serverConnection.isClosed()) {
        JSynapsen.hsqlShutdown();
      }
    } catch (SQLException e) { }
    syn = TestProgramm.starte("de");
  }

  @AfterEach
  void aufraeumen() throws Exception {
    Locale.setDefault(vorher);
    TestProgramm.aufEdt(() -> { for (Window w : Window.getWindows()) w.dispose(); });
  }

  // ---------------------------------------------------------------- job 15: backup and restore

  @Test
  void sicherungUndRuecksicherungGebenGenauDieGesichertenDaten() throws Exception {
    karte("Vorher");
    File sicherung = new File("sicherung.hsql");
    sicherung.delete();
    // the archive is named after the date in the language chosen at start, not the machine's
    File zip = new File("archiv/synapsenBackup"
        + new SimpleDateFormat("dd-MM-yyyy").format(new Date()) + ".zip");
    zip.delete();
    druecke(new JDBSelect(syn, false), "Knopf_Backup", new File("sicherung"));
    assertTrue(sicherung.exists(), "SCRIPT file with .hsql added");
    assertTrue(zip.exists(), "zip in archiv/: " + List.of(new File("archiv").list()));
    try (ZipFile z = new ZipFile(zip)) {
      assertNotNull(z.getEntry("syndb/syndb.script"));
    }

    // a second backup under the same name replaces the first
    karte("Zweite");
    druecke(new JDBSelect(syn, false), "Knopf_Backup", sicherung);
    assertTrue(Files.readString(sicherung.toPath()).contains("zettel:zweite"),
        "the backup chosen again holds the second card");
    List<String> gesichert = zeilen();

    karte("Nachher");
    assertEquals(gesichert.size() + 2, zeilen().size(), "one more card and its headword");
    Thread ja = TestProgramm.antworte(JOptionPane.YES_OPTION);
    KeinExit exit = assertThrows(KeinExit.class,
        () -> druecke(new JDBSelect(syn, false), "Knopf_Ruecksichern", sicherung));
    assertEquals(0, exit.status);
    ja.join();

    // the next start on the same folder
    TestProgramm.aufEdt(() -> { for (Window w : Window.getWindows()) w.dispose(); });
    TestProgramm.aufEdt(() -> syn = new JSynapsen());
    assertEquals(gesichert, zeilen(), "exactly the backup's rows");
  }

  // ---------------------------------------------------------------- issue 14: failed backup and restore

  @Test
  void misslungeneSicherungUndRuecksicherungMeldenSichUndBehaltenDieDatenbank() throws Exception {
    karte("Bleibt");
    List<String> vorher = zeilen();
    // a backup into a folder that is not there is reported
    Thread ok = TestProgramm.antworte(JOptionPane.OK_OPTION);
    druecke(new JDBSelect(syn, false), "Knopf_Backup", new File("fehlt/sicherung"));
    ok.join(20000);
    assertNotNull(TestProgramm.frage, "an error message");
    assertTrue(TestProgramm.frage.startsWith(JSynapsen.messages.getString("Fehler_beim_Speichern")), TestProgramm.frage);

    // a restore from a file that is not there is reported and keeps the database
    final String[] fehler = new String[1];
    Thread antworten = new Thread(() -> {
      try {
        TestProgramm.meldung(JOptionPane.YES_OPTION);
        fehler[0] = TestProgramm.meldung(JOptionPane.OK_OPTION);
      } catch (InterruptedException e) { }
    });
    antworten.start();
    assertThrows(KeinExit.class, () -> druecke(new JDBSelect(syn, false), "Knopf_Ruecksichern", new File("fehlt.hsql")));
    antworten.join();
    assertNotNull(fehler[0], "an error message");
    assertTrue(Files.readString(new File("syndb/syndb.script").toPath()).contains("zettel:bleibt"), "the old script is kept");
    TestProgramm.aufEdt(() -> { for (Window w : Window.getWindows()) w.dispose(); });
    TestProgramm.aufEdt(() -> syn = new JSynapsen());
    assertEquals(vorher, zeilen(), "the database as it was");
  }

  // ---------------------------------------------------------------- job 15: server type

  @Test
  void serverWechselSchreibtSynDbhostUndBeendet() throws Exception {
    File host = new File("syn_dbhost");
    JDBSelect d = new JDBSelect(syn, false);
    JComboBox<?> server = TestProgramm.finde(d, JComboBox.class);
    assertEquals(0, server.getSelectedIndex(), "the embedded database is shown");

    // "no" changes nothing and the program goes on
    Thread nein = TestProgramm.antworte(JOptionPane.NO_OPTION);
    TestProgramm.aufEdt(() -> server.setSelectedIndex(1));
    nein.join();
    assertFalse(host.exists());
    assertFalse(JSynapsen.serverConnection.isClosed());

    Thread ja = TestProgramm.antworte(JOptionPane.YES_OPTION);
    KeinExit exit = assertThrows(KeinExit.class, () -> aufEdtMitExit(() -> server.setSelectedIndex(1)));
    assertEquals(0, exit.status);
    ja.join();
    assertEquals("127.0.0.1", Files.readString(host.toPath()).trim());
    // the embedded database was shut down before the end
    assertThrows(SQLException.class,
        () -> JSynapsen.serverConnection.createStatement().executeQuery("SELECT COUNT(*) FROM prefs"));
  }

  // ---------------------------------------------------------------- issue 7 item 3

  @Test
  void titelInDerBeimStartGewaehltenSprache() throws Exception {
    // German start on an English machine
    Locale.setDefault(Locale.US);
    TestProgramm.sprache("de");
    assertEquals("Datenbankverwaltung", new JDBSelect(syn, false).getTitle());
    assertEquals("Zettelanordnungen", new JSelect(syn, "card", false).getTitle());
    // English start on a German machine
    Locale.setDefault(Locale.GERMANY);
    TestProgramm.sprache("en");
    assertEquals("Database management", new JDBSelect(syn, false).getTitle());
    assertEquals("Card arrangements", new JSelect(syn, "card", false).getTitle());
  }

  // ---------------------------------------------------------------- helpers

  /** A new plain card on the topic, as JNeu's "Zettel" form saves it; its headword is the topic. */
  void karte(String thema) throws Exception {
    TestProgramm.aufEdt(() -> {
      JDescZettel z = new JDescZettel("neu");
      z.rightKeyword(thema);
      try {
        StyledDocument d = z.FeldReport.getStyledDocument();
        d.insertString(0, "Bericht zu " + thema, null);
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
      z.KnopfSpeichern.doClick();
    });
  }

  /** Every row of desc_biblio, desc_conns and prefs as text, in a fixed order. */
  List<String> zeilen() throws Exception {
    List<String> l = new ArrayList<>();
    for (String sql : new String[] {
        "SELECT keyword, type, title, report FROM desc_biblio ORDER BY keyword",
        "SELECT keyword, headword FROM desc_conns ORDER BY keyword, headword",
        "SELECT project, keyword, address, bibform, ArchivN FROM prefs ORDER BY project, keyword, address"}) {
      ResultSet rs = JSynapsen.serverConnection.createStatement().executeQuery(sql);
      while (rs.next()) {
        StringBuilder s = new StringBuilder();
        for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) s.append(rs.getString(i)).append('|');
        l.add(s.toString());
      }
      rs.close();
    }
    return l;
  }

  /**
   * Presses the button of d labelled with the given bundle key, choosing the file in the file
   * chooser it opens. A trapped System.exit is thrown on as KeinExit.
   */
  void druecke(JDBSelect d, String knopf, File datei) throws Exception {
    Thread waehler = TestProgramm.waehleDatei(datei.getAbsoluteFile());
    AbstractButton b = TestProgramm.knopf(d, JSynapsen.messages.getString(knopf));
    aufEdtMitExit(() -> b.doClick());
    waehler.join();
  }

  /** Runs r on the event thread; a KeinExit thrown there is thrown here. */
  static void aufEdtMitExit(Runnable r) throws Exception {
    try {
      SwingUtilities.invokeAndWait(r);
    } catch (InvocationTargetException e) {
      if (e.getCause() instanceof KeinExit) throw (KeinExit) e.getCause();
      throw e;
    }
  }
}
