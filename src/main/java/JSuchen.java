/*
 * Shows a search form for a literature database and runs the search in one of two ways: as SQL
 * against the local database connection held by JSynapsen, or as a Z39.50 query through a jafer
 * ZClient against one of four remote targets. The server chooser decides which fields are usable
 * and which path the search button takes. On the local path, sucheLokal builds an SQL string from
 * the filled fields, durchSuche turns the rows into a tree model, and a new JRegister window shows
 * it. On the remote path, sucheRemote configures the client, sends an XML query and hands the hit
 * count to JImport. makeRegister builds a full headword index tree letter by letter while a
 * JRegDialog shows progress, and the flag registriert caps how many rows the tree builders read.
 */
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.sql.Driver;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.border.SoftBevelBorder;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import org.jafer.exception.JaferException;
import org.jafer.query.QueryException;
import org.jafer.util.xml.DOMFactory;
import org.jafer.zclient.ZClient;

/**
 * Search window whose buttons, Enter-key focus chain and keyboard shortcuts all lead to the same
 * few handlers; form state such as etextSuche and the operator choosers is read directly by the
 * search methods.
 */
public class JSuchen extends JFrame {

	/**
	 * Progress dialog of the latest register build; every click on the register button replaces it
	 * with a new one.
	 */
	JRegDialog GesamtReg;
	
    public JTextField FeldAlles;
    public JTextField FeldAutor;
    public JTextField FeldHead;
    public JTextField FeldKey;
    public JTextField FeldReport;
    public JTextField FeldTitel;
    private JButton KnopfNeu;
    public JPanel KnopfPanel1;
    public JButton KnopfRegister;
    public JButton KnopfSchluss;
    public JButton KnopfSuche;
    public JLabel LabAlles;
    /**
     * Its selected label picks the column the author text is matched against; index 0 matches
     * author and editor together in sucheLokal.
     */
    public JComboBox LabAutor;
    public JComboBox LabHead;
    public JComboBox LabKey;
    public JLabel LabRange;
    public JComboBox LabReport;
    public JComboBox LabTitle;
    public JPanel ServerPanel;
    /**
     * Operator that joins the author clause to the next filled clause; indices 0, 1 and 2 map to
     * AND, OR and AND NOT.
     */
    public JComboBox Wahl1;
    public JComboBox Wahl2;
    public JComboBox Wahl3;
    public JComboBox Wahl4;
    /**
     * Index 0, the local entry, selects the SQL path; every other entry selects a remote target by
     * its name.
     */
    public JComboBox WahlServer;
    public JPanel jPanel;
    
    /**
     * Order matters: initComponents creates the widgets that every later step touches, and
     * makeItems must follow it because filling LabReport fires that chooser's item listener.
     * resourceBundle and Typo are set by their field initializers before this body runs, so
     * initComponents can already read the bundle.
     */
    public JSuchen (String sTitle, boolean reg) {
    	this.initComponents();
    	// On Mac OS X the four buttons are drawn without their filled content area.
    	if (System.getProperty("os.name").equalsIgnoreCase("Mac OS X")) {
    		KnopfSuche.setContentAreaFilled(false);
    		KnopfNeu.setContentAreaFilled(false);
    		KnopfRegister.setContentAreaFilled(false);
    		KnopfSchluss.setContentAreaFilled(false);
    	}
    	registriert = reg;
    	this.setTitle(sTitle);
    	// Replaces the size that pack chose at the end of initComponents with a fixed 480 by 210.
    	this.setSize(480, 210);
    	makeItems();
    	addBindings();
    	makeMnemonics();
    }

