/*
 * Edits one note entry of type "Zettel" in a frame built on JDesc, with the report held as RTF in
 * FeldReport. rightKeyword turns an entered word into a title and keyword that do not yet exist in
 * desc_biblio. KnopfSpeichern_actionPerformed then inserts or updates the desc_biblio row, and for
 * a new entry also adds a desc_conns row. Key, mouse and action-map handlers on the report drive
 * formatting, search, quote insertion, citation copying and links written as [keyword]. A plain
 * click on a link opens that note through zeigeZettel. The handlers share PrepStat, rs and the
 * editor kit sek from the superclass, and they share the system clipboard held in clip.
 */
import java.awt.Color;
import java.awt.Cursor;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Hashtable;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

public class JDescZettel extends JDesc implements ClipboardOwner {


   /**
    * Context menu for the report, filled in the constructor with the style and edit menus of
    * Menue.
    */
   JPopupMenu pop;
   Hashtable actions;
   /**
    * Statement used only by checkKey; it is prepared again on every call.
    */
   PreparedStatement BibsReq;
   /**
    * Supplies the style and edit menus, the style set and the undo/redo actions that this window
    * uses for FeldReport.
    */
   JSynMenu Menue;
   /**
    * System clipboard, taken in the constructor; nachtragen writes to it and einfuegen reads from
    * it.
    */
   protected Clipboard clip;

   /**
    * Öffnet einen Zettel mit dem gegebenen Keyword
    * Falls der Zettel schon offen ist, wird das Fenster nach vorn geholt.
    */
   public void zeigeZettel(String Keyword) {
      // Zeiger and ZeigFen run in parallel: the index of the keyword in Zeiger selects its window
      // in ZeigFen, so an open Zettel is raised instead of opened twice.
      if (JSynapsen.Zeiger.contains(Keyword)) {
         ((JZettel) JSynapsen.ZeigFen.elementAt(
               JSynapsen.Zeiger.indexOf(Keyword)
               )).toFront();
      } else {
         // The wait cursor covers the construction of the new window, which can take a moment.
         setCursor(new Cursor(Cursor.WAIT_CURSOR));
         new JZettel(JSynapsen.registriert, Keyword).setVisible(true, getLocationOnScreen());
         setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
      }
   }

   @Override
   public boolean rightKeyword(String key) {
      int pos;
      // teste,ob das Keyword in der Datenbank vorhanden ist
      // hole alle Zettel mit diesen Anfangsbuchstaben
      try {
         // Fetches every keyword that starts with the Desc_zettel prefix plus the first two
         // letters of key; the loop below narrows these in Java. key needs at least two
         // characters, or substring throws StringIndexOutOfBoundsException, which is not caught
         // here.
         PrepStat = JSynapsen.serverConnection.prepareStatement(
               "SELECT keyword" +
               " FROM desc_biblio" +
               " WHERE keyword LIKE ?");
         PrepStat.setString(1, resourceBundle.getString("Desc_zettel") + key.substring(0, 2) + "%");
         rs = PrepStat.executeQuery();
         // teste,ob die Keywords den übergebenen Text enthalten
         // Dabei kleinschreibung beachten
         pos = 0;
         // Weiterlesen bis zum Ende der Ergebnismenge. Dabei Anzahl der Treffer zählen.
         while (rs.next()) {
            // A row counts when its lowercased keyword contains the lowercased prefix+key
            // anywhere, so longer keywords that share this stem count as well.
            if (rs.getString(1).toLowerCase().indexOf((resourceBundle.getString("Desc_zettel") + key).toLowerCase()) != -1) {
               pos++;
            }
         }
         // With n existing matches, 1 to 26, the number n+1 is appended to keep the new title
         // apart. For example, two earlier notes on "Baum" turn key into "Baum3". With zero
         // matches, or more than 26, the default branch leaves key unchanged.
         switch (pos) {
            case 1:
               key = key + "2";
               break;
            case 2:
               key = key + "3";
               break;
            case 3:
               key = key + "4";
               break;
            case 4:
               key = key + "5";
               break;
            case 5:
               key = key + "6";
               break;
            case 6:
               key = key + "7";
               break;
            case 7:
               key = key + "8";
               break;
            case 8:
               key = key + "9";
               break;
            case 9:
               key = key + "10";
               break;
            case 10:
               key = key + "11";
               break;
            case 11:
               key = key + "12";
               break;
            case 12:
               key = key + "13";
               break;
            case 13:
               key = key + "14";
               break;
            case 14:
               key = key + "15";
               break;
            case 15:
               key = key + "16";
               break;
            case 16:
               key = key + "17";
               break;
            case 17:
               key = key + "18";
               break;
            case 18:
               key = key + "19";
               break;
            case 19:
               key = key + "20";
               break;
            case 20:
               key = key + "21";
               break;
            case 21:
               key = key + "22";
               break;
            case 22:
               key = key + "23";
               break;
            case 23:
               key = key + "24";
               break;
            case 24:
               key = key + "25";
               break;
            case 25:
               key = key + "26";
               break;
            case 26:
               key = key + "27";
               break;
            default:
         }
         // The title keeps the user's case, while the keyword is the lowercased key behind the
         // Desc_zettel prefix. The keyword field is locked so the derived keyword cannot be
         // edited.
         FeldTitel.setText(key);
         // Umwandeln in den Wert des Keyword-Feldes (kleingeschrieben)
         key = key.toLowerCase();
         FeldKeyword.setText(resourceBundle.getString("Desc_zettel") + key);
         FeldKeyword.setEnabled(false);
      } catch (SQLException e) {
         System.out.println("Ein SQL-Fehler ist aufgetreten:\n" + e.getMessage());
      }
      // Returns true in every case, including after an SQLException; an SQL error only leaves the
      // fields unset.
      return true;
   }


// speichert das bearbeitete Thesaurus-Wort als Zettel

