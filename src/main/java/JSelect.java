/*
 * A modal dialog lists named arrangements kept in the prefs table and lets the user save, recall,
 * delete or hide them. In "card" mode an entry is a group of rows under project "arrangement",
 * each row holding one open card's keyword and x/y position. In "bib" mode the entries come from
 * project "bibrangement", and saving or opening one is handed to JSynapsen.Biblio. The constructor
 * builds the widgets, sets mode and fills the list model through fillListe. The button handlers
 * and the popup listener then take the selected entry, strip its marker with cleanText and run SQL
 * through the shared statement Anzahl.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

public class JSelect extends JDialog {
    
    /** Strips the "current" marker from a list entry. */
    public String cleanText(String eintrag)
    {
        // Cuts the entry at the first occurrence of the localized marker and trims it, so "Work
        // <marker>" becomes "Work". Entries without the marker come back unchanged, which lets
        // callers clean any list value before using it as an address in SQL.
        if (eintrag.indexOf(messages.getString("Bibarrange_Aktuell")) != -1)
            return eintrag.substring(0,eintrag.indexOf(messages.getString("Bibarrange_Aktuell"))).trim();
        else
            return eintrag;
    }
    /**
     * Appends to model without clearing it, so a caller that refills the list must call
     * model.clear() first, as the popup listener does.
     */
    public void fillListe(String sel)
    {
        try {
           // DISTINCT runs over the address and bibform pair, so an arrangement saved as many card
           // rows is listed once for each distinct bibform value it has.
           Anzahl = JSynapsen.serverConnection.prepareStatement("SELECT DISTINCT address,bibform FROM prefs WHERE project = ?");
            Anzahl.setString(1,sel); 
             ResultSet rs = Anzahl.executeQuery();
            String t = "";
            while (rs.next()) 
			{
                String s = rs.getString(2);
                // A row whose bibform equals "defaultBiblio" in any letter case is shown with the
                // marker appended; cleanText removes it again before the name goes back into a
                // query.
                if((s != null) && (s.equalsIgnoreCase("defaultBiblio")))
                {
                t = rs.getString(1) +" "+messages.getString("Bibarrange_Aktuell");
                model.addElement(t);
                }
                else {
                   t = rs.getString(1);          
                   if(t != null)
                       model.addElement(t);
                    }
            } 
            Anzahl.close();
        } catch (SQLException e) {
            // SQL errors are only printed, and the model is still attached below with whatever
            // entries were added before the failure.
            System.out.println(e.getMessage());
        }
        jList1.setModel(model);
    }
    /**
     * The field initializers run before this body, so messages and model already exist when
     * initComponents reads them.
     */
    public JSelect(java.awt.Frame parent, String curmode, boolean modal) {
        super(parent, modal);
        initComponents();
        // On Mac OS X the four buttons are drawn without a filled content area.
        if(System.getProperty("os.name").equalsIgnoreCase("Mac OS X")) {
          jButton5.setContentAreaFilled(false);
          jButton2.setContentAreaFilled(false);
          jButton3.setContentAreaFilled(false);
          jButton4.setContentAreaFilled(false);
        }
        // mode stays unset unless curmode is "card" or "bib" in any letter case, and every handler
        // branches on it.
        if (curmode.equalsIgnoreCase("card"))
        {
            mode = curmode;
            fillListe("arrangement");
        }
        else {
           if (curmode.equalsIgnoreCase("bib")) 
           {
            mode = curmode;
            // The hide button is dropped in bib mode because hiding acts only on open cards.
            jButton4.setVisible(false);
            setTitle(messages.getString("Titel_Bibarrangement"));
            fillListe("bibrangement");
           }
        }
        //Create a popup listener and hang it on the list.
        MouseListener popupListener = new PopupListener();
        jList1.addMouseListener(popupListener);
   }
    /**
     * Lets the user choose the default arrangement with a right-click, a Meta-click or a
     * Ctrl+left-click on the list.
     */
    class PopupListener extends MouseAdapter {
       
        public void mouseReleased(MouseEvent e) {
            maybeShowPopup(e);
        }
        private void maybeShowPopup(MouseEvent e) {
            // Fires only in card mode with a selection, and only when the event is the platform
            // popup trigger or its modifiers equal exactly META_MASK or exactly CTRL_MASK plus
            // BUTTON1_MASK.
            if ((mode.equalsIgnoreCase("card"))&& ((!jList1.isSelectionEmpty())&(e.isPopupTrigger() || (e.getModifiers() == MouseEvent.META_MASK) || (e.getModifiers()== (InputEvent.CTRL_MASK|InputEvent.BUTTON1_MASK))))) {
                // Without a "Default <marker>" entry the change goes ahead without asking.
                int inputValue = JOptionPane.YES_OPTION;
                if (model.contains("Default "+messages.getString("Bibarrange_Aktuell")))
                 inputValue = javax.swing.JOptionPane.showConfirmDialog(JSelect.this.getParent(),messages.getString("BibFrage1"),messages.getString("Bibliographie"),JOptionPane.YES_NO_OPTION);
                if(inputValue == JOptionPane.YES_OPTION)
                {
                    // Clears the old default, marks the selected entry (without its marker) as the
                    // new one, and then reloads the list so the marker moves to that entry.
                    JSynapsen.clearBib();
                    JSynapsen.setBibDefault(cleanText(model.elementAt(jList1.getSelectedIndex()).toString()));
                    model.clear();
                    fillListe("arrangement");
                }
            }
        }
    }
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents(){
        jList1 = new JList<>();
        jPanel1 = new JPanel();
        jButton4 = new JButton();
        jButton2 = new JButton();
        jButton3 = new JButton();
        jButton5 = new JButton();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        // The title comes from a bundle loaded for JSynapsen.currentLocale, while every other
        // label in this dialog uses the messages field.
        ResourceBundle bundle = ResourceBundle
				.getBundle("ResourceBundle", JSynapsen.currentLocale);
        setTitle(bundle.getString("Titel_Zettelarrangement"));
        setBackground(new Color(0, 128, 192));
        setCursor(new Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        setFont(new Font("Verdana", Font.PLAIN, 12));
        setModal(true);
        getContentPane().setLayout(new BorderLayout(0, 10));

        jList1.setBackground(new Color(206, 185, 147));
        jList1.setBorder(BorderFactory.createEtchedBorder());
        jList1.setVisibleRowCount(5);
        getContentPane().add(jList1, BorderLayout.CENTER);

        jPanel1.setBackground(new Color(0, 128, 192));
        jPanel1.setLayout(new GridBagLayout());

        jButton4.setText(messages.getString("Knopf_Verbergen"));
        jButton4.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                KnopfVerbergenAktion(evt);
            }
        });
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        // The buttons share the column width. Rows top to bottom are jButton5, jButton2, jButton3
        // and jButton4.
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(2, 8, 8, 8);
        jPanel1.add(jButton4, gridBagConstraints);
        jButton2.setText(messages.getString("Desc_Speichern"));
        jButton2.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                KnopfSpeichernAktion(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(2, 8, 2, 8);
        jPanel1.add(jButton2, gridBagConstraints);
        jButton3.setText(messages.getString("Knopf_Loeschen"));
        jButton3.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                KnopfLoeschenAktion(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(2, 8, 2, 8);
        jPanel1.add(jButton3, gridBagConstraints);
        jButton5.setText(messages.getString("Knopf_Auswahl_abrufen"));
        jButton5.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                KnopfAbrufenAktion(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(8, 8, 2, 8);
        jPanel1.add(jButton5, gridBagConstraints);
        getContentPane().add(jPanel1, BorderLayout.EAST);

        // The fixed 265 by 156 size is centred by subtracting it from the screen size and halving
        // the result.
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Centres a 265x156 window.
        this.setBounds((screenSize.width-265)/2,(screenSize.height-156)/2,265,156);
    }

    /**
     * Hides each card of the selected arrangement that is open now. Stored keywords with no open
     * card are skipped.
     */
    private void KnopfVerbergenAktion(ActionEvent evt){
        if ((!jList1.isSelectionEmpty()) && (mode.equalsIgnoreCase("card")))
        {
        try {
           Anzahl = JSynapsen.serverConnection.prepareStatement("SELECT keyword, address, ArchivN, cordy FROM prefs WHERE project = ? AND address = ?");
            Anzahl.setString(1,"arrangement");  
            Anzahl.setString(2,cleanText(jList1.getSelectedValue().toString()));
            ResultSet rs = Anzahl.executeQuery();
            String Keyword = "";
              while (rs.next()) {
               Keyword = rs.getString(1);
               // An open card is found by taking the keyword's index in JSynapsen.Zeiger and
               // reading the window at that index in JSynapsen.ZeigFen.
               if (JSynapsen.Zeiger.contains(Keyword))
			((JZettel) JSynapsen.ZeigFen
						.elementAt(JSynapsen.Zeiger
								.indexOf(Keyword))).hideZettel();}
               Anzahl.close();
			}
		catch (SQLException e) {
            System.out.println(e.getMessage());
        	}
        } // Ende if
        // Brings the dialog back in front of the cards after they are hidden.
        toFront();
    }

    private void KnopfLoeschenAktion(ActionEvent evt){
        if (!jList1.isSelectionEmpty())
        {
        // The project column decides which kind of arrangement the DELETE matches. In card mode
        // one name covers every card row saved under it, so all of those rows go at once.
        String s = "";
        if (mode.equalsIgnoreCase("card"))
           s = "arrangement";
        else
           s = "bibrangement";
                   try { 
            Anzahl = JSynapsen.serverConnection.prepareStatement("DELETE FROM prefs WHERE project = ? AND address = ?");
            Anzahl.setString(1,s);
            Anzahl.setString(2,cleanText(jList1.getSelectedValue().toString())); 
            Anzahl.executeUpdate();
            Anzahl.close();
            } 
                   catch (SQLException e) {
            System.out.println(e.getMessage());
            // On failure the message is shown and the method returns early, so the list entry
            // stays in place.
            JOptionPane.showMessageDialog(this, messages.getString("Ein_Fehler_beim_Loeschen") + e.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
            return;
        }
        // The model holds the displayed text, so the entry is removed uncleaned, and only after
        // the DELETE succeeded.
        model.removeElement(jList1.getSelectedValue().toString());
        }

    }


    /**
     * Asks for a name. Cancelling (null) or entering an empty string saves nothing.
     */
    private void KnopfSpeichernAktion(ActionEvent evt){
        String inputValue ="";
        inputValue = JOptionPane.showInputDialog(this,messages.getString("JSelec_AuswahlName"),
            messages.getString("JSelec_AuswahlText"), JOptionPane.QUESTION_MESSAGE); 
            if(inputValue != null && ! inputValue.equalsIgnoreCase("")){

        if (mode.equalsIgnoreCase("card"))
        {
         // Writes one row for each entry in JSynapsen.Zeiger, with the keyword and the card's
         // current position taken from getCord.
         Vector Zeig = JSynapsen.Zeiger;
        // One row per open card, holding its keyword and position. x goes into ArchivN and y into
        // cordy, the same columns KnopfAbrufenAktion reads back.
        for (int i = 0; i< Zeig.size();i++)
        {
            // The card window is looked up through the index of the entry's string form in Zeiger,
            // the same lookup the other handlers use.
            Point cord = ((JZettel) JSynapsen.ZeigFen.
									elementAt(JSynapsen.Zeiger
									.indexOf(Zeig.get(i).toString())))
									.getCord();
        try {
           Anzahl = JSynapsen.serverConnection.prepareStatement("INSERT INTO prefs (project, keyword, address, ArchivN, cordy) VALUES(?,?,?,?,?)");
            Anzahl.setString(1,"arrangement");
            Anzahl.setString(2,Zeig.get(i).toString());
            Anzahl.setString(3,inputValue);		
			Anzahl.setInt(4, cord.x);
			Anzahl.setInt(5, cord.y);  
            Anzahl.executeUpdate();
            // Each card gets its own statement, so a failed insert loses only that card's row and
            // the loop goes on with the next.
            Anzahl.close();
            } catch (SQLException e) {
            System.out.println(e.getMessage());
        }
        }// Ende for
        }
        else 
       	{
       	JSynapsen.Biblio.saveBib(inputValue);
       	} // Ende if
            // The typed name is added to the list in both modes, with no check for an entry of the
            // same name already in it.
            model.addElement(inputValue);
    }
    }

    /**
     * In card mode this opens every card of the selected arrangement. In bib mode it opens the
     * bibliography and closes the dialog.
     */
    private void KnopfAbrufenAktion(ActionEvent evt){
        if (!jList1.isSelectionEmpty())
        {
            if (mode.equalsIgnoreCase("card"))
            {
                try {
                     Anzahl = JSynapsen.serverConnection.prepareStatement("SELECT keyword, address, ArchivN, cordy FROM prefs WHERE project = ? AND address = ?");
                     Anzahl.setString(1,"arrangement");
                     Anzahl.setString(2,cleanText(jList1.getSelectedValue().toString()));
                     ResultSet rs = Anzahl.executeQuery();
                    String Keyword = "";
                    // Stored positions are ignored for names starting with "Default". Cards are
                    // cascaded from 24 in steps of 22, so the first three land at (24,24), (46,46)
                    // and (68,68).
                    int c = 24;
                    while (rs.next()){
                        Point cord = new Point(0,0);
                        // Default arrangements are cascaded instead of using stored positions
                        if (cleanText(jList1.getSelectedValue().toString()).startsWith("Default"))
                        {
                            cord.setLocation(c,c);
                            c+=22;
                        }
                        else
                            cord.setLocation(rs.getInt(3), rs.getInt(4));
                         Keyword = rs.getString(1);

                        // A card that is already open is only brought to the front and keeps its
                        // current position. Any other card is opened at the computed position.
                        if (JSynapsen.Zeiger.contains(Keyword))
			            ((JZettel) JSynapsen.ZeigFen
						.elementAt(JSynapsen.Zeiger
								.indexOf(Keyword))).toFront();
                        else {
                            new JZettel(JSynapsen.registriert,Keyword).setVisible(true, cord);
                        } // Ende if
                        }
                     Anzahl.close();
                } catch (SQLException e) {
                    System.out.println(e.getMessage());
                    } // Ende try
                } //Ende mode card
                else
                {
                  // The raw list value, marker included, is passed to openBib, unlike the cleaned
                  // names the SQL queries use.
                  JSynapsen.Biblio.openBib(jList1.getSelectedValue().toString());
                  dispose();
                }
        }
        toFront();
}

    private JButton jButton2;
    private JButton jButton3;
    private JButton jButton4;
    private JButton jButton5;
    private JList jList1;
    private JPanel jPanel1;
    ResourceBundle messages =JSynapsen.messages ;
    /**
     * One static statement is shared by every JSelect instance. Each handler reassigns it and then
     * closes it.
     */
    static PreparedStatement Anzahl;
    /**
     * Holds the strings exactly as shown, marker included, which is why removal uses the uncleaned
     * value.
     */
    DefaultListModel model = new DefaultListModel<>();
    /**
     * Holds "card" or "bib" as passed to the constructor, and selects the prefs project and the
     * branch each handler takes.
     */
    String mode;
}
