/*
 * Provides the dialog for creating or editing a book entry in the desc_biblio table. It builds on
 * the shared JDesc form by showing the book fields and wiring save, key and author/editor
 * handling. For a new entry, KnopfSpeichern_actionPerformed saves with an INSERT. editDesc first
 * loads an existing row by keyword and sets edit, after which the same save method issues an
 * UPDATE and refreshes the calling JZettel. The author/editor combo box decides which column
 * receives the single FeldAutor text, both on save and at once on each selection change, and Cmd-S
 * or Ctrl-S reaches the same save method as the button.
 */
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.AbstractAction;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.text.BadLocationException;

/**
 * Its methods share the inherited PrepStat field, so each one prepares, runs and closes its own
 * statement before the next is prepared.
 */
public class JDescBook extends JDesc
{

    /**
     * Runs the complete one-argument setup first, then stores the given list model in Schlag,
     * which the methods of this class do not read.
     */
    public JDescBook (String title, DefaultListModel schlag)
    {
        this(title);
        Schlag = schlag;
    }

    /**
     * Moves focus from the title field on to the publisher field.
     */
    void FeldTitel_EnterHit(ActionEvent event)
    {
        FeldVerlag.requestFocus();
    }

    /**
     * Sends focus to the title field; the event itself is not examined.
     */
    public void FeldKeyAktion(ActionEvent evt)
    {
        FeldTitel.requestFocus();
    }

    // this builder makes the description
    public JDescBook(String title)
    {
        type = "BOOK";
        setSize(460, 400);
// set up necessary fields
        LabKeyword.setVisible(true);
        FeldKeyword.setVisible(true);
// make author / editor field work
        AuTit.setVisible(true);
        // Index 0 is author and index 1 is editor; loading and saving both test getSelectedIndex()
        // == 1 for editor, so this item order must stay as it is.
        AuTit.addItem(resourceBundle.getString("Label_Autor"));
        AuTit.addItem(resourceBundle.getString("Desc_Herausgeber"));
        AuTit.setSelectedIndex(0);
        // The listener is attached only after the default selection is set, so filling the combo
        // box here triggers no database write.
        AuTit.addItemListener(new ItemListener()
        {

            public void itemStateChanged(ItemEvent evt)
            {
                AuTitItemStateChanged(evt);
            }
        });
        FeldAutor.setVisible(true);
// rest of JDescBook
        LabTitel.setVisible(true);
        FeldTitel.setVisible(true);
        LabVerlag.setVisible(true);
        FeldVerlag.setVisible(true);
        PubPanel.setVisible(true);
        LabVerOrt.setVisible(true);
        FeldVerOrt.setVisible(true);
        LabReihe.setVisible(true);
        FeldReihe.setVisible(true);
        LabBand.setVisible(true);
        FeldBand.setVisible(true);
        LabAuflage.setVisible(true);
        FeldAuflage.setVisible(true);
        LabSeiten.setVisible(true);
        FeldSeiten.setVisible(true);
        LabStandort.setVisible(true);
        FeldStandort.setVisible(true);
        LocPanel.setVisible(true);
        LabBemerk.setVisible(true);
        FeldBemerk.setVisible(true);
        LabJahr.setVisible(true);
        ImportPanel.setVisible(true);
        BesorgCheck.setVisible(true);
        // LabAutor is hidden while AuTit is shown, so only the combo box names the author field.
        Bericht.setVisible(false);
        LabAutor.setVisible(false);

// immediate actions for this type of item
// clicking "speichern" closes the window after having saved everything
        KnopfSpeichern.addActionListener(new ActionListener()
        {

            public void actionPerformed(ActionEvent evt)
            {
                KnopfSpeichern_actionPerformed(evt);
            }
        });
// key handling in the "titel" field
        FeldTitel.addKeyListener(new KeyAdapter()
        {

            public void keyPressed(KeyEvent evt)
            {
                TastenFuchs(evt);
            }
        });

        // Installs the keyboard shortcut for saving described at addSpBinding.
        addSpBinding();

        setTitle(title);
        // Starts the title caret at the beginning and puts focus in the keyword field, so a new
        // entry begins with its keyword.
        FeldTitel.setCaretPosition(0);
        FeldKeyword.requestFocus();
    }

