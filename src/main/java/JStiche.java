/*
 * Collects words in a Swing dialog and writes them through JSynapsen.serverConnection. When Ent
 * starts with "stich", each pending word is linked to KeyWord in desc_conns. For "bib", "pub" and
 * "jour", pending entries are name/address pairs stored in prefs. The KeyWord constructor sets the
 * mode, binds keys and then fills the lower list of stored entries through initListe. Typed text
 * goes into the pending list via insertHead, while double-clicked stored entries are queued in
 * LoeschSchlag. The confirm button writes the pending list, deletes the queued entries, updates
 * the parent through klarSchlag and closes through beendeStiche.
 */
import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.sql.Driver;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.DefaultListModel;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

public class JStiche extends javax.swing.JDialog {
    
    /**
     *defines the local messages bundle
     */
    ResourceBundle messages = JSynapsen.messages;
    
    /**
     * Pending entries shown in the upper list and not yet written; the seven-argument constructor
     * replaces it with the caller's model.
     */
    DefaultListModel WortListModel = new DefaultListModel();

    /**
     * Entries already stored: initListe puts a heading line at index 0 and the query rows after
     * it.
     */
    DefaultListModel StichListModel = new DefaultListModel();

    /**
     * Stored entries the user chose to remove; they are deleted only when the confirm action has
     * written the pending list.
     */
    Vector LoeschSchlag = new Vector();
    
    /**
     * Keyword picker, opened from the key handlers in keyword mode and passed to showDown in
     * beendeStiche.
     */
    JSchlagWahl Schlaege = new JSchlagWahl(this);
    
    /**
     * Ent picks the mode: any value starting with "stich" is keyword mode, while "bib", "pub" and
     * "jour" are list modes. KeyWord is the keyword for links, or the project value for the prefs
     * queries.
     */
    String Ent, KeyWord;

    /**
     * Each database method assigns a freshly prepared statement here, so no statement outlives the
     * call that made it.
     */
    PreparedStatement SaveHead,GetHeads;
    
    Driver dbDriver;

    ResultSet SListe;

    /**
     * Static, so every new dialog's initComponents replaces it and all instances refer to the most
     * recently built field.
     */
    public static JTextField Eingabefeld;

    /**
     * Wraps the confirm handler as an Action so the modifier+N binding in addBindings runs the
     * same code as the button.
     */
    class KnopfVerAktion extends AbstractAction {  
      public void actionPerformed(ActionEvent evt) {
        knopfVerzAktion(evt);
      }
    }
    
    /**
     * Wraps the cancel handler for the modifier+E binding, which leads to the same beendeStiche
     * confirmation as the button.
     */
    class KnopfAbbAktion extends AbstractAction {
      public void actionPerformed(ActionEvent evt) {
        knopfAbbAktion(evt);
      }
    }

    /** Creates new form JStiche */
    public JStiche (Frame parent, boolean modal) {
        // Only builds the widgets; Ent is still null here, so the mode-dependent handlers must not
        // run before one of the KeyWord constructors has set it.
        super(parent, modal);
        initComponents();
        if (System.getProperty("os.name").equalsIgnoreCase("Mac OS X")) {
            KnopfVerzetteln.setContentAreaFilled(false);
            KnopfAbbruch.setContentAreaFilled(false);
        }
    }

   /**
    * Runs the six-argument constructor first, so everything it does sees the dialog's own empty
    * model; only afterwards does the caller's Worte become the upper list.
    */
   public JStiche (JFrame parent, String KeyWord, int Koordx, int Koordy, String Ent, DefaultListModel Worte, boolean modal) {

       this(parent, KeyWord, Koordx, Koordy, Ent, modal);
       WortListModel = Worte;
       WortListe.setModel(WortListModel);

   }