   void KnopfSpeichern_actionPerformed(ActionEvent event) {
      // quit_ok starts true on each save; only a failed save below may clear it.
      quit_ok = true;
      // An empty keyword saves nothing and keeps the window open, with the cursor in the keyword
      // field.
      if (FeldKeyword.getText().equals("")) {
         FeldKeyword.setEnabled(true);
         FeldKeyword.requestFocus();
      } else {
         try {
            // edit is false for a note not yet in the database; such a note needs an INSERT into
            // desc_biblio and desc_conns. Otherwise only the report columns of the existing row
            // are updated.
            if (!edit) // neues Keyword
            {
               // erzeuge ein RTF-File für den Bericht
               File rtf_syn = new File("syn_report.rtf");
               // The report is first written as RTF to syn_report.rtf in the working directory,
               // and the file is then streamed into the bericht column. The file is overwritten on
               // every save.
               FileOutputStream rtf_fos = new FileOutputStream(rtf_syn);
               // bl is the character length of the plain document. It bounds both the RTF write
               // and the plain-text copy stored in report.
               int bl = FeldReport.getStyledDocument().getLength();
               FeldReport.getEditorKit().write(rtf_fos, FeldReport.getStyledDocument(), 0, bl);
               rtf_fos.flush();
               rtf_fos.close();
               // und speichere den Bericht als RTF-Stream in der Datenbank
               PrepStat = JSynapsen.serverConnection.prepareStatement(
                     "INSERT INTO desc_biblio(keyword,type,author,title,year,bericht,datum,report)" +
                     " VALUES(?,?,?,?,?,?,?,?)");
               PrepStat.setString(1, FeldKeyword.getText());
               PrepStat.setString(2, "Zettel");
               PrepStat.setString(3, resourceBundle.getString("synapsen"));
               PrepStat.setString(4, FeldTitel.getText());
               PrepStat.setString(5, Integer.toString(Calendar.getInstance().get(Calendar.YEAR)));
               // le is the byte size of the RTF file, which setAsciiStream needs as the stream
               // length.
               int le = (int) rtf_syn.length();
               FileInputStream rtf_fis = new FileInputStream(rtf_syn);
               BufferedInputStream bis = new BufferedInputStream(rtf_fis);
               // available() of 0 means the RTF file is empty, so the default Desc_Kein_Bericht
               // text is stored in its place.
               if (bis.available() == 0)
               // falls kein Bericht vorhanden ist, wird als Default "kein Bericht" eingetragen
               {
                  PrepStat.setString(6, resourceBundle.getString("Desc_Kein_Bericht"));
               } else {
                  PrepStat.setAsciiStream(6, bis, le);

               }
               PrepStat.setDate(7, new Date(System.currentTimeMillis()));
               // The report column gets the unformatted text of the document, turned into bytes
               // and back with the platform default charset.
               byte[] bya = FeldReport.getStyledDocument().getText(0, bl).getBytes();
               // falls das Reportfeld leer ist
               if (bl == 0) {
                  PrepStat.setString(8, resourceBundle.getString("Desc_Kein_Bericht"));
               } else {
                  PrepStat.setString(8, new String(bya));
               }
               // The statement is closed before rtf_fis. Closing rtf_fis first could cut off the
               // stream that executeUpdate reads for bericht.
               PrepStat.executeUpdate();
               PrepStat.close();
               rtf_fis.close();
               // und speichere die Verbindung des Themas zur Wurzel
               JSynapsen.RecAnz++; //Änderungsnummer hochsetzen
               PrepStat = JSynapsen.serverConnection.prepareStatement(
                     "INSERT INTO desc_conns(keyword,headword) VALUES(?,?)");
               PrepStat.setString(1, FeldKeyword.getText());
               // The headword is the part after the first colon, with its first letter uppercased:
               // "x:apfel" gives "Apfel". Without a colon, indexOf gives -1 and the whole keyword
               // is used with a capital first letter.
               PrepStat.setString(2, FeldKeyword.getText().substring(FeldKeyword.getText().indexOf(":")
                     + 1, FeldKeyword.getText().indexOf(":") + 2).toUpperCase()
                     + FeldKeyword.getText().substring(FeldKeyword.getText().indexOf(":") + 2));
               PrepStat.executeUpdate();
               PrepStat.close();
            } else // das Keyword ändert nur seinen Bericht
            {
               // erzeuge ein RTF-File für den Bericht
               File rtf_syn = new File("syn_report.rtf");
               // Same RTF round trip as for a new note, but only bericht, datum and report of the
               // row with this keyword change.
               FileOutputStream rtf_fos = new FileOutputStream(rtf_syn);
               int bl = FeldReport.getStyledDocument().getLength();
               FeldReport.getEditorKit().write(rtf_fos, FeldReport.getStyledDocument(), 0, bl);
               rtf_fos.flush();
               rtf_fos.close();
               PrepStat = JSynapsen.serverConnection.prepareStatement(
                     "UPDATE desc_biblio SET bericht = ?, datum = ?, report = ? WHERE keyword = ?");
               int le = (int) rtf_syn.length();
               FileInputStream rtf_fis = new FileInputStream(rtf_syn);
               BufferedInputStream bis = new BufferedInputStream(rtf_fis);
               // The parameter indexes here follow the UPDATE column order, not the INSERT order
               // used for a new note.
               if (bis.available() == 0) // falls kein Bericht vorhanden ist, wird als Default "kein Bericht" eingetragen
               {
                  PrepStat.setString(1, resourceBundle.getString("Desc_Kein_Bericht"));
               } else {
                  PrepStat.setAsciiStream(1, bis, le);
               }
               PrepStat.setDate(2, new Date(System.currentTimeMillis()));
               byte[] bya = FeldReport.getStyledDocument().getText(0, bl).getBytes();
               if (bl == 0) // falls das Reportfeld leer ist
               {
                  PrepStat.setString(3, resourceBundle.getString("Desc_Kein_Bericht"));
               } else {
                  PrepStat.setString(3, new String(bya));
               }
               PrepStat.setString(4, FeldKeyword.getText());
               PrepStat.executeUpdate();
               PrepStat.close();
               rtf_fis.close();
            }
         } catch (BadLocationException e) {
            System.out.println("Datei-Fehler beim \u0192ndern des Berichts: \n" + e.getMessage());
            speicherFehler(e);
         } catch (IOException e) {
            System.out.println("Ein IOFehler ist aufgetreten: \n" + e.getMessage());
            speicherFehler(e);
         } catch (SQLException e) {
            // A duplicate-key error means the derived keyword already exists. The keyword field is
            // unlocked and quit_ok is cleared, so the window stays open for a new keyword. The
            // error text is matched, not an error code.
            if (e.getMessage().toLowerCase().indexOf("duplicate entry") != -1) {
               FeldKeyword.setEnabled(true);
               FeldKeyword.requestFocus();
               quit_ok = false;
            } else {
               System.out.println("Ein SQL-Fehler ist aufgetreten: \n" + e.getMessage());
               speicherFehler(e);
            }
         }
         // Only a save without error closes and disposes the window; every error clears quit_ok.
         if (quit_ok) {
            setVisible(false); // hide the Frame
            dispose();
         }
      }
   }

