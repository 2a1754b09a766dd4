/*
 * Builds the main window of a card-index program and owns its one database connection and its
 * stored preferences. main chooses the locale and resource bundle, then the constructor lays out
 * the buttons, reads the registration file and opens a JDBC connection: MySQL, ODBC or an embedded
 * HSQLDB file database, with a fallback to the embedded one on failure. It then creates the
 * register, search, new-card, info and bibliography windows and loads preferences into the info
 * window. The database helpers share the static connection and mostly reuse the static statement
 * Anzahl, reading and writing prefs rows keyed by project or keyword. The parallel vectors Zeiger
 * and ZeigFen track open windows; endeSyn works through them with closeOpenCards before it shuts
 * down an embedded database and exits.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Random;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import multivalent.Multivalent;

/**
 * Most state sits in static fields at the end of the class, so static helpers such as makePref or
 * getDbHost can be called without an instance once serverConnection is open.
 */
public class JSynapsen extends JFrame {
    
public JSynapsen() {
    // initComponents must come first: initDB writes into LabVersion and LabReg, and the JInfo
    // built below takes its texts from those labels.
    initComponents();
    setFocusable(true);
    requestFocusInWindow();
    // initDB sets registriert and network through checkReg, so it has to finish before JSuchen
    // receives registriert on the following lines.
    initDB();
    // The register window starts with a tree that holds only a localized root node.
    BlickFenster = new JRegister( new DefaultTreeModel( new DefaultMutableTreeNode(messages.getString("Register_Eintrag")) ));
    Suche  = new JSuchen(messages.getString("Nach_Begriffen_suchen"), registriert);
    ZettelNeu = new JNeu(this, false);
    Info = new JInfo(this, LabVersion.getText(), LabReg.getText());
    Biblio = new JBibliographie(this, true);
    // getPrefs writes into widgets of Info, so it can only run after Info has been created.
    getPrefs();
    // Runs after initComponents, so its locale-specific mnemonic indexes replace the index 0 set
    // there.
    makeMnemonics();
    bindMultivalent();
}

/**
 * If multivalent.jar is not on the classpath, the lookup fails with NoClassDefFoundError rather
 * than an exception. In that case multivalent stays null and startup continues.
 */
private void bindMultivalent(){
  try {
    multivalent = Multivalent.getInstance();
  }
  catch (java.lang.NoClassDefFoundError e) {
    System.out.println("Could not load multivalent.jar. Text-archive will not work properly.");
  }
}

private void initDB() {
  String datum = DateFormat.getDateInstance(DateFormat.SHORT, currentLocale).format(new GregorianCalendar (2007, Calendar.NOVEMBER, 25).getTime());
  LabVersion.setText("Version 3.0, " + datum);
  // checkReg must run before getDbHost and andereIP, because it sets network, which andereIP and
  // the branch choice below both read.
  LabReg.setText(checkReg());
  String [] serverString = getDbHost();
  // True for a literal IPv4 host outside network mode; such a host then takes the same MySQL
  // branch as a local server.
  externeIP = andereIP(serverString[0]);
  // intern stays true only when the embedded database is chosen; endeSyn reads it later to decide
  // whether to send SHUTDOWN.
  if (serverString[0].equalsIgnoreCase("ODBC") | serverString[0].startsWith("127.0.0.1") | serverString[0].startsWith("localhost") | network | externeIP) { intern = false; }
  // The driver class is loaded before getConnection, following the same branch order as the
  // connection choice below.
  setDriver(serverString[0]);
  try {
    if (serverString[0].startsWith("127.0.0.1") | serverString[0].startsWith("localhost") | externeIP) {
       // Verbinde zu einer MySQL Datenbank als lokaler oder entfernter Host...
       serverConnection = DriverManager.getConnection("jdbc:mysql://" + serverString[0] + "/" + serverString[3] + "?user=" + serverString[1] + "&password=" + serverString[2] + "&useUnicode=true&characterEncoding=utf8&characterSetResults=utf8");
       System.out.println(messages.getString("Datenbank_start1") + System.getProperty("os.name") + " " + messages.getString("Datenbank_start2"));
    }
    else if (network){
       // Verbinde zu einer MySQL Datenbank auf einem anderen Rechner im Netzwerk...
       serverConnection = DriverManager.getConnection("jdbc:mysql://" + serverString[0] + "/" + serverString[3] + "?user=" + serverString[1] + "&password=" + serverString[2] + "");
       System.out.println(messages.getString("Verbunden_mit_mysql") + " " + serverString[0]);
       // A working network connection also counts as registered, whatever checkReg found.
       registriert = true;
    }
    else if (serverString[0].startsWith("ODBC")) {
       // Verbinde zu Einzelplatz MS-Access Datenbank über Odbc...
       serverConnection = DriverManager.getConnection("jdbc:odbc:Mbeya", "synapsen", "synapsen");
       System.out.println(messages.getString("Datenbank_ok"));
    }
    else {
       // Verbinde zu Einzelplatz Java-Datenbank...
       String url = "jdbc:hsqldb:file:syndb/syndb";
       serverConnection = DriverManager.getConnection(url, "sa", "");
       System.out.println(messages.getString("Datenbank_start1") + System.getProperty("os.name") + " " + messages.getString("Datenbank_start3"));
      }
  }
  catch (SQLException e) {
    System.out.println(messages.getString("dbProblem") + ", " + System.getProperty("os.name"));
    System.out.println(e.getMessage());
    System.out.println("Trying to use internal server instead...");
    // Marks the fallback, so setDriver no longer takes its network branch.
    zweiterAnlauf = true;
    JOptionPane.showMessageDialog(this, messages.getString("server_error1") + " " + serverString[0] + "\n" + messages.getString("server_error2") + "\n" + messages.getString("server_error3"), "Problem...", JOptionPane.ERROR_MESSAGE);
    setDriver("internal");
    try {
    String url = "jdbc:hsqldb:file:syndb/syndb";
    serverConnection = DriverManager.getConnection(url, "sa", "");
    intern = true;
    // Outside network mode, the host file is rewritten to internal, so the next start goes
    // straight to the embedded database without this error dialog.
    if (network == false) resetSynDBHost();
      }
    catch (SQLException ev) {
        System.err.println("No connection to database possible!");
        // Without any connection nothing else can work, so the program stops here.
        System.exit(0);
      }
  }
  System.out.println(LabVersion.getText());
  // These three reads need the connection opened above; each reader inserts a default prefs row
  // when its query fails.
  RecAnz = leseAmount();
  EdProg = leseEditor();
  AusGabe = leseOutput();
}

/**
 * Overwrites syn_dbhost with the single line internal; getDbHost then supplies its default login
 * values for the three missing lines. A write error is only printed.
 */
private void resetSynDBHost() {
  try {
    File tab = new File("syn_dbhost");
    FileWriter  tab_out = new FileWriter(tab);
    tab_out.write("internal");
    tab_out.close();
    }
  catch (IOException e) { System.err.println("File error during saving the server property:\n"+e.getMessage()); }
}

/**
 * Only the IPv4 test decides the result. The local address lookup is merely logged, and the result
 * stays true even when it fails. A name such as localhost is not a dotted address and gives false.
 */
private boolean andereIP (String server) {
  boolean ok = false;
  if (!network & !server.startsWith("internal") && isIPAddress(server)) {
    try {
      InetAddress addr = InetAddress.getLocalHost();
      System.out.println ("Synapsen is running on: " + addr.getHostAddress());
      }
    catch (UnknownHostException e) {
      System.out.println ("Problem while finding server: " + e.getMessage());
      }
    ok = true;
    }
  return ok;
  }

/**
 * Accepts exactly four dot-separated octets, each 0 to 255 and written without leading zeros:
 * octets 7, 99 and 255 match, 256 and 07 do not, and a trailing dot or a fifth octet fails the
 * anchored pattern.
 */
public static boolean isIPAddress(final String ip) {
    try {
      final String two_five_five = "(?:[0-9]|[1-9][0-9]|1[0-9][0-9]|2(?:[0-4][0-9]|5[0-5]))";
      final Pattern IPPattern = Pattern.compile("^(?:" + two_five_five + "\\.){3}" + two_five_five + "$");
      return IPPattern.matcher(ip).matches();
      }
    catch (Exception exc) {
      // A null argument throws inside matcher and ends here as false.
      System.out.println("Problem while accessing server: " + ip + " is not a valid ip number...");
      return false;
    }
}

/**
 * Runs two updates in order. The row with project arrangement has its bibform cleared, then every
 * row whose address equals s gets bibform defaultBiblio. If the first update fails, the second is
 * skipped.
 */
public static void setBibDefault(String s) {
  try {
    Anzahl = serverConnection.prepareStatement("UPDATE prefs SET bibform = ? WHERE project = ?");
    Anzahl.setString(1, "");
    Anzahl.setString(2, "arrangement");
    Anzahl.executeUpdate();
    Anzahl.close();
    Anzahl = serverConnection.prepareStatement("UPDATE prefs SET bibform = ? WHERE address = ?");
    Anzahl.setString(1, "defaultBiblio");
    Anzahl.setString(2, s);
    Anzahl.executeUpdate();
    Anzahl.close();
    }
  catch (SQLException e) {System.out.println(e.getMessage()); }
}

/**
 * Streams text into the texte column of the etexte row with the given keyword, with the stream
 * length set to the char count of text. If no row has that keyword, nothing is written and no
 * error appears.
 */
public static void writePDF(String key, String text) {
  try {
    Anzahl = serverConnection.prepareStatement("UPDATE etexte SET texte = ? WHERE keyword = ?");
    BufferedReader bys = new BufferedReader(new StringReader(text));
    Anzahl.setCharacterStream(1, bys, text.length());
    Anzahl.setString(2, key);
    Anzahl.executeUpdate();
    Anzahl.close();
    bys.close();
    }
    catch (IOException ex) {System.out.println(ex.getMessage()); }
    catch (SQLException e) {System.out.println(e.getMessage()); }
  }

/**
 * Copies one byte per read call until read returns -1, creating or overwriting destFile. A missing
 * source throws FileNotFoundException before the destination is opened.
 */
public static File copyFile(String sourceFile, String destFile) throws IOException {
  File src = new File(sourceFile);
  FileInputStream fis = new FileInputStream(src);
  File dest = new File(destFile);
  FileOutputStream fos = new FileOutputStream(dest);
  int val = -1;
  while ((val = fis.read())!=-1) fos.write(val);
  fos.flush();
  fos.close();
  fis.close();
  return dest;
}

/**
 * Deletes only rows that carry both bibform defaultBiblio and address Default, the pair that
 * setBibDefault("Default") produces.
 */
public static void clearBib() {
  try {
    BibDel = serverConnection.prepareStatement("DELETE FROM prefs WHERE bibform = ? AND address = ?");
    BibDel.setString(1, "defaultBiblio");
    BibDel.setString(2, "Default");
    BibDel.executeUpdate();
    BibDel.close();
    }
  catch (SQLException e) {System.out.println(e.getMessage()); }
}

/**
 * Only the underlined letter changes per language; any other locale keeps the indexes set in
 * initComponents.
 */
public void makeMnemonics() {
  if (currentLocale.getLanguage().equalsIgnoreCase("en")) {  KnopfBlaettern.setDisplayedMnemonicIndex(2); }
  else if (currentLocale.getLanguage().equalsIgnoreCase("de")) { KnopfEnde.setDisplayedMnemonicIndex(1); }
}

/**
 * The loop ends when Zeiger is empty, or when a card stays open ("no" to closing a card with
 * headwords not yet filed). Each pass takes the first key and its window at the same index in
 * ZeigFen: a card, or the complete register (a JRegister).
 */
public void closeOpenCards() {  
  while (Zeiger.isEmpty() == false) {
     int pos = Zeiger.indexOf(Zeiger.get(0));
     int offen = Zeiger.size();
     System.out.println("Schließe " + Zeiger.get(0));
     // A JRegister is closed through its window-closing handler; any other entry is cast to
     // JZettel and hidden, so ZeigFen may hold only these two types.
     if (ZeigFen.elementAt(pos) instanceof JRegister) ((JRegister)ZeigFen.elementAt(pos)).JRegister_windowClosing();
     else ((JZettel)ZeigFen.elementAt(pos)).hideZettel();
     // Comparing sizes shows whether the window removed its entry. An unchanged size means it
     // stayed open, so the loop ends instead of retrying the same entry forever.
     if (Zeiger.size() == offen) return;
    }
}

/**
 * Open cards are closed before the database shutdown. A card that stays open keeps the program
 * running; otherwise System.exit runs.
 */
public void endeSyn() {
    this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
    closeOpenCards();
    // A card that refused to close leaves entries in Zeiger; the cursor is restored and the
    // program keeps running.
    if (Zeiger.isEmpty() == false) { setCursor(new Cursor(Cursor.DEFAULT_CURSOR)); return; }
    // Only the embedded database gets COMMIT and SHUTDOWN; a server connection simply ends with
    // the process.
    if (intern) {
      hsqlShutdown();
      setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
      }
    System.exit(0);
}

/**
 * COMMIT is sent before SHUTDOWN so pending changes reach the database files. After SHUTDOWN the
 * embedded database is closed, so this belongs right before the exit.
 */
public static void hsqlShutdown() {
   try {
     Anzahl = serverConnection.prepareStatement("COMMIT;");
     Anzahl.executeUpdate();
     Anzahl = serverConnection.prepareStatement("SHUTDOWN;");
     Anzahl.executeUpdate();
     Anzahl.close();
     System.out.println("Database has been shutdown correctly.");
   }
   catch (SQLException e) {System.out.println(e.getMessage()); }
}

