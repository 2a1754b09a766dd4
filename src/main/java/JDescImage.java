/*
 * Dialog for describing an image entry, built on the inherited description form. The constructor
 * relabels and shows the fields and swaps the import button's first listener for a file chooser.
 * It routes the save button, the Ctrl/Cmd-S binding and the title field's key handler into one
 * save method. editDesc loads an existing desc_biblio row by keyword and switches to edit mode;
 * the save then either inserts a new row, plus an etexte row for a chosen file, or updates the
 * loaded one. The fields edit, Vater, quit_ok, PrepStat and bildDatei carry state between these
 * calls, so the update path needs editDesc to have run first.
 */
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Date;
import java.sql.SQLException;

import javax.swing.AbstractAction;
import javax.swing.DefaultListModel;
import javax.swing.JFileChooser;
import javax.swing.text.BadLocationException;

/**
 * Bildbeschreibung
 */

public class JDescImage extends JDesc {

	// Konstruktor
	public JDescImage(String sTitle) {

		/** Bild-spezifische Modifikationen */
		this.type = "Bild";
		// The inherited book fields are reused under new labels, and the save maps them to book
		// columns: FeldVerlag to journal, FeldReihe to volume, FeldBand to enumero, FeldAuflage to
		// month and FeldSeiten to pages.
		this.setSize(460, 375);
		this.TitAnzeige.setEnabled(false);
		this.TitAnzeige.setVisible(false);
		this.LabKeyword.setVisible(true);
		this.FeldKeyword.setVisible(true);
		this.LabAutor.setText(resourceBundle.getString("Desc_Kuenstler"));
		this.LabAutor.setVisible(true);
		this.FeldAutor.setVisible(true);
		this.LabTitel.setVisible(true);
		this.FeldTitel.setVisible(true);
		this.LabVerlag.setText(resourceBundle.getString("Desc_Sammlung"));
		this.LabVerlag.setVisible(true);
		this.FeldVerlag.setVisible(true);
		this.PubPanel.setVisible(true);
		this.WahlVerlag.setVisible(false);
		this.LabReihe.setText(resourceBundle.getString("Desc_Technik"));
		this.LabReihe.setVisible(true);
		this.FeldReihe.setVisible(true);
		this.LabBand.setText(resourceBundle.getString("Desc_Masse"));
		this.LabBand.setVisible(true);
		this.FeldBand.setVisible(true);
		this.LabAuflage.setText(resourceBundle.getString("Desc_Source"));
		this.LabAuflage.setVisible(true);
		this.FeldAuflage.setVisible(true);
		this.LabSeiten.setText(resourceBundle.getString("Desc_Copyright"));
		this.LabSeiten.setVisible(true);
		this.FeldSeiten.setVisible(true);
		this.LabStandort.setVisible(true);
		this.FeldStandort.setVisible(true);
		this.LocPanel.setVisible(true);
		this.LabBemerk.setVisible(true);
		this.FeldBemerk.setVisible(true);
		this.LabJahr.setVisible(true);
		this.ImportPanel.setVisible(true);
		BesorgCheck.setText(resourceBundle.getString("Desc_GetImage"));
		BesorgCheck.setVisible(true);
		KnopfImport.setText(resourceBundle.getString("Auswaehlen"));
		// Only the first registered listener is removed, so the import button opens this class's
		// image chooser instead of that inherited action; any later listeners stay attached.
		ActionListener[] listeners = KnopfImport.getActionListeners();
		KnopfImport.removeActionListener(listeners[0]);
		KnopfImport.addActionListener(
				new java.awt.event.ActionListener() {
					public void actionPerformed(java.awt.event.ActionEvent evt) {
						KnopfImportAktion(evt);
					}
				}
		);
		// Button, shortcut and nothing else lead into KnopfSpeichernAktion; the listener is added
		// to whatever KnopfSpeichern already carries.
		KnopfSpeichern.addActionListener(
				new java.awt.event.ActionListener() {
					public void actionPerformed(java.awt.event.ActionEvent evt) {
						KnopfSpeichernAktion(evt);
					}
				}
		);
		FeldTitel.addKeyListener(
				new java.awt.event.KeyAdapter() {
					public void keyPressed(java.awt.event.KeyEvent evt) {
						TastenFuchs(evt);
					}
				}
		);
		// addSpBinding is the override below, so the constructor binds the shortcut to this
		// class's save; setSpecialInf is empty here.
		this.addSpBinding();
		this.setSpecialInf();
		this.setTitle(sTitle);
	}

