/*
 * Shows one database entry (a card) in its own window, with three tabs: bibliographic fields, a
 * tree of linked cards, and an editable RTF report. The constructor that takes a keyword builds
 * the widgets, loads the row through BibsInit, builds the link tree through makeLinks, and binds
 * keys. It then looks up an attached electronic text and, in network mode, either takes an edit
 * lock in the prefs table or opens the card read-only. Every open card is registered in two
 * parallel vectors on JSynapsen (keywords in Zeiger, windows in ZeigFen), which zeigeZettel reads
 * and hideZettel cleans up. The report is written back to the database whenever it loses focus.
 * Most queries go through the shared statement field BibsReq, which each method prepares and
 * closes again, so these methods must not run interleaved.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Date;
import java.sql.Driver;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.border.BevelBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.rtf.RTFEditorKit;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 *  This class handles the description of each card.
 */
public class JZettel extends JFrame implements ClipboardOwner {

    /**
     * Every label, dialog text and console message is looked up in the bundle held by JSynapsen,
     * so each key used here must exist there; ResourceBundle.getString throws
     * MissingResourceException for an unknown key.
     */
    ResourceBundle messages = JSynapsen.messages;

    /**
     * statement for biblio infos
     */
    PreparedStatement BibsReq;

    /**
     * statement for link info
     */
    PreparedStatement LinksReq;

    /**
     * statement for sublink stuff
     */
    PreparedStatement SubLinksReq;

    /**
     * statement for default biblio issues
     */
    PreparedStatement BiblioReq;

    /**
     * statement for report
     */
    PreparedStatement BibBer;

    /**
     * type of jdbc driver
     */
    Driver dbDriver;

    /**
     * stores results of first linklookup
     */
    ResultSet LinksHer;

    /**
     * stores results of sublink search
     */
    ResultSet SubLinksHer;

    /**
     * type of the entry
     */
    String typ = "";

    /**
     * is this copy registered? (otherwise the link list is limited)
     */
    boolean registriert;
    
    /**
     * is this entry marked as in use by this user
     */
    boolean busy = false;

    /**
     * flag to denote pre-initialized phase
     */
    boolean initPhase = false;

    /**
     * linklist
     */
    DefaultTreeModel treeModel;

    /**
     * collected keywords
     */
    DefaultListModel Schlag = new DefaultListModel();

    /**
     * Node of Biblio index
     */
    DefaultMutableTreeNode Gabe;

    /**
     * the enteties file format
     */
    RTFEditorKit sek = new RTFEditorKit();

    /**
     * standard actions for hotkeys
     */
    Hashtable actions;

    /**
     * popup menu of the report
     */
    JPopupMenu pop;

    /**
     * to control search mode
     */
    boolean suchen = false;

    /**
     * the actual searchstrings
     */
    String suchWort = "";

    /**
     * menubar without Printing and Dictionary-menu
     */
    JSynMenu Menue;

    /**
     * pdf browser
     */
    JBrowser Browser;

    /**
     * for attribute management
     */
    SimpleAttributeSet[] sas = new SimpleAttributeSet[4];

    /**
     * default font
     */
    Font Typo = new Font("Dialog", Font.PLAIN, 12);

    /**
     * Dialog für den Kartendruck
     */
    JZettelDruck dialog = null;

    /**
     * manages the clipboard
     */
    protected Clipboard clip;

    /**
     * electronic text
     */
    String pdfdatei;

    /**
     * username of the card user
     */
    String cuser = "";

    /**
     * root directory of the archive of electronic texts
     */
    String ETextArchivRoot;

    /** Creates new form JZettel */
    public JZettel() {
        // Must run first, because it creates every widget field that the rest of the constructor
        // and all other methods use; the no-argument constructor alone yields an empty card with
        // no menu, popup or data.
        initComponents();
		
        // The exact, case-insensitive name "Mac OS X" is required here, while addBindings also
        // uses startsWith for one of its checks.
        if (System.getProperty("os.name").equalsIgnoreCase("Mac OS X")) {
            KnopfEdit.setContentAreaFilled(false);
            KnopfDruck.setContentAreaFilled(false);
            KnopfLoesch.setContentAreaFilled(false);
            KnopfSchluss.setContentAreaFilled(false);
        }
        // A negative top inset of -2 replaces the zero margin set in initComponents and moves the
        // checkbox text up by two pixels.
        this.BiblioCheck.setMargin(new Insets(-2, 0, 0, 0));
        this.BesorgCheck.setMargin(new Insets(-2, 0, 0, 0));
        // Bei uns ist der Default für alle Stile aus
        sas[0] = new SimpleAttributeSet();
        // sas[0] sets bold, italic and underline explicitly to false. fetten, kursivieren and
        // untern apply it with replace=true to switch a style off; sas[1] to sas[3] each set one
        // style and are added with replace=false.
        StyleConstants.setBold(sas[0], false);
        StyleConstants.setItalic(sas[0], false);
        StyleConstants.setUnderline(sas[0], false);
        // fett
        sas[1] = new SimpleAttributeSet();
        StyleConstants.setBold(sas[1], true);
        // kursiv
        sas[2] = new SimpleAttributeSet();
        StyleConstants.setItalic(sas[2], true);
        // unterstrichen
        sas[3] = new SimpleAttributeSet();
        StyleConstants.setUnderline(sas[3], true);

    }

    /**
     * Konstruktor für einen vorhandenen Zettel; reg gibt an, ob die Kopie registriert ist
     */
    public JZettel(boolean reg, String ZSch) {
        // The delete button starts hidden; BibsInit shows it again only for cards of type Zettel
        // and for a keyword without a row.
        this();
        this.KnopfLoesch.setVisible(false);
        // The menu object is needed by the next steps: its style and edit menus fill the popup,
        // its style settings format the empty report, and its undo listener is attached further
        // down.
        this.Menue = new JSynMenu(this, this.Bericht, "JZettel"); // ergänzt fehlende Menus

        // Popups
        this.pop = new JPopupMenu();
        this.pop.add(this.Menue.createStyleMenu());
        this.pop.add(this.Menue.createEditMenu());
        this.pop.setInvoker(this.Bericht);
        // One listener instance serves both the report and the link tree; its handlers tell the
        // two apart by the event source.
        MouseListener popupListener = new PopupListener();
        this.Bericht.addMouseListener(popupListener);
        this.LinkListe.addMouseListener(popupListener);

        // Convert Default Text
        this.Bericht.setEditorKit(this.sek);
        this.Bericht.setContentType("text/rtf");
        // The menu's first style setting becomes both the character and the paragraph attributes
        // of the empty document, and the named style "normal" becomes the logical style at offset
        // 0.
        SimpleAttributeSet[] attrs = this.Menue.getStilLagen(); // Hole aktuellen Style
        this.Bericht.setCharacterAttributes(attrs[0], true);
        this.Bericht.setParagraphAttributes(attrs[0], true);
        this.Bericht.getStyledDocument().setLogicalStyle(0, this.Bericht.getStyle("normal"));
        
        // BibsInit may overwrite this title again, for Zettel cards, images and keywords that have
        // no row.
        this.setTitle(this.messages.getString("TitelLabel_Zettel") + ZSch);
        // The window and its keyword are appended to two parallel vectors, so both end up at the
        // same index; zeigeZettel and hideZettel rely on that index matching, so these two
        // additions have to stay together.
        JSynapsen.ZeigFen.addElement(this);
        JSynapsen.Zeiger.addElement(ZSch);
        // The node returned here is kept in Gabe; hideZettel passes it back to removeZeiger to
        // remove this card from that index.
        this.Gabe = JSynapsen.BlickFenster.refreshZeiger(ZSch);

        // makeLinks reads this flag to choose the full or the limited link tree, so it must be set
        // before that call.
        this.registriert = reg;
        // While initPhase is true, the BiblioCheck listener writes nothing, so setting that
        // checkbox from the database further down does not write back to the database. It is reset
        // at the end of the constructor.
        this.initPhase = true;
        // With edit=false, BibsInit also loads the report. It sets FeldKeyword and typ, which the
        // type switch below, getPDFileName and checkDefaultBiblio all read, so it must come before
        // them.
        this.BibsInit(ZSch, false);
        this.makeLinks(ZSch);
        this.addBindings();
        this.makeMnemonics();

        // Beschriftungen je nach Typ ersetzen
        
        if (typ.equalsIgnoreCase("MOVIE")) {
        	// For films the tab title is the same message text with its last character cut off, so
        	// a message of five characters gives a four-character tab title.
        	this.LabelAuthor.setText(this.messages.getString("Desc_Director"));
        	this.LabelBibs.setText(this.messages.getString("Desc_Filmographisches"));
        	this.BesorgCheck.setText(this.messages.getString("Desc_Film_besorgen"));
        	this.ZettelPanel.setTitleAt(0, this.messages.getString("Desc_Filmographisches").
        						substring(0,this.messages.getString("Desc_Filmographisches").length() - 1));
        } else if (typ.equalsIgnoreCase("AUDIO")) {
        	this.LabelAuthor.setText(this.messages.getString("Desc_Kuenstler"));
        	this.LabelBibs.setText(this.messages.getString("Desc_Discographisches"));
        	this.BesorgCheck.setText(this.messages.getString("Desc_CD_besorgen"));
        	this.ZettelPanel.setTitleAt(0, this.messages.getString("Desc_Discographisches").
        			substring(0,this.messages.getString("Desc_Discographisches").length() - 1));
        }

        // Bei Bildern kein Archivverzeichnis
        if (typ.equalsIgnoreCase("IMAGE")) {
        	// Images get no archive root. getPDFileName then leaves their stored names unchanged,
        	// and etZuordnen stores their full canonical paths.
        	this.ETextArchivRoot = "";
        	
        } else {
        	// The archive root has to be known before getPDFileName, which joins it to relative
        	// names.
        	this.ETextArchivRoot = this.getEtRoot();
        	
        }
        // A missing etexte row gives "", and no browser is created then; hideZettel uses the same
        // non-empty test before it calls beendeBrowser.
        pdfdatei = this.getPDFileName();
        if ((pdfdatei != null) && (pdfdatei.length() != 0)) {
            this.Browser = new JBrowser(this, false, pdfdatei, this.FeldKeyword.getText(), this.typ);
            System.out.println("Browser initialized with " + pdfdatei);
        }
        // The keyword list starts empty for each card. hideZettel asks for confirmation before
        // closing only when F1 has added entries to it.
        this.Schlag = new DefaultListModel();
        // This runs while initPhase is still true, so selecting the box here does not insert a
        // prefs row.
        this.BiblioCheck.setSelected(this.checkDefaultBiblio());

        // Zugriff auf die Systemzwischenablage
        this.clip = this.getToolkit().getSystemClipboard();
        // The undo listener is attached only after the report has been loaded, so loading the text
        // does not create undoable edits.
        this.Bericht.getStyledDocument().addUndoableEditListener(this.Menue.getUndoEditListener());
        // Meta-V wird selbst behandelt (siehe keyPressed)
        this.Bericht.getKeymap().removeKeyStrokeBinding(KeyStroke.getKeyStroke(KeyEvent.VK_V,
					InputEvent.META_MASK));
        // The caret is placed at the start of the report.
        this.Bericht.setCaretPosition(0); // Focus liegt hier

        // Hier muß überprüft werden, ob der Zettel fremd besetzt ist und
        // der Schreibzugriff entfernt werden muß!

        if (JSynapsen.network) {
        	// A lock row held for this keyword makes the card read-only: edit, report, e-text
        	// indicator and both checkboxes are disabled, and the title shows the user name that
        	// checkAccess left in cuser.
        	if (this.checkAccess(ZSch)) {
        		this.KnopfEdit.setEnabled(false);
        		this.Bericht.setEnabled(false);
        		this.etSignal.setEnabled(false);
        		this.Bericht.setBackground(new Color(240,240,240));
        		this.setTitle(ZSch + this.messages.getString("Label_Zugriff")+cuser+"]");
        		this.BiblioCheck.setEnabled(false);
        		this.BesorgCheck.setEnabled(false);
        	} else {
        		// Otherwise this card takes the lock by inserting its own netaccess row. That also
        		// sets busy, which tells hideZettel to delete the row again.
        		this.setAccess(ZSch, true);
        	}
        }

        // From here on, changes to BiblioCheck are written to the prefs table.
        this.initPhase = false;

    } // Ende Konstruktor

    /**
     * Konstruktor für einen vorhandenen Zettel im Suchmodus
     */
    public JZettel(boolean reg, String ZSch, String sWort) {
        // The search word is set only after the full constructor has run. Selecting tab 2 calls
        // changeListener, then Notizen_focusGained, which searches once and clears suchen.
        this(reg, ZSch);
        this.suchWort = sWort;
        this.suchen = true;
    } // Ende Konstruktor Suche

    /**
     * Überprüft, ob der Eintrag bereits als defaultBiblio-Eintrag markiert ist
     */
    public boolean checkDefaultBiblio() {
        // Returns true if any prefs row with project "arrangement" and bibform "defaultBiblio"
        // carries this card's keyword, compared case-sensitively. No rows or an SQLException give
        // false. It reads FeldKeyword, so BibsInit must have run before.
        boolean bibflag = false;
        try {
            this.BibsReq = JSynapsen.serverConnection.prepareStatement("SELECT keyword FROM prefs WHERE project = ? AND " +
					"bibform = ?");
            this.BibsReq.setString(1, "arrangement");
            this.BibsReq.setString(2, "defaultBiblio");
            ResultSet BibsHer = this.BibsReq.executeQuery();
            while (BibsHer.next()) { // Begin biblioder
                if (BibsHer.getString(1).equals(this.FeldKeyword.getText())) {
                    bibflag = true;
                }
            } // Ende biblioder
            this.BibsReq.close();
        } catch (SQLException e) {
            System.out.println(e.getMessage());
        }
        return bibflag;
    } //Ende checkDefaultBiblio

