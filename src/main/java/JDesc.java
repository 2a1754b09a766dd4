/*
 * Builds and runs a Swing form for one bibliographic card: keyword, author, titles, editor,
 * publisher and place, series, volume, edition, pages, location, remarks and year, plus an RTF
 * report pane. The constructor lays out the form and hides most rows. It then fills the publisher
 * and location combo boxes from the prefs table into the diagonal tables Verlage and Libs, whose
 * row i matches combo item i. Leaving the keyword field runs spatiumCheck and rightKeyword, which
 * make the keyword unique against desc_biblio and lock the field. The import button copies fields
 * from an existing desc_biblio row. All database methods share the one PrepStat field and
 * JSynapsen.serverConnection, and buttons and Ctrl or Cmd key bindings lead to the same handlers.
 */
import java.awt.Cursor;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.sql.Driver;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.text.BadLocationException;
import javax.swing.text.rtf.RTFEditorKit;

/**
 * Closing through the window frame disposes it at once, without the confirmation that
 * KnopfAbbruchAktion asks for.
 */
public class JDesc extends JFrame
{

    public JComboBox AuTit;
    public JCheckBox BesorgCheck;
    public JTextField FeldAuflage;
    public JTextField FeldAutor;
    public JTextField FeldBand;
    public JTextField FeldBemerk;
    public JTextField FeldBuchtitel;
    public JTextField FeldHg;
    public JTextField FeldJahr;
    public JTextField FeldKeyword;
    public JTextField FeldMainTitle;
    public JTextField FeldReihe;
    /**
     * Holds the RTF report text; it sits inside PanelNotizen, which is hidden at start, and its
     * document is handed to Bericht in the constructor.
     */
    public JTextPane FeldReport;
    public JTextField FeldSeiten;
    public JTextField FeldShortTitle;
    public JTextField FeldStandort;
    public JTextField FeldTitel;
    public JTextField FeldTrans;
    public JTextField FeldVerOrt;
    public JTextField FeldVerlag;
    public JPanel ImportPanel;
    public JButton KnopfAbbruch;
    public JButton KnopfBericht;
    public JButton KnopfImport;
    public JPanel KnopfPanel;
    public JButton KnopfSpeichern;
    public JButton KnopfStichworte;
    public JLabel LabAuflage;
    public JLabel LabAutor;
    public JLabel LabBand;
    public JLabel LabBemerk;
    public JLabel LabBuchtitel;
    public JLabel LabHg;
    public JLabel LabJahr;
    public JLabel LabKeyword;
    public JLabel LabMainTitle;
    public JLabel LabReihe;
    public JLabel LabSeiten;
    public JLabel LabShortTitle;
    public JLabel LabStandort;
    public JLabel LabTitel;
    public JLabel LabTrans;
    public JLabel LabVerOrt;
    public JLabel LabVerlag;
    public JPanel LocPanel;
    public JScrollPane PanelNotizen;
    public JPanel PubPanel;
    /**
     * Arrow label; a click on it toggles the short-title, main-title and translator rows through
     * TitAnzeigen.
     */
    public JLabel TitAnzeige;
    public JPanel WWWPanel;
    /**
     * Item 0 is the prompt text, and item i for i of 1 or more is the name stored at Libs[i][i].
     */
    public JComboBox WahlStandort;
    /**
     * Item 0 is the prompt text, and item i for i of 1 or more is the name stored at
     * Verlage[i][i].
     */
    public JComboBox WahlVerlag;
    public JPanel jPanel;
    public JLabel w_label;


    public JDesc() {

        // Creates and places every component; all later steps use these fields, so it must run
        // first.
        initComponents();

        // The property must equal "Mac OS X" ignoring case; on that system the five buttons draw
        // without a filled content area, and any other value keeps the default look.
        if (System.getProperty("os.name").equalsIgnoreCase("Mac OS X")) {
            KnopfAbbruch.setContentAreaFilled(false);
            KnopfSpeichern.setContentAreaFilled(false);
            KnopfBericht.setContentAreaFilled(false);
            KnopfImport.setContentAreaFilled(false);
            KnopfStichworte.setContentAreaFilled(false);
        }

        // The bindings go onto KnopfPanel with WHEN_IN_FOCUSED_WINDOW, so they fire whichever
        // component of this frame has focus.
        addBindings();

        // The form starts with most rows hidden; the keyword row and the button row stay visible.
        unsichtBar();
        // Only marks letters in the button texts; the shortcut keys themselves come from
        // addBindings.
        makeMnemonics();
        // Fills WahlStandort and WahlVerlag from the database; the own-archive check on
        // WahlStandort below needs this done first.
        setPubLibs();

        // The RTF kit is set before the content type, and setEditorKit installs a new document, so
        // the document handed to Bericht below must be fetched after both calls.
        FeldReport.setEditorKit(sek);
        FeldReport.setContentType("text/rtf");
        // JBericht receives this frame and the pane's current document; the report button later
        // shows it unless the form is in delete mode.
        Bericht = new JBericht(this,FeldReport.getStyledDocument());

        // Records whether the location was already the own archive at start. The box starts at its
        // prompt, so saveArchivN sets the flag itself once it has counted, and a second save of
        // the same dialog does not count again. It must run after setPubLibs has filled
        // WahlStandort.
        if (((String) WahlStandort.getSelectedItem()).startsWith(resourceBundle.getString("Desc_Eigenes_Archiv"))) eigenArchivN = true;

    }


    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        // <editor-fold defaultstate="collapsed" desc=" Generated Code ">
        jPanel = new javax.swing.JPanel();
        LabKeyword = new javax.swing.JLabel();
        FeldKeyword = new javax.swing.JTextField();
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
        KnopfImport = new javax.swing.JButton();
        BesorgCheck = new javax.swing.JCheckBox();
        KnopfPanel = new javax.swing.JPanel();
        KnopfSpeichern = new javax.swing.JButton();
        KnopfStichworte = new javax.swing.JButton();
        KnopfBericht = new javax.swing.JButton();
        KnopfAbbruch = new javax.swing.JButton();
        PanelNotizen = new javax.swing.JScrollPane();
        FeldReport = new javax.swing.JTextPane();
        AuTit = new javax.swing.JComboBox();
        w_label = new javax.swing.JLabel();
        WWWPanel = new javax.swing.JPanel();
        TitAnzeige = new javax.swing.JLabel();
        LabShortTitle = new javax.swing.JLabel();
        FeldShortTitle = new javax.swing.JTextField();
        LabTrans = new javax.swing.JLabel();
        FeldTrans = new javax.swing.JTextField();
        LabMainTitle = new javax.swing.JLabel();
        FeldMainTitle = new javax.swing.JTextField();

        // Any window close disposes the frame directly, bypassing the Yes/No question of the
        // cancel button.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        jPanel.setLayout(new java.awt.GridBagLayout());

        // The same blue (0, 128, 193) is set on PubPanel, LocPanel, ImportPanel and KnopfPanel, so
        // the nested panels match jPanel; change them together.
        jPanel.setBackground(new java.awt.Color(0, 128, 193));
        jPanel.setAlignmentX(1.0F);
        jPanel.setAlignmentY(1.0F);
        // jPanel is its own focus cycle root, so Tab and the transferFocus calls in the Enter
        // handlers cycle among its components.
        jPanel.setFocusCycleRoot(true);
        // The frame size is fixed by setBounds at the end of this method, not by this preferred
        // size.
        jPanel.setPreferredSize(new java.awt.Dimension(450, 450));
        LabKeyword.setText(resourceBundle.getString("Desc_Schluesselwort"));