    /**
     * Writes the FeldAutor text straight into the row named by FeldKeyword: into editor when index
     * 1 is selected, otherwise into author, and clears the other column. For example, with index 1
     * and the text "abc", the row gets editor "abc" and author "". JComboBox reports both the
     * deselected and the selected item, so this runs twice per change; both runs read the current
     * selection and write the same values. For a keyword not yet inserted, the update matches no
     * row, and errors are only printed.
     */
    private void AuTitItemStateChanged(ItemEvent evt)
    {
        try
        {
            // copy the author field into the editor or author column of the record
            PrepStat = JSynapsen.serverConnection.prepareStatement(
                    "UPDATE desc_biblio SET editor = ?, author = ? WHERE keyword = ?");
            if (AuTit.getSelectedIndex() == 1)
            {
                PrepStat.setString(1, FeldAutor.getText());
                PrepStat.setString(2, "");
            }
            else
            {
                PrepStat.setString(1, "");
                PrepStat.setString(2, FeldAutor.getText());
            }
            PrepStat.setString(3, FeldKeyword.getText());
            PrepStat.executeUpdate();
            PrepStat.close();
        }
        catch (SQLException e)
        {
            System.out.println("Ein Fehler ist aufgetreten: \n" + e.getMessage());
        }
    }

    public void editDesc(JZettel Mutter, String Keyword)
    {
        // edit = true makes the next save an UPDATE instead of an INSERT; the keyword field is
        // locked because it selects the row being changed.
        edit = true;
        FeldKeyword.setText(Keyword);
        FeldKeyword.setEnabled(false);
        super.setVisible(true, new Point(30, 30));
// the procurement checkbox stays fixed while editing
        BesorgCheck.setEnabled(false);
// remember the calling JZettel
        Vater = Mutter;
        makeDelable();
// find out which field is editor or author
        try
        {
            PrepStat = JSynapsen.serverConnection.prepareStatement("SELECT keyword,type,author,title,publisher,address,series,volume,edition,pages,annote,location,year,editor,shorttitle,translator,maintitle FROM desc_biblio WHERE keyword = ?");
            PrepStat.setString(1, Keyword);
            ResultSet rs = PrepStat.executeQuery();
            // Only the first matching row is read.
            rs.next();
            String author = rs.getString(3);
            if (rs.wasNull())
                author = "";
            String editor = rs.getString(14);
            if (rs.wasNull())
                editor = "";
            // The editor is shown only when it is filled and the author is empty; if both are
            // filled, the author wins and the combo stays at index 0. Selecting index 1 after
            // setting the text fires AuTitItemStateChanged, which writes the same editor text back
            // and clears author.
            if (!editor.equals("") && author.equals(""))
            {
                FeldAutor.setText(editor);
                AuTit.setSelectedIndex(1);
            }
            else
            {
                FeldAutor.setText(author);
            }
            // Result columns follow the SELECT list by position, from 4 (title) to 17 (maintitle);
            // keyword and type at 1 and 2 are fetched but not used.
            FeldTitel.setText(rs.getString(4));
            FeldVerlag.setText(rs.getString(5));
            FeldVerOrt.setText(rs.getString(6));
            FeldReihe.setText(rs.getString(7));
            FeldBand.setText(rs.getString(8));
            FeldAuflage.setText(rs.getString(9));
            FeldSeiten.setText(rs.getString(10));
            FeldBemerk.setText(rs.getString(11));
            FeldStandort.setText(rs.getString(12));
            FeldJahr.setText(rs.getString(13));
            FeldShortTitle.setText(rs.getString(15));
            FeldTrans.setText(rs.getString(16));
            FeldMainTitle.setText(rs.getString(17));

            // set caret positions to a sensible value after edit
            FeldBemerk.setCaretPosition(0);
            FeldVerlag.setCaretPosition(0);
            FeldTitel.setCaretPosition(0);
            FeldReihe.setCaretPosition(0);

            // close out
            rs.close();
            PrepStat.close();
        }
        catch (SQLException e)
        {
            // Errors are only printed; fields filled before the failure stay as they are.
            System.out.println(e.getMessage());
        }
        FeldAutor.requestFocus();
    }