    /**
     * füttert die Biblio-Felder mit Inhalten
     */
    public boolean BibsInit(String ZKey, boolean edit) {

        // Holds the plain-text copy of the report from column 21. altenBericht inserts it when the
        // RTF version cannot be read.
        String reportalt = "";
        try {
            // Column numbers below count from 1 in this select list: 2 keyword, 3 type, 4 author,
            // 5 title, 6 editor, 7 booktitle, 8 to 17 the publication details, 19 location, 20
            // year, 21 report, 22 etext, 23 datum, 24 bes, 25 bericht.
            this.BibsReq = JSynapsen.serverConnection.prepareStatement(
						"SELECT n_id,keyword,type,author,title,editor,booktitle,journal,"
						+ "volume,enumero,month,publisher,address,series,edition,"
					+ "pages,url,annote,location,year,report,etext,datum,bes,bericht FROM "
					+ "desc_biblio WHERE keyword = ?");
            this.BibsReq.setString(1, ZKey);
            ResultSet BibsHer = this.BibsReq.executeQuery();

            // The result of next() is not checked. With no row, the next getString fails with an
            // SQLException, and the catch block at the end builds the "link into nothing" view
            // instead.
            BibsHer.next();
            String keyword = BibsHer.getString(2);
            this.FeldKeyword.setText(keyword);
            String type = BibsHer.getString(3);
            String author = BibsHer.getString(4);
            // A null author or editor becomes "", so the BOOK branch below can compare them with
            // equals("").
            if (author == null) {
                author = "";
            }
            String title = BibsHer.getString(5);
            String editor = BibsHer.getString(6);
            if (editor == null) {
                editor = "";
            }
            String booktitle = BibsHer.getString(7);

            // The plain report is read only for display (edit=false). Lines are joined with "\n",
            // because readLine accepts \n, \r and \r\n; for example "a\r\nb" becomes "a\nb\n".
            if (!edit) {
                try {
                    BufferedReader Buf = new BufferedReader(BibsHer.getCharacterStream(21));
                    StringBuffer Lektuere = new StringBuffer("");
                    String Linie = "";
                    Linie = Buf.readLine();
                    while (Linie != null) {
                        Lektuere.append(Linie + "\n");
                        Linie = Buf.readLine();
                    }
                    reportalt = Lektuere.toString();
                    Buf.close();
                } catch (Exception e) { // Achtung! Alten Bericht anbieten!
                    // The catch takes any exception from reading the text column; altenBericht
                    // then inserts whatever reportalt holds at that point.
                    System.out.println("Level I: " + this.messages.getString("Fehler_unformatierter_Bericht"));
                    this.altenBericht(reportalt);
                }
            } // Ende Edit

            // Wenn es sich um einen Zettel handelt...
            if (type.equalsIgnoreCase("Zettel")) {
                // Zettel cards have no bibliographic data, so the layout is reduced to title,
                // date, report and the e-text panel.
                this.typ = type;
                this.ZettelPanel.setSelectedComponent(this.Report);
                this.KnopfEdit.setText(this.messages.getString("KnopfSchlagworte"));
                // Initially the panel holds Edit, Print and Close at indices 0 to 2. Removing
                // index 2 and adding Delete and Close gives Edit, Print, Delete, Close.
                this.KnopfPanel.remove(2);
                this.KnopfPanel.add(this.KnopfLoesch);
                this.KnopfPanel.add(this.KnopfSchluss);
                this.KnopfLoesch.setVisible(true);
                this.CheckPanel.setVisible(true);
                this.BesorgCheck.setVisible(false);
                this.fnAnzeige.setVisible(false);
                this.ETextPanel.setVisible(true);
                this.LabelKeyword.setVisible(false);
                // kleiner Trick, um im Tabellenlayout die Spalte breit zu bekommen...
                this.LabelTitle.setText("                                      ");
                this.FeldTitle.setText(title);
                // The date column is shown with java.sql.Date.toString, in the yyyy-mm-dd form;
                // writeBericht later shows the locale's short format instead.
                this.Anmerkung.setText(BibsHer.getDate(23).toString());
                this.LabelAuthor.setVisible(false);
                this.LabelYear.setVisible(false);
                this.LabelBibs.setText("  "); // Text raus, aber bleibt, da sonst Leiste verschwindet!
                this.LabelBibs.setVisible(true);
                this.LabelLocus.setVisible(false);
                this.FeldLocus.setVisible(false);
                this.FeldKeyword.setVisible(false);
                // With four buttons, the gap shrinks from the 60 pixels set in initComponents to
                // 10.
                this.KnopfPanel.setLayout(new GridLayout(1, 0, 10, 0));
                this.KnopfPanel.validate();
                this.Bibs.validate();

                // rtf-Bericht laden
                if (!edit) {
                    try {
                        // The RTF report from column 25 is read as an ASCII stream into the
                        // current document.
                        InputStream is = BibsHer.getAsciiStream(25);
                        System.out.println("Der echte rtf-Bericht des Zettels " + this.FeldKeyword.getText() +
                                " wird versucht zu laden...");
                        this.sek.read(is, this.Bericht.getStyledDocument(), 0);
                        is.close();
                    } catch (Exception e) {
                        System.out.println(this.messages.getString("Fehler_unformatierter_Bericht") +
                                e.getMessage());
                        this.altenBericht(reportalt);
                    }
                }
                // This title, built from the card title, replaces the one set by the constructor.
                this.setTitle(this.messages.getString("Titel_Zettel_Thema") + this.FeldTitle.getText() + "'");
            } // Ende IstZettel
            else {
                // A BOOK with an editor and no author shows the editor under the editor label. For
                // example author "" and editor "E" give FeldAuthor "E" with Desc_Herausgeber; any
                // other combination shows the author.
                if (type.equals("BOOK")) { // Herausgeberfall! bei Sammelzettel
                    if (!editor.equals("") && author.equals("")) {
                        this.FeldAuthor.setText(editor);
                        this.LabelAuthor.setText(this.messages.getString("Desc_Herausgeber"));
                    } else {
                        this.FeldAuthor.setText(author);
                        this.LabelAuthor.setText(this.messages.getString("Label_Autor"));
                    }
                } else {
                    this.FeldAuthor.setText(author);
                }
                
                // Images rename labels, hide the footnote arrow and disable both checkboxes; the
                // title set here replaces the constructor's.
                if (type.equalsIgnoreCase("IMAGE")) {
                    this.Archiv.setText(this.messages.getString("Label_BildAnzeige"));
                    this.LabelAuthor.setText(this.messages.getString("Desc_Kuenstler"));
                    this.LabelBibs.setText(this.messages.getString("Information")+":");
                    this.fnAnzeige.setVisible(false);
                    this.BesorgCheck.setEnabled(false);
                    this.BiblioCheck.setEnabled(false);
                    // erledige den Titel selbst...
                    this.setTitle(this.messages.getString("Neu_Dialog_Image") + ": " +
                            this.FeldKeyword.getText());
                } // Ende IstBild

                
                // Biblieintrag

                this.FeldTitle.setText(title);
                // Location and year come straight from columns 19 and 20.
                this.FeldLocus.setText(BibsHer.getString(19));
                this.FeldYear.setText(BibsHer.getString(20));
                
                // A null edition becomes "", because makeBib calls edition.equalsIgnoreCase for
                // several types and would throw a NullPointerException on null.
                String edi = BibsHer.getString(15);
                if (BibsHer.wasNull()) {
                	edi = "";
                }
                // The columns are passed in makeBib's order: 8 journal, 9 volume, 10 number, 11
                // month, 12 publisher, 13 address, 14 series, then the edition, 16 pages, 17 url.
                this.FeldBibs.setText(this.makeBib(type, editor, booktitle,
				BibsHer.getString(8),
				BibsHer.getString(9),
				BibsHer.getString(10),
				BibsHer.getString(11),
				BibsHer.getString(12),
				BibsHer.getString(13),
				BibsHer.getString(14),
				edi,
				BibsHer.getString(16),
				BibsHer.getString(17)));
                
                // Nun den Bericht laden
                
                if (!edit) {
                    try {
                        InputStream is = BibsHer.getAsciiStream(25);
                        System.out.println(this.messages.getString("rtf-Bericht_laden") + this.FeldKeyword.getText() +
                                " wird versucht zu laden...");
                        this.sek.read(is, this.Bericht.getStyledDocument(), 0);
                        is.close();
                        // Fängt den Fall ab, daß ein nicht lesbarer Report
                        // abgerufen wird, ohne daß ein Fehler geworfen wird.
                        if (this.Bericht.getStyledDocument().getLength() < 2) {
                            // A document shorter than two characters after reading counts as an
                            // unreadable report, even when no exception was thrown, and the plain
                            // text is inserted instead.
                            this.altenBericht(reportalt);
                            System.out.println("Level II: " + this.messages.getString("Warnung_unformatierter_Report"));
                        }
                    } catch (Exception e) { 
                        this.altenBericht(reportalt);
                        System.out.println("Level III: " + this.messages.getString("Warnung_unformatierter_Report"));
                    }
                }
                // For non-Zettel cards, typ is set only here, after the report was loaded; the
                // constructor reads it after BibsInit returns.
                this.typ = type;
                // The etext flag in column 22 only produces a console message; whether a text is
                // attached is decided by getPDFileName.
                if (BibsHer.getInt(22) == 1) {
                    System.out.println(this.messages.getString("Elektronischer_Text"));
                }
                // BesorgCheck's listener has no initPhase check, so a change of state here also
                // runs its UPDATE, which writes the same bes value back.
                this.setBesorg(BibsHer.getBoolean(24));
                // Setze Datum
                this.Anmerkung.setText(BibsHer.getDate(23).toString());
                BibsHer.close();
            } // Ende kein Zettel
            this.BibsReq.close();
        } catch (SQLException e) {

            // Eintrag existiert nicht: nur Hinweis anzeigen
            this.FeldKeyword.setText(ZKey);
            this.ZettelPanel.setSelectedComponent(this.Report);
            this.KnopfEdit.setText(this.messages.getString("KnopfSchlagworte"));
            this.KnopfEdit.setEnabled(false);
            this.KnopfSchluss.setText(this.messages.getString("KnopfZettel_Exit"));
            this.KnopfLoesch.setVisible(true);
            this.KnopfLoesch.setEnabled(false);
            this.CheckPanel.setVisible(false);
            this.ETextPanel.setVisible(false);
            this.LabelKeyword.setVisible(false);
            this.LabelAuthor.setVisible(false);
            this.LabelTitle.setVisible(false);
            this.LabelYear.setVisible(false);
            this.LabelBibs.setVisible(false);
            this.LabelLocus.setVisible(false);
            this.FeldLocus.setVisible(false);
            this.FeldKeyword.setVisible(false);
            this.altenBericht(this.messages.getString("Kein_Zettel"));
            this.FeldAuthor.setText(this.messages.getString("Link_ins_Leere"));
            this.FeldTitle.setText("\"" + this.FeldKeyword.getText() + "\" existiert nicht.");
            this.Anmerkung.setVisible(false);
            this.setTitle(this.messages.getString("Titel_Link_ins_Leere") + this.FeldKeyword.getText() +
                    "'");
        } // Ende Catch
        // Always returns true, so a caller cannot tell a loaded card from the notice view.
        return true;
    } // Ende BibsInit	
    
    /** 
     * Liest im Falle von Fehlern des rtf-Formats einen unformatierten Bericht ein.
     */
    private void altenBericht(String reportalt) {
 
        // Inserts at offset 0 with the attributes of the character run under the caret, so the
        // plain text takes on the formatting found there. A BadLocationException is only logged.
        try {
        	this.Bericht.getStyledDocument().insertString(0, reportalt, this.Bericht.getStyledDocument().getCharacterElement(
        		Bericht.getCaretPosition()).getAttributes());
        } catch (BadLocationException e) {
        	System.out.println(this.messages.getString("Fehler_Laden_des_unformatierten_Berichts")+e.getMessage());
        }
    } // Ende altenBericht
    
    /**
     * Erzeugt für das Attribut Label_Bibliographisches einen Text unter Berücksichtigung
     * bibliographischer Konventionen
     */
    public String makeBib(String type, String editor, String booktitle, String journal,
		String volume, String number, String month,
		String publisher, String address, String series,
		String edition, String pages, String url) {
        // Unknown types return "". Example ARTICLE with journal "J", volume "3", number "2", pages
        // "10-12": "J" + Bib_Jg + "3" + Bib_Nr + "2" + Bib_S + "10-12".
        String bibs = "";
        if (type.equalsIgnoreCase("ARTICLE")) {
            bibs = journal + this.messages.getString("Bib_Jg") + volume + this.messages.getString("Bib_Nr") + number +
                    this.messages.getString("Bib_S") + pages;
        } else if (type.equalsIgnoreCase("BOOK")) {
            // Example BOOK with publisher "P", address "A", edition "2": "P, A, 2 " + BibAuflage.
            // With edition "" the result is just "P, A".
            bibs = publisher + ", " + address;
            if (!edition.equalsIgnoreCase("")) {
                bibs = bibs + ", " + edition + " " + this.messages.getString("BibAuflage");
            }
        } else if (type.equalsIgnoreCase("INBOOK")) {
            bibs = this.messages.getString("Bibs_in_ders") + booktitle + ", " + publisher + ", " + address +
                    this.messages.getString("Bib_S") + pages;
            if (!edition.equalsIgnoreCase("")) {
                bibs = bibs + ", " + edition + " " + this.messages.getString("BibAuflage");
            }
        } else if ((type.equalsIgnoreCase("INCOLLECTION")) | (type.equalsIgnoreCase("INPROCEEDINGS"))) {
            // The editor gets the Bib_Hg suffix only when it is not empty. The edition is appended
            // only for INCOLLECTION, not for INPROCEEDINGS; | and & here are non-short-circuit but
            // give the same result.
            if (!editor.equalsIgnoreCase("")) {
                editor = editor + " " + this.messages.getString("Bib_Hg");
            }
            bibs = "in: " + editor + booktitle + ", " + publisher + ", " + address +
                    this.messages.getString("Bib_S") + pages;
            if ((!edition.equalsIgnoreCase("")) & (type.equalsIgnoreCase("INCOLLECTION"))) {
                bibs = bibs + ", " + edition + " " + this.messages.getString("BibAuflage");
            }
        } else if (type.equalsIgnoreCase("WWW")) {
            // For WWW entries the edition field holds the text after Bibs_am, and the url is set
            // in angle quotes.
            bibs = this.messages.getString("Bibs_unter") + "‹" + url + "› " + this.messages.getString("Bibs_am") + edition;
        } else if (type.equalsIgnoreCase("IMAGE")) {
        	// number entspricht Leitzahl, volume Standort, journal Provenienz
        	bibs = number + ", " + volume + ", " +journal;
        } else if (type.equalsIgnoreCase("MOVIE")) {
        	// The separator is added only after a non-empty studio, so "" and "DE" give "DE",
        	// while "S" and "DE" give "S, DE".
        	if (!publisher.equalsIgnoreCase("")) {
        		publisher = publisher + ", ";
        	}
        	bibs = publisher + address;
        	// publisher=Studio, address=Country
        } else if (type.equalsIgnoreCase("AUDIO")) {
        	if (!publisher.equalsIgnoreCase("")) {
        		publisher = publisher + ", ";
        	}
        	// Audio uses series instead of address after the publisher.
        	bibs = publisher + series;
        }
        return bibs;
    } // Ende makeBib

