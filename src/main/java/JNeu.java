/*
 * Shows the new-entry choices as a single column of buttons on a blue panel and sends each press
 * to the matching form or to the BibTeX import. Each type button sets the wait cursor, builds its
 * JDesc subclass with a window title made by titel from the button's text, and hands it to
 * zeigeForm. zeigeForm hides this dialog, shows the form at the dialog's location and restores the
 * default cursor. The BibTeX button instead picks a file through a JFileChooser limited by
 * JFileFilter and opens JImport on it.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.WindowConstants;

/**
 * Dialog for a new entry. It offers the plain card and the nine description types, each opening
 * its empty form, and the import of a BibTeX file. The main window builds it once and shows it
 * again on every "Neuer_Zettel", so closing only hides it.
 */
public class JNeu extends JDialog {

    /**
     * The shared bundle of JSynapsen; every key used below must exist there, since getString
     * throws MissingResourceException for an unknown key.
     */
    ResourceBundle messages = JSynapsen.messages;

    /** Creates new form JNeu */
    public JNeu(JFrame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        // Runs after initComponents, which creates the buttons. Only the exact name "Mac OS X",
        // ignoring case, switches all twelve buttons to unfilled content areas, so the platform's
        // filled button face is not painted over the blue panel.
        if (System.getProperty("os.name").equalsIgnoreCase("Mac OS X")) {
            KnopfZettel.setContentAreaFilled(false);
            KnopfBook.setContentAreaFilled(false);
            KnopfArticle.setContentAreaFilled(false);
            KnopfInbook.setContentAreaFilled(false);
            KnopfIncoll.setContentAreaFilled(false);
            KnopfProceedings.setContentAreaFilled(false);
            KnopfMovie.setContentAreaFilled(false);
            KnopfAudio.setContentAreaFilled(false);
            KnopfWWW.setContentAreaFilled(false);
            KnopfImage.setContentAreaFilled(false);
            KnopfBibtex.setContentAreaFilled(false);
            KnopfAbbruch.setContentAreaFilled(false);
        }
    }

