/*
 * Provides the dialog for entering or changing an in-collection entry in the desc_biblio table.
 * The constructor shows the inherited labels and fields this entry type uses. It wires the save
 * button, a key listener on the title field and a Cmd/Ctrl+S shortcut, and the button and shortcut
 * both lead to one save handler. editDesc loads an existing row by keyword, sets edit and Vater,
 * and locks the keyword field, so a later save takes the UPDATE branch and then refreshes Vater.
 * While edit is false, saving runs the INSERT branch, which also stores the report from FeldReport
 * as RTF and as plain text.
 */
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.AbstractAction;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.text.BadLocationException;

/**
 * Dialog zum Hinzufügen und Ändern von In-Collection-Beschreibungen der Datenbank
 */
public class JDescIncoll extends JDesc {

/**
 * Used for a new entry: runs the one-argument constructor first, then keeps the given list model
 * in Schlag.
 */
public JDescIncoll(String sTitle, DefaultListModel Schlag) { // Neue Beschreibung
	this(sTitle);
	this.Schlag = Schlag;
}

public JDescIncoll(String sTitle) {
	// Records the entry kind as INCOLLECTION, the same value the insert writes into the type
	// column.
	type = "INCOLLECTION";

	setSize(460,455);

	// ActivatePanels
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
	KnopfImport.setVisible(true);

	// Knöpfe verhexen
	KnopfSpeichern.addActionListener(new java.awt.event.ActionListener() {
		public void actionPerformed(ActionEvent evt) {
			// Clicks and the Cmd/Ctrl+S action from addSpBinding reach this one handler, so
			// validation and saving behave the same either way.
			KnopfSpeichern_actionPerformed(evt);
		}
	});		

	// Tasten verhexen
	FeldTitel.addKeyListener(new java.awt.event.KeyAdapter(){
		public void keyPressed(KeyEvent evt) {
			// Key presses in the title field are handed to the inherited TastenFuchs.
			TastenFuchs(evt);
		}
	});

	addSpBinding();

	setTitle(sTitle); // Fenstertitel

} // JDescIncoll

/**
 * Switches the dialog to edit mode for the row with the given keyword. It shows the dialog, fills
 * the fields and keeps Mutter for the refresh after an update.
 */
public void editDesc(JZettel Mutter, String Keyword) {
	// Füllt die Felder mit dem bestehenden Beschreibungsinhalt

	super.setVisible(true,new Point(30,30));
	
	// Import and the checkbox are turned off because the UPDATE statement never writes bes,
	// bericht or report, so changes there would not be saved.
	BesorgCheck.setEnabled(false);
	KnopfImport.setEnabled(false);

	// edit = true selects the UPDATE branch of the save handler, and Vater must be set here
	// because that branch calls it.
	edit = true;
	Vater = Mutter;

	makeDelable();

	// Datensatz holen
	try {
		// Eighteen columns are read; column 2, type, is fetched but put into no field.
		PrepStat = JSynapsen.serverConnection.prepareStatement("SELECT keyword,type,author,title,editor,booktitle,publisher,address,series,volume,edition,pages,annote,location,year," +
		"shorttitle,translator,maintitle " +
		"FROM desc_biblio WHERE keyword = ?");
		PrepStat.setString(1,Keyword);
		ResultSet rs = PrepStat.executeQuery();
		// The result of next() is not checked; with no matching row the reads below fail with
		// SQLException, which the catch only prints.
		rs.next();
		// The keyword is locked so the update's WHERE clause matches the loaded row.
		FeldKeyword.setEnabled(false);
		FeldKeyword.setText(rs.getString(1));
		FeldAutor.setText(rs.getString(3));
		FeldTitel.setText(rs.getString(4));
		FeldHg.setText(rs.getString(5));
		FeldBuchtitel.setText(rs.getString(6));
		FeldVerlag.setText(rs.getString(7));
		FeldVerOrt.setText(rs.getString(8));
		FeldReihe.setText(rs.getString(9));
		FeldBand.setText(rs.getString(10));
		FeldAuflage.setText(rs.getString(11));
		FeldSeiten.setText(rs.getString(12));
		FeldBemerk.setText(rs.getString(13));
		FeldStandort.setText(rs.getString(14));
		FeldJahr.setText(rs.getString(15));
		FeldShortTitle.setText(rs.getString(16));
		FeldTrans.setText(rs.getString(17));
		FeldMainTitle.setText(rs.getString(18));

		// in den Anfang scrollen
		FeldBemerk.setCaretPosition(0);
		// Carets go to 0 so these longer texts show from their beginning.
		FeldBuchtitel.setCaretPosition(0);
		FeldVerlag.setCaretPosition(0);
		FeldTitel.setCaretPosition(0);
		FeldHg.setCaretPosition(0);
		FeldReihe.setCaretPosition(0);
		rs.close();

		PrepStat.close();
	} catch (SQLException e) {
		System.out.println(e.getMessage());
	} // try

	FeldAutor.requestFocus();

} // editDesc