    /**
     * Each getter reads one prefs row and applies it to Info; when the read fails, it inserts a
     * default row through makePref.
     */
    public void getPrefs() {
      getAutoAutor();
      getQuotes();
      getFn();
      getBibLoc();
    }

    /**
     * syn_dbhost holds up to four lines: host, login, password, database. If the file is missing,
     * all four defaults stay; an empty file keeps the host "internal". If any of lines 2-4 is
     * missing, those three fall back to defaults but the host line from the file is kept.
     */
    public static String[] getDbHost() {
        String [] db = {"internal", "synapsen", "synapsen","Mbeya2"};
        try {
          BufferedReader buf = new BufferedReader(new FileReader("syn_dbhost"));
          db[0] = buf.readLine();
          if (db[0] == null) db[0] = "internal";
          db[1] = buf.readLine();
          db[2] = buf.readLine();
          db[3] = buf.readLine();
          buf.close();
          if (db[1] != null & db[2] !=null & db[3] !=null) {
           System.out.println("Trying to establish database connection to server '"+db[0]+"', using login '"+db[1]+"' on database '"+db[3]+"'.");
          }
          else {
            db[1] = "synapsen";
            db[2] = "synapsen";
            db[3] = "Mbeya2";
            System.out.println("Trying to establish database connection to " + db[0] + " server, using default parameters.");
            }
        }
        catch(FileNotFoundException e) {
            System.out.println("No external db host for synapsen given, using internal server.");
        }
        catch(IOException e) {
          System.out.println(e);
        }
        return db;
    } 