   /**
    * Enter in the keyword field moves on to the report instead of saving.
    */
   public void FeldKeyword_EnterHit(ActionEvent event) {
      FeldReport.requestFocus();
   }

   /**
    * Last search term. suchen sets it to null when its dialog is cancelled, and weitersuchen then
    * does nothing.
    */
   String suchWort = "";
   /**
    * Attribute set reused by fetten, kursivieren and untern, each of which replaces it before use.
    */
   SimpleAttributeSet sas = new SimpleAttributeSet();

   public JDescZettel(String sTitle) {
      super();
// Vorbereiten des Fensters
      type = "Zettel";
      // The order below matters: the RTF editor kit and content type are set before the style set
      // of Menue and the undo listener are attached. setContentType replaces the document, so a
      // listener added earlier would be attached to the discarded document.
      setSize(430, 450);
      Menue = new JSynMenu(this, FeldReport, "JDescZettel");
      pop = new JPopupMenu();
      pop.add(Menue.createStyleMenu());
      pop.add(Menue.createEditMenu());
      pop.setInvoker(FeldReport);
      FeldReport.setEditorKit(sek);
      FeldReport.setContentType("text/rtf");
      SimpleAttributeSet attrs[] = Menue.getStilLagen();
      FeldReport.setCharacterAttributes(attrs[0], true);
      FeldReport.setParagraphAttributes(attrs[0], true);
      FeldReport.getStyledDocument().setLogicalStyle(0, FeldReport.getStyle("normal"));
      FeldReport.getStyledDocument().addUndoableEditListener(Menue.getUndoEditListener());
      // Removes the Meta+V paste binding from the report's keymap, so that key no longer pastes
      // through that binding.
      FeldReport.getKeymap().removeKeyStrokeBinding(KeyStroke.getKeyStroke(KeyEvent.VK_V,
            InputEvent.META_MASK));
      FeldReport.setCaretPosition(0);
      MouseListener popupListener = new PopupListener();
      FeldReport.addMouseListener(popupListener);
      clip = getToolkit().getSystemClipboard();
      SymKey aSymKey = new SymKey();
      FeldReport.addKeyListener(aSymKey); // Add listener
      // Reuses the inherited labels and panels for this entry type: the author label becomes a
      // notes label, and the report button and title display are hidden.
      LabKeyword.setText(resourceBundle.getString("Desc_Thema"));
      LabKeyword.setVisible(true);
      FeldKeyword.setVisible(true);
      LabAutor.setText(resourceBundle.getString("Label_Notizen"));
      LabAutor.setVisible(true);
      PanelNotizen.setVisible(true);
      KnopfBericht.setVisible(false);
      TitAnzeige.setVisible(false);

      KnopfSpeichern.addActionListener(new java.awt.event.ActionListener() {

         public void actionPerformed(ActionEvent evt) {
            KnopfSpeichern_actionPerformed(evt);
         }
      });
      FeldKeyword.addActionListener(new java.awt.event.ActionListener() {

         public void actionPerformed(ActionEvent evt) {
            FeldKeyword_EnterHit(evt);
         }
      });
      // Adds the window-wide save, italic and bold shortcuts after the buttons are wired.
      addSpBinding();
//  Setze den Titel des Frames
      setTitle(sTitle);
   }