	/**
	 * Checks keyword, author, title and year in that order; the first empty one gets focus and
	 * nothing is saved. A field holding only spaces counts as filled, since only equals("") is
	 * tested.
	 */
	void KnopfSpeichern_actionPerformed(ActionEvent event) {
		
		// Prüfe auf leere obligatorische Felder
		quit_ok = true;
		if (FeldKeyword.getText().equals("")) {
			FeldKeyword.setEnabled(true);
			FeldKeyword.requestFocus();
		} else	if (FeldAutor.getText().equals("")){
			FeldAutor.requestFocus();
		} else if (FeldTitel.getText().equals("")) {
			FeldTitel.requestFocus();
		} else if (FeldJahr.getText().equals("")) {
			FeldJahr.requestFocus();
		} else {

			// Runs once all four checks pass, before either database branch.
			saveArchivN();

			// Save-Code
			try {

				if (edit == false) {	// neuer Datensatz, Insert

					// The report is written as RTF to syn_report.rtf in the working directory,
					// then read back from that file as the stream for the bericht column.
					File rtf_syn = new File("syn_report.rtf");
					FileOutputStream rtf_fos = new FileOutputStream(rtf_syn);
					int bl = FeldReport.getStyledDocument().getLength();
					// bl is the document length in characters and also bounds the plain-text read
					// for the report column.
					FeldReport.getEditorKit().write(rtf_fos, FeldReport.getStyledDocument(),0,bl);
					rtf_fos.flush();
					rtf_fos.close();

					PrepStat = JSynapsen.serverConnection.prepareStatement(
						"INSERT INTO desc_biblio(keyword,type,author,title,editor,booktitle,publisher,address,series,volume,edition,pages,annote,location," +
						"year,bericht,datum,report,bes,shorttitle,translator,maintitle) " +
						"VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
					// Parameter positions follow the 22-column list of the INSERT.
					PrepStat.setString(1,FeldKeyword.getText());
					PrepStat.setString(2,"INCOLLECTION");
					PrepStat.setString(3,FeldAutor.getText());
					PrepStat.setString(4,FeldTitel.getText());
					PrepStat.setString(5,FeldHg.getText());
					PrepStat.setString(6,FeldBuchtitel.getText());
					PrepStat.setString(7,FeldVerlag.getText());
					PrepStat.setString(8,FeldVerOrt.getText());
					PrepStat.setString(9,FeldReihe.getText());
					PrepStat.setString(10,FeldBand.getText());
					PrepStat.setString(11,FeldAuflage.getText());
					PrepStat.setString(12,FeldSeiten.getText());
					// Prüfe auf null
					PrepStat.setString(13,nullCheck(FeldBemerk.getText()));
					PrepStat.setString(14,FeldStandort.getText());
					PrepStat.setString(15,FeldJahr.getText());
					// The file length in bytes, cast to int, is passed as the stream length.
					int le = (int)rtf_syn.length();
					FileInputStream rtf_fis = new FileInputStream(rtf_syn);
					BufferedInputStream bis = new BufferedInputStream(rtf_fis);
					// With no bytes available in the file, bericht gets the Desc_Kein_Bericht text
					// instead of a stream.
					if (bis.available() == 0) {
						PrepStat.setString(16,resourceBundle.getString("Desc_Kein_Bericht"));
					} else {
						PrepStat.setAsciiStream(16,bis,le);
					}
					PrepStat.setDate(17,new java.sql.Date(System.currentTimeMillis())); // Aktuelles Datum

					byte bya[] = FeldReport.getStyledDocument().getText(0,bl).getBytes(); // byte vom desc_report
					// An empty document, bl == 0, also puts the Desc_Kein_Bericht text into
					// report.
					if (bl == 0) {
						PrepStat.setString(18,resourceBundle.getString("Desc_Kein_Bericht"));
					} else {
						// The text goes in as a string, so that umlauts survive on every database.
						PrepStat.setString(18, new String(bya));
					}
					// The checkbox state is stored in bes as the string 1 or 0.
					if (BesorgCheck.isSelected()) {
						PrepStat.setString(19,"1");
					} else {
						PrepStat.setString(19,"0");
					}
					PrepStat.setString(20,FeldShortTitle.getText());
					PrepStat.setString(21,FeldTrans.getText());
					PrepStat.setString(22,FeldMainTitle.getText());
					// rtf_fis is closed only after executeUpdate, because the ASCII stream bound
					// to parameter 16 is read when the statement runs.
					PrepStat.executeUpdate();
					JSynapsen.RecAnz++;
					PrepStat.close();
					rtf_fis.close();
				} else { // alter Datensatz, Update
					// The update changes 17 columns and leaves keyword, type, bericht, report and
					// bes as stored.
					PrepStat = JSynapsen.serverConnection.prepareStatement("UPDATE desc_biblio SET author = ?, title = ?, editor = ?,"+
					" booktitle = ?, publisher = ?, address = ?, series = ?, volume = ?, edition = ?, pages = ?, annote = ?,"+
					" location = ?, year = ?, datum = ?, shorttitle = ?, translator = ?, maintitle = ? WHERE keyword = ?");

					PrepStat.setString(1,FeldAutor.getText());
					PrepStat.setString(2,FeldTitel.getText());
					PrepStat.setString(3,FeldHg.getText());
					PrepStat.setString(4,FeldBuchtitel.getText());
					PrepStat.setString(5,FeldVerlag.getText());
					PrepStat.setString(6,FeldVerOrt.getText());
					PrepStat.setString(7,FeldReihe.getText());
					PrepStat.setString(8,FeldBand.getText());
					PrepStat.setString(9,FeldAuflage.getText());
					PrepStat.setString(10,FeldSeiten.getText());
					PrepStat.setString(11,nullCheck(FeldBemerk.getText()));					
					PrepStat.setString(12,FeldStandort.getText());
					PrepStat.setString(13,FeldJahr.getText());
					PrepStat.setDate(14,new java.sql.Date(System.currentTimeMillis())); // Aktuelles Datum					
					
					PrepStat.setString(15,FeldShortTitle.getText());
					PrepStat.setString(16,FeldTrans.getText());
					PrepStat.setString(17,FeldMainTitle.getText());
					
					PrepStat.setString(18,FeldKeyword.getText());

					PrepStat.executeUpdate();
					PrepStat.close();
					// Vater is only set in editDesc, so this branch depends on that call.
					Vater.BibsInit(FeldKeyword.getText(),true); // Aktualisiere Zettel
					Vater.makeLinks(FeldKeyword.getText());
				}
			} catch (BadLocationException e) {
				System.out.println("Datei-Fehler beim \u0192ndern des Berichts: \n"+e.getMessage());
				speicherFehler(e);
			} catch (IOException e) {
				System.out.println("Ein IOFehler ist aufgetreten: \n"+e.getMessage());
				speicherFehler(e);
			} catch (SQLException e) {
				// A message containing duplicate entry, in any case, is taken as a keyword clash.
				// The keyword field is unlocked and focused, and quit_ok = false keeps the dialog
				// open.
				if (e.getMessage().toLowerCase().indexOf("duplicate entry") != -1) { // Kollision von Keywords
					FeldKeyword.setEnabled(true);
					FeldKeyword.requestFocus();
					quit_ok = false;
				} else {
					// Other failures are printed and shown, and the dialog stays open.
					System.out.println("Ein SQL-Fehler ist aufgetreten: \n"+e.getMessage());
					speicherFehler(e);
				}
			}
			// Closes the dialog only if quit_ok is still true after the save attempt.
			if (quit_ok) {
				setVisible(false);
				dispose();
			}
		} // pruefe etc
	} // KnopfSpeichern

	/**
	 * Binds S with Meta when os.name equals Mac OS X, ignoring case, and with Ctrl otherwise.
	 * WHEN_IN_FOCUSED_WINDOW lets it fire from any focused component in the dialog.
	 */
	public void addSpBinding() {
		// CMD/CTRL+S belegen
		int TastenQualifikation = 0;
		// Plattform prüfen
		if (System.getProperty("os.name").equalsIgnoreCase("Mac OS X")) {
			TastenQualifikation = InputEvent.META_MASK;
		} else {
			TastenQualifikation = InputEvent.CTRL_MASK;
		}
		KnopfPanel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_S, TastenQualifikation),"Speichern");
		KnopfPanel.getActionMap().put("Speichern",new KnopfSpAktion());
	}
	
	/**
	 * Wraps the save handler as an Action so the key binding can call it.
	 */
	class KnopfSpAktion extends AbstractAction {
		public void actionPerformed(ActionEvent evt) {
			KnopfSpeichern_actionPerformed(evt);
		}
	}
} // JDescIncoll
