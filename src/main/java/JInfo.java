import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * Info and settings dialog. It shows version, licence and the number of records, and holds the
 * settings kept in prefs: automatic author, quotation marks, footnote target, library location,
 * editor program, output file, text-archive root and the own-archive number. Every change is
 * stored at once through the save methods of JSynapsen. The main window builds it before
 * getPrefs, which writes the stored values into AnFuesse, AnFuehrer, AutorAn and the tooltips of
 * KnopfBibLoc and LabBibLoc; closing only hides it.
 */
public class JInfo extends JDialog {

    ResourceBundle messages = JSynapsen.messages;

    JSynapsen Vater;

    /**
     * The quote pairs of AnFuehrer, in the order of its items. Index 0 is the default.
     */
    static final String[][] ZEICHEN = { { "»«", "›‹" }, { "„“", "‚‘" }, { "“”", "‘’" }, { "«»", "‹›" } };

    /** Creates new form JInfo */
    public JInfo(JSynapsen parent, String version, String lizenz) {
        super(parent, false);
        Vater = parent;
        initComponents();
        LabVersion.setText(version);
        LabReg.setText(lizenz);
        // Packed once the labels have their texts; the count comes later on the event thread, so
        // its row gets the label text now.
        LabAnzahl.setText(messages.getString("Info_Datensaetze"));
        pack();

        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        setLocation((screenSize.width - getWidth()) / 2, (screenSize.height - getHeight()) / 2);
        FeldEditor.setText(JSynapsen.EdProg);
        FeldAusgabe.setText(JSynapsen.AusGabe);
        FeldEtRoot.setText(JSynapsen.leseEtRoot());
        FeldArchivN.setText(JSynapsen.getArchivN());
        actualizeAccount();
        if (System.getProperty("os.name").equalsIgnoreCase("Mac OS X")) {
            KnopfBibLoc.setContentAreaFilled(false);
            KnopfBib.setContentAreaFilled(false);
            KnopfPub.setContentAreaFilled(false);
            KnopfJour.setContentAreaFilled(false);
            KnopfDB.setContentAreaFilled(false);
            KnopfSchluss.setContentAreaFilled(false);
        }
    }