    /**
     * Lays out a grid with one row per search field. In rows 0 to 4, column 0 holds a column
     * chooser and column 1 a text field; rows 0 to 3 also have an operator chooser in column 2.
     * Row 5 is the all-fields search, row 6 the button bar spanning three columns, and the server
     * panel fills column 2 of rows 4 and 5.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        java.awt.GridBagConstraints gridBagConstraints;

        jPanel = new javax.swing.JPanel();
        FeldAutor = new javax.swing.JTextField();
        LabAutor = new javax.swing.JComboBox<>();
        Wahl1 = new javax.swing.JComboBox<>();
        FeldTitel = new javax.swing.JTextField();
        LabTitle = new javax.swing.JComboBox<>();
        Wahl2 = new javax.swing.JComboBox<>();
        FeldReport = new javax.swing.JTextField();
        LabReport = new javax.swing.JComboBox<>();
        Wahl3 = new javax.swing.JComboBox<>();
        FeldKey = new javax.swing.JTextField();
        LabKey = new javax.swing.JComboBox<>();
        Wahl4 = new javax.swing.JComboBox<>();
        FeldHead = new javax.swing.JTextField();
        LabHead = new javax.swing.JComboBox<>();
        LabAlles = new javax.swing.JLabel();
        FeldAlles = new javax.swing.JTextField();
        KnopfPanel1 = new javax.swing.JPanel();
        KnopfSuche = new javax.swing.JButton();
        KnopfNeu = new javax.swing.JButton();
        KnopfRegister = new javax.swing.JButton();
        KnopfSchluss = new javax.swing.JButton();
        ServerPanel = new javax.swing.JPanel();
        LabRange = new javax.swing.JLabel();
        WahlServer = new javax.swing.JComboBox<>();

        setFocusCycleRoot(false);
        setFont(new java.awt.Font("Verdana", Font.PLAIN, 10));
        // Frame key events go to panelKeyPressed. The frame receives them only while it holds
        // focus itself, so addBindings also registers the shortcuts in input maps that work from
        // any component.
        addKeyListener(new java.awt.event.KeyAdapter() {
            @Override
			public void keyPressed(KeyEvent evt) {
                formKeyPressed(evt);
            }
        });

        jPanel.setLayout(new java.awt.GridBagLayout());

        // The same blue is set on KnopfPanel1, so the button bar blends into the form.
        jPanel.setBackground(new java.awt.Color(0, 128, 193));
        jPanel.setDoubleBuffered(false);
        jPanel.setRequestFocusEnabled(false);
        FeldAutor.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                FeldAutor_actionPerformed(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 3, 0);
        jPanel.add(FeldAutor, gridBagConstraints);

        LabAutor.setOpaque(false);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        // A negative ipady shrinks the combo box's height by 4 pixels below its preferred height.
        gridBagConstraints.ipady = -4;
        gridBagConstraints.insets = new java.awt.Insets(5, 2, 0, 5);
        jPanel.add(LabAutor, gridBagConstraints);

        Wahl1.setOpaque(false);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.ipady = -4;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 2);
        jPanel.add(Wahl1, gridBagConstraints);

        FeldTitel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                FeldTitel_actionPerformed(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 3, 0);
        jPanel.add(FeldTitel, gridBagConstraints);

        LabTitle.setOpaque(false);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.ipady = -4;
        gridBagConstraints.insets = new java.awt.Insets(0, 2, 0, 5);
        jPanel.add(LabTitle, gridBagConstraints);

        Wahl2.setOpaque(false);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.ipady = -4;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 2);
        jPanel.add(Wahl2, gridBagConstraints);

        FeldReport.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                FeldReport_actionPerformed(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 3, 0);
        jPanel.add(FeldReport, gridBagConstraints);

        LabReport.setOpaque(false);
        // Switching between reading-report and e-text search enables or disables the other fields
        // through etexteSuchenAktion.
        LabReport.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                etexteSuchenAktion(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.ipady = -4;
        gridBagConstraints.insets = new java.awt.Insets(0, 2, 0, 5);
        jPanel.add(LabReport, gridBagConstraints);

        Wahl3.setOpaque(false);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.ipady = -4;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 2);
        jPanel.add(Wahl3, gridBagConstraints);

        FeldKey.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                FeldKey_actionPerformed(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 3, 0);
        jPanel.add(FeldKey, gridBagConstraints);

        LabKey.setOpaque(false);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.ipady = -4;
        gridBagConstraints.insets = new java.awt.Insets(0, 2, 0, 5);
        jPanel.add(LabKey, gridBagConstraints);

        Wahl4.setOpaque(false);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.ipady = -4;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 2);
        jPanel.add(Wahl4, gridBagConstraints);

        FeldHead.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                FeldHead_actionPerformed(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        jPanel.add(FeldHead, gridBagConstraints);

        LabHead.setOpaque(false);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.ipady = -4;
        gridBagConstraints.insets = new java.awt.Insets(0, 2, 0, 5);
        jPanel.add(LabHead, gridBagConstraints);

        LabAlles.setText(resourceBundle.getString("Label_In_allen_Feldern"));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 2);
        jPanel.add(LabAlles, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(2, 0, 0, 0);
        jPanel.add(FeldAlles, gridBagConstraints);

        // One row with any number of columns and 6 pixel gaps, so the four buttons get equal
        // widths.
        KnopfPanel1.setLayout(new java.awt.GridLayout(1, 0, 6, 0));

        KnopfPanel1.setBackground(new java.awt.Color(0, 128, 193));
        KnopfPanel1.setDoubleBuffered(false);
        KnopfPanel1.setRequestFocusEnabled(false);
        KnopfSuche.setText(resourceBundle.getString("Suchen"));
        KnopfSuche.setRequestFocusEnabled(false);
        KnopfSuche.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                KnopfSuche_actionPerformed(evt);
            }
        });

        KnopfPanel1.add(KnopfSuche);

        KnopfNeu.setText(resourceBundle.getString("KnopfSuche_Neue_Suche"));
        KnopfNeu.setRequestFocusEnabled(false);
        KnopfNeu.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                KnopfNeu_actionPerformed(evt);
            }
        });

        KnopfPanel1.add(KnopfNeu);

        KnopfRegister.setText(resourceBundle.getString("KnopfSuche_Register"));
        KnopfRegister.setRequestFocusEnabled(false);
        KnopfRegister.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                KnopfRegister_actionPerformed(evt);
            }
        });

        KnopfPanel1.add(KnopfRegister);

        // Gives the close button the mnemonic key C.
        KnopfSchluss.setMnemonic('c');
        KnopfSchluss.setText(resourceBundle.getString("Label_Schliessen"));
        KnopfSchluss.setRequestFocusEnabled(false);
        KnopfSchluss.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                KnopfSchluss_actionPerformed(evt);
            }
        });

        KnopfPanel1.add(KnopfSchluss);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.ipadx = 5;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        jPanel.add(KnopfPanel1, gridBagConstraints);

        ServerPanel.setLayout(new java.awt.BorderLayout());

        ServerPanel.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));
        ServerPanel.setOpaque(false);
        LabRange.setHorizontalAlignment(SwingConstants.CENTER);
        LabRange.setText("Server:");
        // Underlines the character at index 2 of "Server:", the same letter as the shortcut that
        // opens this list.
        LabRange.setDisplayedMnemonicIndex(2);
        ServerPanel.add(LabRange, java.awt.BorderLayout.NORTH);

        WahlServer.setFont(new java.awt.Font("Lucida Grande", Font.PLAIN, 10));
        // The first entry is the local database; the other four are the remote names that
        // initClient and the submit methods recognise. The model is set before the item listener
        // is added, so setting it does not call geaenderterEintrag.
        WahlServer.setModel(new DefaultComboBoxModel<>(new String[] { "Lokal", "gbv.de", "nebis.ch", "loc.gov",
            "bnf.fr" }));
        WahlServer.setOpaque(false);
        WahlServer.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                geaenderterEintrag(evt);
            }
        });

        ServerPanel.add(WahlServer, java.awt.BorderLayout.CENTER);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 3;
        gridBagConstraints.insets = new java.awt.Insets(0, 2, 0, 2);
        jPanel.add(ServerPanel, gridBagConstraints);

        getContentPane().add(jPanel, java.awt.BorderLayout.CENTER);

        pack();
    }//GEN-END:initComponents

    
    /**
     * LabReport index 0 searches reading reports together with the other fields. Any other index
     * switches to e-text search, where only the report field and its chooser stay enabled and
     * sucheLokal queries the etexte table. The listener fires for both the deselected and the
     * selected item of one change, so this runs twice, with the same outcome each time because it
     * reads the current selection.
     */
    private void etexteSuchenAktion (ItemEvent evt) {//GEN-FIRST:event_etexteSuchenAktion
    	if (LabReport.getSelectedIndex() == 0) {
    		FeldAutor.setEnabled(true);
    		FeldTitel.setEnabled(true);
    		LabAutor.setEnabled(true);
    		LabTitle.setEnabled(true);
    		Wahl1.setEnabled(true);
    		Wahl2.setEnabled(true);
    		Wahl3.setEnabled(true);
    		Wahl4.setEnabled(true);
    		LabAlles.setEnabled(true);
    		LabHead.setEnabled(true);
    		LabKey.setEnabled(true);
    		LabReport.setEnabled(true);
    		FeldAlles.setEnabled(true);
    		FeldHead.setEnabled(true);
    		FeldKey.setEnabled(true);
    		FeldReport.setEnabled(true);
    		LabAutor.setSelectedIndex(0);
    		LabTitle.setSelectedIndex(0);
    		FeldAutor.requestFocus();
    		etextSuche = false;
    	} else {
    		Wahl1.setEnabled(false);
    		Wahl2.setEnabled(false);
    		Wahl3.setEnabled(false);
    		Wahl4.setEnabled(false);
    		FeldAutor.setEnabled(false);
    		FeldTitel.setEnabled(false);
    		LabAutor.setEnabled(false);
    		LabTitle.setEnabled(false);
    		LabAlles.setEnabled(false);
    		LabHead.setEnabled(false);
    		LabKey.setEnabled(false);
    		LabReport.setEnabled(true);
    		FeldAlles.setEnabled(false);
    		FeldHead.setEnabled(false);
    		FeldKey.setEnabled(false);
    		FeldReport.setEnabled(true);
    		LabAutor.setSelectedIndex(0);
    		LabTitle.setSelectedIndex(0);
    		FeldReport.requestFocus();
    		etextSuche = true;
    	}
    }//GEN-LAST:event_etexteSuchenAktion