   /**
    * Key dispatch for the report. Each modifier test uses equality, so a key with an extra
    * modifier matches no branch; Ctrl+Z undoes, but Ctrl+Alt+Z does nothing. Meta and Ctrl
    * combinations both work, for macOS and other systems.
    */
   class SymKey extends KeyAdapter {

      @Override
      public void keyPressed(KeyEvent evt) {
         if (evt.getKeyCode() == KeyEvent.VK_F1) {
            schlagen();
         } else if (evt.getKeyCode() == KeyEvent.VK_F2) {
            knupfen();
         } else if (evt.getKeyCode() == KeyEvent.VK_F3) {
            weitersuchen();
         } else if (evt.getKeyCode() == KeyEvent.VK_F5) {
            FeldReport_KeyPressedF5(evt);
         } else if (evt.getKeyCode() == KeyEvent.VK_F6) {
            FeldReport_KeyPressedF6(evt);
         } else if (evt.getKeyCode() == KeyEvent.VK_Z & (evt.getModifiers() == InputEvent.META_MASK | evt.getModifiers() == InputEvent.CTRL_MASK)) {
            Menue.undoAction.zurueck();
         } else if (evt.getKeyCode() == KeyEvent.VK_Z & (evt.getModifiers() == (InputEvent.SHIFT_MASK | InputEvent.META_MASK) | evt.getModifiers() == (InputEvent.SHIFT_MASK | InputEvent.CTRL_MASK))) {
            Menue.redoAction.voran();
         } else if (evt.getKeyCode() == KeyEvent.VK_F & (evt.getModifiers() == InputEvent.META_MASK | evt.getModifiers() == InputEvent.CTRL_MASK)) {
            suchen();
         } else if (evt.getKeyCode() == KeyEvent.VK_Y & (evt.getModifiers() == InputEvent.META_MASK | evt.getModifiers() == InputEvent.CTRL_MASK)) {
            nachtragen(false);
         } else if (evt.getKeyCode() == KeyEvent.VK_Y & (evt.getModifiers() == (InputEvent.ALT_MASK | InputEvent.META_MASK)
               | evt.getModifiers() == (InputEvent.ALT_MASK | InputEvent.CTRL_MASK))) {
            nachtragen(true);
         } else if (evt.getKeyCode() == KeyEvent.VK_I & (evt.getModifiers() == InputEvent.ALT_MASK)) {
            kursivieren();
         } else if (evt.getKeyCode() == KeyEvent.VK_B & (evt.getModifiers() == InputEvent.ALT_MASK)) {
            fetten();
         }
      }
   }