  /**
   * Class.forName registers the named JDBC driver with DriverManager. A missing driver is only
   * logged, so the following getConnection in initDB fails and its fallback path takes over.
   */
  public void setDriver(String serverString) {
      try {
        if (serverString.startsWith("127.0.0.1") | serverString.startsWith("localhost") | externeIP) {
           // Driver für lokalen oder entfernten Host laden...
           Class.forName("com.mysql.jdbc.Driver"); }
        else if (network & !zweiterAnlauf) {
            Class.forName("com.mysql.jdbc.Driver");
            }
        else if (serverString.startsWith("ODBC")) {
           // Driver für MS Access Datenbank über ODBC...
            Class.forName("sun.jdbc.odbc.JdbcOdbcDriver"); }
        else {
           //  Driver für Java-Datenbank laden...
            Class.forName("org.hsqldb.jdbcDriver" );
        }
      }
      catch (Exception e) {
           System.out.println("ERROR: failed to load JDBC driver.");
           e.printStackTrace();
 	  }
  }

/**
 * The prefs row with project PrintFont holds the font name in keyword and the size in ArchivN. If
 * reading fails, for example because no such row exists, a Verdana 11 row is inserted, yet this
 * call returns Verdana 12, because printFont stays null. Later calls find the row and return size
 * 11.
 */
public static Font getPrintFont() {
  Font printFont = null;
  try {
    Anzahl = serverConnection.prepareStatement("SELECT keyword, ArchivN FROM prefs WHERE project = ?");
    Anzahl.setString(1, "PrintFont");
    ResultSet rs = Anzahl.executeQuery(); 
    rs.next();
    printFont = new Font(rs.getString(1), Font.PLAIN, rs.getInt(2));
    rs.close();
    Anzahl.close();
    }
  catch (SQLException e) { makePrintFont("Verdana", 11); }
  if (printFont == null) {
    return new Font("Verdana", Font.PLAIN, 12);
  }
  return printFont;
}

/**
 * Returns ArchivN of the row whose project is c, or 0 when reading fails. In that case a row for c
 * is inserted through makePref, which fills only project and address.
 */
public static int getPrintPref(String c) {
  int i = 0;
  try {
    Anzahl = serverConnection.prepareStatement("SELECT ArchivN FROM prefs WHERE project = ?");
    Anzahl.setString(1, c);
    ResultSet rs = Anzahl.executeQuery();
    rs.next();
    i = rs.getInt(1);
    rs.close();
    Anzahl.close();
  }
  catch (SQLException e) { makePref(c, "0"); }
  return i;
}

/**
 * Updates ArchivN on every row with project type; with no matching row nothing changes and nothing
 * is printed.
 */
public static void setPrintPref(String type, int i) {
  try {
    Anzahl = serverConnection.prepareStatement("UPDATE prefs SET ArchivN = ? WHERE project =?" );
    Anzahl.setInt(1, i);
    Anzahl.setString(2, type);
    Anzahl.executeUpdate();
    Anzahl.close();
   }
  catch (SQLException e) {
      System.out.println(messages.getString("Achtung") + e.getMessage());
   }
}

/**
 * Stores only name and size, not style, so getPrintFont always rebuilds a plain font.
 */
public static void setPrintFont(Font printFont) {
  try {
    Anzahl = serverConnection.prepareStatement("UPDATE prefs SET keyword = ?, ArchivN = ? WHERE project =?" );
    Anzahl.setString(1, printFont.getName());
    Anzahl.setInt(2, printFont.getSize());
    Anzahl.setString(3, "PrintFont");
    Anzahl.executeUpdate();
    Anzahl.close();
   }
  catch (SQLException e) {
      System.out.println(messages.getString("Achtung") + e.getMessage()); 
   }
}

/**
 * The row is found by keyword equal to the localized Desc_Eigenes_Archiv text, so which row
 * matches depends on the loaded language bundle. A failed read returns 1 without inserting a row.
 */
public static String getArchivN() {
  String AufAnz = "";
  try {
    Anzahl = serverConnection.prepareStatement("SELECT ArchivN FROM prefs WHERE keyword = ?");
    Anzahl.setString(1, messages.getString("Desc_Eigenes_Archiv"));
    ResultSet rs = Anzahl.executeQuery();
    rs.next();
    AufAnz = rs.getString(1);
    rs.close();
    Anzahl.close();
  }
  catch (SQLException e) { AufAnz = "1"; }
  return AufAnz; 
}

/**
 * Stores the flag as text in address; getAutoAutor selects AutorAn only for the word true, in any
 * letter case.
 */
public static void setAutoAutor(String b) {
  try {
    Anzahl = serverConnection.prepareStatement("UPDATE prefs SET address = ? WHERE project =?" );
    Anzahl.setString(1, b);
    Anzahl.setString(2, "AutoAutor");
    Anzahl.executeUpdate();
    Anzahl.close();
  }
  catch (SQLException e) {
      System.out.println(messages.getString("Achtung") + e.getMessage()); 
  }
}

/**
 * address holds the footnote index as an integer. An index above 0 is applied except on Mac OS,
 * where index 0 is always chosen. A failed read inserts 0, and b stays -1, which also selects
 * index 0.
 */
public static void getFn() {
  int b = -1;
  try {
    Anzahl = serverConnection.prepareStatement("SELECT address FROM prefs WHERE project =?");
    Anzahl.setString(1, "Footnotes");
    ResultSet rs = Anzahl.executeQuery();
    rs.next();
    b = rs.getInt(1);
  }
  catch (SQLException e) { makePref("Footnotes", "0"); }
  if (b > 0 && !System.getProperty("os.name").startsWith("Mac OS")) {
    Info.AnFuesse.setSelectedIndex(b);
  }
  else    { Info.AnFuesse.setSelectedIndex(0); }

}

/**
 * If the read fails, b stays -1 and that value is still passed to AnFuehrer before
 * Info.changeQuoteMarks runs.
 */
public static void getQuotes() {
  int b = -1;
  try {
    Anzahl = serverConnection.prepareStatement("SELECT address FROM prefs WHERE project =?");
    Anzahl.setString(1, "Quotes");
    ResultSet rs = Anzahl.executeQuery();
    rs.next();
    b = rs.getInt(1);
  }
  catch (SQLException e) { makePref("Quotes", "0"); }
  Info.AnFuehrer.setSelectedIndex(b);
  Info.changeQuoteMarks();
  
}

/**
 * A failed read inserts a row with Berlin but leaves BibLocation at its current value, Weimar
 * before any change, so the tooltips and the stored row differ until saveBibLoc writes the field.
 */
public static void getBibLoc() {
  try {
    Anzahl = serverConnection.prepareStatement("SELECT address FROM prefs WHERE project =?");
    Anzahl.setString(1, "BibLocation");
    ResultSet rs = Anzahl.executeQuery();
    rs.next();
    BibLocation = rs.getString(1);
  }
  catch (SQLException e) { makePref("BibLocation", "Berlin"); }
  Info.KnopfBibLoc.setToolTipText(BibLocation);
  Info.LabBibLoc.setToolTipText(BibLocation);
}


/**
 * Writes the current value of the static BibLocation field; with no BibLocation row, the update
 * silently changes nothing.
 */
public void saveBibLoc() {
  try {
    Anzahl = serverConnection.prepareStatement("UPDATE prefs SET address = ? WHERE project =?");
    Anzahl.setString(1, BibLocation);
    Anzahl.setString(2, "BibLocation");
    Anzahl.executeUpdate();
    Anzahl.close();
  }
  catch (SQLException e) {
     System.out.println("Error during saving default library location: " + e.getMessage());
    }
}

/**
 * b starts as true, so a failed read, which also inserts true, selects AutorAn. A null address
 * leaves the checkbox as it was.
 */
public static void getAutoAutor() {
  String b = "true";
  try {
    Anzahl = serverConnection.prepareStatement("SELECT address FROM prefs WHERE project =?");
    Anzahl.setString(1, "AutoAutor");
    ResultSet rs = Anzahl.executeQuery();
    rs.next();
    b = rs.getString(1);
  }
  catch (SQLException e) { makePref("AutoAutor", "true"); }
  if ( b != null) {
    if (b.equalsIgnoreCase("true")) Info.AutorAn.setSelected(true);
    else Info.AutorAn.setSelected(false);
  }
}

/**
 * aAnz must parse as a decimal integer such as "42"; otherwise Integer.valueOf throws
 * NumberFormatException, which is not caught here. The closing message is printed even when the
 * update failed.
 */
public void saveArchivN(String aAnz) {
  try {
    Anzahl = serverConnection.prepareStatement("UPDATE prefs SET ArchivN = ? WHERE keyword = ?");
    Anzahl.setInt(1, Integer.valueOf(aAnz));
    Anzahl.setString(2, messages.getString("Desc_Eigenes_Archiv"));
    Anzahl.executeUpdate();
    Anzahl.close();
    }
  catch (SQLException e) {
       System.out.println(messages.getString("Fehler_beim_Speichern") + e.getMessage());
  }
  System.out.println("numerus currens saved: " + Integer.valueOf(aAnz));
}

/**
 * Counts the rows of desc_biblio; RecAnz is set from this and bounds the random card draw in
 * randomBib.
 */
public int leseAmount() {
  int rec = 7; //Minimum value if all else fails...
  try {
      Anzahl = serverConnection.prepareStatement("SELECT COUNT(n_id) from desc_biblio");
      ResultSet rs = Anzahl.executeQuery();
      rs.next();
      rec = rs.getInt(1);
      rs.close();
      Anzahl.close();
    }
  catch (SQLException e) {
    System.out.println(messages.getString("leseAmountProblem") + ", " + System.getProperty("os.name"));
    System.out.println(e.getMessage());
  }
  return rec;
}

/**
 * When the read fails, a platform-specific default command is chosen from os.name, checked for
 * Windows, then Mac OS, then any other system. It is inserted as the EdProg row and returned.
 */
public String leseEditor() {
  String Ed = "";
  try {
    Anzahl = serverConnection.prepareStatement("SELECT address from prefs WHERE project = ?");
    Anzahl.setString(1, "EdProg");
    ResultSet rs = Anzahl.executeQuery();
    rs.next();
    Ed = rs.getString(1);
    rs.close();
    Anzahl.close();
 }
 catch (SQLException e) {
    System.out.println(messages.getString("leseEdProblem") + "...");
    if (System.getProperty("os.name").startsWith("Win")) { 
      makePref("EdProg", "NotePad.exe");
      Ed = "NotePad.exe";
      }
    else if (System.getProperty("os.name").startsWith("Mac OS")) { 
      makePref("EdProg", "/Applications/TextEdit.app/Contents/MacOS/TextEdit");
      Ed = "/Applications/TextEdit.app/Contents/MacOS/TextEdit";
      }
    else {
      makePref("EdProg", "kwrite");
      Ed = "kwrite";
     }
  }
  return Ed;
}

/**
 * A failed read inserts an EtRoot row, so saveEtRoot later has a row to update; the method then
 * returns the initial value of Et.
 */
public static String leseEtRoot() {
  String Et = "";
  try {
    Anzahl = serverConnection.prepareStatement("SELECT address from prefs WHERE project = ?");
    Anzahl.setString(1, "EtRoot");
    ResultSet rs = Anzahl.executeQuery();
    rs.next();
    Et = rs.getString(1);
    rs.close();
    Anzahl.close();
 }
 catch (SQLException e) {
    makePref("EtRoot", "");
    System.out.println("Setting for Text-Archive added.");
  }
  return Et;
}

/**
 * A failed read inserts synapsen.rtf as the Ausgabe row and returns it as the output file name.
 */
public String leseOutput() {
  String out = "";
  try {
    Anzahl = serverConnection.prepareStatement("SELECT address from prefs WHERE project = ?");
    Anzahl.setString(1, "Ausgabe");
    ResultSet rs = Anzahl.executeQuery();
    rs.next();
    out = rs.getString(1);
    rs.close();
    Anzahl.close();
 }
 catch (SQLException e) {
    makePref("Ausgabe", "synapsen.rtf");
    out = "synapsen.rtf";
    System.out.println(messages.getString("leseOutputProblem") + ", " + System.getProperty("os.name"));
    System.out.println(e.getMessage());
  }
  return out;
}

/**
 * Inserts without looking for an existing PrintFont row; getPrintFont reads only the first row its
 * query returns.
 */
public static void makePrintFont(String keyword, int archivN) {
 try {
   Anzahl = serverConnection.prepareStatement("INSERT INTO prefs(project, keyword, ArchivN) VALUES(?,?,?)"); 
   Anzahl.setString(1, "PrintFont");
   Anzahl.setString(2, keyword);
   Anzahl.setInt(3, archivN);
   Anzahl.executeUpdate();
   Anzahl.close();
   System.out.println("Setting for PrintFont added: " + keyword);
   }
  catch (SQLException e) { System.out.println(e.getMessage()); }
}

/**
 * Plain insert of project and address with no duplicate check; the getters in this class call it
 * only from their failure paths.
 */
public static void makePref(String project, String address) {
  try {
    Anzahl = serverConnection.prepareStatement("INSERT INTO prefs(project, address) VALUES(?,?)"); 
    Anzahl.setString(1, project);
    Anzahl.setString(2, address);
    Anzahl.executeUpdate();
    Anzahl.close();
    System.out.println("Setting for " + project + " added.");
  }
  catch (SQLException e) { System.out.println(e.getMessage()); }
}

/**
 * Writes the static AusGabe field into the Ausgabe row, which leseOutput reads back on the next
 * start.
 */
public void saveAusgabe() {
  try {
    Anzahl = serverConnection.prepareStatement("UPDATE prefs SET address = ? WHERE project =?");
    Anzahl.setString(1, AusGabe);
    Anzahl.setString(2, "Ausgabe");
    Anzahl.executeUpdate();
    Anzahl.close();
  }
  catch (SQLException e) {
     System.out.println("Error during saving default output file: " + e.getMessage());
    }
}



/**
 * Stores etroot in the EtRoot row created by leseEtRoot; with no such row the update changes
 * nothing.
 */
public void saveEtRoot(String etroot) {
  try {
    Anzahl = serverConnection.prepareStatement("UPDATE prefs SET address = ? WHERE project =?");
    Anzahl.setString(1, etroot);
    Anzahl.setString(2, "EtRoot");
    Anzahl.executeUpdate();
    Anzahl.close();
  }
  catch (SQLException e) {
     System.out.println("Error during saving Text-Archive root: " + e.getMessage());
    }
}



/**
 * Stores the selected index of AnFuehrer as the address value, which getQuotes reads back with
 * getInt.
 */
public void saveQuotes() {
  try {
    Anzahl = serverConnection.prepareStatement("UPDATE prefs SET address = ? WHERE project =?");
    Anzahl.setInt(1, Info.AnFuehrer.getSelectedIndex());
    Anzahl.setString(2, "Quotes");
    Anzahl.executeUpdate();
    Anzahl.close();
  }
  catch (SQLException e) {
     System.out.println("Error during saving default editor setting: " + e.getMessage());
    }
}

/**
 * Stores the footnote index i in the Footnotes row, which getFn reads back with getInt.
 */
public void saveFn(int i) {
  try {
    Anzahl = serverConnection.prepareStatement("UPDATE prefs SET address = ? WHERE project =?");
    Anzahl.setInt(1, i);
    Anzahl.setString(2, "Footnotes");
    Anzahl.executeUpdate();
    Anzahl.close();
  }
  catch (SQLException e) {
     System.out.println("Error during saving default editor setting: " + e.getMessage());
    }
}

/**
 * Writes the static EdProg field into the EdProg row that leseEditor reads at startup.
 */
public void saveEditor() {
  try {
    Anzahl = serverConnection.prepareStatement("UPDATE prefs SET address = ? WHERE project =?");
    Anzahl.setString(1, EdProg);
    Anzahl.setString(2, "EdProg");
    Anzahl.executeUpdate();
    Anzahl.close();
  }
  catch (SQLException e) {
     System.out.println("Error during saving default editor setting: " + e.getMessage());
    }
}


/**
 * Builds a 40-character string from synapsen.sin. Each line skips a fixed number of characters and
 * copies the next one into the next slot, so slot 0 comes from offset 17 and slot 1 from offset 17
 * + 1 + 27 = 45. If the file is missing, or ends early so that read returns -1, the affected slots
 * keep their initial characters.
 */
public String checkSchluessel() {
  char [] sl = {'1', '2', '3', '4', '5', '6', '7', '8', '9', '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '@' };
  try {
      InputStreamReader buf = new InputStreamReader(new FileInputStream("synapsen.sin"));
      buf.skip(17); buf.read(sl, 0, 1);
      buf.skip(27); buf.read(sl, 1, 1);
      buf.skip(10); buf.read(sl, 2, 1);
      buf.skip(22); buf.read(sl, 3, 1);
      buf.skip(43); buf.read(sl, 4, 1);
      buf.skip(20); buf.read(sl, 5, 1);
      buf.skip(31); buf.read(sl, 6, 1);
      buf.skip(61); buf.read(sl, 7, 1);
      buf.skip(25); buf.read(sl, 8, 1);
      buf.skip(17); buf.read(sl, 9, 1);
      buf.skip(26); buf.read(sl, 10, 1);
      buf.skip(25); buf.read(sl, 11, 1);
      buf.skip(35); buf.read(sl, 12, 1);
      buf.skip(7); buf.read(sl, 13, 1);
      buf.skip(41); buf.read(sl, 14, 1); 
      buf.skip(24); buf.read(sl, 15, 1); 
      buf.skip(21); buf.read(sl, 16, 1); 
      buf.skip(5); buf.read(sl, 17, 1);
      buf.skip(11); buf.read(sl, 18, 1);
      buf.skip(23); buf.read(sl, 19, 1);
      buf.skip(16); buf.read(sl, 20, 1);
      buf.skip(31); buf.read(sl, 21, 1);
      buf.skip(9); buf.read(sl, 22, 1);
      buf.skip(18); buf.read(sl, 23, 1);
      buf.skip(14); buf.read(sl, 24, 1);
      buf.skip(7); buf.read(sl, 25, 1);
      buf.skip(22); buf.read(sl, 26, 1);
      buf.skip(13); buf.read(sl, 27, 1);
      buf.skip(6); buf.read(sl, 28, 1);
      buf.skip(29); buf.read(sl, 29, 1);
      buf.skip(17); buf.read(sl, 30, 1);
      buf.skip(8); buf.read(sl, 31, 1);
      buf.skip(24); buf.read(sl, 32, 1);
      buf.skip(11); buf.read(sl, 33, 1);
      buf.skip(15); buf.read(sl, 34, 1);
      buf.skip(36); buf.read(sl, 35, 1);
      buf.skip(20); buf.read(sl, 36, 1);
      buf.skip(6);  buf.read(sl, 37, 1);
      buf.skip(17); buf.read(sl, 38, 1);
      buf.skip(30); buf.read(sl, 39, 1);
      buf.close();
      }
  catch(FileNotFoundException e) {
      System.out.println(messages.getString("Unregistrierte_Version"));
  }
  catch(IOException e) {
     System.out.println(e);
  }
return new String (sl);
 }

/**
 * When the key string starts with one of two localized prefixes, its first 17 characters are
 * replaced by a localized label; the second prefix also sets network. Any other string marks the
 * copy unregistered. The result is trimmed and shown in LabReg.
 */
private String checkReg() {
   String test = checkSchluessel();   
   if (test.startsWith(messages.getString("Registriert_fur"))) {
      registriert = true;
      test = messages.getString("Registriert") + test.substring(17);
      }
   else if (test.startsWith(messages.getString("Netzwerkversion"))) {
      registriert = true;
      network = true;
      test = messages.getString("Netzwerk-Version") + test.substring(17);
   }
   else {
        test = messages.getString("Unregistrierte_Version");
        registriert = false;
   }
   return test.trim();
}

/**
 * Redraws until the value is below RecAnz. The start value 500000 from randomBib forces at least
 * one draw unless RecAnz exceeds it.
 */
public int vglRnd(int i, int l) {
  while (i >= RecAnz) { 
    i = getRandomInt(l);
    }
  return i;
}

/**
 * Keeps the last l characters of the decimal form of a random int: for 1234567890 and l = 3 the
 * result is 890.
 */
public int getRandomInt(int l) {
  Random Rnd = new Random();
  int i = Rnd.nextInt();
  String s = Integer.toString(i);
  i = Integer.valueOf(s.substring(s.length()-l));
  return i;
}

/**
 * l is the digit count of RecAnz. With 250 records, l = 3, so three-digit draws repeat until one
 * is below 250, and that number selects a row of desc_biblio.
 */
public String randomBib() {
  String keyword = "";
  int l = Integer.toString(RecAnz).length();
  int i = 500000;
  i = vglRnd(i, l);
  try {
    // The result set must be scrollable, because the row is reached with absolute positioning
    // instead of stepping through it.
    RndBib = serverConnection.prepareStatement("SELECT keyword FROM desc_biblio", ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
    ResultSet rs = RndBib.executeQuery();
    // Draws are 0..RecAnz-1 and rows count from 1.
    rs.absolute(i + 1);
    keyword = rs.getString(1);
    RndBib.close();
    }
  catch (SQLException e)   {
    System.out.println("Fehler bei randomBib(); i = " + i + ";\n" + e.getMessage());
    // Any SQL failure falls back to this fixed card key, so callers always get a key to open.
    keyword = "zettel:synapsen";
  }
  return keyword;
}

/**
 * Builds a two-column grid: labels in rows 0 to 4 span both columns, and buttons fill rows 5 to 7
 * with three in each column.
 */
private void initComponents() {//GEN-BEGIN:initComponents
   jPanel1 = new JPanel();
   Titel = new JLabel();
   Untertitel = new JLabel();
   LabCopy = new JLabel();
   LabVersion = new JLabel();
   LabReg = new JLabel();
   KnopfNeu = new JButton();
   KnopfSuche = new JButton();
   KnopfEnde = new JButton();
   KnopfBlaettern = new JButton();
   KnopfBiblio = new JButton();
   KnopfInfo = new JButton();
   // Closing the window does nothing by itself; windowClosing goes to exitForm, which asks before
   // ending.
   setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
   setTitle(messages.getString("Titel_synapsen"));
   setBackground(new Color(0,128,193));
   setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
   setFocusCycleRoot(false);
   setFocusTraversalPolicy(jPanel1.getFocusTraversalPolicy());
   setFont(new Font("Arial", Font.PLAIN, 12));
   setForeground(Color.black);
   setName(messages.getString("Zettelkasten"));
   setResizable(false);
   // Key shortcuts are read by the frame itself. The buttons below refuse focus on click, so the
   // frame keeps keyboard focus after a button is used.
   addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent evt) 
      {  TastenLuchs(evt); }
      });
   addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent evt) 
      {  mausGeklicktListener(evt); }
      });
   addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent evt) 
      {exitForm(evt); }
      });

   jPanel1.setLayout(new GridBagLayout());

   jPanel1.setBackground(new Color(0,128,193));
   jPanel1.setDoubleBuffered(false);
   jPanel1.setRequestFocusEnabled(false);
   Titel.setBackground(new Color(0,128,193));
   Titel.setFont(new Font("Courier New", Font.BOLD, 36));
   Titel.setHorizontalAlignment(JLabel.CENTER);
   Titel.setIcon(new ImageIcon( this.getClass().getResource("/images/logo_t.png") ));
   GridBagConstraints gridBagConstraints = new GridBagConstraints();
   gridBagConstraints.gridx = 0;
   gridBagConstraints.gridy = 0;
   gridBagConstraints.gridwidth = 2;
   gridBagConstraints.ipadx = 1;
   gridBagConstraints.insets = new Insets(6, 0, 4, 0);
   jPanel1.add(Titel, gridBagConstraints);

   Untertitel.setForeground(Color.darkGray);
   gridBagConstraints = new GridBagConstraints();
   gridBagConstraints.gridx = 0;
   gridBagConstraints.gridy = 1;
   gridBagConstraints.gridwidth = 2;
   jPanel1.add(Untertitel, gridBagConstraints);

   LabCopy.setForeground(Color.darkGray);
   LabCopy.setText("© contact@mail.example");
   gridBagConstraints = new GridBagConstraints();
   gridBagConstraints.gridx = 0;
   gridBagConstraints.gridy = 2;
   gridBagConstraints.gridwidth = 2;
   jPanel1.add(LabCopy, gridBagConstraints);

   LabVersion.setForeground(Color.darkGray);
   LabVersion.setText("Version 1.3, 13.5.2000");
   gridBagConstraints = new GridBagConstraints();
   gridBagConstraints.gridx = 0;
   gridBagConstraints.gridy = 3;
   gridBagConstraints.gridwidth = 2;
   jPanel1.add(LabVersion, gridBagConstraints);

   LabReg.setForeground(Color.darkGray);
   LabReg.setText("Registriert?");
   gridBagConstraints = new GridBagConstraints();
   gridBagConstraints.gridx = 0;
   gridBagConstraints.gridy = 4;
   gridBagConstraints.gridwidth = 2;
   gridBagConstraints.insets = new Insets(0, 0, 6, 0);
   jPanel1.add(LabReg, gridBagConstraints);

   KnopfNeu.setMnemonic('K');
   KnopfNeu.setText(messages.getString("Neuer_Zettel"));
   KnopfNeu.setDisplayedMnemonicIndex(0);
   KnopfNeu.setFocusCycleRoot(true);
   KnopfNeu.setRequestFocusEnabled(false);
   KnopfNeu.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
         KnopfNeuActionPerformed(evt);
      }
   });

   gridBagConstraints = new GridBagConstraints();
   gridBagConstraints.gridx = 0;
   gridBagConstraints.gridy = 5;
   gridBagConstraints.fill = GridBagConstraints.BOTH;
   gridBagConstraints.insets = new Insets(3, 6, 3, 6);
   jPanel1.add(KnopfNeu, gridBagConstraints);

   KnopfSuche.setText(messages.getString("Suchen"));
   KnopfSuche.setDisplayedMnemonicIndex(0);
   KnopfSuche.setRequestFocusEnabled(false);
   KnopfSuche.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
         KnopfSucheActionPerformed(evt);
      }
   });

   gridBagConstraints = new GridBagConstraints();
   gridBagConstraints.gridx = 0;
   gridBagConstraints.gridy = 6;
   gridBagConstraints.fill = GridBagConstraints.BOTH;
   gridBagConstraints.insets = new Insets(3, 6, 3, 6);
   jPanel1.add(KnopfSuche, gridBagConstraints);

   KnopfEnde.setText(messages.getString("Beenden"));
   KnopfEnde.setDisplayedMnemonicIndex(0);
   KnopfEnde.setRequestFocusEnabled(false);
   KnopfEnde.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
         KnopfEndeActionPerformed(evt);
      }
   });

   gridBagConstraints = new GridBagConstraints();
   gridBagConstraints.gridx = 0;
   gridBagConstraints.gridy = 7;
   gridBagConstraints.fill = GridBagConstraints.BOTH;
   gridBagConstraints.insets = new Insets(3, 6, 6, 6);
   jPanel1.add(KnopfEnde, gridBagConstraints);

   KnopfBlaettern.setText(messages.getString("KnopfBlaettern"));
   KnopfBlaettern.setDisplayedMnemonicIndex(0);
   KnopfBlaettern.setRequestFocusEnabled(false);
   KnopfBlaettern.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
         KnopfBlaetternActionPerformed(evt);
      }
   });

   gridBagConstraints = new GridBagConstraints();
   gridBagConstraints.gridx = 1;
   gridBagConstraints.gridy = 5;
   gridBagConstraints.fill = GridBagConstraints.BOTH;
   gridBagConstraints.insets = new Insets(3, 6, 3, 6);
   jPanel1.add(KnopfBlaettern, gridBagConstraints);

   KnopfBiblio.setText(messages.getString("Bibliographie"));
   KnopfBiblio.setDisplayedMnemonicIndex(5);
   KnopfBiblio.setRequestFocusEnabled(false);
   KnopfBiblio.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
         KnopfBiblioActionPerformed(evt);
      }
   });

   gridBagConstraints = new GridBagConstraints();
   gridBagConstraints.gridx = 1;
   gridBagConstraints.gridy = 6;
   gridBagConstraints.fill = GridBagConstraints.BOTH;
   gridBagConstraints.insets = new Insets(3, 6, 3, 6);
   jPanel1.add(KnopfBiblio, gridBagConstraints);

   KnopfInfo.setText(messages.getString("Information"));
   KnopfInfo.setDisplayedMnemonicIndex(0);
   KnopfInfo.setRequestFocusEnabled(false);
   KnopfInfo.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
         KnopfInfoActionPerformed(evt);
      }
   });

   gridBagConstraints = new GridBagConstraints();
   gridBagConstraints.gridx = 1;
   gridBagConstraints.gridy = 7;
   gridBagConstraints.fill = GridBagConstraints.BOTH;
   gridBagConstraints.insets = new Insets(3, 6, 6, 6);
   jPanel1.add(KnopfInfo, gridBagConstraints);

   getContentPane().add(jPanel1, BorderLayout.CENTER);

   Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
   // Centers the fixed 239 by 242 window: on a 1024 by 768 screen it is placed at x = (1024 - 239)
   // / 2 = 392 and y = (768 - 242) / 2 = 263.
   setBounds((screenSize.width-239)/2, (screenSize.height-242)/2, 239, 242);
}//GEN-END:initComponents