    private void initComponents() {
        jPanel1 = new JPanel();
        LabVersion = new JLabel();
        LabReg = new JLabel();
        LabAnzahl = new JLabel();
        AutorAn = new JCheckBox();
        AnFuehrer = new JComboBox();
        AnFuesse = new JComboBox();
        LabBibLoc = new JLabel();
        KnopfBibLoc = new JButton();
        FeldEditor = new JTextField(20);
        FeldAusgabe = new JTextField(20);
        FeldEtRoot = new JTextField(20);
        FeldArchivN = new JTextField(20);
        KnopfBib = new JButton();
        KnopfPub = new JButton();
        KnopfJour = new JButton();
        KnopfDB = new JButton();
        KnopfSchluss = new JButton();

        setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
        setTitle(messages.getString("Information"));
        setBackground(new Color(0, 128, 193));
        setResizable(false);

        jPanel1.setLayout(new GridBagLayout());
        jPanel1.setBackground(new Color(0, 128, 193));

        LabVersion.setForeground(Color.darkGray);
        addZeile(LabVersion, null, 0);
        LabReg.setForeground(Color.darkGray);
        addZeile(LabReg, null, 1);
        LabAnzahl.setForeground(Color.darkGray);
        addZeile(LabAnzahl, null, 2);
        addZeile(new JSeparator(), null, 3);

        AutorAn.setText(messages.getString("Info_AutoAutor"));
        AutorAn.setOpaque(false);
        AutorAn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                if (AutorAn.isSelected()) JSynapsen.setAutoAutor("true");
                else JSynapsen.setAutoAutor("false");
            }
        });
        addZeile(AutorAn, null, 4);

        // The item order is the index stored in prefs (project 'Quotes') and read by
        // changeQuoteMarks.
        for (int i = 0; i < ZEICHEN.length; i++) {
            AnFuehrer.addItem(ZEICHEN[i][0].charAt(0) + "Text" + ZEICHEN[i][0].charAt(1) + "  "
                    + ZEICHEN[i][1].charAt(0) + "Text" + ZEICHEN[i][1].charAt(1));
        }
        // Only a real change of the selection is stored: setSelectedIndex(-1) from getQuotes
        // gives no SELECTED event.
        AnFuehrer.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                if (evt.getStateChange() == ItemEvent.SELECTED) {
                    changeQuoteMarks();
                    Vater.saveQuotes();
                }
            }
        });
        addZeile(new JLabel(messages.getString("Info_Anfuehrung")), AnFuehrer, 5);

        // Item 0 is always there. JFootNoteInsertion and JWord remove the selected later item
        // when Writer or Word cannot be reached; the selection then moves and is stored.
        AnFuesse.addItem(messages.getString("Info_FN_Zwischenablage"));
        AnFuesse.addItem("OpenOffice/LibreOffice Writer");
        AnFuesse.addItem("MS Word");
        AnFuesse.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                if (evt.getStateChange() == ItemEvent.SELECTED) {
                    Vater.saveFn(AnFuesse.getSelectedIndex());
                }
            }
        });
        addZeile(new JLabel(messages.getString("Info_Fussnoten")), AnFuesse, 6);

        LabBibLoc.setText(messages.getString("Info_Bibliotheksort"));
        KnopfBibLoc.setText(messages.getString("Auswaehlen"));
        KnopfBibLoc.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                KnopfBibLocAktion(evt);
            }
        });
        addZeile(LabBibLoc, KnopfBibLoc, 7);

        // Text fields take effect on Enter and when they lose the focus.
        FeldEditor.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                saveEditor();
            }
        });
        FeldEditor.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                saveEditor();
            }
        });
        addZeile(new JLabel(messages.getString("Info_Editor")), FeldEditor, 8);

        FeldAusgabe.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                saveAusgabe();
            }
        });
        FeldAusgabe.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                saveAusgabe();
            }
        });
        addZeile(new JLabel(messages.getString("Info_Ausgabe")), FeldAusgabe, 9);

        FeldEtRoot.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                saveEtRoot();
            }
        });
        FeldEtRoot.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                saveEtRoot();
            }
        });
        addZeile(new JLabel(messages.getString("Info_Textarchiv")), FeldEtRoot, 10);

        FeldArchivN.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                saveArchivN();
            }
        });
        FeldArchivN.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                saveArchivN();
            }
        });
        addZeile(new JLabel(messages.getString("Info_ArchivN")), FeldArchivN, 11);
        addZeile(new JSeparator(), null, 12);

        // The mode strings are passed as literals: JStiche compares them with ==.
        KnopfBib.setText(messages.getString("KnopfStich_Bibliotheken_eingeben"));
        KnopfBib.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                new JStiche(Vater, "library", 300, 350, "bib", true).setVisible(true);
            }
        });
        KnopfPub.setText(messages.getString("KnopfStich_Verlage_eingeben"));
        KnopfPub.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                new JStiche(Vater, "publisher", 300, 350, "pub", true).setVisible(true);
            }
        });
        addZeile(KnopfBib, KnopfPub, 13);

        KnopfJour.setText(messages.getString("KnopfStich_Journal_eingeben"));
        KnopfJour.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                new JStiche(Vater, "journal", 300, 350, "jour", true).setVisible(true);
            }
        });
        KnopfDB.setText(messages.getString("DB_management"));
        KnopfDB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                new JDBSelect(Vater, true).setVisible(true);
            }
        });
        addZeile(KnopfJour, KnopfDB, 14);

        KnopfSchluss.setText(messages.getString("Label_Schliessen"));
        KnopfSchluss.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                setVisible(false);
            }
        });
        addZeile(KnopfSchluss, null, 15);

        getContentPane().add(jPanel1, BorderLayout.CENTER);
    }

    /**
     * Puts links into column 0 and rechts into column 1 of the given row. Without rechts the
     * component spans both columns and is centred.
     */
    private void addZeile(JComponent links, JComponent rechts, int zeile) {
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = zeile;
        gridBagConstraints.insets = new Insets(2, 6, 2, 6);
        if (rechts == null) {
            gridBagConstraints.gridwidth = 2;
            if (links instanceof JSeparator) gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        } else {
            gridBagConstraints.fill = GridBagConstraints.BOTH;
            gridBagConstraints.anchor = GridBagConstraints.WEST;
        }
        jPanel1.add(links, gridBagConstraints);
        if (rechts != null) {
            gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridx = 1;
            gridBagConstraints.gridy = zeile;
            gridBagConstraints.fill = GridBagConstraints.BOTH;
            gridBagConstraints.insets = new Insets(2, 6, 2, 6);
            jPanel1.add(rechts, gridBagConstraints);
        }
    }

    /**
     * Showing the dialog reads the own-archive number and the record count again: both change
     * while descriptions are saved.
     */
    public void setVisible(boolean b) {
        if (b) {
            FeldArchivN.setText(JSynapsen.getArchivN());
            actualizeAccount();
        }
        super.setVisible(b);
    }

    /**
     * Sets JSynapsen.quotes and inquotes from the selected index of AnFuehrer. Index 0 and -1
     * (nothing selected) keep the default pair »« ›‹.
     */
    public void changeQuoteMarks() {
        int i = AnFuehrer.getSelectedIndex();
        if (i < 0) i = 0;
        JSynapsen.quotes = ZEICHEN[i][0];
        JSynapsen.inquotes = ZEICHEN[i][1];
    }

    /**
     * Counts the records of desc_biblio again into JSynapsen.RecAnz and shows the number. It runs
     * on the import thread too, so it uses a statement of its own and sets the label on the event
     * thread.
     */
    public static void actualizeAccount() {
        try {
            PreparedStatement zaehler = JSynapsen.serverConnection.prepareStatement("SELECT COUNT(n_id) FROM desc_biblio");
            ResultSet rs = zaehler.executeQuery();
            rs.next();
            JSynapsen.RecAnz = rs.getInt(1);
            rs.close();
            zaehler.close();
        } catch (SQLException e) {
            System.out.println(JSynapsen.messages.getString("leseAmountProblem") + ": " + e.getMessage());
        }
        final String text = JSynapsen.messages.getString("Info_Datensaetze") + " " + JSynapsen.RecAnz;
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // The label exists once the dialog has been built.
                if (LabAnzahl != null) LabAnzahl.setText(text);
            }
        });
    }

    /**
     * Offers the library names of prefs (project 'library') in an editable list; the chosen or
     * typed name becomes JSynapsen.BibLocation, which the catalogue import looks for in the
     * holdings.
     */
    private void KnopfBibLocAktion(ActionEvent evt) {
        Vector namen = new Vector();
        try {
            PreparedStatement libs = JSynapsen.serverConnection.prepareStatement("SELECT keyword FROM prefs WHERE project = ? ORDER BY keyword");
            libs.setString(1, "library");
            ResultSet rs = libs.executeQuery();
            while (rs.next()) {
                namen.addElement(rs.getString(1));
            }
            rs.close();
            libs.close();
        } catch (SQLException e) {
            System.out.println(e.getMessage());
        }
        JComboBox wahl = new JComboBox(namen);
        wahl.setEditable(true);
        wahl.setSelectedItem(JSynapsen.BibLocation);
        int antwort = JOptionPane.showConfirmDialog(this, wahl, messages.getString("Info_Bibliotheksort"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
        if (antwort == JOptionPane.OK_OPTION && wahl.getSelectedItem() != null
                && wahl.getSelectedItem().toString().trim().length() > 0) {
            JSynapsen.BibLocation = wahl.getSelectedItem().toString().trim();
            Vater.saveBibLoc();
            KnopfBibLoc.setToolTipText(JSynapsen.BibLocation);
            LabBibLoc.setToolTipText(JSynapsen.BibLocation);
        }
    }

    private void saveEditor() {
        if (!FeldEditor.getText().trim().equals(JSynapsen.EdProg)) {
            JSynapsen.EdProg = FeldEditor.getText().trim();
            Vater.saveEditor();
        }
    }

    private void saveAusgabe() {
        if (!FeldAusgabe.getText().trim().equals(JSynapsen.AusGabe)) {
            JSynapsen.AusGabe = FeldAusgabe.getText().trim();
            Vater.saveAusgabe();
        }
    }

    private void saveEtRoot() {
        Vater.saveEtRoot(FeldEtRoot.getText().trim());
    }

    /**
     * saveArchivN needs a decimal integer; any other text is refused and the stored number shown
     * again.
     */
    private void saveArchivN() {
        String s = FeldArchivN.getText().trim();
        if (s.equals(JSynapsen.getArchivN())) return;
        try {
            Integer.parseInt(s);
            Vater.saveArchivN(s);
        } catch (NumberFormatException e) {
            // The stored number goes back into the field first, so the focus loss caused by the
            // message does not refuse the same text a second time.
            FeldArchivN.setText(JSynapsen.getArchivN());
            JOptionPane.showMessageDialog(this, messages.getString("Info_ArchivN_Fehler"), messages.getString("Hinweis_zur_Benutzung"), JOptionPane.WARNING_MESSAGE);
        }
    }

    private JPanel jPanel1;
    private JLabel LabVersion;
    private JLabel LabReg;
    private static JLabel LabAnzahl;
    JCheckBox AutorAn;
    JComboBox AnFuehrer;
    JComboBox AnFuesse;
    JLabel LabBibLoc;
    JButton KnopfBibLoc;
    private JTextField FeldEditor;
    private JTextField FeldAusgabe;
    private JTextField FeldEtRoot;
    private JTextField FeldArchivN;
    private JButton KnopfBib;
    private JButton KnopfPub;
    private JButton KnopfJour;
    private JButton KnopfDB;
    private JButton KnopfSchluss;
}