    private void geaenderterEintrag (ItemEvent evt) {//GEN-FIRST:event_geaenderterEintrag
    	// One change fires DESELECTED and SELECTED; only the second is acted on.
    	if (evt.getStateChange() != ItemEvent.SELECTED) return;
    	// The comparison is by identity; it matches because the combo model holds this same string
    	// literal, so the selected item is the very same String object.
    	if (WahlServer.getSelectedItem() == "Lokal") {
    		FeldAutor.setEnabled(true);
    		FeldTitel.setEnabled(true);
    		LabAutor.setEnabled(true);
    		LabTitle.setEnabled(true);
    		Wahl2.setEnabled(true);
    		Wahl3.setEnabled(true);
    		Wahl4.setEnabled(true);
    		LabAlles.setEnabled(true);
    		LabHead.setEnabled(true);
    		LabKey.setEnabled(true);
    		LabReport.setEnabled(true);
    		FeldAlles.setEnabled(true);
    		FeldHead.setEnabled(true);
    		FeldKey.setEnabled(true);
    		FeldReport.setEnabled(true);
    		LabAutor.setSelectedIndex(0);
    		LabTitle.setSelectedIndex(0);
    		// Restores the AND NOT entry that the remote branch removed, so Wahl1 has three
    		// entries again while the local database is chosen.
    		Wahl1.addItem(resourceBundle.getString("Label_nicht"));
    		Wahl1.setSelectedIndex(0);
    		// If e-text mode was active, resetting LabReport to index 0 also leaves it, through
    		// etexteSuchenAktion.
    		LabReport.setSelectedIndex(0);
    		FeldAutor.requestFocus();
    	} else {
    		FeldAutor.setEnabled(true);
    		FeldTitel.setEnabled(true);
    		LabAutor.setEnabled(true);
    		LabTitle.setEnabled(true);
    		// Remote queries use only the author field, the title field and Wahl1, so every other
    		// input is disabled.
    		Wahl2.setEnabled(false);
    		Wahl3.setEnabled(false);
    		Wahl4.setEnabled(false);
    		LabAlles.setEnabled(false);
    		LabHead.setEnabled(false);
    		LabKey.setEnabled(false);
    		LabReport.setEnabled(false);
    		FeldAlles.setEnabled(false);
    		FeldHead.setEnabled(false);
    		FeldKey.setEnabled(false);
    		FeldReport.setEnabled(false);
    		LabAutor.setSelectedIndex(0);
    		LabTitle.setSelectedIndex(0);
    		// Remote queries take only AND or OR, so the entry is removed. If it is already gone,
    		// as when moving from one remote server to another, removing it changes nothing. While
    		// a remote server is chosen, Wahl1 therefore holds only indices 0 and 1 for makeBoole.
    		Wahl1.removeItem(resourceBundle.getString("Label_nicht"));
    		FeldAutor.requestFocus();
    	}
    }//GEN-LAST:event_geaenderterEintrag

    /**
     * Forwards frame key events to panelKeyPressed; the printed line is console output only.
     */
    private void formKeyPressed(KeyEvent evt) {//GEN-FIRST:event_formKeyPressed
    	System.out.println("Hallo, geht doch!");
        panelKeyPressed(evt);
    }//GEN-LAST:event_formKeyPressed

    /**
     * Last field of the Enter chain; Enter here moves on to the search button.
     */
    private void FeldHead_actionPerformed(ActionEvent evt) {//GEN-FIRST:event_FeldHead_actionPerformed
    	KnopfSuche.requestFocus();
    }//GEN-LAST:event_FeldHead_actionPerformed

    private void FeldKey_actionPerformed(ActionEvent evt) {//GEN-FIRST:event_FeldKey_actionPerformed
    	FeldHead.requestFocus();
    }//GEN-LAST:event_FeldKey_actionPerformed

    private void FeldReport_actionPerformed(ActionEvent evt) {//GEN-FIRST:event_FeldReport_actionPerformed
    	FeldKey.requestFocus();
    }//GEN-LAST:event_FeldReport_actionPerformed

    /**
     * With a remote server chosen, the report, keyword and headword fields are disabled, so Enter
     * in the title field jumps straight to the search button.
     */
    private void FeldTitel_actionPerformed(ActionEvent evt) {//GEN-FIRST:event_FeldTitel_actionPerformed
    	if (WahlServer.getSelectedItem() == "Lokal") {
    		FeldReport.requestFocus();
    	} else {
    		KnopfSuche.requestFocus();
    	}
    }//GEN-LAST:event_FeldTitel_actionPerformed

    /**
     * Enter moves focus along the form: author, title, report, keyword, headword, then the search
     * button. The all-fields box has no such listener.
     */
    private void FeldAutor_actionPerformed(ActionEvent evt) {//GEN-FIRST:event_FeldAutor_actionPerformed
    	FeldTitel.requestFocus();
    }//GEN-LAST:event_FeldAutor_actionPerformed

    /**
     * Also reached through the Ctrl or Cmd plus S binding (KnopfSuchAktion) and through doClick
     * from panelKeyPressed.
     */
    private void KnopfSuche_actionPerformed(ActionEvent evt) {//GEN-FIRST:event_KnopfSuche_actionPerformed
    	// lokal oder auf dem gewählten Z39.50-Server suchen
    	if (WahlServer.getSelectedItem() == "Lokal") {
    		sucheLokal();
    	} else {
    		// The remote name is passed on; initClient and the submit methods choose their
    		// settings by it.
    		sucheRemote(WahlServer.getSelectedItem().toString());
    	}
    }//GEN-LAST:event_KnopfSuche_actionPerformed

    /**
     * Clears every text field and sets the four operators and LabKey to their first entries.
     * LabAutor, LabTitle, LabReport and the server choice keep their selections.
     */
    private void KnopfNeu_actionPerformed(ActionEvent evt) {//GEN-FIRST:event_KnopfNeu_actionPerformed
    	// Alle Felder auf Null? Alles klar!
    	FeldAlles.setText("");
    	FeldAutor.setText("");
    	FeldTitel.setText("");
    	FeldKey.setText("");
    	FeldReport.setText("");
    	FeldHead.setText("");
    	// Index 0 exists whether Wahl1 holds two entries (remote) or three (local).
    	Wahl1.setSelectedIndex(0);
    	Wahl2.setSelectedIndex(0);
    	Wahl3.setSelectedIndex(0);
    	Wahl4.setSelectedIndex(0);
    	LabKey.setSelectedIndex(0);
    	FeldAutor.requestFocus();
    }//GEN-LAST:event_KnopfNeu_actionPerformed

    /**
     * Runs on the event thread. The wait cursor stays until startFortschritt returns, and the
     * dialog is hidden right after that; GesamtReg keeps the newest dialog.
     */
    private void KnopfRegister_actionPerformed(ActionEvent evt) {//GEN-FIRST:event_KnopfRegister_actionPerformed
    	// Hier haben wir nun das Gesamtregister
    	this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		GesamtReg = new JRegDialog(this, false);
		GesamtReg.setVisible(true);
		GesamtReg.startFortschritt();
		GesamtReg.setVisible(false);
		this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }//GEN-LAST:event_KnopfRegister_actionPerformed

    private void KnopfSchluss_actionPerformed(ActionEvent evt) {//GEN-FIRST:event_KnopfSchluss_actionPerformed
    	// Die Suchmaske wird geschlossen.
		setVisible(false);
		dispose();
    }//GEN-LAST:event_KnopfSchluss_actionPerformed

    /**
     * Shared message bundle. Instance initializers run before the constructor body, so it is
     * already set when initComponents reads labels from it.
     */
    ResourceBundle resourceBundle = JSynapsen.messages;
    /**
     * Reused by makeSymbols, makeLetter and durchSuche; each call replaces the previous statement.
     */
    PreparedStatement SAnweisung;
    Driver dbDriver;
    /**
     * Set by the constructor. When false, makeSymbols and makeLetter read at most 21 rows each and
     * durchSuche at most 15.
     */
    boolean registriert;
    /**
     * Set by etexteSuchenAktion; when true, sucheLokal searches only the etexte table.
     */
    boolean etextSuche = false;
    /**
     * Font of the four operator choosers, applied in makeItems.
     */
    Font Typo = new Font ("Dialog", Font.PLAIN, 12);
    /**
     * Created anew by initClient on every remote search and then used by the submit methods,
     * showData and closeSession.
     */
    ZClient client;