/**
 * Modifiers must match exactly, so Ctrl+N opens a new card while Ctrl+Shift+N does nothing; Meta
 * is accepted in place of Ctrl. doClick(200) shows the button pressed for 200 ms and runs its
 * action listener. The B or U shortcut sets show to false only after the click has run.
 */
private void TastenLuchs(KeyEvent evt) {//GEN-FIRST:event_TastenLuchs
  if (evt.getKeyCode() == KeyEvent.VK_F2) {
    // F2 opens the register, or raises it if it is already visible.
    if (BlickFenster.isVisible() == false) { BlickFenster.showBlick(true); }
    else { BlickFenster.toFront(); }
  }
  else if (evt.getKeyCode() == KeyEvent.VK_N & (evt.getModifiers() == Event.META_MASK | evt.getModifiers() == Event.CTRL_MASK)) { KnopfNeu.doClick(200); }
  else if (evt.getKeyCode() == KeyEvent.VK_S & (evt.getModifiers() == Event.CTRL_MASK | evt.getModifiers() == Event.META_MASK)) { KnopfSuche.doClick(200); }
  else if ((evt.getKeyCode() == KeyEvent.VK_E | evt.getKeyCode() == KeyEvent.VK_Q) & (evt.getModifiers() == Event.META_MASK | evt.getModifiers() == Event.CTRL_MASK)) { KnopfEnde.doClick(200); }
  else if ((evt.getKeyCode() == KeyEvent.VK_B | evt.getKeyCode() == KeyEvent.VK_U) & (evt.getModifiers() == Event.META_MASK | evt.getModifiers() == Event.CTRL_MASK)) { KnopfBlaettern.doClick(200); show = false; }
  else if (evt.getKeyCode() == KeyEvent.VK_O & (evt.getModifiers() == Event.META_MASK | evt.getModifiers() == Event.CTRL_MASK)) { KnopfBiblio.doClick(200); }
  else if (evt.getKeyCode() == KeyEvent.VK_I & (evt.getModifiers() == Event.META_MASK | evt.getModifiers() == Event.CTRL_MASK)) KnopfInfo.doClick(200);
}//GEN-LAST:event_TastenLuchs