   /**
    * Ent must be non-null, because startsWith is called on it here and in most handlers.
    */
   public JStiche (JFrame parent, String KeyWord, int Koordx, int Koordy, String Ent, boolean modal) {

    this(parent, modal);
    
    WortListe.setModel(WortListModel);

    this.Ent = Ent;

    this.KeyWord = KeyWord;
        
    setSize(Koordx,Koordy);

    for (int i=0; i < WortListModel.getSize(); i++){
      
        WortListModel.addElement(WortListModel.getElementAt(i));
      
    }
    // startsWith covers both "stich" and "stichz"; the other branches use ==, so callers must pass
    // the same String literal instances for them to match.
    if (Ent.startsWith("stich")){

        KnopfVerzetteln.setText(messages.getString("KnopfStich_Verzetteln"));
        setTitle(KeyWord + ": " + messages.getString("KnopfStich_Schlagworte_eingeben"));
      
    } else if (Ent == "bib"){

        KnopfVerzetteln.setText(messages.getString("KnopfStich_Uebernehmen"));
        setTitle(messages.getString("KnopfStich_Bibliotheken_eingeben"));

    } else if (Ent == "pub"){

        KnopfVerzetteln.setText(messages.getString("KnopfStich_Uebernehmen"));
        setTitle(messages.getString("KnopfStich_Verlage_eingeben"));

    } else if (Ent == "jour"){

        KnopfVerzetteln.setText(messages.getString("KnopfStich_Uebernehmen"));
        setTitle(messages.getString("KnopfStich_Journal_eingeben"));

    }

    // Runs after the button text is set, because the mnemonic index from makeMnemonics points into
    // that text.
    addBindings();
    makeMnemonics();

    // Must follow the assignment of Ent, because initListe chooses its table and heading from it.
    initListe(KeyWord);
    VergleichListe.setModel(StichListModel);
       
 }

