/*
 * Builds a modal dialog that previews or prints a card after the user picks a mode, a paper format
 * or custom size, a selection, the parts to include, a margin and a font. The constructor creates
 * the widgets, fills the combo boxes and restores stored choices from JSynapsen; restoring an
 * index can fire the listeners that run changeModus and changeFormat. currentPapers holds one
 * PageFormat per entry of jComboBox3. makePapers rebuilds it whenever the margin slider moves, and
 * updatePaper replaces only its first entry. In mode 1, makeDoc assembles an RTF text pane from
 * files the card writes and from a database query, and JDocumentPrinter previews or prints it;
 * mode 0 hands the card's key to JDocumentPrinter instead, and either action saves the choices and
 * disposes the dialog.
 */
import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.io.File;
import java.io.FileInputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.util.Date;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.rtf.RTFEditorKit;

/**
 * The widgets are fields created in initComponents; the state shared between handlers lives in the
 * four fields at the end of the class.
 */
public class JZettelDruck extends JDialog {
    
    /**
     * Stores each choice under a fixed key so that fillComponents can read it back the next time
     * the dialog opens. Combo boxes are stored as their selected index, the two check boxes as 1
     * or 0, the slider as its millimetre value, and the font as the object itself. jCheckBox1 is
     * not stored, so it starts selected from initComponents every time.
     */
    private void savePrefs() {       
        JSynapsen.setPrintPref("PrintModus", jComboBox1.getSelectedIndex());
        if(jCheckBox2.isSelected()) {
            JSynapsen.setPrintPref("PrintSchlag", 1);
        } else {
            JSynapsen.setPrintPref("PrintSchlag", 0);
        }
        if(jCheckBox3.isSelected()) {
            JSynapsen.setPrintPref("PrintBericht", 1);
        } else {
            JSynapsen.setPrintPref("PrintBericht", 0);
        }
        JSynapsen.setPrintPref("PrintSelection", jComboBox2.getSelectedIndex());
        JSynapsen.setPrintPref("PrintPageFormat", jComboBox3.getSelectedIndex());
        JSynapsen.setPrintPref("PrintRand", jSlider1.getValue());
        JSynapsen.setPrintFont(currentFont);
    }
    
    /**
     * Returns the headwords linked to the current card's key, sorted ascending and joined by "; ".
     * Each row appends its word plus "; ", so the last two characters are cut off: rows A and B
     * give "A; B; " and then "A; B". With no rows, or when the query fails and only prints the
     * error, the buffer stays empty and the localized no-headwords text is returned instead.
     */
    public String getHeads() {
        StringBuffer s = new StringBuffer("");
        try {
            PreparedStatement Conn = JSynapsen.serverConnection.prepareStatement(
            "SELECT headword FROM desc_conns WHERE keyword = ? ORDER BY headword ASC");
            Conn.setString(1, currentcard.getKeyName());
            ResultSet Export = Conn.executeQuery();
            while(Export.next()) s.append(Export.getString(1)+"; ");
            Export.close();
            Conn.close();
        } catch (SQLException e) {
            System.out.println("SQL-Fehler: "+e.getMessage());
        }
        if(s.length() <= 1) return  messages.getString("Print_NoHeads");
        
        return s.substring(0,s.length()-2);
    }
    