private void mausGeklicktListener(MouseEvent evt) {//GEN-FIRST:event_mausGeklicktListener
}

private void KnopfNeuActionPerformed(ActionEvent evt) {//GEN-FIRST:event_KnopfNeuActionPerformed
  ZettelNeu.setVisible(true);
  System.gc();
}//GEN-LAST:event_KnopfNeuActionPerformed

private void KnopfInfoActionPerformed(ActionEvent evt) {//GEN-FIRST:event_KnopfInfoActionPerformed
  this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
  Info.setVisible(true);
  setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
}//GEN-LAST:event_KnopfInfoActionPerformed

private void KnopfBiblioActionPerformed(ActionEvent evt) {//GEN-FIRST:event_KnopfBiblioActionPerformed
  this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
  Biblio.setVisible(true);
  System.gc();
  setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
}//GEN-LAST:event_KnopfBiblioActionPerformed

private void KnopNeuActionPerformed(ActionEvent evt) {//GEN-FIRST:event_KnopNeuActionPerformed
  
}//GEN-LAST:event_KnopNeuActionPerformed

/**
 * The search window opens 230 pixels left of and 30 pixels below the main frame's top-left corner:
 * a frame at (400, 300) gives (170, 330). If the window is already shown, it is raised instead.
 */
private void KnopfSucheActionPerformed(ActionEvent evt) {//GEN-FIRST:event_KnopfSucheActionPerformed
  Point locus = this.getLocationOnScreen();
  locus.translate(-230, 30);
  this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
  if (Suche.isVisible() == false) { Suche.setVisible(true, locus); }
  else { Suche.toFront(); }
  setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
}//GEN-LAST:event_KnopfSucheActionPerformed

