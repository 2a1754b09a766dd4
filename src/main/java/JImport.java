/*
 * Steps through bibliographic records one at a time, shows each in an editable form and saves
 * chosen ones as rows of desc_biblio. The records come either from a Z39.50 result set read
 * through the ZClient by setData, or from a BibTeX-style text file that getRecordAmount and
 * analyzeFile count and index, and that getRecord and showData cut up entry by entry. The slider
 * FortLauf holds the current 1-based record number, and its change listener is where records get
 * loaded, so the navigation buttons, key bindings and the bulk import thread move the slider
 * rather than loading directly. importRecord checks the form, builds a keyword with makeKey and
 * rightKeyword, and writes the row with column names chosen by the type combo. It then steps to
 * the next record. State shared with the rest of the program is the JSynapsen connection, the
 * JSynapsen.RecAnz counter and the PrepStat field, which several methods here reuse in turn.
 */
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.DefaultListModel;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;

import org.jafer.record.Field;
import org.jafer.record.MARCRecord;
import org.jafer.util.xml.XMLSerializer;
import org.jafer.zclient.ZClient;

public class JImport extends javax.swing.JDialog {

	/**
	 * Message lookup for every label, title and dialog text, taken from JSynapsen.messages when
	 * the dialog is created.
	 */
	ResourceBundle resourceBundle = JSynapsen.messages;
	/**
	 * Z39.50 session, set only by the ZClient constructor; setData reads records through it and
	 * sitzungBeenden closes it.
	 */
	ZClient client;
	/**
	 * The import file; getRecord reads it from the start again for every record shown.
	 */
	File datei;
	/**
	 * Number of records, and so the upper bound of the slider, of the "i/anzahl" counter and of
	 * the bulk import's progress bar.
	 */
	int anzahl=0;
	/**
	 * One statement field shared by setPubLibs, saveArchivN, rightKeyword and importRecord, each
	 * reassigning it. importRecord calls saveArchivN and makeKey before it prepares its own
	 * insert, so their lookups are finished before the field is taken over.
	 */
	PreparedStatement PrepStat;
	java.sql.Driver dbDriver;
	ResultSet rs;
	/**
	 * Publisher and library tables filled by setPubLibs; the combo handlers read them with the
	 * selected combo index as row number.
	 */
	String[][] Verlage, Libs;
	/**
	 * Entry heads from analyzeFile, one per file entry; record n of the slider uses keys[n-1].
	 */
	String[] keys;
	/**
	 * z3950 picks the record source for loading and saving; bibok turns true once analyzeFile has
	 * found at least one entry and gates file loading in the slider listener.
	 */
	boolean z3950=false, bibok=false;
	/**
	 * Chooser for location candidates; checkLocation fills and shows it, and it is hidden on every
	 * Z39.50 record change and when the session ends.
	 */
	JSchlagWahl Schlaege = new JSchlagWahl(this);
	
	/** Creates new form JImport */
    public JImport() {
        // initComponents has to run first, since every later step here touches the components it
        // creates.
        initComponents();
		// On Mac OS X the buttons are drawn without a filled content area.
		if (System.getProperty("os.name").equalsIgnoreCase("Mac OS X")) {
			KnopfAbbruch.setContentAreaFilled(false);
			KnopfAnfang.setContentAreaFilled(false);
			KnopfEnde.setContentAreaFilled(false);
			KnopfImport.setContentAreaFilled(false);
			KnopfImportAlles.setContentAreaFilled(false);
			KnopfVor.setContentAreaFilled(false);
			KnopfZurueck.setContentAreaFilled(false);
		}
		makeMnemonics();
		addBindings();
    }

	public JImport(ZClient klient, int results) {
		this();
		// Fills the publisher and library choosers from the prefs table before any record is
		// shown.
		setPubLibs();
		// z3950 and client are assigned before the slider bounds change below, because that change
		// fires actionVerschiebung, which reads both; moved after those calls, the first load
		// would be skipped or would hit a null client.
		z3950=true;
		client=klient;
		anzahl=results;
		// The report area is hidden and the type chooser locked; setData unlocks it only for
		// records with a 773 $t.
		jScrollPane1.setVisible(false);
		WahlType.setEnabled(false);
		// In this mode the second button becomes the keyword button: actionKnopfAllesImport tests
		// z3950 and opens the keyword dialog instead of importing everything. The underlined
		// letter index is set to fit the new label's wording in German and in other languages.
		KnopfImportAlles.setText(resourceBundle.getString("Desc_Schlagworte"));
		if (JSynapsen.currentLocale.getLanguage().equalsIgnoreCase("de")) {
			KnopfImportAlles.setDisplayedMnemonicIndex(6);
		} else {
			KnopfImportAlles.setDisplayedMnemonicIndex(4);			
		}
		Fortschritt.setVisible(false);
		// Changing the bounds from the initial 0..0 to 1..anzahl moves the value to 1 and fires the
		// change listener, which loads the first record.
		FortLauf.setMinimum(1);
		FortLauf.setMaximum(anzahl);
		FortLauf.setMinorTickSpacing(1);
		FortLauf.setMajorTickSpacing(1);
		FortLauf.setSnapToTicks(true);
	}
	