        // Column 0 holds labels anchored WEST and column 1 the fields, which fill horizontally
        // with weightx 1 to take the spare width; rows run from 0 (keyword) to 18 (buttons).
        java.awt.GridBagConstraints gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.insets = new java.awt.Insets(4, 4, 2, 4);
        jPanel.add(LabKeyword, gridBagConstraints1);

        // Enter here only moves focus to the author field; the keyword itself is checked when
        // focus leaves, in FeldKeyFocusLost.
        FeldKeyword.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                FeldKeyAktion(evt);
            }
        });
        // focusLost also fires when focus goes to another window or dialog, so the keyword check
        // can run without a move inside the form.
        FeldKeyword.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                FeldKeyFocusLost(evt);
            }
        });

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.insets = new java.awt.Insets(4, 4, 2, 4);
        jPanel.add(FeldKeyword, gridBagConstraints1);

        LabAutor.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        LabAutor.setText(resourceBundle.getString("Label_Autor"));

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.insets = new java.awt.Insets(4, 4, 2, 4);
        jPanel.add(LabAutor, gridBagConstraints1);

        // Each text field's Enter handler moves focus onward, so Enter acts like Tab through the
        // form.
        FeldAutor.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                FeldAutorAktion(evt);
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

        FeldTitel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                FeldTitelAktion(evt);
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
        // Rows 4, 6 and 8 are taken by the short-title, translator and main-title rows added near
        // the end, which gimmeMore and gimmeLess show and hide.
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 5;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.insets = new java.awt.Insets(4, 4, 2, 4);
        jPanel.add(LabHg, gridBagConstraints1);

        FeldHg.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                FeldHgAktion(evt);
            }
        });

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 5;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.insets = new java.awt.Insets(4, 4, 2, 4);
        jPanel.add(FeldHg, gridBagConstraints1);

        LabBuchtitel.setText(resourceBundle.getString("Desc_Buchtitel"));

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 7;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.insets = new java.awt.Insets(4, 4, 2, 4);
        jPanel.add(LabBuchtitel, gridBagConstraints1);

        FeldBuchtitel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                FeldBuchtitelAktion(evt);
            }
        });

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 7;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.insets = new java.awt.Insets(4, 4, 2, 4);
        jPanel.add(FeldBuchtitel, gridBagConstraints1);

        LabVerlag.setText(resourceBundle.getString("Desc_Verlag"));

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 9;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.insets = new java.awt.Insets(4, 4, 2, 4);
        jPanel.add(LabVerlag, gridBagConstraints1);

        // PubPanel puts the publisher field and its combo side by side in the single cell of row
        // 9.
        PubPanel.setLayout(new java.awt.GridBagLayout());

        PubPanel.setBackground(new java.awt.Color(0, 128, 193));
        FeldVerlag.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                FeldVerlagAktion(evt);
            }
        });

        // The field takes all spare width through weightx 1; the combo beside it keeps its
        // preferred width.
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.weightx = 1.0;
        PubPanel.add(FeldVerlag, gridBagConstraints1);

        WahlVerlag.setBackground(new java.awt.Color(204, 204, 204));
        // The font is requested by family name; where it is not installed, AWT falls back to a
        // default font.
        WahlVerlag.setFont(new java.awt.Font("Lucida Grande", java.awt.Font.PLAIN, 11));
        WahlVerlag.setOpaque(false);
        // The listener does not filter by state, so it runs for both the DESELECTED and the
        // SELECTED event of one change; it only sets text, so the second run repeats the first.
        WahlVerlag.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                WahlVerlagChange(evt);
            }
        });

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        // ipady -2 makes the combo two pixels lower than its preferred height.
        gridBagConstraints1.ipady = -2;
        PubPanel.add(WahlVerlag, gridBagConstraints1);

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 9;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints1.ipady = -2;
        gridBagConstraints1.insets = new java.awt.Insets(4, 4, 2, 4);
        jPanel.add(PubPanel, gridBagConstraints1);

        LabVerOrt.setText(resourceBundle.getString("Desc_Verlagsort"));

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 10;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.insets = new java.awt.Insets(4, 4, 2, 4);
        jPanel.add(LabVerOrt, gridBagConstraints1);

        FeldVerOrt.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                FeldVerortAktion(evt);
            }
        });

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 10;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.insets = new java.awt.Insets(4, 4, 2, 4);
        jPanel.add(FeldVerOrt, gridBagConstraints1);

        LabReihe.setText(resourceBundle.getString("Desc_Reihe"));

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 11;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.insets = new java.awt.Insets(4, 4, 2, 4);
        jPanel.add(LabReihe, gridBagConstraints1);

        FeldReihe.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                FeldReiheAktion(evt);
            }
        });

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 11;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.insets = new java.awt.Insets(4, 4, 2, 4);
        jPanel.add(FeldReihe, gridBagConstraints1);

        LabBand.setText(resourceBundle.getString("Desc_Band"));

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 12;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.insets = new java.awt.Insets(4, 4, 2, 4);
        jPanel.add(LabBand, gridBagConstraints1);

        FeldBand.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                FeldBandAktion(evt);
            }
        });

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 12;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.insets = new java.awt.Insets(4, 4, 2, 4);
        jPanel.add(FeldBand, gridBagConstraints1);

        LabAuflage.setText(resourceBundle.getString("Desc_Auflage"));

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 13;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.insets = new java.awt.Insets(4, 4, 2, 4);
        jPanel.add(LabAuflage, gridBagConstraints1);

        FeldAuflage.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                FeldAuflageAktion(evt);
            }
        });

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 13;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.insets = new java.awt.Insets(4, 4, 2, 4);
        jPanel.add(FeldAuflage, gridBagConstraints1);

        LabSeiten.setText(resourceBundle.getString("Desc_Seiten"));

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 14;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.insets = new java.awt.Insets(4, 4, 2, 4);
        jPanel.add(LabSeiten, gridBagConstraints1);

        LocPanel.setLayout(new java.awt.GridBagLayout());

        LocPanel.setBackground(new java.awt.Color(0, 128, 193));
        FeldSeiten.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                FeldSeitenAktion(evt);
            }
        });

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints1.weightx = 1.0;
        LocPanel.add(FeldSeiten, gridBagConstraints1);

        WahlStandort.setBackground(new java.awt.Color(204, 204, 204));
        WahlStandort.setFont(new java.awt.Font("Lucida Grande", java.awt.Font.PLAIN, 11));
        WahlStandort.setOpaque(false);
        // WahlStandChange acts on the DESELECTED event only, because it prepends text to
        // FeldStandort and would add it twice per change otherwise.
        WahlStandort.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                WahlStandChange(evt);
            }
        });

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.ipady = -2;
        LocPanel.add(WahlStandort, gridBagConstraints1);

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 14;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.ipady = -2;
        gridBagConstraints1.insets = new java.awt.Insets(4, 4, 4, 4);
        jPanel.add(LocPanel, gridBagConstraints1);

        LabStandort.setText(resourceBundle.getString("Desc_Standort"));

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 15;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.insets = new java.awt.Insets(4, 4, 2, 4);
        jPanel.add(LabStandort, gridBagConstraints1);

        FeldStandort.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                FeldStandortAktion(evt);
            }
        });

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 15;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.insets = new java.awt.Insets(2, 4, 2, 4);
        jPanel.add(FeldStandort, gridBagConstraints1);

        LabBemerk.setText(resourceBundle.getString("Desc_Bemerkungen"));

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 16;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.insets = new java.awt.Insets(4, 4, 2, 4);
        jPanel.add(LabBemerk, gridBagConstraints1);

        FeldBemerk.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                FeldBemerkAktion(evt);
            }
        });

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 16;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.insets = new java.awt.Insets(4, 4, 2, 4);
        jPanel.add(FeldBemerk, gridBagConstraints1);

        LabJahr.setText(resourceBundle.getString("Desc_Jahr"));

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 17;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.insets = new java.awt.Insets(4, 4, 2, 4);
        jPanel.add(LabJahr, gridBagConstraints1);

        // GridLayout(1, 0, 10, 0) puts the year field, the import button and the checkbox in one
        // row of equal-width cells with 10-pixel gaps.
        ImportPanel.setLayout(new java.awt.GridLayout(1, 0, 10, 0));

        ImportPanel.setBackground(new java.awt.Color(0, 128, 193));
        FeldJahr.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                FeldJahrAktion(evt);
            }
        });

        ImportPanel.add(FeldJahr);

        KnopfImport.setText(resourceBundle.getString("Desc_Import"));
        KnopfImport.setMargin(new java.awt.Insets(0, 4, 0, 4));
        KnopfImport.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                KnopfImportAktion(evt);
            }
        });

        ImportPanel.add(KnopfImport);

        BesorgCheck.setText(resourceBundle.getString("Desc_Text_besorgen"));
        BesorgCheck.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        BesorgCheck.setMargin(new java.awt.Insets(0, 0, 0, 0));
        BesorgCheck.setOpaque(false);
        ImportPanel.add(BesorgCheck);

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 17;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.ipady = -2;
        gridBagConstraints1.insets = new java.awt.Insets(4, 4, 6, 4);
        jPanel.add(ImportPanel, gridBagConstraints1);

        // One row of equal-width buttons with 6-pixel gaps; with 0 columns, GridLayout makes a
        // column for each button added.
        KnopfPanel.setLayout(new java.awt.GridLayout(1, 0, 6, 0));

        KnopfPanel.setBackground(new java.awt.Color(0, 128, 193));
        KnopfSpeichern.setText(resourceBundle.getString("Desc_Speichern"));
        KnopfSpeichern.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                KnopfSpeichern_actionPerformed(evt);
            }
        });

        KnopfPanel.add(KnopfSpeichern);

        KnopfStichworte.setText(resourceBundle.getString("Desc_Schlagworte"));
        KnopfStichworte.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                KnopfSchlagAktion(evt);
            }
        });

        KnopfPanel.add(KnopfStichworte);

        KnopfBericht.setText(resourceBundle.getString("Desc_Bericht"));
        KnopfBericht.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                KnopfBerichtAktion(evt);
            }
        });

        KnopfPanel.add(KnopfBericht);

        KnopfAbbruch.setText(resourceBundle.getString("Desc_Abbruch"));
        KnopfAbbruch.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                KnopfAbbruchAktion(evt);
            }
        });

        KnopfPanel.add(KnopfAbbruch);

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 18;
        // gridwidth 2 lets the button row span both columns.
        gridBagConstraints1.gridwidth = 2;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.insets = new java.awt.Insets(0, 4, 5, 4);
        jPanel.add(KnopfPanel, gridBagConstraints1);

        PanelNotizen.setViewportView(FeldReport);

        // PanelNotizen spans both columns over rows 2 to 10, the same cells as the title, editor
        // and publisher rows; GridBagLayout skips invisible components, so which of them shows
        // depends on what is made visible.
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 2;
        gridBagConstraints1.gridwidth = 2;
        gridBagConstraints1.gridheight = 9;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.weighty = 1.0;
        gridBagConstraints1.insets = new java.awt.Insets(5, 5, 5, 5);
        jPanel.add(PanelNotizen, gridBagConstraints1);

        AuTit.setOpaque(false);

        // AuTit shares row 1, column 0 with LabAutor; no items are added to it here, and
        // unsichtBar hides it while LabAutor stays.
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        jPanel.add(AuTit, gridBagConstraints1);

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 6;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.insets = new java.awt.Insets(0, 5, 0, 0);
        jPanel.add(w_label, gridBagConstraints1);

        // WWWPanel frames the cells of rows 6 to 11 across both columns with a titled, rounded
        // line border and has no children of its own.
        WWWPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(new javax.swing.border.LineBorder(new java.awt.Color(153, 153, 153), 1, true), resourceBundle.getString("Desc_w_label")));
        WWWPanel.setOpaque(false);
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 6;
        gridBagConstraints1.gridwidth = 2;
        gridBagConstraints1.gridheight = 6;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints1.ipady = 2;
        gridBagConstraints1.insets = new java.awt.Insets(1, 1, 1, 1);
        jPanel.add(WWWPanel, gridBagConstraints1);

        // The arrow image must be on the class path at /images/pfeil.png for the icon to load.
        TitAnzeige.setIcon(new javax.swing.ImageIcon(getClass().getResource("/images/pfeil.png")));
        TitAnzeige.setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);
        // A mouse click, not a focus or key event, is what toggles the extra title rows.
        TitAnzeige.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                TitAnzeigen(evt);
            }
        });

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 2;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.EAST;
        jPanel.add(TitAnzeige, gridBagConstraints1);

        LabShortTitle.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        LabShortTitle.setText(resourceBundle.getString("Desc_KurzTitel"));

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 4;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        // Left inset 10 instead of 4 indents the extra title labels against the main labels.
        gridBagConstraints1.insets = new java.awt.Insets(4, 10, 2, 4);
        jPanel.add(LabShortTitle, gridBagConstraints1);

        FeldShortTitle.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                FeldShortTitleAktion(evt);
            }
        });

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 4;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.insets = new java.awt.Insets(4, 4, 2, 4);
        jPanel.add(FeldShortTitle, gridBagConstraints1);

        LabTrans.setText(resourceBundle.getString("Desc_Uebersetzer"));

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 6;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.insets = new java.awt.Insets(4, 10, 2, 4);
        jPanel.add(LabTrans, gridBagConstraints1);

        FeldTrans.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                FeldTransAktion(evt);
            }
        });

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 6;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.insets = new java.awt.Insets(4, 4, 2, 4);
        jPanel.add(FeldTrans, gridBagConstraints1);

        LabMainTitle.setText(resourceBundle.getString("Desc_Haupttitel"));

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 8;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.insets = new java.awt.Insets(4, 10, 2, 4);
        jPanel.add(LabMainTitle, gridBagConstraints1);

        FeldMainTitle.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                FeldMainTitleAktion(evt);
            }
        });

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 8;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.insets = new java.awt.Insets(4, 4, 2, 4);
        jPanel.add(FeldMainTitle, gridBagConstraints1);

        getContentPane().add(jPanel, java.awt.BorderLayout.CENTER);

        java.awt.Dimension screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
        // Centres a 445 by 485 frame on the screen: on a 1280 by 800 screen the frame goes to x =
        // (1280 - 445) / 2 = 417 and y = (800 - 485) / 2 = 157.
        setBounds((screenSize.width-445)/2, (screenSize.height-485)/2, 445, 485);
    }//GEN-END:initComponents

    private void FeldMainTitleAktion(java.awt.event.ActionEvent evt)//GEN-FIRST:event_FeldMainTitleAktion
    {//GEN-HEADEREND:event_FeldMainTitleAktion
        // Enter moves on in focus order; the three extra-row fields keep the caret where it is,
        // while most main fields reset it to 0 first.
        FeldMainTitle.transferFocus();
    }//GEN-LAST:event_FeldMainTitleAktion

    private void FeldTransAktion(java.awt.event.ActionEvent evt)//GEN-FIRST:event_FeldTransAktion
    {//GEN-HEADEREND:event_FeldTransAktion
        FeldTrans.transferFocus();
    }//GEN-LAST:event_FeldTransAktion

    private void FeldShortTitleAktion(java.awt.event.ActionEvent evt)//GEN-FIRST:event_FeldShortTitleAktion
    {//GEN-HEADEREND:event_FeldShortTitleAktion
        FeldShortTitle.transferFocus();
    }//GEN-LAST:event_FeldShortTitleAktion

    private void TitAnzeigen(java.awt.event.MouseEvent evt)//GEN-FIRST:event_TitAnzeigen
    {//GEN-HEADEREND:event_TitAnzeigen
        // LabShortTitle's visibility shows which state the extra rows are in, so the two calls
        // alternate and the frame height returns to its start after each pair.
        if (LabShortTitle.isVisible()) gimmeLess();
        else gimmeMore();
    }//GEN-LAST:event_TitAnzeigen

    private void WahlVerlagChange(java.awt.event.ItemEvent evt)//GEN-FIRST:event_WahlVerlagChange
    {//GEN-HEADEREND:event_WahlVerlagChange
        // Index -1 means no selection and is skipped. Row 0 of Verlage is never filled, so
        // choosing the prompt writes null, which clears both fields. Item i of 1 or more reads
        // name Verlage[i][i] and place Verlage[i][i + 1]; item 3 reads [3][3] and [3][4].
        int i = WahlVerlag.getSelectedIndex();
        if ( i != -1) {
        FeldVerlag.setText(Verlage[i][i]);
        FeldVerOrt.setText(Verlage[i][i + 1]);
        // Focus skips the place field, just filled, and goes to the series field.
        FeldReihe.requestFocus(); }
    }//GEN-LAST:event_WahlVerlagChange

    private void WahlStandChange(java.awt.event.ItemEvent evt)//GEN-FIRST:event_WahlStandChange
    {//GEN-HEADEREND:event_WahlStandChange
        // Acts once per change, on the DESELECTED half; getSelectedIndex already returns the newly
        // chosen item at that point.
        if (evt.getStateChange() == java.awt.event.ItemEvent.DESELECTED) {
            int i = WahlStandort.getSelectedIndex();
            // A text longer than one character is kept behind the new address, joined by "; ".
            // Choosing an address "Room 2" over "Shelf 3" gives "Room 2; Shelf 3". A text of one
            // character or none is replaced.
            if (FeldStandort.getText().length() > 1) {
                FeldStandort.setText(Libs[i][i + 1] + "; " + FeldStandort.getText());
            } else {
                FeldStandort.setText(Libs[i][i + 1]);
            }
            FeldStandort.requestFocus();
        }
    }//GEN-LAST:event_WahlStandChange

    private void FeldKeyFocusLost(java.awt.event.FocusEvent evt)//GEN-FIRST:event_FeldKeyFocusLost
    {//GEN-HEADEREND:event_FeldKeyFocusLost
        // Runs only for a new card (edit false) and a non-empty keyword; spatiumCheck removes the
        // spaces first, so "mei er:2001" is checked as "meier:2001".
        if (!edit) { if (!FeldKeyword.getText().equals("")) { rightKeyword(spatiumCheck(FeldKeyword.getText())); } }
    }//GEN-LAST:event_FeldKeyFocusLost

    private void KnopfSpeichern_actionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_KnopfSpeichern_actionPerformed
    {//GEN-HEADEREND:event_KnopfSpeichern_actionPerformed
    }//GEN-LAST:event_KnopfSpeichern_actionPerformed

    private void KnopfImportAktion(java.awt.event.ActionEvent evt)//GEN-FIRST:event_KnopfImportAktion
    {//GEN-HEADEREND:event_KnopfImportAktion
        importBestand();
    }//GEN-LAST:event_KnopfImportAktion

    private void KnopfSchlagAktion(java.awt.event.ActionEvent evt)//GEN-FIRST:event_KnopfSchlagAktion
    {//GEN-HEADEREND:event_KnopfSchlagAktion
        // An empty keyword re-enables the field, which rightKeyword disables, and sends the user
        // there instead of opening the keyword window.
        if (FeldKeyword.getText().equals("")) {
            FeldKeyword.setEnabled(true);
            FeldKeyword.requestFocus();
        } else {
            // The wait cursor is shown while JStiche is built and shown, then reset to the
            // default.
            setCursor(new Cursor(Cursor.WAIT_CURSOR));
            // The keyword and the list model Schlag filled by setSchlag are passed in; the new
            // window replaces any earlier one held in Stichworte.
            Stichworte = new JStiche(this, FeldKeyword.getText(), 220, 300, "stich", Schlag, false);
            Stichworte.setVisible(true);
            setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }
    }//GEN-LAST:event_KnopfSchlagAktion

    private void KnopfBerichtAktion(java.awt.event.ActionEvent evt)//GEN-FIRST:event_KnopfBerichtAktion
    {//GEN-HEADEREND:event_KnopfBerichtAktion
        // In delete mode, set by makeDelable, the same button deletes the card through Vater and
        // closes the form; otherwise it shows the report window.
        if (Loesch) { Vater.deleteZettel(); this.setVisible(false); this.dispose(); }
        else Bericht.setVisible(true);
    }//GEN-LAST:event_KnopfBerichtAktion

    private void KnopfAbbruchAktion(java.awt.event.ActionEvent evt)//GEN-FIRST:event_KnopfAbbruchAktion
    {//GEN-HEADEREND:event_KnopfAbbruchAktion

        // Asks first; any answer other than Yes leaves the form as it is.
        int inputValue = JSynapsen.Dialog.showConfirmDialog(this, resourceBundle.getString("Desc_Beenden"), resourceBundle.getString("Desc_Abbruch") + "?", JOptionPane.YES_NO_OPTION);
        if (inputValue == JOptionPane.YES_OPTION) {
            // Stichworte is null until a keyword window has been opened; the empty catch absorbs
            // the exception from that case, and any other, so closing still goes ahead.
            try { if (Stichworte.isVisible()) { Stichworte.beendeStiche(); } } catch (Exception fehler) {}
            this.setVisible(false);
            this.dispose();
        }
    }//GEN-LAST:event_KnopfAbbruchAktion

    private void FeldBemerkAktion(java.awt.event.ActionEvent evt)//GEN-FIRST:event_FeldBemerkAktion
    {//GEN-HEADEREND:event_FeldBemerkAktion
        // Setting the caret to 0 scrolls the field back to its start, so a long entry shows its
        // beginning once focus has left.
        FeldBemerk.setCaretPosition(0);
        FeldBemerk.transferFocus();
    }//GEN-LAST:event_FeldBemerkAktion

    private void FeldStandortAktion(java.awt.event.ActionEvent evt)//GEN-FIRST:event_FeldStandortAktion
    {//GEN-HEADEREND:event_FeldStandortAktion
        FeldStandort.transferFocus();
    }//GEN-LAST:event_FeldStandortAktion

    private void FeldSeitenAktion(java.awt.event.ActionEvent evt)//GEN-FIRST:event_FeldSeitenAktion
    {//GEN-HEADEREND:event_FeldSeitenAktion
        // Enter on the pages field jumps straight to the location field, past WahlStandort in the
        // same panel.
        FeldStandort.requestFocus();
    }//GEN-LAST:event_FeldSeitenAktion

    private void FeldAuflageAktion(java.awt.event.ActionEvent evt)//GEN-FIRST:event_FeldAuflageAktion
    {//GEN-HEADEREND:event_FeldAuflageAktion
        FeldAuflage.setCaretPosition(0);
        FeldAuflage.transferFocus();
    }//GEN-LAST:event_FeldAuflageAktion

    private void FeldBandAktion(java.awt.event.ActionEvent evt)//GEN-FIRST:event_FeldBandAktion
    {//GEN-HEADEREND:event_FeldBandAktion
        FeldBand.transferFocus();
    }//GEN-LAST:event_FeldBandAktion

    private void FeldReiheAktion(java.awt.event.ActionEvent evt)//GEN-FIRST:event_FeldReiheAktion
    {//GEN-HEADEREND:event_FeldReiheAktion
        FeldReihe.setCaretPosition(0);
        FeldReihe.transferFocus();
    }//GEN-LAST:event_FeldReiheAktion

    private void FeldVerortAktion(java.awt.event.ActionEvent evt)//GEN-FIRST:event_FeldVerortAktion
    {//GEN-HEADEREND:event_FeldVerortAktion
        FeldVerOrt.setCaretPosition(0);
        FeldVerOrt.transferFocus();
    }//GEN-LAST:event_FeldVerortAktion

    private void FeldVerlagAktion(java.awt.event.ActionEvent evt)//GEN-FIRST:event_FeldVerlagAktion
    {//GEN-HEADEREND:event_FeldVerlagAktion
        FeldVerlag.setCaretPosition(0);
        // When LabVerlag shows the Desc_Zeitschrift text or LabBand the Desc_Masse text, focus
        // goes to the series field and the place field is skipped.
        if (LabVerlag.getText().equalsIgnoreCase(resourceBundle.getString("Desc_Zeitschrift")) | LabBand.getText().equalsIgnoreCase(resourceBundle.getString("Desc_Masse"))) {
            FeldReihe.requestFocus();
        } else if (LabVerlag.getText().equalsIgnoreCase(resourceBundle.getString("Desc_Label"))) {
            FeldReihe.requestFocus();
        } else {
            // Any other label leads to the place field next.
            FeldVerOrt.requestFocus();
        }
    }//GEN-LAST:event_FeldVerlagAktion

    private void FeldBuchtitelAktion(java.awt.event.ActionEvent evt)//GEN-FIRST:event_FeldBuchtitelAktion
    {//GEN-HEADEREND:event_FeldBuchtitelAktion
        FeldBuchtitel.setCaretPosition(0);
        FeldBuchtitel.transferFocus();
    }//GEN-LAST:event_FeldBuchtitelAktion

    private void FeldHgAktion(java.awt.event.ActionEvent evt)//GEN-FIRST:event_FeldHgAktion
    {//GEN-HEADEREND:event_FeldHgAktion
        FeldHg.setCaretPosition(0);
        FeldHg.transferFocus();
    }//GEN-LAST:event_FeldHgAktion

    private void FeldTitelAktion(java.awt.event.ActionEvent evt)//GEN-FIRST:event_FeldTitelAktion
    {//GEN-HEADEREND:event_FeldTitelAktion
        FeldTitel.setCaretPosition(0);
        FeldTitel.transferFocus();
    }//GEN-LAST:event_FeldTitelAktion

    private void FeldAutorAktion(java.awt.event.ActionEvent evt)//GEN-FIRST:event_FeldAutorAktion
    {//GEN-HEADEREND:event_FeldAutorAktion
        FeldAutor.setCaretPosition(0);
        FeldAutor.transferFocus();
    }//GEN-LAST:event_FeldAutorAktion

    private void FeldKeyAktion(java.awt.event.ActionEvent evt)//GEN-FIRST:event_FeldKeyAktion
    {//GEN-HEADEREND:event_FeldKeyAktion
        // Enter moves straight to the author field; that focus loss then runs FeldKeyFocusLost.
        FeldAutor.requestFocus();
    }//GEN-LAST:event_FeldKeyAktion

    private void FeldJahrAktion(java.awt.event.ActionEvent evt)//GEN-FIRST:event_FeldJahrAktion
    {//GEN-HEADEREND:event_FeldJahrAktion
        // The year is the last field: when editing (edit true) focus goes to the save button, for
        // a new card to the report button.
        if (edit) KnopfSpeichern.requestFocus();
        else KnopfBericht.requestFocus();
    }//GEN-LAST:event_FeldJahrAktion


    /**
     * The localized texts come from JSynapsen.messages; labels and several checks, such as the
     * own-archive name, compare against them.
     */
    ResourceBundle resourceBundle = JSynapsen.messages;

    /**
     * When true, it stops the keyword check in FeldKeyFocusLost and makes Enter on the year go to
     * the save button.
     */
    boolean edit = false;
    /**
     * Set by makeDelable; switches KnopfBerichtAktion from showing the report to deleting the
     * card.
     */
    boolean Loesch = false;
    /**
     * Keywords added by setSchlag and cleared by clearSchlag; KnopfSchlagAktion hands this model
     * to JStiche.
     */
    DefaultListModel Schlag = new DefaultListModel();

    /**
     * Shared by every query method; each one replaces it, so one query must be finished before the
     * next method starts.
     */
    PreparedStatement PrepStat;
    Driver dbDriver;

    /**
     * Diagonal tables: row i holds a name at [i][i] and an address at [i][i + 1], matching combo
     * item i. Row 0 stays empty for the prompt; see mitZeile.
     */
    String[][] Verlage;
    String[][] Libs;

    /**
     * Used only in delete mode, where KnopfBerichtAktion calls deleteZettel on it.
     */
    JZettel Vater;
    /**
     * Holds the location result set during setLibrary; setPublisher uses a local one instead.
     */
    ResultSet rs;
    /**
     * The RTF kit installed on FeldReport in the constructor.
     */
    RTFEditorKit sek = new RTFEditorKit();
    JBericht Bericht;

    /**
     * Cleared by a failed save; the forms close after saving only while it is true.
     */
    boolean quit_ok = true;

    /**
     * Null until KnopfSchlagAktion opens a keyword window, which is why KnopfAbbruchAktion guards
     * its use.
     */
    JStiche Stichworte;

    /**
     * Read by gimmeLess and gimmeMore and compared ignoring case with ARTICLE and WWW; it must be
     * set before either runs, as a null value throws there.
     */
    String type = null;

    boolean eigenArchivN = false;


    /**
     * Wraps the import handler as an Action, so the key binding from addBindings runs the same
     * code as the button; the three classes below do the same for keywords, report and cancel.
     */
    class KnopfImpAktion extends AbstractAction {

        public void actionPerformed(ActionEvent evt) {
            KnopfImportAktion(evt);
        }

    }

    class KnopfBerAktion extends AbstractAction {

        @Override
        public void actionPerformed(ActionEvent evt) {
            KnopfBerichtAktion(evt);
        }

    }

    class KnopfStichAktion extends AbstractAction {

        public void actionPerformed(ActionEvent evt) {
            KnopfSchlagAktion(evt);
        }

    }

    class KnopfAbbAktion extends AbstractAction {

        @Override
        public void actionPerformed(ActionEvent evt) {
            KnopfAbbruchAktion(evt);
        }

    }

    /**
     * Hides the short-title row, and for types other than ARTICLE and WWW also the main-title and
     * translator rows. The height shrinks by 30 per row: 90 for three rows, 30 for one. A book
     * form 485 pixels high drops to 395.
     */
    public void gimmeLess() {
        LabShortTitle.setVisible(false);
        FeldShortTitle.setVisible(false);
        if (!(type.equalsIgnoreCase("ARTICLE") || (type.equalsIgnoreCase("WWW")))) {
            LabMainTitle.setVisible(false);
            FeldMainTitle.setVisible(false);
            LabTrans.setVisible(false);
            FeldTrans.setVisible(false);
            setSize(getSize().width, getSize().height - 90);
        } else {
               setSize(getSize().width, getSize().height - 30);
           }
    }

    public void gimmeMore() {
        LabShortTitle.setVisible(true);
        FeldShortTitle.setVisible(true);
        // The case split must match gimmeLess exactly, or the frame height drifts with each
        // toggle; with it, a book form grows back from 395 to 485.
        if (!(type.equalsIgnoreCase("ARTICLE") || (type.equalsIgnoreCase("WWW")))) {
            LabMainTitle.setVisible(true);
            FeldMainTitle.setVisible(true);
            LabTrans.setVisible(true);
            FeldTrans.setVisible(true);
            setSize(getSize().width, getSize().height + 90);
        } else {
            setSize(getSize().width, getSize().height + 30);
           }
    }

    /**
     * Hides the report pane, the panels and most labels and fields; LabKeyword, FeldKeyword,
     * LabAutor, TitAnzeige and the button row stay visible, so whatever a card needs must be made
     * visible afterwards.
     */
    public void unsichtBar() {
        PanelNotizen.setVisible(false);
        AuTit.setVisible(false);
        FeldAuflage.setVisible(false);
        FeldBand.setVisible(false);
        FeldBuchtitel.setVisible(false);
        FeldHg.setVisible(false);
        FeldReihe.setVisible(false);
        FeldSeiten.setVisible(false);
        FeldStandort.setVisible(false);
        FeldVerOrt.setVisible(false);
        FeldVerlag.setVisible(false);
        FeldBemerk.setVisible(false);
        FeldAutor.setVisible(false);
        FeldTitel.setVisible(false);
        LabAuflage.setVisible(false);
        LabBand.setVisible(false);
        LabBuchtitel.setVisible(false);
        LabHg.setVisible(false);
        LabReihe.setVisible(false);
        LabSeiten.setVisible(false);
        LabStandort.setVisible(false);
        LabVerOrt.setVisible(false);
        LabVerlag.setVisible(false);
        LabBemerk.setVisible(false);
        LabJahr.setVisible(false);
        LabTitel.setVisible(false);
        LabShortTitle.setVisible(false);
        ImportPanel.setVisible(false);
        PubPanel.setVisible(false);
        LocPanel.setVisible(false);
        WWWPanel.setVisible(false);
        w_label.setVisible(false);
        LabShortTitle.setVisible(false);
        FeldShortTitle.setVisible(false);
        LabMainTitle.setVisible(false);
        FeldMainTitle.setVisible(false);
        LabTrans.setVisible(false);
        FeldTrans.setVisible(false);
    }

    // F5 and F6 insert quotation marks into the title at the caret
    public void TastenFuchs(KeyEvent evt) {
        // F5 inserts JSynapsen.quotes and F6 inserts JSynapsen.inquotes, the same way; other keys
        // do nothing.
        if (evt.getKeyCode() == KeyEvent.VK_F5) {
            try {
                // Splits the text at the caret with getText(offset, length), puts the quote text
                // between the two parts and sets the whole text again; the caret then moves back
                // one from where setText left it.
                FeldTitel.setText(FeldTitel.getText(0, FeldTitel.getCaretPosition()) + JSynapsen.quotes + FeldTitel.getText(FeldTitel.getCaretPosition(), FeldTitel.getText().length() - FeldTitel.getCaretPosition()));
                FeldTitel.setCaretPosition(FeldTitel.getCaretPosition() - 1);
            } catch (BadLocationException e) {
                System.out.println("Fehler beim Einfügen der Anführungszeichen.");
            }
        } else if (evt.getKeyCode() == KeyEvent.VK_F6) {
                try {
                    FeldTitel.setText(FeldTitel.getText(0, FeldTitel.getCaretPosition()) + JSynapsen.inquotes + FeldTitel.getText(FeldTitel.getCaretPosition(), FeldTitel.getText().length() - FeldTitel.getCaretPosition()));
                    FeldTitel.setCaretPosition(FeldTitel.getCaretPosition() - 1);
                } catch (BadLocationException e) {
                    System.out.println("Fehler beim Einfügen der Anführungszeichen.");
                }
            }
    }

    /**
     * Turns an empty string into a single space, so "" becomes " "; any other text comes back
     * unchanged, and null throws NullPointerException.
     */
    public String nullCheck(String s) {
        if (s.equals("")) {
            s = " ";
        }
        return s;
    }

    /**
     * A save that failed for another reason than a duplicate keyword keeps the form open with
     * what was entered, and says why.
     */
    void speicherFehler(Exception e) {
        quit_ok = false;
        JOptionPane.showMessageDialog(this, resourceBundle.getString("Fehler_beim_Speichern") + e.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Moves focus to the next component and always returns true.
     */
    public boolean naechster() {
        transferFocus();
        return true;
    }

    /**
     * Adds Enter to the frame's forward focus keys. The set from getFocusTraversalKeys cannot be
     * modified, so a copy gets the new key and is set back.
     */
    public void makeEnterFocus() {

        Set forwardKeys = getFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS);
        Set newForwardKeys = new HashSet(forwardKeys);
        newForwardKeys.add(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0));
        setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, newForwardKeys);

    }

    /**
     * Removes every space, not only outer ones: each pass cuts out the first space left, and the
     * loop ends when none is found at or after the last cut. "a b c" becomes "ab c", then "abc".
     */
    public String spatiumCheck(String s) {
        int i = 0;
        s.trim();
        while (s.indexOf(" ", i) != -1) {
            i = s.indexOf(" ");
            s = s.substring(0, i) + s.substring(i + 1);
        }
        return s;
    }

    /**
     * Relabels the report button with the Knopf_Loeschen text and sets Loesch, after which that
     * button deletes the card instead of showing the report.
     */
    public void makeDelable() {
        KnopfBericht.setText(resourceBundle.getString("Knopf_Loeschen"));
        Loesch = true;
    }

    public void clearSchlag() {
        // Empties the keyword list that KnopfSchlagAktion passes on.
        Schlag.clear();
    }

    /**
     * A null argument is ignored; other values are stored trimmed, and duplicates are kept.
     */
    public void setSchlag(String s) {
        if (s != null) {
            Schlag.addElement(s.trim());
        }
    }

    /**
     * Increments the own-archive counter at most once per dialog: eigenArchivN is set once it
     * has counted (or in the constructor, if the own archive was selected at start). The prefs
     * row is matched by the localized archive name, so the stored keyword must equal that text.
     */
    public void saveArchivN() {
        if (!eigenArchivN) { 
            // Only a selected item starting with the own-archive text counts; the prompt and the
            // other locations do nothing.
            if (((String) WahlStandort.getSelectedItem()).startsWith(resourceBundle.getString("Desc_Eigenes_Archiv"))) {
                try {
                    PrepStat = JSynapsen.serverConnection.prepareStatement("UPDATE prefs SET ArchivN = ArchivN + 1 WHERE keyword = ?");
                    PrepStat.setString(1, resourceBundle.getString("Desc_Eigenes_Archiv"));
                    // The flag is set after the update has run, even if no row matched; on
                    // SQLException it stays false, and a later call tries again.
                    PrepStat.executeUpdate();
                    PrepStat.close();
                    eigenArchivN = true;
                } catch (SQLException e) {
                    System.err.println(e.getMessage());
                }
            }
        }
    }
    /**
     * The diagonal table t (name at [i][i], address at [i][i + 1]) with row i made wide enough
     * for both; the table grows with the rows. Also used for JImport's tables.
     */
    static String[][] mitZeile(String[][] t, int i) {
        // Grows the outer array only when i reaches its length: at i = 150 it becomes 300 rows
        // long, with rows 0 to 149 kept.
        if (i == t.length) t = Arrays.copyOf(t, 2 * i);
        // Row i is replaced by an array of i + 2 cells, so that column i + 1 exists: row 3 gets 5
        // cells, holding [3][3] and [3][4]. Whatever the row held before is dropped.
        t[i] = new String[i + 2];
        return t;
    }

    public void setLibrary() {
        try {
            // Loads every prefs row whose project is "library"; with no ORDER BY, the items come
            // in whatever order the database returns.
            PrepStat = JSynapsen.serverConnection.prepareStatement("SELECT keyword,address,ArchivN FROM prefs WHERE project = ?");
            PrepStat.setString(1, "library");
            rs = PrepStat.executeQuery();
            // Row 0 stays empty so that row i lines up with combo item i, which sits after the
            // prompt at index 0. The table grows with the rows, and row i is made wide enough for
            // column i + 1.
            Libs = new String[150][150];
            // Adding the prompt to the empty combo selects it and fires a SELECTED event, which
            // WahlStandChange ignores.
            WahlStandort.addItem(resourceBundle.getString("Desc_Standort_waehlen"));
            int i = 1;
            while (rs.next()) {
                Libs = mitZeile(Libs, i);
                Libs[i][i] = rs.getString(1);
                WahlStandort.addItem(Libs[i][i]);
                Libs[i][i + 1] = rs.getString(2);

                // For the row named like the own archive (ignoring case), the ArchivN count is
                // appended to the address after a space: address "Shelf" with ArchivN 12 becomes
                // "Shelf 12", which WahlStandChange later puts into FeldStandort.
                if (Libs[i][i].equalsIgnoreCase(resourceBundle.getString("Desc_Eigenes_Archiv"))) {
                    Libs[i][i + 1] = Libs[i][i + 1] + " " + rs.getString(3);
                }

                i++;
            }
            rs.close();
            PrepStat.close();
        } catch (SQLException e) {
            System.err.println(e.getMessage());
        }

    }

    /**
     * Loads the rows whose project is "publisher" into Verlage and WahlVerlag, sorted by keyword.
     * Uses the same diagonal layout, growing with the rows, as Libs.
     */
    public void setPublisher() {
        try {
            PrepStat = JSynapsen.serverConnection.prepareStatement("SELECT keyword,address FROM prefs WHERE project = ? ORDER BY keyword");
            PrepStat.setString(1, "publisher");
            // A local ResultSet, which shadows the field rs.
            ResultSet rs = PrepStat.executeQuery();
            Verlage = new String[150][150];
            // Verlage must exist before this line: adding the first item to the empty combo
            // selects it, which runs WahlVerlagChange with index 0 and reads Verlage row 0.
            WahlVerlag.addItem(resourceBundle.getString("Desc_Verlag_waehlen"));
            int i = 1;
            while (rs.next()) {
                Verlage = mitZeile(Verlage, i);
                Verlage[i][i] = rs.getString(1);
                WahlVerlag.addItem(Verlage[i][i]);
                Verlage[i][i + 1] = rs.getString(2);
                i++;
            }
            rs.close();
            PrepStat.close();
        } catch (SQLException e) {
            System.err.println(e.getMessage());
        }
    }

    /**
     * Locations first, then publishers. The constructor calls it once; a second call would append
     * all items to both combos again.
     */
    public void setPubLibs() {
        setLibrary();
        setPublisher();
    }

    public void importBestand() {
        // Asks for the keyword of an existing card; Cancel returns null, and that case is only
        // logged.
        String inputValue = JSynapsen.Dialog.showInputDialog(this.getParent(), resourceBundle.getString("Desc_importierenden_Daten"), resourceBundle.getString("Desc_Daten_importieren"), JOptionPane.QUESTION_MESSAGE);
        if (inputValue == null) {
            System.out.println(resourceBundle.getString("Desc_Import_abgebrochen"));
        } else if (checkKey(inputValue)) {
                System.out.println("Import data: " + inputValue + "...");
                try {
                    // Columns by index: 1 type, 2 author, 3 title, 4 booktitle, 5 publisher, 6
                    // address, 7 series, 8 volume, 9 edition, 10 year, 11 editor, 12 journal, 13
                    // enumero, 14 annote, 15 month; the getString numbers below follow this list.
                    PrepStat = JSynapsen.serverConnection.prepareStatement("SELECT type,author,title,booktitle,publisher,address,series,volume,edition,year,editor,journal,enumero,annote,month FROM desc_biblio WHERE keyword = ?", ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
                    PrepStat.setString(1, inputValue);
                    ResultSet KeyHer = PrepStat.executeQuery();
                    // checkKey has just found the row, so first() is taken to land on it.
                    KeyHer.first();
                    // A local variable that shadows the field type, so importing does not change
                    // the type that gimmeLess and gimmeMore read.
                    String type = KeyHer.getString(1);
                    // An article maps journal to the publisher field, volume to series, enumero to
                    // volume, month to edition and annote to remarks; place, book title and editor
                    // are left untouched.
                    if (type.equalsIgnoreCase("ARTICLE")) {
                        FeldVerlag.setText(KeyHer.getString(12));
                        FeldReihe.setText(KeyHer.getString(8));
                        FeldBand.setText(KeyHer.getString(13));
                        FeldAuflage.setText(KeyHer.getString(15));
                        FeldBemerk.setText(KeyHer.getString(14));
                        FeldJahr.setText(KeyHer.getString(10));
                    } else {
                        // A book's own title becomes the book title of the new card; other types
                        // copy their booktitle column.
                        if (type.equalsIgnoreCase("BOOK")) {
                            FeldBuchtitel.setText(KeyHer.getString(3));
                        } else {
                            FeldBuchtitel.setText(KeyHer.getString(4));
                        }
                        FeldVerlag.setText(KeyHer.getString(5));
                        FeldVerOrt.setText(KeyHer.getString(6));
                        FeldReihe.setText(KeyHer.getString(7));
                        FeldBand.setText(KeyHer.getString(8));
                        FeldAuflage.setText(KeyHer.getString(9));
                        FeldJahr.setText(KeyHer.getString(10));
                        if (type.equalsIgnoreCase("BOOK")) {
                            String editor = KeyHer.getString(11);
                            // An editor longer than two characters counts as present and goes to
                            // FeldHg. Otherwise (also when it is NULL) the author branch below is
                            // taken.
                            if (editor != null && editor.length() > 2) {
                                FeldHg.setText(editor);
                                FeldAutor.requestFocus();
                            } else {
                                if (FeldAutor.getText().length() == 0) {
                                    // The author is copied only into an empty author field, so
                                    // an author already typed stays.
                                    FeldAutor.setText(KeyHer.getString(2));
                                }
                                FeldTitel.requestFocus();
                            }
                        } else {
                            // For types other than BOOK the editor is copied as it is, even when
                            // it is empty.
                            FeldHg.setText(KeyHer.getString(11));
                            FeldAutor.requestFocus();
                        }
                    }
                    PrepStat.close();
                    FeldTitel.requestFocus();
                } catch (SQLException e) {
                    System.err.println("An error occurred during the data retrieval!");
                }
            }
    }

    /**
     * Reports whether desc_biblio has a row with this keyword. The result of first() is not
     * checked: with no row there is no current row for getString, and the SQLException this raises
     * ends in the catch as false. Any other SQL failure is read as a missing card too.
     */
    public boolean checkKey(String kWort) {

        boolean exis = false;
        try {
            PrepStat = JSynapsen.serverConnection.prepareStatement("SELECT year FROM desc_biblio WHERE keyword = ?", ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
            PrepStat.setString(1, kWort);
            ResultSet KeyHer = PrepStat.executeQuery();
            KeyHer.first();
            KeyHer.getString(1);
            exis = true;
            PrepStat.close();
        } catch (SQLException e) {
            System.err.println("The card you've chosen doesn't exist!");
            exis = false;
        }
        return exis;
    }

    /**
     * Replaces lowercase ä, ö, ü and ß with ae, oe, ue and ss, so "müßig" becomes "muessig";
     * capital umlauts stay. replaceAll takes a regex, but these single letters match literally.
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

    /**
     * Derives a unique keyword, writes it back into FeldKeyword and disables the field; it returns
     * true in every case.
     */
    public boolean rightKeyword(String key) {
        // A colon that is not the first character, with AutorAn ticked, splits the key into author
        // and year: "meier:2001" gives the author "Meier, " and the year "2001". At most four
        // characters after the colon are taken.
        if (key.indexOf(":") > 0 && JSynapsen.Info.AutorAn.isSelected()) {
            FeldAutor.setText(key.substring(0, 1).toUpperCase() + key.substring(1, key.indexOf(":")) + ", ");
            FeldJahr.setText(key.substring(key.indexOf(":") + 1, Math.min(key.length(), key.indexOf(":") + 5)));
            // Umlauts are replaced only in this branch, after author and year have been filled
            // with the original letters.
            key = ohneUmlaute(key);
        }

        try {
            int pos = 0;
            PrepStat = JSynapsen.serverConnection.prepareStatement("SELECT keyword FROM desc_biblio WHERE keyword LIKE ?");
            // Narrows the search to keywords sharing the first two characters (the first one of a
            // key of one character).
            PrepStat.setString(1, key.substring(0, Math.min(2, key.length())) + "%");
            ResultSet KeyExists = PrepStat.executeQuery();
            // Counts existing keywords that contain the key, ignoring case: "meier:2001" counts
            // both "Meier:2001" and "meier:2001a", giving 2.
            while (KeyExists.next()) {
                if (KeyExists.getString(1).toLowerCase().indexOf(key.toLowerCase()) != -1) {
                    pos++;
                }
            }

            // The count picks the suffix letter: 1 gives "a", 2 gives "b", and so on up to 26
            // giving "z"; 0 or more than 26 leaves the key as it is. With the count of 2 above,
            // the key becomes "meier:2001b".
            switch (pos) {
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
            FeldKeyword.setText(key);
            // Disabling the field keeps the derived key fixed; KnopfSchlagAktion re-enables it
            // only when the field is empty.
            FeldKeyword.setEnabled(false);
            KeyExists.close();
            PrepStat.close();
        } catch (SQLException e) {
            System.err.println("A SQL-error occurred:\n" + e.getMessage());
        }
        return true;
    }

    /**
     * When showing, places the frame at locus first (locus is ignored when hiding); in both cases
     * focus is then requested for the keyword field.
     */
    public void setVisible(boolean b, Point locus) {
        if (b) {
            this.setLocation(locus);
        }

        super.setVisible(b);
        FeldKeyword.requestFocus();
    }

    /**
     * The indices point into the bundle's button texts, one set for language "de" and one for all
     * others. setDisplayedMnemonicIndex throws IllegalArgumentException for an index past the end
     * of the text, so the indices must change with the texts. They only mark a letter; addBindings
     * supplies the keys.
     */
    public void makeMnemonics() {
        if (JSynapsen.currentLocale.getLanguage().equalsIgnoreCase("de")) {
            KnopfSpeichern.setDisplayedMnemonicIndex(0);
            KnopfStichworte.setDisplayedMnemonicIndex(6);
            KnopfAbbruch.setDisplayedMnemonicIndex(4);
            KnopfBericht.setDisplayedMnemonicIndex(2);
            KnopfImport.setDisplayedMnemonicIndex(0);
        } else {
            KnopfSpeichern.setDisplayedMnemonicIndex(0);
            KnopfStichworte.setDisplayedMnemonicIndex(4);
            KnopfAbbruch.setDisplayedMnemonicIndex(4);
            KnopfBericht.setDisplayedMnemonicIndex(0);
            KnopfImport.setDisplayedMnemonicIndex(0);
        }
    }

    /**
     * Binds Cmd (on Mac OS X) or Ctrl with I, W, R and E to import, keywords, report and cancel.
     * Each keystroke maps to a name in the input map, and that name to an action object in the
     * action map, so both names must match.
     */
    public void addBindings() {
        int TastenQualifikation = 0;
        if (System.getProperty("os.name").equalsIgnoreCase("Mac OS X")) { 
            TastenQualifikation = KeyEvent.META_MASK;
        } else {
            TastenQualifikation = KeyEvent.CTRL_MASK;
               }

        KnopfPanel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_I, TastenQualifikation), "Import");
        KnopfPanel.getActionMap().put("Import", new KnopfImpAktion());

        KnopfPanel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_W, TastenQualifikation), "Stich");
        KnopfPanel.getActionMap().put("Stich", new KnopfStichAktion());

        KnopfPanel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_R, TastenQualifikation), "Bericht");
        KnopfPanel.getActionMap().put("Bericht", new KnopfBerAktion());

        KnopfPanel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_E, TastenQualifikation), "Abbrechen");
        KnopfPanel.getActionMap().put("Abbrechen", new KnopfAbbAktion());
    }

}
