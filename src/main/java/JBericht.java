/*
 * A report editor dialog holds an RTF-styled text pane. It is opened with a document and hands
 * that document back to the parent JDesc when OK is pressed. The shared RTFEditorKit sek serves as
 * the pane's editor kit and also reads and writes .rtf files. Keyword links are inserted only
 * after checkKey finds the keyword in desc_biblio; a left click on a blue run later opens that
 * keyword's JZettel window through zeigeZettel. Toolbar-free formatting, F-key shortcuts and
 * Ctrl/Cmd-O and Ctrl/Cmd-E bindings are wired once in the second constructor, which must run
 * after initComponents has built the pane and buttons.
 */
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.rtf.RTFEditorKit;

public class JBericht extends JDialog {

    /**
     * Reuses an open window when the keyword is already listed. The lookup relies on
     * JSynapsen.ZeigFen holding, at the same index, the window for each entry of JSynapsen.Zeiger.
     * Otherwise a new JZettel is built under a wait cursor and shown at this dialog's screen
     * position.
     */
    public void zeigeZettel( String Keyword ) {
        if ( JSynapsen.Zeiger.contains( Keyword ) ) {
            ( ( JZettel )JSynapsen.ZeigFen.elementAt( JSynapsen.Zeiger.indexOf( Keyword ) ) ).toFront();
        } else {
            setCursor( new java.awt.Cursor( Cursor.WAIT_CURSOR ) );
            ( new JZettel( JSynapsen.registriert, Keyword ) ).setVisible( true, getLocationOnScreen() );
            setCursor( new java.awt.Cursor( Cursor.DEFAULT_CURSOR ) );
        }
    }

    /**
     * True only if the first row's n_id is positive. An empty result makes getInt throw, so that
     * case, like any other SQLException, prints the message and yields false.
     */
    public boolean checkKey( String kWort ) {
        boolean exis = false;
        try {
            PreparedStatement BibsReq =
                    JSynapsen.serverConnection.prepareStatement( "SELECT n_id FROM desc_biblio WHERE keyword = ?",
                    ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE );
            BibsReq.setString( 1, kWort );
            ResultSet BibsHer = BibsReq.executeQuery();
            BibsHer.first();
            int i = BibsHer.getInt( 1 );
            if ( i > 0 ) {
                exis = true;
            }
            BibsReq.close();
        }
        catch ( SQLException e ) {
            System.out.println( e.getMessage() );
            exis = false;
        }
        return exis;
    }

    /**
     * The underline sits under character 0 of the OK label and character 4 of the cancel label,
     * both taken from the resource bundle.
     */
    public void makeMnemonics() {
        this.KnopfOK.setDisplayedMnemonicIndex( 0 );
        this.KnopfAbbruch.setDisplayedMnemonicIndex( 4 );
    }

    /**
     * The parent must be a JDesc; the trimmed selection becomes its keyword. With no selection,
     * nothing happens.
     */
    void schlagen() {
        if ( this.FeldReport.getSelectedText() != null ) {
            ( ( JDesc )( this.getParent() ) ).setSchlag( this.FeldReport.getSelectedText().trim() );
        }
    }

    /**
     * Inserts a chosen RTF file's content at the caret of the current document. Errors are only
     * printed, and the document keeps whatever was read before the failure.
     */
    public void hinzufuegen() {
        JFileChooser chooser = new JFileChooser( JSynapsen.AusGabe );
        JFileFilter filter = new JFileFilter( "rtf", "Rich Text Format" );
        chooser.addChoosableFileFilter( filter );
        chooser.setDialogTitle( messages.getString( "Menu_Datei_hinzu" ) );
        int returnVal = chooser.showOpenDialog( ( JDesc )this.getParent() );
        if ( returnVal == JFileChooser.APPROVE_OPTION ) {
            try {
                File sDatei = new File( chooser.getSelectedFile().getCanonicalPath() );
                FileInputStream rtf_fis = new FileInputStream( sDatei );
                sek.read( rtf_fis, this.FeldReport.getStyledDocument(), this.FeldReport.getCaretPosition() );
                rtf_fis.close();
            }
            catch ( IOException e ) {
                System.out.println( "Datei-Fehler beim Speichern des Berichts: \n" + e.getMessage() );
            }
            catch ( BadLocationException e ) {
                System.out.println( "Text-Fehler beim Speichern des Berichts: \n" + e.getMessage() );
            }
        }
    }