private void KnopfEndeActionPerformed(ActionEvent evt) {//GEN-FIRST:event_KnopfEndeActionPerformed
  // Same confirmation as closing the window; answering No brings the main frame to the front
  // again.
  int inputValue = JOptionPane.showConfirmDialog(this, messages.getString("synapsen_beenden"), messages.getString("Beenden_Frage"), JOptionPane.YES_NO_OPTION);
  if (inputValue == JOptionPane.YES_OPTION) { endeSyn(); }
  else { this.toFront(); }
}//GEN-LAST:event_KnopfEndeActionPerformed

/**
 * With show true, slide 1 to 8 selects a fixed card key and a negative slide a random one.
 * Otherwise a random card is drawn, but only when RecAnz is above 0.
 */
private void KnopfBlaetternActionPerformed(ActionEvent evt) {//GEN-FIRST:event_KnopfBlaetternActionPerformed
  String rZet;
  this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
  if (show) {
    String key = "";
    if (slide >= 0) {
      switch(slide) {
        case 1: key = "klever:1997"; break;
        case 2: key = "enzensberger:1995"; break;
        case 3: key = "luhmann:1993"; break;
        case 4: key = "gessner:1548"; break;
        case 5: key = "brecht:1930"; break;
        case 6: key = "latour:1990"; break;
        case 7: key = "mann:1956";   break;
        case 8: key = "kleist:1805"; break;
      }
    }
    else {
      key = randomBib();
    }
    new JZettel( registriert, key).setVisible(true, new Point(20,20));
  }
  else if (RecAnz > 0) {
    rZet = randomBib();
    // Open cards are drawn again; when every card is open, the one drawn comes to the front.
    while (Zeiger.contains(rZet) & Zeiger.size() < RecAnz) rZet = randomBib();
    if (Zeiger.contains(rZet)) ((JZettel) ZeigFen.elementAt(Zeiger.indexOf(rZet))).toFront();
    else new JZettel(registriert, rZet ).setVisible(true, new Point(20,20));
  }
  setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
}//GEN-LAST:event_KnopfBlaetternActionPerformed

