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
import javax.swing.text.BadLocationException;

/**
 * Aufsatzbeschreibung. The book fields are reused for the journal columns: FeldVerlag to journal,
 * FeldReihe to volume, FeldBand to enumero, FeldAuflage to month, FeldSeiten to pages.
 */

public class JDescArticle extends JDesc {

	// Konstruktor
	public JDescArticle(String sTitle, DefaultListModel Schlag) {
		// Schlag is assigned after the full single-argument constructor has run.
		this(sTitle);
		this.Schlag = Schlag;
	}

	public JDescArticle(String sTitle) {

		/** Aufsatz-spezifische Modifikationen */
		// gimmeLess and gimmeMore compare this literal; for ARTICLE they toggle the short-title
		// row only.
		this.type = "ARTICLE";
		this.setSize(460, 375);
		this.LabKeyword.setVisible(true);
		this.FeldKeyword.setVisible(true);
		this.LabAutor.setVisible(true);
		this.FeldAutor.setVisible(true);
		this.LabTitel.setVisible(true);
		this.FeldTitel.setVisible(true);
		// FeldVerlagAktion in JDesc recognises the journal form by this label text and jumps from
		// the journal straight to the volume field.
		this.LabVerlag.setText(resourceBundle.getString("Desc_Zeitschrift"));
		this.LabVerlag.setVisible(true);
		this.FeldVerlag.setVisible(true);
		this.PubPanel.setVisible(true);
		this.WahlVerlag.setVisible(true);
		// Stored in volume.
		this.LabReihe.setText(resourceBundle.getString("Desc_Band"));
		this.LabReihe.setVisible(true);
		this.FeldReihe.setVisible(true);
		// Stored in enumero.
		this.LabBand.setText(resourceBundle.getString("Desc_Heftnummer"));
		this.LabBand.setVisible(true);
		this.FeldBand.setVisible(true);
		// Stored in month.
		this.LabAuflage.setText(resourceBundle.getString("Desc_Monat"));
		this.LabAuflage.setVisible(true);
		this.FeldAuflage.setVisible(true);
		this.LabSeiten.setVisible(true);
		this.FeldSeiten.setVisible(true);
		this.LabStandort.setVisible(true);
		this.FeldStandort.setVisible(true);
		this.LocPanel.setVisible(true);
		this.LabBemerk.setVisible(true);
		this.FeldBemerk.setVisible(true);
		this.LabJahr.setVisible(true);
		this.ImportPanel.setVisible(true);
		this.BesorgCheck.setVisible(true);
		// The import button keeps the listener inherited from JDesc; importBestand maps article
		// rows onto these same fields.
		this.KnopfImport.setVisible(true);
		// The choice box offers the journals instead of the publishers JDesc loaded.
		setJournale();
		KnopfSpeichern.addActionListener(
				new java.awt.event.ActionListener() {
					public void actionPerformed(java.awt.event.ActionEvent evt) {
						KnopfSpeichern_actionPerformed(evt);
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
		this.addSpBinding();
		this.setTitle(sTitle);
	}

	/**
	 * Replaces the publishers in Verlage and WahlVerlag by the rows whose project is "journal"
	 * (entered in JStiche's "jour" mode), sorted by keyword, in the same diagonal layout, growing
	 * with the rows, as JDesc.setPublisher. Choosing one puts its name into FeldVerlag.
	 */
	void setJournale() {
		// Emptying the box fires a deselection with index -1, which WahlVerlagChange ignores.
		WahlVerlag.removeAllItems();
		try {
			PrepStat = JSynapsen.serverConnection.prepareStatement("SELECT keyword,address FROM prefs WHERE project = ? ORDER BY keyword");
			PrepStat.setString(1, "journal");
			ResultSet rs = PrepStat.executeQuery();
			Verlage = new String[150][150];
			WahlVerlag.addItem(resourceBundle.getString("Desc_Zeitschrift_waehlen"));
			int i = 1;
			while (rs.next()) {
				Verlage = mitZeile(Verlage, i);
				Verlage[i][i] = rs.getString(1);
				WahlVerlag.addItem(Verlage[i][i]);
				Verlage[i][i + 1] = rs.getString(2);
				i++;
			}
			rs.close();
			PrepStat.close();
		} catch (SQLException e) {
			System.err.println(e.getMessage());
		}
	}

	/** Desc bearbeiten */

	public void editDesc(JZettel Mutter, String Keyword) {

		super.setVisible(true, new java.awt.Point(30, 30));
		// In edit mode the request checkbox and the import button are disabled, because the UPDATE
		// does not write bes.
		BesorgCheck.setEnabled(false);
		KnopfImport.setEnabled(false);
		edit = true;
		Vater = Mutter;
		makeDelable();
		try {
			// The getString indexes below follow this column order of 13 columns. Index 2 (type)
			// is not shown.
			PrepStat = JSynapsen.serverConnection.prepareStatement("SELECT keyword,type,author,title,journal,volume,enumero,month,pages,annote,location,year,shorttitle FROM desc_biblio WHERE keyword = ?");
			PrepStat.setString(1, Keyword);
			ResultSet rs = PrepStat.executeQuery();
			rs.next();
			// The keyword is locked because it is the WHERE key of the later UPDATE.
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
			FeldShortTitle.setText(rs.getString(13));
			// The carets are moved to the start so that long values show their beginning, not
			// their end.
			FeldBemerk.setCaretPosition(0);
			FeldVerlag.setCaretPosition(0);
			FeldTitel.setCaretPosition(0);
			rs.close();
			PrepStat.close();
		} catch (SQLException e) {
			System.out.println(e.getMessage());
		}
		FeldAutor.requestFocus();
	}

	void KnopfSpeichern_actionPerformed(java.awt.event.ActionEvent event) {

		quit_ok = true;
		// Fields are checked in the order keyword, author, title, year. The first empty one gets
		// the focus, and nothing is saved.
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
			saveArchivN();
			try {
				if (!edit) {
					// The report is written as RTF into syn_report.rtf and read back for bericht.
					// The plain text goes to report.
					File rtf_syn = new File("syn_report.rtf");
					FileOutputStream rtf_fos = new FileOutputStream(rtf_syn);
					int bl = FeldReport.getStyledDocument().getLength();
					FeldReport.getEditorKit().write(rtf_fos, FeldReport.getStyledDocument(), 0, bl);
					rtf_fos.flush();
					rtf_fos.close();
					// 17 placeholders; shorttitle comes last, as index 17.
					PrepStat = JSynapsen.serverConnection.prepareStatement("INSERT INTO desc_biblio(keyword,type,author,title,journal,volume,enumero,month,pages,annote,location,year,bericht,datum,report,bes,shorttitle) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
					PrepStat.setString(1, FeldKeyword.getText());
					PrepStat.setString(2, "ARTICLE");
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
					int le = (int) rtf_syn.length();
					FileInputStream rtf_fis = new FileInputStream(rtf_syn);
					BufferedInputStream bis = new BufferedInputStream(rtf_fis);
					// An empty RTF file stores the "no report" text instead of a stream.
					if (bis.available() == 0) {
						PrepStat.setString(13, resourceBundle.getString("Desc_Kein_Bericht"));
					} else PrepStat.setAsciiStream(13, bis, le);
					PrepStat.setDate(14, new Date(System.currentTimeMillis()));
					// The plain text of the report is passed as a string, so umlauts and other
					// non-ASCII characters arrive unchanged.
					if (bl == 0) {
						PrepStat.setString(15, resourceBundle.getString("Desc_Kein_Bericht"));
					} else PrepStat.setString(15, FeldReport.getStyledDocument().getText(0, bl));
					if (BesorgCheck.isSelected()) PrepStat.setString(16, "1");
					else PrepStat.setString(16, "0");
					PrepStat.setString(17, FeldShortTitle.getText());
					PrepStat.executeUpdate();
					PrepStat.close();
					rtf_fis.close();
					// RecAnz is raised only after the insert succeeded.
					JSynapsen.RecAnz++;
				} else {
					// Editing leaves type, bericht, report and bes untouched. The keyword serves
					// only as the WHERE key.
					PrepStat = JSynapsen.serverConnection.prepareStatement("UPDATE desc_biblio SET author = ?, title = ?, " +
							"journal = ?, volume = ?, enumero = ?, " +
							"month = ?, pages = ?, annote = ?, location = ?, " +
							"year = ?, datum = ?, shorttitle = ? " +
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
					PrepStat.setString(12, FeldShortTitle.getText());
					PrepStat.setString(13, FeldKeyword.getText());
					PrepStat.executeUpdate();
					PrepStat.close();
					// Vater was set in editDesc, which is the only place where edit becomes true.
					Vater.BibsInit(FeldKeyword.getText(), true);
					Vater.makeLinks(FeldKeyword.getText());
				}
			} catch (BadLocationException e) {
				System.out.println("Datei-Fehler beim Aendern des Berichts: " + "\n" + e.getMessage());
				speicherFehler(e);
			} catch (IOException e) {
				System.out.println("Ein IOFehler ist aufgetreten: " + "\n" + e.getMessage());
				speicherFehler(e);
			} catch (SQLException e) {
				// A duplicate keyword is recognised by the message text only. The dialog stays
				// open with the keyword field editable again.
				if (e.getMessage().toLowerCase().indexOf("duplicate entry") != -1) {
					FeldKeyword.setEnabled(true);
					FeldKeyword.requestFocus();
					quit_ok = false;
				} else {
					System.out.println("Ein SQL-Fehler ist aufgetreten: " + "\n" + e.getMessage());
					speicherFehler(e);
				}
			}
			if (quit_ok) {
				this.setVisible(false);
				this.dispose();
			}
		}
	}

	// Tastenkommandos
	public void addSpBinding() {
		int TastenQualifikation = 0;
		// On Mac OS X the shortcut uses the Command key, elsewhere Ctrl.
		if (System.getProperty("os.name").equalsIgnoreCase("Mac OS X"))
			TastenQualifikation = java.awt.event.InputEvent.META_MASK;
		else TastenQualifikation = java.awt.event.InputEvent.CTRL_MASK;
		// WHEN_IN_FOCUSED_WINDOW, so Ctrl/Cmd-S saves wherever the focus is inside the dialog.
		KnopfPanel.getInputMap(javax.swing.JComponent.WHEN_IN_FOCUSED_WINDOW).put(javax.swing.KeyStroke.getKeyStroke(KeyEvent.VK_S, TastenQualifikation), "Speichern");
		KnopfPanel.getActionMap().put("Speichern", new KnopfSpAktion());
	}

	class KnopfSpAktion extends AbstractAction {
		public void actionPerformed(java.awt.event.ActionEvent evt) {
			KnopfSpeichern_actionPerformed(evt);
		}
	}
}