    private void panelKeyPressed (KeyEvent evt) {//GEN-FIRST:event_panelKeyPressed
    	if (((evt.getKeyCode() == KeyEvent.VK_N) & ((evt.getModifiers() == KeyEvent.CTRL_MASK) | (evt.getModifiers() == KeyEvent.META_MASK)))) {
    		KnopfNeu.doClick(200);
    	} else if ((evt.getKeyCode() == KeyEvent.VK_R) & ((evt.getModifiers() == KeyEvent.CTRL_MASK) | (evt.getModifiers() == KeyEvent.META_MASK))) {
    		System.out.println("Geht");
    		WahlServer.requestFocus();
    		WahlServer.showPopup();
    	} else if ((evt.getKeyCode() == KeyEvent.VK_S) & ((evt.getModifiers() == KeyEvent.CTRL_MASK) | (evt.getModifiers() == KeyEvent.META_MASK))) {
    		KnopfSuche.doClick(200);
    	} else if((evt.getKeyCode() == KeyEvent.VK_I) & ((evt.getModifiers() == KeyEvent.CTRL_MASK) | (evt.getModifiers() == KeyEvent.META_MASK))) {
    		KnopfRegister.doClick(200);
    	} else if((evt.getKeyCode() == KeyEvent.VK_C) & ((evt.getModifiers() == KeyEvent.CTRL_MASK) | (evt.getModifiers() == KeyEvent.META_MASK))) {
    		KnopfSchluss.doClick(200);
    	}
    }//GEN-LAST:event_panelKeyPressed
    
    /**
     * Builds the branch for headwords that fall outside the letter prefixes, grouping rows the
     * same way as makeLetter. Rows arrive sorted descending and each node is inserted at index 0,
     * so the tree ends up ascending. For example, rows (b, y), (b, x), (a, z) give the children a
     * and b, with b holding x then y. A new headword node starts only when the headword changes,
     * which works because equal headwords are adjacent in the sorted result.
     */
    public DefaultMutableTreeNode makeSymbols() {
    	// Speichert den Rest der Schlagworte
    	DefaultMutableTreeNode Lroot= new DefaultMutableTreeNode(resourceBundle.getString("Symbole"));
    	try {
    		SAnweisung = JSynapsen.serverConnection.prepareStatement("SELECT headword, keyword FROM desc_conns WHERE (headword NOT BETWEEN 'A%' AND 'Z%') AND (headword NOT LIKE 'Z%') ORDER BY headword DESC, keyword DESC");
    		ResultSet SuchA = SAnweisung.executeQuery();
    		// The first row is read without checking what next() returned. On an empty result
    		// getString throws SQLException, and the catch adds the message node instead of any
    		// headword.
    		SuchA.next();
    		String w2 = SuchA.getString(1);
    		String w3 = SuchA.getString(2);
    		DefaultMutableTreeNode sw = new DefaultMutableTreeNode(w2);
    		Lroot.insert(sw, 0);
    		sw.insert(new DefaultMutableTreeNode(w3), 0);
    		if (registriert) {
    			while (SuchA.next()) {
    				w2 = SuchA.getString(1);
    				w3 = SuchA.getString(2);
    				if (!sw.getUserObject().equals(w2)) {
    					sw = new DefaultMutableTreeNode(w2);
    					Lroot.insert(sw, 0);
    			} 	sw.insert(new DefaultMutableTreeNode(w3), 0);
    			}
    		} else {
    			boolean ff = true;
    			// In unregistered use, at most 20 further rows are read, so 21 pairs in all; once
    			// next() returns false, the remaining turns of the loop do nothing.
    			for (int i = 0; i != 20; i++) {
    				ff = SuchA.next();
    				if (ff) {
    					w2 = SuchA.getString(1);
    					w3 = SuchA.getString(2);
    					if (!sw.getUserObject().equals(w2)) {
    						sw = new DefaultMutableTreeNode(w2);
    						Lroot.insert(sw, 0);
    					}
    					sw.insert(new DefaultMutableTreeNode(w3), 0);
    			}	}
    		}
    		SuchA.close();
    	} catch (SQLException e) {
    			// Any SQL failure, including an empty result, leaves a single node with the
    			// Besser_registrieren text under the root.
    			Lroot.insert(new DefaultMutableTreeNode(resourceBundle.getString("Besser_registrieren")), 0);
    	}
    	return Lroot;
    }
    
    /**
     * Collects every headword and keyword pair whose headword starts with l (for example the
     * pattern "M%" for l = "M") into a node labelled l. Grouping, ordering and row limits work as
     * in makeSymbols.
     */
    public DefaultMutableTreeNode makeLetter(String l) {
    	// l: Der jeweilige Buchstabe
   		DefaultMutableTreeNode Lroot= new DefaultMutableTreeNode(l);
    	try {
    		SAnweisung = JSynapsen.serverConnection.prepareStatement("SELECT headword, keyword FROM desc_conns WHERE headword LIKE ? ORDER BY headword DESC, keyword DESC");
    		// The prefix is bound as a parameter, so quotes in l need no escaping.
    		SAnweisung.setString(1, l + "%");
    		ResultSet SuchA = SAnweisung.executeQuery();
    		SuchA.next();
    		String w2 = SuchA.getString(1);
    		String w3 = SuchA.getString(2);
    		DefaultMutableTreeNode sw = new DefaultMutableTreeNode(w2);
    		Lroot.insert(sw, 0);
    		sw.insert(new DefaultMutableTreeNode(w3), 0);
    		if (registriert) {
    			while (SuchA.next()) {
    				w2 = SuchA.getString(1);
    				w3 = SuchA.getString(2);
    				if (!sw.getUserObject().equals(w2)) {
    					sw = new DefaultMutableTreeNode(w2);
    					Lroot.insert(sw, 0);
    			} 	sw.insert(new DefaultMutableTreeNode(w3), 0);
    			}
    		} else {
    			boolean ff = true;
    			for (int i = 0; i != 20; i++) {
    				ff = SuchA.next();
    				if (ff) {
    					w2 = SuchA.getString(1);
    					w3 = SuchA.getString(2);
    					if (!sw.getUserObject().equals(w2)) {
    						sw = new DefaultMutableTreeNode(w2);
    						Lroot.insert(sw, 0);
    					}
    					sw.insert(new DefaultMutableTreeNode(w3), 0);
    			}	}
    		}
    		SuchA.close();
    	} catch (SQLException e) {
    			Lroot.insert(new DefaultMutableTreeNode(resourceBundle.getString("Besser_registrieren")), 0);
    	}
    	return Lroot;
    }
    