/** Exit the Application */
private void exitForm(WindowEvent evt) {//GEN-FIRST:event_exitForm
  // Answering No leaves the frame open, because the default close operation does nothing.
  int inputValue = JOptionPane.showConfirmDialog(this, messages.getString("synapsen_beenden"), messages.getString("Beenden_Frage"), JOptionPane.YES_NO_OPTION);
  if (inputValue == JOptionPane.YES_OPTION) { endeSyn(); }
}//GEN-LAST:event_exitForm

/**
* @param args the command line arguments
*/
public static void main(String args[]) {
  // The Java version checks only print a message; nothing else depends on them.
  if (System.getProperty("java.version").startsWith("1.5")) {
    System.out.println("JVM " + System.getProperty("java.version") + " found. I'll behave accordingly...");
    } 
  else if (System.getProperty("java.version").startsWith("1.6")) {
  System.out.println("JVM " + System.getProperty("java.version") + " found. I'll try to use new features...");
  }
  String language;
  String country;
  // With no argument, or any argument not starting with eng, German for Germany is used; an
  // argument starting with eng selects English for the US.
  if (args.length < 1) language = "de";
  else language = args[0];
  if (language.startsWith("eng")) { 
    language = "en";
    country = "US";
    } else { 
      language = "de"; 
      country = "DE";
    }
  currentLocale = new Locale(language, country);
  // Swing's own texts (Yes/No in the confirm dialogs, file choosers) follow the chosen language.
  javax.swing.JComponent.setDefaultLocale(currentLocale);
  // messages must be loaded before the constructor, because initComponents already reads its label
  // texts from the bundle.
  messages = ResourceBundle.getBundle("ResourceBundle", currentLocale);
  System.out.println("Starting synapsen localized with '" + currentLocale.getLanguage() + "' on a system operating on: " + messages.getLocale());
  (new JSynapsen()).setVisible(true);
}