	public JImport(File infile) {
		this();
		setPubLibs();
		z3950=false;
		datei=infile;
		// getRecordAmount must run first, since its count sizes the key array that analyzeFile
		// fills. analyzeFile sets bibok, which lets the slider listener load record 1 once the
		// bounds below change. Every bound change that alters the slider model fires the listener,
		// so record 1 may be read from the file more than once here.
		anzahl=getRecordAmount(infile);
		keys=analyzeFile(infile,anzahl);
		// getRecord sets the type for each entry it reads; here the chooser stays editable so the
		// user can change it.
		WahlType.setEnabled(true);
		jScrollPane1.setVisible(false);
		KnopfImportAlles.setVisible(true);
		Fortschritt.setVisible(false);
		FortLauf.setMinimum(1);
		FortLauf.setMaximum(anzahl);
		FortLauf.setMinorTickSpacing(1);
		FortLauf.setMajorTickSpacing(1);
		FortLauf.setSnapToTicks(true);
	}
	
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents()//GEN-BEGIN:initComponents
    {
        jPanel = new javax.swing.JPanel();
        LabAutor = new javax.swing.JLabel();
        FeldAutor = new javax.swing.JTextField();
        LabTitel = new javax.swing.JLabel();
        FeldTitel = new javax.swing.JTextField();
        LabHg = new javax.swing.JLabel();
        FeldHg = new javax.swing.JTextField();
        LabBuchtitel = new javax.swing.JLabel();
        FeldBuchtitel = new javax.swing.JTextField();
        LabVerlag = new javax.swing.JLabel();
        PubPanel = new javax.swing.JPanel();
        FeldVerlag = new javax.swing.JTextField();
        WahlVerlag = new javax.swing.JComboBox();
        LabVerOrt = new javax.swing.JLabel();
        FeldVerOrt = new javax.swing.JTextField();
        LabReihe = new javax.swing.JLabel();
        FeldReihe = new javax.swing.JTextField();
        LabBand = new javax.swing.JLabel();
        FeldBand = new javax.swing.JTextField();
        LabAuflage = new javax.swing.JLabel();
        FeldAuflage = new javax.swing.JTextField();
        LabSeiten = new javax.swing.JLabel();
        LocPanel = new javax.swing.JPanel();
        FeldSeiten = new javax.swing.JTextField();
        WahlStandort = new javax.swing.JComboBox();
        LabStandort = new javax.swing.JLabel();
        FeldStandort = new javax.swing.JTextField();
        LabBemerk = new javax.swing.JLabel();
        FeldBemerk = new javax.swing.JTextField();
        LabJahr = new javax.swing.JLabel();
        ImportPanel = new javax.swing.JPanel();
        FeldJahr = new javax.swing.JTextField();
        BesorgCheck = new javax.swing.JCheckBox();
        WahlType = new javax.swing.JComboBox();
        KnopfPanel1 = new javax.swing.JPanel();
        KnopfAnfang = new javax.swing.JButton();
        KnopfZurueck = new javax.swing.JButton();
        KnopfVor = new javax.swing.JButton();
        KnopfEnde = new javax.swing.JButton();
        KnopfPanel2 = new javax.swing.JPanel();
        KnopfImport = new javax.swing.JButton();
        KnopfImportAlles = new javax.swing.JButton();
        KnopfAbbruch = new javax.swing.JButton();
        FortschrittPanel = new javax.swing.JPanel();
        LabAnzahl = new javax.swing.JLabel();
        FortLauf = new javax.swing.JSlider();
        Fortschritt = new javax.swing.JProgressBar();
        jScrollPane1 = new javax.swing.JScrollPane();
        FeldBericht = new javax.swing.JTextArea();
        
        // DO_NOTHING_ON_CLOSE hands closing to the listener below, so the title-bar close takes
        // the same path as the cancel button: sitzungBeenden closes the Z39.50 session, hides the
        // chooser and disposes the dialog.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setTitle(resourceBundle.getString("Desc_ImportTitel"));
        addWindowListener(new java.awt.event.WindowAdapter()
        {
            public void windowClosing(java.awt.event.WindowEvent evt)
            {
                endeSession(evt);
            }
        });
        
        // The form is a GridBagLayout with labels in column 0 and inputs in column 1; gridy gives
        // the row, and rows 15, 16 and 18 hold the button and progress panels spanning both
        // columns.
        jPanel.setBackground(new java.awt.Color(0, 128, 193));
        jPanel.setAlignmentX(1.0F);
        jPanel.setAlignmentY(1.0F);
        jPanel.setPreferredSize(new java.awt.Dimension(450, 450));
        jPanel.setRequestFocusEnabled(false);
        jPanel.setLayout(new java.awt.GridBagLayout());
        
        LabAutor.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        LabAutor.setText(resourceBundle.getString("Label_Autor"));
        java.awt.GridBagConstraints gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.insets = new java.awt.Insets(4, 4, 2, 4);
        jPanel.add(LabAutor, gridBagConstraints1);
        
        // Each text field's action listener, fired by Enter, only moves focus to the next field;
        // the handlers further down form one chain from author to the type chooser.
        FeldAutor.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                actionFeldAutor(evt);
            }
        });
        
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.insets = new java.awt.Insets(4, 4, 2, 4);
        jPanel.add(FeldAutor, gridBagConstraints1);
        
        LabTitel.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        LabTitel.setText(resourceBundle.getString("Desc_Titel"));
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 2;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.insets = new java.awt.Insets(4, 4, 2, 4);
        jPanel.add(LabTitel, gridBagConstraints1);
        
        FeldTitel.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                actionFeldTitel(evt);
            }
        });
        
        // F5 and F6 in the title field insert quotation strings at the caret; see TastenFuchs.
        FeldTitel.addKeyListener(new java.awt.event.KeyAdapter()
        {
            public void keyPressed(java.awt.event.KeyEvent evt)
            {
                TastenFuchs(evt);
            }
        });
        
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 2;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.insets = new java.awt.Insets(4, 4, 2, 4);
        jPanel.add(FeldTitel, gridBagConstraints1);
        
        LabHg.setText(resourceBundle.getString("Desc_Herausgeber"));
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 4;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.insets = new java.awt.Insets(4, 4, 2, 4);
        jPanel.add(LabHg, gridBagConstraints1);
        
        FeldHg.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                actionFeldHg(evt);
            }
        });
        
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 4;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.insets = new java.awt.Insets(4, 4, 2, 4);
        jPanel.add(FeldHg, gridBagConstraints1);
        
        LabBuchtitel.setText(resourceBundle.getString("Desc_Buchtitel"));
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 5;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.insets = new java.awt.Insets(4, 4, 2, 4);
        jPanel.add(LabBuchtitel, gridBagConstraints1);
        
        FeldBuchtitel.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                actionFeldBuchtitel(evt);
            }
        });
        
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 5;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.insets = new java.awt.Insets(4, 4, 2, 4);
        jPanel.add(FeldBuchtitel, gridBagConstraints1);
        
        LabVerlag.setText(resourceBundle.getString("Desc_Verlag"));
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 6;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.insets = new java.awt.Insets(4, 4, 2, 4);
        jPanel.add(LabVerlag, gridBagConstraints1);
        
        PubPanel.setBackground(new java.awt.Color(0, 128, 193));
        PubPanel.setLayout(new java.awt.GridBagLayout());
        
        FeldVerlag.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                actionFeldVerlag(evt);
            }
        });
        
        // The publisher row is a nested panel: the text field takes all spare width through
        // weightx 1, and the chooser keeps its preferred width beside it with a 4-pixel gap.
        java.awt.GridBagConstraints gridBagConstraints3 = new java.awt.GridBagConstraints();
        gridBagConstraints3.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints3.weightx = 1.0;
        PubPanel.add(FeldVerlag, gridBagConstraints3);
        
        WahlVerlag.setBackground(new java.awt.Color(204, 204, 204));
        WahlVerlag.setFont(new java.awt.Font("Lucida Grande", java.awt.Font.PLAIN, 11));
        WahlVerlag.setOpaque(false);
        WahlVerlag.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                actionWahlVerlag(evt);
            }
        });
        
        gridBagConstraints3 = new java.awt.GridBagConstraints();
        gridBagConstraints3.insets = new java.awt.Insets(0, 4, 0, 0);
        PubPanel.add(WahlVerlag, gridBagConstraints3);
        
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 6;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.ipady = -3;
        gridBagConstraints1.insets = new java.awt.Insets(4, 4, 2, 4);
        jPanel.add(PubPanel, gridBagConstraints1);
        
        LabVerOrt.setText(resourceBundle.getString("Desc_Verlagsort"));
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 7;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.insets = new java.awt.Insets(4, 4, 2, 4);
        jPanel.add(LabVerOrt, gridBagConstraints1);
        
        FeldVerOrt.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                actionFeldVerOrt(evt);
            }
        });
        
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 7;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.insets = new java.awt.Insets(4, 4, 2, 4);
        jPanel.add(FeldVerOrt, gridBagConstraints1);
        
        LabReihe.setText(resourceBundle.getString("Desc_Reihe"));
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 8;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.insets = new java.awt.Insets(4, 4, 2, 4);
        jPanel.add(LabReihe, gridBagConstraints1);
        
        FeldReihe.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                actionFeldReihe(evt);
            }
        });
        
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 8;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.insets = new java.awt.Insets(4, 4, 2, 4);
        jPanel.add(FeldReihe, gridBagConstraints1);
        
        LabBand.setText(resourceBundle.getString("Desc_Band"));
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 9;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.insets = new java.awt.Insets(4, 4, 2, 4);
        jPanel.add(LabBand, gridBagConstraints1);
        
        FeldBand.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                actionFeldBand(evt);
            }
        });
        
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 9;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.insets = new java.awt.Insets(4, 4, 2, 4);
        jPanel.add(FeldBand, gridBagConstraints1);
        
        LabAuflage.setText(resourceBundle.getString("Desc_Auflage"));
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 10;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.insets = new java.awt.Insets(4, 4, 2, 4);
        jPanel.add(LabAuflage, gridBagConstraints1);
        
        FeldAuflage.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                actionFeldAuflage(evt);
            }
        });
        
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 10;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.insets = new java.awt.Insets(4, 4, 2, 4);
        jPanel.add(FeldAuflage, gridBagConstraints1);
        
        LabSeiten.setText(resourceBundle.getString("Desc_Seiten"));
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 11;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.insets = new java.awt.Insets(4, 4, 2, 4);
        jPanel.add(LabSeiten, gridBagConstraints1);
        
        // GridLayout(1, 0) splits the pages row into equal cells for the pages field and the
        // location chooser; the year row below is built the same way from the year field, checkbox
        // and type chooser.
        LocPanel.setBackground(new java.awt.Color(0, 128, 193));
        LocPanel.setLayout(new java.awt.GridLayout(1, 0, 6, 0));
        
        FeldSeiten.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                actionFeldSeite(evt);
            }
        });
        
        LocPanel.add(FeldSeiten);
        
        WahlStandort.setBackground(new java.awt.Color(204, 204, 204));
        WahlStandort.setFont(new java.awt.Font("Lucida Grande", java.awt.Font.PLAIN, 11));
        WahlStandort.setOpaque(false);
        WahlStandort.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                actionWahlStand(evt);
            }
        });
        
        LocPanel.add(WahlStandort);
        
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 11;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.ipady = -3;
        gridBagConstraints1.insets = new java.awt.Insets(4, 4, 2, 4);
        jPanel.add(LocPanel, gridBagConstraints1);
        
        LabStandort.setText(resourceBundle.getString("Desc_Standort"));
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 12;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.insets = new java.awt.Insets(4, 4, 2, 4);
        jPanel.add(LabStandort, gridBagConstraints1);
        
        FeldStandort.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                actionFeldStandort(evt);
            }
        });
        
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 12;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.insets = new java.awt.Insets(4, 4, 2, 4);
        jPanel.add(FeldStandort, gridBagConstraints1);
        
        LabBemerk.setText(resourceBundle.getString("Desc_Bemerkungen"));
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 13;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.insets = new java.awt.Insets(4, 4, 2, 4);
        jPanel.add(LabBemerk, gridBagConstraints1);
        
        FeldBemerk.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                actionFeldBemerkungen(evt);
            }
        });
        
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 13;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.insets = new java.awt.Insets(4, 4, 2, 4);
        jPanel.add(FeldBemerk, gridBagConstraints1);
        
        LabJahr.setText(resourceBundle.getString("Desc_Jahr"));
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 14;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.insets = new java.awt.Insets(4, 4, 2, 4);
        jPanel.add(LabJahr, gridBagConstraints1);
        
        ImportPanel.setBackground(new java.awt.Color(0, 128, 193));
        ImportPanel.setLayout(new java.awt.GridLayout(1, 0, 6, 0));
        
        FeldJahr.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                actionFeldJahr(evt);
            }
        });
        
        ImportPanel.add(FeldJahr);
        
        BesorgCheck.setText(resourceBundle.getString("Desc_Text_besorgen"));
        BesorgCheck.setMargin(new java.awt.Insets(0, 0, 0, 0));
        BesorgCheck.setOpaque(false);
        ImportPanel.add(BesorgCheck);
        
        // Positions in this list are used as numbers elsewhere: actionWahlType, importRecord and
        // getRecord test 1 (ARTICLE), 3 (WWW), 5 (INPROCEEDINGS), 6 (IMAGE), 7 (MOVIE) and 8
        // (AUDIO), and setData and getRecord select types by index. Inserting or reordering
        // entries changes what all those branches mean.
        WahlType.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "BOOK", "ARTICLE", "INBOOK", "WWW", "INCOLLECTION", "INPROCEEDINGS", "IMAGE", "MOVIE", "AUDIO" }));
        WahlType.setOpaque(false);
        WahlType.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                actionWahlType(evt);
            }
        });
        
        ImportPanel.add(WahlType);
        
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 14;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.ipadx = 4;
        gridBagConstraints1.ipady = -3;
        gridBagConstraints1.insets = new java.awt.Insets(4, 4, 2, 4);
        jPanel.add(ImportPanel, gridBagConstraints1);
        
        KnopfPanel1.setBackground(new java.awt.Color(0, 128, 193));
        KnopfPanel1.setLayout(new java.awt.GridLayout(1, 0, 6, 0));
        
        KnopfAnfang.setText(resourceBundle.getString("Desc_KnopfAnfang"));
        KnopfAnfang.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                actionKnopfAnfang(evt);
            }
        });
        
        KnopfPanel1.add(KnopfAnfang);
        
        KnopfZurueck.setText(resourceBundle.getString("Desc_KnopfZurueck"));
        KnopfZurueck.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                actionKnopfZurueck(evt);
            }
        });
        
        KnopfPanel1.add(KnopfZurueck);
        
        KnopfVor.setText(resourceBundle.getString("Desc_KnopfVor"));
        KnopfVor.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                actionKnopfVor(evt);
            }
        });
        
        KnopfPanel1.add(KnopfVor);
        
        KnopfEnde.setText(resourceBundle.getString("Desc_KnopfEnde"));
        KnopfEnde.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                actionKnopfEnde(evt);
            }
        });
        
        KnopfPanel1.add(KnopfEnde);
        
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 15;
        gridBagConstraints1.gridwidth = 2;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.insets = new java.awt.Insets(5, 10, 5, 10);
        jPanel.add(KnopfPanel1, gridBagConstraints1);
        
        KnopfPanel2.setBackground(new java.awt.Color(0, 128, 193));
        KnopfPanel2.setLayout(new java.awt.GridLayout(1, 0, 6, 0));
        
        KnopfImport.setText(resourceBundle.getString("Desc_Import"));
        KnopfImport.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                actionKnopfImport(evt);
            }
        });
        
        KnopfPanel2.add(KnopfImport);
        
        KnopfImportAlles.setText(resourceBundle.getString("ImportKnopfAlles"));
        KnopfImportAlles.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                actionKnopfAllesImport(evt);
            }
        });
        
        KnopfPanel2.add(KnopfImportAlles);
        
        KnopfAbbruch.setText(resourceBundle.getString("Desc_Abbruch"));
        KnopfAbbruch.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                actionKnopfAbbruch(evt);
            }
        });
        
        KnopfPanel2.add(KnopfAbbruch);
        
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 18;
        gridBagConstraints1.gridwidth = 2;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.insets = new java.awt.Insets(0, 10, 5, 10);
        jPanel.add(KnopfPanel2, gridBagConstraints1);
        
        FortschrittPanel.setOpaque(false);
        FortschrittPanel.setLayout(new java.awt.GridBagLayout());
        
        // Placeholder text; getRecordAmount, setData and showData replace it with the "i/anzahl"
        // counter.
        LabAnzahl.setText("jLabel1");
        gridBagConstraints3 = new java.awt.GridBagConstraints();
        gridBagConstraints3.gridx = 0;
        gridBagConstraints3.gridy = 0;
        gridBagConstraints3.insets = new java.awt.Insets(0, 0, 0, 5);
        FortschrittPanel.add(LabAnzahl, gridBagConstraints3);
        
        FortLauf.setBackground(new java.awt.Color(0, 128, 193));
        // With maximum 0 the value 1 is clamped to 0. The constructors later set the real range
        // 1..anzahl, and that change is what triggers the first record load.
        FortLauf.setMaximum(0);
        FortLauf.setValue(1);
        FortLauf.addChangeListener(new javax.swing.event.ChangeListener()
        {
            public void stateChanged(javax.swing.event.ChangeEvent evt)
            {
                actionVerschiebung(evt);
            }
        });
        
        gridBagConstraints3 = new java.awt.GridBagConstraints();
        gridBagConstraints3.gridx = 1;
        gridBagConstraints3.gridy = 0;
        gridBagConstraints3.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints3.weightx = 1.0;
        FortschrittPanel.add(FortLauf, gridBagConstraints3);
        
        // The progress bar shares grid cell (1, 0) with the slider. The constructors hide it, and
        // the bulk import swaps the two, so only one of them shows at a time.
        Fortschritt.setBackground(new java.awt.Color(204, 204, 204));
        Fortschritt.setOpaque(true);
        Fortschritt.setStringPainted(true);
        gridBagConstraints3 = new java.awt.GridBagConstraints();
        gridBagConstraints3.gridx = 1;
        gridBagConstraints3.gridy = 0;
        gridBagConstraints3.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints3.weightx = 1.0;
        gridBagConstraints3.insets = new java.awt.Insets(0, 10, 0, 0);
        FortschrittPanel.add(Fortschritt, gridBagConstraints3);
        
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 16;
        gridBagConstraints1.gridwidth = 2;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.insets = new java.awt.Insets(5, 10, 5, 10);
        jPanel.add(FortschrittPanel, gridBagConstraints1);
        
        // The report area stays hidden in both modes, but FeldBericht still carries an entry's
        // annote text from the file, and importRecord stores it in the report column.
        jScrollPane1.setEnabled(false);
        jScrollPane1.setFocusable(false);
        FeldBericht.setColumns(20);
        FeldBericht.setEditable(false);
        FeldBericht.setRows(5);
        FeldBericht.setAutoscrolls(false);
        FeldBericht.setEnabled(false);
        FeldBericht.setFocusable(false);
        FeldBericht.setRequestFocusEnabled(false);
        jScrollPane1.setViewportView(FeldBericht);
        
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 5;
        jPanel.add(jScrollPane1, gridBagConstraints1);
        
        getContentPane().add(jPanel, java.awt.BorderLayout.CENTER);
        
        // Centres a 449 by 506 window on the screen; on a 1920 by 1080 screen its origin is (735,
        // 287).
        java.awt.Dimension screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
        setBounds((screenSize.width-449)/2, (screenSize.height-506)/2, 449, 506);
    }//GEN-END:initComponents

    /**
     * F5 and F6 insert JSynapsen.quotes or JSynapsen.inquotes at the caret position in the title
     * field. The caret is then stepped back one place from where setText leaves it.
     */
    private void TastenFuchs(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_TastenFuchs
		 if (evt.getKeyCode() == KeyEvent.VK_F5) {
			try {
				// The new text is the part before the caret, then the quote string, then the part
				// after it: "ab|cd" with quote string Q becomes "abQcd". getText(offset, length)
				// is the document-range form, which is why BadLocationException has to be caught.
				FeldTitel.setText(FeldTitel.getText(0, FeldTitel.getCaretPosition()) +
							 JSynapsen.quotes + FeldTitel.getText(FeldTitel.getCaretPosition(),
							 FeldTitel.getText().length() - FeldTitel.getCaretPosition()));
				FeldTitel.setCaretPosition(FeldTitel.getCaretPosition() - 1);
			} catch (BadLocationException e) {
				System.out.println("Fehler beim Einfügen der Anführungszeichen.");
			}
		 } else if (evt.getKeyCode() == KeyEvent.VK_F6) {
			try {
				FeldTitel.setText(FeldTitel.getText(0, FeldTitel.getCaretPosition()) +
							 JSynapsen.inquotes + FeldTitel.getText(FeldTitel.getCaretPosition(),
							 FeldTitel.getText().length() - FeldTitel.getCaretPosition()));
				FeldTitel.setCaretPosition(FeldTitel.getCaretPosition() - 1);
			} catch (BadLocationException e) {
				System.out.println("Fehler beim Einfügen der Anführungszeichen.");
			}
		 }
    }//GEN-LAST:event_TastenFuchs

    private void endeSession(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_endeSession
		sitzungBeenden();
    }//GEN-LAST:event_endeSession

    /**
     * In Z39.50 mode this opens a JStiche dialog seeded with the keyword makeKey builds from the
     * current form; makeKey queries the database through rightKeyword. In file mode it saves every
     * entry in turn, after a yes in the confirmation dialog.
     */
    private void actionKnopfAllesImport(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_actionKnopfAllesImport
		if (z3950) {
			setCursor(new Cursor(Cursor.WAIT_CURSOR));
			new JStiche(null, makeKey(), 220, 300, "stichy", new DefaultListModel(), true).setVisible(true);
			setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		} else {
			int antwort = JOptionPane.showConfirmDialog(this, resourceBundle.getString("ImportAll"),
																									resourceBundle.getString("Register_Weiter"),
																									JOptionPane.YES_NO_OPTION);
			if (antwort == JOptionPane.YES_OPTION) {
				FortLauf.setVisible(false);
				Fortschritt.setVisible(true);
				Thread animFortschritt = new Thread() {
					
					public void run() {
						// Every step on the form runs on the event thread. This thread only waits
						// for each one, so the progress is painted between the entries.
						try {
							SwingUtilities.invokeAndWait(new Runnable() {
								public void run() {
									setCursor(new Cursor(Cursor.WAIT_CURSOR));
									Fortschritt.setMinimum(0);
									Fortschritt.setMaximum(anzahl);
								}
							});
							// For each j the slider is set to j, whose listener loads entry j, and
							// importRecord saves it. importRecord itself moves the slider on to
							// j+1, so the next setValue finds the value already there and fires no
							// second load. An entry lacking author and editor, title or year is
							// not saved, and the next step still moves on, so such entries are
							// passed over.
							for (int i = 1; i <= anzahl; i++) {
								final int j = i;
								SwingUtilities.invokeAndWait(new Runnable() {
									public void run() {
										FortLauf.setValue(j);
										importRecord();
										Fortschritt.setValue(j);
									}
								});
							}
							// After the last save, importRecord has stepped back to the previous
							// entry, so the slider is put on the last one again before the account
							// display is refreshed and the dialog closes. With a single entry
							// importRecord has already disposed the dialog.
							SwingUtilities.invokeAndWait(new Runnable() {
								public void run() {
									FortLauf.setValue(anzahl);
									JInfo.actualizeAccount();
									setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
									JOptionPane.showMessageDialog(null, resourceBundle.getString("ImportAllOK"),
																				resourceBundle.getString("Register_Weiter"), JOptionPane.INFORMATION_MESSAGE);
									dispose();
								}
							});
						} catch (Exception e) {
							// An exception from any step, including one wrapped by invokeAndWait,
							// ends the loop; only its message is printed, and the cursor and
							// progress bar stay as they were.
							System.out.println(e.getMessage());
						}
					}
				};
				animFortschritt.start();
			}
		}
    }//GEN-LAST:event_actionKnopfAllesImport

    /**
     * Relabels and enables fields to fit the chosen type. The fields keep their places, and
     * importRecord sends the same field to another column by the same index: for ARTICLE (1), the
     * place field holds the journal, series the month and edition the issue number, written to
     * journal, month and enumero. Indices 0, 2 and 4 fall to the last branch, which restores the
     * book labels.
     */
    private void actionWahlType(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_actionWahlType
		if (WahlType.getSelectedIndex() == 1) {
			LabAuflage.setEnabled(true);
			FeldAuflage.setEnabled(true);
			LabHg.setEnabled(false);
			FeldHg.setEnabled(false);
			LabBuchtitel.setEnabled(false);
			FeldBuchtitel.setEnabled(false);
			LabVerlag.setEnabled(false);
			FeldVerlag.setEnabled(false);
			WahlVerlag.setEnabled(false);
			LabVerOrt.setEnabled(true);
			FeldVerOrt.setEnabled(true);
			LabVerOrt.setText(resourceBundle.getString("Desc_Zeitschrift"));
			LabReihe.setText(resourceBundle.getString("Desc_Monat"));
			LabAuflage.setText(resourceBundle.getString("Desc_Heftnummer"));
			
		} else if (WahlType.getSelectedIndex() == 3) {
			LabAuflage.setEnabled(false);
			FeldAuflage.setEnabled(false);
			LabVerlag.setEnabled(false);
			FeldVerlag.setEnabled(false);
			WahlVerlag.setEnabled(false);
			LabVerOrt.setEnabled(true);
			FeldVerOrt.setEnabled(true);
			LabHg.setText(resourceBundle.getString("Desc_URL"));
			LabBuchtitel.setText(resourceBundle.getString("Desc_URN"));
			LabVerOrt.setText(resourceBundle.getString("Desc_Haupttitel"));
			LabReihe.setText(resourceBundle.getString("Desc_w_url"));
			LabBand.setText(resourceBundle.getString("Desc_Datum"));
			LabSeiten.setText(resourceBundle.getString("Desc_Access"));
			
		} else if (WahlType.getSelectedIndex() == 5) {
			LabVerOrt.setEnabled(true);
			FeldVerOrt.setEnabled(true);
			LabAuflage.setEnabled(false);
			FeldAuflage.setEnabled(false);
			LabBand.setText(resourceBundle.getString("Desc_Orga"));
			
		} else if (WahlType.getSelectedIndex() == 6) {
			LabAuflage.setEnabled(true);
			FeldAuflage.setEnabled(true);
			LabHg.setEnabled(false);
			FeldHg.setEnabled(false);
			LabBuchtitel.setEnabled(false);
			FeldBuchtitel.setEnabled(false);
			LabVerOrt.setEnabled(false);
			FeldVerOrt.setEnabled(false);
			LabAutor.setText(resourceBundle.getString("Desc_Kuenstler"));
			LabVerlag.setText(resourceBundle.getString("Desc_Sammlung"));
			WahlVerlag.setVisible(false);
			LabReihe.setText(resourceBundle.getString("Desc_Technik"));
			LabBand.setText(resourceBundle.getString("Desc_Masse"));
			LabAuflage.setText(resourceBundle.getString("Desc_Source"));
			LabSeiten.setText(resourceBundle.getString("Desc_Copyright"));
			
		} else if (WahlType.getSelectedIndex() == 7) {
			LabAuflage.setEnabled(true);
			FeldAuflage.setEnabled(true);
			LabHg.setEnabled(true);
			FeldHg.setEnabled(true);
			LabBuchtitel.setEnabled(true);
			FeldBuchtitel.setEnabled(true);
			LabVerlag.setEnabled(true);
			FeldVerlag.setEnabled(true);
			LabVerOrt.setEnabled(true);
			FeldVerOrt.setEnabled(true);
			LabAutor.setText(resourceBundle.getString("Desc_Director"));
			LabHg.setText(resourceBundle.getString("Desc_Script"));
			LabBuchtitel.setText(resourceBundle.getString("Desc_Actor"));
			LabVerlag.setText(resourceBundle.getString("Desc_Company"));
			LabVerOrt.setText(resourceBundle.getString("Desc_Country"));
			LabReihe.setText(resourceBundle.getString("Desc_Language"));
			LabBand.setText(resourceBundle.getString("Desc_Runtime"));
			LabAuflage.setText(resourceBundle.getString("Desc_Producer"));
			LabSeiten.setText(resourceBundle.getString("Desc_Release"));
			WahlVerlag.setVisible(false);
			
		} else if (WahlType.getSelectedIndex() == 8) {
			LabAuflage.setEnabled(false);
			FeldAuflage.setEnabled(false);
			LabHg.setEnabled(true);
			FeldHg.setEnabled(true);
			LabBuchtitel.setEnabled(true);
			FeldBuchtitel.setEnabled(true);
			LabVerlag.setEnabled(true);
			FeldVerlag.setEnabled(true);
			LabVerOrt.setEnabled(false);
			FeldVerOrt.setEnabled(false);
			LabAutor.setText(resourceBundle.getString("Desc_Kuenstler"));
			LabHg.setText(resourceBundle.getString("Desc_Composer"));
			LabBuchtitel.setText(resourceBundle.getString("Desc_Work"));
			LabVerlag.setText(resourceBundle.getString("Desc_Label"));
			LabReihe.setText(resourceBundle.getString("Desc_Format"));
			LabBand.setText(resourceBundle.getString("Desc_Runtime"));
			LabSeiten.setText(resourceBundle.getString("Desc_Release"));
			WahlVerlag.setVisible(false);
			
		} else {
			LabHg.setEnabled(true);
			FeldHg.setEnabled(true);
			LabBuchtitel.setEnabled(true);
			FeldBuchtitel.setEnabled(true);
			LabVerlag.setEnabled(true);
			FeldVerlag.setEnabled(true);
			WahlVerlag.setEnabled(true);
			FeldAuflage.setEnabled(true);
			LabAuflage.setEnabled(true);
			LabVerOrt.setEnabled(true);
			FeldVerOrt.setEnabled(true);
			LabAuflage.setEnabled(true);
			FeldAuflage.setEnabled(true);
			LabVerOrt.setText(resourceBundle.getString("Desc_Verlagsort"));
			LabReihe.setText(resourceBundle.getString("Desc_Reihe"));
			LabAuflage.setText(resourceBundle.getString("Desc_Auflage"));
			LabHg.setText(resourceBundle.getString("Desc_Herausgeber"));
			LabBuchtitel.setText(resourceBundle.getString("Desc_Buchtitel"));
			LabBand.setText(resourceBundle.getString("Desc_Band"));
			LabSeiten.setText(resourceBundle.getString("Desc_Seiten"));
		}
    }//GEN-LAST:event_actionWahlType

    /**
     * Enter in the year field ends the focus chain on the type chooser.
     */
    private void actionFeldJahr(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_actionFeldJahr
		WahlType.requestFocus();
    }//GEN-LAST:event_actionFeldJahr

    private void actionFeldBemerkungen(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_actionFeldBemerkungen
		FeldJahr.requestFocus();
    }//GEN-LAST:event_actionFeldBemerkungen

    private void actionFeldStandort(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_actionFeldStandort
		FeldBemerk.requestFocus();
    }//GEN-LAST:event_actionFeldStandort

    private void actionFeldSeite(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_actionFeldSeite
		FeldStandort.requestFocus();
    }//GEN-LAST:event_actionFeldSeite

    private void actionFeldAuflage(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_actionFeldAuflage
		FeldSeiten.requestFocus();
    }//GEN-LAST:event_actionFeldAuflage

    private void actionFeldBand(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_actionFeldBand
		FeldAuflage.requestFocus();
    }//GEN-LAST:event_actionFeldBand

    private void actionFeldReihe(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_actionFeldReihe
		FeldBand.requestFocus();
    }//GEN-LAST:event_actionFeldReihe

    private void actionFeldVerOrt(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_actionFeldVerOrt
		FeldReihe.requestFocus();
    }//GEN-LAST:event_actionFeldVerOrt

    private void actionFeldVerlag(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_actionFeldVerlag
		FeldVerOrt.requestFocus();
    }//GEN-LAST:event_actionFeldVerlag

    private void actionFeldBuchtitel(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_actionFeldBuchtitel
		FeldVerlag.requestFocus();
    }//GEN-LAST:event_actionFeldBuchtitel

    private void actionFeldHg(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_actionFeldHg
		FeldBuchtitel.requestFocus();
    }//GEN-LAST:event_actionFeldHg

    private void actionFeldTitel(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_actionFeldTitel
		FeldHg.requestFocus();
    }//GEN-LAST:event_actionFeldTitel

    /**
     * The Enter chain runs author, title, editor, book title, publisher, place, series, volume,
     * edition, pages, location, remarks, year, type; each handler above names the next stop.
     */
    private void actionFeldAutor(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_actionFeldAutor
		FeldTitel.requestFocus();
    }//GEN-LAST:event_actionFeldAutor

    /**
     * Puts the chosen library's address, Libs[i][i+1], in front of the location text. Text longer
     * than one character is kept after "; ", so choosing an address "Regal 3" while "Magazin" is
     * typed gives "Regal 3; Magazin"; an empty or one-character field is replaced.
     */
    private void actionWahlStand(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_actionWahlStand
		int i = WahlStandort.getSelectedIndex();
		if (FeldStandort.getText().length() > 1) {
			FeldStandort.setText(Libs[i][i+1] + "; " + FeldStandort.getText());
		} else {
			FeldStandort.setText(Libs[i][i+1]);
		}
		FeldStandort.requestFocus();
    }//GEN-LAST:event_actionWahlStand

    /**
     * Copies name and place of the chosen publisher row into the form, the combo index doubling as
     * row number. Focus skips the place field, which is now filled, and goes to the series field.
     */
    private void actionWahlVerlag(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_actionWahlVerlag
		int i = WahlVerlag.getSelectedIndex();
		FeldVerlag.setText(Verlage[i][i]);
		FeldVerOrt.setText(Verlage[i][i+1]);
		FeldReihe.requestFocus();
    }//GEN-LAST:event_actionWahlVerlag

    /**
     * Loads the record the slider shows. Any location chooser left from the previous Z39.50 record
     * is hidden first. In file mode nothing loads until analyzeFile has found an entry, so the
     * slider set-up in initComponents does not try to read a file that is not yet known.
     */
    private void actionVerschiebung(javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event_actionVerschiebung
		if (z3950) {
			Schlaege.showDown();
			setData(client, FortLauf.getValue());
		} else if (bibok) {
			showData(datei, keys, FortLauf.getValue());
		}
    }//GEN-LAST:event_actionVerschiebung

    private void actionKnopfImport(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_actionKnopfImport
		setCursor(new Cursor(Cursor.WAIT_CURSOR));
		// Checks the same three required fields as importRecord, so focus lands on the first
		// missing one and nothing is saved; otherwise the keyword returned is shown and the
		// account display refreshed.
		if (FeldAutor.getText().equals("") & FeldHg.getText().equals("")) {
			FeldAutor.requestFocus();
		} else if (FeldTitel.getText().equals("")) {
			FeldTitel.requestFocus();
		} else if (FeldJahr.getText().equals("")) {
			FeldJahr.requestFocus();
		} else {
			// importRecord returns "" when the insert failed and it has shown the error.
			String key = importRecord();
			if (!key.equals("")) {
				JOptionPane.showMessageDialog(JSynapsen.Suche,
																			resourceBundle.getString("ImportKey") + " " + key,
																			resourceBundle.getString("Register_Weiter"), JOptionPane.INFORMATION_MESSAGE);
				JInfo.actualizeAccount();
			}
		}
		setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }//GEN-LAST:event_actionKnopfImport

    private void actionKnopfAbbruch(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_actionKnopfAbbruch
		sitzungBeenden();
    }//GEN-LAST:event_actionKnopfAbbruch

    private void actionKnopfEnde(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_actionKnopfEnde
		// Setting the slider to its current value fires no change, so the end button reloads
		// nothing when already on the last record; the first-record button below behaves the same
		// way.
		FortLauf.setValue(anzahl);
    }//GEN-LAST:event_actionKnopfEnde

    private void actionKnopfVor(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_actionKnopfVor
		// Keeps the slider within 1..anzahl. The slider's change listener does the actual loading.
		if (FortLauf.getValue() < anzahl) {
			FortLauf.setValue(FortLauf.getValue() + 1);
		}
    }//GEN-LAST:event_actionKnopfVor

    private void actionKnopfZurueck(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_actionKnopfZurueck
		// Keeps the slider at 1 or above, the lower bound matching actionKnopfVor's upper one.
		if (FortLauf.getValue() > 1) {
			FortLauf.setValue(FortLauf.getValue() - 1);
		}
    }//GEN-LAST:event_actionKnopfZurueck

    private void actionKnopfAnfang(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_actionKnopfAnfang
		FortLauf.setValue(1);
    }//GEN-LAST:event_actionKnopfAnfang
    
	/**
	 * Lists the given fields whose subfield b contains local, each as "b: d". One match is
	 * returned as it is. Several matches fill the chooser Schlaege, show it and return "", leaving
	 * the pick to the user. No match, or no fields, returns "". For example, local "Hist" with one
	 * field whose b is "Hist. Seminar" and d is "A 12" gives "Hist. Seminar: A 12".
	 */
	public String checkLocation(String local, Field[] felder) {
		String location="";
		if (felder.length != 0) {
			DefaultListModel m = new DefaultListModel();
			int laenge = felder.length;
			for (int i = 0; i<laenge; i++) {
				if (felder[i].getFirst("subfield", "label", "b").getValue().indexOf(local) != -1) {
					m.addElement(felder[i].getFirst("subfield", "label", "b").getValue() + ": " + felder[i].getFirst("subfield", "label", "d").getValue());
				}
			}
			if (m.size()>1) {
				Schlaege.setModel(m);
				Schlaege.showUp();
			} else if (m.size() == 1) {
				location = (String) m.getElementAt(0);
			}
		}
		return location;
	}
						
	/**
	 * Empties every text field and the report area before a Z39.50 record is loaded, so values
	 * from the previous record do not stay in fields the new one lacks. The type chooser, the
	 * checkbox and the location chooser keep their state.
	 */
	private void clearMask() {
		FeldAuflage.setText("");
		FeldAutor.setText("");
		FeldBand.setText("");
		FeldBemerk.setText("");
		FeldBericht.setText("");
		FeldBuchtitel.setText("");
		FeldHg.setText("");
		FeldJahr.setText("");
		FeldReihe.setText("");
		FeldSeiten.setText("");
		FeldStandort.setText("");
		FeldTitel.setText("");
		FeldVerOrt.setText("");
		FeldVerlag.setText("");
	}
	
	private void sitzungBeenden() {
		// Only in Z39.50 mode is there a session to close; if closing fails, the message is
		// printed and the dialog still closes.
		if (z3950) {
			try {
				client.close();
			} catch (org.jafer.exception.JaferException e) {
				System.err.println("Attempt to close z39.50-Session failed.");
			}
			Schlaege.showDown();
		}
		System.out.println("Datenimport beendet.");
		setVisible(false);
		dispose();
	}
	
	/**
	 * Encodes the string with the platform's default charset and decodes those bytes as UTF-8. The
	 * decoder reports malformed input, so bytes that are not valid UTF-8 give "" rather than a
	 * partly converted string.
	 */
	public static String convertIso2UTF(String iso) {
		Charset charset = Charset.forName("UTF-8");
		CharsetDecoder decoder = charset.newDecoder();
		
		String utf = "";
		
		try {
			ByteBuffer bbuf = ByteBuffer.wrap(iso.getBytes());
			CharBuffer cbuf = decoder.decode(bbuf);
			utf = cbuf.toString();
			} catch (CharacterCodingException e) {
				System.err.println("Error while converting characters...");
			}
		return utf;
	}
	
	/**
	 * Queues the progress update with invokeLater, so it can be called from a thread other than
	 * the event thread; the value is captured through the final parameter.
	 */
	public void stepFortschritt(final int i) {
		Runnable runner = new Runnable() {
			
			public void run() {
				Fortschritt.setValue(i);
			}
		};
		SwingUtilities.invokeLater(runner);
	}
	
	/**
	 * Turns TeX-style umlauts from the file into characters and strips braces and backslashes. The
	 * quote pairs are replaced before backslashes go, so {\"u} becomes {\ü}, then \ü and finally
	 * ü. null is returned as it is. The step is skipped on Java 1.4, whose String has no
	 * replace(CharSequence, CharSequence).
	 */
	public String filterUmlaute(String text) {
		try {
			if ((text != null) & (!System.getProperty("java.version").startsWith("1.4"))) {
				text = text.replace("\"u", "ü");
				text = text.replace("\"o", "ö");
				text = text.replace("\"a", "ä");
				text = text.replace("\"U", "Ü");
				text = text.replace("\"O", "Ö");
				text = text.replace("\"A", "Ä");
				text = text.replace("\"ss", "ß");
				text = text.replace("{","");
				text = text.replace("}","");
				text = text.replace("\\","");
				}
			} catch (Exception e) {
				System.err.println("Error while converting " + text);
			}
		return text;
	}

	/**
	 * Cleans a catalogue value: trims, drops every '#', then strips one trailing " /", " :", "-",
	 * ",", "." in that order, and for a trailing " ;" only the semicolon, leaving the space.
	 * Because the checks run in sequence, "Titel. /" becomes "Titel", and "Berlin :" becomes
	 * "Berlin". Last, è followed by a vowel is mapped to that vowel with umlaut, e.g. "Mèuller" to
	 * "Müller".
	 */
	public String convertGBVEnc(String text) {
		text = text.trim().replaceAll("#", "");
		if ((text.length() > 2) & (text.lastIndexOf(" /") == text.length() - 2)) {
			text = text.substring(0, text.length()-2);
		}
		if ((text.length() > 2) & (text.lastIndexOf(" :") == text.length() - 2)) {
			text = text.substring(0, text.length()-2);
		}
		if ((text.length() != 0) & (text.lastIndexOf("-") == text.length() - 1)) {
			text = text.substring(0, text.length() - 1).trim();
		}
		if ((text.length() != 0) & (text.lastIndexOf(",") == text.length() - 1)) {
			text = text.substring(0, text.length() - 1);
		}
		if ((text.length() != 0) & (text.lastIndexOf(".") == text.length() - 1)) {
			text = text.substring(0, text.length() - 1);
		}
		if ((text.length() > 2) & (text.lastIndexOf(" ;") == text.length() - 2)) {
			text = text.substring(0, text.length()-1);
		}
		text = text.replaceAll("èu", "ü");
		text = text.replaceAll("èo", "ö");
		text = text.replaceAll("èa", "ä");
		text = text.replaceAll("èU", "Ü");
		text = text.replaceAll("èO", "Ö");
		text = text.replaceAll("èA", "Ä");
		return text;
	}
	
	/**
	 * Loads result i, counted from 1, from the Z39.50 client into the form and sets the slider and
	 * the "i/anzahl" label to match.
	 */
	private void setData(ZClient client, int i) {
		try {
			// The form is cleared before anything is read, so a field the new record does not fill
			// stays empty.
			clearMask();
			// The client cursor is set before getCurrentRecord is read. When importRecord calls
			// this with a new number, setValue changes the slider and fires the listener, which
			// runs setData for the same i once more before this call continues; called from the
			// listener itself, the value is unchanged and nothing fires.
			client.setRecordCursor(i);
			FortLauf.setValue(i);
			LabAnzahl.setText(i + "/" + anzahl);
			Field rec = client.getCurrentRecord();
			// Server choices up to index 3 are read with MARC 21 tags: 100 author, 245 $a and $b
			// title, 260 imprint, 250 edition, 440 series, 700 added names, 773 host item, 900
			// local fields. Index 4 uses another tag set: 700 and 702 names, 200 title, 210
			// imprint, 205 edition, 225 series.
			if (JSynapsen.Suche.WahlServer.getSelectedIndex() <= 3) {
				FeldAutor.setText(convertGBVEnc(rec.getFirst("varfield", "id", "100").getFirst("subfield").getValue()));
				FeldTitel.setText(makeTitel(rec.getFirst("varfield", "id", "245").getFirst("subfield", "label", "a").getValue(), rec.getFirst("varfield", "id", "245").getFirst("subfield", "label", "b").getValue()));
				FeldJahr.setText(makeYear(convertGBVEnc(rec.getFirst("varfield", "id", "260").getFirst("subfield", "label", "c").getValue())));
				// A non-empty 773 $t marks part of a larger work. If 773 $g contains "vol." the
				// record becomes an ARTICLE, otherwise an INCOLLECTION; setting the type also runs
				// actionWahlType through the combo's listener, so the labels follow.
				if (rec.getFirst("varfield", "id", "773").getFirst("subfield", "label", "t").getValue().length() != 0) {
					WahlType.setEnabled(true);
					String g = rec.getFirst("varfield", "id", "773").getFirst("subfield", "label", "g").getValue();
					String t = rec.getFirst("varfield", "id", "773").getFirst("subfield", "label", "t").getValue();
					if (g.toLowerCase().indexOf("vol.") != -1) {
						WahlType.setSelectedIndex(1);
						try {
							if (t.startsWith("In: ")) {
								// The prefixes "In: " and "Aus: " are cut off so only the journal
								// name remains.
								FeldVerOrt.setText(t.substring(4));
							} else if (t.startsWith("Aus: ")) {
								FeldVerOrt.setText(t.substring(5));
							} else {
								FeldVerOrt.setText(t);
							}
							// $g is cut by position: "Vol. 12, no. 3 (2001), p. 45-67" gives
							// volume "12" (from index 5 to the first comma), issue "3" (from six
							// past that comma to one before "("), and pages "45-67" (five past ",
							// p.").
							FeldBand.setText(g.substring(5, g.indexOf(",")));
							FeldAuflage.setText(g.substring(g.indexOf(",")+6, g.indexOf("(")-1));
							if (FeldTitel.getText().length() == 0) {
								// Without a 245 title, the title in 787 $t is used.
								FeldTitel.setText(rec.getFirst("varfield", "id", "787").getFirst("subfield", "label", "t").getValue());
							}
						FeldSeiten.setText(g.substring(g.indexOf(", p.")+5));
						} catch (StringIndexOutOfBoundsException e) {
							// A $g in another layout throws here; fields filled up to that point
							// stay, and the rest remain empty.
							System.out.println("Problem: some data could not be subdivided into the appropriate fields.");
						}
					} else {
						WahlType.setSelectedIndex(4);
						try {
							FeldBemerk.setText(t);
							if ((t.startsWith("In: ")) & (t.indexOf("/") != -1)) {
								// $t is split as book title / editors. - place (series): "In:
								// Handbuch / hrsg. von Eva Beispiel. - Berlin (Reihe X)" gives
								// book title "Handbuch", editor "Eva Beispiel" after cleanHg,
								// series "Reihe X" and place "Berlin". A missing ". -" or ")"
								// throws and ends the split.
								FeldBuchtitel.setText(t.substring(4, t.indexOf("/") -1));
								String r = t.substring(t.indexOf("/") +1).trim();
								FeldHg.setText(cleanHg(r.substring(0, r.indexOf(". -"))));
								r = r.substring(r.indexOf(". -") +3);
								if (r.indexOf("(") != -1) {
									FeldReihe.setText(r.substring(r.indexOf("(") +1, r.indexOf(")")));
									r = r.substring(0, r.indexOf("("));
								}
								FeldVerOrt.setText(convertGBVEnc(r));
								// A 773 $d such as "Berlin : Verlag" replaces the place taken from
								// $t with "Berlin" and adds "Verlag" as publisher, split at the
								// first colon.
								if (rec.getFirst("varfield", "id", "773").getFirst("subfield", "label", "d").getValue().length() != 0) {
									String d = rec.getFirst("varfield", "id", "773").getFirst("subfield", "label", "d").getValue();
									FeldVerOrt.setText(d.substring(0, d.indexOf(":")).trim());
									FeldVerlag.setText(d.substring(d.indexOf(":")+1).trim());
								}
							} else {
								// Without "In: " plus a slash, only the first four characters are
								// dropped as prefix and the rest is the book title.
								FeldBuchtitel.setText(t.substring(4));
							}
							FeldSeiten.setText(g.substring(g.indexOf(", p.")+5));
						} catch (StringIndexOutOfBoundsException e) {
							System.out.println("Problem: some data could not be subdivided into the appropriate fields.");
						}
					}
				} else {
					// Records without 773 $t are treated as books. All 700 fields are joined by
					// makeHg into the editor field, but only when the first one has a non-empty
					// $a.
					WahlType.setSelectedIndex(0);
					if (rec.getFirst("varfield", "id", "700").getFirst("subfield", "label", "a").getValue().length() != 0) {
						FeldHg.setText(convertGBVEnc(makeHg(rec.get("varfield", "id", "700"))));
					} else {
						FeldHg.setText("");
					}
					FeldVerlag.setText(convertGBVEnc(rec.getFirst("varfield", "id", "260").getFirst("subfield", "label", "b").getValue()));
					FeldVerOrt.setText(convertGBVEnc(rec.getFirst("varfield", "id", "260").getFirst("subfield").getValue()));
					FeldAuflage.setText(convertGBVEnc(rec.getFirst("varfield", "id", "250").getFirst("subfield").getValue()));
					FeldReihe.setText(convertGBVEnc(rec.getFirst("varfield", "id", "440").getFirst("subfield", "label", "a").getValue()));
					FeldBand.setText(convertGBVEnc(rec.getFirst("varfield", "id", "440").getFirst("subfield", "label", "v").getValue()));
				}
				// Carets go to position 0 so long values show their beginning in the narrow
				// fields.
				FeldAutor.setCaretPosition(0);
				FeldTitel.setCaretPosition(0);
				FeldBuchtitel.setCaretPosition(0);
				FeldHg.setCaretPosition(0);
				FeldBemerk.setCaretPosition(0);
				FeldVerlag.setCaretPosition(0);
				FeldReihe.setCaretPosition(0);
				// The location comes from the 900 fields matching JSynapsen.BibLocation; with
				// several matches checkLocation returns "" and shows its chooser.
				FeldStandort.setText(checkLocation(JSynapsen.BibLocation, rec.get("varfield", "id", "900")));
				FeldStandort.setCaretPosition(0);
			} else if (JSynapsen.Suche.WahlServer.getSelectedIndex() == 2) {
				System.out.println("nebis!");
				client.setRecordSchema("http://www.loc.gov/standards/marcxml/schema/MARC21slim.xsd");
				System.out.println(client.getCurrentDataObject());
				System.out.println(client.getCurrentRecordSyntax());
				System.out.println(client.getCurrentRecordSyntaxName());
				MARCRecord marc = new MARCRecord(client.getCurrentDatabase(), rec.getXML());
				XMLSerializer.out(marc.getXML(client.getDocument()), "xml", "/Users/user/Desktop/record" + i + ".xml");
				System.out.println(client.getDocument().getInputEncoding());
				System.out.println(client.getDocument().getDoctype());
			} else if (JSynapsen.Suche.WahlServer.getSelectedIndex() == 3) {
				System.out.println("LoC!");
			} else if (JSynapsen.Suche.WahlServer.getSelectedIndex() == 4) {
				// The author is 700 "$a, $b"; without a 700 both parts are empty and the text is
				// ", ".
				FeldAutor.setText(rec.getFirst("varfield", "id", "700").getFirst("subfield", "label", "a").getValue() + ", " + rec.getFirst("varfield", "id", "700").getFirst("subfield", "label", "b").getValue());
				FeldTitel.setText(makeTitel(rec.getFirst("varfield", "id", "200").getFirst("subfield", "label", "a").getValue(), rec.getFirst("varfield", "id", "200").getFirst("subfield", "label", "e").getValue()));
				if (rec.getFirst("varfield", "id", "702").getFirst("subfield", "label", "a").getValue().length() != 0) {
					// Editors from 702, with A for $a, B for $b and AND for the Label_und text:
					// two give "A1, B1 AND B2 A2", three give "A1, B1, B2 A2 AND B3 A3", more than
					// three give "A1, B1 et al.".
					if (rec.get("varfield", "id", "702").length > 1) {
						Field[] fields = rec.get("varfield", "id", "702");
						if (fields.length == 2) {
							FeldHg.setText(fields[0].getFirst("subfield", "label", "a").getValue() + ", " + fields[0].getFirst("subfield", "label", "b").getValue() + " " + resourceBundle.getString("Label_und") + " " + fields[1].getFirst("subfield", "label", "b").getValue() + " " + fields[1].getFirst("subfield", "label", "a").getValue());
						} else if (rec.get("varfield", "id", "702").length == 3) {
							FeldHg.setText(fields[0].getFirst("subfield", "label", "a").getValue() + ", " + fields[0].getFirst("subfield", "label", "b").getValue() + ", " + fields[1].getFirst("subfield", "label", "b").getValue() + " " + fields[1].getFirst("subfield", "label", "a").getValue() + " " + resourceBundle.getString("Label_und") + " " + fields[2].getFirst("subfield", "label", "b").getValue() + " " + fields[2].getFirst("subfield", "label", "a").getValue());
						} else if (rec.get("varfield", "id", "702").length > 3) {
							FeldHg.setText(rec.getFirst("varfield", "id", "702").getFirst("subfield", "label", "a").getValue() + ", " + rec.getFirst("varfield", "id", "702").getFirst("subfield", "label", "b").getValue() + " et al.");
						}
					} else {
						FeldHg.setText(rec.getFirst("varfield", "id", "702").getFirst("subfield", "label", "a").getValue() + ", " + rec.getFirst("varfield", "id", "702").getFirst("subfield", "label", "b").getValue());
					}
					// With editors present and no author, the bare ", " left in the author field
					// is cleared.
					if (FeldAutor.getText().startsWith(", ")) {
						FeldAutor.setText("");
					}
				} else {
					FeldHg.setText("");
				}
				FeldVerlag.setText(rec.getFirst("varfield", "id", "210").getFirst("subfield", "label", "c").getValue());
				FeldVerOrt.setText(rec.getFirst("varfield", "id", "210").getFirst("subfield", "label", "a").getValue());
				FeldAuflage.setText(rec.getFirst("varfield", "id", "205").getFirst("subfield").getValue());
				FeldReihe.setText(rec.getFirst("varfield", "id", "225").getFirst("subfield", "label", "a").getValue());
				FeldBand.setText(rec.getFirst("varfield", "id", "225").getFirst("subfield", "label", "v").getValue());
				FeldJahr.setText(makeYear(rec.getFirst("varfield", "id", "210").getFirst("subfield", "label", "d").getValue()));
				FeldAutor.setCaretPosition(0);
				FeldTitel.setCaretPosition(0);
				FeldHg.setCaretPosition(0);
				FeldBemerk.setCaretPosition(0);
				FeldVerlag.setCaretPosition(0);
				FeldReihe.setCaretPosition(0);
			}
		} catch (org.jafer.query.QueryException e) { e.printStackTrace();
		} catch (org.jafer.exception.JaferException e) { e.printStackTrace();
		}
	}
	 
	 /**
	  * Saves the form as one row and returns the generated keyword. It returns "" without saving
	  * or moving on if there is no author and no editor, no title, or no year. In that case focus
	  * goes to the first empty field. A failed insert is shown and also returns "".
	  */
	 private String importRecord() {
		String key="";
		if ((FeldAutor.getText().length() == 0) & (FeldHg.getText().length() == 0)) {
			FeldAutor.requestFocus();
		} else if (FeldTitel.getText().length() == 0) {
			FeldTitel.requestFocus();
		} else if (FeldJahr.getText().length() == 0) {
			FeldJahr.requestFocus();
		} else {
			// When the location chooser stands on the own-archive entry, saveArchivN raises its
			// counter in prefs before the row is written.
			saveArchivN();
			// Default column names for a book. The fields are bound in a fixed order below and
			// only these names change by type: for WWW (3), editor goes to url, place to editor,
			// series to booktitle, book title to series, edition to volume, volume to edition, and
			// pages to address.
			String verort = "address";
			String series = "series";
			String edition = "edition";
			String booktitle = "booktitle";
			String editor = "editor";
			String volume = "volume";
			String pages = "pages";
			String publisher = "publisher";
			// makeKey runs before the insert is prepared, because its uniqueness lookup in
			// rightKeyword reuses PrepStat.
			key = makeKey();
			String type = WahlType.getSelectedItem().toString();
			if (WahlType.getSelectedIndex() == 1) {
				verort = "journal";
				series = "month";
				edition = "enumero";
			} else if (WahlType.getSelectedIndex() == 5) {
				series = "month";
				volume = "series";
			} else if (WahlType.getSelectedIndex() == 6) {
				publisher = "journal";
				series = "volume";
				edition = "month";
				volume = "enumero";
			} else if (WahlType.getSelectedIndex() == 3) {
				editor = "url";
				verort = "editor";
				series = "booktitle";
				booktitle = "series";
				edition = "volume";
				volume = "edition";
				pages = "address";
			}
			try {
				// Column names come only from the literals chosen above; all eighteen values go in
				// as parameters in the order of the column list, so parameter 5 is the editor
				// field whatever column it lands in.
				PrepStat = JSynapsen.serverConnection.prepareStatement("INSERT INTO desc_biblio(keyword,type,author,title," + editor + "," + booktitle + "," + publisher + "," + verort + "," + series + "," + volume + "," + edition + "," + pages + ",annote,location,year,datum,report,bes) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
				PrepStat.setString(1, key);
				PrepStat.setString(2, type);
				PrepStat.setString(3, FeldAutor.getText());
				PrepStat.setString(4, FeldTitel.getText());
				PrepStat.setString(5, FeldHg.getText());
				PrepStat.setString(6, FeldBuchtitel.getText());
				PrepStat.setString(7, FeldVerlag.getText());
				PrepStat.setString(8, FeldVerOrt.getText());
				PrepStat.setString(9, FeldReihe.getText());
				PrepStat.setString(10, FeldBand.getText());
				PrepStat.setString(11, FeldAuflage.getText());
				PrepStat.setString(12, FeldSeiten.getText());
				PrepStat.setString(13, FeldBemerk.getText());
				PrepStat.setString(14, FeldStandort.getText());
				PrepStat.setString(15, FeldJahr.getText());
				// datum gets the current time as a java.sql.Date, bound with setDate.
				PrepStat.setDate(16, new Date(System.currentTimeMillis()));
				// An empty report is stored as the localized Desc_Kein_Bericht text. Otherwise the
				// text passes through the platform's default charset, so characters that charset
				// cannot encode come back as its replacement character. bes below stores "1" for a
				// ticked checkbox, else "0".
				int bl = FeldBericht.getDocument().getLength();
				if (bl == 0) {
					PrepStat.setString(17, resourceBundle.getString("Desc_Kein_Bericht"));
				} else {
					byte[] bytes = FeldBericht.getText().getBytes();
					PrepStat.setString(17, new String(bytes));
				}
				if (BesorgCheck.isSelected()) {
					PrepStat.setString(18, "1");
				} else {
					PrepStat.setString(18, "0");
				}
				PrepStat.executeUpdate();
				// The shared record count is raised only after executeUpdate succeeds. A failed
				// insert is shown, and the form stays on the entry.
				JSynapsen.RecAnz = JSynapsen.RecAnz + 1;
				PrepStat.close();
			} catch (SQLException e) {
				System.out.println("Ein Fehler ist aufgetreten: \n" + e.getMessage());
				JOptionPane.showMessageDialog(this, resourceBundle.getString("Fehler_beim_Speichern") + e.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
				return "";
			}
			// After a save the form moves on: to the next record, else back one from the last,
			// else the dialog closes when the only record was saved. The Z39.50 path calls setData
			// with the client's cursor; the file path moves the slider, whose listener calls
			// showData.
			if (z3950) {
				if (client.getRecordCursor() < client.getNumberOfResults()) {
					setData(client,client.getRecordCursor()+1);
				} else if (client.getRecordCursor() > 1) {
					setData(client,client.getRecordCursor()-1);
				} else {
					dispose();
				}
			} else {
				if (FortLauf.getValue() < anzahl) {
					FortLauf.setValue(FortLauf.getValue() + 1);
				} else if (FortLauf.getValue() > 1) {
					FortLauf.setValue(FortLauf.getValue() - 1);
				} else {
					dispose();
				}
			}
		}
		 return key;
	}
	
	/**
	 * Builds surname, an optional "+second" or "+etal", a colon and the year, lower case with
	 * spaces removed, from the author field or, if that is empty, the editor field. "Muster, Eva"
	 * with year 2001 gives "muster:2001". With X the Label_und text, "Muster, Eva, Hans Beispiel X
	 * ..." gives "+etal", and both "Muster, Eva X Beispiel, Hans" and "Muster, Eva X Hans
	 * Beispiel" give "muster+beispiel:2001". Text without a comma is used whole.
	 */
	public String makeKey() {
		String key="x", name2="";
		int end=0;
				
		if (FeldAutor.getText().length() != 0) {
			if (FeldAutor.getText().indexOf(",") != -1) {
				String und = " " + resourceBundle.getString("Label_und") + " ";
				if (FeldAutor.getText().indexOf(und) != -1) {
					if (FeldAutor.getText().substring(FeldAutor.getText().indexOf(",")+1, FeldAutor.getText().indexOf(und)).indexOf(", ") != -1) {
						name2 = "+etal";
					} else if (FeldAutor.getText().substring(FeldAutor.getText().indexOf(und), FeldAutor.getText().length()).indexOf(", ") != -1) {
						name2 = "+" + FeldAutor.getText().substring(FeldAutor.getText().indexOf(und)+und.length(), FeldAutor.getText().trim().lastIndexOf(", "));
					} else {
						name2 = "+" + FeldAutor.getText().substring(FeldAutor.getText().trim().lastIndexOf(" "), FeldAutor.getText().length());
					}
				}
				end = FeldAutor.getText().indexOf(",");
			} else {
				end = FeldAutor.getText().length();
			}
			key = FeldAutor.getText().substring(0, end).toLowerCase() + name2.toLowerCase() + ":" + FeldJahr.getText();
			key = key.replaceAll(" ", "");
		} else {
			if (FeldHg.getText().indexOf(",") != -1) {
				String und = " " + resourceBundle.getString("Label_und") + " ";
				if (FeldHg.getText().indexOf(und) != -1) {
					if (FeldHg.getText().substring(FeldHg.getText().indexOf(",")+1, FeldHg.getText().indexOf(und)).indexOf(", ") != -1) {
						name2 = "+etal";
					} else if (FeldHg.getText().substring(FeldHg.getText().indexOf(und), FeldHg.getText().length()).indexOf(", ") != -1) {
						name2 = "+" + FeldHg.getText().substring(FeldHg.getText().indexOf(und)+und.length(), FeldHg.getText().trim().lastIndexOf(", "));
					} else {
						name2 = "+" + FeldHg.getText().substring(FeldHg.getText().trim().lastIndexOf(" "), FeldHg.getText().length());
					}
				}
				end = FeldHg.getText().indexOf(",");
			} else {
				end = FeldHg.getText().length();
			}
			key = FeldHg.getText().substring(0, end).toLowerCase() + name2.toLowerCase() + ":" + FeldJahr.getText();
			key = key.replaceAll(" ", "");
		}
		// Umlauts are spelled out before the uniqueness lookup, so "Müller, Eva" with 1999 becomes
		// "mueller:1999", which rightKeyword may extend by a letter.
		return rightKeyword(ohneUmlaute(key.toLowerCase()));
	}
	
	/**
	 * Removes editor markers from a statement of responsibility and keeps the text around them, so
	 * "Eva Beispiel (Hrsg.)" becomes "Eva Beispiel " with the space left.
	 */
	public String cleanHg(String hg) {
		hg = hg.replace("(Hg.)", "");
		hg = hg.replace("(Hrsg.)", "");
		hg = hg.replace("hrsg. von ", "");
		hg = hg.replace("hg. von ", "");
		hg = hg.replace("ed. by ", "");
		hg = hg.replace("()", "");
		return hg;
	}
	
	/**
	 * Called on lower-cased keys, so only lower-case umlauts and ß are spelled out: "größe"
	 * becomes "groesse".
	 */
	public String ohneUmlaute(String key) {
		if (key.indexOf("ä") != -1) {
			key = key.replaceAll("ä", "ae");
		}
		if (key.indexOf("ö") != -1) {
			key = key.replaceAll("ö", "oe");
		}
		if (key.indexOf("ü") != -1) {
			key = key.replaceAll("ü", "ue");
		}
		if (key.indexOf("ß") != -1) {
			key = key.replaceAll("ß", "ss");
		}	
		return key;
	}
	
	public String getBibLocation() {
		return JSynapsen.BibLocation;
	}
	
	/**
	 * When the selected location entry starts with the localized own-archive name, ArchivN of the
	 * prefs row keyed by that name goes up by one. setPubLibs appends this number to that
	 * library's address only when the lists are filled, so the address offered in this dialog
	 * keeps the value read when it opened. Errors are printed and the import goes on.
	 */
	public void saveArchivN() {
		if (((String) WahlStandort.getSelectedItem()).startsWith(resourceBundle.getString("Desc_Eigenes_Archiv"))) {
			try {
				PrepStat = JSynapsen.serverConnection.prepareStatement("UPDATE prefs SET ArchivN = ArchivN + 1 WHERE keyword = ?");
				PrepStat.setString(1, resourceBundle.getString("Desc_Eigenes_Archiv"));
				PrepStat.executeUpdate();
				PrepStat.close();
			} catch (SQLException e) {
				System.err.println(e.getMessage());
			}
		}
	}
	
	/**
	 * Fills the publisher and library choosers from prefs and keeps their data in Verlage and
	 * Libs. Row i holds the name at [i][i] and the address at [i][i+1]. Row 0 is never filled,
	 * because combo entry 0 is the "please choose" placeholder, so a combo index equals a row
	 * number. The tables grow with the rows, and row i is made wide enough for column i+1.
	 */
	public void setPubLibs() {
		try {
			// Publishers are ordered by keyword, so the chooser lists them alphabetically; the
			// library query below has no ORDER BY and its list follows the order the database
			// returns.
			PrepStat = JSynapsen.serverConnection.prepareStatement("SELECT keyword,address FROM prefs WHERE project = ? ORDER BY keyword");
			PrepStat.setString(1, "publisher");
			ResultSet res = PrepStat.executeQuery();
		Verlage = new String[200][200];
		WahlVerlag.addItem(resourceBundle.getString("Desc_Verlag_waehlen"));
		int i=1;
		String blank="";
		while (res.next()) {
			Verlage = JDesc.mitZeile(Verlage, i);
			Verlage[i][i] = res.getString(1);
			WahlVerlag.addItem(Verlage[i][i]);
			Verlage[i][i+1] = res.getString(2);
			i++;
		}
		PrepStat = JSynapsen.serverConnection.prepareStatement("SELECT keyword,address,ArchivN FROM prefs WHERE project = ?");
		PrepStat.setString(1, "library");
		res = PrepStat.executeQuery();
		Libs = new String[200][200];
		WahlStandort.addItem(resourceBundle.getString("Desc_Standort_waehlen"));
		i=1;
		while (res.next()) {
			Libs = JDesc.mitZeile(Libs, i);
			Libs[i][i] = res.getString(1);
			WahlStandort.addItem(Libs[i][i]);
			Libs[i][i+1] = res.getString(2);
			// The own-archive library's address gets its ArchivN counter appended: address
			// "Kasten" with ArchivN 17 becomes "Kasten 17", which actionWahlStand then copies into
			// the location field.
			if (Libs[i][i].equalsIgnoreCase(resourceBundle.getString("Desc_Eigenes_Archiv"))) {
				Libs[i][i+1] = Libs[i][i+1] + " " + res.getString(3);
			}
			i++;
		}
		res.close();
		PrepStat.close();
		} catch (SQLException e) {
			// An SQL error ends the filling where it occurred; rows already read stay in the
			// tables and choosers.
			System.err.println(e.getMessage());
		}
	}
	
	/**
	 * Makes the keyword unique with a letter suffix. It fetches keywords sharing the first two
	 * characters (a LIKE prefix plus %), counts those containing key regardless of case, and
	 * appends the letter for that count: 1 gives "a", 2 "b", up to 26 "z". With no match, or more
	 * than 26, key comes back unchanged. If "muster:2001" and "muster:2001a" exist, "muster:2001"
	 * becomes "muster:2001b".
	 */
	public String rightKeyword(String key) {
		try {
			PrepStat = JSynapsen.serverConnection.prepareStatement("SELECT keyword FROM desc_biblio WHERE keyword LIKE ?");
			PrepStat.setString(1,key.substring(0,2)+"%");
			ResultSet res = PrepStat.executeQuery();
			int i=0;
			while (res.next()) {
				if (res.getString(1).toLowerCase().indexOf(key.toLowerCase()) != -1) {
					i++;
				}
			}
			switch (i) {
				case 1:
				key = key + "a";
				break;
				case 2:
				key = key + "b";
				break;
				case 3:
				key = key + "c";
				break;
				case 4:
				key = key + "d";
				break;
				case 5:
				key = key + "e";
				break;
				case 6:
				key = key + "f";
				break;
				case 7:
				key = key + "g";
				break;
				case 8:
				key = key + "h";
				break;
				case 9:
				key = key + "i";
				break;
				case 10:
				key = key + "j";
				break;
				case 11:
				key = key + "k";
				break;
				case 12:
				key = key + "l";
				break;
				case 13:
				key = key + "m";
				break;
				case 14:
				key = key + "n";
				break;
				case 15:
				key = key + "o";
				break;
				case 16:
				key = key + "p";
				break;
				case 17:
				key = key + "q";
				break;
				case 18:
				key = key + "r";
				break;
				case 19:
				key = key + "s";
				break;
				case 20:
				key = key + "t";
				break;
				case 21:
				key = key + "u";
				break;
				case 22:
				key = key + "v";
				break;
				case 23:
				key = key + "w";
				break;
				case 24:
				key = key + "x";
				break;
				case 25:
				key = key + "y";
				break;
				case 26:
				key = key + "z";
				break;
			}
			res.close();
			PrepStat.close();
		} catch (SQLException e) {
			// On an SQL error the key is returned without suffix.
			System.err.println("A SQL-error occurred:\n" + e.getMessage());
		}
		return key;
	}
	
	/**
	* joins the given names into one string, the last one attached with the localized "and"
	*/
	private String makeHg(Field[] namen) {
		// The first name keeps its "Surname, Forename" order and later ones are turned around by
		// umDrehen. With AND for the Label_und text, "Muster, Eva", "Beispiel, Hans", "Probe,
		// Lisa" give "Muster, Eva, Hans Beispiel, AND Lisa Probe"; for German the comma before AND
		// is then removed.
		String Hg="";
		if (namen.length == 1) {
			Hg = namen[0].getFirst("subfield").getValue();
		} else {
			Hg = namen[0].getFirst("subfield").getValue() + ", ";
				for (int no=1; no<=namen.length-2; no++) {
					Hg = Hg + umDrehen(namen[no].getFirst("subfield").getValue()) + ", ";
				}
			Hg = Hg + resourceBundle.getString("Label_und") + " " + umDrehen(namen[namen.length-1].getFirst("subfield").getValue());
			if (JSynapsen.currentLocale.getLanguage().equalsIgnoreCase("de")) {
				Hg = Hg.replaceAll(", " + resourceBundle.getString("Label_und"), " " + resourceBundle.getString("Label_und"));
			}
		}
		return Hg;
	}
	
	/**
	* swaps the parts on the left and right of the last ','
	*/
	public String umDrehen(String s) {
	// "Beispiel, Hans" becomes "Hans Beispiel". A string without a comma gives lastIndexOf -1, and
	// substring(0, -1) throws StringIndexOutOfBoundsException.
	s = s.substring(s.lastIndexOf(",")+1) + " " + s.substring(0,s.lastIndexOf(","));
	return s.trim();
	}
	
	/**
	 * Where the tag, such as "NOTE={", starts a field in the upper-case entry: the first place
	 * that no letter precedes, so that NOTE={ is not found inside ANNOTE={. Returns -1 if none.
	 */
	public int feldAnfang(String gross, String tag) {
		// In "ANNOTE={X},NOTE={Y}" the first hit for "NOTE={" is at 2, preceded by the letter N,
		// so the search goes on and returns 11, where a comma precedes it. A hit at 0 is taken at
		// once.
		int pos = gross.indexOf(tag);
		while ((pos > 0) && Character.isLetter(gross.charAt(pos - 1))) {
			pos = gross.indexOf(tag, pos + 1);
		}
		return pos;
	}

	/**
	* exchanges all occurrences of 'rein' for 'raus' within the given StringBuffer
	*/
	public StringBuffer bereinigen(StringBuffer ausschnitt, String rein, String raus) {
		// The search restarts from the beginning after each replacement, so replacements that form
		// new matches are caught too: replacing "  " with " " turns four spaces into one.
		int pos = ausschnitt.indexOf(rein);
		while (pos != -1) {
			ausschnitt = ausschnitt.replace(pos, pos + rein.length(), raus);
			pos = ausschnitt.indexOf(rein);
		}
		return ausschnitt;
	}
	
	public String anfangGross(String text) {
		if (text.length() != 0) {
			// Only the first character is raised, so "eine Einführung" becomes "Eine Einführung";
			// empty text comes back as it is.
			text = text.substring(0,1).toUpperCase() + text.substring(1);
		}
		return text;
	}
	
	public String makeYear(String text) {
		if (text.length() != 0) {
			// A leading "c" or "op." is dropped and spaces removed: "c1999" and "op. 1999" both
			// give "1999".
			if (text.startsWith("c")) {
				text = text.substring(1);
			}
			if (text.startsWith("op.")) {
				text = text.substring(3);
			}
			return text.replaceAll(" ","");
		} else {
			return text;
		}
	}
	
	public String makeTitel(String titel, String untertitel) {
		// Joins title and subtitle, each cleaned by convertGBVEnc, with ". " and a capital letter:
		// "Geschichte :" and "eine Einführung /" give "Geschichte. Eine Einführung".
		if (untertitel.length() == 0) {
			return convertGBVEnc(titel);
		} else {
			return convertGBVEnc(titel) + ". " + anfangGross(convertGBVEnc(untertitel));
		}
	}
	
	public int getRecordAmount(File infile) {
		int no=0;
		try (BufferedReader in = new BufferedReader(new FileReader(infile))) {
			String Zeile = in.readLine();
			while (Zeile != null) {
				if (Zeile.indexOf("@") != -1) {
					if (Zeile.toUpperCase().indexOf("@BOOK{") != -1) {
						no++;
					} else if (Zeile.toUpperCase().indexOf("@INBOOK{") != -1) {
						no++;
					} else if (Zeile.toUpperCase().indexOf("@BOOKLET{") != -1) {
						no++;
					} else if (Zeile.toUpperCase().indexOf("@ARTICLE{") != -1) {
						no++;
					} else if (Zeile.toUpperCase().indexOf("@INCOLLECTION{") != -1) {
						no++;
					} else if (Zeile.toUpperCase().indexOf("@INPROCEEDINGS{") != -1) {
						no++;
					} else if (Zeile.toUpperCase().indexOf("@IMAGE{") != -1) {
						no++;
					} else if (Zeile.toUpperCase().indexOf("@MOVIE{") != -1) {
						no++;
					} else if (Zeile.toUpperCase().indexOf("@AUDIO{") != -1) {
						no++;
					}
				}
				Zeile = in.readLine();
			}
			} catch (IOException e) {
				System.out.println(e.getMessage());
			}
			LabAnzahl.setText("1/" + no);
			return no;
	}
	
	public String[] analyzeFile(File infile, int n) {
		String[] result = new String[n];
		n=0;
		try (BufferedReader in = new BufferedReader(new FileReader(infile))) {
			String Zeile = in.readLine();
			while (Zeile != null) {
				if (Zeile.indexOf("@") != -1) {
					System.out.println("Analyze: " + Zeile);
					if (Zeile.toUpperCase().indexOf("@BOOK{") != -1) {
						result[n] = Zeile.substring(Zeile.indexOf("{") - 5, Zeile.indexOf(",")+1);
					n++;
					} else if (Zeile.toUpperCase().indexOf("@INBOOK{") != -1) {
						result[n] = Zeile.substring(Zeile.indexOf("{") - 7, Zeile.indexOf(",")+1);
						n++;
					} else if (Zeile.toUpperCase().indexOf("@BOOKLET{") != -1) {
						result[n] = Zeile.substring(Zeile.indexOf("{") - 8, Zeile.indexOf(",")+1);
						n++;
					} else if (Zeile.toUpperCase().indexOf("@ARTICLE{") != -1) {
						result[n] = Zeile.substring(Zeile.indexOf("{") - 8, Zeile.indexOf(",")+1);
						n++;
					} else if (Zeile.toUpperCase().indexOf("@INCOLLECTION{") != -1) {
						result[n] = Zeile.substring(Zeile.indexOf("{") - 13, Zeile.indexOf(",")+1);
						n++;
					} else if (Zeile.toUpperCase().indexOf("@INPROCEEDINGS{") != -1) {
						result[n] = Zeile.substring(Zeile.indexOf("{") - 14, Zeile.indexOf(",")+1);
						n++;
					} else if (Zeile.toUpperCase().indexOf("@IMAGE{") != -1) {
						result[n] = Zeile.substring(Zeile.indexOf("{") - 6, Zeile.indexOf(",")+1);
						n++;
					} else if (Zeile.toUpperCase().indexOf("@MOVIE{") != -1) {
						result[n] = Zeile.substring(Zeile.indexOf("{") - 6, Zeile.indexOf(",")+1);
						n++;
					} else if (Zeile.toUpperCase().indexOf("@AUDIO{") != -1) {
						result[n] = Zeile.substring(Zeile.indexOf("{") - 6, Zeile.indexOf(",")+1);
						n++;
					}
				}
				Zeile = in.readLine();
			}
		} catch (IOException e) {
			System.out.println(e.getMessage());
		}
		// bibok is set only when at least one entry was found, and the slider listener checks it
		// before loading from the file.
		if (n>0) {
			bibok=true;
		}
	return result;
	}
	
	public void showData(File infile, String[] keys, int i) {
		// Slots 1 to 14 of getRecord's array fill the fields in form order; slots 0 and 15 stay
		// unused. A slot left null clears its field, since filterUmlaute passes null through and
		// setText(null) empties a text field. Slot 14, the annote, goes to the hidden report area.
		String[] record = getRecord(infile, keys, i);
		LabAnzahl.setText(i + "/" + anzahl);
		FeldAutor.setText(filterUmlaute(record[1]));
		FeldTitel.setText(filterUmlaute(record[2]));
		FeldHg.setText(filterUmlaute(record[3]));
		FeldBuchtitel.setText(filterUmlaute(record[4]));
		FeldVerlag.setText(filterUmlaute(record[5]));
		FeldVerOrt.setText(filterUmlaute(record[6]));
		FeldReihe.setText(filterUmlaute(record[7]));
		FeldBand.setText(filterUmlaute(record[8]));
		FeldAuflage.setText(filterUmlaute(record[9]));
		FeldSeiten.setText(filterUmlaute(record[10]));
		FeldStandort.setText(filterUmlaute(record[11]));
		FeldBemerk.setText(filterUmlaute(record[12]));
		FeldJahr.setText(filterUmlaute(record[13]));
		FeldBericht.setText(filterUmlaute(record[14]));
		FeldAutor.setCaretPosition(0);
		FeldTitel.setCaretPosition(0);
		FeldHg.setCaretPosition(0);
		FeldBuchtitel.setCaretPosition(0);
		FeldBemerk.setCaretPosition(0);
		FeldVerlag.setCaretPosition(0);
		FeldReihe.setCaretPosition(0);
	}
	
	/**
	 * Reads the file from the start and returns the values of entry i, counted from 1, in slots 1
	 * to 14. Lines are copied from the one containing keys[i-1] up to the next line holding an
	 * entry head; the field lookups then run on that cut.
	 */
	public String[] getRecord(File infile, String[] keys, int i) {
		String[] record = new String[16];
		StringBuffer ausschnitt = new StringBuffer("");
		try (BufferedReader in = new BufferedReader(new FileReader(infile))) {
			String Zeile = in.readLine();
			boolean schneiden = false;
			while (Zeile != null) {
				// Once the key line is found, the flag keeps copying. After each copied line the
				// next line is read and checked for an entry head; a head clears the flag, and the
				// loop then reads past that line without copying it.
				if ((Zeile.indexOf(keys[i-1]) != -1) | (schneiden)) {
					schneiden = true;
					ausschnitt.append(Zeile + "\n");
					Zeile = in.readLine();
					if (Zeile != null) {
						if (Zeile.toUpperCase().indexOf("@BOOK{") != -1) {
							schneiden = false;
						} else if (Zeile.toUpperCase().indexOf("@INBOOK{") != -1) {
							schneiden = false;
						} else if (Zeile.toUpperCase().indexOf("@ARTICLE{") != -1) {
							schneiden = false;
						} else if (Zeile.toUpperCase().indexOf("@BOOKLET{") != -1) {
							schneiden = false;
						} else if (Zeile.toUpperCase().indexOf("@INCOLLECTION{") != -1) {
							schneiden = false;
						} else if (Zeile.toUpperCase().indexOf("@ZETTEL{") != -1) {
							schneiden = false;
						} else if (Zeile.toUpperCase().indexOf("@INPROCEEDINGS{") != -1) {
							schneiden = false;
						} else if (Zeile.toUpperCase().indexOf("@MOVIE{") != -1) {
							schneiden = false;
						} else if (Zeile.toUpperCase().indexOf("@IMAGE{") != -1) {
							schneiden = false;
						} else if (Zeile.toUpperCase().indexOf("@AUDIO{") != -1) {
							schneiden = false;
						}
					}
				} else {
					Zeile = in.readLine();
				}
			}
		} catch (IOException e) {
			System.out.println(e.getMessage());
		}
		// The cut is shortened to end just after the first brace of the final "}}", so the entry's
		// own closing brace is dropped. For example "year = {1808}}" becomes "year = {1808}". A
		// closing brace on its own line is joined to the last field first.
		ausschnitt = bereinigen(ausschnitt, "}\n}", "}}");
		if (ausschnitt.lastIndexOf("}}") != -1) {
			ausschnitt = new StringBuffer(ausschnitt.substring(0, ausschnitt.lastIndexOf("}}") + 1));
		}
		// Spacing is normalized so tags match as "AUTHOR={" however the file spaces them: runs of
		// spaces shrink to one, and "= {" and " =" lose their spaces, so "author = {X}" becomes
		// "author={X}".
		ausschnitt = bereinigen(ausschnitt, "  ", " ");
		ausschnitt = bereinigen(ausschnitt, "= {", "={");
		ausschnitt = bereinigen(ausschnitt, " =", "=");
		// The entry's last value now also ends in "},", the terminator the lookups below search
		// for: "year={1808}" becomes "year={1808},".
		int lastBrace = ausschnitt.lastIndexOf("}");
		ausschnitt = ausschnitt.replace(lastBrace, lastBrace + 1, "},");
		// The tags are looked up in a copy upper-cased character by character, so that "ß" stays
		// one character and the offsets found fit the entry.
		char[] zeichen = ausschnitt.toString().toCharArray();
		for (int z = 0; z < zeichen.length; z++) zeichen[z] = Character.toUpperCase(zeichen[z]);
		String gross = new String(zeichen);
		int k=0;
		try {
			// The type chooser is set from the entry head, @BOOKLET going to 3 (WWW) and @INBOOK
			// to 2; "@INPROCEEDINGS" is tested without its brace. Later tests read the chosen
			// index, so this has to come first.
			if (ausschnitt.toString().toUpperCase().indexOf("@BOOK{") != -1) WahlType.setSelectedIndex(0);
			else if (ausschnitt.toString().toUpperCase().indexOf("@ARTICLE{") != -1) WahlType.setSelectedIndex(1);
			else if (ausschnitt.toString().toUpperCase().indexOf("@BOOKLET{") != -1) WahlType.setSelectedIndex(3);
			else if (ausschnitt.toString().toUpperCase().indexOf("@INBOOK{") != -1) WahlType.setSelectedIndex(2);
			else if (ausschnitt.toString().toUpperCase().indexOf("@INCOLLECTION{") != -1) WahlType.setSelectedIndex(4);
			else if (ausschnitt.toString().toUpperCase().indexOf("@INPROCEEDINGS") != -1) WahlType.setSelectedIndex(5);
			else if (ausschnitt.toString().toUpperCase().indexOf("@IMAGE{") != -1) WahlType.setSelectedIndex(6);
			else if (ausschnitt.toString().toUpperCase().indexOf("@MOVIE{") != -1) WahlType.setSelectedIndex(7);
			else if (ausschnitt.toString().toUpperCase().indexOf("@AUDIO{") != -1) WahlType.setSelectedIndex(8);
			// Each value runs from just after "TAG={" (k plus the tag length, 8 for "AUTHOR={") to
			// the next "}," after the tag. Tags sharing a slot overwrite in this order, so JOURNAL
			// wins over ADDRESS in slot 6, NUMBER over EDITION in 9, LASTCHECKED over PAGES in 10
			// and URL over EDITOR in 3.
			if (feldAnfang(gross, "AUTHOR={") != -1) {
				k = feldAnfang(gross, "AUTHOR={");
				record[1] = ausschnitt.substring(k + 8, ausschnitt.indexOf("},", k + 1));
			}
			if (feldAnfang(gross, "TITLE={") != -1) {
				k = feldAnfang(gross, "TITLE={");
				record[2] = ausschnitt.substring(k + 7, ausschnitt.indexOf("},", k + 1));
			}
			if (feldAnfang(gross, "EDITOR={") != -1) {
				k = feldAnfang(gross, "EDITOR={");
				record[3] = ausschnitt.substring(k + 8, ausschnitt.indexOf("},", k + 1));
			}
			if (feldAnfang(gross, "BOOKTITLE={") != -1) {
				k = feldAnfang(gross, "BOOKTITLE={");
				record[4] = ausschnitt.substring(k + 11, ausschnitt.indexOf("},", k + 1));
			}
			if (feldAnfang(gross, "PUBLISHER={") != -1) {
				k = feldAnfang(gross, "PUBLISHER={");
				record[5] = ausschnitt.substring(k + 11, ausschnitt.indexOf("},", k + 1));
			}
			if (feldAnfang(gross, "ADDRESS={") != -1) {
				k = feldAnfang(gross, "ADDRESS={");
				record[6] = ausschnitt.substring(k + 9, ausschnitt.indexOf("},", k + 1));
			}
			if (feldAnfang(gross, "JOURNAL={") != -1) {
				k = feldAnfang(gross, "JOURNAL={");
				record[6] = ausschnitt.substring(k + 9, ausschnitt.indexOf("},", k + 1));
			}
			// For WWW (3), MONTH goes to slot 8 instead of 7; SERIES later also fills slot 6 for
			// that type, and HOWPUBLISHED then replaces slot 7.
			if ((feldAnfang(gross, "MONTH={") != -1) & (WahlType.getSelectedIndex() != 3)) {
				k = feldAnfang(gross, "MONTH={");
				record[7] = ausschnitt.substring(k + 7, ausschnitt.indexOf("},", k + 1));	
			}
			if ((feldAnfang(gross, "MONTH={") != -1) & (WahlType.getSelectedIndex() == 3)) {
				k = feldAnfang(gross, "MONTH={");
				record[8] = ausschnitt.substring(k + 7, ausschnitt.indexOf("},", k + 1));	
			}
			if (feldAnfang(gross, "SERIES={") != -1) {
				k = feldAnfang(gross, "SERIES={");
				record[7] = ausschnitt.substring(k + 8, ausschnitt.indexOf("},", k + 1));
			}
			if (feldAnfang(gross, "VOLUME={") != -1) {
				k = feldAnfang(gross, "VOLUME={");
				record[8] = ausschnitt.substring(k + 8, ausschnitt.indexOf("},", k + 1));
			}
			if (feldAnfang(gross, "EDITION={") != -1) {
				k = feldAnfang(gross, "EDITION={");
				record[9] = ausschnitt.substring(k + 9, ausschnitt.indexOf("},", k + 1));
			}
			if (feldAnfang(gross, "NUMBER={") != -1) {
				k = feldAnfang(gross, "NUMBER={");
				record[9] = ausschnitt.substring(k + 8, ausschnitt.indexOf("},", k + 1));
			}
			if (feldAnfang(gross, "PAGES={") != -1) {
				k = feldAnfang(gross, "PAGES={");
				record[10] = ausschnitt.substring(k + 7, ausschnitt.indexOf("},", k + 1));
			}
			if (feldAnfang(gross, "LASTCHECKED={") != -1) {
				k = feldAnfang(gross, "LASTCHECKED={");
				record[10] = ausschnitt.substring(k + 13, ausschnitt.indexOf("},", k + 1));
			}
			if (feldAnfang(gross, "URL={") != -1) {
				k = feldAnfang(gross, "URL={");
				record[3] = ausschnitt.substring(k + 5, ausschnitt.indexOf("},", k + 1));
			}
			if (feldAnfang(gross, "URN={") != -1) {
				k = feldAnfang(gross, "URN={");
				record[4] = ausschnitt.substring(k + 5, ausschnitt.indexOf("},", k + 1));
			}
			if ((feldAnfang(gross, "SERIES={") != -1) & (WahlType.getSelectedIndex() == 3)) {
				k = feldAnfang(gross, "SERIES={");
				record[6] = ausschnitt.substring(k + 8, ausschnitt.indexOf("},", k + 1));
			}
			if ((feldAnfang(gross, "HOWPUBLISHED={") != -1) & (WahlType.getSelectedIndex() == 3)) {
				k = feldAnfang(gross, "HOWPUBLISHED={");
				record[7] = ausschnitt.substring(k + 14, ausschnitt.indexOf("},", k + 1));
			}
			if (feldAnfang(gross, "LOCATION={") != -1) {
				k = feldAnfang(gross, "LOCATION={");
				record[11] = ausschnitt.substring(k + 10, ausschnitt.indexOf("},", k + 1));
			}
			if (feldAnfang(gross, "NOTE={") != -1) {
				k = feldAnfang(gross, "NOTE={");
				record[12] = ausschnitt.substring(k + 6, ausschnitt.indexOf("},", k + 1));
			}
			if (feldAnfang(gross, "YEAR={") != -1) {
				k = feldAnfang(gross, "YEAR={");
				record[13] = ausschnitt.substring(k + 6, ausschnitt.indexOf("},", k + 1));
			}
			// From ANNOTE on, a value ends at the first "}" rather than at "},", so ANNOTE={a {b}
			// c} yields "a {b".
			if (feldAnfang(gross, "ANNOTE={") != -1) {
				k = feldAnfang(gross, "ANNOTE={");
				record[14] = ausschnitt.substring(k + 8, ausschnitt.indexOf("}", k + 1));
			}
			if (feldAnfang(gross, "ORGANISATION={") != -1) {
				k = feldAnfang(gross, "ORGANISATION={");
				record[8] = ausschnitt.substring(k + 14, ausschnitt.indexOf("}", k + 1));
			}
			if (feldAnfang(gross, "ARTIST={") != -1) {
				k = feldAnfang(gross, "ARTIST={");
				record[1] = ausschnitt.substring(k + 8, ausschnitt.indexOf("}", k + 1));
			}
			if (feldAnfang(gross, "COLLECTION={") != -1) {
				k = feldAnfang(gross, "COLLECTION={");
				record[5] = ausschnitt.substring(k + 12, ausschnitt.indexOf("}", k + 1));
			}
			if (feldAnfang(gross, "TECHNIQUE={") != -1) {
				k = feldAnfang(gross, "TECHNIQUE={");
				record[7] = ausschnitt.substring(k + 11, ausschnitt.indexOf("}", k + 1));
			}
			if (feldAnfang(gross, "MEASURES={") != -1) {
				k = feldAnfang(gross, "MEASURES={");
				record[8] = ausschnitt.substring(k + 10, ausschnitt.indexOf("}", k + 1));
			}
			if (feldAnfang(gross, "SOURCE={") != -1) {
				k = feldAnfang(gross, "SOURCE={");
				record[9] = ausschnitt.substring(k + 8, ausschnitt.indexOf("}", k + 1));
			}
			if (feldAnfang(gross, "COPYRIGHT={") != -1) {
				k = feldAnfang(gross, "COPYRIGHT={");
				record[10] = ausschnitt.substring(k + 11, ausschnitt.indexOf("}", k + 1));
			}
			if (feldAnfang(gross, "DIRECTOR={") != -1) {
				k = feldAnfang(gross, "DIRECTOR={");
				record[1] = ausschnitt.substring(k + 10, ausschnitt.indexOf("}", k + 1));
			}
			if (feldAnfang(gross, "SCRIPTWRITER={") != -1) {
				k = feldAnfang(gross, "SCRIPTWRITER={");
				record[3] = ausschnitt.substring(k + 14, ausschnitt.indexOf("}", k + 1));
			}
			if (feldAnfang(gross, "ACTORS={") != -1) {
				k = feldAnfang(gross, "ACTORS={");
				record[4] = ausschnitt.substring(k + 8, ausschnitt.indexOf("}", k + 1));
			}
			if (feldAnfang(gross, "COMPANY={") != -1) {
				k = feldAnfang(gross, "COMPANY={");
				record[5] = ausschnitt.substring(k + 9, ausschnitt.indexOf("}", k + 1));
			}
			if (feldAnfang(gross, "COUNTRY={") != -1) {
				k = feldAnfang(gross, "COUNTRY={");
				record[6] = ausschnitt.substring(k + 9, ausschnitt.indexOf("}", k + 1));
			}
			if (feldAnfang(gross, "LANGUAGE={") != -1) {
				k = feldAnfang(gross, "LANGUAGE={");
				record[7] = ausschnitt.substring(k + 10, ausschnitt.indexOf("}", k + 1));
			}
			if (feldAnfang(gross, "RUNTIME={") != -1) {
				k = feldAnfang(gross, "RUNTIME={");
				record[8] = ausschnitt.substring(k + 9, ausschnitt.indexOf("}", k + 1));
			}
			if (feldAnfang(gross, "PRODUCER={") != -1) {
				k = feldAnfang(gross, "PRODUCER={");
				record[9] = ausschnitt.substring(k + 10, ausschnitt.indexOf("}", k + 1));
			}
			if (feldAnfang(gross, "RELEASEDATE={") != -1) {
				k = feldAnfang(gross, "RELEASEDATE={");
				record[10] = ausschnitt.substring(k + 13, ausschnitt.indexOf("}", k + 1));
			}
			if (feldAnfang(gross, "COMPOSER={") != -1) {
				k = feldAnfang(gross, "COMPOSER={");
				record[3] = ausschnitt.substring(k + 10, ausschnitt.indexOf("}", k + 1));
			}
			if (feldAnfang(gross, "WORK={") != -1) {
				k = feldAnfang(gross, "WORK={");
				record[4] = ausschnitt.substring(k + 6, ausschnitt.indexOf("}", k + 1));
			}
			if (feldAnfang(gross, "LABEL={") != -1) {
				k = feldAnfang(gross, "LABEL={");
				record[5] = ausschnitt.substring(k + 7, ausschnitt.indexOf("}", k + 1));
			}
			if (feldAnfang(gross, "FORMAT={") != -1) {
				k = feldAnfang(gross, "FORMAT={");
				record[7] = ausschnitt.substring(k + 8, ausschnitt.indexOf("}", k + 1));
			}
		} catch (Exception e) {
			// Any failure, such as a tag with no closing "}," after it, stops the remaining
			// lookups; slots already filled are returned and the message is printed.
			System.out.println("Konvertierungsproblem: " + e.getMessage());
		}
		return record;
	}
	
	/**
	 * Only picks which letter of each localized button text is underlined; the shortcuts
	 * themselves are the key bindings in addBindings. The indices depend on the wording of the
	 * German and other labels and have to follow any change to those texts.
	 */
	public void makeMnemonics() {
		if (JSynapsen.currentLocale.getLanguage().equalsIgnoreCase("de")) {
			KnopfImport.setDisplayedMnemonicIndex(0);
			KnopfImportAlles.setDisplayedMnemonicIndex(1);
			KnopfAbbruch.setDisplayedMnemonicIndex(4);
		} else {
			KnopfImport.setDisplayedMnemonicIndex(0);
			KnopfImportAlles.setDisplayedMnemonicIndex(9);
			KnopfAbbruch.setDisplayedMnemonicIndex(4);
		}
	}
	
	public void addBindings() {
		int TastenQualifikation=0;
		if (System.getProperty("os.name").equalsIgnoreCase("Mac OS X")) {
			TastenQualifikation = KeyEvent.META_MASK;
		} else {
			TastenQualifikation = KeyEvent.CTRL_MASK;
		}
		jPanel.getInputMap(javax.swing.JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, TastenQualifikation), "Left");
		jPanel.getActionMap().put("Left", new KnopfLAktion());
		jPanel.getInputMap(javax.swing.JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, TastenQualifikation), "Right");
		jPanel.getActionMap().put("Right", new KnopfRAktion());
		jPanel.getInputMap(javax.swing.JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, TastenQualifikation), "Down");
		jPanel.getActionMap().put("Down", new KnopfDAktion());
		jPanel.getInputMap(javax.swing.JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, TastenQualifikation), "Up");
		jPanel.getActionMap().put("Up", new KnopfUAktion());
		jPanel.getInputMap(javax.swing.JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_I, TastenQualifikation), "Imp");
		jPanel.getActionMap().put("Imp", new KnopfImpAktion());
		jPanel.getInputMap(javax.swing.JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_L, TastenQualifikation), "All");
		jPanel.getActionMap().put("All", new KnopfAllAktion());
		jPanel.getInputMap(javax.swing.JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_W, TastenQualifikation), "All2");
		jPanel.getActionMap().put("All2", new KnopfAllAktion());
		jPanel.getInputMap(javax.swing.JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_E, TastenQualifikation), "Abbrechen");
		jPanel.getActionMap().put("Abbrechen", new KnopfAbbAktion());
	}
	
	/**
	 * Each action class forwards to the matching button handler, so a key press and a click run
	 * the same code, including its bounds checks.
	 */
	class KnopfLAktion extends AbstractAction {
		public void actionPerformed(ActionEvent evt) {
			actionKnopfZurueck(evt);
		}
	}
	
	class KnopfRAktion extends AbstractAction {
		public void actionPerformed(ActionEvent evt) {
			actionKnopfVor(evt);
		}
	}
	
	class KnopfDAktion extends AbstractAction {
		public void actionPerformed(ActionEvent evt) {
			actionKnopfEnde(evt);
		}
	}
	
	class KnopfUAktion extends AbstractAction {
		public void actionPerformed(ActionEvent evt) {
			actionKnopfAnfang(evt);
		}
	}
	
	class KnopfImpAktion extends AbstractAction {
		public void actionPerformed(ActionEvent evt) {
			actionKnopfImport(evt);
		}
	}
	
	class KnopfAllAktion extends AbstractAction {
		public void actionPerformed(ActionEvent evt) {
			actionKnopfAllesImport(evt);
		}
	}
	
	class KnopfAbbAktion extends AbstractAction {
		public void actionPerformed(ActionEvent evt) {
			actionKnopfAbbruch(evt);
		}
	}

