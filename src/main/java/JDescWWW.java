/*
 * Provides the dialog that creates or edits one WWW record in the desc_biblio table, reusing
 * inherited JDesc widgets under new labels. The constructor relabels and shows those widgets,
 * shows the WWW panel and routes the save button, a title-field key handler and a Ctrl/Cmd+S
 * shortcut to one save handler. editDesc loads an existing row by keyword, enters edit mode and
 * remembers the calling JZettel. Saving checks six required fields, then inserts a new row with
 * its report, or updates the row and asks that JZettel to reload it. editDesc must run before a
 * save for the update path, since it sets edit and Vater.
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

public class JDescWWW extends JDesc {

	//Wenn im Feld VerOrt <ENTER> gedrückt wird, springt der Fokus ins Seitenfeld
	public void FeldVerOrt_EnterHit(ActionEvent event) {
		// Moves focus from the place field to the pages field.
		FeldSeiten.requestFocus();
	}    

	/**
	 * Builds the dialog through the one-argument constructor, then keeps the given list model
	 * reference in Schlag.
	 */
	public JDescWWW(String sTitle, DefaultListModel Schlag)	{
		this(sTitle);
		this.Schlag = Schlag;
	}

	public void FeldTitel_EnterHit(ActionEvent event) {
		// Moves focus from the title field to the place field.
		FeldVerOrt.requestFocus();
	}    

	//Erzeugung der Arbeitsseite
	public JDescWWW(String sTitle) {
		// Sets the inherited record-type field; the insert writes the literal "WWW" itself.
		type = "WWW";
		setSize(460,410);		
		//Bezeichner
		LabKeyword.setVisible(true);
		FeldKeyword.setVisible(true);
		LabAutor.setVisible(true);
		FeldAutor.setVisible(true);
		LabTitel.setVisible(true);
		FeldTitel.setVisible(true);
		// Widgets are relabelled from the bundle and map to other columns: FeldHg to url,
		// FeldBuchtitel to series, FeldVerOrt to editor, FeldReihe to booktitle, FeldBand to
		// edition, FeldSeiten to address.
		LabHg.setText(resourceBundle.getString("Desc_URL"));
		LabHg.setVisible(true);
		FeldHg.setVisible(true);
		LabBuchtitel.setText(resourceBundle.getString("Desc_URN"));
		LabBuchtitel.setVisible(true);
		FeldBuchtitel.setVisible(true);
		LabVerOrt.setText(resourceBundle.getString("Desc_Haupttitel"));
		LabVerOrt.setVisible(true);
		FeldVerOrt.setVisible(true);
		LabReihe.setText(resourceBundle.getString("Desc_w_url"));
		LabReihe.setVisible(true);
		FeldReihe.setVisible(true);
		LabBand.setText(resourceBundle.getString("Desc_Datum"));
		LabBand.setVisible(true);
		FeldBand.setVisible(true);
		LocPanel.setVisible(true);
		LabSeiten.setText(resourceBundle.getString("Desc_Access"));
		LabSeiten.setVisible(true);
		FeldSeiten.setVisible(true);
		LabStandort.setVisible(true);
		FeldStandort.setVisible(true);
		WahlStandort.setVisible(true);
		LabBemerk.setVisible(true);
		FeldBemerk.setVisible(true);
		LabJahr.setVisible(true);
		ImportPanel.setVisible(true);
		KnopfImport.setVisible(false);
		BesorgCheck.setVisible(false);
		FeldJahr.setVisible(true);
		BesorgCheck.setVisible(true);
		//WWW-Panel anzeigen
		WWWPanel.setVisible(true);
		w_label.setText(" ");
		w_label.setVisible(true);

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

		addSpBinding();

		setTitle(sTitle);

	}

	/**
	 * Opens the dialog at (30,30) for the given keyword in edit mode and stores the caller as
	 * Vater for the reload after an update; the purchase checkbox is disabled because the update
	 * never writes bes.
	 */
	public void editDesc(JZettel Mutter, String Keyword)	{

		super.setVisible(true, new Point(30,30));
		BesorgCheck.setEnabled(false);
		edit = true;
		Vater = Mutter;
		makeDelable();
		try	{
			PrepStat = JSynapsen.serverConnection.prepareStatement("SELECT keyword,type,author,title,url,series,editor,booktitle,edition,address,location,annote,year,shorttitle FROM desc_biblio WHERE keyword = ?");
			PrepStat.setString(1, Keyword);
			ResultSet rs = PrepStat.executeQuery();
			// Indexes follow the SELECT list with type (2) skipped: 5 url into FeldHg, 9 edition
			// into FeldBand, 14 shorttitle.
			rs.next();

			// The keyword is the WHERE key of the later UPDATE, so it stays locked while editing.
			FeldKeyword.setEnabled(false);
			FeldKeyword.setText(rs.getString(1));
			FeldAutor.setText(rs.getString(3));
			FeldTitel.setText(rs.getString(4));
			FeldHg.setText(rs.getString(5));
			FeldBuchtitel.setText(rs.getString(6));
			FeldVerOrt.setText(rs.getString(7));
			FeldReihe.setText(rs.getString(8));
			FeldBand.setText(rs.getString(9));
			FeldSeiten.setText(rs.getString(10));
			FeldStandort.setText(rs.getString(11));
			FeldBemerk.setText(rs.getString(12));
			FeldJahr.setText(rs.getString(13));
			FeldShortTitle.setText(rs.getString(14));
			FeldBemerk.setCaretPosition(0);
			FeldBuchtitel.setCaretPosition(0);
			FeldTitel.setCaretPosition(0);
			FeldHg.setCaretPosition(0);
			FeldReihe.setCaretPosition(0);
			rs.close();
			PrepStat.close();

		} catch (SQLException e)	{
			// SQL errors are only printed; fields already set keep their values and the dialog
			// stays open.
			System.out.println(e.getMessage());
		}

		FeldAutor.requestFocus();

	}

	//Aktion zu Knopf SPEICHERN
	void KnopfSpeichern_actionPerformed(ActionEvent event) {

		// Only the duplicate-key branch below clears this; validation failures skip the close step
		// because it lies inside the final else.
		quit_ok = true;

		if (FeldKeyword.getText().equals("")) {
			FeldKeyword.setEnabled(true);
			FeldKeyword.requestFocus();
		} else if (FeldAutor.getText().equals("")) {
			FeldAutor.requestFocus();
		} else if (FeldTitel.getText().equals("")) {
			FeldTitel.requestFocus();
		} else if (FeldHg.getText().equals("")) {
			FeldHg.requestFocus();
		} else if (FeldBand.getText().equals("")) {
			FeldBand.requestFocus();
		} else if (FeldJahr.getText().equals("")) {
			FeldJahr.requestFocus();
		} else {
			saveArchivN();
			try {
				if (! edit) {
					// The report goes to syn_report.rtf in the working directory as RTF, then is
					// streamed back into bericht; each new insert overwrites the file.
					File rtf_syn = new File("syn_report.rtf");
					FileOutputStream rtf_fos = new FileOutputStream(rtf_syn);
					int bl = FeldReport.getStyledDocument().getLength();
					FeldReport.getEditorKit().write(rtf_fos, FeldReport.getStyledDocument(), 0, bl);
					rtf_fos.flush();
					rtf_fos.close();

					// Parameters follow the column list: 14 bericht, 15 datum (today), 16 report,
					// 17 bes, 18 shorttitle.
					PrepStat = JSynapsen.serverConnection.prepareStatement("INSERT INTO desc_biblio(keyword,type,author,title,url,series,editor,booktitle,edition,address,location,annote,year,bericht,datum,report,bes,shorttitle) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");

					PrepStat.setString(1, FeldKeyword.getText());
					PrepStat.setString(2, "WWW");
					PrepStat.setString(3, FeldAutor.getText());
					PrepStat.setString(4, FeldTitel.getText());
					PrepStat.setString(5, FeldHg.getText());
					PrepStat.setString(6, FeldBuchtitel.getText());
					PrepStat.setString(7, FeldVerOrt.getText());
					PrepStat.setString(8, FeldReihe.getText());
					PrepStat.setString(9, FeldBand.getText());
					PrepStat.setString(10, FeldSeiten.getText());
					PrepStat.setString(11, FeldStandort.getText());
					PrepStat.setString(12, nullCheck(FeldBemerk.getText()));
					PrepStat.setString(13, FeldJahr.getText());
					int le = (int) rtf_syn.length();
					FileInputStream rtf_fis = new FileInputStream(rtf_syn);
					BufferedInputStream bis = new BufferedInputStream(rtf_fis);
					// Nothing available from the fresh stream means empty RTF output, so the
					// bundle placeholder is stored instead.
					if(bis.available() == 0)
						PrepStat.setString(14, resourceBundle.getString("Desc_Kein_Bericht"));
					else
						PrepStat.setAsciiStream(14, bis, le);
					PrepStat.setDate(15, new java.sql.Date(System.currentTimeMillis()));
					// Plain report text for the report column, as bytes in the platform charset,
					// stored below as a string of the same charset.
					byte[] bya = FeldReport.getStyledDocument().getText(0, bl).getBytes();
					// bl is the character count; zero stores the placeholder in report as well.
					if(bl == 0)
						PrepStat.setString(16, resourceBundle.getString("Desc_Kein_Bericht"));
					else
						PrepStat.setString(16, new String(bya));
					if(BesorgCheck.isSelected())
						PrepStat.setString(17, "1");
					else
						PrepStat.setString(17, "0");
					PrepStat.setString(18,FeldShortTitle.getText());										

					PrepStat.executeUpdate();
					// Counted only after the insert succeeded.
					JSynapsen.RecAnz++;
					PrepStat.close();
					// Closed only after executeUpdate, since the statement reads the stream while
					// executing.
					rtf_fis.close();
				} else {
					// Type, bericht, report and bes keep their stored values; parameter 14, the
					// WHERE key, is the locked keyword.
					PrepStat = JSynapsen.serverConnection.prepareStatement("UPDATE desc_biblio SET author = ?, title = ?, url = ?, series = ?, editor = ?, booktitle = ?, edition = ?, address = ?, location = ?, annote = ?, year = ?, datum = ?, shorttitle = ? WHERE keyword = ?");
					PrepStat.setString(1, FeldAutor.getText());
					PrepStat.setString(2, FeldTitel.getText());
					PrepStat.setString(3, FeldHg.getText());
					PrepStat.setString(4, FeldBuchtitel.getText());
					PrepStat.setString(5, FeldVerOrt.getText());
					PrepStat.setString(6, FeldReihe.getText());
					PrepStat.setString(7, FeldBand.getText());
					PrepStat.setString(8, FeldSeiten.getText());
					PrepStat.setString(9, FeldStandort.getText());
					PrepStat.setString(10, nullCheck(FeldBemerk.getText()));
					PrepStat.setString(11, FeldJahr.getText());
					PrepStat.setDate(12, new java.sql.Date(System.currentTimeMillis()));
					PrepStat.setString(13, FeldShortTitle.getText());															
					PrepStat.setString(14, FeldKeyword.getText());
					PrepStat.executeUpdate();
					PrepStat.close();
					// neu einlesen aus der Datenbank und Linkpanel aufbauen
					Vater.BibsInit(FeldKeyword.getText(), true);
					Vater.makeLinks(FeldKeyword.getText());
				}
			}
			catch (BadLocationException e)	{
				System.out.println("Datei-Fehler beim Aendern des Berichts: \n" + e.getMessage());
				speicherFehler(e);
			}
			catch (IOException e)	{
				System.out.println("Ein IOFehler ist aufgetreten: \n" + e.getMessage());
				speicherFehler(e);
			}
			catch (SQLException e)	{
				// A driver message containing "duplicate entry", in any case, unlocks the keyword
				// for a new value and keeps the dialog open.
				if(e.getMessage().toLowerCase().indexOf("duplicate entry") != -1) {
					FeldKeyword.setEnabled(true);
					FeldKeyword.requestFocus();
					quit_ok = false;
				} else {
					System.out.println("Ein SQL-Fehler ist aufgetreten: \n" + e.getMessage());
					speicherFehler(e);
				}
			}
			// Closes and releases the dialog only when no branch cleared quit_ok.
			if (quit_ok) {
				setVisible(false);
				dispose();
			}
		}

	}

	//Speichert Datensatz ab, gleiche Wirkung wie Knopf SPEICHERN

	public void addSpBinding()	{

		int TastenQualifikation = 0;
		// Command on Mac OS X and Ctrl elsewhere, giving Cmd+S or Ctrl+S.
		if(System.getProperty("os.name").equalsIgnoreCase("Mac OS X"))
			TastenQualifikation = InputEvent.META_MASK;
		else
			TastenQualifikation = InputEvent.CTRL_MASK;
		// WHEN_IN_FOCUSED_WINDOW lets the shortcut fire from any focused component in the dialog.
		KnopfPanel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_S, TastenQualifikation), "Speichern");
		KnopfPanel.getActionMap().put("Speichern", new KnopfSpAktion());

	}

	/**
	 * Action registered under "Speichern"; it runs the same save handler as the button.
	 */
	class KnopfSpAktion extends AbstractAction	{

		public void actionPerformed(ActionEvent evt)	{
			KnopfSpeichern_actionPerformed(evt);
		}

	}

}