   /**
    * Toggles bold according to the attributes at the caret and applies the result to the
    * selection; without a selection nothing changes. sas is started afresh in fetten, kursivieren and
    * untern, so each applies its own flag only.
    */
   void fetten() {
      if (FeldReport.getSelectedText() == null) return; // no selection, nothing to format
      sas = new SimpleAttributeSet();
      if (StyleConstants.isBold(FeldReport.getCharacterAttributes())) {
         StyleConstants.setBold(sas, false);
      } else {
         StyleConstants.setBold(sas, true);
      }
      // false merges sas into the existing attributes, so only the bold flag of the selected run
      // changes. The new state is the opposite of the caret's attributes, and it is applied to the
      // whole selection even when that selection is mixed.
      FeldReport.getStyledDocument().setCharacterAttributes(FeldReport.getSelectionStart(),
            FeldReport.getSelectedText().length(), sas, false);
   }

   /**
    * Same toggle as fetten for italic, decided by the attributes at the caret.
    */
   void kursivieren() {
      if (FeldReport.getSelectedText() == null) return; // no selection, nothing to format
      sas = new SimpleAttributeSet();
      if (StyleConstants.isItalic(FeldReport.getCharacterAttributes())) {
         StyleConstants.setItalic(sas, false);
      } else {
         StyleConstants.setItalic(sas, true);
      }
      FeldReport.getStyledDocument().setCharacterAttributes(FeldReport.getSelectionStart(),
            FeldReport.getSelectedText().length(), sas, false);
   }

   /**
    * Same toggle as fetten for underline; no shortcut in this class calls it.
    */
   void untern() {
      if (FeldReport.getSelectedText() == null) return; // no selection, nothing to format
      sas = new SimpleAttributeSet();
      if (StyleConstants.isUnderline(FeldReport.getCharacterAttributes())) {
         StyleConstants.setUnderline(sas, false);
      } else {
         StyleConstants.setUnderline(sas, true);
      }
      FeldReport.getStyledDocument().setCharacterAttributes(FeldReport.getSelectionStart(),
            FeldReport.getSelectedText().length(), sas, false);
   }

   void FeldReport_KeyPressedF5(KeyEvent event) {
      try {
         // Inserts JSynapsen.quotes at the caret in the logical style found there. The caret is
         // then moved one place left, so it sits before the last inserted character.
         FeldReport.getStyledDocument().insertString(FeldReport.getCaretPosition(), JSynapsen.quotes,
               FeldReport.getStyledDocument().getLogicalStyle(FeldReport.getCaretPosition()));
         FeldReport.setCaretPosition(FeldReport.getCaretPosition() - 1);
      } catch (BadLocationException er) {
         System.out.println(er.getMessage());
      }
   }

   /**
    * Same as the F5 handler, but inserts JSynapsen.inquotes.
    */
   void FeldReport_KeyPressedF6(KeyEvent event) {
      try {
         FeldReport.getStyledDocument().insertString(FeldReport.getCaretPosition(), JSynapsen.inquotes,
               FeldReport.getStyledDocument().getLogicalStyle(FeldReport.getCaretPosition()));
         FeldReport.setCaretPosition(FeldReport.getCaretPosition() - 1);
      } catch (BadLocationException e) {
         System.out.println(e.getMessage());
      }
   }


