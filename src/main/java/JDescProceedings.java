/*
 * Provides the dialog that creates or edits one INPROCEEDINGS record in the desc_biblio table. The
 * constructor shows the inherited JDesc widgets this record type uses and wires the save button, a
 * title-field key handler and a Ctrl/Cmd+S shortcut to the same save handler. editDesc loads an
 * existing row by keyword, switches to edit mode and remembers the calling JZettel. Saving
 * validates the required fields, then either inserts a new row, with the report written to an RTF
 * file and streamed back, or updates the row and has that JZettel reload it. editDesc must run
 * before a save for the update path, since it sets edit and Vater.
 */
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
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

public class JDescProceedings extends JDesc {

	/**
	 * Builds the dialog through the one-argument constructor, then keeps the given list model
	 * reference in the inherited Schlag field.
	 */
	public JDescProceedings(String sTitle, DefaultListModel Schlag)	{
		this(sTitle);
		this.Schlag = Schlag;
	}

	//Erzeugung der Arbeitsseite
	public JDescProceedings(String sTitle) {

		// Sets the inherited record-type field; the insert below writes the same literal directly
		// rather than reading this field.
		type="INPROCEEDINGS";
		setSize(460,435);
		//Bezeichner
		LabKeyword.setVisible(true);
		FeldKeyword.setVisible(true);
		LabAutor.setVisible(true);
		FeldAutor.setVisible(true);
		LabTitel.setVisible(true);
		FeldTitel.setVisible(true);
		LabHg.setVisible(true);
		FeldHg.setVisible(true);
		LabBuchtitel.setVisible(true);
		FeldBuchtitel.setVisible(true);
		//Felder
		LabVerlag.setVisible(true);
		FeldVerlag.setVisible(true);
		PubPanel.setVisible(true);
		LabVerOrt.setVisible(true);
		FeldVerOrt.setVisible(true);
		// The series and edition widgets are reused with the Desc_Orga and Desc_Monat labels;
		// FeldReihe is stored in the series column and FeldAuflage in the month column.
		LabReihe.setText(resourceBundle.getString("Desc_Orga"));
		LabReihe.setVisible(true);
		FeldReihe.setVisible(true);
		LabAuflage.setText(resourceBundle.getString("Desc_Monat"));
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
		//Knopf
		KnopfImport.setVisible(true);
		KnopfSpeichern.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				KnopfSpeichern_actionPerformed(evt);
			}
		});

		// Every key press in the title field is forwarded to the inherited TastenFuchs handler.
		FeldTitel.addKeyListener(new KeyAdapter(){
			public void keyPressed(KeyEvent evt){
				TastenFuchs(evt);
			}
		});

		// Adds the keyboard route to the same save handler the button uses.
		addSpBinding();

		setTitle(sTitle);

	}

	/**
	 * Opens the dialog at (30,30) for the record with the given keyword and stores the caller as
	 * Vater, which the update path later uses to reload. The purchase checkbox and import button
	 * are disabled because the update never writes the bes column.
	 */
	public void editDesc(JZettel Mutter, String Keyword)	{

		super.setVisible(true, new Point(30,30));
		BesorgCheck.setEnabled(false);
		KnopfImport.setEnabled(false);
		// With edit set, the save handler runs UPDATE instead of INSERT.
		edit = true;
		Vater = Mutter;
		makeDelable();
		try	{
			PrepStat = JSynapsen.serverConnection.prepareStatement("SELECT keyword,type,author,title,editor,booktitle,publisher,address,series,month,pages,annote,location,year,shorttitle,translator,maintitle FROM desc_biblio WHERE keyword = ?");
			PrepStat.setString(1, Keyword);
			ResultSet res = PrepStat.executeQuery();
			// Column indexes follow the SELECT list; index 2 (type) is skipped, so 3 is author, 11
			// pages and 17 maintitle.
			res.next();
			// The keyword is the WHERE key of the later UPDATE, so it is locked while editing.
			FeldKeyword.setEnabled(false);
			FeldKeyword.setText(res.getString(1));
			FeldAutor.setText(res.getString(3));
			FeldTitel.setText(res.getString(4));
			FeldHg.setText(res.getString(5));
			FeldBuchtitel.setText(res.getString(6));
			FeldVerlag.setText(res.getString(7));
			FeldVerOrt.setText(res.getString(8));
			FeldReihe.setText(res.getString(9));
			FeldAuflage.setText(res.getString(10));
			FeldSeiten.setText(res.getString(11));
			FeldBemerk.setText(res.getString(12));
			FeldStandort.setText(res.getString(13));
			FeldJahr.setText(res.getString(14));
			FeldShortTitle.setText(res.getString(15));
			FeldTrans.setText(res.getString(16));
			FeldMainTitle.setText(res.getString(17));
			// Caret moved to 0 so the beginning of long texts is in view after setText.
			FeldBemerk.setCaretPosition(0);
			FeldBuchtitel.setCaretPosition(0);
			FeldVerlag.setCaretPosition(0);
			FeldTitel.setCaretPosition(0);
			FeldHg.setCaretPosition(0);
			FeldReihe.setCaretPosition(0);
			res.close();
			PrepStat.close();

		} catch (SQLException e)	{
			// SQL errors are only printed; the dialog stays open with whatever fields were filled
			// before the failure.
			System.out.println(e.getMessage());
		}

		FeldAutor.requestFocus();

	}

	/**
	 * Inserts or updates the record. Keyword, author, title and year must be non-empty and are
	 * checked in that order; the first empty one gets focus and nothing is saved. A failed save
	 * keeps the dialog open: a duplicate key unlocks the keyword, other errors are shown.
	 */
	void KnopfSpeichern_actionPerformed(ActionEvent event) {
		// The duplicate-key branch clears this flag; validation failures never reach the close
		// step, because it sits inside the final else.
		quit_ok = true;
		if (FeldKeyword.getText().equals("")) {
			// Re-enabled because edit mode locks the keyword, and an empty keyword must be
			// typable.
			FeldKeyword.setEnabled(true);
			FeldKeyword.requestFocus();
		} else if (FeldAutor.getText().equals("")) {
			FeldAutor.requestFocus();
		} else if (FeldTitel.getText().equals("")) {
			FeldTitel.requestFocus();
		} else if (FeldJahr.getText().equals("")) {
			FeldJahr.requestFocus();
		} else {
			// saveArchivN runs before the insert or update, so it has already run even if the
			// database step fails.
			saveArchivN();
			try {
				if (! edit) {
					// The report is written as RTF to syn_report.rtf in the working directory,
					// then read back to stream into the bericht column; each new insert overwrites
					// the file.
					File rtf_syn = new File("syn_report.rtf");
					FileOutputStream rtf_fos = new FileOutputStream(rtf_syn);
					int bl = FeldReport.getStyledDocument().getLength();
					FeldReport.getEditorKit().write(rtf_fos, FeldReport.getStyledDocument(), 0, bl);
					rtf_fos.flush();
					rtf_fos.close();

					// Parameters follow the column list: 15 is bericht (RTF stream), 16 datum
					// (today), 17 report (plain text), 18 bes (purchase flag).
					PrepStat = JSynapsen.serverConnection.prepareStatement("INSERT INTO desc_biblio(keyword,type,author,title,editor,booktitle,publisher,address,series,month,pages,annote,location,year,bericht,datum,report,bes,shorttitle,translator,maintitle) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");

					PrepStat.setString(1, FeldKeyword.getText());
					PrepStat.setString(2, "INPROCEEDINGS");
					PrepStat.setString(3, FeldAutor.getText());
					PrepStat.setString(4, FeldTitel.getText());
					PrepStat.setString(5, FeldHg.getText());
					PrepStat.setString(6, FeldBuchtitel.getText());
					PrepStat.setString(7, FeldVerlag.getText());
					PrepStat.setString(8, FeldVerOrt.getText());
					PrepStat.setString(9, FeldReihe.getText());
					PrepStat.setString(10, FeldAuflage.getText());
					PrepStat.setString(11, FeldSeiten.getText());
					PrepStat.setString(12, nullCheck(FeldBemerk.getText()));
					PrepStat.setString(13, FeldStandort.getText());
					PrepStat.setString(14, FeldJahr.getText());
					// The file length, cast to int, is the length passed to setAsciiStream.
					int le = (int) rtf_syn.length();
					FileInputStream rtf_fis = new FileInputStream(rtf_syn);
					BufferedInputStream bis = new BufferedInputStream(rtf_fis);
					// A freshly opened stream with nothing available means empty RTF output, so a
					// placeholder text from the bundle is stored instead.
					if(bis.available() == 0)
						PrepStat.setString(15, resourceBundle.getString("Desc_Kein_Bericht"));
					else
						PrepStat.setAsciiStream(15, bis, le);
					PrepStat.setDate(16, new java.sql.Date(System.currentTimeMillis()));
					// Plain report text for the report column, as bytes in the platform charset.
					byte[] bya = FeldReport.getStyledDocument().getText(0, bl).getBytes();
					// bl counts document characters; zero means no report, so the placeholder also
					// goes into report.
					if(bl == 0)
						PrepStat.setString(17, resourceBundle.getString("Desc_Kein_Bericht"));
					else
						PrepStat.setString(17, new String(bya));
					// Hier Abfrage, ob zur Besorgung angemeldet wurde
					if(BesorgCheck.isSelected())
						PrepStat.setString(18, "1");
					else
						PrepStat.setString(18, "0");
					PrepStat.setString(19, FeldShortTitle.getText());
					PrepStat.setString(20, FeldTrans.getText());
					PrepStat.setString(21, FeldMainTitle.getText());
					PrepStat.executeUpdate();
					// Counted only after the insert succeeded.
					JSynapsen.RecAnz++;
					PrepStat.close();
					// The input stream is closed only after executeUpdate, since the statement
					// reads it during execution.
					rtf_fis.close();
				} else {
					// Type, bericht, report and bes are left unchanged; volume comes from
					// FeldBand, and parameter 18, the WHERE key, is the locked keyword.
					PrepStat = JSynapsen.serverConnection.prepareStatement("UPDATE desc_biblio SET author = ?, title = ?, editor = ?, booktitle = ?, publisher = ?, address = ?, series = ?, volume = ?, month = ?, pages = ?, annote = ?, location = ?, year = ?, datum = ?, shorttitle = ?, translator = ?, maintitle = ? WHERE keyword = ?");
					PrepStat.setString(1, FeldAutor.getText());
					PrepStat.setString(2, FeldTitel.getText());
					PrepStat.setString(3, FeldHg.getText());
					PrepStat.setString(4, FeldBuchtitel.getText());
					PrepStat.setString(5, FeldVerlag.getText());
					PrepStat.setString(6, FeldVerOrt.getText());
					PrepStat.setString(7, FeldReihe.getText());
					PrepStat.setString(8, FeldBand.getText());
					PrepStat.setString(9, FeldAuflage.getText());
					PrepStat.setString(10, FeldSeiten.getText());
					PrepStat.setString(11, nullCheck(FeldBemerk.getText()));
					PrepStat.setString(12, FeldStandort.getText());
					PrepStat.setString(13, FeldJahr.getText());
					PrepStat.setDate(14, new java.sql.Date(System.currentTimeMillis()));
					PrepStat.setString(15, FeldShortTitle.getText());
					PrepStat.setString(16, FeldTrans.getText());
					PrepStat.setString(17, FeldMainTitle.getText());
					PrepStat.setString(18, FeldKeyword.getText());
					PrepStat.executeUpdate();
					PrepStat.close();
					// neu einlesen aus der Datenbank und Linkpanel aufbauen
					Vater.BibsInit(FeldKeyword.getText(), true);
					Vater.makeLinks(FeldKeyword.getText());
				}
			}
			catch (BadLocationException e)	{
				System.out.println("Datei-Fehler beim \u0192ndern des Berichts: \n" + e.getMessage());
				speicherFehler(e);
			}
			catch (IOException e)	{
				System.out.println("Ein IOFehler ist aufgetreten: \n" + e.getMessage());
				speicherFehler(e);
			}
			catch (SQLException e)	{
				// Duplicates are detected by the text of the driver message, compared in lower
				// case; then the keyword is unlocked for a new value and quit_ok keeps the dialog
				// open.
				if(e.getMessage().toLowerCase().indexOf("duplicate entry") != -1) {
					FeldKeyword.setEnabled(true);
					FeldKeyword.requestFocus();
					quit_ok = false;
				} else {
					System.out.println("Ein SQL-Fehler ist aufgetreten: \n" + e.getMessage());
					speicherFehler(e);
				}
			}
			if (quit_ok) {
				setVisible(false);
				dispose();
			}
		}

	}

	//Speichert Datensatz ab, gleiche Wirkung wie Knopf SPEICHERN

	public void addSpBinding()	{

		// Command on Mac OS X and Ctrl elsewhere, giving Cmd+S or Ctrl+S.
		int TastenQualifikation = 0;
		if(System.getProperty("os.name").equalsIgnoreCase("Mac OS X"))
			TastenQualifikation = InputEvent.META_MASK;
		else
			TastenQualifikation = InputEvent.CTRL_MASK;
		// WHEN_IN_FOCUSED_WINDOW makes the shortcut fire whichever component in the dialog has
		// focus.
		KnopfPanel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_S, TastenQualifikation), "Speichern");
		KnopfPanel.getActionMap().put("Speichern", new KnopfSpAktion());

	}

	/**
	 * Action registered under "Speichern"; it calls the same handler as the save button.
	 */
	class KnopfSpAktion extends AbstractAction	{

		public void actionPerformed(ActionEvent evt)	{
			KnopfSpeichern_actionPerformed(evt);
		}

	}

}