    /**
     * Prüft anhand der Systemprefs, ob der Eintrag gerade von einem anderen
     * Benutzer geöffnet ist
     */
    boolean checkAccess(String keyw) {
    	// Reads every lock row (project "netaccess"); a keyword equal to keyw, ignoring case,
    	// marks the card as taken. cuser is overwritten on each row read. An SQLException returns
    	// false, so the card then opens editable.
    	boolean besetzt = false;
        String vkey = "üäö";
     	try {
            this.BibsReq = JSynapsen.serverConnection.prepareStatement("SELECT keyword,address FROM prefs WHERE project = ?");
            this.BibsReq.setString(1, "netaccess");
            ResultSet BibsHer = this.BibsReq.executeQuery();
            if (!BibsHer.wasNull()) {
                while (BibsHer.next()) { // Begin 1
                    vkey = BibsHer.getString(1);
                    this.cuser = BibsHer.getString(2);
                    if (vkey.equalsIgnoreCase(keyw)) {
                    	besetzt = true;
                    	System.out.println(vkey + " is currently in use by " + this.cuser + 
                        	".\nYou can read it, but you cannot edit this entry at the moment.");
                    }
                } // Ende 1
            }
            this.BibsReq.close();
        } catch (SQLException e) {
            System.out.println("Problem during access check: "+e.getMessage());
        }
        return besetzt;
    } // Ende checkAccess
    
    /**
     * Registriert bzw. entfernt das Keyword zusammen mit dem Benutzernamen
     * des Systems in den Prefs
     */
    void setAccess(String key, boolean set) {
    	// The lock row is the triple (netaccess, key, user.name). Deleting removes exactly that
    	// triple, so only locks taken under the same system user name are released. busy is set
    	// before the statement runs, also when it fails.
    	String user = System.getProperty("user.name");
    	
    	String query = "";
    	if (set) {
    		query = "INSERT INTO prefs(project, keyword, address) VALUES(?,?,?)";
    		this.busy = true;
    	} else {
    		query = "DELETE FROM prefs WHERE (project = ?) AND (keyword = ?) AND (address = ?)";
    		this.busy = false;
    	}
        try{
            this.BibsReq = JSynapsen.serverConnection.prepareStatement(query);
            this.BibsReq.setString(1, "netaccess");
            this.BibsReq.setString(2, key);
            this.BibsReq.setString(3, user);
            this.BibsReq.executeUpdate();
            this.BibsReq.close();
         } catch (SQLException e) {
            System.out.println("Problem while setting access rights: "+e.getMessage());
         }
    } // Ende setAccess
    
   /**
    * gibt einen konventionell eingebetteten Kartennamen zurück
    */
	public String getTxtIns (String clipinhalt) {

		// Example: text "Zitat" and keyword "a:b" give "Zitat, " + FN_See + " {a,b}"; colons in
		// the keyword become commas.
		clipinhalt = clipinhalt + ", " + this.messages.getString("FN_See") + " {" + this.FeldKeyword.getText().replace(':', ',') + "}";
		return clipinhalt;
	}  // Ende getTxtIns
	
	/** 
	 * Im Falle von LaTeX muß eine Fußnote erzeugt werden
	 */
	public String getLaTeXIns (String clipinhalt, boolean b) {
		// With b the citation is a footnote with a page placeholder, "text\footnote{\cite{k}, S.
		// xx.}"; without it, " \cite{k}" is appended.
		if (b) {
			clipinhalt = clipinhalt + "\\footnote{\\cite{" + this.FeldKeyword.getText() + "}, S. xx.}";
		} else {
			clipinhalt = clipinhalt + " \\cite{" + this.FeldKeyword.getText() + "}";
		}
		return clipinhalt;
	} // getLaTeXIns

	/**
	 * Kopiert die Auswahl samt Quellenangabe in die Zwischenablage
	 */
	public void nachtragen(boolean b) {
		try {
			// Indices 0 to 2 of the format box in the bibliography window choose the plain-text
			// form, higher indices LaTeX. Any exception is swallowed silently, so a failure before
			// setContents leaves the clipboard unchanged.
			String clipinhalt = this.Bericht.getSelectedText();
			if (JSynapsen.Biblio.BoxWahl.getSelectedIndex() <= 2) {
				clipinhalt = this.getTxtIns(clipinhalt);
			} else if (JSynapsen.Biblio.BoxWahl.getSelectedIndex() > 2) {
				clipinhalt = this.getLaTeXIns(clipinhalt, b);
			}
			StringSelection fieldContent = new StringSelection(clipinhalt);
			// This window registers as owner, so lostOwnership is called once another content
			// replaces it.
			this.clip.setContents(fieldContent, this);
		} catch (Exception e) {
		}
	} // Ende nachtragen
    
    // ------------------------------------------------------------------------------------------------------

    /** 
     * ClipBoard Manipulation
     * 
     */
    public void lostOwnership(Clipboard parClipboard, Transferable parTransferable) {
        // AWT calls this when another program or component puts new content on the clipboard; it
        // only logs.
        System.out.println(this.messages.getString("Clipboard_Eigentum_verloren"));
    } // Ende lostOwnership

    // ------------------------------------------------------------------------------------------------------

    /**
     * wird zur Bestimmung der Vollzugriffsroute bei der Textdatei benötigt.
     */
    public String getEtRoot() {
    	// Delegates to JSynapsen; the constructor calls it only for non-image entries.
    	return JSynapsen.leseEtRoot();
    }

    /**
     * gibt den Literal-Speicherort des JZettel-Fensters zurück
     */
    public Point getCord() {
        return this.getLocation();
    } // Ende getCord

    /**
     * tackert eine Fußnote
     */
    public void makeFN(boolean toWord) {
        // The footnote is built by the bibliography window from this card's keyword; toWord is
        // passed on unchanged.
        JSynapsen.Biblio.makeFootnote(this.FeldKeyword.getText(), toWord);
    } // Ende makeFN

    /**
     * File Manipulation
     * 
     */
    public String checkRTFAnfang(String pis) {
        // pis must be at least four characters long; shorter input makes substring throw
        // StringIndexOutOfBoundsException.
        System.out.println(pis);
        return pis.substring(0, 4);
    } // Ende checkRTFAnfang
    
    
    /**
     * FlyÖffner für Bildschirm und Ausdruck
     */
    public void zeigeZettel(String Keyword) {
        // The index of the keyword in Zeiger selects the window in ZeigFen, so an open card is
        // brought to the front and not opened twice.
        if (JSynapsen.Zeiger.contains(Keyword)) {
            JZettel b = (JZettel) JSynapsen.ZeigFen.elementAt(JSynapsen.Zeiger.indexOf(Keyword));
            b.toFront();
        } else {
            this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
            Point cord = this.getLocationOnScreen();
            cord.translate(150, 50);
            // A new card opens 150 pixels right and 50 down from this window. It inherits the
            // registration flag and registers itself in its constructor.
            JZettel b = new JZettel(registriert, Keyword);
            b.setVisible(true, cord);
            this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }
    } // Ende zeigeZettel

    /** 
     * Hole den Dateinamen der PDF-Datei
     */
    public String getPDFileName() {
        // Without an etexte row, or on an SQLException, the method returns "". With a row, the
        // first uri is used, and the indicator turns green and the arrow is enabled.
        String file = "";
        try {
            this.BibsReq = JSynapsen.serverConnection.prepareStatement("SELECT uri FROM etexte WHERE keyword = ?");
            this.BibsReq.setString(1, this.FeldKeyword.getText());
            ResultSet rs = this.BibsReq.executeQuery();
            // Without a row, file stays "" and the e-text indicator unchanged.
            if (rs.next()) {
                file = rs.getString(1);
                this.etSignal.setBackground(new Color(153, 255, 51));
                this.etAnzeige.setEnabled(true);
            }
            this.BibsReq.close();
        } catch (SQLException sqe) {
            System.out.println("No electronic text associated.");
        }
        // Relative Dateinamen werden auf das Archivverzeichnis bezogen
        if ((!this.ETextArchivRoot.equalsIgnoreCase("")) & (file.length() != 0)) {
            // A name counts as absolute if it starts with "/" or has ":" at index 1 (as in
            // "C:\t.pdf"). Otherwise the root is prepended by plain concatenation: root "/arch/"
            // and "t.pdf" give "/arch/t.pdf", so the root needs its own trailing separator.
            if (!(file.startsWith("/") | file.indexOf(":") == 1)) {
                file = this.ETextArchivRoot + file;                      
            }
        }

        return file;
    }

    /**
     * Gibt den ausgewählten Knoten der Verknüpfungen zurück, wenn möglich
     */
    protected DefaultMutableTreeNode getSelectedNode() {
        // Returns null when nothing is selected; the click and key handlers check isSelectionEmpty
        // before using the node.
        TreePath selPath = this.LinkListe.getSelectionPath();
        if (selPath != null) {
            return (DefaultMutableTreeNode) selPath.getLastPathComponent();
        } else {
            return null;
        }
    } // Ende getSelectedNode

    /**
     * Ist der Zettel in der Langzeitbesorgliste?
     */
    protected void setBesorg(boolean i) {
        // setSelected fires BesorgCheck's item listener when the state changes, and that listener
        // writes to the database.
        this.BesorgCheck.setSelected(i);
    } // Ende setBesorg
    
    /**
     * Überprüft vor dem Anlegen des Frames, ob das Keyword verfügbar ist
     * @param kWort		Schlüsselwort
     */
    public boolean checkKey(String kWort) {
        // Existence is read from the exception: with no row, first() finds nothing and getString
        // fails with an SQLException, which returns false. knupfen uses this to accept only
        // existing keywords.
        boolean exis = false;
        try {
            this.BibsReq = JSynapsen.serverConnection.prepareStatement("SELECT year FROM desc_biblio WHERE keyword = ?",
					ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
            this.BibsReq.setString(1, kWort);
            ResultSet BibsHer = this.BibsReq.executeQuery();
            BibsHer.first();
            BibsHer.getString(1);
            exis = true;
            this.BibsReq.close();
        } catch (SQLException e) {
            System.out.println(this.messages.getString("Der_angeforderte_Zettel"));
            exis = false;
        }
        return exis;
    } // Ende checkKey

    /**
     * Vermeidet Probleme mit setLocation(Point)
     */
    public void setVisible(boolean b, Point locus) {
        // The location is applied only when showing, before the window becomes visible.
        if (b) {
            this.setLocation(locus);
        }
        super.setVisible(b);
    } // Ende setVisible
	
    // -------------------------------------------------------------------------------------

    /** 
     * After init: set mnemonics
     * 
     */
    public void makeMnemonics() {
        // Which letter is underlined depends on the label texts of each language, so these indexes
        // must change whenever the message texts change; Swing rejects an index at or past the end
        // of the text.
        if (JSynapsen.currentLocale.getLanguage().equalsIgnoreCase("de")) {
            this.KnopfDruck.setDisplayedMnemonicIndex(1);
            this.KnopfEdit.setDisplayedMnemonicIndex(1);
            this.KnopfSchluss.setDisplayedMnemonicIndex(5);
            this.ZettelPanel.setDisplayedMnemonicIndexAt(0, 0); // Biblio
            this.ZettelPanel.setDisplayedMnemonicIndexAt(1, 4); // Verknüpfungen
            this.ZettelPanel.setDisplayedMnemonicIndexAt(2, 0); // Notizen
        }
        else {
            this.KnopfDruck.setDisplayedMnemonicIndex(1);
            this.KnopfEdit.setDisplayedMnemonicIndex(1);
            this.KnopfSchluss.setDisplayedMnemonicIndex(4);

            this.ZettelPanel.setDisplayedMnemonicIndexAt(0, 0); // Biblio
            this.ZettelPanel.setDisplayedMnemonicIndexAt(1, 7); // Verknüpfungen
            this.ZettelPanel.setDisplayedMnemonicIndexAt(2, 0); // Notizen
        }
    } // END makeMnemonics

    /**
     * Fügt rtf-Inhalt an der Position i ein; der Rest des Dokuments wird über
     * temporäre Dateien dahinter wieder angehängt
     */
    private void insertClip(InputStream is, StyledDocument doc, int i) {
        // Relies on the kit appending read content at the end of the document. The whole document
        // is saved to a temp file, the tail from i on is removed so that the end equals i, the
        // clip is read in, the saved copy is reloaded in a scratch pane, its first i characters
        // are removed, and that tail is saved and appended again.
        try {
            File rtf_syn_g = new File("syn_report_t1.rtf");
            FileOutputStream rtf_fog = new FileOutputStream(rtf_syn_g);
            this.sek.write(rtf_fog, doc, 0, doc.getLength());
            rtf_fog.flush();
            rtf_fog.close();
            
            // Example: a document of 100 characters with i = 40 keeps 0 to 39; the clip follows,
            // then the former characters 40 to 99 from the second temp file.
            doc.remove(i, doc.getLength() - i);
            this.sek.read(is, doc, i);

            FileReader fr = new FileReader("syn_report_t1.rtf");
            JTextPane Bericht_Temp = new JTextPane();
            Bericht_Temp.setEditorKit(this.sek);
            this.sek.read(fr, Bericht_Temp.getStyledDocument(), i);
            fr.close();
            Bericht_Temp.getStyledDocument().remove(0, i);
            File rtf_syn_n = new File("syn_report_t2.rtf");
            FileOutputStream rtf_fon = new FileOutputStream(rtf_syn_n);
            this.sek.write(rtf_fon, Bericht_Temp.getStyledDocument(), 0, Bericht_Temp.getStyledDocument().getLength());
            rtf_fon.flush();
            rtf_fon.close();
            fr = new FileReader("syn_report_t2.rtf");
            this.sek.read(fr, doc, i); 
            fr.close();
            
            // Both temp files live in the working directory and are deleted only when every step
            // succeeded; an exception skips the deletes.
            this.Bericht.setCaretPosition(i);
            rtf_syn_g.delete();
            rtf_syn_n.delete();
        } catch (BadLocationException e) {
            System.out.println(this.messages.getString("Datei-Fehler_beim_Bericht") + e.getMessage());
        } catch (IOException e) {
            System.out.println(this.messages.getString("Datei-Fehler_beim_Bericht") + e.getMessage());
        }
    }

    /**
     * Tastenkürzel des Fensters
     */
    public void addBindings() {
        // The modifier is Meta on macOS and Ctrl elsewhere. The tab pane's bindings use
        // WHEN_IN_FOCUSED_WINDOW, so they fire wherever the focus is in this window.
        int TastenQualifikation = 0; //Standard
        if (System.getProperty("os.name").equalsIgnoreCase("Mac OS X")) {
            TastenQualifikation = InputEvent.META_MASK;
        }
        else {
            TastenQualifikation = InputEvent.CTRL_MASK;
        }

        this.ZettelPanel.getInputMap(JTabbedPane.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_D, TastenQualifikation), "Edit");
        this.ZettelPanel.getActionMap().put("Edit", new KnopfEdeAktion());

        this.ZettelPanel.getInputMap(JTabbedPane.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_E, TastenQualifikation), "Close");
        this.ZettelPanel.getActionMap().put("Close", new KnopfCloseAktion());