   /**
    * Builds a citation from the selection and puts it on the clipboard. b chooses a footnote with
    * page placeholder "S. xx." over a plain \cite. A selection quoted with " or » loses its
    * opening mark and everything from the last closing " or «, and is wrapped in \anf{}. For
    * example, "Wort" with keyword k gives \anf{Wort}\cite{k}.
    */
   public void nachtragen(boolean b) {
      String clipinhalt = FeldReport.getSelectedText();
      StringSelection contents;
      try {
         if (clipinhalt.startsWith("\"") | clipinhalt.startsWith("»")) {
            int i = clipinhalt.lastIndexOf("\"");
            if (i == -1) {
               i = clipinhalt.lastIndexOf("«");
            }
            clipinhalt = "\\anf{" + clipinhalt.substring(1, i) + "}";
         }
         if (b) {
            clipinhalt = clipinhalt + "\\footnote{\\cite{" + FeldKeyword.getText() + "}, S. xx.}";
         } else {
            clipinhalt = clipinhalt + "\\cite{" + FeldKeyword.getText() + "}";
         }
         contents = new StringSelection(clipinhalt);
         clip.setContents(contents, null);
         return;
      } catch (Exception e) {
         return;
      }
   }


   /**
    * übergibt den markierten Begriff zum Nachschlagen
    */
   void schlagen() {
     // Expects a selection; with none, getSelectedText returns null and trim throws.
     setSchlag(FeldReport.getSelectedText().trim());
   }
   /**
    * Auswertung der Maus-Klicks im Bericht
    */
   class PopupListener extends MouseAdapter {

      @Override
      public void mousePressed(MouseEvent e) {
         maybeHyperLink(e);
      }

      @Override
      public void mouseReleased(MouseEvent e) {
         maybeShowPopup(e);
      }

      private void maybeHyperLink(MouseEvent e) {
         // Fires only for a plain left click on a character run whose foreground is exactly
         // Color.blue. The whole run is taken as the keyword, so the link text must form one
         // element.
         if (e.getModifiers() == InputEvent.BUTTON1_MASK
               && FeldReport.getStyledDocument().getCharacterElement(FeldReport.getCaretPosition()).getAttributes().containsAttribute(StyleConstants.Foreground, Color.blue)) {
            Element el = FeldReport.getStyledDocument().getCharacterElement(FeldReport.getCaretPosition());
            String kWort;
            try {
               kWort = FeldReport.getStyledDocument().getText(el.getStartOffset(),
                     el.getEndOffset() - el.getStartOffset());
            } catch (BadLocationException er) {
               System.out.println(er.getMessage());
               // If the run cannot be read, the note named by the Desc_zettel_synapsen resource is
               // opened in its place.
               kWort = resourceBundle.getString("Desc_zettel_synapsen");
            }
            zeigeZettel(kWort);
         }
      }

      private void maybeShowPopup(MouseEvent e) {
         // Right button, ctrl+left click or the platform popup trigger all open the menu, so the
         // menu works with a one-button mouse.
         if (e.isPopupTrigger() || e.getModifiers() == InputEvent.BUTTON3_MASK || e.getModifiers() == (InputEvent.BUTTON1_MASK | InputEvent.CTRL_MASK)) {
            pop.show(e.getComponent(),
                  e.getX(), e.getY());
         }
      }
   }


   /**
    * Only shows an information dialog made of two resource texts; the report is not touched.
    */
   void topfschlagen() {
      JOptionPane.showMessageDialog(this, resourceBundle.getString("Begriff_verschlagworten1") + "\n" + resourceBundle.getString("Begriff_verschlagworten2"),
            resourceBundle.getString("Hinweis_zur_Benutzung"), JOptionPane.INFORMATION_MESSAGE);
      return;
   }


   /**
    * Searches suchWort forward from one past the caret and selects the hit. For example, in
    * "abcabc" after suchen has selected "bc" at 1 to 3, the caret is 3 and the next hit is at 4.
    * With no further hit, the selection colour is reset and the selection is collapsed at the
    * caret.
    */
   void weitersuchen() {
      int i = 0;
      if (suchWort == null) return; // the search dialog was cancelled
      try {
         FeldReport.setSelectionColor(new Color(255, 193, 40));
         String inhalt = FeldReport.getStyledDocument().getText(0,
               FeldReport.getStyledDocument().getLength());
         i = inhalt.indexOf(suchWort, FeldReport.getCaretPosition() + 1);
         if (i != -1) {
            FeldReport.select(i, i + suchWort.length());
            i = inhalt.indexOf(suchWort, i + 1);
         } else {
            FeldReport.setSelectionColor(new Color(204, 204, 255));
            FeldReport.select(FeldReport.getCaretPosition(), FeldReport.getCaretPosition());
         }
      } catch (BadLocationException e) {
         System.out.println(resourceBundle.getString("Fehler_beim_Weitersuchen") + e.getMessage());
      }
      return;
   }