    /**
     * Writes the whole document, offsets 0 to its length, as RTF through the same kit. An existing
     * file is overwritten without asking.
     */
    public void speichern() {
        JFileChooser chooser = new JFileChooser( JSynapsen.AusGabe );
        JFileFilter filter = new JFileFilter( "rtf", "Rich Text Format" );
        chooser.addChoosableFileFilter( filter );
        chooser.setDialogTitle( messages.getString( "Menu_Bericht_als_Datei_speichern" ) );
        int returnVal = chooser.showSaveDialog( ( JDesc )this.getParent() );
        if ( returnVal == JFileChooser.APPROVE_OPTION ) {
            try {
                File sDatei = new File( chooser.getSelectedFile().getCanonicalPath() );
                FileOutputStream rtf_fos = new FileOutputStream( sDatei );
                sek.write( rtf_fos, this.FeldReport.getStyledDocument(), 0,
                        this.FeldReport.getStyledDocument().getLength() );
                rtf_fos.flush();
                rtf_fos.close();
            }
            catch ( IOException e ) {
                System.out.println( "Datei-Fehler beim Speichern des Berichts: \n" + e.getMessage() );
            }
            catch ( BadLocationException e ) {
                System.out.println( "Text-Fehler beim Speichern des Berichts: \n" + e.getMessage() );
            }
        }
    }

    void fetten() {
        // The toggle follows the attributes at the caret, not the selection. sas starts empty on
        // each call, so only this one flag is merged into the selection; without a selection
        // nothing changes.
        if ( this.FeldReport.getSelectedText() == null )
            return;
        sas = new SimpleAttributeSet();
        if ( StyleConstants.isBold( this.FeldReport.getCharacterAttributes() ) )
            StyleConstants.setBold( sas, false );
        else
            StyleConstants.setBold( sas, true );
        this.FeldReport.getStyledDocument().setCharacterAttributes( this.FeldReport.getSelectionStart(),
                this.FeldReport.getSelectedText().length(), sas, false );
    }

    /**
     * Same caret-driven toggle as the bold case, applied to italics.
     */
    void kursivieren() {
        if ( this.FeldReport.getSelectedText() == null )
            return;
        sas = new SimpleAttributeSet();
        if ( StyleConstants.isItalic( this.FeldReport.getCharacterAttributes() ) )
            StyleConstants.setItalic( sas, false );
        else
            StyleConstants.setItalic( sas, true );
        this.FeldReport.getStyledDocument().setCharacterAttributes( this.FeldReport.getSelectionStart(),
                this.FeldReport.getSelectedText().length(), sas, false );
    }

    /**
     * Same caret-driven toggle as the bold case, applied to underline.
     */
    void untern() {
        if ( this.FeldReport.getSelectedText() == null )
            return;
        sas = new SimpleAttributeSet();
        if ( StyleConstants.isUnderline( this.FeldReport.getCharacterAttributes() ) )
            StyleConstants.setUnderline( sas, false );
        else
            StyleConstants.setUnderline( sas, true );
        this.FeldReport.getStyledDocument().setCharacterAttributes( this.FeldReport.getSelectionStart(),
                this.FeldReport.getSelectedText().length(), sas, false );
    }