    /**
     * Checks the required fields in the order keyword, author, title, year and focuses the first
     * empty one. Only when all four are filled does it save and possibly close.
     */
    private void KnopfSpeichern_actionPerformed(ActionEvent event)
    {
        // This is set before validation; a failed save below clears it. An empty required field
        // just moves focus and leaves the window open without saving.
        quit_ok = true;
        if (FeldKeyword.getText().equals(""))
        {
            FeldKeyword.setEnabled(true);
            FeldKeyword.requestFocus();
        }
        else if (FeldAutor.getText().equals(""))
        {
            FeldAutor.requestFocus();
        }
        else if (FeldTitel.getText().equals(""))
        {
            FeldTitel.requestFocus();
        }
        else if (FeldJahr.getText().equals(""))
        {
            FeldJahr.requestFocus();
        }
        else
        {
// first save to the archive
            saveArchivN();
            try
            {
                if (!edit)
                {
                    // The report editor content is written as RTF to syn_report.rtf in the working
                    // directory, then read back below as the stream for the bericht column.
                    File rtf_syn = new File("syn_report.rtf");
                    FileOutputStream rtf_fos = new FileOutputStream(rtf_syn);
                    int bl = FeldReport.getStyledDocument().getLength();
                    FeldReport.getEditorKit().write(rtf_fos, FeldReport.getStyledDocument(), 0, bl);
                    rtf_fos.flush();
                    rtf_fos.close();
                    // The two INSERT statements list the same columns except that editor and
                    // author swap places at positions 3 and 16. Parameter 3 therefore always
                    // carries FeldAutor and parameter 16 the empty other column; with index 1, the
                    // text goes to editor and "" to author.
                    if (AuTit.getSelectedIndex() == 1)
                    {
                        PrepStat = JSynapsen.serverConnection.prepareStatement(
                                "INSERT INTO desc_biblio(keyword,type,editor,title,publisher,address,series,volume,edition,pages,annote,location,year,bericht,datum,author,report,bes,shorttitle,translator,maintitle) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
                    }
                    else
                    {
                        PrepStat = JSynapsen.serverConnection.prepareStatement(
                                "INSERT INTO desc_biblio(keyword,type,author,title,publisher,address,series,volume,edition,pages,annote,location,year,bericht,datum,editor,report,bes,shorttitle,translator,maintitle) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
                    }
                    PrepStat.setString(1, FeldKeyword.getText());
                    PrepStat.setString(2, "BOOK");
                    PrepStat.setString(3, FeldAutor.getText());
                    PrepStat.setString(4, FeldTitel.getText());
                    PrepStat.setString(5, FeldVerlag.getText());
                    PrepStat.setString(6, FeldVerOrt.getText());
                    PrepStat.setString(7, FeldReihe.getText());
                    PrepStat.setString(8, FeldBand.getText());
                    PrepStat.setString(9, FeldAuflage.getText());
                    PrepStat.setString(10, FeldSeiten.getText());
                    PrepStat.setString(11, nullCheck(FeldBemerk.getText()));
                    PrepStat.setString(12, FeldStandort.getText());
                    PrepStat.setString(13, FeldJahr.getText());
                    // The file length, cast to int, gives the stream length. The driver reads bis
                    // during executeUpdate, so rtf_fis is closed only after the insert.
                    int le = (int) rtf_syn.length();
                    FileInputStream rtf_fis = new FileInputStream(rtf_syn);
                    BufferedInputStream bis = new BufferedInputStream(rtf_fis);

                    // An empty RTF file stores the localized no-report text instead of a stream.
                    if (bis.available() == 0)
                    {
                        PrepStat.setString(14, resourceBundle.getString("Desc_Kein_Bericht"));
                    }
                    else
                    {
                        PrepStat.setAsciiStream(14, bis, le);
                    }
                    PrepStat.setDate(15, new Date(System.currentTimeMillis()));
                    PrepStat.setString(16, ""); // the unused author / editor column stays empty
                    // read byte stream from text area
                    byte[] bya = FeldReport.getStyledDocument().getText(0, bl).getBytes();
                    if (bl == 0)
                    {
                        PrepStat.setString(17, resourceBundle.getString("Desc_Kein_Bericht"));
                    }
                    else
                    {
                        PrepStat.setString(17, new String(bya));
                    }
                    // bes stores "1" or "0" from the procurement checkbox; editDesc disables that
                    // box, so it is only set when inserting.
                    if (BesorgCheck.isSelected())
                    {
                        PrepStat.setString(18, "1");
                    }
                    else
                    {
                        PrepStat.setString(18, "0");
                    }
                    PrepStat.setString(19, FeldShortTitle.getText());
                    PrepStat.setString(20, FeldTrans.getText());
                    PrepStat.setString(21, FeldMainTitle.getText());
                    // Abfrage senden
                    PrepStat.executeUpdate();
                    // one more record in the database because of the new item
                    JSynapsen.RecAnz++;
                    PrepStat.close();
                    rtf_fis.close();
                }
                else
                {
// update record, 16 = keyword
                    if (AuTit.getSelectedIndex() == 1)
                    {
                        // Uses the same column choice as the insert, but only the selected column
                        // is set and the other keeps its stored value. datum is refreshed, while
                        // bericht, report and bes are left untouched.
                        PrepStat = JSynapsen.serverConnection.prepareStatement("UPDATE desc_biblio SET editor = ?, title = ?, publisher = ?, address = ?, series = ?, volume = ?, edition = ?, pages = ?, annote = ?, location = ?, year = ?, datum = ?, shorttitle = ?, translator = ?, maintitle = ?  WHERE keyword = ?");
                    }
                    else
                    {
                        PrepStat = JSynapsen.serverConnection.prepareStatement("UPDATE desc_biblio SET author = ?, title = ?, publisher = ?, address = ?, series = ?, volume = ?, edition = ?, pages = ?, annote = ?, location = ?, year = ?, datum = ?, shorttitle = ?, translator = ?, maintitle = ?  WHERE keyword = ?");
                    }
                    PrepStat.setString(1, FeldAutor.getText());
                    PrepStat.setString(2, FeldTitel.getText());
                    PrepStat.setString(3, FeldVerlag.getText());
                    PrepStat.setString(4, FeldVerOrt.getText());
                    PrepStat.setString(5, FeldReihe.getText());
                    PrepStat.setString(6, FeldBand.getText());
                    PrepStat.setString(7, FeldAuflage.getText());
                    PrepStat.setString(8, FeldSeiten.getText());
                    PrepStat.setString(9, nullCheck(FeldBemerk.getText()));
                    PrepStat.setString(10, FeldStandort.getText());
                    PrepStat.setString(11, FeldJahr.getText());
                    PrepStat.setDate(12, new Date(System.currentTimeMillis()));
                    PrepStat.setString(13, FeldShortTitle.getText());
                    PrepStat.setString(14, FeldTrans.getText());
                    PrepStat.setString(15, FeldMainTitle.getText());
                    PrepStat.setString(16, FeldKeyword.getText());
                    // Abfrage senden
                    PrepStat.executeUpdate();
                    PrepStat.close();
// finally, refresh the references in the calling JZettel
                    Vater.BibsInit(FeldKeyword.getText(), true);
                    Vater.makeLinks(FeldKeyword.getText());
                }
            }
            catch (BadLocationException e)
            {
                // getText on the styled document can throw BadLocationException when reading the
                // report text.
                System.out.println("Datei-Fehler beim \u0192ndern des Berichts: \n" + e.getMessage());
                speicherFehler(e);
            }
            catch (IOException e)
            {
                System.out.println("Ein IOFehler ist aufgetreten: \n" + e.getMessage());
                speicherFehler(e);
            }
            catch (SQLException e)
            {
                // A duplicate keyword is recognized only by searching the driver's message text,
                // ignoring case, so it depends on how the database words that error.
                if (e.getMessage().toLowerCase().indexOf("duplicate entry") != -1)
                {
                    // keep the window open so another keyword can be entered
                    FeldKeyword.setEnabled(true);
                    FeldKeyword.requestFocus();
                    quit_ok = false;
                }
                else
                {
                    // print and show the error, the window stays open
                    System.out.println("Ein SQL-Fehler ist aufgetreten: \n" + e.getMessage());
                    speicherFehler(e);
                }
            }
            // Closes and disposes the dialog only when quit_ok is still true after the save
            // attempt.
            if (quit_ok)
            {
                setVisible(false);
                dispose();
            }
        }
    }

    public void addSpBinding()
    {
        int TastenQualifikation = 0;
        // Mac OS X uses the Command key (META_MASK) and every other system uses Control; the
        // os.name comparison ignores case but needs the exact words.
        if (System.getProperty("os.name").equalsIgnoreCase("Mac OS X"))
        {
            TastenQualifikation = InputEvent.META_MASK;
        }
        else
        {
            TastenQualifikation = InputEvent.CTRL_MASK;
        }
        // register Save as Action, which is triggered by Cmd-S / Ctrl-S
        KnopfPanel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_S, TastenQualifikation), "Speichern");
        KnopfPanel.getActionMap().put("Speichern", new KnopfSpAktion());
    }

    /**
     * Wraps the save handler as a Swing Action, so the key binding and the save button run the
     * same code.
     */
    class KnopfSpAktion extends AbstractAction
    {

        public void actionPerformed(ActionEvent evt)
        {
            KnopfSpeichern_actionPerformed(evt);
        }
    }
}