        this.ZettelPanel.getInputMap(JTabbedPane.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_B, TastenQualifikation), "Bibs");
        this.ZettelPanel.getActionMap().put("Bibs", new KnopfBibAktion());

        this.ZettelPanel.getInputMap(JTabbedPane.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_I, TastenQualifikation), "Conns");
        this.ZettelPanel.getActionMap().put("Conns", new KnopfConAktion());

        this.ZettelPanel.getInputMap(JTabbedPane.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_N, TastenQualifikation), "Notes");
        this.ZettelPanel.getActionMap().put("Notes", new KnopfNotAktion());

        this.ZettelPanel.getInputMap(JTabbedPane.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_M, TastenQualifikation), "Mark");
        this.ZettelPanel.getActionMap().put("Mark", new KnopfMarkAktion());

        this.ZettelPanel.getInputMap(JTabbedPane.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_R, TastenQualifikation), "Print");
        this.ZettelPanel.getActionMap().put("Print", new KnopfPrintAktion());

        // Alternativer Ausdruck durch P
        this.ZettelPanel.getInputMap(JTabbedPane.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_P, TastenQualifikation), "Print");
        // R and P map to the same action name; putting "Print" again replaces the entry with an
        // equivalent action.
        this.ZettelPanel.getActionMap().put("Print", new KnopfPrintAktion());

        // Report: Fett und Kursiv nur außerhalb von Mac OS X

        if (!System.getProperty("os.name").startsWith("Mac OS X"))
        {
            this.Bericht.getInputMap(JTextPane.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_B, TastenQualifikation), "Fett");
            this.Bericht.getActionMap().put("Fett", new BerichtFettAktion());
            this.Bericht.getInputMap(JTextPane.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_I, TastenQualifikation), "Kurs");
            this.Bericht.getActionMap().put("Kurs", new BerichtKursAktion());
        }

    } // Ende addBindings

    /**
     * Bold is toggled on the selection according to the input attributes at the caret. Switching
     * it off uses replace=true, so the selection also loses its other character attributes such as
     * font, size and colour.
     */
    void fetten() {
        if (this.Bericht.getSelectedText() != null) {
            if (StyleConstants.isBold(this.Bericht.getCharacterAttributes())) {
                this.Bericht.getStyledDocument().setCharacterAttributes(this.Bericht.getSelectionStart(),
                this.Bericht.getSelectedText().length(), this.sas[0], true);
            } else {
                this.Bericht.getStyledDocument().setCharacterAttributes(this.Bericht.getSelectionStart(),
                this.Bericht.getSelectedText().length(), this.sas[1], false);
            }
        }
    }

    /**
     * Same toggle as fetten, for italic with sas[2].
     */
    void kursivieren() {
        if (this.Bericht.getSelectedText() != null) {
            if (StyleConstants.isItalic(this.Bericht.getCharacterAttributes())) {
                this.Bericht.getStyledDocument().setCharacterAttributes(this.Bericht.getSelectionStart(),
                this.Bericht.getSelectedText().length(), this.sas[0], true);
            } else {
                this.Bericht.getStyledDocument().setCharacterAttributes(this.Bericht.getSelectionStart(),
                this.Bericht.getSelectedText().length(), this.sas[2], false);
            }
        }
    } // end kursivieren

    /**
     * Same toggle as fetten, for underline with sas[3].
     */
    void untern() {
        if (this.Bericht.getSelectedText() != null) {
            if (StyleConstants.isUnderline(this.Bericht.getCharacterAttributes())) {
                this.Bericht.getStyledDocument().setCharacterAttributes(this.Bericht.getSelectionStart(),
                this.Bericht.getSelectedText().length(), this.sas[0], true);
            } else {
                this.Bericht.getStyledDocument().setCharacterAttributes(this.Bericht.getSelectionStart(),
                this.Bericht.getSelectedText().length(), this.sas[3], false);
            }
        }
    } // end untern

    /**
     * Asks again until the keyword exists or the dialog is cancelled; an unknown or empty keyword
     * simply repeats the question.
     */
    void knupfen() {
        boolean abhanden = true; // Überprüft, ob Keyword gefunden wurde
        String inputValue = "";
        // Abfrage des Schlüsselworts der Verbindung, bis es existiert oder abgebrochen wird
        while (abhanden == true) {
            int pos = this.Bericht.getCaretPosition();
            inputValue = JOptionPane.showInputDialog(this.getParent(),
		this.messages.getString("Schluesselwort_der_Verbindung"),
		this.messages.getString("Desc_Neue_Verbindung_knuepfen"),
		JOptionPane.QUESTION_MESSAGE);
            if (inputValue == null) {
                abhanden = false;
            } else if (this.checkKey(inputValue)) {
                StyledDocument doc = this.Bericht.getStyledDocument();
                try {
                    // The brackets get the paragraph's logical style, so only the keyword between
                    // them carries the link formatting.
                    Style stil = this.Bericht.getStyledDocument().getLogicalStyle(pos);
                    doc.insertString(pos, "[", stil);
                    doc.insertString(pos + 1, inputValue,
                            this.Bericht.getStyle("hyperlink"));
                    // maybeHyperLink follows a link only where the foreground is Color.blue, so
                    // the "hyperlink" style must keep that foreground for these links to be
                    // clickable.
                    doc.setCharacterAttributes(pos + 1, inputValue.length(),
                            this.Bericht.getStyle("hyperlink"), false);
                    doc.insertString(pos + 1 + inputValue.length(), "]", stil);
                    // Example: caret 10 and keyword "abc" put "[" at 10, "abc" at 11 to 13 and "]"
                    // at 14; the caret moves to 15, and the logical style is set there.
                    this.Bericht.setCaretPosition(pos + 2 + inputValue.length());
                    doc.setLogicalStyle(pos + 2 + inputValue.length(), stil);

                } catch (BadLocationException e) {
                    System.out.println(e.getMessage());
                } // Ende Catch		
                abhanden = false;
            }
            // This runs on every pass, so after an insertion the caret goes back to the opening
            // bracket at pos.
            this.Bericht.setCaretPosition(pos);
        } // Ende Abfragenloop
    } // Ende knupfen

    void hinzufuegen() {
        // The RTF filter is added as an extra choice, so other file types stay selectable in the
        // dialog.
        JFileChooser chooser = new JFileChooser(JSynapsen.AusGabe);
        JFileFilter filter = new JFileFilter("rtf", "Rich Text Format");
        chooser.addChoosableFileFilter(filter);
        chooser.setDialogTitle(this.messages.getString("Dem_Bericht_eine_rtf-Datei"));
        int returnVal = chooser.showOpenDialog(this.getParent());
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            try {
                File sDatei = new File(chooser.getSelectedFile().getCanonicalPath());
                FileInputStream rtf_fis = new FileInputStream(sDatei);
                // RTFEditorKit does not use the position: the chosen RTF file is appended at the end.
                this.sek.read(rtf_fis, this.Bericht.getStyledDocument(), this.Bericht.getCaretPosition());
                rtf_fis.close();
            } catch (IOException e) {
                System.out.println(this.messages.getString("Datei-Fehler_beim_Speichern") + e.getMessage());
            } catch (BadLocationException e) {
                System.out.println(this.messages.getString("Text-Fehler_beim_Speichern") + e.getMessage());
            }
        }
    } // Ende hinzufuegen

    /**
     * The whole report is written; FileOutputStream truncates an existing file without asking.
     */
    void speichern() {
        JFileChooser chooser = new JFileChooser(JSynapsen.AusGabe);
        JFileFilter filter = new JFileFilter("rtf", "Rich Text Format");
        chooser.addChoosableFileFilter(filter);
        chooser.setDialogTitle(this.messages.getString("Bericht_speichern_als_rtf"));
        int returnVal = chooser.showSaveDialog(this.getParent());
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            try {
                File sDatei = new File(chooser.getSelectedFile().getCanonicalPath());
                FileOutputStream rtf_fos = new FileOutputStream(sDatei);
                this.sek.write(rtf_fos, this.Bericht.getStyledDocument(), 0, this.Bericht.getStyledDocument().getLength());
                rtf_fos.flush();
            } catch (IOException e) {
                System.out.println(this.messages.getString("Datei-Fehler_beim_Speichern") + e.getMessage());
            } catch (BadLocationException e) {
                System.out.println(this.messages.getString("Text-Fehler_beim_Speichern") + e.getMessage());
            }
        }
    } // Ende speichern

    /**
     * Only shows how keywords are collected (F1); nothing is changed.
     */
    void topfschlagen() {
        JOptionPane.showMessageDialog(this.getParent(),
                this.messages.getString("Begriff_verschlagworten1") + "\n" +
                this.messages.getString("Begriff_verschlagworten2"), this.messages.getString("Hinweis_zur_Benutzung"),
                JOptionPane.INFORMATION_MESSAGE);
    } // Ende topfschlagen

    /**
     * Searches the plain text from one after the caret, case-sensitively, with no wrap-around.
     * Example: text "abab", word "ab", caret 0: the search starts at 1 and selects offsets 2 to 4.
     */
    void weitersuchen() {
        // A cancelled search leaves no word to search again.
        if (this.suchWort == null) return;
        try {
            this.Bericht.setSelectionColor(new Color(255, 193, 40));
            String inhalt = this.Bericht.getStyledDocument().getText(0, this.Bericht.getStyledDocument().getLength());
            int i = inhalt.indexOf(this.suchWort, this.Bericht.getCaretPosition() + 1);
            if (i != -1) {
                this.Bericht.select(i, i + this.suchWort.length());
                i = inhalt.indexOf(this.suchWort, i + 1);
            } else {
                // With no further match, the selection colour returns to light blue and the
                // selection collapses at the caret.
                this.Bericht.setSelectionColor(new Color(204, 204, 255));
                this.Bericht.select(this.Bericht.getCaretPosition(), this.Bericht.getCaretPosition());
            }
        } catch (BadLocationException e) {
            System.out.println(this.messages.getString("Fehler_beim_Weitersuchen") + e.getMessage());
        }
    } // Ende weitersuchen

    /**
     * The search always starts at offset 0, not at the caret. The word stays in suchWort for F3,
     * and a cancelled dialog leaves it null, which weitersuchen checks.
     */
    void suchen() {
        this.suchWort = null;
        int pos = this.Bericht.getCaretPosition();
        this.suchWort = JOptionPane.showInputDialog(this.getParent(),
		this.messages.getString("Geben_Sie_den_Suchbegriff"),
		this.messages.getString("Im_Bericht_nach_Worten"),
		JOptionPane.QUESTION_MESSAGE);
        if (this.suchWort != null) {
            try {
                String inhalt = this.Bericht.getStyledDocument().getText(0, this.Bericht.getStyledDocument().getLength());
                int i = inhalt.indexOf(this.suchWort);
                if (i != -1) {
                    this.Bericht.setSelectionColor(new Color(255, 193, 40));
                    this.Bericht.select(i, i + this.suchWort.length());
                } else {
                    this.Bericht.setCaretPosition(pos);
                }
                this.Bericht.requestFocus();
            } catch (BadLocationException e) {
                System.out.println(this.messages.getString("Fehler_beim_Suchen") + e.getMessage());
            }
        } else {
            this.Bericht.setCaretPosition(pos);
        }
    } // Ende suchen

    /**
     * F1 adds the trimmed selection; with no selection nothing is added, and duplicates are kept.
     * The list goes to the edit dialogs and makes hideZettel ask before closing.
     */
    void schlagen(String s) {
        if (s != null) {
            this.Schlag.addElement(s.trim());
        }
    } //Ende schlagen
     	
    /**
     * Setzt den Inhalt der Systemzwischenablage
     */
    public void setClipboardContents(String aString) {
        // Uses the default toolkit's system clipboard, with this window as owner.
        StringSelection stringSelection = new StringSelection(aString);
        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        clipboard.setContents(stringSelection, this);

    } //Ende setClipboardContents

	/**
     *	Versucht im Clipboard nach Contentpaketen zu suchen
     */
    public DataFlavor canImport(DataFlavor[] transferFlavors) {
        // Returns null when none of the offered flavors is text.
        return DataFlavor.selectBestTextFlavor(transferFlavors);
    } // Ende canImport

    /**
     * Inhalte der Zwischenablage (Clipboard) werden versucht einzulesen und
     * entsprechend zu klassifizieren. Entsprechend den Clipboard-Typen
     * werden auch die Verwertungen vorgenommen
     */
    public String getClipboardContents() {
        // Branches on the presentable name of the best text flavor. HTML content is fetched again
        // as an RTF stream and inserted through insertClip, RTF goes straight to insertClip, and a
        // Unicode string is inserted as plain text. Only the plain-text case returns the text; the
        // others return "".
        String result = "";
        StringBuffer sbuf = new StringBuffer("");
        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        Transferable contents = null;

        // check if clipboard is empty
        contents = clipboard.getContents(null);
        // Content without a plain-string flavor is not inserted at all, even if it has other
        // formats.
        boolean hasTransferableText =
			(contents != null) && contents.isDataFlavorSupported(DataFlavor.stringFlavor);

        if (hasTransferableText) {
            try {
            	// Bestimmung und Ursprungvalidierung des Clipboards
                DataFlavor ThisFlavor = this.canImport(contents.getTransferDataFlavors());
                Object transferData = contents.getTransferData(DataFlavor.selectBestTextFlavor(contents.getTransferDataFlavors()));
            	int i = contents.getTransferDataFlavors().length;
                if (ThisFlavor.getHumanPresentableName().equalsIgnoreCase("text/html")) {
                    // The same Transferable is asked for RTF; if it does not offer it,
                    // getTransferData throws UnsupportedFlavorException, which the catch below
                    // logs.
                    DataFlavor rtfFlavor = new DataFlavor("text/rtf; class=java.io.InputStream");
                    this.insertClip((InputStream) contents.getTransferData(rtfFlavor), this.Bericht.getStyledDocument(), this.Bericht.getCaretPosition());
                    System.out.println("...and converted to text/rtf.");
                } // html wird als rtf eingefügt
                else if (ThisFlavor.getHumanPresentableName().equalsIgnoreCase("text/rtf")) {
                    this.insertClip((InputStream) transferData, this.Bericht.getStyledDocument(), this.Bericht.getCaretPosition());
                } // end if 1
                else if (ThisFlavor.getHumanPresentableName().equalsIgnoreCase("Unicode String")) {
                    result = (String) contents.getTransferData(DataFlavor.stringFlavor);
                    this.Bericht.getStyledDocument().insertString(this.Bericht.getCaretPosition(),
					result, this.Bericht.getStyledDocument().getLogicalStyle(i));
                } // end if 2
                else {
                    System.out.println("Failed to insert clipboard. Could not determine content...");
                }
            } catch (Exception streamException) {
                System.out.println("Failed to Read from file: " + streamException.toString() + "\n" + streamException.getMessage());
            }
        } // end if hasText	
        return result;
    } // end getClipboardContents

    /**
     * After inserting, the clipboard is overwritten with an empty string, so the same content
     * cannot be pasted twice with Meta+V.
     */
    public void einfuegen() {
        try {
            this.getClipboardContents();
            this.setClipboardContents("");
        } catch (Exception e) {
            e.printStackTrace();
        }
    } // end einfuegen

    /**
     * Runs only in search mode: it starts from the top of the report and then ends search mode, so
     * it fires once per card.
     */
    void Notizen_focusGained() {
        if (this.suchen) {
            this.Bericht.setCaretPosition(0);
            this.Bericht.requestFocus();
            this.weitersuchen();
            this.suchen = false;
        }
    } // Ende Notizen_focusGained

    /**
     * Datenbankschreibzugriff auf Texte
     */
    public void deletePDF(String key) {
        // Removes every etexte row for the keyword and clears pdfdatei; the indicator colours are
        // reset by the caller.
        try {
            this.LinksReq = JSynapsen.serverConnection.prepareStatement("DELETE FROM etexte WHERE keyword = ?");
            this.LinksReq.setString(1, key);
            this.LinksReq.executeUpdate();
            this.LinksReq.close();
            this.pdfdatei = "";
            System.out.println("Association with file is unbound.");
        } catch (SQLException sqe) {
            System.err.println("Problem while deleting pdffile association: " + sqe.getMessage());
        }
    }

    /**
     * Datenbankschreibzugriff auf Texte
     */
    public void writePDFileName(String fname, boolean check) {
        // i and j are the parameter positions of keyword and uri. The UPDATE has uri first (j=1,
        // i=2), the INSERT keyword first (i=1, j=2). With check=true an INSERT is used only while
        // no file name is known yet; pdfdatei changes only on success, but the log line always
        // prints.
        try {
            int i, j;
            if (!check) {
                this.BibsReq = JSynapsen.serverConnection.prepareStatement("UPDATE etexte SET uri = ? WHERE keyword = ?");
                i = 2;
                j = 1;
            } else if ((this.pdfdatei != null & this.pdfdatei.length() != 0)) {
                this.BibsReq = JSynapsen.serverConnection.prepareStatement("UPDATE etexte SET uri = ? WHERE keyword = ?");
                i = 2;
                j = 1;
            } else {
                this.BibsReq = JSynapsen.serverConnection.prepareStatement("INSERT INTO etexte(keyword,uri) VALUES(?,?)");
                i = 1;
                j = 2;
            }
            this.BibsReq.setString(i, this.FeldKeyword.getText());
            this.BibsReq.setString(j, fname);
            this.BibsReq.executeUpdate();
            this.BibsReq.close();
            this.pdfdatei = fname;
        } catch (SQLException sqe) {
            System.err.println("Problem while writing pdfilename into db: " + sqe.getMessage());
        }
        System.out.println("Current, newly saved pdfilename: " + this.pdfdatei);
    }

    /**
     * Speichert den Bericht als rtf und als Text in der Datenbank
     */
    public void writeBericht() {
        // The report is saved as RTF into the bericht column and as plain text into the report
        // column, with today's date in datum. The temp file syn_report.rtf in the working
        // directory is the bridge, because setAsciiStream needs a stream of known length.
        try {
            File rtf_syn = new File("syn_report.rtf");
            FileOutputStream rtf_fos = new FileOutputStream(rtf_syn);
            int bl = this.Bericht.getStyledDocument().getLength();
            this.sek.write(rtf_fos, this.Bericht.getStyledDocument(), 0, bl);
            rtf_fos.flush();
            this.BibBer = JSynapsen.serverConnection.prepareStatement(
                    "UPDATE desc_biblio SET bericht = ?, datum = ?, report = ? WHERE keyword = ?");
            rtf_fos.close();
            byte[] bya = this.Bericht.getStyledDocument().getText(0, bl).getBytes();
            ByteArrayInputStream bys = new ByteArrayInputStream(bya);
            if (bl == 0) {
                this.BibBer.setString(3, this.messages.getString("Desc_Kein_Bericht"));
            } else {
                // The text goes in as a string, so that umlauts survive on every database.
                this.BibBer.setString(3, new String(bya));
            }
            // The writer was closed before, so the file length counts every written byte;
            // setAsciiStream is given exactly that many bytes.
            int le = (int) rtf_syn.length();
            FileInputStream rtf_fis = new FileInputStream(rtf_syn);
            BufferedInputStream bis = new BufferedInputStream(rtf_fis);
            // An empty RTF file stores the "no report" text instead of a stream.
            if (bis.available() == 0) {
                this.BibBer.setString(1, this.messages.getString("Desc_Kein_Bericht"));
            } else {
                this.BibBer.setAsciiStream(1, bis, le);
            }
            this.BibBer.setDate(2, new Date(System.currentTimeMillis()));
            this.BibBer.setString(4, this.FeldKeyword.getText());
            this.BibBer.executeUpdate();
            this.BibBer.close();
            rtf_fis.close();
            // After saving, the date is shown in the locale's short format, while BibsInit shows
            // the yyyy-mm-dd form.
            this.Anmerkung.setText(DateFormat.getDateInstance(DateFormat.SHORT, JSynapsen.currentLocale)
                    .format(Long.valueOf(new java.util.Date().getTime())));
        } catch (SQLException e) {
            System.out.println("SQLException: " + e.getMessage());
            System.out.println("SQLState     :" + e.getSQLState());
        } catch (BadLocationException e) {
            System.out.println(this.messages.getString("Datei-Fehler_beim_Bericht") + e.getMessage());
        } catch (IOException e) {
            System.out.println(this.messages.getString("Datei-Fehler_beim_Bericht") + e.getMessage());
        }
    } // Ende writeBericht

    /**
     * Setzt eine neue Schrift für den Bericht (oder die Auswahl) und gibt die bisherige zurück
     */
    public Font changeFont(Font newFont, boolean hide) {
        // The returned font is the one from the input attributes before the change. hide=true
        // switches to tab 0 and applies the font to the whole report; otherwise the whole report
        // is used only when nothing is selected.
        Font alterFont = this.Bericht.getStyledDocument().getFont(this.Bericht.getCharacterAttributes());
        if (hide) {
            this.ZettelPanel.setSelectedIndex(0);
            this.Bericht.selectAll();
        } else if (this.Bericht.getSelectedText() == null || this.Bericht.getSelectedText().length() == 0) {
            this.Bericht.selectAll();
        }
        // addStyle under an existing name replaces the stored "normal" style, and every paragraph
        // (each child of the root element) gets it as its logical style.
        Style normal = this.Bericht.addStyle("normal", null);
        SimpleAttributeSet[] attrs = new SimpleAttributeSet[1];
        attrs[0] = new SimpleAttributeSet();
        StyleConstants.setFontFamily(attrs[0], newFont.getFontName());
        StyleConstants.setFontSize(attrs[0], newFont.getSize());
        normal.addAttributes(attrs[0]);
        for (int i = 0; i < this.Bericht.getStyledDocument().getDefaultRootElement().getElementCount(); i++) {
            this.Bericht.getStyledDocument().setLogicalStyle(
                    this.Bericht.getStyledDocument().getDefaultRootElement().getElement(i).getStartOffset(), normal);
        }
        // Family and size are added to the selected characters without replacing their other
        // attributes; FontSizeAction then applies the size to the report again.
        this.Bericht.getStyledDocument().setCharacterAttributes(this.Bericht.getSelectionStart(),
                this.Bericht.getSelectionEnd() - this.Bericht.getSelectionStart(), attrs[0], false);
        Action saction = new StyledEditorKit.FontSizeAction("newSize", newFont.getSize());
        ActionEvent sevent = new ActionEvent(this.Bericht, 0, "newSize");
        saction.actionPerformed(sevent);
        // Moving the selection end to 0 collapses the selection, so the report is not left fully
        // selected.
        this.Bericht.setSelectionEnd(0);
        return alterFont;
    } // Ende changeFont

    /**
     * oeffnet dialog
     */
    public void printCard() {
        // The print dialog is created once per card and shown again on later calls.
        if (this.dialog != null) {
            this.dialog.setVisible(true);
        } else {
            this.dialog = new JZettelDruck(new JFrame(), true, this);
            this.dialog.setVisible(true);
        }
    }

    /**
     * Gibt das Schlüsselwort des Zettels zurück
     */
    public String getKeyName() {
    	// The keyword shown on the card is the key used in every query of this class.
    	return this.FeldKeyword.getText();
    } // Ende getKeyName

    /**
     * Löscht den Zettel nach Rückfrage und schließt das Fenster
     */
    public void deleteZettel() {
        // After confirmation the card's rows are deleted, an attached text row too when the arrow
        // is enabled, then the card is closed and the main window is told, through neuRegister, to
        // rebuild its register.
        int inputValue = JOptionPane.showConfirmDialog(this.getParent(), this.messages.getString("Desc_Zettel") +
                " '" + this.FeldKeyword.getText() + "' " + this.messages.getString("Desc_wirklich_loeschen"), this.messages.getString("Desc_Eintrag_entfernen"),
                JOptionPane.YES_NO_OPTION);
        if (inputValue == JOptionPane.YES_OPTION) {
            this.loescheDesc();
            if (this.etAnzeige.isEnabled()) {
                this.deletePDF(this.FeldKeyword.getText());
            } // Lösche etexte
            this.hideZettel();

            this.dispose();
            JSynapsen.neuRegister = true;
        }
    } // Ende deleteZettel

    /**
     * Entsorgt einen Zettel und vermerkt dies
     */
    public void loescheDesc() {
        // Deletes the desc_biblio row and the desc_conns rows that have this card as keyword.
        // RecAnz is lowered by one even when no row was deleted, since the update count is not
        // checked.
        try {
            this.BibBer = JSynapsen.serverConnection.prepareStatement("DELETE FROM desc_biblio WHERE keyword = ?");
        // wird in desc_biblio gelöscht		
            this.BibBer.setString(1, this.FeldKeyword.getText());
            this.BibBer.executeUpdate();
            JSynapsen.RecAnz = JSynapsen.RecAnz - 1;
            // wird in desc_conns gelöscht		
            this.BibBer = JSynapsen.serverConnection.prepareStatement("DELETE FROM desc_conns WHERE keyword = ?");		
            this.BibBer.setString(1, this.FeldKeyword.getText());
            this.BibBer.executeUpdate();
            this.BibBer.close();
        } catch (SQLException e) {
            System.out.println(this.messages.getString("Ein_Fehler_beim_Loeschen") + e.getMessage());
        }
        System.out.println(this.messages.getString("Zettel_geloescht"));
    } // Ende loescheDesc
    
    /**
     * versteckt dieses JZettel
     */
    void hideZettel() {
        // With no open keywords, the card releases its lock, leaves both registries and the index,
        // closes the browser and disposes itself. Otherwise the user is asked first: yes clears
        // the list and recurses once, now on the empty path; no keeps the window.
        int inputValue = 0;
        if (this.Schlag.getSize() == 0) {
        	// Only a lock this window inserted itself (busy) is deleted, and only in network mode.
        	if (busy & JSynapsen.network) {
            	this.setAccess(this.FeldKeyword.getText(), false);
            }
            // Nun Versuchen, die Indizierung durchzuführen und die Zettelpointer zu entfernen
            int i = JSynapsen.Zeiger.indexOf(this.FeldKeyword.getText());
            try {
                JSynapsen.Zeiger.removeElementAt(i);
                JSynapsen.ZeigFen.removeElementAt(i);
                JSynapsen.BlickFenster.removeZeiger(this.Gabe);
            } catch (ArrayIndexOutOfBoundsException e) {
                System.err.println("Could not reach main window to remove card from F2-Window.");
            }
            // Nur wenn das Browserfenster schon erstellt wurde
            if ((pdfdatei != null & pdfdatei.length() != 0)) {
                this.Browser.beendeBrowser();
            }
            this.setVisible(false);
            this.dispose();
        } else {
            inputValue = JOptionPane.showConfirmDialog(this.getParent(), this.messages.getString("OffenerStich2"), this.messages.getString("OffenerStich1"),
                    JOptionPane.YES_NO_OPTION);
            if (inputValue == JOptionPane.YES_OPTION) {
                this.Schlag.removeAllElements();
                this.hideZettel();
            }
        }
    } // Ende hideZettel
    
    /** 
     * generiert eine Verknüpfungsliste; ohne Registrierung beschränkt
     */
    public void makeLinks(String Keyword) {
        // Each headword of this card becomes a child of the root, holding the other cards that
        // share it. Both queries sort descending and every node is inserted at index 0, so the
        // tree lists them ascending: headwords "c", "b", "a" end up as a, b, c.
        int i = 0;

        DefaultMutableTreeNode root = new DefaultMutableTreeNode(this.messages.getString("Label_Verknuepfungen_zu")
					+ Keyword + "'");
        this.treeModel = new DefaultTreeModel(root); // verkettet
        try {
            this.LinksReq = JSynapsen.serverConnection.prepareStatement("SELECT headword FROM desc_conns WHERE keyword = ? ORDER BY headword DESC");
            this.LinksReq.setString(1, Keyword);
            this.LinksHer = this.LinksReq.executeQuery();
            if (this.registriert) {	// für die ganz Angemeldeten...
                while (this.LinksHer.next()) { // Begin Biblio
                    String headword = this.LinksHer.getString(1);
                    this.SubLinksReq = JSynapsen.serverConnection.prepareStatement(
					"SELECT keyword FROM desc_conns WHERE headword = ? AND keyword <> ? "
					+ "ORDER BY keyword DESC");
                    this.SubLinksReq.setString(1, headword);
                    this.SubLinksReq.setString(2, Keyword);
                    this.SubLinksHer = this.SubLinksReq.executeQuery();
                    DefaultMutableTreeNode sw = new DefaultMutableTreeNode(headword);
                    this.treeModel.insertNodeInto(sw, root, 0);
                    while (this.SubLinksHer.next()) {
                        String otherKeyword = this.SubLinksHer.getString(1);
                        this.treeModel.insertNodeInto(new DefaultMutableTreeNode(otherKeyword), sw, 0);
                    }
                    this.SubLinksHer.close();
                    this.SubLinksReq.close();
                } // Ende Biblio						
            } // Ende Abfrage ob registriert	
            else // Hier müssen die Listen beschränkt werden
            {
                int j = 0;
                // Unregistered copies get at most five headwords, i = 0 to 4. The rows come sorted
                // descending, so the alphabetically last five are kept, and i ends at 5 when the
                // limit was reached.
                while ((this.LinksHer.next()) & (i <= 4)) {
                    String headword = this.LinksHer.getString(1);
                    this.SubLinksReq = JSynapsen.serverConnection.prepareStatement("SELECT keyword FROM desc_conns WHERE headword = ? AND keyword " +
					"<> ? ORDER BY keyword DESC");
                    this.SubLinksReq.setString(1, headword);
                    this.SubLinksReq.setString(2, Keyword);
                    this.SubLinksHer = this.SubLinksReq.executeQuery();
                    DefaultMutableTreeNode sw = new DefaultMutableTreeNode(headword);
                    this.treeModel.insertNodeInto(sw, root, 0);
                    // At most ten cards (j = 0 to 9) per headword. & is not short-circuit, so
                    // next() is still called once more when j reaches 10.
                    for (j = 0; (j <= 9) & (this.SubLinksHer.next()); j++) {
                        String otherKeyword = this.SubLinksHer.getString(1);
                        this.treeModel.insertNodeInto(new DefaultMutableTreeNode(otherKeyword), sw, 0);
                    // max. 10 Links werden abgetastet
                    }
                    this.SubLinksHer.close();
                    this.SubLinksReq.close();
                    i++;
                }
            } // Ende Ne-Abfrage ob registriert

            this.LinksHer.close();
            this.LinksReq.close();
        } catch (SQLException e) {
            System.out.println(this.messages.getString("Label_Achtung_Die_Liste"));
            System.out.println(this.messages.getString("Label_Beschraenkung."));
        }

        // Removes headwords with no other card. k advances only when a child is kept, because each
        // removal shifts later children down one place. Removing through the root without model
        // events works because the model is handed to the tree only afterwards.
        int k = 0;
        try {
            root.getFirstChild();
            while (k < root.getChildCount()) {
                if (root.getChildAt(k).getChildCount() == 0) {
                    root.remove(k);
                } else {
                    k++;
                }
            }
        } catch (NoSuchElementException e) {
            // getFirstChild throws NoSuchElementException when the root has no children at all;
            // then a single notice node is shown.
            this.treeModel.insertNodeInto(new DefaultMutableTreeNode(this.messages.getString("Label_keine_Verbindungen")), root, 0);
        }

        // Only the unregistered branch can raise i above 4. Both notices are inserted at index 0,
        // so the "list incomplete" line ends up above the registration hint.
        if (i > 4) {
            this.treeModel.insertNodeInto(new DefaultMutableTreeNode(this.messages.getString("Sie_sollten_sich_registrieren")), root, 0);
            this.treeModel.insertNodeInto(new DefaultMutableTreeNode(this.messages.getString("Label_Liste_der_Links_ist_unvoll")),
					root, 0);
        }

        this.LinkListe.setModel(this.treeModel);
        this.LinkListe.setCellRenderer(new JSynTreeRender());

    } // Ende makeLinks

    // -------------------------------------------------------------------------------------

    /**
     *  locates popup events (right-clicks) and decides for hyperlink than
     *
     */
    class PopupListener extends MouseAdapter {

        public void mousePressed(MouseEvent e) {
            // Only a press in the report follows a text link; the links tree shares this listener.
            if (e.getSource() == Bericht) maybeHyperLink(e);
        }

        public void mouseReleased(MouseEvent e) {
            // Popups are checked on release as well as through isPopupTrigger, since platforms
            // differ in which mouse event carries the trigger.
            maybeShowPopup(e);
        }

        private void maybeHyperLink(MouseEvent e) {
            // Only a plain left press, BUTTON1_MASK with no other modifier, follows a link.
            if ((e.getModifiers() == InputEvent.BUTTON1_MASK)) {
                // The link text is the whole character run under the caret with a blue foreground.
                // knupfen gives the brackets the paragraph style, so they fall outside that run
                // and only the keyword is passed on.
                if (Bericht.getStyledDocument().getCharacterElement(Bericht.getCaretPosition()).getAttributes().
					containsAttribute(StyleConstants.Foreground, Color.blue)) {
                    Element el = Bericht.getStyledDocument().getCharacterElement(
				Bericht.getCaretPosition());
                    String kWort;
                    try {
                        kWort = Bericht.getStyledDocument().getText(el.getStartOffset(), el.getEndOffset() - el.getStartOffset());
                    } catch (BadLocationException er) {
                        System.out.println(er.getMessage());
                        kWort = "zettel:synapsen";
                    }
                    zeigeZettel(kWort);
                } // end if Foreground
            } // end if ZettelLink
        } //end maybeHyperLink

        private void maybeShowPopup(MouseEvent e) {
            // META_MASK has the same value as BUTTON3_MASK, so it also matches a plain right
            // click. BUTTON1_MASK with CTRL_MASK is a Ctrl-click.
            if (e.isPopupTrigger() || e.getModifiers() == InputEvent.META_MASK /*Apple-Key*/ || e.getModifiers() == (InputEvent.BUTTON1_MASK | InputEvent.CTRL_MASK)) // Ctrl-Popup win/linux
            {
                pop.show(e.getComponent(), e.getX(), e.getY());
            }
        }

        /**
         * A double click opens a card only from the tree and only on a leaf. Headwords with cards
         * are not leaves, and the "no connections" notice is excluded by its text.
         */
        public void mouseClicked(MouseEvent Mevent) {
            Object object = Mevent.getSource();
            if (!LinkListe.isSelectionEmpty()) {		// Blanker Verbindungsgruppen/-einträge klicken
                if ((Mevent.getClickCount() == 2) & ((object == LinkListe & LinkListe.getModel().isLeaf(getSelectedNode())))) {
                    String Keyword = getSelectedNode().getUserObject().toString();
                    if (!Keyword.startsWith(messages.getString("Label_keine_Verbindungen"))) {
                        zeigeZettel(Keyword);
                    }
                }
            } // ENDE Blanker Verbindungseintragklick		
        } // Ende mouseClicked 
    } // Ende class PopupListener

    // --------------------------------------------------------------------
    class BerichtFettAktion extends AbstractAction {

        /**
         * Acts only while the report has focus; the same key on the tab pane switches tabs when it
         * does not.
         */
        public void actionPerformed(ActionEvent evt) {
            if (Bericht.hasFocus()) {
                fetten();
            }
        }
    }

    //Kursiv-Aktion für den Fall eines PC-Systems
    class BerichtKursAktion extends AbstractAction {

        /**
         * Same focus rule as the bold action, for italic.
         */
        public void actionPerformed(ActionEvent evt) {
            if (Bericht.hasFocus()) {
                kursivieren();
            }
        }
    }

    //Aktionen für die Shortcuts

    // Aktionen für Biblio-Knopf 
    class KnopfBibAktion extends AbstractAction {

        public void actionPerformed(ActionEvent evt) {
            // Switches to the bibliography tab only when the report lacks focus, so the same key
            // can set bold inside the report.
            if (!Bericht.hasFocus()) {
                ZettelPanel.setSelectedIndex(0);
            }
        }
    } // Ende KnopfBibAktion

    // Aktion Verknüpfungen
    class KnopfConAktion extends AbstractAction {

        public void actionPerformed(ActionEvent evt) {
            // Opens the links tab and moves the focus into the tree, so the arrow keys and
            // TastenFuchs act on it.
            if (!Bericht.hasFocus()) {
                ZettelPanel.setSelectedIndex(1);
                LinkListe.requestFocus();
            }
        }
    } // Ende KnopfConAktion

    // Aktion Notizen
    class KnopfNotAktion extends AbstractAction {

        /**
         * Works in any focus state and puts the cursor into the report.
         */
        public void actionPerformed(ActionEvent evt) {
            ZettelPanel.setSelectedIndex(2);
            Bericht.requestFocus();
        }
    } // Ende KnopfNotAktion

    // Aktion Knopf Mark
    class KnopfMarkAktion extends AbstractAction {

        public void actionPerformed(ActionEvent evt) {
            // Same footnote as a click on the arrow in the bibliography tab.
            makeFN(true);
        }
    } // Ende KnopfMarkAktion	

    class KnopfPrintAktion extends AbstractAction {

        public void actionPerformed(ActionEvent evt) {
            printCard();
        }
    } // Ende KnopfPrintAktion

    class KnopfEdeAktion extends AbstractAction {

        public void actionPerformed(ActionEvent evt) {
            KnopfEditAktion(evt);
        }
    } // Ende KnopfEdeAktion

    class KnopfCloseAktion extends AbstractAction {

        public void actionPerformed(ActionEvent evt) {
            hideZettel();
        }
    } // Ende KnopfCloseAktion

    // Ende Shortcutaktionen

    // ---------------------------------------------------------------
    private void initComponents() {//GEN-BEGIN:initComponents
        // The tabs are added in a fixed order, 0 Bibs, 1 Links, 2 Report; setSelectedIndex calls
        // in the shortcut actions, makeMnemonics and changeListener depend on these indexes.
        GrundPanel = new JPanel();
        ZettelPanel = new JTabbedPane();
        Bibs = new JPanel();
        LabelKeyword = new JLabel();
        LabelAuthor = new JLabel();
        LabelTitle = new JLabel();
        LabelBibs = new JLabel();
        LabelYear = new JLabel();
        LabelLocus = new JLabel();
        FeldKeyword = new JLabel();
        FeldAuthor = new JLabel();
        FeldTitle = new JLabel();
        FeldYear = new JLabel();
        FeldBibs = new JLabel();
        FeldLocus = new JLabel();
        Anmerkung = new JLabel();
        ZeilenPanel = new JPanel();
        CheckPanel = new JPanel();
        BesorgCheck = new JCheckBox();
        BiblioCheck = new JCheckBox();
        ETextPanel = new JPanel();
        Archiv = new JLabel();
        etSignal = new JTextField();
        etAnzeige = new JLabel();
        fnAnzeige = new JLabel();
        KnopfLoesch = new JButton();
        KnopfPanel = new JPanel();
        KnopfEdit = new JButton();
        KnopfDruck = new JButton();
        KnopfSchluss = new JButton();
        Links = new JPanel();
        jScrollPane1 = new JScrollPane();
        LinkListe = new JTree();
        Report = new JPanel();
        jScrollPane2 = new JScrollPane();
        Bericht = new JTextPane();

        // Closing does nothing by itself; windowClosing goes to closeDialog and hideZettel, which
        // can keep the window open while keywords are pending.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent evt) {
				closeDialog(evt);
			}
            // Forwards to windowDeactivated, which moves the caret to the start of its paragraph
            // when nothing is selected.
            public void windowDeactivated(WindowEvent evt) {
                JZettel.this.windowDeactivated(evt);
            }
        });
        GrundPanel.setBackground(new Color(223, 209, 183));
        GrundPanel.setLayout(new BorderLayout());

        ZettelPanel.setBackground(new Color(223, 209, 183));
        // Every tab change goes through changeListener, which starts the pending search when tab 2
        // is chosen.
        ZettelPanel.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent evt) {
				changeListener(evt);
			}
        });

        Bibs.setBackground(new Color(223, 209, 183));
        Bibs.setLayout(new GridBagLayout());


        // Grid rows on the first tab: 0 keyword, 1 author, 2 title, 3 year, 4 bibliographic line,
        // 5 location, 6 checkbox and e-text row, 7 buttons; labels sit in column 0, values in
        // columns 1 and 2.
        LabelKeyword.setText(JSynapsen.messages.getString("Desc_Schluesselwort"));
        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        gridBagConstraints1.insets = new Insets(3, 4, 3, 3);
        Bibs.add(LabelKeyword, gridBagConstraints1);


        LabelAuthor.setText(JSynapsen.messages.getString("Label_Autor"));
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        gridBagConstraints1.insets = new Insets(3, 4, 3, 3);
        Bibs.add(LabelAuthor, gridBagConstraints1);


        LabelTitle.setText(JSynapsen.messages.getString("Desc_Titel"));
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 2;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        gridBagConstraints1.insets = new Insets(3, 4, 3, 3);
        Bibs.add(LabelTitle, gridBagConstraints1);


        LabelBibs.setText(JSynapsen.messages.getString("Label_Bibliographisches"));
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 4;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        gridBagConstraints1.insets = new Insets(3, 4, 3, 3);
        Bibs.add(LabelBibs, gridBagConstraints1);


        LabelYear.setHorizontalAlignment(SwingConstants.LEFT);
        LabelYear.setText(JSynapsen.messages.getString("Desc_Jahr"));
        LabelYear.setHorizontalTextPosition(SwingConstants.LEFT);
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 3;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        gridBagConstraints1.insets = new Insets(3, 4, 3, 3);
        Bibs.add(LabelYear, gridBagConstraints1);


        LabelLocus.setText(JSynapsen.messages.getString("Desc_Standort"));
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 5;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        gridBagConstraints1.insets = new Insets(6, 4, 6, 3);
        Bibs.add(LabelLocus, gridBagConstraints1);


        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.insets = new Insets(2, 0, 0, 3);
        // The keyword takes only column 1 of row 0, so that Anmerkung can show the date in column
        // 2.
        Bibs.add(FeldKeyword, gridBagConstraints1);


        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.gridwidth = 2;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.insets = new Insets(0, 0, 0, 3);
        Bibs.add(FeldAuthor, gridBagConstraints1);


        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 2;
        gridBagConstraints1.gridwidth = 2;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.insets = new Insets(0, 0, 0, 3);
        Bibs.add(FeldTitle, gridBagConstraints1);


        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 3;
        gridBagConstraints1.gridwidth = 2;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.insets = new Insets(0, 0, 0, 3);
        Bibs.add(FeldYear, gridBagConstraints1);


        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 4;
        gridBagConstraints1.gridwidth = 2;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        gridBagConstraints1.weightx = 1.0;
        // The right inset of 19 leaves space for the footnote arrow, which shares row 4 anchored
        // east.
        gridBagConstraints1.insets = new Insets(0, 0, 0, 19);
        Bibs.add(FeldBibs, gridBagConstraints1);


        FeldLocus.setBackground(new Color(223, 209, 183));
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 5;
        gridBagConstraints1.gridwidth = 2;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.insets = new Insets(0, 0, 0, 3);
        Bibs.add(FeldLocus, gridBagConstraints1);


        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 2;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.insets = new Insets(2, 0, 0, 3);
        Bibs.add(Anmerkung, gridBagConstraints1);


        ZeilenPanel.setBackground(new Color(223, 209, 183));
        ZeilenPanel.setLayout(new BorderLayout());

        CheckPanel.setBackground(new Color(223, 209, 183));
        BesorgCheck.setBackground(new Color(223, 209, 183));
        BesorgCheck.setText(JSynapsen.messages.getString("Label_Text_besorgen"));
        BesorgCheck.setMargin(new Insets(0, 0, 0, 0));
        BesorgCheck.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent evt) {
				BesorgCheck_itemStateChanged(evt);
			}
        });

        CheckPanel.add(BesorgCheck);

        BiblioCheck.setBackground(new Color(223, 209, 183));
        BiblioCheck.setText(JSynapsen.messages.getString("Label_Bibliographieren"));
        BiblioCheck.setMargin(new Insets(0, 0, 0, 0));
        BiblioCheck.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent evt) {
				BiblioCheck_itemStateChanged(evt);
			}
        });

        CheckPanel.add(BiblioCheck);

        ZeilenPanel.add(CheckPanel, BorderLayout.WEST);

        ETextPanel.setBackground(new Color(223, 209, 183));
        Archiv.setText(JSynapsen.messages.getString("Label_Volltext"));
        ETextPanel.add(Archiv);

        etSignal.setBackground(new Color(223, 209, 183));
        etSignal.setEditable(false);
        etSignal.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
        // A 12x12 non-editable field serves as a coloured lamp: green when a text is attached, the
        // panel colour otherwise. Its clicks go to etZuordnen.
        etSignal.setPreferredSize(new Dimension(12, 12));
        etSignal.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent evt) {
				etZuordnen(evt);
			}
        });

        ETextPanel.add(etSignal);

        // The arrow loads its icon from /images/pfeil.png on the classpath and stays disabled
        // until getPDFileName finds a text.
        etAnzeige.setIcon(new ImageIcon(getClass().getResource("/images/pfeil.png")));
        etAnzeige.setEnabled(false);
        etAnzeige.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent evt) {
				etAnzeigen(evt);
			}
        });

        ETextPanel.add(etAnzeige);

        ZeilenPanel.add(ETextPanel, BorderLayout.EAST);


        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 6;
        gridBagConstraints1.gridwidth = 3;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.weightx = 1.0;
        Bibs.add(ZeilenPanel, gridBagConstraints1);


        fnAnzeige.setIcon(new ImageIcon(getClass().getResource("/images/pfeil.png")));
        fnAnzeige.setToolTipText(JSynapsen.messages.getString("Zettel_fn"));
        fnAnzeige.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent evt) {
				fnAnzeigen(evt);
			}
        });

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 4;
        gridBagConstraints1.gridwidth = 2;
        gridBagConstraints1.anchor = GridBagConstraints.EAST;
        gridBagConstraints1.insets = new Insets(0, 0, 0, 5);
        Bibs.add(fnAnzeige, gridBagConstraints1);


        KnopfLoesch.setText(JSynapsen.messages.getString("Knopf_Loeschen"));
        KnopfLoesch.setDefaultCapable(false);
        KnopfLoesch.setHorizontalTextPosition(SwingConstants.CENTER);
        KnopfLoesch.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				KnopfLoeschAktion(evt);
			}
        });

        // This cell overlaps the button panel's row 7. The button stays hidden unless BibsInit
        // shows it, and for Zettel cards it is added to KnopfPanel, which removes it from this
        // panel.
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 7;
        Bibs.add(KnopfLoesch, gridBagConstraints1);


        KnopfPanel.setOpaque(false);
        // A 60-pixel gap for the three default buttons; Zettel cards switch to 10 pixels with
        // four.
        KnopfPanel.setLayout(new GridLayout(1, 0, 60, 0));

        KnopfEdit.setText(JSynapsen.messages.getString("Label_Editieren"));
        KnopfEdit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				KnopfEditAktion(evt);
			}
        });

        KnopfPanel.add(KnopfEdit);

        KnopfDruck.setText(JSynapsen.messages.getString("Knopf_Drucken"));
        KnopfDruck.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				KnopfDruckAktion(evt);
			}
        });

        KnopfPanel.add(KnopfDruck);

        KnopfSchluss.setText(JSynapsen.messages.getString("Label_Schliessen"));
        KnopfSchluss.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				KnopfSchlussAktion(evt);
			}
        });

        KnopfPanel.add(KnopfSchluss);

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 7;
        gridBagConstraints1.gridwidth = 3;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.insets = new Insets(0, 4, 0, 4);
        Bibs.add(KnopfPanel, gridBagConstraints1);


        ZettelPanel.addTab(JSynapsen.messages.getString("Label_Biblio"), Bibs);


        Links.setBackground(new Color(223, 209, 183));
        Links.setLayout(new BorderLayout());

        LinkListe.setBackground(new Color(223, 209, 183));
        // Lets Space and Enter open the selected linked card, see TastenFuchs.
        LinkListe.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent evt) {
				TastenFuchs(evt);
			}
        });

        jScrollPane1.setViewportView(LinkListe);

        Links.add(jScrollPane1, BorderLayout.CENTER);


        ZettelPanel.addTab(JSynapsen.messages.getString("Label_Verknuepfungen"), Links);


        Report.setBackground(new Color(223, 209, 183));
        Report.setLayout(new BorderLayout());

        // Every time the report loses focus, the report is written to the database; no separate
        // save step exists for it.
        Bericht.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent evt) {
				Bericht_focusLost(evt);
			}
        });
        // Report shortcuts are handled in keyPressed, in addition to the key bindings set up in
        // addBindings.
        Bericht.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent evt) {
				JZettel.this.keyPressed(evt);
			}
        });

        jScrollPane2.setViewportView(Bericht);

        Report.add(jScrollPane2, BorderLayout.CENTER);


        ZettelPanel.addTab(JSynapsen.messages.getString("Label_Notizen"), Report);


        GrundPanel.add(ZettelPanel, BorderLayout.CENTER);


        getContentPane().add(GrundPanel, BorderLayout.CENTER);


        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Centres a 482x266 window: on a 1920x1080 screen x = (1920-482)/2 = 719 and y =
        // (1080-266)/2 = 407.
        setBounds((screenSize.width - 482) / 2, (screenSize.height - 266) / 2, 482, 266);
    }//GEN-END:initComponents

	private void KnopfDruckAktion(ActionEvent evt) {//GEN-FIRST:event_KnopfDruckAktion
		this.printCard();
	}//GEN-LAST:event_KnopfDruckAktion

	private void fnAnzeigen(MouseEvent evt) {//GEN-FIRST:event_fnAnzeigen
		this.makeFN(true);
	}//GEN-LAST:event_fnAnzeigen

	private void Bericht_focusLost(FocusEvent evt) {//GEN-FIRST:event_Bericht_focusLost
		// The wait cursor covers the file write and the database update.
		setCursor(new Cursor(Cursor.WAIT_CURSOR));
		writeBericht();
		setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	}//GEN-LAST:event_Bericht_focusLost

	/**
	 * Modifiers are compared with ==, so extra keys change which branch matches: Shift+Ctrl+Z does
	 * not equal CTRL_MASK and reaches the redo branch. Meta+V comes here because its keymap
	 * binding was removed in the constructor.
	 */
	private void keyPressed(KeyEvent evt) {//GEN-FIRST:event_keyPressed
		if ((evt.getKeyCode()) == KeyEvent.VK_F1) {
			schlagen(Bericht.getSelectedText());
		} else if ((evt.getKeyCode()) == KeyEvent.VK_F2) {
			knupfen();
		} else if ((evt.getKeyCode()) == KeyEvent.VK_F3) {
			weitersuchen();
		} else if ((evt.getKeyCode()) == KeyEvent.VK_F5) {
			FeldReport_KeyPressedF5(evt);
		} else if ((evt.getKeyCode()) == KeyEvent.VK_F6) {
			FeldReport_KeyPressedF6(evt);
		} else if (((evt.getKeyCode() == KeyEvent.VK_Z) & ((evt.getModifiers() == InputEvent.CTRL_MASK) | (evt.getModifiers() == InputEvent.META_MASK)))) {
			Menue.undoAction.zurueck();
		} else if (((evt.getKeyCode() == KeyEvent.VK_Z) & ((evt.getModifiers() == (InputEvent.SHIFT_MASK | InputEvent.CTRL_MASK)) |
			(evt.getModifiers() == (InputEvent.SHIFT_MASK | InputEvent.META_MASK))))) {
			Menue.redoAction.voran();
		} else if (((evt.getKeyCode() == KeyEvent.VK_F) & ((evt.getModifiers() == InputEvent.CTRL_MASK) | (evt.getModifiers() == InputEvent.META_MASK)))) {
			suchen();
		} else if (((evt.getKeyCode() == KeyEvent.VK_Y) & ((evt.getModifiers() == InputEvent.CTRL_MASK) | (evt.getModifiers() == InputEvent.META_MASK)))) {
			nachtragen(false);
		} else if (((evt.getKeyCode() == KeyEvent.VK_V) & (evt.getModifiers() == InputEvent.META_MASK)))
		{
			einfuegen();
		} else if (((evt.getKeyCode() == KeyEvent.VK_Y) & ((evt.getModifiers() == (InputEvent.ALT_MASK | InputEvent.META_MASK)) |
			(evt.getModifiers() == (InputEvent.ALT_MASK | InputEvent.CTRL_MASK))))) {
			nachtragen(true);
		} else if (((evt.getKeyCode() == KeyEvent.VK_I) & (evt.getModifiers() == InputEvent.META_MASK))) {
			kursivieren();
		} else if (((evt.getKeyCode() == KeyEvent.VK_B) & (evt.getModifiers() == InputEvent.META_MASK))) {
			fetten();
		}
	}//GEN-LAST:event_keyPressed

	/**
	 * Shows the browser created for the attached file; the arrow is enabled only once a text has
	 * been found or attached.
	 */
	private void etAnzeigen(MouseEvent evt) {//GEN-FIRST:event_etAnzeigen
		if (this.etAnzeige.isEnabled()) {
			System.out.println(this.pdfdatei + " will be displayed in external browser...");
			this.Browser.setVisible(true);
		}
	}//GEN-LAST:event_etAnzeigen

	/**
	 * A plain left click, exactly BUTTON1_MASK, chooses a file; any other click offers to remove
	 * the link. Images and texts get different extension filters.
	 */
	private void etZuordnen(MouseEvent evt) {//GEN-FIRST:event_etZuordnen
		if (this.etSignal.isEnabled()) {
			if (evt.getModifiers() == InputEvent.BUTTON1_MASK) {
				// Hole ein PDF-File...
				JSynapsen.Laeufer.startWaitCursor(this.Bibs);
				JFileChooser chooser = new JFileChooser(this.ETextArchivRoot);
				JFileFilter filter;
				if (this.typ.equalsIgnoreCase("IMAGE")) {
					filter = new JFileFilter(new String[]{"png", "gif", "tiff", "eps", "jpg", "jpeg", "tif"}, "Accepted Image Formats");
				} else {
					filter = new JFileFilter(new String[]{"pdf", "html", "txt"}, "Accepted Formats");
				} // Ende IF				
				chooser.addChoosableFileFilter(filter);
				chooser.setDialogTitle(this.messages.getString("Menu_Datei_hinzu"));
				int returnVal = chooser.showOpenDialog(this);
				if (returnVal == JFileChooser.APPROVE_OPTION) {
					try {
						String fst = null;
						if (this.ETextArchivRoot.equalsIgnoreCase("")) {
							fst = chooser.getSelectedFile().getCanonicalPath();
						} else {
							fst = chooser.getSelectedFile().getCanonicalPath();
							// A file under the archive root is stored relative to it: root
							// "/arch/" and "/arch/x/t.pdf" give "x/t.pdf", and getPDFileName
							// prefixes the root again when reading.
							if (fst.startsWith(this.ETextArchivRoot)) {
								fst = fst.substring(this.ETextArchivRoot.length());
							}
						}
						final String fname = fst;
						if (!fname.equals(null)) // schreibe Dateinamen in die Datenbank
						{ // im Hintergrund, um die Oberfläche nicht zu blockieren

							// construct stores the name (check=true: UPDATE if a file was linked
							// before, else INSERT) and builds a new browser from the re-read,
							// root-prefixed name. For non-images it offers text extraction, then
							// turns the lamp green and stops the wait cursor.
							JSwingWorker worker = new JSwingWorker(this) {

								public Object construct() {
									writePDFileName(fname, true);

									Browser = new JBrowser(getVater(), false, getPDFileName(), FeldKeyword.getText(), typ);
									Browser.setVisible(true);
									if (!typ.equalsIgnoreCase("IMAGE")) {
										int inputValue = JOptionPane.showConfirmDialog(getVater(), messages.getString("ExPdf2") +
												"\n" + messages.getString("ExPdf3"), messages.getString("ExPdf1"), JOptionPane.YES_NO_OPTION);
										if (inputValue == JOptionPane.YES_OPTION) {
											// extrahiere Content
											Browser.extractContent(getPDFileName(), FeldKeyword.getText());
										}
									}
									etSignal.setBackground(new Color(153, 255, 51));
									etAnzeige.setEnabled(true);
									JSynapsen.Laeufer.stopWaitCursor(Bibs);
									return null;
								}
							};
							worker.start();
						} // Ende Dateieintragen				
					} catch (IOException e) {
						System.out.println(this.messages.getString("Datei-Fehler_beim_Speichern") + e.getMessage());
					}
				} // wenn nicht abgebrochen...
				else {
					// A cancelled dialog must stop the wait cursor here, because construct, which
					// otherwise stops it, never runs.
					JSynapsen.Laeufer.stopWaitCursor(Bibs);
				}
			}
			else {
				// After confirmation the etexte rows are deleted and the lamp and arrow return to
				// their idle state.
				int inputValue = JOptionPane.showConfirmDialog(this, this.messages.getString("DelPdf2"),
						this.messages.getString("DelPdf1"), JOptionPane.YES_NO_OPTION);
				if (inputValue == JOptionPane.YES_OPTION) {
					this.deletePDF(this.FeldKeyword.getText());
					this.etSignal.setBackground(new Color(223, 209, 183));
					this.etAnzeige.setEnabled(false);
				}
			}
		} // Ende isEnabled?
	}//GEN-LAST:event_etZuordnen

	/**
	 * Inserts the string held in JSynapsen.quotes at the caret; the caret moves past it and then
	 * one back. With a two-character pair at caret 5, the caret ends at 6, between the two
	 * characters.
	 */
	void FeldReport_KeyPressedF5(KeyEvent event) {
		try {
			this.Bericht.getStyledDocument().insertString(this.Bericht.getCaretPosition(),
					JSynapsen.quotes, this.Bericht.getStyledDocument().getLogicalStyle(this.Bericht.getCaretPosition()));
			// F6 does the same with JSynapsen.inquotes.
			this.Bericht.setCaretPosition(this.Bericht.getCaretPosition() - 1);
		} catch (BadLocationException er) {
			System.out.println(er.getMessage());
		}
	}

	void FeldReport_KeyPressedF6(KeyEvent event) {
		try {
			this.Bericht.getStyledDocument().insertString(this.Bericht.getCaretPosition(),
					JSynapsen.inquotes, this.Bericht.getStyledDocument().getLogicalStyle(this.Bericht.getCaretPosition()));
			this.Bericht.setCaretPosition(this.Bericht.getCaretPosition() - 1);
		} catch (BadLocationException e) {
			System.out.println(e.getMessage());
		}
	} // Ende FeldReport_KeyPressedF6

	private void BiblioCheck_itemStateChanged(ItemEvent evt) {//GEN-FIRST:event_BiblioCheck_itemStateChanged
		// Writes only after construction. Checking inserts a prefs row (project "arrangement",
		// bibform "defaultBiblio"), and unchecking deletes the rows that checkDefaultBiblio reads,
		// not the card's other prefs rows (locks, arrangements). Parameter 1 is the keyword in
		// both statements.
		if (!this.initPhase) {
			try {
				if (this.BiblioCheck.isSelected()) {
					// setzte Bibwert auf default
					JSynapsen.setBibDefault("Default");
					System.out.println("Bibliography entry has been changed.");
					// INSERT
					this.BiblioReq = JSynapsen.serverConnection.prepareStatement(
							"INSERT INTO prefs(keyword,project,bibform,address) VALUES(?,?,?,?)");
					this.BiblioReq.setString(2, "arrangement");
					this.BiblioReq.setString(3, "defaultBiblio");
					this.BiblioReq.setString(4, "Default");
				} else {
					// lösche Bibwert

					this.BiblioReq = JSynapsen.serverConnection.prepareStatement(
							"DELETE FROM prefs WHERE keyword = ? AND project = ? AND bibform = ?");
					this.BiblioReq.setString(2, "arrangement");
					this.BiblioReq.setString(3, "defaultBiblio");
				}

				// Parameter 1 is filled after the branch, since the keyword is the first parameter
				// in both statements.
				this.BiblioReq.setString(1, this.FeldKeyword.getText());

				this.BiblioReq.executeUpdate();
				this.BiblioReq.close();

			} catch (SQLException e) {
				System.out.println(e.getMessage());
			}

		}
	}//GEN-LAST:event_BiblioCheck_itemStateChanged

	/**
	 * Writes "1" or "0" into bes on every state change, including changes made by setBesorg while
	 * loading; BibsInit reads the column back with getBoolean.
	 */
	private void BesorgCheck_itemStateChanged(ItemEvent evt) {//GEN-FIRST:event_BesorgCheck_itemStateChanged
		// Schalte Datenbank auf bes von 1/0
		if (this.BesorgCheck.isSelected()) {
			try {
				this.BiblioReq = JSynapsen.serverConnection.prepareStatement("UPDATE desc_biblio SET bes = ? WHERE keyword = ?");
				this.BiblioReq.setString(1, "1");
				this.BiblioReq.setString(2, this.FeldKeyword.getText());
				this.BiblioReq.executeUpdate();
				this.BiblioReq.close();
			} catch (SQLException e) {
				System.out.println(e.getMessage());
			}
		} else {
			// Schreibe 0 rein
			try {
				this.BiblioReq = JSynapsen.serverConnection.prepareStatement("UPDATE desc_biblio SET bes = ? WHERE keyword = ?");
				this.BiblioReq.setString(1, "0");
				this.BiblioReq.setString(2, this.FeldKeyword.getText());
				this.BiblioReq.executeUpdate();
				this.BiblioReq.close();
			} catch (SQLException e) {
				System.out.println(e.getMessage());
			}
		}
	}//GEN-LAST:event_BesorgCheck_itemStateChanged

	/**
	 * Selecting the report tab (index 2) runs the pending search of a card opened in search mode.
	 */
	private void changeListener(ChangeEvent evt) {//GEN-FIRST:event_changeListener
		if (this.ZettelPanel.getSelectedIndex() == 2) {
			this.Notizen_focusGained();
		}
	}//GEN-LAST:event_changeListener

	private void KnopfLoeschAktion(ActionEvent evt) {//GEN-FIRST:event_KnopfLoeschAktion
		this.deleteZettel();
	}//GEN-LAST:event_KnopfLoeschAktion

	private void KnopfSchlussAktion(ActionEvent evt) {//GEN-FIRST:event_KnopfSchlussAktion
		this.hideZettel();
	}//GEN-LAST:event_KnopfSchlussAktion

	/**
	 * Chooses the editor by the exact, case-sensitive type; each editor gets the shared keyword
	 * list. Zettel cards open the keyword dialog instead, and an unlisted type does nothing.
	 */
	private void KnopfEditAktion(ActionEvent evt) {//GEN-FIRST:event_KnopfEditAktion
		this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		if (this.typ.equals("ARTICLE")) {
			new JDescArticle(this.FeldKeyword.getText() + " " + this.messages.getString("Desc_edit"), this.Schlag).editDesc(this, this.FeldKeyword.getText());
		} else if (this.typ.equals("BOOK")) {
			new JDescBook(this.FeldKeyword.getText() + " " + this.messages.getString("Desc_edit"), this.Schlag).editDesc(this, this.FeldKeyword.getText());
		} else if (this.typ.equals("INBOOK")) {
			new JDescInbook(this.FeldKeyword.getText() + " " + this.messages.getString("Desc_edit"), this.Schlag).editDesc(this, this.FeldKeyword.getText());
		} else if (this.typ.equals("INCOLLECTION")) {
			new JDescIncoll(this.FeldKeyword.getText() + " " + this.messages.getString("Desc_edit"), this.Schlag).editDesc(this, this.FeldKeyword.getText());
		} else if (this.typ.equals("INPROCEEDINGS")) {
			new JDescProceedings(this.FeldKeyword.getText() + " " + this.messages.getString("Desc_edit"), this.Schlag).editDesc(this, this.FeldKeyword.getText());
		} else if (this.typ.equals("MOVIE")) {
			new JDescMovie(this.FeldKeyword.getText() + " " + this.messages.getString("Desc_edit"), this.Schlag).editDesc(this, this.FeldKeyword.getText());
		} else if (this.typ.equals("AUDIO")) {
			new JDescAudio(this.FeldKeyword.getText() + " " + this.messages.getString("Desc_edit"), this.Schlag).editDesc(this, this.FeldKeyword.getText());
		} else if (this.typ.equals("WWW")) {
			new JDescWWW(this.FeldKeyword.getText() + " " + this.messages.getString("Desc_edit"), this.Schlag).editDesc(this, this.FeldKeyword.getText());
		} else if (this.typ.equals("Zettel")) {
			new JStiche(this, this.FeldKeyword.getText(), 250, 300, "stichz", this.Schlag, true).setVisible(true);
		} else if (this.typ.equals("IMAGE")) {
			new JDescImage(this.FeldKeyword.getText() + " " + this.messages.getString("Desc_edit"), this.Schlag).editDesc(this, this.FeldKeyword.getText());
		}
		this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	}//GEN-LAST:event_KnopfEditAktion

	private void windowDeactivated(WindowEvent evt) {//GEN-FIRST:event_windowDeactivated
		// Positioniert den Positionierungsanker in den Beginn des
		// Absatzes, falls nichts ausgewählt ist
		if (this.Bericht.getSelectedText() == null) {
			// Moves the caret to the start of its paragraph.
			this.Bericht.setCaretPosition(this.Bericht.getStyledDocument().getParagraphElement(this.Bericht.getCaretPosition()).getStartOffset());
		}
	}//GEN-LAST:event_windowDeactivated

	/** Closes the dialog */
	private void closeDialog(WindowEvent evt) {//GEN-FIRST:event_closeDialog
		// Only a closing event from this window itself closes the card.
		Object object = evt.getSource();
		if (object == this) {
			this.hideZettel();
		}
	}//GEN-LAST:event_closeDialog

	/**
	 * Space or Enter opens a selected leaf, except the "no connections" notice. Ctrl/Meta+B in the
	 * tree still bolds the report's selection, because fetten works on the report, not on the
	 * focused component.
	 */
	private void TastenFuchs(KeyEvent evt) {//GEN-FIRST:event_TastenFuchs
		if ((evt.getKeyCode() == KeyEvent.VK_SPACE) | (evt.getKeyCode() == KeyEvent.VK_ENTER)) {
			if (!this.LinkListe.isSelectionEmpty()) {
				if (this.LinkListe.getModel().isLeaf(this.getSelectedNode())) {
					String Keyword = this.getSelectedNode().getUserObject().toString();
					if (!Keyword.startsWith(this.messages.getString("Label_keine_Verbindungen"))) {
						this.zeigeZettel(Keyword);
					}
				}
			}
		} else if (((evt.getKeyCode() == KeyEvent.VK_B) & ((evt.getModifiers() == InputEvent.META_MASK) | (evt.getModifiers() == InputEvent.CTRL_MASK)))) {
			this.fetten();
		}
	}//GEN-LAST:event_TastenFuchs

	// Variables declaration - do not modify//GEN-BEGIN:variables
	public javax.swing.JLabel Anmerkung;
	private javax.swing.JLabel Archiv;
	/**
	 * Public, so other windows can reach the report pane directly.
	 */
	public javax.swing.JTextPane Bericht;
	public javax.swing.JCheckBox BesorgCheck;
	private javax.swing.JCheckBox BiblioCheck;
	private javax.swing.JPanel Bibs;
	private javax.swing.JPanel CheckPanel;
	private javax.swing.JPanel ETextPanel;
	public javax.swing.JLabel FeldAuthor;
	public javax.swing.JLabel FeldBibs;
	/**
	 * The keyword label is also the source of the key for every database statement in this class,
	 * so its text must stay equal to the stored keyword.
	 */
	public javax.swing.JLabel FeldKeyword;
	public javax.swing.JLabel FeldLocus;
	public javax.swing.JLabel FeldTitle;
	public javax.swing.JLabel FeldYear;
	private javax.swing.JPanel GrundPanel;
	private javax.swing.JButton KnopfDruck;
	private javax.swing.JButton KnopfEdit;
	private javax.swing.JButton KnopfLoesch;
	private javax.swing.JPanel KnopfPanel;
	private javax.swing.JButton KnopfSchluss;
	private javax.swing.JLabel LabelAuthor;
	private javax.swing.JLabel LabelBibs;
	private javax.swing.JLabel LabelKeyword;
	private javax.swing.JLabel LabelLocus;
	private javax.swing.JLabel LabelTitle;
	private javax.swing.JLabel LabelYear;
	private javax.swing.JTree LinkListe;
	private javax.swing.JPanel Links;
	private javax.swing.JPanel Report;
	private javax.swing.JPanel ZeilenPanel;
	/**
	 * Public tab pane; its tab order (bibliography, links, report) is relied on by index
	 * throughout the class.
	 */
	public javax.swing.JTabbedPane ZettelPanel;
	private javax.swing.JLabel etAnzeige;
	/**
	 * Its background colour is the only sign of an attached text; clicks on it are handled by
	 * etZuordnen.
	 */
	private javax.swing.JTextField etSignal;
	public javax.swing.JLabel fnAnzeige;
	private javax.swing.JScrollPane jScrollPane1;
	public javax.swing.JScrollPane jScrollPane2;
	// End of variables declaration//GEN-END:variables
}