    /**
     * Prompts repeatedly until the user cancels (null) or enters a keyword that checkKey accepts.
     * An unknown keyword simply asks again.
     */
    public void knupfen() {
        boolean abhanden = true;
        String inputValue = "";
        while ( abhanden ) {
            inputValue = JOptionPane.showInputDialog( ( Frame )null, messages.getString( "Desc_Schluesselwort_der_Verbindung" ),
                    messages.getString( "Desc_Neue_Verbindung_knuepfen" ),
                    JOptionPane.QUESTION_MESSAGE );
            if ( inputValue == null ) {
                abhanden = false;
                continue;
            }
            if ( checkKey( inputValue ) ) {
                this.FeldReport.requestFocus();
                int pos = this.FeldReport.getCaretPosition();
                try {
                    // Example: keyword "abc" at pos 10 inserts "[abc] " over offsets 10–15. The
                    // hyperlink style covers 11–13, and the caret lands at 15, between "]" and the
                    // space.
                    Style stil = this.FeldReport.getStyledDocument().getLogicalStyle( pos );
                    this.FeldReport.getStyledDocument().insertString( pos, "[" + inputValue + "] ", stil );
                    this.FeldReport.getStyledDocument().setCharacterAttributes( pos + 1, inputValue.length(),
                            this.FeldReport.getStyle( "hyperlink" ), false );
                    this.FeldReport.setCaretPosition( pos + 2 + inputValue.length() );
                    this.FeldReport.getStyledDocument().setLogicalStyle( pos + 2 + inputValue.length(), stil );
                }
                catch ( BadLocationException e ) {
                    System.out.println( e.getMessage() );
                }
                abhanden = false;
            }
        }
        this.FeldReport.requestFocus();
    }

    /**
     * Shows usage hints only; it changes nothing in the document.
     */
    public void topfschlagen() {
        JOptionPane.showMessageDialog( this, messages.getString( "Begriff_verschlagworten1" ) + "\n" +
                messages.getString( "Begriff_verschlagworten2" ), messages.getString( "Hinweis_zur_Benutzung" ),
                JOptionPane.INFORMATION_MESSAGE );
    }

    /** Creates a new instance of JBericht */
    public JBericht( java.awt.Frame parent, boolean modal ) {
        // On Mac OS X the buttons drop their filled background; other systems keep the
        // look-and-feel default.
        super( parent, modal );
        initComponents();
        String betriebsSystem = System.getProperty( "os.name" );
        if ( betriebsSystem.equalsIgnoreCase( "Mac OS X" ) ) {
            this.KnopfAbbruch.setContentAreaFilled( false );
            this.KnopfOK.setContentAreaFilled( false );
        }
    }

