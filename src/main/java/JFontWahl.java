import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Dialog for choosing a font: a family from the fonts installed on the system and a size in
 * points, with a preview of the choice. The style (bold, italic) of the initial font is kept.
 * After setVisible returns, getSelectedFont gives the new font when OK was pressed, and the very
 * initial Font object otherwise, so callers can compare with != to see whether anything was
 * chosen.
 */
public class JFontWahl extends javax.swing.JDialog {

	/**
	 * defines the local messages bundle
	 */
	ResourceBundle messages = JSynapsen.messages;

	/**
	 * The font the dialog was opened with.
	 */
	Font Anfang;

	/**
	 * What getSelectedFont returns: Anfang until OK is pressed.
	 */
	Font Auswahl;

	JList FamilienListe;
	JSpinner Groesse;
	JLabel Vorschau;
	JButton KnopfOK;
	JButton KnopfAbbruch;

	/**
	 * @param owner
	 *            The window the dialog belongs to (the print dialog, or a plain JDialog from the
	 *            card's menu).
	 * @param modal
	 *            true makes setVisible(true) wait until the dialog is closed.
	 * @param initial
	 *            The current font; family, size and style are preset from it.
	 */
	public JFontWahl(Window owner, boolean modal, Font initial) {
		super(owner, modal ? DEFAULT_MODALITY_TYPE : ModalityType.MODELESS);
		Anfang = initial;
		Auswahl = initial;
		initComponents();
		pack();
		setLocationRelativeTo(owner);
	}

	/**
	 * Returns the chosen font, or the initial one when the dialog was cancelled or closed.
	 */
	public Font getSelectedFont() {
		return Auswahl;
	}

	private void initComponents() {
		setTitle(messages.getString("Font_Wahl"));
		getContentPane().setLayout(new BorderLayout(5, 5));

		String[] familien = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
		FamilienListe = new JList(familien);
		FamilienListe.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		FamilienListe.setSelectedValue(Anfang.getFamily(), true);
		JScrollPane familienScroll = new JScrollPane(FamilienListe);
		familienScroll.setPreferredSize(new Dimension(240, 200));
		familienScroll.setBorder(BorderFactory.createTitledBorder(messages.getString("FontWahl_Schriftart")));
		getContentPane().add(familienScroll, BorderLayout.CENTER);

		Groesse = new JSpinner(new SpinnerNumberModel(Anfang.getSize(), 1, 999, 1));
		JPanel groessePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		groessePanel.setBorder(BorderFactory.createTitledBorder(messages.getString("FontWahl_Groesse")));
		groessePanel.add(Groesse);
		getContentPane().add(groessePanel, BorderLayout.EAST);

		Vorschau = new JLabel(messages.getString("FontWahl_Beispiel"), SwingConstants.CENTER);
		Vorschau.setPreferredSize(new Dimension(360, 70));
		Vorschau.setFont(Anfang);

		KnopfOK = new JButton(messages.getString("Info_Knopf_OK"));
		KnopfAbbruch = new JButton(messages.getString("Desc_Abbruch"));
		JPanel knopfPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		knopfPanel.add(KnopfAbbruch);
		knopfPanel.add(KnopfOK);

		JPanel unten = new JPanel(new BorderLayout());
		unten.add(Vorschau, BorderLayout.CENTER);
		unten.add(knopfPanel, BorderLayout.SOUTH);
		getContentPane().add(unten, BorderLayout.SOUTH);
		getRootPane().setDefaultButton(KnopfOK);

		FamilienListe.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				Vorschau.setFont(bildeFont());
			}
		});
		Groesse.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				Vorschau.setFont(bildeFont());
			}
		});
		KnopfOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Auswahl = bildeFont();
				setVisible(false);
			}
		});
		// Cancel, like closing the window, leaves Auswahl at the initial font.
		KnopfAbbruch.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		});
	}

	/**
	 * Builds the font from the selected family (the initial one while nothing is selected), the
	 * size in the spinner and the initial font's style.
	 */
	Font bildeFont() {
		String familie = Anfang.getFamily();
		if (FamilienListe.getSelectedValue() != null) {
			familie = FamilienListe.getSelectedValue().toString();
		}
		int groesse = ((Number) Groesse.getValue()).intValue();
		return new Font(familie, Anfang.getStyle(), groesse);
	}
}