	/** Desc bearbeiten */

	public void editDesc(JZettel Mutter, String Keyword) {

		super.setVisible(true, new java.awt.Point(30, 30));
		// The update path writes neither bes nor an etexte row, so the checkbox and the chooser
		// are turned off while editing.
		BesorgCheck.setEnabled(false);
		KnopfImport.setEnabled(false);
		// With edit set, the next save takes the UPDATE branch and needs the parent Vater set on
		// the next line.
		edit = true;
		Vater = Mutter;
		makeDelable();
		try {
			// Column 2 (type) is read but not shown; columns 5 to 9 fill the relabelled fields in
			// the same order the insert writes them.
			PrepStat = JSynapsen.serverConnection.prepareStatement("SELECT keyword,type,author,title,journal,volume,enumero,month,pages,annote,location,year FROM desc_biblio WHERE keyword = ?");
			PrepStat.setString(1, Keyword);
			rs = PrepStat.executeQuery();
			rs.next();
			// The keyword is the WHERE key of the later UPDATE, so it is locked; a changed keyword
			// would target another row.
			FeldKeyword.setEnabled(false);
			FeldKeyword.setText(rs.getString(1));
			FeldAutor.setText(rs.getString(3));
			FeldTitel.setText(rs.getString(4));
			FeldVerlag.setText(rs.getString(5));
			FeldReihe.setText(rs.getString(6));
			FeldBand.setText(rs.getString(7));
			FeldAuflage.setText(rs.getString(8));
			FeldSeiten.setText(rs.getString(9));
			FeldBemerk.setText(rs.getString(10));
			FeldStandort.setText(rs.getString(11));
			FeldJahr.setText(rs.getString(12));
			rs.close();
			PrepStat.close();
		} catch (SQLException e) {
			// On an SQL error the dialog stays open with only the fields filled so far.
			System.err.println(e.getMessage());
		}
		FeldAutor.requestFocus();
	}

	/** Canonical path of the chosen image; the save of a new entry stores it in etexte. */
	String bildDatei = null;