    /**
     * Inserts the letters from Z back to A, each at index 0, and the symbols branch last, so the
     * root shows the symbols branch first and then A to Z. After each letter the progress value
     * grows by 4, up to 92 for D. It then rises in smaller steps, 95, 98 and 99, and reaches 100
     * once the symbols branch is in.
     */
    public DefaultTreeModel makeRegister() {
		this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		DefaultMutableTreeNode root = new DefaultMutableTreeNode(resourceBundle.getString("Gesamt-Register"));
		DefaultTreeModel treeModel = new DefaultTreeModel(root);
		
    	treeModel.insertNodeInto(makeLetter("Z"), root, 0);
		JRegDialog.incFortschritt(4);
    	treeModel.insertNodeInto(makeLetter("Y"), root, 0);
		JRegDialog.incFortschritt(8);
    	treeModel.insertNodeInto(makeLetter("X"), root, 0);
		JRegDialog.incFortschritt(12);
    	treeModel.insertNodeInto(makeLetter("W"), root, 0);
		JRegDialog.incFortschritt(16);
    	treeModel.insertNodeInto(makeLetter("V"), root, 0);
		JRegDialog.incFortschritt(20);
    	treeModel.insertNodeInto(makeLetter("U"), root, 0);
		JRegDialog.incFortschritt(24);
    	treeModel.insertNodeInto(makeLetter("T"), root, 0);
		JRegDialog.incFortschritt(28);
    	treeModel.insertNodeInto(makeLetter("S"), root, 0);
		JRegDialog.incFortschritt(32);
    	treeModel.insertNodeInto(makeLetter("R"), root, 0);
		JRegDialog.incFortschritt(36);
    	treeModel.insertNodeInto(makeLetter("Q"), root, 0);
		JRegDialog.incFortschritt(40);
    	treeModel.insertNodeInto(makeLetter("P"), root, 0);
		JRegDialog.incFortschritt(44);
    	treeModel.insertNodeInto(makeLetter("O"), root, 0);
		JRegDialog.incFortschritt(48);
    	treeModel.insertNodeInto(makeLetter("N"), root, 0);
		JRegDialog.incFortschritt(52);
    	treeModel.insertNodeInto(makeLetter("M"), root, 0);
		JRegDialog.incFortschritt(56);
    	treeModel.insertNodeInto(makeLetter("L"), root, 0);
		JRegDialog.incFortschritt(60);
    	treeModel.insertNodeInto(makeLetter("K"), root, 0);
		JRegDialog.incFortschritt(64);
    	treeModel.insertNodeInto(makeLetter("J"), root, 0);
		JRegDialog.incFortschritt(68);
    	treeModel.insertNodeInto(makeLetter("I"), root, 0);
		JRegDialog.incFortschritt(72);
    	treeModel.insertNodeInto(makeLetter("H"), root, 0);
		JRegDialog.incFortschritt(76);
    	treeModel.insertNodeInto(makeLetter("G"), root, 0);
		JRegDialog.incFortschritt(80);
    	treeModel.insertNodeInto(makeLetter("F"), root, 0);
		JRegDialog.incFortschritt(84);
    	treeModel.insertNodeInto(makeLetter("E"), root, 0);
		JRegDialog.incFortschritt(88);
    	treeModel.insertNodeInto(makeLetter("D"), root, 0);
		JRegDialog.incFortschritt(92);
    	treeModel.insertNodeInto(makeLetter("C"), root, 0);
		JRegDialog.incFortschritt(95);
    	treeModel.insertNodeInto(makeLetter("B"), root, 0);
		JRegDialog.incFortschritt(98);
    	treeModel.insertNodeInto(makeLetter("A"), root, 0);
		JRegDialog.incFortschritt(99);
    	treeModel.insertNodeInto(makeSymbols(), root, 0);
		JRegDialog.incFortschritt(100);
		this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		return treeModel;
    }
    
    /**
     * Runs query and turns its first column into leaves under a root labelled with the search
     * text. In spezial mode the second column must equal 2, so only keywords counted twice by the
     * count query from sucheLokal, that is linked to both headwords, are kept. Leaves are inserted
     * at index 0, so the descending SQL order is shown ascending.
     */
    public DefaultTreeModel durchSuche(String query, String sTitle, boolean spezial) {
    	DefaultMutableTreeNode root = new DefaultMutableTreeNode(resourceBundle.getString("Suche_nach")+sTitle+"'");
    	DefaultTreeModel treeModel = new DefaultTreeModel(root);
    	try {
    		SAnweisung = JSynapsen.serverConnection.prepareStatement(query);
    		ResultSet SuchA = SAnweisung.executeQuery();
    		if (registriert) {
    			while (SuchA.next()) {
    				if (spezial) {
    					if (SuchA.getInt(2) == 2) {
    						treeModel.insertNodeInto(new DefaultMutableTreeNode(SuchA.getString(1)), root, 0);
    				}	} else 
    				treeModel.insertNodeInto(new DefaultMutableTreeNode(SuchA.getString(1)), root, 0);
    			}
    		} else {
    			boolean ff = true;
    			// In unregistered use, at most 15 rows are read. In spezial mode, rows whose count
    			// is not 2 still use up this quota, so fewer than 15 leaves may appear.
    			for (int i = 0; i != 15; i++) {
    				ff = SuchA.next();
    				if (ff) {
    					if (spezial) {
        					if (SuchA.getInt(2) == 2) {
        						treeModel.insertNodeInto(new DefaultMutableTreeNode(SuchA.getString(1)), root, 0);
    						}
    					} else treeModel.insertNodeInto(new DefaultMutableTreeNode(SuchA.getString(1)), root, 0);
    			}	}
    		}
    		SuchA.close();
    	} catch (SQLException e) { 
    		System.out.println("SQL/Schleifen-Einpack-Fehler: "+e.getMessage());
    		// No leaf is added: an empty result ends in the no-result message.
    	}
    	return treeModel;
    }
    
    /**
     * Moves any non-positive coordinate to 10 and changes the given Point itself; for example,
     * (-5, 300) becomes (10, 300).
     */
    public Point correctLocus (Point p) {
    	if (p.x <= 0) {
    		p.x = 10;
    	}
    	if (p.y <= 0) {
    		p.y = 10;
    	}
    	return p;
    }
    
    /**
     * The location is applied only when showing; focus is requested for the author field in both
     * cases.
     */
    public void setVisible(boolean b, Point locus) {
    	if (b) {
    		this.setLocation(correctLocus(locus));
    	}
    	super.setVisible(b);
    	FeldAutor.requestFocus();
    }
    
    /**
     * Maps a Wahl index to the SQL operator that sucheLokal appends after a clause: 0 gives AND, 1
     * OR, 2 AND NOT, and any other index an empty string.
     */
    public String getOperator (int i) { 
    	String s = "";
		switch (i){
			case 0 : s = "AND"; break;
			case 1 : s = "OR"; break;
			case 2 : s = "AND NOT"; break;
		}
		return s;
    }

    /**
     * Makes text comparable for the remote servers: lower case, umlauts without the dots, ß as
     * "ss". For example, "Größe" becomes "grosse". Other accented letters pass through unchanged.
     * &, < and > are escaped, since the text goes into the XML of the remote query.
     */
    private String filterUmlaute (String s) {
    	// Lower-casing first also maps capital umlauts; for example, "Ü" becomes "ü" and then "u".
    	s = s.toLowerCase();
    	s = s.replace('\u00fc', 'u');
    	s = s.replace('\u00e4', 'a');
    	s = s.replace('\u00f6', 'o');
    	if (!System.getProperty("java.version").startsWith("1.4")) {
    		// String.replace(CharSequence, CharSequence) gibt es erst ab Java 5
    		s = s.replace("\u00df", "ss");
    	}
    	// & must be replaced first; if it came later, the & inside "&lt;" would turn that into
    	// "&amp;lt;".
    	s = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    	return s;
    }

    /**
     * Example: O'Brien becomes O''Brien, so the quote cannot end the '...' literal that sucheLokal
     * builds around the text.
     */
    private String sqlText (String s) {
    	// einfache Anführungszeichen für SQL-Literale verdoppeln
    	return s.replace("'", "''");
    }
    
    /**
     * Turns a localized chooser label back into the column name that sucheLokal puts into its
     * clauses, comparing against bundle texts like those makeItems puts into the choosers. A label
     * that matches none gives an empty string. Label_Person, index 0 of LabAutor, has no entry
     * here because sucheLokal handles that index itself.
     */
    public String getColName (String label) {
    	String s = "";
		if (label.equals(resourceBundle.getString("Label_Autor"))) {
			s = "author"; 
		} else if (label.equals(resourceBundle.getString("Desc_Titel"))) {
			s = "title";
        } else if (label.equals(resourceBundle.getString("Desc_Herausgeber"))) {
        	s = "editor";
        } else if (label.equals(resourceBundle.getString("Label_Lektuerebericht"))) {
        	s = "report";
    	} else if (label.equals(resourceBundle.getString("List_El_Textarchiv"))) {
        	s = "etext";
        } else if (label.equals(resourceBundle.getString("Desc_Schluesselwort"))) {
        	s = "keyword";
        } else if (label.equals(resourceBundle.getString("Label_Schlagwort"))) {
        	s = "con.headword";
        }
        return s;
    }
    