// Variablendeklaration//GEN-BEGIN:variables
public javax.swing.JCheckBox BesorgCheck;
public javax.swing.JTextField FeldAuflage;
public javax.swing.JTextField FeldAutor;
public javax.swing.JTextField FeldBand;
public javax.swing.JTextField FeldBemerk;
/**
 * Hidden report text; in file mode it holds the entry's annote, and importRecord saves it to the
 * report column.
 */
public javax.swing.JTextArea FeldBericht;
public javax.swing.JTextField FeldBuchtitel;
public javax.swing.JTextField FeldHg;
public javax.swing.JTextField FeldJahr;
public javax.swing.JTextField FeldReihe;
public javax.swing.JTextField FeldSeiten;
public javax.swing.JTextField FeldStandort;
public javax.swing.JTextField FeldTitel;
public javax.swing.JTextField FeldVerOrt;
public javax.swing.JTextField FeldVerlag;
/**
 * Current record number from 1 to anzahl; changing its value is what loads a record.
 */
public javax.swing.JSlider FortLauf;
/**
 * Progress of the bulk import, from 0 to anzahl, shown in the slider's place.
 */
public javax.swing.JProgressBar Fortschritt;
public javax.swing.JPanel FortschrittPanel;
public javax.swing.JPanel ImportPanel;
public javax.swing.JButton KnopfAbbruch;
public javax.swing.JButton KnopfAnfang;
public javax.swing.JButton KnopfEnde;
public javax.swing.JButton KnopfImport;
public javax.swing.JButton KnopfImportAlles;
public javax.swing.JPanel KnopfPanel1;
public javax.swing.JPanel KnopfPanel2;
public javax.swing.JButton KnopfVor;
public javax.swing.JButton KnopfZurueck;
/**
 * Shows "i/anzahl" for the record in the form.
 */