	/**
	 * Keeps only the canonical path of the chosen file, which the save of a new entry stores in
	 * etexte under its keyword. The image data itself is not copied.
	 */
	private void KnopfImportAktion(java.awt.event.ActionEvent evt) {
		// The wait cursor is stopped on approval or on cancel.
		JSynapsen.Laeufer.startWaitCursor(KnopfImport);
		JFileChooser chooser = new JFileChooser();
		JFileFilter filter = new JFileFilter(new String[]{"png", "gif", "tiff", "eps", "jpg", "jpeg", "tif"},
				"Accepted Image Formats");
		chooser.addChoosableFileFilter(filter);
		chooser.setDialogTitle(resourceBundle.getString("Menu_Datei_hinzu"));
		int returnVal = chooser.showOpenDialog(this);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			try {
				// The canonical path resolves relative parts; a later choice replaces an earlier
				// one, and nothing is stored until the save of a new entry.
				String fname = chooser.getSelectedFile().getCanonicalPath();
				if (!fname.equals(null)) {
					bildDatei = fname;
					JSynapsen.Laeufer.stopWaitCursor(KnopfImport);
				}
			} catch (IOException e) {
				System.out.println(resourceBundle.getString("Datei-Fehler_beim_Speichern") + e.getMessage());
			}
		} else {
			JSynapsen.Laeufer.stopWaitCursor(KnopfImport);
		}
	}

	public void KnopfSpeichernAktion(java.awt.event.ActionEvent event) {

		// Any error of the save clears this flag, so the dialog stays open with what was entered.
		quit_ok = true;
		// Keyword, author, title and year are checked in that order; the first empty one gets
		// focus and nothing is saved or closed, since the close sits in the else branch.
		if (FeldKeyword.getText().equals("")) {
			FeldKeyword.setEnabled(true);
			FeldKeyword.requestFocus();
		} else if (FeldAutor.getText().equals("")) {
			FeldAutor.requestFocus();
		} else if (FeldTitel.getText().equals("")) {
			FeldTitel.requestFocus();
		} else if (FeldJahr.getText().equals("")) {
			FeldJahr.requestFocus();
		} else {
			// saveArchivN runs before the database work of both branches, so it happens even when
			// the insert or update then fails.
			saveArchivN();
			try {
				if (!edit) {
					// The styled report is written as RTF to syn_report.rtf in the working
					// directory and read back below as the stream for the bericht column.
					File rtf_syn = new File("syn_report.rtf");
					FileOutputStream rtf_fos = new FileOutputStream(rtf_syn);
					int bl = FeldReport.getStyledDocument().getLength();
					FeldReport.getEditorKit().write(rtf_fos, FeldReport.getStyledDocument(), 0, bl);
					rtf_fos.flush();
					rtf_fos.close();
					PrepStat = JSynapsen.serverConnection.prepareStatement("INSERT INTO desc_biblio(keyword,type,author,title,journal,volume,enumero,month,pages,annote,location,year,bericht,datum,report,bes) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
					PrepStat.setString(1, FeldKeyword.getText());
					PrepStat.setString(2, "IMAGE");
					PrepStat.setString(3, FeldAutor.getText());
					PrepStat.setString(4, FeldTitel.getText());
					PrepStat.setString(5, FeldVerlag.getText());
					PrepStat.setString(6, FeldReihe.getText());
					PrepStat.setString(7, FeldBand.getText());
					PrepStat.setString(8, FeldAuflage.getText());
					PrepStat.setString(9, FeldSeiten.getText());
					PrepStat.setString(10, nullCheck(FeldBemerk.getText()));
					PrepStat.setString(11, FeldStandort.getText());
					PrepStat.setString(12, FeldJahr.getText());
					// The file length is cast to int for setAsciiStream.
					int le = (int) rtf_syn.length();
					FileInputStream rtf_fis = new FileInputStream(rtf_syn);
					BufferedInputStream bis = new BufferedInputStream(rtf_fis);
					// An empty file gives the Desc_Kein_Bericht text instead of a stream.
					if (bis.available() == 0) {
						PrepStat.setString(13, resourceBundle.getString("Desc_Kein_Bericht"));
					} else PrepStat.setAsciiStream(13, bis, le);
					PrepStat.setDate(14, new Date(System.currentTimeMillis()));
					// The report column gets the document's plain text without formatting; with bl
					// of 0 the placeholder text is stored instead.
					byte[] bya = FeldReport.getStyledDocument().getText(0, bl).getBytes();
					if (bl == 0) {
						PrepStat.setString(15, resourceBundle.getString("Desc_Kein_Bericht"));
					} else PrepStat.setString(15, new String(bya));
					// bes stores "1" when BesorgCheck is ticked, else "0".
					if (BesorgCheck.isSelected()) PrepStat.setString(16, "1");
					else PrepStat.setString(16, "0");
					PrepStat.executeUpdate();
					PrepStat.close();
					rtf_fis.close();
					// RecAnz is raised only after the insert succeeded.
					JSynapsen.RecAnz++;
					// The chosen image is linked only now, under the keyword the entry is stored with.
					if (bildDatei != null) {
						try {
							// A failure here is only printed; the desc_biblio row stays, quit_ok
							// is unchanged and the dialog closes.
							PrepStat = JSynapsen.serverConnection.prepareStatement("INSERT INTO etexte(keyword,uri) VALUES(?,?)");
							PrepStat.setString(1, FeldKeyword.getText());
							PrepStat.setString(2, bildDatei);
							PrepStat.executeUpdate();
							PrepStat.close();
						} catch (SQLException e) {
							System.err.println("Problem while writing image filename into db: " + e.getMessage());
						}
					}
				} else {
					// The update leaves type, bericht, report and bes untouched and refreshes only
					// the fields and datum.
					PrepStat = JSynapsen.serverConnection.prepareStatement("UPDATE desc_biblio SET author = ?, title = ?, " +
							"journal = ?, volume = ?, enumero = ?, " +
							"month = ?, pages = ?, annote = ?, location = ?, " +
							"year = ?, datum = ? " +
							"WHERE keyword = ?");
					PrepStat.setString(1, FeldAutor.getText());
					PrepStat.setString(2, FeldTitel.getText());
					PrepStat.setString(3, FeldVerlag.getText());
					PrepStat.setString(4, FeldReihe.getText());
					PrepStat.setString(5, FeldBand.getText());
					PrepStat.setString(6, FeldAuflage.getText());
					PrepStat.setString(7, FeldSeiten.getText());
					PrepStat.setString(8, nullCheck(FeldBemerk.getText()));
					PrepStat.setString(9, FeldStandort.getText());
					PrepStat.setString(10, FeldJahr.getText());
					PrepStat.setDate(11, new Date(System.currentTimeMillis()));
					PrepStat.setString(12, FeldKeyword.getText());
					PrepStat.executeUpdate();
					PrepStat.close();
					// After the update the parent window is refreshed for this keyword.
					Vater.BibsInit(FeldKeyword.getText(), true);
					Vater.makeLinks(FeldKeyword.getText());
				}
			} catch (BadLocationException e) {
				System.out.println("Datei-Fehler beim Aendern des Berichts: " + "\n" + e.getMessage());
				speicherFehler(e);
			} catch (IOException e) {
				System.out.println("Ein Fehler ist aufgetreten: " + "\n" + e.getMessage());
				speicherFehler(e);
			} catch (SQLException e) {
				// A duplicate keyword is recognised by the message text; the keyword field is
				// reopened and quit_ok cleared, so the user can pick another keyword and save
				// again.
				if (e.getMessage().toLowerCase().indexOf("duplicate entry") != -1) {
					FeldKeyword.setEnabled(true);
					FeldKeyword.requestFocus();
					quit_ok = false;
				} else {
					System.out.println("Ein SQL-Fehler ist aufgetreten: " + "\n" + e.getMessage());
					speicherFehler(e);
				}
			}
			// The dialog closes unless an error path cleared quit_ok.
			if (quit_ok) {
				this.setVisible(false);
				this.dispose();
			}
		}
	}

	// special information
	public void setSpecialInf() {
	}

	// Konstruktor
	public JDescImage(String sTitle, DefaultListModel Schlag) {
		// Chains to the one-argument constructor for the whole form setup, then keeps the given
		// list model in Schlag.
		this(sTitle);
		this.Schlag = Schlag;
	}

	// Tastenkommandos
	public void addSpBinding() {
		// Meta is the modifier when os.name is exactly "Mac OS X" (ignoring case), Ctrl everywhere
		// else.
		int TastenQualifikation = 0;
		if (System.getProperty("os.name").equalsIgnoreCase("Mac OS X"))
			TastenQualifikation = java.awt.event.InputEvent.META_MASK;
		else TastenQualifikation = java.awt.event.InputEvent.CTRL_MASK;
		// WHEN_IN_FOCUSED_WINDOW, so Ctrl/Cmd-S saves wherever the focus is inside the dialog.
		KnopfPanel.getInputMap(javax.swing.JComponent.WHEN_IN_FOCUSED_WINDOW).put(javax.swing.KeyStroke.getKeyStroke(KeyEvent.VK_S, TastenQualifikation), "Speichern");
		KnopfPanel.getActionMap().put("Speichern", new KnopfSpAktion());
	}

	/**
	 * The action behind the Speichern key binding; it runs the same save as the button.
	 */
	class KnopfSpAktion extends AbstractAction {
		public void actionPerformed(java.awt.event.ActionEvent evt) {
			KnopfSpeichernAktion(evt);
		}
	}
}