    /**
     * The item order is part of the contract: sucheLokal and etexteSuchenAktion test indices, so
     * LabAutor 0 means any person, LabKey 1 means headword, and the Wahl entries must stay in the
     * order AND, OR, NOT to match getOperator and makeBoole. LabAutor and LabTitle must be filled
     * before LabReport. The first item added to LabReport becomes selected and fires
     * etexteSuchenAktion, whose setSelectedIndex(0) calls on LabAutor and LabTitle would throw if
     * those were still empty.
     */
    public void makeItems() {
    	LabAutor.addItem(resourceBundle.getString("Label_Person"));
    	LabAutor.addItem(resourceBundle.getString("Label_Autor"));
    	LabAutor.addItem(resourceBundle.getString("Desc_Herausgeber"));
    	LabAutor.addItem(resourceBundle.getString("Desc_Titel"));
    	LabAutor.setSelectedIndex(0);
    	
    	LabTitle.addItem(resourceBundle.getString("Desc_Titel"));
    	LabTitle.addItem(resourceBundle.getString("Label_Autor"));
    	LabTitle.setSelectedIndex(0);
    	
    	LabReport.addItem(resourceBundle.getString("Label_Lektuerebericht"));
    	LabReport.addItem(resourceBundle.getString("Label_El_Textarchiv"));
    	LabReport.setSelectedIndex(0);
    	
    	LabKey.addItem(resourceBundle.getString("Desc_Schluesselwort"));
    	LabKey.addItem(resourceBundle.getString("Label_Schlagwort"));
    	LabKey.setSelectedIndex(0);
    	
    	LabHead.addItem(resourceBundle.getString("Label_Schlagwort"));
    	LabHead.setSelectedIndex(0);
    	
    	Wahl1.addItem(resourceBundle.getString("Label_und"));
    	Wahl1.addItem(resourceBundle.getString("Label_oder"));
    	Wahl1.addItem(resourceBundle.getString("Label_nicht"));
    	Wahl1.setSelectedIndex(0);
    	Wahl1.setFont(Typo);
    	
    	Wahl2.addItem(resourceBundle.getString("Label_und"));
    	Wahl2.addItem(resourceBundle.getString("Label_oder"));
    	Wahl2.addItem(resourceBundle.getString("Label_nicht"));
    	Wahl2.setSelectedIndex(0);
    	Wahl2.setFont(Typo);
    	
    	Wahl3.addItem(resourceBundle.getString("Label_und"));
    	Wahl3.addItem(resourceBundle.getString("Label_oder"));
    	Wahl3.addItem(resourceBundle.getString("Label_nicht"));
    	Wahl3.setSelectedIndex(0);
    	Wahl3.setFont(Typo);
    	
    	Wahl4.addItem(resourceBundle.getString("Label_und"));
    	Wahl4.addItem(resourceBundle.getString("Label_oder"));
    	Wahl4.addItem(resourceBundle.getString("Label_nicht"));
    	Wahl4.setSelectedIndex(0);
    	Wahl4.setFont(Typo);
    }

    /**
     * Only underlines a character of each button text; the keys themselves come from addBindings
     * and the frame key listener. The indices point into the localized texts, so the German texts
     * get other positions. The catch ignores the IllegalArgumentException that
     * setDisplayedMnemonicIndex throws when an index lies past the end of a text.
     */
    public void makeMnemonics () {
    	KnopfSuche.setDisplayedMnemonicIndex(0);
    	KnopfNeu.setDisplayedMnemonicIndex(0);
    	KnopfRegister.setDisplayedMnemonicIndex(0);
    	KnopfSchluss.setDisplayedMnemonicIndex(4);
    	// Mnemonics für Deutsch austauschen
    	if (JSynapsen.currentLocale.getLanguage().equalsIgnoreCase("de")) {
    		try {
    			KnopfSchluss.setDisplayedMnemonicIndex(5);
    			KnopfRegister.setDisplayedMnemonicIndex(3);
    		} catch (Exception e) {}
    	}    	
    }

    /**
     * Builds one SQL string from the form and shows its result tree in a new JRegister window.
     * Three cases are checked in order. E-text mode searches the etexte table with the report
     * text. A non-empty all-fields box is matched against thirteen columns of desc_biblio, and the
     * other fields are ignored. Otherwise each filled field adds one clause.
     */
    private void sucheLokal() {
		// suchen in der lokalen Datenbank
    	boolean spezial = false;
		this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		// Ends up holding the text of the last filled field handled, and labels the result root;
		// in e-text mode it stays empty.
		String sTitle = "";
		String query = "SELECT keyword FROM desc_biblio bib WHERE ";
		String query1 = "";
		String query2 = "";
		String query3 = "";
		String query4 = "";
		String query5 = "";
		String query6 = "";
		if (etextSuche) {
			query = "SELECT keyword FROM etexte WHERE texte LIKE '%" + sqlText(FeldReport.getText()) + "%'";
		} else {
			// Suche in allen Feldern
			if (!FeldAlles.getText().equals("")) {
				sTitle = FeldAlles.getText();
				query = "SELECT bib.keyword FROM desc_biblio bib "
						+ "WHERE (bib.keyword LIKE '%" + sqlText(sTitle) + "%') "
						+ "OR (bib.author LIKE '%" + sqlText(sTitle) + "%') "
						+ "OR (bib.editor LIKE '%" + sqlText(sTitle) + "%') "
						+ "OR (bib.title LIKE '%" + sqlText(sTitle) + "%') "
						+ "OR (bib.booktitle LIKE '%" + sqlText(sTitle) + "%') "
						+ "OR (bib.journal LIKE '%" + sqlText(sTitle) + "%') "
						+ "OR (bib.publisher LIKE '%" + sqlText(sTitle) + "%') "
						+ "OR (bib.series LIKE '%" + sqlText(sTitle) + "%') "
						+ "OR (bib.url LIKE '%" + sqlText(sTitle) + "%') "
						+ "OR (bib.annote LIKE '%" + sqlText(sTitle) + "%') "
						+ "OR (bib.location LIKE '%" + sqlText(sTitle) + "%') "
						+ "OR (bib.bericht LIKE '%" + sqlText(sTitle) + "%') "
						+ "OR (bib.report LIKE '%" + sqlText(sTitle) + "%') "
						+ "ORDER BY bib.keyword DESC";
				System.out.println("Search everything with: " + query);
			
			} else {
	    	// Autor
			if (!FeldAutor.getText().equals("")) {
				sTitle = FeldAutor.getText();
				// alle Personennamen
				if (LabAutor.getSelectedIndex() == 0) {
					// Every clause ends with its operator, which links it to the next filled
					// clause; the operator left dangling after the last clause is cut off further
					// down.
					query1 = " ((author LIKE '%" + sqlText(sTitle) + "%') "
							+ "OR (editor LIKE '%" + sqlText(sTitle) + "%')) " 
							+ getOperator(Wahl1.getSelectedIndex());
				// gewählte Spalte
				} else {
					query1 = " (" + getColName(LabAutor.getSelectedItem().toString())
						+" LIKE '%" + sqlText(sTitle) + "%') " 
						+ getOperator(Wahl1.getSelectedIndex());
				}
			}
	    	// Titel
			if (!FeldTitel.getText().equals("")) {
				query2 = " (" + getColName(LabTitle.getSelectedItem().toString())
					+" LIKE '%" + sqlText(FeldTitel.getText()) + "%') " + getOperator(Wahl2.getSelectedIndex());
				sTitle = FeldTitel.getText();
			}
	    	// Bericht des Lesers
			if (!FeldReport.getText().equals("")) {
				query3 = " (" + getColName(LabReport.getSelectedItem().toString())
					+" LIKE '%" + sqlText(FeldReport.getText()) + "%') " + getOperator(Wahl3.getSelectedIndex());
				sTitle = FeldReport.getText();
			}
	    	// Schlüsselwörter
			if (!FeldKey.getText().equals("")) {
	    	// Benutzereingabe der Schlagworte
				if ((LabKey.getSelectedIndex() == 1)
				  & (Wahl4.getSelectedIndex() == 0)
				  & (!FeldHead.getText().equals(""))) {
					// Headword chooser, AND and a headword given: the query counts, per keyword,
					// how many of the two texts from FeldHead and FeldKey appear among its
					// headwords, and durchSuche keeps the keywords whose count is 2. Here the
					// texts are matched exactly with IN, not with LIKE.
					spezial = true;
					query = "SELECT keyword, count(headword) as cnt FROM desc_conns WHERE " 
						+ "headword in ('" + sqlText(FeldHead.getText()) + "', '"+ sqlText(FeldKey.getText())
						+ "') group by keyword order by keyword desc";
					sTitle = FeldHead.getText() + " AND " + FeldKey.getText();
				} else if (LabKey.getSelectedIndex() == 1) {
					// Headword chooser with OR or NOT: the keyword text is matched as a headword
					// pattern in desc_conns.
					query = "SELECT DISTINCT con.keyword FROM desc_conns con WHERE";
					query5 = " (" + getColName(LabHead.getSelectedItem().toString())
						+" LIKE '%" + sqlText(FeldKey.getText()) + "%') ";
					sTitle = FeldKey.getText();
				} else {	
					query4 = " (" + getColName(LabKey.getSelectedItem().toString()) + " LIKE '%" + sqlText(FeldKey.getText()) + "%') "
						+ getOperator(Wahl4.getSelectedIndex());
					sTitle = FeldKey.getText();
				}
			}
	    	// Schlagwort
			if (!FeldHead.getText().equals("")) {
				// With the headword chooser and OR, both texts are matched in one OR clause. With
				// AND, the spezial query above is already built, and LabKey is only reset to its
				// first entry, a change that stays visible in the form.
				if ((LabKey.getSelectedIndex() == 1)
				  && (Wahl4.getSelectedIndex() <= 1)
				  && (!FeldHead.getText().equals(""))) {
					if ((LabKey.getSelectedIndex() == 1)
					  && (Wahl4.getSelectedIndex() == 1)
					  && (!FeldHead.getText().equals(""))) {
						query = "SELECT DISTINCT con.keyword FROM desc_conns con WHERE";
						query5 = " (con.headword LIKE '%" + sqlText(FeldHead.getText()) +"%' OR " 
							+ getColName(LabKey.getSelectedItem().toString()) + " LIKE '%" + sqlText(FeldKey.getText()) + "%') ";
						sTitle = FeldHead.getText() + " OR " + FeldKey.getText();
					} else {
						LabKey.setSelectedIndex(0);
					}
				} else {
					// In every other case the base query switches to desc_conns and the headword
					// text is matched alone.
					query = "SELECT DISTINCT con.keyword FROM desc_conns con WHERE";
					query5 = " (" + getColName(LabHead.getSelectedItem().toString())
							+" LIKE '%" + sqlText(FeldHead.getText()) + "%') ";
					sTitle = FeldHead.getText();
				}
			}
			// Example: with only the author "Kant", LabAutor at index 0 and Wahl1 at AND, the
			// query ends in ... WHERE ((author LIKE '%Kant%') OR (editor LIKE '%Kant%')) AND.
			// Cutting after the last ")" drops that trailing AND before ORDER BY is appended.
			query += query1 + query2 + query3 + query4 + query5 + query6;
			// The spezial query already ends in its own GROUP BY and ORDER BY after a ")", so
			// cutting there would remove both; it is left as it is.
			if (!spezial) {
				query = query.substring(0, query.lastIndexOf(")") + 1)
						+ " ORDER BY keyword DESC";
			}
			System.out.println(query);
			}
		}
		// Every search opens a new JRegister window with the tree built by durchSuche.
		new JRegister(durchSuche(query, sTitle, spezial)).showErg(true, sTitle);
		this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }
    