public javax.swing.JLabel LabAnzahl;
public javax.swing.JLabel LabAuflage;
public javax.swing.JLabel LabAutor;
public javax.swing.JLabel LabBand;
public javax.swing.JLabel LabBemerk;
public javax.swing.JLabel LabBuchtitel;
public javax.swing.JLabel LabHg;
public javax.swing.JLabel LabJahr;
public javax.swing.JLabel LabReihe;
public javax.swing.JLabel LabSeiten;
public javax.swing.JLabel LabStandort;
public javax.swing.JLabel LabTitel;
public javax.swing.JLabel LabVerOrt;
public javax.swing.JLabel LabVerlag;
public javax.swing.JPanel LocPanel;
public javax.swing.JPanel PubPanel;
/**
 * Entry 0 is the "choose location" placeholder; entry i is row i of Libs.
 */
public javax.swing.JComboBox WahlStandort;
/**
 * Record type; its index selects labels, insert columns and parsing rules throughout this class.
 */
public javax.swing.JComboBox WahlType;
/**
 * Entry 0 is the "choose publisher" placeholder; entry i is row i of Verlage.
 */
public javax.swing.JComboBox WahlVerlag;
public javax.swing.JPanel jPanel;
public javax.swing.JScrollPane jScrollPane1;
// Ende der Variablendeklaration//GEN-END:variables
    
}