   /**
    * Asks for a term and selects its first hit from the start of the report. A cancelled dialog or
    * no hit puts the caret back where it was.
    */
   void suchen() {
      suchWort = null;
      int pos = FeldReport.getCaretPosition();
      suchWort = JOptionPane.showInputDialog(this, resourceBundle.getString("Geben_Sie_den_Suchbegriff"),
            resourceBundle.getString("Im_Bericht_nach_Worten"), JOptionPane.QUESTION_MESSAGE);
      if (suchWort != null) {
         try {
            String inhalt = FeldReport.getStyledDocument().getText(0, FeldReport.getStyledDocument().getLength());
            int i = inhalt.indexOf(suchWort);
            if (i != -1) {
               FeldReport.setSelectionColor(new Color(255, 193, 40));
               FeldReport.select(i, i + suchWort.length());
            } else {
               FeldReport.setCaretPosition(pos);
            }
            // Focus goes to Bericht after the search, found or not.
            Bericht.requestFocus();
         } catch (BadLocationException e) {
            System.out.println(resourceBundle.getString("Fehler_beim_Suchen") +
                  e.getMessage());
         }
      } else {
         FeldReport.setCaretPosition(pos);
      }
      return;
   }


   /**
    * Stores the trimmed word in Schlag; a null word is ignored. This overload adds directly, while
    * schlagen() passes the selection to setSchlag.
    */
   void schlagen(String s) {
      if (s != null) {
         Schlag.addElement(s.trim());
      }
   }