    /** Initialize the form contents */
    private void initComponents() {
        // Puts the input field on top, the pending list in the centre and the stored list below,
        // with the two buttons in their own panel at the bottom.
        ListenPanel = new javax.swing.JPanel();
        Eingabefeld = new javax.swing.JTextField();
        jScrollPane1 = new javax.swing.JScrollPane();
        WortListe = new javax.swing.JList();
        jScrollPane2 = new javax.swing.JScrollPane();
        VergleichListe = new javax.swing.JList();
        KnopfPanel = new javax.swing.JPanel();
        KnopfVerzetteln = new javax.swing.JButton();
        KnopfAbbruch = new javax.swing.JButton();

        // Closing the window does nothing by itself; it goes through beendeStiche, which may ask
        // before discarding pending entries.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                fensterSchliessAktion(evt);
            }
        });

        ListenPanel.setLayout(new java.awt.BorderLayout());

        ListenPanel.setBackground(new java.awt.Color(223, 209, 183));
        // Enter in the field fires this listener, which moves the trimmed text into the pending
        // list.
        Eingabefeld.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                eingabeFeldAktion(evt);
            }
        });

        // Raw key presses are routed to HorchFuchs for the picker keys; they arrive before the
        // typed character reaches the field.
        Eingabefeld.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                eingabeKnopfGedruecktAktion(evt);
            }
        });

        ListenPanel.add(Eingabefeld, java.awt.BorderLayout.NORTH);

        WortListe.setBackground(new java.awt.Color(223, 209, 183));
        // Space or Enter on a pending entry pulls it back into the field for editing, through
        // TastenFuchs.
        WortListe.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                wortKnopfGedruecktAktion(evt);
            }
        });

        WortListe.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                wortgeKlicktAktion(evt);
            }
        });

        jScrollPane1.setViewportView(WortListe);

        ListenPanel.add(jScrollPane1, java.awt.BorderLayout.CENTER);

        VergleichListe.setBackground(new java.awt.Color(206, 185, 147));
        // A double-click on a stored entry offers to remove it.
        VergleichListe.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                vergleichKlicktAktion(evt);
            }
        });

        jScrollPane2.setViewportView(VergleichListe);

        ListenPanel.add(jScrollPane2, java.awt.BorderLayout.SOUTH);

        getContentPane().add(ListenPanel, java.awt.BorderLayout.CENTER);

        KnopfPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 15, 5));

        KnopfPanel.setBackground(new java.awt.Color(0, 128, 193));
        KnopfVerzetteln.setText(messages.getString("KnopfStich_Verzetteln"));
        KnopfVerzetteln.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                knopfVerzAktion(evt);
            }
        });

        KnopfPanel.add(KnopfVerzetteln);

        KnopfAbbruch.setText(messages.getString("Desc_Abbruch"));
        KnopfAbbruch.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                knopfAbbAktion(evt);
            }
        });

        KnopfPanel.add(KnopfAbbruch);

        getContentPane().add(KnopfPanel, java.awt.BorderLayout.SOUTH);

        java.awt.Dimension screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
        // Centres the default 235x300 dialog. The constructors later call setSize, which changes
        // the size but keeps this corner.
        setBounds((screenSize.width-235)/2, (screenSize.height-300)/2, 235, 300);
    }

    private void fensterSchliessAktion(java.awt.event.WindowEvent evt) {
        beendeStiche();
    }

    private void wortKnopfGedruecktAktion(java.awt.event.KeyEvent evt) {
    TastenFuchs(evt);
  }

    private void eingabeKnopfGedruecktAktion(java.awt.event.KeyEvent evt) {
    HorchFuchs(evt);
  }

    /**
     * A single click does nothing; on a double-click the selected stored entry is confirmed and
     * then queued.
     */
    private void vergleichKlicktAktion(java.awt.event.MouseEvent evt) {
        if (evt.getClickCount() == 2) {

            int inputValue;
            String sWort = VergleichListe.getSelectedValue().toString();

            if (Ent == "stich") {

                // The cast requires a JDesc parent for "stich" and a JZettel parent for "stichz";
                // any other parent throws ClassCastException.
                inputValue = JSynapsen.Dialog.showConfirmDialog((JDesc)getParent(), messages.getString("Stich_Schlagwort") + " " + sWort + " " + messages.getString("Stich2_wirklich"), messages.getString("Stich_Schlagwort_entfernen"), JOptionPane.YES_NO_OPTION);

            } else if (Ent == "stichz") {

                inputValue = JSynapsen.Dialog.showConfirmDialog((JZettel)getParent(), messages.getString("Stich1_Eintrag") + " " + sWort + " " + messages.getString("Stich2_wirklich"), messages.getString("Stich_Angabe_entfernen"), JOptionPane.YES_NO_OPTION);

            } else {

                inputValue = JSynapsen.Dialog.showConfirmDialog(this, messages.getString("Stich1_Eintrag") + " " + sWort + " " + messages.getString("Stich2_wirklich"), messages.getString("Stich_Angabe_entfernen"), JOptionPane.YES_NO_OPTION);
            }
            if (inputValue == JOptionPane.YES_OPTION) {
                sticheLoeschen(sWort);
                // The flag is set as soon as an entry is queued, even though the database row is
                // removed only on confirm.
                JSynapsen.neuRegister = true;
            }
        }
    }

    /**
     * Both conditions are evaluated because & does not short-circuit. The entry leaves the list
     * and its text goes to the field, and parity is rechecked because removing one entry flips the
     * count between even and odd.
     */
    private void wortgeKlicktAktion(java.awt.event.MouseEvent evt) {
        if ((WortListe.getSelectedIndex() != -1) & (evt.getClickCount() == 2)) {
            Eingabefeld.setText(WortListe.getSelectedValue().toString());
            WortListModel.removeElementAt(WortListe.getSelectedIndex());
            checkEvenOdd();
            Eingabefeld.requestFocus();
        }
    }

    /**
     * Any failure while inserting is only printed; the field keeps its text.
     */
    private void eingabeFeldAktion(java.awt.event.ActionEvent evt) {
        try {
            insertHead(Eingabefeld.getText().trim());
        } catch(Exception e){
            System.err.println("Error during insertion: " + e.getMessage());
        }
    }

    private void knopfAbbAktion(java.awt.event.ActionEvent evt) {
        beendeStiche();
    }

    /**
     * Runs for the confirm button and for the modifier+N binding. Any exception from a write skips
     * the deletions and the close, so the dialog stays open.
     */
    private void knopfVerzAktion(java.awt.event.ActionEvent evt) {
    try {
        if (Ent.startsWith("stich")){
          
          // Entries are written from the last one to the first. Each one is stored as the
          // headword, with KeyWord as the keyword, and leaves the list once written, so a failed
          // insert leaves the unwritten ones listed and the dialog open.
          int WortN = WortListModel.getSize()-1;
          
          String AktWort = "";
          
          if (WortN == -1){
              
              System.out.println("Die Stichwortliste ist leer!");
              
          } else {
              
                do {
                    
                    AktWort = WortListModel.getElementAt(WortN).toString();

                    writeConn(AktWort,KeyWord);
                    WortListModel.removeElementAt(WortN);

                } while (--WortN != -1);

            // Set only after every pending word has been written, since any failed write throws
            // out of the loop first.
            JSynapsen.neuRegister = true; 
               
          } 

          WortListModel.clear();

          // Queued removals run only after all inserts have succeeded, and each one is removed
          // from the link table together with KeyWord.
          if(!LoeschSchlag.isEmpty()){

              for(int i=0; i < LoeschSchlag.size(); i++){

                 delConn((String)LoeschSchlag.elementAt(i), KeyWord);
               
              }
           
          }
      
        } else {
            
              // Outside keyword mode the list is read from the end as name/address pairs. With 4
              // entries the pairs are (2,3) and then (0,1). This needs an even count: while the
              // count is odd, checkEvenOdd colours the list red and nothing is taken.
              int WortN = WortListModel.getSize()-1;

              if (WortN == -1){
                  
                  System.out.println("Die Liste ist leer!");
                  
              } else if (WortN % 2 == 0){

                  return;

              } else {
                  
                // entries are taken as pairs of name and address
                do {

                   // Element WortN-1 is stored as the prefs keyword (the name) and element WortN
                   // as the address.
                   writeElse(Ent,WortListModel.getElementAt(WortN-1).toString(),WortListModel.getElementAt(WortN).toString());
                   WortListModel.removeRange(WortN-1,WortN);
                   // This decrement and the one in the loop test step back two entries per pass,
                   // so a pair is never split.
                   WortN--;
                    
                } while (--WortN != -1);
                
              }

              WortListModel.clear();

              if(!LoeschSchlag.isEmpty()){

                  for(int i=0; i < LoeschSchlag.size(); i++){

                     delPubLibs((String)LoeschSchlag.elementAt(i));

                  }

              }
            
        }

        // The pending list is empty by now, so beendeStiche closes without asking.
        klarSchlag();
        
        beendeStiche();

    } catch (Exception e){
       
       // Only printed; the dialog stays open with whatever has not been written yet.
       System.out.println("Achtung ein Fehler bei: " + e.getMessage());
       
    }

  }

    // Variables declaration - do not modify
    private javax.swing.JButton KnopfAbbruch;
    private javax.swing.JPanel KnopfPanel;
    private javax.swing.JButton KnopfVerzetteln;
    private javax.swing.JPanel ListenPanel;
    private javax.swing.JList VergleichListe;
    private javax.swing.JList WortListe;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPane2;
    // End of variables declaration

  /*
  That's the decision to make when we want to check, wether the list
  is even or odd
  */
  public void checkEvenOdd(){
    /*
    Outside of keyword mode the list turns red while it holds an odd
    number of entries, i.e. an incomplete name/address pair
    */            
    if (!Ent.startsWith("stich")){
      // A size is never negative, so the remainder is always 0 or 1 and both cases are covered.
      switch (WortListModel.getSize() % 2){
        case 0:
          WortListe.setBackground(new Color(223,209,183));
          break;
        case 1:
          WortListe.setBackground(new Color(255,51,51));
          break;
        }
      }
  }

  /**
   * Shared by the close box, the cancel button and a successful confirm. Answering no keeps the
   * dialog and all pending entries.
   */
  public void beendeStiche(){
    
    // With an empty list the dialog closes without asking.
    int inputValue = JOptionPane.YES_OPTION;

    if (WortListModel.getSize() != 0) {

      inputValue = JSynapsen.Dialog.showConfirmDialog(this, messages.getString("OffenerStich2"), messages.getString("OffenerStich1"), JOptionPane.YES_NO_OPTION);

    } 

    if (inputValue == JOptionPane.YES_OPTION){

        WortListModel.clear();
        StichListModel.clear();
        WortListe.removeAll();
        VergleichListe.removeAll();
        // The picker is passed to showDown before this dialog is hidden and disposed.
        Schlaege.showDown();
        setVisible(false);
        dispose();

    }
  }

    /*
        The interaction-fox. This one operates a number of interaction steps supported
        by pressing some function keys. Some of the fox's work is concerned with
        changing focus between the field for entering new keywords, the field with keywords
        and the field with descriptors already linked to the item.
    */
    public void TastenFuchs(KeyEvent evt){
        // Space or Enter moves the selected pending entry into the input field; nothing happens
        // when no entry is selected.
        if ((evt.getKeyCode() == KeyEvent.VK_SPACE) | (evt.getKeyCode() == KeyEvent.VK_ENTER)){
            
            if (WortListe.getSelectedIndex() != -1){
                
                Eingabefeld.setText(WortListe.getSelectedValue().toString());
                WortListModel.removeElementAt(WortListe.getSelectedIndex());
                Eingabefeld.requestFocus();
                
            }
          
        } else if ((evt.getKeyCode() == KeyEvent.VK_F1) & (Ent.startsWith("stich"))){

            // F1 on the pending list loads the picker with "Alles" and shows it, but only in
            // keyword mode.
            Schlaege.updateModel("Alles");
            Schlaege.showUp();

      }
    }  

  /**
   * Handles picker keys in the input field, and only in keyword mode.
   */
  public void HorchFuchs(KeyEvent evt){
      if ((evt.getKeyCode() == KeyEvent.VK_ESCAPE) & (Ent.startsWith("stich"))){

      // With an empty field the picker gets "Alles"; otherwise the typed text is its filter.
      if (Eingabefeld.getText().isEmpty()){

          Schlaege.updateModel("Alles");

      } else {

        Schlaege.updateModel(Eingabefeld.getText());

      }

      Schlaege.showUp();

    } else if ((KeyEvent.VK_SLASH < evt.getKeyCode()) & (evt.getKeyCode() < KeyEvent.VK_OPEN_BRACKET) & (Schlaege.isVisible()) & (Ent.startsWith("stich"))){
      
        // Fires for key codes strictly between VK_SLASH and VK_OPEN_BRACKET, such as digits and
        // letters, while the picker is visible. keyPressed runs before the character is in the
        // field, so it is appended: with "Ge" typed, pressing r filters by "Ger".
        Schlaege.updateModel(Eingabefeld.getText() + evt.getKeyChar());

    } else if ((evt.getKeyCode() == KeyEvent.VK_F1) & (Ent.startsWith("stich"))){
      
      // F1 in the field moves focus into the picker's list.
      Schlaege.jList1.requestFocus();
        
    }

  }

  /**
   * Accepts any text, including an empty string or a duplicate of an existing entry; parity is
   * checked after each add.
   */
  public void insertHead(String s){
      
      WortListModel.addElement(s);

      checkEvenOdd();

      Eingabefeld.setText("");

      Eingabefeld.requestFocus();

    }

    /**
     * Takes the current selection of the lower list, not sWort, and removes it only from the
     * display; the database row stays until confirm.
     */
    public void sticheLoeschen(String sWort){
      LoeschSchlag.addElement(VergleichListe.getSelectedValue().toString());
      StichListModel.removeElementAt(VergleichListe.getSelectedIndex());
  }

    /**
     * The index is a character position in the localized button text and only marks that
     * character; the working shortcuts come from addBindings.
     */
    public void makeMnemonics(){
    
       if (JSynapsen.currentLocale.getLanguage().equalsIgnoreCase("de")) {

      // The German label uses position 9 and other languages position 1; the cancel button uses 4
      // in both.
      KnopfVerzetteln.setDisplayedMnemonicIndex(9);
      KnopfAbbruch.setDisplayedMnemonicIndex(4);
      
      } else {
      
       KnopfVerzetteln.setDisplayedMnemonicIndex(1);
       KnopfAbbruch.setDisplayedMnemonicIndex(4);
      
      }
     
    }
    
    /**
     * Binds N to confirm and E to cancel with Command on Mac OS X and Ctrl elsewhere.
     */
    public void addBindings(){
      
      int TastenQualifikation = 0;
      
      if (System.getProperty("os.name").equalsIgnoreCase("Mac OS X")) {
         
          TastenQualifikation = KeyEvent.META_MASK;
          
      } else {
          
          TastenQualifikation = KeyEvent.CTRL_MASK;
          
      }
      
      // WHEN_IN_FOCUSED_WINDOW makes the keys work whichever component of the dialog has focus.
      KnopfPanel.getInputMap(javax.swing.JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_N, TastenQualifikation),"Bericht");
        KnopfPanel.getActionMap().put("Bericht", new KnopfVerAktion());

        KnopfPanel.getInputMap(javax.swing.JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_E, TastenQualifikation),"Abbrechen");
        KnopfPanel.getActionMap().put("Abbrechen" , new KnopfAbbAktion());
      
    }

    /**
     * Errors are printed and not rethrown, so the loop in knopfVerzAktion goes on to the next
     * queued entry.
     */
    public void delPubLibs(String delEin){
      try {
        // Removes the prefs rows with this keyword in the list's own project (KeyWord).
        SaveHead=JSynapsen.serverConnection.prepareStatement("DELETE FROM prefs WHERE project = ? AND keyword = ?");
        SaveHead.setString(1,KeyWord);
        SaveHead.setString(2,delEin);
        SaveHead.executeUpdate();

      } catch (SQLException e) {

        System.out.println("Ein SQL-Fehler ist aufgetreten: \n" + e.getMessage()); 


      }

      return;
  }

    /**
     * Removes the link between headword and keyword. Errors are printed and not rethrown, so later
     * deletions still run.
     */
    public void delConn(String headword,String keyword){

    try {
        
      SaveHead=JSynapsen.serverConnection.prepareStatement("DELETE FROM desc_conns WHERE headword = ? AND keyword = ?");
      SaveHead.setString(1,headword);
      SaveHead.setString(2,keyword);
      SaveHead.executeUpdate();

    } catch (SQLException e) {

      System.out.println("Ein SQL-Fehler ist aufgetreten: \n" + e.getMessage()); 
      

    }

    return;
    
  }

  /**
   * The parameter shadows the field; the constructor passes the same value.
   */
  public void initListe(String KeyWord){
      try{
          
          String ListenAbfrage = "";
          String ZaehlAbfrage = "";
          String ErstSchlag = "";

          // Keyword mode lists headwords linked to KeyWord, while the other modes list prefs
          // keywords whose project equals KeyWord.
          if (Ent.startsWith("stich")){
              
              ListenAbfrage = "SELECT headword FROM desc_conns WHERE keyword = ? ORDER BY headword";
              ZaehlAbfrage = "SELECT COUNT(keyword) from desc_conns WHERE keyword = ?";
              ErstSchlag = messages.getString("Bereits_vergebene_Schlagworte");

             } else {

            if (Ent == "bib"){

                ErstSchlag = messages.getString("Bereits_eingetragene_Standorte");

            } else if (Ent == "pub"){
                
                ErstSchlag = messages.getString("Bereits_eingetragene_Verlage");

            } else {

                ErstSchlag = messages.getString("Bereits_eingetragene_Journale");

            }

            ListenAbfrage = "SELECT keyword FROM prefs WHERE project = ? ORDER BY keyword";
            ZaehlAbfrage = "SELECT COUNT(project) from prefs WHERE project = ?"; 
              
          }
          
          SaveHead=JSynapsen.serverConnection.prepareStatement(ZaehlAbfrage);
          SaveHead.setString(1,KeyWord);
          ResultSet SListe = SaveHead.executeQuery();
          SListe.next();

          // The list query's rows arrive sorted by the ORDER BY, so the lower list is alphabetical
          // after its heading.
          GetHeads=JSynapsen.serverConnection.prepareStatement(ListenAbfrage);
          GetHeads.setString(1,KeyWord);
          SListe = GetHeads.executeQuery();
          
          // The heading takes index 0, so the rows from the query start at index 1.
          StichListModel.add(0,ErstSchlag);
          
          int i=1;
          while(SListe.next()){
               
               StichListModel.add(i,SListe.getString(1));
               i++;
               
          }
          
      } catch (SQLException e){
          
          System.out.println("Ein SQL-Fehler ist aufgetreten: \n" + e.getMessage());
          
      }
  }

    public void klarSchlag(){

        // Only "stich" and "stichz" change the parent; the list modes leave it untouched. For
        // "stichz", makeLinks(KeyWord) runs before the parent's Schlag is emptied.
        if (Ent == "stich"){

            ((JDesc)getParent()).Schlag.removeAllElements();

        } else if (Ent == "stichz"){

            ((JZettel)getParent()).makeLinks(KeyWord);
            ((JZettel)getParent()).Schlag.removeAllElements();
        }
    }


    /**
     * A failed insert is shown and passed on, so knopfVerzAktion keeps the dialog open with the
     * entries not yet written.
     */
    public void writeConn(String head,String key) throws SQLException {

        // The message shows the database error, and rethrowing stops the loop in the confirm
        // action.
        try {
            
          SaveHead=JSynapsen.serverConnection.prepareStatement("INSERT INTO desc_conns(headword,keyword) VALUES(?,?)");
          SaveHead.setString(1,head);
          SaveHead.setString(2,key);
          SaveHead.executeUpdate();

        } catch (SQLException e) {
            
          System.out.println("Ein SQL-Fehler ist aufgetreten: \n" + e.getMessage()); 
          JOptionPane.showMessageDialog(this, messages.getString("Fehler_beim_Speichern") + e.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
          throw e;

        }

        return;
      
    }

    /** Like writeConn, a failed insert is shown and passed on. */
    public void writeElse(String type,String head,String key) throws SQLException {
 
    try {
        
        // The project value comes from type, while the name and address come from the two later
        // parameters.
        SaveHead=JSynapsen.serverConnection.prepareStatement("INSERT INTO prefs(project,keyword,address) VALUES(?,?,?)");

        // The type is compared with ==, so the literals must be passed; any other type leaves
        // parameter 1 unset.
        if (type == "bib"){
            
            SaveHead.setString(1,"library");
            
        } else if (type == "pub") {
            
            SaveHead.setString(1,"publisher");
            
        } else if (type == "jour") {
            
            SaveHead.setString(1,"journal");
            
        }
        
        SaveHead.setString(2,head);
        SaveHead.setString(3,key);
        SaveHead.executeUpdate();
        
      } catch(SQLException e) {
          
          System.out.println("Ein SQL-Fehler ist aufgetreten: \n" + e.getMessage()); 
          JOptionPane.showMessageDialog(this, messages.getString("Fehler_beim_Speichern") + e.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
          throw e;
          
      }
    return;
    }
}