    private void initComponents() {
        jPanel1 = new JPanel();
        KnopfZettel = new JButton();
        KnopfBook = new JButton();
        KnopfArticle = new JButton();
        KnopfInbook = new JButton();
        KnopfIncoll = new JButton();
        KnopfProceedings = new JButton();
        KnopfMovie = new JButton();
        KnopfAudio = new JButton();
        KnopfWWW = new JButton();
        KnopfImage = new JButton();
        KnopfBibtex = new JButton();
        KnopfAbbruch = new JButton();

        setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
        setTitle(messages.getString("Neu_Titel"));
        // The dialog and the panel get the same colour (0, 128, 193); the panel fills the content
        // pane, so it is what the user sees.
        setBackground(new Color(0, 128, 193));
        setResizable(false);

        jPanel1.setLayout(new GridBagLayout());
        jPanel1.setBackground(new Color(0, 128, 193));

        // One row per button, in the order of the types; the import and the cancel button follow
        // below a separator.
        KnopfZettel.setText(messages.getString("Neu_Dialog_Zettel"));
        KnopfZettel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                KnopfZettelAktion(evt);
            }
        });
        addKnopf(KnopfZettel, 0);

        KnopfBook.setText(messages.getString("Neu_Dialog_Book"));
        // Each type listener follows this order: wait cursor first, then the form constructor, so
        // the cursor is already showing while the form reads its lists from the database during
        // construction.
        KnopfBook.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                setCursor(new Cursor(Cursor.WAIT_CURSOR));
                zeigeForm(new JDescBook(titel(KnopfBook)));
            }
        });
        addKnopf(KnopfBook, 1);

        KnopfArticle.setText(messages.getString("Neu_Dialog_Article"));
        KnopfArticle.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                setCursor(new Cursor(Cursor.WAIT_CURSOR));
                zeigeForm(new JDescArticle(titel(KnopfArticle)));
            }
        });
        addKnopf(KnopfArticle, 2);

        KnopfInbook.setText(messages.getString("Neu_Dialog_Inbook"));
        KnopfInbook.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                setCursor(new Cursor(Cursor.WAIT_CURSOR));
                zeigeForm(new JDescInbook(titel(KnopfInbook)));
            }
        });
        addKnopf(KnopfInbook, 3);

        KnopfIncoll.setText(messages.getString("Neu_Dialog_Incoll"));
        KnopfIncoll.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                setCursor(new Cursor(Cursor.WAIT_CURSOR));
                zeigeForm(new JDescIncoll(titel(KnopfIncoll)));
            }
        });
        addKnopf(KnopfIncoll, 4);

        KnopfProceedings.setText(messages.getString("Neu_Dialog_Proceedings"));
        KnopfProceedings.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                setCursor(new Cursor(Cursor.WAIT_CURSOR));
                zeigeForm(new JDescProceedings(titel(KnopfProceedings)));
            }
        });
        addKnopf(KnopfProceedings, 5);

        KnopfMovie.setText(messages.getString("Neu_Dialog_Movie"));
        KnopfMovie.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                setCursor(new Cursor(Cursor.WAIT_CURSOR));
                zeigeForm(new JDescMovie(titel(KnopfMovie)));
            }
        });
        addKnopf(KnopfMovie, 6);

        KnopfAudio.setText(messages.getString("Neu_Dialog_Audio"));
        KnopfAudio.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                setCursor(new Cursor(Cursor.WAIT_CURSOR));
                zeigeForm(new JDescAudio(titel(KnopfAudio)));
            }
        });
        addKnopf(KnopfAudio, 7);

        KnopfWWW.setText(messages.getString("Neu_Dialog_WWW"));
        KnopfWWW.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                setCursor(new Cursor(Cursor.WAIT_CURSOR));
                zeigeForm(new JDescWWW(titel(KnopfWWW)));
            }
        });
        addKnopf(KnopfWWW, 8);

        KnopfImage.setText(messages.getString("Neu_Dialog_Image"));
        KnopfImage.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                setCursor(new Cursor(Cursor.WAIT_CURSOR));
                zeigeForm(new JDescImage(titel(KnopfImage)));
            }
        });
        addKnopf(KnopfImage, 9);

        // Row 10 is a separator between the ten type buttons in rows 0 to 9 and the import and
        // cancel buttons in rows 11 and 12. HORIZONTAL fill stretches it across the column, and
        // the insets of 4 instead of 2 set the two groups apart.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 10;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(4, 6, 4, 6);
        jPanel1.add(new JSeparator(), gridBagConstraints);

        KnopfBibtex.setText(messages.getString("Neu_BibTeX"));
        KnopfBibtex.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                KnopfBibtexAktion(evt);
            }
        });
        addKnopf(KnopfBibtex, 11);

        KnopfAbbruch.setText(messages.getString("Desc_Abbruch"));
        KnopfAbbruch.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                setVisible(false);
            }
        });
        addKnopf(KnopfAbbruch, 12);

        getContentPane().add(jPanel1, BorderLayout.CENTER);
        // pack must come before the centring below, which needs the packed width and height.
        pack();

        // With a 1920 x 1080 screen and a packed size of 300 x 450, the dialog lands at ((1920 -
        // 300) / 2, (1080 - 450) / 2) = (810, 315).
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Centred on the screen with its packed size; the forms open at this corner.
        setLocation((screenSize.width - getWidth()) / 2, (screenSize.height - getHeight()) / 2);
    }

    /**
     * Places one button in column 0 of the given row; BOTH fill makes every button as wide as the
     * widest one, so the column lines up.
     */
    private void addKnopf(JButton knopf, int zeile) {
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = zeile;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(2, 6, 2, 6);
        jPanel1.add(knopf, gridBagConstraints);
    }

    /**
     * The window title of a new description form: "Neu_Beschreibung: <type>", the type being the
     * text of the button that was pressed.
     */
    private String titel(JButton knopf) {
        // With a bundle prefix P and a button label L the title is "P: L", so both parts follow
        // the bundle's language.
        return messages.getString("Neu_Beschreibung") + ": " + knopf.getText();
    }

    /**
     * Hides this dialog and shows the new form at its place. The caller has set the wait cursor
     * before building the form, which reads the publisher and library lists from the database.
     */
    private void zeigeForm(JDesc form) {
        // The dialog is hidden before the form appears, so the two windows do not overlap at the
        // same spot; getLocation still gives the position of the hidden dialog.
        setVisible(false);
        form.setVisible(true, getLocation());
        // The cursor goes back to normal so the dialog shows the default cursor when the main
        // window shows it again.
        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }

    /**
     * Unlike the other types, the card's title is the plain Neu_Dialog_Zettel text, without the
     * Neu_Beschreibung prefix that titel adds.
     */
    private void KnopfZettelAktion(ActionEvent evt) {
        setCursor(new Cursor(Cursor.WAIT_CURSOR));
        zeigeForm(new JDescZettel(messages.getString("Neu_Dialog_Zettel")));
    }

    /**
     * Lets the user pick a .bib file and opens the import window on it. JImport reads the file in
     * its constructor and shows the first entry; cancelling the chooser leaves this dialog open.
     */
    private void KnopfBibtexAktion(ActionEvent evt) {
        JFileChooser chooser = new JFileChooser();
        // The filter passes directories and files ending in .bib in any case; the chooser keeps
        // its accept-all entry as well.
        chooser.addChoosableFileFilter(new JFileFilter("bib", "BibTeX"));
        chooser.setDialogTitle(messages.getString("Neu_BibTeX"));
        int returnVal = chooser.showOpenDialog(this);
        // Only an approved choice goes on; cancel and error returns leave this dialog on screen.
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File datei = chooser.getSelectedFile();
            // The dialog is hidden first, and the wait cursor stays on while the JImport
            // constructor reads the file. It is reset afterwards for the next showing.
            setVisible(false);
            setCursor(new Cursor(Cursor.WAIT_CURSOR));
            new JImport(datei).setVisible(true);
            setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }
    }

    private JPanel jPanel1;
    private JButton KnopfZettel;
    private JButton KnopfBook;
    private JButton KnopfArticle;
    private JButton KnopfInbook;
    private JButton KnopfIncoll;
    private JButton KnopfProceedings;
    private JButton KnopfMovie;
    private JButton KnopfAudio;
    private JButton KnopfWWW;
    private JButton KnopfImage;
    private JButton KnopfBibtex;
    private JButton KnopfAbbruch;
}