    /**
     * Maps Cmd on Mac OS X, or Ctrl elsewhere, plus V, E and R to preview, close and print.
     * WHEN_IN_FOCUSED_WINDOW makes the keys work whichever component in the dialog has focus, not
     * only jPanel1.
     */
    public void addBindings() {
        int TastenQualifikation = 0;
        // The OS name must match exactly, ignoring case; any other system gets the Ctrl mask.
        if(System.getProperty("os.name").equalsIgnoreCase("Mac OS X")) {
            TastenQualifikation = KeyEvent.META_MASK;
        } else {
            TastenQualifikation = KeyEvent.CTRL_MASK;
        }
        jPanel1.getInputMap(JPanel.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_V,
        TastenQualifikation), "Preview");
        jPanel1.getActionMap().put("Preview", new KnopfPreAktion());
        jPanel1.getInputMap(JPanel.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_E,
        TastenQualifikation), "Close");
        jPanel1.getActionMap().put("Close", new KnopfCloseAktion());
        jPanel1.getInputMap(JPanel.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_R,
        TastenQualifikation), "Print");
        jPanel1.getActionMap().put("Print", new KnopfPrintAktion());
    }
    
    /**
     * Lets the close key binding run exactly the same handler as the cancel button.
     */
    class KnopfCloseAktion extends AbstractAction {
        public void actionPerformed(ActionEvent evt) {
            jButton1ActionPerformed(evt);
        }
    }
    
    /**
     * Lets the preview key binding run the preview button's handler.
     */
    class KnopfPreAktion extends AbstractAction {
        public void actionPerformed(ActionEvent evt) {
            jButton4ActionPerformed(evt);
        }
    }
    
    /**
     * Lets the print key binding run the print button's handler.
     */
    class KnopfPrintAktion extends AbstractAction {
        public void actionPerformed(ActionEvent evt) {
            jButton2ActionPerformed(evt);
        }
    }
    
    
    /**
     * Builds a fresh RTF text pane in the current font and fills it according to jComboBox2, whose
     * first two entries in mode 1 are the current card and all visible cards (see changeModus).
     * Index 0 writes one entry for currentcard, and index 1 writes one entry per window in
     * JSynapsen.ZeigFen, separated by newlines. Any other index only prints a console line and
     * returns the pane empty.
     */
    private JEditorPane makeDoc() {
        JTextPane doc = new JTextPane();
        RTFEditorKit sek = new RTFEditorKit();
        doc.setEditorKit(sek);
        doc.setContentType("text/rtf");
        doc.setFont(currentFont);
        if(jComboBox2.getSelectedIndex() == 0) {
            makeDocEntry(doc, sek);
        } else if(jComboBox2.getSelectedIndex() == 1) {
            // The loop bound comes from JSynapsen.Zeiger while the elements are read from
            // JSynapsen.ZeigFen, so ZeigFen must hold at least Zeiger.size() entries. Each window
            // is brought to the front and becomes currentcard, because makeDocEntry and getHeads
            // read that field; after the loop, currentcard refers to the last window.
            for(int i=0; i<JSynapsen.Zeiger.size(); i++) {
                ((JZettel)JSynapsen.ZeigFen.elementAt(i)).toFront();
                currentcard = (JZettel)JSynapsen.ZeigFen.elementAt(i);
                makeDocEntry(doc, sek);
                try {
                    // A newline at the caret, which makeDocEntry's last selectAll leaves at the
                    // end of the document, separates this entry from the next one.
                    doc.getStyledDocument().insertString(doc.getCaretPosition(), "\n", doc.getLogicalStyle());
                } catch (javax.swing.text.BadLocationException f) {
                    System.out.println(messages.getString("Text-Fehler_beim_Speichern")+f.getMessage());
                }
            }
        } else {
            // Neither branch adds anything to the pane; the three boxes only choose which console
            // line is printed.
            if(!jCheckBox1.isSelected() & jCheckBox2.isSelected() & !jCheckBox3.isSelected()) {
                System.out.println("Alle Schlagworte anzeigen");
            } else {
                System.out.println("Alle anzeigen");
            }
        }        
        return doc;
    }
    
    /**
     * deriveFont with a float keeps the family and style and changes only the point size. The
     * button label is refreshed too, so after choosing DIN A5 it shows the font name followed by
     * ", 11".
     */
    public void setCurrentFontSize(int size) {
        currentFont = currentFont.deriveFont((float) size);
        jButton5.setText(currentFont.getName()+", "+currentFont.getSize());
    }
    
    /**
     * Turns a width and height in millimetres into a PageFormat and stores it at index 0 of
     * currentPapers, the slot of the user-defined format. Millimetres are divided by 25.4 to get
     * inches, and inches are multiplied by 72 to get points: 210 x 297 mm gives about 8.268 x
     * 11.693 in, or 595.3 x 841.9 pt. The margins here are fixed and do not follow the slider.
     */
    public void updatePaper(double x, double y) {
        // 0.19685 x 25.4 is about 5.0, so every side gets roughly a 5 mm margin.
        double leftMargin = 0.19685;
        double rightMargin = 0.19685;
        double topMargin = 0.19685;
        double bottomMargin = 0.19685;
        
        PageFormat pfCustom = new PageFormat();
        Paper custom = new Paper();
        double paperWidth = x/25.4;
        double paperHeight = y/25.4;
        
        custom.setSize(paperWidth * 72.0, paperHeight * 72.0);
        
        // The imageable area starts at the left and top margins and is the paper size minus both
        // margins in each direction: for 210 mm wide paper that is (8.2677 - 2 x 0.19685) x 72,
        // about 566.9 pt.
        custom.setImageableArea(
            leftMargin * 72.0, topMargin * 72.0,
            (paperWidth - leftMargin - rightMargin) * 72.0,
            (paperHeight - topMargin - bottomMargin) * 72.0);
        pfCustom.setPaper(custom);
        // Only the first entry changes, and the presets at indexes 1 to 5 keep the sizes
        // makePapers gave them. A later slider move rebuilds the whole vector and puts the
        // A4-sized default back at index 0.
        currentPapers.set(0, pfCustom);
        System.out.println("Höhe geändert: "+((PageFormat)currentPapers.get(0)).getWidth()+", "
        +((PageFormat)currentPapers.get(0)).getHeight());
    }
    
    /**
     * Adds one card's text to the pane in this order: optionally the card's own RTF, then a bold
     * keywords label followed by getHeads, then a bold report label with the card's RTF report.
     * After each part is added, the whole document is forced into the chosen font family and size.
     * sas[0] is the plain style and sas[1] is the same font in bold.
     */
    private void makeDocEntry(JTextPane doc, RTFEditorKit sek){
        
        
        SimpleAttributeSet[] sas= new SimpleAttributeSet[2];
        sas[0] = new SimpleAttributeSet();
        StyleConstants.setFontFamily(sas[0], currentFont.getName());
        StyleConstants.setFontSize(sas[0], currentFont.getSize());
        sas[1] = new SimpleAttributeSet();
        StyleConstants.setFontFamily(sas[1], currentFont.getName());
        StyleConstants.setFontSize(sas[1], currentFont.getSize());
        StyleConstants.setBold(sas[1], true);
        
        if(jCheckBox1.isSelected()) {
            // makeFN(false) runs first so that syn_fn.rtf in the working directory holds this
            // card's text before it is read.
            currentcard.makeFN(false);
            
            try {
                File sDatei = new File("syn_fn.rtf");
                FileInputStream rtf_fis = new FileInputStream(sDatei);
                // RTFEditorKit.read is given position 0, so the file's content goes in at the
                // start of the document rather than at the caret.
                sek.read(rtf_fis, doc.getStyledDocument(), 0);
                rtf_fis.close();
            } catch (java.io.IOException E){
                System.out.println(messages.getString("Datei-Fehler_beim_Speichern")+E.getMessage());
            } catch (javax.swing.text.BadLocationException f) {
                System.out.println(messages.getString("Text-Fehler_beim_Speichern")+f.getMessage());
            }
            
        }
        // selectAll leaves the caret's dot at the end of the document, so the insertString calls
        // below, which use getCaretPosition, append text instead of inserting it at the start.
        doc.selectAll();
        // With replace set to false, the family and size are merged into the existing attributes:
        // bold or other styling from the RTF survives while the font becomes uniform.
        doc.getStyledDocument().setCharacterAttributes(0, doc.getStyledDocument().getLength(), sas[0], false);
        
        if(jCheckBox2.isSelected()) {
            try {
                doc.getStyledDocument().insertString(doc.getCaretPosition(),
                messages.getString("Desc_Schlagworte")+": ",
                sas[1]);
                // The headwords follow the bold label in the plain style and end the line.
                doc.getStyledDocument().insertString(doc.getCaretPosition(), getHeads()+"\n", sas[0]);
            } catch (javax.swing.text.BadLocationException f) {
                System.out.println(messages.getString("Text-Fehler_beim_Speichern")+f.getMessage());
            }
        }
        if(jCheckBox3.isSelected()) {
            // writeBericht must run before the read so that syn_report.rtf holds this card's
            // report.
            currentcard.writeBericht();
            try {
                doc.getStyledDocument().insertString(doc.getCaretPosition(),
                messages.getString("Desc_Bericht")+": \n",
                sas[1]);
                File sDatei = new File("syn_report.rtf");
                FileInputStream rtf_fis = new FileInputStream(sDatei);
                sek.read(rtf_fis, doc.getStyledDocument(), 0);
                rtf_fis.close();
            } catch (java.io.IOException E){
                System.out.println(messages.getString("Datei-Fehler_beim_Speichern")+E.getMessage());
            } catch (javax.swing.text.BadLocationException f) {
                System.out.println(messages.getString("Text-Fehler_beim_Speichern")+f.getMessage());
            }
            
        }
        // The font is forced again because the report's RTF arrives with its own font attributes.
        doc.selectAll();
        doc.getStyledDocument().setCharacterAttributes(0, doc.getStyledDocument().getLength(), sas[0], false);
        
    }
    
    /**
     * Field initializers have already run after super() returns, so messages and the default font
     * exist before setTitle. initComponents must come first because fillComponents and addBindings
     * use the widgets it creates; fillComponents then restores the stored choices, which may fire
     * the combo box and slider listeners.
     */
    public JZettelDruck(java.awt.Frame parent, boolean modal, JZettel card) {
        super(parent, modal);
        currentcard = card;
        setTitle(messages.getString("Print_Title"));
        initComponents();
        fillComponents();
        addBindings();
        // The mnemonics use the same letters as the key bindings: E to close, R to print, V to
        // preview.
        jButton1.setMnemonic(KeyEvent.VK_E);
        jButton2.setMnemonic(KeyEvent.VK_R);
        jButton4.setMnemonic(KeyEvent.VK_V);
    }
    
    
    /**
     * Creates every widget and places it in a GridBagLayout on jPanel1, with labels in column 0
     * and controls in column 1. The rows are: 0 mode, 1 format, 2 custom size fields, 3 selection,
     * 4 to 6 check boxes, 7 margin, 8 font, 9 printer, and 10 the button row spanning both
     * columns. The listeners only forward to the handler methods further down.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        jPanel1 = new JPanel();
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        jLabel3 = new JLabel();
        jLabel4 = new JLabel();
        jLabel5 = new JLabel();
        jCheckBox1 = new JCheckBox();
        jCheckBox2 = new JCheckBox();
        jCheckBox3 = new JCheckBox();
        jComboBox1 = new JComboBox();
        jComboBox2 = new JComboBox();
        KnopfPanel = new JPanel();
        jButton1 = new JButton();
        jButton2 = new JButton();
        jButton4 = new JButton();
        jComboBox3 = new JComboBox();
        FormatPanel = new JPanel();
        jTextField1 = new JTextField();
        jLabel6 = new JLabel();
        jTextField2 = new JTextField();
        jLabel7 = new JLabel();
        jLabel8 = new JLabel();
        jButton5 = new JButton();
        jLabel9 = new JLabel();
        MarginPanel = new JPanel();
        jSlider1 = new JSlider();
        jLabel10 = new JLabel();
        jLabel11 = new JLabel();
        
        // setModal(true) makes the dialog modal whatever modal argument the constructor received.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setModal(true);
        // Key presses on the dialog and its two panels go through TastenLuchs, in addition to the
        // bindings set up in addBindings.
        addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                TastenLuchs(evt);
            }
        });
        
        jPanel1.setBackground(new java.awt.Color(0, 128, 193));
        jPanel1.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                TastenLuchs(evt);
            }
        });
        
        jPanel1.setLayout(new GridBagLayout());
        
        jLabel1.setText(messages.getString("Print_Mode"));
        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        gridBagConstraints1.insets = new java.awt.Insets(0, 3, 0, 5);
        jPanel1.add(jLabel1, gridBagConstraints1);
        
        jLabel2.setText(messages.getString("Print_Sel"));
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 3;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        gridBagConstraints1.insets = new java.awt.Insets(0, 3, 0, 5);
        jPanel1.add(jLabel2, gridBagConstraints1);
        
        jLabel3.setText(messages.getString("Print_Comp"));
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 4;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        gridBagConstraints1.insets = new java.awt.Insets(4, 3, 0, 5);
        jPanel1.add(jLabel3, gridBagConstraints1);
        
        jLabel4.setText(messages.getString("Print_Printer"));
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 9;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        gridBagConstraints1.insets = new java.awt.Insets(0, 3, 0, 5);
        jPanel1.add(jLabel4, gridBagConstraints1);
        
        jLabel5.setText(messages.getString("Print_Format"));
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        gridBagConstraints1.insets = new java.awt.Insets(0, 3, 0, 5);
        jPanel1.add(jLabel5, gridBagConstraints1);
        
        // This box starts selected, and fillComponents never changes it.
        jCheckBox1.setSelected(true);
        jCheckBox1.setText(messages.getString("Label_Biblio"));
        jCheckBox1.setMargin(new java.awt.Insets(0, 0, 0, 0));
        jCheckBox1.setOpaque(false);
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 4;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.insets = new java.awt.Insets(0, 0, 1, 2);
        jPanel1.add(jCheckBox1, gridBagConstraints1);
        
        jCheckBox2.setText(messages.getString("Desc_Schlagworte"));
        jCheckBox2.setToolTipText(messages.getString("Desc_Schlagworte"));
        jCheckBox2.setMargin(new java.awt.Insets(0, 0, 0, 0));
        jCheckBox2.setOpaque(false);
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 5;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        gridBagConstraints1.insets = new java.awt.Insets(0, 0, 1, 2);
        jPanel1.add(jCheckBox2, gridBagConstraints1);
        
        // This starting state is overwritten with the stored PrintBericht value in fillComponents.
        jCheckBox3.setSelected(true);
        jCheckBox3.setText(messages.getString("Desc_Bericht"));
        jCheckBox3.setMargin(new java.awt.Insets(0, 0, 0, 0));
        jCheckBox3.setOpaque(false);
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 6;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        gridBagConstraints1.insets = new java.awt.Insets(0, 0, 1, 2);
        jPanel1.add(jCheckBox3, gridBagConstraints1);
        
        jComboBox1.setOpaque(false);
        // Every change of the mode selection runs changeModus, which refills jComboBox2 with the
        // entries for that mode.
        jComboBox1.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                changeModus(evt);
            }
        });
        
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.insets = new java.awt.Insets(2, 0, 1, 2);
        jPanel1.add(jComboBox1, gridBagConstraints1);
        
        jComboBox2.setModel(new DefaultComboBoxModel(new String[] {"item 1"}));
        jComboBox2.setOpaque(false);
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 3;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        gridBagConstraints1.insets = new java.awt.Insets(0, 0, 1, 2);
        jPanel1.add(jComboBox2, gridBagConstraints1);
        
        KnopfPanel.setBackground(new java.awt.Color(0, 128, 193));
        KnopfPanel.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                TastenLuchs(evt);
            }
        });
        
        // BorderLayout with a 5 px horizontal gap: print on the left, preview in the centre taking
        // the spare width, cancel on the right.
        KnopfPanel.setLayout(new BorderLayout(5, 0));
        
        jButton1.setText(messages.getString("Desc_Abbruch"));
        jButton1.setOpaque(false);
        jButton1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });
        
        KnopfPanel.add(jButton1, BorderLayout.EAST);
        
        jButton2.setText(messages.getString("Knopf_Drucken"));
        jButton2.setOpaque(false);
        jButton2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton2ActionPerformed(evt);
            }
        });
        
        KnopfPanel.add(jButton2, BorderLayout.WEST);
        
        jButton4.setText(messages.getString("Print_Preview"));
        jButton4.setOpaque(false);
        jButton4.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton4ActionPerformed(evt);
            }
        });
        
        KnopfPanel.add(jButton4, BorderLayout.CENTER);
        
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 10;
        gridBagConstraints1.gridwidth = 2;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.insets = new java.awt.Insets(5, 3, 3, 3);
        jPanel1.add(KnopfPanel, gridBagConstraints1);
        
        jComboBox3.setOpaque(false);
        // Every format change runs changeFormat, which fills or clears the size fields and may
        // change the font size.
        jComboBox3.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                changeFormat(evt);
            }
        });
        
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        gridBagConstraints1.insets = new java.awt.Insets(0, 0, 1, 2);
        jPanel1.add(jComboBox3, gridBagConstraints1);
        
        FormatPanel.setOpaque(false);
        FormatPanel.setLayout(new BoxLayout(FormatPanel, BoxLayout.LINE_AXIS));
        
        // Leaving either size field runs a handler that rebuilds the custom paper through
        // updatePaper once both fields hold text.
        jTextField1.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                changeWeite(evt);
            }
        });
        
        FormatPanel.add(jTextField1);
        
        jLabel6.setText(" x ");
        FormatPanel.add(jLabel6);
        
        jTextField2.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                changeHoehe(evt);
            }
        });
        
        FormatPanel.add(jTextField2);
        
        jLabel7.setText(" mm ");
        FormatPanel.add(jLabel7);
        
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 2;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.insets = new java.awt.Insets(1, 3, 3, 2);
        jPanel1.add(FormatPanel, gridBagConstraints1);
        
        jLabel8.setText(messages.getString("Print_Font"));
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 8;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        gridBagConstraints1.insets = new java.awt.Insets(0, 3, 0, 5);
        jPanel1.add(jLabel8, gridBagConstraints1);
        
        jButton5.setText(messages.getString("Auswaehlen"));
        jButton5.setOpaque(false);
        jButton5.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton5ActionPerformed(evt);
            }
        });
        
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 8;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.insets = new java.awt.Insets(0, 0, 1, 2);
        jPanel1.add(jButton5, gridBagConstraints1);
        
        jLabel9.setText(messages.getString("Print_Margin"));
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 7;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        gridBagConstraints1.insets = new java.awt.Insets(0, 3, 0, 5);
        jPanel1.add(jLabel9, gridBagConstraints1);
        
        MarginPanel.setMinimumSize(new java.awt.Dimension(42, 31));
        MarginPanel.setOpaque(false);
        MarginPanel.setLayout(new BoxLayout(MarginPanel, BoxLayout.LINE_AXIS));
        
        // The slider runs from 0 to 20 in whole steps, and makePapers reads its value as
        // millimetres of margin on every side.
        jSlider1.setBackground(new java.awt.Color(0, 128, 193));
        jSlider1.setMajorTickSpacing(1);
        jSlider1.setMaximum(20);
        jSlider1.setPaintTicks(true);
        jSlider1.setSnapToTicks(true);
        jSlider1.setToolTipText("0");
        jSlider1.setValue(0);
        jSlider1.setAlignmentY(0.2F);
        jSlider1.setMinimumSize(new java.awt.Dimension(10, 10));
        jSlider1.setPreferredSize(new java.awt.Dimension(110, 28));
        jSlider1.setValueIsAdjusting(true);
        // Every value change, including each snapped step while dragging, rebuilds all paper
        // formats through changeMargin.
        jSlider1.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                changeMargin(evt);
            }
        });
        
        MarginPanel.add(jSlider1);
        
        jLabel10.setText(" mm ");
        MarginPanel.add(jLabel10);
        
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 7;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.insets = new java.awt.Insets(1, 0, 2, 2);
        jPanel1.add(MarginPanel, gridBagConstraints1);
        
        jLabel11.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        // This text remains only when fillComponents finds no default print service.
        jLabel11.setText("No printer selected...");
        jLabel11.setBorder(new javax.swing.border.SoftBevelBorder(javax.swing.border.BevelBorder.LOWERED));
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 9;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.ipadx = 2;
        gridBagConstraints1.ipady = 2;
        gridBagConstraints1.insets = new java.awt.Insets(3, 0, 4, 3);
        jPanel1.add(jLabel11, gridBagConstraints1);
        
        getContentPane().add(jPanel1, BorderLayout.CENTER);
        
        
        
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Centres a 281 x 320 dialog: on a 1920 x 1080 screen, the top-left corner goes to
        // ((1920-281)/2, (1080-320)/2) = (819, 380).
        setBounds((screenSize.width-281)/2, (screenSize.height-320)/2, 281, 320);
    }//GEN-END:initComponents

    /**
     * Handles raw key presses: A, R and V with exactly the Cmd or Ctrl mask click cancel, print
     * and preview. The modifiers must equal one mask on its own, so Ctrl+Shift+R matches nothing
     * here. doClick(200) shows the button pressed for 200 ms and then fires its listeners.
     */
    private void TastenLuchs(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_TastenLuchs
        System.out.println("KeyPressed");
        if((evt.getKeyCode() == KeyEvent.VK_A) &
        ((evt.getModifiers() == KeyEvent.META_MASK) |
        (evt.getModifiers() == KeyEvent.CTRL_MASK))) {
            jButton1.doClick(200);
        } else if((evt.getKeyCode() == KeyEvent.VK_R) &
        ((evt.getModifiers() == KeyEvent.META_MASK) |
        (evt.getModifiers() == KeyEvent.CTRL_MASK))) {
            jButton2.doClick(200);
        } else if((evt.getKeyCode() == KeyEvent.VK_V) &
        ((evt.getModifiers() == KeyEvent.META_MASK) |
        (evt.getModifiers() == KeyEvent.CTRL_MASK))) {
            jButton4.doClick(200);
        }
        
    }//GEN-LAST:event_TastenLuchs
    
    /**
     * Shows the new value as the tooltip and rebuilds every format with that margin. This also
     * replaces any custom size updatePaper had placed at index 0 with the A4-sized default.
     */
    private void changeMargin(javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event_changeMargin
        jSlider1.setToolTipText(String.valueOf(jSlider1.getValue()));
        currentPapers = makePapers(jComboBox3.getItemCount(), jSlider1.getValue());
    }//GEN-LAST:event_changeMargin
    
    /**
     * Runs when the height field loses focus. If the width field is empty, focus goes back to it;
     * while the height field is empty, no paper is built. A decimal comma reads as a point.
     */
    private void changeHoehe(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_changeHoehe
        if(jTextField1.getText().length() == 0) {
            jTextField1.requestFocus();
        } else if(jTextField2.getText().length() > 0) {
            updatePaper(Double.parseDouble(jTextField1.getText().replace(',', '.')), Double.parseDouble(jTextField2.getText().replace(',', '.')));
        }
    }//GEN-LAST:event_changeHoehe
    
    /**
     * Runs when the width field loses focus. If the height field is still empty, focus moves there
     * and no paper is built. Otherwise both fields are read as millimetres, a decimal comma as a
     * point.
     */
    private void changeWeite(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_changeWeite
        if(jTextField2.getText().length() == 0) {
            jTextField2.requestFocus();
        } else {
            updatePaper(Double.parseDouble(jTextField1.getText().replace(',', '.')), Double.parseDouble(jTextField2.getText().replace(',', '.')));
        }
    }//GEN-LAST:event_changeWeite
    
    /**
     * The chooser gets the current font and true as its second argument, and its selection is read
     * as soon as setVisible returns. The comparison is by reference, so any Font object other than
     * the current one replaces currentFont and relabels the button. The chooser is disposed in
     * every case.
     */
    private void jButton5ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton5ActionPerformed
        JFontWahl fc = new JFontWahl(this, true, currentFont);
        fc.setVisible(true);
        if(currentFont != fc.getSelectedFont()) {
            currentFont = fc.getSelectedFont();
            jButton5.setText(currentFont.getName()+", "+currentFont.getSize());
        }
        fc.dispose();
    }//GEN-LAST:event_jButton5ActionPerformed
    
    /**
     * Both size fields are disabled first, and only the user-defined entry at index 0 clears,
     * re-enables and focuses them. Each preset writes its size with a decimal comma, which the
     * focus handlers turn into a point, and sets a font size that shrinks with the sheet, from 14
     * for DIN A4 down to 6 for DIN A7. The handler receives both the deselect and the select event
     * of a change and reads the current index each time, so both calls give the same result.
     */
    private void changeFormat(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_changeFormat
        jTextField1.setEnabled(false);
        jTextField2.setEnabled(false);
        if(jComboBox3.getSelectedIndex() == 0) {
            jTextField1.setText("");
            jTextField2.setText("");
            jTextField1.setEnabled(true);
            jTextField2.setEnabled(true);
            jTextField1.requestFocus();
            jLabel7.setText(" mm ");
        } else if(jComboBox3.getSelectedIndex() == 1) {
            jTextField1.setText("210");
            jTextField2.setText("297");
            jLabel7.setText(" mm ");
            setCurrentFontSize(14);
        } else if(jComboBox3.getSelectedIndex() == 2) {
            jTextField1.setText("148,2");
            jTextField2.setText("210");
            jLabel7.setText(" mm ");
            setCurrentFontSize(11);
        } else if(jComboBox3.getSelectedIndex() == 3) {
            jTextField1.setText("104,8");
            jTextField2.setText("148,2");
            jLabel7.setText(" mm ");
            setCurrentFontSize(9);
        } else if(jComboBox3.getSelectedIndex() == 4) {
            jTextField1.setText("74,1");
            jTextField2.setText("104,8");
            jLabel7.setText(" mm ");
            setCurrentFontSize(6);
        } else if(jComboBox3.getSelectedIndex() == 5) {
            jTextField1.setText("176");
            jTextField2.setText("250,1");
            jLabel7.setText(" in ");
            setCurrentFontSize(14);
        }
    }//GEN-LAST:event_changeFormat
    
    /**
     * Switches jComboBox2's entries for the selected mode. Mode 0 disables the full-text box and
     * lists five options. Mode 1 disables the size fields and lists the current card's key and all
     * visible cards, the two cases makeDoc handles at indexes 0 and 1.
     */
    private void changeModus(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_changeModus
        if(jComboBox1.getSelectedIndex() == 0) {
            // The size fields are re-enabled only when the user-defined format is selected,
            // matching the rule in changeFormat.
            if(jComboBox3.getSelectedIndex() == 0) {
                jTextField1.setEnabled(true);
                jTextField2.setEnabled(true);
            }
            jCheckBox1.setEnabled(false);
            jComboBox2.removeAllItems();
            jComboBox2.addItem(messages.getString("Print_AllGraphic"));
            jComboBox2.addItem(messages.getString("Print_GraphicOhneRahmen"));
            jComboBox2.addItem(messages.getString("Print_Marker"));
            jComboBox2.addItem(messages.getString("Print_GraphicOhne"));
            jComboBox2.addItem(messages.getString("Print_NurMarker"));
        } else {
            jTextField1.setEnabled(false);
            jTextField2.setEnabled(false);
            jCheckBox1.setEnabled(true);
            jComboBox2.removeAllItems();
            jComboBox2.addItem(currentcard.getKeyName());
            jComboBox2.addItem(messages.getString("Print_AllVisible"));
        }
    }//GEN-LAST:event_changeModus
    
    /**
     * Creates a JDocumentPrinter for the PageFormat whose index matches the format combo. Mode 1
     * builds the document with makeDoc, adds a header with the date and a footer ending in the
     * selected jComboBox2 entry, and previews it; mode 0 passes the card's key and the same
     * PageFormat to preview2D. In both cases the choices are saved and the dialog closes
     * afterwards.
     */
    private void jButton4ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton4ActionPerformed
        JDocumentPrinter dp = new JDocumentPrinter(this,
        (PageFormat)currentPapers.get(jComboBox3.getSelectedIndex()));
        if(jComboBox1.getSelectedIndex() == 1) {
            // JSynapsen.Biblio.BoxWahl is switched to index 1 while the document is built, and its
            // earlier index is restored afterwards.
            int af = JSynapsen.Biblio.BoxWahl.getSelectedIndex();
            JSynapsen.Biblio.BoxWahl.setSelectedIndex(1);
            // DateFormat.LONG with JSynapsen.currentLocale spells out today's date in that locale;
            // format receives the time in milliseconds as a Long, which DateFormat accepts as a
            // Number.
            String hText = DateFormat.getDateInstance(DateFormat.LONG, JSynapsen.currentLocale)
                .format(new Long((new Date()).getTime()));
            JEditorPane header = new JEditorPane("text/plain", hText);
            String fText = ", © Synapsen, www.notizen.example/synapsen, "+jComboBox2.getSelectedItem();
            JEditorPane footer = new JEditorPane("text/plain", fText);
            // The wait cursor covers makeDoc, which queries the database and reads files, as well
            // as the preview itself.
            setCursor(new Cursor(Cursor.WAIT_CURSOR));
            dp.preview(null, makeDoc(),
            header, footer);
            setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            JSynapsen.Biblio.BoxWahl.setSelectedIndex(af);
        } else {
            System.out.print("Calculating card entry...");
            setCursor(new Cursor(Cursor.WAIT_CURSOR));
           dp.preview2D(currentcard.getKeyName(),
                (PageFormat)currentPapers.get(jComboBox3.getSelectedIndex()));
            setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            System.out.println("...Done.");
        }
        // Preferences are saved before dispose, so the next dialog opens with the same choices.
        savePrefs();
        dispose();
    }//GEN-LAST:event_jButton4ActionPerformed
    
    /**
     * Follows the same steps as the preview handler, but sends the result to print or print2D
     * instead of showing it.
     */
    private void jButton2ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton2ActionPerformed
        JDocumentPrinter dp = new JDocumentPrinter(this,
            (PageFormat)currentPapers.get(jComboBox3.getSelectedIndex()));
        if(jComboBox1.getSelectedIndex() == 1) {
            int af = JSynapsen.Biblio.BoxWahl.getSelectedIndex();
            JSynapsen.Biblio.BoxWahl.setSelectedIndex(1);
            String hText = DateFormat.getDateInstance(DateFormat.LONG, JSynapsen.currentLocale)
                .format(new Long((new Date()).getTime()));
            JEditorPane header = new JEditorPane("text/plain", hText);
            String fText = "x, © Synapsen, www.notizen.example/synapsen, "+jComboBox2.getSelectedItem();
            JEditorPane footer = new JEditorPane("text/plain", fText);
            setCursor(new Cursor(Cursor.WAIT_CURSOR));
            dp.print(makeDoc(),
                header, 
                footer);
            setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            JSynapsen.Biblio.BoxWahl.setSelectedIndex(af);
        } else {
            System.out.print("Calculating card entry...");
            setCursor(new Cursor(Cursor.WAIT_CURSOR));
            dp.print2D(currentcard.getKeyName(),
                (PageFormat)currentPapers.get(jComboBox3.getSelectedIndex()));
            setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            System.out.println("...Done.");
        }
        savePrefs();
        dispose();
    }//GEN-LAST:event_jButton2ActionPerformed
    
    /**
     * Fills the combo boxes, builds currentPapers to match the format list, looks up the default
     * printer and then restores the stored choices. The order matters: jComboBox1's index is
     * restored before jComboBox2's so that changeModus has already refilled the selection list.
     * The stored font is set last, overriding any size changeFormat applied while the format index
     * was being restored.
     */
    private void fillComponents() {
        jComboBox1.addItem(messages.getString("Print_Graphic"));
        jComboBox1.addItem(messages.getString("Print_Plain"));
        
        jComboBox3.addItem(messages.getString("Print_SetFormat"));
        jComboBox3.addItem("DIN A4");
        jComboBox3.addItem("DIN A5");
        jComboBox3.addItem("DIN A6");
        jComboBox3.addItem("DIN A7");
        jComboBox3.addItem("US Letter");
        // Six PageFormats, one for each of the six format entries just added, in the same order.
        currentPapers = makePapers(jComboBox3.getItemCount(), jSlider1.getValue());
        service = PrintServiceLookup.lookupDefaultPrintService();
        if(service != null) jLabel11.setText(service.getName());
        
        jComboBox1.setSelectedIndex(JSynapsen.getPrintPref("PrintModus"));
        if(JSynapsen.getPrintPref("PrintSchlag") == 1) {
            jCheckBox2.setSelected(true);
        } else {
            jCheckBox2.setSelected(false);
        }
        if(JSynapsen.getPrintPref("PrintBericht") == 1) {
            jCheckBox3.setSelected(true);
        } else {
            jCheckBox3.setSelected(false);
        }
        // The stored index must exist in the list changeModus built for the restored mode;
        // JComboBox.setSelectedIndex throws IllegalArgumentException for an index outside the
        // list.
        jComboBox2.setSelectedIndex(JSynapsen.getPrintPref("PrintSelection"));
        jComboBox3.setSelectedIndex(JSynapsen.getPrintPref("PrintPageFormat"));        
        // When the value differs from the current one, this fires changeMargin, which rebuilds
        // currentPapers with the stored margin.
        jSlider1.setValue(JSynapsen.getPrintPref("PrintRand"));
        currentFont = JSynapsen.getPrintFont();
        jButton5.setText(currentFont.getName()+", "+currentFont.getSize());
    }
    
    /**
     * Builds one PageFormat per format entry, in jComboBox3 order: indexes 0 and 1 both at A4
     * size, then A5, A6 and A7, and at index 5 a default Paper. Sizes are held in inches and
     * multiplied by 72 for points. itemCount only sets the starting capacity, and the vector
     * always receives six entries.
     */
    private Vector makePapers(int itemCount, int marginFrac) {
        
        // Millimetres to inches: a slider value of 10 gives 10 / 25.4, about 0.394 in, or about
        // 28.3 pt on each side.
        double margin = marginFrac/25.4;
        
        double leftMargin = margin;
        double rightMargin = margin;
        double topMargin = margin;
        double bottomMargin = margin;
        
        Vector papers = new Vector(itemCount);
        
        PageFormat pfCustom = new PageFormat();
        Paper custom = new Paper();
        // 8.267717 x 25.4 is about 210 and 11.692126 x 25.4 is about 297, the same millimetre
        // values changeFormat shows for DIN A4. Index 0 keeps this size until updatePaper replaces
        // it.
        double paperWidth = 8.267717;
        double paperHeight = 11.692126;
        
        custom.setSize(paperWidth * 72.0, paperHeight * 72.0);
        
        // With a margin of 0, the imageable area covers the whole sheet; any larger margin shrinks
        // it by twice the margin in each direction.
        custom.setImageableArea(
            leftMargin * 72.0, topMargin * 72.0,
            (paperWidth - leftMargin - rightMargin) * 72.0,
            (paperHeight - topMargin - bottomMargin) * 72.0);
        pfCustom.setPaper(custom);
        papers.add(0, pfCustom);
        
        PageFormat pfDINA4 = new PageFormat();
        Paper dina4 = new Paper();
        paperWidth = 8.267717;
        paperHeight = 11.692126;
        
        dina4.setSize(paperWidth * 72.0, paperHeight * 72.0);
        
        dina4.setImageableArea(
            leftMargin * 72.0, topMargin * 72.0,
            (paperWidth - leftMargin - rightMargin) * 72.0,
            (paperHeight - topMargin - bottomMargin) * 72.0);
        pfDINA4.setPaper(dina4);
        papers.add(1, pfDINA4);
        
        PageFormat pfDINA5 = new PageFormat();
        Paper dina5 = new Paper();
        // Each smaller size in this method takes the previous size's width as its height.
        paperWidth = 5.846157;
        paperHeight = 8.267717;
        
        dina5.setSize(paperWidth * 72.0, paperHeight * 72.0);
        
        dina5.setImageableArea(
            leftMargin * 72.0, topMargin * 72.0,
            (paperWidth - leftMargin - rightMargin) * 72.0,
            (paperHeight - topMargin - bottomMargin) * 72.0);
        pfDINA5.setPaper(dina5);
        papers.add(2, pfDINA5);
        
        PageFormat pfDINA6 = new PageFormat();
        Paper dina6 = new Paper();
        paperWidth = 4.133857;
        paperHeight = 5.846157;
        
        dina6.setSize(paperWidth * 72.0, paperHeight * 72.0);
        
        dina6.setImageableArea(
            leftMargin * 72.0, topMargin * 72.0,
            (paperWidth - leftMargin - rightMargin) * 72.0,
            (paperHeight - topMargin - bottomMargin) * 72.0);
        pfDINA6.setPaper(dina6);
        papers.add(3, pfDINA6);
        
        PageFormat pfDINA7 = new PageFormat();
        Paper dina7 = new Paper();
        paperWidth = 2.923078;
        paperHeight = 4.133857;
        
        dina7.setSize(paperWidth * 72.0, paperHeight * 72.0);
        
        dina7.setImageableArea(
            leftMargin * 72.0, topMargin * 72.0,
            (paperWidth - leftMargin - rightMargin) * 72.0,
            (paperHeight - topMargin - bottomMargin) * 72.0);
        pfDINA7.setPaper(dina7);
        papers.add(4, pfDINA7);
        
        PageFormat pfUSLetter = new PageFormat();
        // A Paper made by its default constructor is US Letter with one-inch margins, so the
        // slider margin is not applied to this entry.
        Paper USLetter = new Paper();
        pfUSLetter.setPaper(USLetter);
        papers.add(5, pfUSLetter);
        return papers;
    }
    /**
     * Hides and disposes the dialog without saving any preferences.
     */
    private void jButton1ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton1ActionPerformed
        setVisible(false);
        dispose();
    }//GEN-LAST:event_jButton1ActionPerformed
    
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JPanel FormatPanel;
    private JPanel KnopfPanel;
    private JPanel MarginPanel;
    private JButton jButton1;
    private JButton jButton2;
    private JButton jButton4;
    private JButton jButton5;
    private JCheckBox jCheckBox1;
    public JCheckBox jCheckBox2;
    public JCheckBox jCheckBox3;
    public JComboBox jComboBox1;
    public JComboBox jComboBox2;
    public JComboBox jComboBox3;
    private JLabel jLabel1;
    private JLabel jLabel10;
    public JLabel jLabel11;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JLabel jLabel7;
    private JLabel jLabel8;
    private JLabel jLabel9;
    private JPanel jPanel1;
    private JSlider jSlider1;
    private JTextField jTextField1;
    private JTextField jTextField2;
    // End of variables declaration//GEN-END:variables
    
    ResourceBundle messages = JSynapsen.messages;
    /**
     * The default print service found in fillComponents, or null; only its name is shown in
     * jLabel11.
     */
    PrintService service = null;
    /**
     * The card being printed. makeDoc reassigns it while walking all visible cards, and getHeads
     * and makeDocEntry read it.
     */
    JZettel currentcard = null;
    /**
     * PageFormats indexed like jComboBox3. makePapers replaces the whole vector, while updatePaper
     * replaces only index 0.
     */
    Vector currentPapers = null;
    /**
     * Starting font until fillComponents loads the stored print font; changeFormat may derive new
     * sizes from it while that restore runs.
     */
    Font currentFont = new Font("JohnDoe", Font.PLAIN, 14);
}