    /**
     * Resets both column choosers to their first entries, configures a fresh client for the chosen
     * name and sends a query built from whichever of author and title are filled. With both empty,
     * no query is sent, results stays 0 and showData reports no hits. A NoClassDefFoundError from
     * an absent jafer library is caught and printed.
     */
    private void sucheRemote (String RemoteServer) {
    	// remote suchen mit Hilfe von zclient
    	try {
			this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
			LabAutor.setSelectedIndex(0);
			LabTitle.setSelectedIndex(0);
			initClient(RemoteServer);
			int results = 0;
			// The search runs only when the client reports a host, which initClient sets only for
			// the four known names.
			if (client.getHost() != null) {
				// When both fields are filled, Wahl1 joins them; when only one is filled, that
				// field is sent alone.
				if ((FeldAutor.getText().length() != 0) & (FeldTitel.getText().length() != 0)) {
					results = submitZQueryBoth(RemoteServer);
				} else if ((FeldAutor.getText().length() != 0) & (FeldTitel.getText().length() == 0)) {
					results = submitZQueryAutor(RemoteServer);
				} else if ((FeldAutor.getText().length() == 0) & (FeldTitel.getText().length() != 0)) {
					results = submitZQueryTitel(RemoteServer);
				}
				System.out.println("Found "+results+" results.");
				showData(results);
			}
			this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    	} catch (NoClassDefFoundError e) {
    		System.out.println("Could not load jafer package. Remote OPAC search will not work properly.\n"+e.getMessage());
    	}
    }

    /**
     * Each known name, compared ignoring case, gets a host, port, database list and record schema,
     * and some also get login data. Any other name only prints a message and leaves the new client
     * without these settings.
     */
    private void initClient (String server) {
    	client = new ZClient();
    	if(server.equalsIgnoreCase("gbv.de")) {
	    	client.setHost("z3950.gbv.de");
	    	client.setPort(20010);
	    	client.setDatabases("gsogvk");
	    	client.setUsername("999");
	    	client.setPassword("abc");
	    	client.setRecordSchema("http://www.openarchives.org/OAI/oai_marc");
    	} else if(server.equalsIgnoreCase("nebis.ch")) {
    		client.setHost("opac.nebis.ch");
    		client.setPort(9909); 
	    	client.setDatabases("NEBIS");
	    	client.setRecordSchema("http://www.loc.gov/standards/marcxml/schema/MARC21slim.xsd");
    	} else if(server.equalsIgnoreCase("loc.gov")) {
    		client.setHost("z3950.loc.gov"); 
    		client.setPort(7090); 
    		client.setDatabases("voyager");
    		client.setRecordSchema("http://www.loc.gov/mods/");
    	} else if(server.equalsIgnoreCase("bnf.fr")) {
    		client.setHost("z3950.bnf.fr"); 
    		client.setPort(2211); 
    		client.setDatabases("TOUT-LATIN1");
    		client.setUsername("Z3950");
    		client.setPassword("Z3950_BNF");
	    	client.setRecordSchema("http://www.openarchives.org/OAI/oai_marc");
    	} else {
    		System.out.println("Keine Verbindung möglich.");
    	}
    }
    