    /**
     * Builds the full editor around the given document. The menus come from JSynMenu, and four
     * edit-menu items are disabled by position, so those indices depend on the order in which
     * JSynMenu adds its items.
     */
    public JBericht( JFrame parent, StyledDocument inhalt ) {
        this( parent, false );
        JSynMenu Menue = new JSynMenu( this, this.FeldReport, "JBericht" );
        JMenuBar mb = new JMenuBar();
        mb.add( Menue.createEditMenu() );
        mb.add( Menue.createStyleMenu() );
        mb.getMenu( 0 ).getItem( 6 ).setEnabled( false );
        mb.getMenu( 0 ).getItem( 7 ).setEnabled( false );
        mb.getMenu( 0 ).getItem( 17 ).setEnabled( false );
        mb.getMenu( 0 ).getItem( 18 ).setEnabled( false );
        this.setJMenuBar( mb );
        addBindings();
        makeMnemonics();
        // Setting the kit gives the pane a fresh document, so the parent's document comes after it.
        this.FeldReport.setContentType( "text/rtf" );
        this.FeldReport.setEditorKit( sek );
        this.FeldReport.setStyledDocument( inhalt );
        // The first base style from the menu becomes the input attributes and the paragraph
        // attributes at the caret, which is then moved to the start.
        SimpleAttributeSet[] attrs = Menue.getStilLagen();
        this.FeldReport.setCharacterAttributes( attrs[0], true );
        this.FeldReport.setParagraphAttributes( attrs[0], true );
        this.FeldReport.setCaretPosition( 0 );
        // The undo listener is attached only after the final document is in place; otherwise it
        // would listen to the discarded one.
        this.FeldReport.getStyledDocument().addUndoableEditListener( Menue.getUndoEditListener() );
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        // Builds the button bar at the bottom and the scrolling report pane in the centre. The
        // dialog is centred on screen at 374 by 462 pixels.
        jPanel1 = new javax.swing.JPanel();
        KnopfPanel = new javax.swing.JPanel();
        KnopfOK = new javax.swing.JButton();
        KnopfAbbruch = new javax.swing.JButton();
        ScrollPane = new javax.swing.JScrollPane();
        FeldReport = new javax.swing.JTextPane();
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // This sets the component name, not the window title.
        setName(messages.getString("Bericht_Bericht_eingeben"));
        FeldReport.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                knopfGedruecktAktion(evt);
            }
        });

        jPanel1.setLayout(new java.awt.BorderLayout());

        KnopfPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 20, 5));

        KnopfPanel.setBackground(new java.awt.Color(0, 128, 193));
        KnopfOK.setText(messages.getString("Info_Knopf_OK"));
        KnopfOK.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                KnopfOKAktion(evt);
            }
        });

        KnopfPanel.add(KnopfOK);

        KnopfAbbruch.setText(messages.getString("Desc_Abbruch"));
        KnopfAbbruch.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                KnopfAbbAktion(evt);
            }
        });

        KnopfPanel.add(KnopfAbbruch);

        jPanel1.add(KnopfPanel, java.awt.BorderLayout.SOUTH);

        FeldReport.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                mausGeklicktAktion(evt);
            }
        });

        ScrollPane.setViewportView(FeldReport);

        jPanel1.add(ScrollPane, java.awt.BorderLayout.CENTER);

        getContentPane().add(jPanel1, java.awt.BorderLayout.CENTER);

        java.awt.Dimension screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
        setBounds((screenSize.width-374)/2, (screenSize.height-462)/2, 374, 462);
    }

    /**
     * Cancel hides and disposes the dialog without touching the parent's document.
     */
    private void KnopfAbbAktion(java.awt.event.ActionEvent evt) {
        this.setVisible(false);
        this.dispose();
    }

    private void mausGeklicktAktion(java.awt.event.MouseEvent evt) {
        maybeHyperLink( evt );
    }

    private void knopfGedruecktAktion(java.awt.event.KeyEvent evt) {
        // Listener on the report: F1 sends the selection as a keyword (consumed, so the menu's F1
        // does not send it again), F5 and F6 insert quotes. Cmd-I and Cmd-B work only with Meta alone;
        // Cmd-B is consumed too, or the menu's Cmd-B would turn bold off again.
        if ( evt.getKeyCode() == KeyEvent.VK_F1 ) {
            FeldReport_KeyPressedF1( evt );
            evt.consume();
        }
        else if ( evt.getKeyCode() == KeyEvent.VK_F5 )
            FeldReport_KeyPressedF5( evt );
        else if ( evt.getKeyCode() == KeyEvent.VK_F6 )
            FeldReport_KeyPressedF6( evt );
        else if ( ( evt.getKeyCode() == KeyEvent.VK_I ) & ( evt.getModifiers() == KeyEvent.META_MASK ) )
            kursivieren();
        else if ( ( evt.getKeyCode() == KeyEvent.VK_B ) & ( evt.getModifiers() == KeyEvent.META_MASK ) ) {
            fetten();
            evt.consume();
        }
    }

    /**
     * OK gives the parent JDesc's report pane this pane's document, then only hides the dialog
     * instead of disposing it.
     */
    private void KnopfOKAktion(java.awt.event.ActionEvent evt) {
        ( ( JDesc )this.getParent() ).FeldReport.setStyledDocument( this.FeldReport.getStyledDocument() );
        this.setVisible(false);
    }

    private void maybeHyperLink( MouseEvent e ) {
        // Acts only for a plain left click, because the modifiers must equal BUTTON1_MASK exactly.
        // The caret has already moved to the click point, so the element under it is the clicked
        // run.
        if ( e.getModifiers() == MouseEvent.BUTTON1_MASK ) {
            // A character run whose foreground is exactly Color.blue counts as a link. Its full
            // text, from the element's start to its end offset, is used as the keyword.
            if ( this.FeldReport.getStyledDocument().getCharacterElement( this.FeldReport.getCaretPosition() ).getAttributes().containsAttribute( StyleConstants.Foreground, Color.blue ) ) {
                Element el = this.FeldReport.getStyledDocument().getCharacterElement( this.FeldReport.getCaretPosition() );
                String kWort;
                try {
                    kWort = this.FeldReport.getStyledDocument().getText( el.getStartOffset(), el.getEndOffset() - el.getStartOffset() );
                }
                catch ( BadLocationException er ) {
                    System.out.println( er.getMessage() );
                    // If reading fails, a fixed keyword from the resource bundle is opened
                    // instead.
                    kWort = messages.getString("Desc_zettel_synapsen");
                }
                zeigeZettel( kWort );
            }
        }
    }

    /**
     * Any exception from schlagen, such as a parent that is not a JDesc, is printed rather than
     * propagated to the key listener.
     */
    void FeldReport_KeyPressedF1( KeyEvent event ) {
        try {
            schlagen();
        }
        catch ( Exception e ) {
            System.out.println( e.getMessage() );
        }
    }

    void FeldReport_KeyPressedF5( KeyEvent event ) {
        try {
            // Inserts JSynapsen.quotes unstyled at the caret, then steps the caret back one
            // character from where the insertion left it.
            this.FeldReport.getDocument().insertString( this.FeldReport.getCaretPosition(), JSynapsen.quotes, null );
            this.FeldReport.setCaretPosition( this.FeldReport.getCaretPosition() - 1 );
        }
        catch ( BadLocationException er ) {
            System.out.println( er.getMessage() );
        }
    }

    void FeldReport_KeyPressedF6( KeyEvent event ) {
        try {
            // Like F5, but inserts JSynapsen.inquotes.
            this.FeldReport.getDocument().insertString( this.FeldReport.getCaretPosition(), JSynapsen.inquotes, null );
            this.FeldReport.setCaretPosition( this.FeldReport.getCaretPosition() - 1 );
        }
        catch ( BadLocationException e ) {
            System.out.println( e.getMessage() );
        }
    }

    /** Add my key-bindings.*/
    public void addBindings() {
        // Cmd on Mac OS X, Ctrl elsewhere, so O triggers OK and E triggers cancel.
        int TastenQualifikation = 0;
        String betriebsSystem = System.getProperty( "os.name" );
        if ( betriebsSystem.equalsIgnoreCase( "Mac OS X" ) )
            TastenQualifikation = KeyEvent.META_MASK;
        else
            TastenQualifikation = KeyEvent.CTRL_MASK;
        // The WHEN_IN_FOCUSED_WINDOW bindings on the button panel fire whichever component in the
        // dialog has focus, including the report pane.
        KnopfPanel.getInputMap( JComponent.WHEN_IN_FOCUSED_WINDOW ).put( KeyStroke.getKeyStroke( KeyEvent.VK_O,
                TastenQualifikation ),
                "OK" );
        KnopfPanel.getActionMap().put( "OK", new KnopfBerAktion() );
        KnopfPanel.getInputMap( JComponent.WHEN_IN_FOCUSED_WINDOW ).put( KeyStroke.getKeyStroke( KeyEvent.VK_E,
                TastenQualifikation ),
                "Abbrechen" );
        KnopfPanel.getActionMap().put( "Abbrechen", new KnopfAbbAktion() );
    }

    /**
     * Key-binding wrapper that runs the same code as the OK button.
     */
    class KnopfBerAktion extends AbstractAction {

        public void actionPerformed( ActionEvent evt ) {
            KnopfOKAktion( evt );
        }
    }


    /**
     * Shares its name with the cancel handler method; the call inside resolves to that outer
     * method.
     */
    class KnopfAbbAktion extends AbstractAction {

        public void actionPerformed( ActionEvent evt ) {
            KnopfAbbAktion( evt );
        }
    }
    /**
     * Public because the opening JDesc reads the edited document from it.
     */
    public javax.swing.JTextPane FeldReport;
    private javax.swing.JButton KnopfAbbruch;
    private javax.swing.JButton KnopfOK;
    private javax.swing.JPanel KnopfPanel;
    private javax.swing.JScrollPane ScrollPane;
    private javax.swing.JPanel jPanel1;
    /**
     * A single kit is used both as the pane's editor kit and for every RTF file read and write.
     */
    RTFEditorKit sek = new RTFEditorKit();
    ResourceBundle messages = JSynapsen.messages;
    /**
     * Replaced on each formatting call, so earlier toggles never carry over.
     */
    SimpleAttributeSet sas = new SimpleAttributeSet(); //wird benötigt zum Anwenden von RTF-Formatierungen auf Teilmarkierungen

}