   /**
    * Einfügen eines Textes aus der Zwischenablage
    */
   public void einfuegen() {
      // Only string content is inserted, prefixed by "Eingefügt: " at the caret, in the caret's
      // logical style; other flavours are ignored.
      Transferable contents = clip.getContents(this);
      if ((contents != null) &&
            contents.isDataFlavorSupported(DataFlavor.stringFlavor)) {


         String tempString;
         try {
            tempString = (String) contents.getTransferData(DataFlavor.stringFlavor);
            FeldReport.getStyledDocument().insertString(FeldReport.getCaretPosition(),
                  "Eingefügt: " + tempString,
                  FeldReport.getStyledDocument().getLogicalStyle(FeldReport.getCaretPosition()));
         } catch (BadLocationException er) {
            System.out.println(er.getMessage());
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
   }


   /**
    * Reads a chosen RTF file through sek into the report at the caret, so the file's text is
    * inserted there rather than replacing the report.
    */
   public void hinzufuegen() {
      int returnVal;
      JFileChooser chooser = new JFileChooser(JSynapsen.AusGabe);
      JFileFilter filter = new JFileFilter("rtf", "Rich Text Format");
      chooser.addChoosableFileFilter(filter);
      chooser.setDialogTitle(resourceBundle.getString("Menu_Datei_hinzu"));
      returnVal = chooser.showOpenDialog(getParent());
      if (returnVal == JFileChooser.APPROVE_OPTION) {
         try {
            // getCanonicalPath resolves the chosen path. It may throw IOException, which is
            // handled like a read failure.
            File sDatei = new File(chooser.getSelectedFile().getCanonicalPath());
            FileInputStream rtf_fis = new FileInputStream(sDatei);
            sek.read(rtf_fis, FeldReport.getStyledDocument(), FeldReport.getCaretPosition());
            rtf_fis.close();
         } catch (IOException e) {
            System.out.println("Datei-Fehler beim Speichern des Berichts: \n" + e.getMessage());
         } catch (BadLocationException e) {
            System.out.println("Text-Fehler beim Speichern des Berichts: \n" + e.getMessage());
         }
      }
   }

   /**
    * Writes the whole report as RTF to the chosen file. FileOutputStream truncates an existing
    * file, and no confirmation is asked.
    */
   public void speichern() {
      int returnVal;
      JFileChooser chooser = new JFileChooser(JSynapsen.AusGabe);
      JFileFilter filter = new JFileFilter("rtf", "Rich Text Format");
      chooser.addChoosableFileFilter(filter);
      chooser.setDialogTitle(resourceBundle.getString("Menu_Bericht_als_Datei_speichern"));
      returnVal = chooser.showSaveDialog(getParent());
      if (returnVal == JFileChooser.APPROVE_OPTION) {
         try {
            File sDatei = new File(chooser.getSelectedFile().getCanonicalPath());
            FileOutputStream rtf_fos = new FileOutputStream(sDatei);
            sek.write(rtf_fos, FeldReport.getStyledDocument(), 0, FeldReport.getStyledDocument().getLength());
            rtf_fos.flush();
            rtf_fos.close();
         } catch (IOException e) {
            System.out.println("Datei-Fehler beim Speichern des Berichts: \n" + e.getMessage());
         } catch (BadLocationException e) {
            System.out.println("Text-Fehler beim Speichern des Berichts: \n" + e.getMessage());
         }
      }
   }


   /**
    * Einfügen einer neuen Verbindung
    */
   public void knupfen() {
      // Repeats the dialog until a keyword passes checkKey or the dialog is cancelled; an unknown
      // keyword simply asks again.
      StyledDocument doc;
      boolean abhanden = true;
      String inputValue = "";
      while (abhanden) {
         inputValue = JOptionPane.showInputDialog(getParent(),
               resourceBundle.getString("Desc_Schluesselwort_der_Verbindung"),
               resourceBundle.getString("Desc_Neue_Verbindung_knuepfen"),
               JOptionPane.QUESTION_MESSAGE);
         // The caret is read after the dialog, and it is restored on every pass, so after an
         // insert it sits before the "[".
         int pos = FeldReport.getCaretPosition();
         if (inputValue == null) {
            abhanden = false;
         } else {
            if (checkKey(inputValue)) {
               doc = FeldReport.getStyledDocument();
               try {
                  // With pos 10 and keyword "abc", "[" goes to 10, "abc" in hyperlink style to 11
                  // to 13 and "]" to 14. The logical style is reset from 15 on, so typing after
                  // the link returns to normal.
                  doc.insertString(pos, "[", FeldReport.getStyle("normal"));
                  doc.insertString(pos + 1, inputValue, FeldReport.getStyle("hyperlink"));
                  doc.setCharacterAttributes(pos + 1, inputValue.length(),
                        FeldReport.getStyle("hyperlink"),
                        false);
                  doc.insertString(pos + 1 + inputValue.length(), "]", FeldReport.getStyle("normal"));
                  doc.setLogicalStyle(pos + 2 + inputValue.length(), FeldReport.getStyle("normal"));
               } catch (BadLocationException e) {
                  System.out.println(e.getMessage());
               }
               abhanden = false;
            }
         }
         FeldReport.setCaretPosition(pos);
      }
   }

   /**
    * Prüft, ob das Keyword in der Datenbank vorhanden ist
    * @param kWort Keyword, das den link beschreibt
    * @return true für gültiges Keyword
    */
   @Override
   public boolean checkKey(String kWort) {
      // exis becomes true only when a row with this exact keyword has an n_id above zero. Any
      // SQLException, from the query or from reading a row, gives false.
      boolean exis = false;
      try {
         BibsReq = JSynapsen.serverConnection.prepareStatement("SELECT n_id FROM desc_biblio WHERE keyword = ?",
               ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
         BibsReq.setString(1, kWort);
         ResultSet BibsHer = BibsReq.executeQuery();
         BibsHer.first();
         int i = BibsHer.getInt(1);
         if (i > 0) {
            exis = true;
         }
         BibsReq.close();
      } catch (SQLException e) {
         System.out.println(e.getMessage());
         exis = false;
      }
      return exis;

   }

   //Methods to implement the ClipboardOwner interface
   public void lostOwnership(Clipboard parClipboard, Transferable parTransferable) {
      System.out.println(resourceBundle.getString("Clipboard_Eigentum_verloren"));
   }

   public void addSpBinding() {
      int TastenQualifikation = 0;
      if (System.getProperty("os.name").equalsIgnoreCase("Mac OS X")) {
         TastenQualifikation = InputEvent.META_MASK;
      } else {
         TastenQualifikation = InputEvent.CTRL_MASK;
      }
      KnopfPanel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_S, TastenQualifikation), "Speichern");
      KnopfPanel.getActionMap().put("Speichern", new KnopfSpAktion());
      KnopfPanel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_I, TastenQualifikation), "Kurs");
      KnopfPanel.getActionMap().put("Kurs", new KnopfKursAktion());
      KnopfPanel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_B, TastenQualifikation), "Fett");
      KnopfPanel.getActionMap().put("Fett", new KnopfFettAktion());
   }

   /**
    * Save shortcut; runs the same save as the button, including its rule of keeping the window
    * open on error.
    */
   class KnopfSpAktion extends AbstractAction {

      public void actionPerformed(ActionEvent evt) {
         KnopfSpeichern_actionPerformed(evt);
      }
   }

   /**
    * Italic shortcut; calls kursivieren, so it needs a selection.
    */
   class KnopfKursAktion extends AbstractAction {

      public void actionPerformed(ActionEvent evt) {
         kursivieren();
      }
   }

   /**
    * Bold shortcut; calls fetten, so it needs a selection.
    */
   class KnopfFettAktion extends AbstractAction {

      public void actionPerformed(ActionEvent evt) {
         fetten();
      }
   }
}