    /**
     * Wraps the author and title constraints in an element named by makeBoole, for example
     * <OR>...</OR> when Wahl1 is at index 1. The author text goes with semantic 1004 and the title
     * with 4, the same values that submitZQueryAutor and submitZQueryTitel use. Both texts pass
     * through filterUmlaute, which also escapes XML characters, and getFirstChild hands the client
     * the root element of the parsed document.
     */
    private int submitZQueryBoth (String server) {
    	// baue eine Verbindung zum entfernten Z39.50-Server über beide Felder auf
    	int results = 0;
    	try {
    		// Only the four names that initClient configures are queried; any other prints a
    		// message and returns 0.
    		if ((server.equalsIgnoreCase("gbv.de")) 
    				| (server.equalsIgnoreCase("loc.gov")) 
    				| (server.equalsIgnoreCase("nebis.ch")) 
    				| (server.equalsIgnoreCase("bnf.fr"))) {
            	results = client.submitQuery(DOMFactory.parse(
            		"<" + makeBoole(Wahl1.getSelectedIndex()) + ">" +
            	        "<constraintModel>" +
            	          "<constraint>"  +
            	            "<semantic>1004</semantic>" +
            	          "</constraint>" +
            	          "<model>" + filterUmlaute(FeldAutor.getText()) + "</model>" + 
            	        "</constraintModel>" + 
            	        "<constraintModel>" +
            	        "<constraint>"  +
            	        "<semantic>4</semantic>" +
            	        "</constraint>" +
            	        "<model>" + filterUmlaute(FeldTitel.getText()) + "</model>" + 
            				"</constraintModel>" +
            			"</" + makeBoole(Wahl1.getSelectedIndex()) + ">")
            		.getFirstChild());
    		} else {
    			System.out.println("Kann das Schema nicht zuordnen.");
    		}
    	} catch (QueryException e) {
            // A QueryException is only printed; results stays 0, which showData reports as no
            // hits.
            e.printStackTrace();
        } catch (JaferException e) {
        	JOptionPane.showMessageDialog(this.getParent(), resourceBundle.getString("ImportFehlverbindung"), resourceBundle.getString("Register_Weiter"), JOptionPane.INFORMATION_MESSAGE);
        	// -1 marks a failed connection: the dialog is shown here, and showData then shows
        	// nothing further.
        	return -1;
        }
    	return results;
    }
    
    /**
     * Same flow as submitZQueryBoth, but with the author constraint alone, so no operator element
     * surrounds it.
     */
    private int submitZQueryAutor (String server) {
    	// Verbindung zum entfernten Server über den Feldinhalt des Autorfeldes
    	int results = 0;
    	try {
    		if ((server.equalsIgnoreCase("gbv.de")) 
    				| (server.equalsIgnoreCase("loc.gov")) 
    				| (server.equalsIgnoreCase("nebis.ch")) 
    				| (server.equalsIgnoreCase("bnf.fr"))) {
    			results = client.submitQuery(DOMFactory.parse(
    					"<constraintModel>" +
    					"<constraint>"  +
    					"<semantic>1004</semantic>" +
    					"</constraint>" +
    					"<model>" + filterUmlaute(FeldAutor.getText()) + "</model>" + 
    					"</constraintModel>").getFirstChild());
    		} else {
    			System.out.println("Kann das Schema nicht zuordnen.");
    		}
    	} catch (QueryException e) {
            e.printStackTrace();
        } catch (JaferException e) {
        	JOptionPane.showMessageDialog(this.getParent(), resourceBundle.getString("ImportFehlverbindung"), resourceBundle.getString("Register_Weiter"), JOptionPane.INFORMATION_MESSAGE);
        	return -1;
        }
    	return results;
    }
    
    /**
     * Same flow as submitZQueryBoth, but with the title constraint alone, so no operator element
     * surrounds it.
     */
    private int submitZQueryTitel (String server) {
    	// Verbindung zum entfernten Server über den Feldinhalt des Titelfeldes
    	int results = 0;
    	try {
    		if ((server.equalsIgnoreCase("gbv.de")) 
    				| (server.equalsIgnoreCase("loc.gov"))
    				| (server.equalsIgnoreCase("nebis.ch")) 
    				| (server.equalsIgnoreCase("bnf.fr"))) {
    			results = client.submitQuery(DOMFactory.parse(
    					"<constraintModel>" +
    					"<constraint>"  +
    					"<semantic>4</semantic>" +
    					"</constraint>" +
    					"<model>" + filterUmlaute(FeldTitel.getText()) + "</model>" + 
    					"</constraintModel>").getFirstChild());
    		} else {
    			System.out.println("Kann das Schema nicht zuordnen.");
    		}
    	} catch (QueryException e) {
            e.printStackTrace();
        } catch (JaferException e) {
        	JOptionPane.showMessageDialog(this.getParent(), resourceBundle.getString("ImportFehlverbindung"), resourceBundle.getString("Register_Weiter"), JOptionPane.INFORMATION_MESSAGE);
        	return -1;
        }
    	return results;
    }
    
	/**
	 * A count of 0 shows the nothing-found message, and a positive count opens a JImport window
	 * given the client and the count. Negative values, which follow a failed connection, show
	 * nothing.
	 */
	private void showData (int results) {
    	if (results == 0) {
    		JOptionPane.showMessageDialog(this.getParent(), resourceBundle.getString("ImportNichts"), resourceBundle.getString("Register_Weiter"), JOptionPane.INFORMATION_MESSAGE);
		} else if (results > 0) {
    		JImport zimport = new JImport(client, results);
        	zimport.setVisible(true);
    	}
    }
    
    /**
     * Unlike getOperator, every index other than 0 and 2 gives OR, so an index outside the
     * expected range still yields an element name.
     */
    private String makeBoole (int i) {
    	String s = "";
    	if (i == 0) {
    		s = "AND";
    	} else if (i == 2) {
    		s = "AND NOT";
    	} else {
    		s = "OR";
    	}
    	return s;
    }

    /**
     * Closes the client of the latest remote search; a failure is reported on standard error and
     * otherwise ignored.
     */
    public void closeSession() {
		try {
			client.close();
		} catch (JaferException e) {
			System.err.println("Attempt to close z39.50-Session failed.");
		}
	}
	
	public void addBindings() {
		int TastenQualifikation = 0;
		if (System.getProperty("os.name").equalsIgnoreCase("Mac OS X")) {
			TastenQualifikation = KeyEvent.META_MASK;
		} else {
			TastenQualifikation = KeyEvent.CTRL_MASK;
		}
		KnopfPanel1.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_S, TastenQualifikation), "Suche");
		KnopfPanel1.getActionMap().put("Suche", new KnopfSuchAktion());
		
		ServerPanel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_R, TastenQualifikation), "Server");
		ServerPanel.getActionMap().put("Server", new ServerAktion());
		
		KnopfPanel1.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_N, TastenQualifikation), "Neu");
		KnopfPanel1.getActionMap().put("Neu", new KnopfNeuAktion());
		
		KnopfPanel1.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_I, TastenQualifikation), "Register");
		KnopfPanel1.getActionMap().put("Register", new KnopfIndAktion());
		
		KnopfPanel1.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_E, TastenQualifikation), "Abbrechen");
		KnopfPanel1.getActionMap().put("Abbrechen", new KnopfAbbAktion());

	}
    
	/**
	 * Each action class forwards to the same handler as its button, so a shortcut and a click
	 * behave alike.
	 */
	class KnopfSuchAktion extends AbstractAction {
				
		public void actionPerformed (ActionEvent evt) {
			KnopfSuche_actionPerformed(evt);
		}
	}
    
	class KnopfNeuAktion extends AbstractAction {
		
		public void actionPerformed (ActionEvent evt) {
			KnopfNeu_actionPerformed(evt);
		}
	}
	
	class KnopfIndAktion extends AbstractAction {
		
		public void actionPerformed (ActionEvent evt) {
			KnopfRegister_actionPerformed(evt);
		}
	}
	
	class KnopfAbbAktion extends AbstractAction {
		
		public void actionPerformed (ActionEvent evt) {
			KnopfSchluss_actionPerformed(evt);
		}
	}
	
	/**
	 * Opens the server list for the R shortcut without changing the selection; the change happens
	 * only when the user picks an entry.
	 */
	class ServerAktion extends AbstractAction {
		
		public void actionPerformed (ActionEvent evt) {
			WahlServer.requestFocus();
			WahlServer.showPopup();
		}
	}

}