static ResourceBundle messages;
static Locale currentLocale;
static String EdProg = "Test";
static String AusGabe;
static boolean registriert;
static boolean network = false;
/**
 * Keys of open windows; ZeigFen holds the window for each key at the same index, so both vectors
 * must change together.
 */
static Vector Zeiger = new Vector();
static Vector ZeigFen = new Vector();
static JNeu ZettelNeu;
static JInfo Info;
static JBibliographie Biblio;
/**
 * Shared by most database helpers, static and instance, and reassigned on every call, so a
 * statement is valid only inside the method that prepared it.
 */
static PreparedStatement Anzahl;
static PreparedStatement BibDel;
PreparedStatement RndBib;
static boolean neuRegister = false;
/**
 * Row count of desc_biblio from leseAmount, or 7 if counting failed; it bounds random card draws.
 */
static int RecAnz;
static JRegister BlickFenster;
public static JOptionPane Dialog;
static JSuchen Suche;
/**
 * True while the embedded database is in use; endeSyn then sends COMMIT and SHUTDOWN before exit.
 */
static boolean intern = true;
/**
 * Set when the first connection attempt failed and the embedded database is used instead.
 */
static boolean zweiterAnlauf = false;
/**
 * Set by andereIP when the host is a literal IPv4 address outside network mode.
 */
static boolean externeIP = false;
Driver dbDriver;
public static Connection serverConnection;
static Multivalent multivalent;
static JCursor Laeufer = new JCursor();
public static String quotes = "»«";
public static String inquotes = "›‹";
public static String BibLocation = "Weimar";
/**
 * When true, the Blaettern button opens fixed slide cards instead of random ones.
 */
boolean show = false;
/**
 * Read only when show is true: 1 to 8 pick fixed keys and negative values a random one.
 */
int slide = 0;

private javax.swing.JPanel jPanel1;
private javax.swing.JLabel Titel;
private javax.swing.JLabel Untertitel;
private javax.swing.JLabel LabCopy;
private javax.swing.JLabel LabVersion;
private javax.swing.JLabel LabReg;
private javax.swing.JButton KnopfNeu;
private javax.swing.JButton KnopfSuche;
private javax.swing.JButton KnopfEnde;
private javax.swing.JButton KnopfBlaettern;
private javax.swing.JButton KnopfBiblio;
private javax.swing.JButton KnopfInfo;

}
